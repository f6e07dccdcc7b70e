/*
 * Fills each list row with the title, source, formatted time and read marker of one ImsNews item
 * from the list given at construction. getCount and getView read that list directly, while getItem
 * and getItemId return fixed values, so callers get row data only through the list they passed in.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class ZCAdapter extends BaseAdapter {
	/**
	 * 资源
	 */
	private List<Object> m_listItems;
	/**
	 * 上下文
	 */
	private Context m_Context;
	// 列表项布局
	private int m_itemViewResource;

	/**
	 * 布局填充器
	 */
	private LayoutInflater m_listContainer;

	private View m_content;

	/**
	 * 实例化Adapter
	 *
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ZCAdapter(Context context, List<Object> data, int resource) {
		this.m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;
		this.m_listItems = data;
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		if (convertView == null) {
			// Only new rows are inflated and recycled rows are reused; every field is overwritten
			// below, so no data from a previous item survives reuse.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title); // 标题
		TextView tv_source = ViewHolder.get(convertView, R.id.tv_source); // 来源
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time); // 时间
		ImageView iv_read = ViewHolder.get(convertView, R.id.iv_read); // 已读标记
		final ImsNews model = (ImsNews) m_listItems.get(position);
		tv_title.setText(Html.fromHtml(model.m_szTitle));
		// m_ulDate holds seconds and is scaled to milliseconds, e.g. 1500000000 becomes
		// 1500000000000.
		tv_time.setText(CMTool.getAllTimesDate(model.m_ulDate * 1000L));
		tv_source.setText(StringUtils.checkEmpty(model.m_strSource));
		// Only the value 1 counts as read; any other value hides the marker with GONE, so it takes
		// no space in the row.
		if (model.isRead != 1) {
			iv_read.setVisibility(View.GONE);
		} else {
			iv_read.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
