/*
 * Lists search-history strings in a RecyclerView and reports taps back through the Click
 * interface. Each stored entry has parts joined by '#', and onBindViewHolder shows the second of
 * them. Tapping a row's content sends the bound position to the listener that was registered with
 * setClick.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;

import java.util.List;

public class SearchAllHistoryAdapter extends RecyclerView.Adapter<SearchAllHistoryAdapter.Holder> {
    private List<String> list;
    private Context context;
    private String[] m_arr = {"全部", "政策快讯", "申报通知", "新闻动态", "融资需求", "投资机构", "技术需求", "技术成果", "仪器设备", "科技特派员", "服务机构", "专利执法", "在线培训", "会议", "专家"};
    private Click click;

    public SearchAllHistoryAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Must be called before any row is tapped, because the row listener calls click without
     * checking for null.
     */
    public void setClick(Click click){
        this.click = click;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_all_history, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Each entry needs text after its first '#'. For "2#patent" the row shows "patent". For
        // "patent" or "2#", split gives a one-element array, so split[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] split = list.get(position).split("#");
        holder.tvHistory.setText(split[1]);
        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured when this row was bound, and the caller maps it back
                // into its own list.
                click.click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView tvHistory, tvType;
        private LinearLayout llContent;

        public Holder(View itemView) {
            super(itemView);
            tvHistory = (TextView) itemView.findViewById(R.id.tv_history);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            llContent = (LinearLayout) itemView.findViewById(R.id.ll_content);
        }
    }

    public interface Click{
        void click(int pos);
    }
}
