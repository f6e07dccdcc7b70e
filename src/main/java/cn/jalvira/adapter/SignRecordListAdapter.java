/*
 * Binds a list of SignModel sign-in records to the rows of a list view and groups the rows by
 * date. getView reuses or inflates a row and fills it from the record at that position. It then
 * compares the record's day and month with the record above to decide whether the row starts a new
 * date group. Tapping the picture sends the record to the ICustomListener given to the
 * constructor.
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
import cn.jalvira.model.SignModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class SignRecordListAdapter extends BaseAdapter {

    private List<SignModel> m_listItems;
    private View m_content;
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
	private ICustomListener listener;

    /**
     * The caller's list is stored directly, so later changes to it appear once the adapter is told
     * to refresh; viewResource is the row layout inflated for each new row.
     */
    public SignRecordListAdapter(Context context, List<SignModel> m_listItems, int viewResource, ICustomListener listener) {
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
        // A recycled row keeps whatever state its previous record gave it, so every visibility
        // below is set in both branches.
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

		final SignModel result = m_listItems.get(position);
		// The value from getFormatedTimes is divided by 1000, and that scaled value is what
		// getDay, getMonth and getHourAndMin are given.
		long time = CMTool.getFormatedTimes(result.m_szCreateTime) / 1000;

		tvDay.setText(CMTool.getDay(time));
		tvMonth.setText(CMTool.getMonth(time));

		// The first row always shows its date header. A later row hides the header and shows the
		// bottom divider only when both its day and month strings equal those of the row above.
		// Records of one day therefore share a header only when they are next to each other in the
		// list.
		if (position == 0) {
			llTime.setVisibility(View.VISIBLE);
			lineBottom.setVisibility(View.GONE);
		} else {
			if (CMTool.getDay(time).equals(CMTool.getDay(CMTool.getFormatedTimes(m_listItems.get(position - 1).m_szCreateTime) / 1000))
					&& CMTool.getMonth(time).equals(CMTool.getMonth(CMTool.getFormatedTimes(m_listItems.get(position - 1).m_szCreateTime) / 1000))) {
				llTime.setVisibility(View.GONE);
				lineBottom.setVisibility(View.VISIBLE);
			} else {
				llTime.setVisibility(View.VISIBLE);
				lineBottom.setVisibility(View.GONE);
			}
		}


		ImageLoaderUtil.defaultImage(ivPic, result.m_szImage);
		String address = result.province + result.city + result.area;
		tvPosition.setText(result.m_szName);
		tvAddress.setText(result.m_szAddress);

		tvTime.setText(CMTool.getHourAndMin(CMTool.getFormatedTimes(result.m_szCreateTime) / 1000));
		// An empty remark gets placeholder text and the remark view is set to GONE, so rows
		// without a remark collapse that space.
		tvRemark.setText(StringUtils.isEmpty(result.m_szRemark) ? "无" : result.m_szRemark);
		tvRemark.setVisibility(StringUtils.isEmpty(result.m_szRemark) ? View.GONE : View.VISIBLE);
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action code 0 with the record and the final position captured when this row was
				// bound.
				listener.onCustomListener(0, result, position);
			}
		});

        return itemView;

    }
}
