/*
 * Shows a list of strings as round labels in a RecyclerView. The item at position 2 is drawn
 * larger, in red and with its indicator; every other item is smaller and grey. Tapping a row
 * passes its string to the Click callback set through setClick.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.utils.CMTool;

import java.util.List;

public class SubscribeAdapter extends RecyclerView.Adapter<SubscribeAdapter.MyHolder1> {
    private List<String> list;
    private Click click;
    private Context context;
    public SubscribeAdapter(List<String> list, Context context){
        this.list= list;
        this.context =context;
    }
    /**
     * setClick must be called before any row is tapped, because the row's click handler reads this
     * field at tap time.
     */
    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public MyHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_subscribe, parent,false);
        return new MyHolder1(view);
    }

    @Override
    public void onBindViewHolder(MyHolder1 holder, final int position) {
        String text = list.get(position);
        holder.m_tvName.setText(text);
        // Holders are recycled, so each branch sets the indicator, text size, background and size.
        // A holder moved away from position 2 then loses the highlight. Dp2Px turns 55 dp or 45 dp
        // into pixels for this screen.
        if (position == 2) {
            holder.m_ivIndicator.setVisibility(View.VISIBLE);
            holder.m_tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            holder.m_tvName.setBackgroundResource(R.mipmap.ic_oval_red_small);

            ViewGroup.LayoutParams linearParams = holder.m_tvName.getLayoutParams(); //取控件textView当前的布局参数
            linearParams.height = CMTool.Dp2Px(context, 55);// 控件的高强制设成55dp

            linearParams.width = CMTool.Dp2Px(context, 55);// 控件的宽强制设成55dp
            holder.m_tvName.setLayoutParams(linearParams); //使设置好的布局参数应用到控件textView
        } else {
            // INVISIBLE, not GONE, keeps the indicator's space, so plain rows keep the same layout
            // as the highlighted one.
            holder.m_ivIndicator.setVisibility(View.INVISIBLE);
            holder.m_tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

            holder.m_tvName.setBackgroundResource(R.mipmap.ic_oval_gray_small);
            ViewGroup.LayoutParams linearParams = holder.m_tvName.getLayoutParams(); //取控件textView当前的布局参数
            linearParams.height = CMTool.Dp2Px(context, 45);// 控件的高强制设成45dp

            linearParams.width = CMTool.Dp2Px(context, 45);// 控件的宽强制设成45dp
            holder.m_tvName.setLayoutParams(linearParams); //使设置好的布局参数应用到控件textView
        }
        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the string again at tap time, using the position this holder was bound
                // with.
                click.click(list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Finds the label, indicator and clickable container once when the holder is created, so
     * binding does not search the view tree again.
     */
    public static class MyHolder1 extends RecyclerView.ViewHolder{
        private TextView m_tvName;

        private ImageView m_ivIndicator;
        private LinearLayout llContent;

        public MyHolder1(View view){

            super(view);
            m_ivIndicator = (ImageView) view.findViewById(R.id.iv_indicator);
            m_tvName = (TextView) view.findViewById(R.id.tv_name);
            llContent = (LinearLayout) view.findViewById(R.id.ll_content);

        }
    }

/**
 * Callback that receives the text of the tapped row.
 */
public interface Click {
    void click(String msg);
}
}
