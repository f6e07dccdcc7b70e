/*
 * Binds a list of FootPrint entries, read through getters, to date-grouped list rows. getView
 * reuses or inflates a row and fills it with the picture, name, full address, time of day and
 * remark. It shows a date header only where the day or month differs from the entry above. Tapping
 * the picture sends the entry and its position to the supplied ICustomListener.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.FootPrint;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class SignRecordListAdapter1 extends BaseAdapter {

    private List<FootPrint> m_listItems;
    private View m_content;
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
	private ICustomListener listener;

    /**
     * The list is stored directly rather than copied; viewResource is the layout inflated whenever
     * no recycled row is offered.
     */
    public SignRecordListAdapter1(Context context, List<FootPrint> m_listItems, int viewResource, ICustomListener listener) {
        this.m_Context = context;
        this.m_listContainer = LayoutInflater.from(m_Context);
        this.m_itemViewResource = viewResource;
        this.m_listItems = m_listItems;
		this.listener = listener;
    }

    public int getCount() {
        return m_listItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg3) {
        // Reused rows carry the visibilities of their previous entry, so each branch below sets
        // both the header and the divider.
        View itemView = convertView;
        if (convertView == null) {
            itemView = m_listContainer.inflate(m_itemViewResource, null);
        }

		ImageView ivPic = ViewHolder.get(itemView, R.id.iv_pic);
		TextView tvDay = ViewHolder.get(itemView, R.id.tv_day);
		TextView tvMonth = ViewHolder.get(itemView, R.id.tv_month);
		TextView tvTime = ViewHolder.get(itemView, R.id.tv_time);
		TextView tvPosition = ViewHolder.get(itemView, R.id.tv_position);
		TextView tvAddress = ViewHolder.get(itemView, R.id.tv_address);
		TextView tvRemark = ViewHolder.get(itemView, R.id.tv_remark);
		LinearLayout llTime = ViewHolder.get(itemView, R.id.ll_time);
		ImageView lineBottom = ViewHolder.get(itemView, R.id.line_bottom);

		final FootPrint result = m_listItems.get(position);
		// The scaled time is computed once here and then used for the day and month labels, the
		// comparison with the row above, and the hour-and-minute label.
		long time = CMTool.getFormatedTimes(result.getM_szCreateTime()) / 1000;

		tvDay.setText(CMTool.getDay(time));
		tvMonth.setText(CMTool.getMonth(time));

		// The first row always opens a group. Any other row joins the group above, hiding its
		// header and showing the divider, only when both the day and the month strings match the
		// previous entry.
		if (position == 0) {
			llTime.setVisibility(View.VISIBLE);
			lineBottom.setVisibility(View.GONE);
		} else {
			if (CMTool.getDay(time).equals(CMTool.getDay(CMTool.getFormatedTimes(m_listItems.get(position - 1).getM_szCreateTime()) / 1000))
					&& CMTool.getMonth(time).equals(CMTool.getMonth(CMTool.getFormatedTimes(m_listItems.get(position - 1).getM_szCreateTime()) / 1000))) {
				llTime.setVisibility(View.GONE);
				lineBottom.setVisibility(View.VISIBLE);
			} else {
				llTime.setVisibility(View.VISIBLE);
				lineBottom.setVisibility(View.GONE);
			}
		}


		ImageLoaderUtil.defaultImage(ivPic, result.getM_szImage());
		tvPosition.setText(result.getM_szName());
		// Province, city, area and street address are joined with no separator into one line.
		tvAddress.setText(result.getProvince() + result.getCity() + result.getArea() + result.getM_szAddress());

		tvTime.setText(CMTool.getHourAndMin(time));
		tvRemark.setText(StringUtils.isEmpty(result.getM_szRemark()) ? "无" : result.getM_szRemark());
		// With an empty remark the view is GONE, so the row closes up that space.
		tvRemark.setVisibility(StringUtils.isEmpty(result.getM_szRemark()) ? View.GONE : View.VISIBLE);
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports action code 0 with the entry and the position captured at bind time.
				listener.onCustomListener(0, result, position);
			}
		});

        return itemView;

    }
}
