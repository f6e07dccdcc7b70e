/*
 * Shows a list of strings as tags in a RecyclerView with at most one chosen tag. m_choosedPos
 * marks the chosen tag white on a red background, and every other tag is tvc6 on gray. Tapping a
 * tag first passes its text to the Click listener, then records its position and redraws every
 * item; reset clears the choice.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvira.R;

import java.util.List;

public class FlowTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> list;
    private Click click;
    /**
     * -1 means no tag is chosen, since no adapter position equals it.
     */
    private int m_choosedPos = -1;

    public FlowTextAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_flow, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MyHolder) {
            MyHolder viewHolder = (MyHolder) holder;
            String s = list.get(position);
            viewHolder.m_tvFlow.setText(s);

            if (m_choosedPos == position) {
                viewHolder.m_tvFlow.setTextColor(this.context.getResources().getColor(R.color.white));
                viewHolder.m_tvFlow.setBackgroundResource(R.drawable.shape_corner_red_bg);
            } else {
                viewHolder.m_tvFlow.setTextColor(this.context.getResources().getColor(R.color.tvc6));
                viewHolder.m_tvFlow.setBackgroundResource(R.drawable.shape_corner_gray_bg);
            }

            // setClick must be called before any tap, because onClick calls click without a null
            // check; the listener uses the position captured when the row was bound.
            viewHolder.m_tvFlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.click(list.get(position));
                    m_choosedPos = position;
                    // A full refresh is used so the previously chosen tag is also repainted gray.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 重置
     */
    public void reset() {
        this.m_choosedPos = -1;
        notifyDataSetChanged();
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        private TextView m_tvFlow;

        public MyHolder(View view) {
            super(view);
            m_tvFlow = view.findViewById(R.id.tv_flow);
        }
    }

    /**
     * Callback that receives the text of the tapped tag.
     */
    public interface Click {
        void click(String content);
    }

}
