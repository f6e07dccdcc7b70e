/*
 * Binds SignModel records into rows that show an image, an address, a formatted creation time and
 * a remark. Taps on the image go to the ICustomListener with code 0 together with the item and its
 * position. This adapter does no EventBus registration.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.SignModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MySignAdapter extends BaseAdapter {
	private Context m_Context;// 运行上下文
	private List<SignModel> m_listItems;// 数据集合
	private LayoutInflater m_listContainer;// 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private ICustomListener listener;
	private View m_content;

	// 初始化
	public MySignAdapter(Context context, List<SignModel> listItems, int resource, ICustomListener listener) {
		this.m_Context = context;
		m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;
		this.m_listItems = listItems;
		this.listener = listener;
	}

	public int getCount() {
		return m_listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A row is inflated only when the list offers none to reuse. Each bind then sets every field
	 * again, because a recycled row still shows its previous item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		ImageView image = (ImageView) ViewHolder.get(convertView, R.id.image);
		TextView text_address = (TextView) ViewHolder.get(convertView, R.id.text_address);
		TextView text_time = (TextView) ViewHolder.get(convertView, R.id.text_time);
		TextView text_remark = (TextView) ViewHolder.get(convertView, R.id.text_remark);

		final SignModel result = m_listItems.get(position);

		ImageLoaderUtil.defaultImage(image, result.m_szImage);
		text_address.setText(result.m_szAddress);
		// The value from getFormatedTimes is divided by 1000 before it is passed to getAllTime.
		// For example, 1500000000000 becomes 1500000000.
		text_time.setText(CMTool.getAllTime(CMTool.getFormatedTimes(result.m_szCreateTime) / 1000));
		// When StringUtils.isEmpty reports the remark as empty, the row shows the placeholder "无"
		// instead of a blank.
		text_remark.setText(StringUtils.isEmpty(result.m_szRemark) ? "无" : result.m_szRemark);

		// The listener is set again on every bind so that a recycled row reports its current item
		// and position rather than those of an earlier one.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onCustomListener(0, result, position);
			}
		});

		return convertView;
	}
}
