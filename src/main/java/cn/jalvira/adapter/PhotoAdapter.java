/*
 * Feeds a RecyclerView of picked photos followed by one extra "add" cell, with the number of
 * photos capped by the limit given to the constructor. Taps are reported through the Click
 * callback with the position and a tag of "add" or "change". The delete button removes the photo
 * from the caller's list itself and then re-binds every cell.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalvira.R;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyHolder> {
    private List<String> list;
    private Context context;
    /**
     * Needs to be set through setClick before any cell is tapped, since it is called without a
     * null check.
     */
    private Click click;

    public interface Click{
        void click(int postion, String tag);
    }

    /**
     * Photo limit; once the list holds this many entries the add cell is hidden.
     */
    private int mostNum;

    public PhotoAdapter(List<String> list, Context context, int num) {
        this.list = list;
        this.context = context;
        this.mostNum = num;
    }

    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder itemholder, final int i) {
        // The position just past the last photo is the add cell; e.g. with mostNum 9 and 9 photos,
        // position 9 is hidden, while with 8 photos position 8 shows the placeholder icon.
        if (i == list.size()) {
            itemholder.m_lLDelete.setVisibility(View.GONE);
            if (i >= mostNum) {
                itemholder.itemView.setVisibility(View.GONE);
            } else {
                itemholder.itemView.setVisibility(View.VISIBLE);
                itemholder.m_ivPhoto.setImageResource(R.mipmap.ic_photo);
                itemholder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click.click(i, "add");
                    }
                });
            }
        }else {
            String item = list.get(i);
            itemholder.m_lLDelete.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(itemholder.m_ivPhoto,item,R.mipmap.ic_photo);
            itemholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.click(i, "change");
                }
            });
            itemholder.m_lLDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes from the same list object the caller passed in, so the caller sees
                    // the deletion.
                    list.remove(i);
                    notifyItemRemoved(i);
                    // Re-binds all remaining cells plus the add cell, so every listener captures
                    // its new position and the add cell reappears once the count drops below the
                    // limit.
                    notifyItemRangeChanged(0, list.size() + 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the photo count for the add cell, so even an empty list shows one cell.
        return list.size() + 1;
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        private ImageView m_ivPhoto;
        private LinearLayout m_lLDelete;

        public MyHolder(View itemView) {
            super(itemView);
            m_ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            m_lLDelete = (LinearLayout) itemView.findViewById(R.id.ll_delete);
        }
    }
}
