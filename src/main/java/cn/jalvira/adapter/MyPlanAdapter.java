/*
 * Binds a list of plan records to rows inflated from a layout the caller supplies. Each row gets
 * five text fields: the title, the date range, the estimated and spent effort, the content and the
 * status.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ImsSimplePlan;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class MyPlanAdapter extends BaseAdapter {
	private Context m_context; // 运行上下文
	private LayoutInflater m_listContainer; // 视图容器
	private int m_itemViewResource; // 列表资源文件
	private List<ImsSimplePlan> m_listItems; // 计划数据集合

	public MyPlanAdapter(Context context, List<ImsSimplePlan> imageItems, int resource) {
		m_context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		// The caller's list is kept by reference, so later changes to it show up once the list is
		// refreshed.
		m_listItems = imageItems;
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// A row is inflated only when no recycled view is offered; every field is rewritten
			// below, so nothing from the previous row survives.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		ImsSimplePlan info = m_listItems.get(position);
		TextView nameView = ViewHolder.get(convertView, R.id.text_name);
		TextView typeView = ViewHolder.get(convertView, R.id.text_type);
		TextView timeView = ViewHolder.get(convertView, R.id.text_time);
		TextView contentView = ViewHolder.get(convertView, R.id.text_content);
		TextView statusView = ViewHolder.get(convertView, R.id.text_status);

		nameView.setText(info.m_szTitle);
		typeView.setText(String.format("计划时间：%s至%s", info.m_szStartDate, info.m_szEndDate));
		// Both effort values are inserted as given: a plan load of 8 and a real load of 3 give
		// 预估8时  已投入3时.
		timeView.setText(String.format("预估%s时  已投入%s时", info.m_szPlanLoad, info.m_szRealLoad));
		contentView.setText(info.m_szContent);
		statusView.setText(String.format("计划状态：%s", info.m_szStatus));

		return convertView;
	}

}
