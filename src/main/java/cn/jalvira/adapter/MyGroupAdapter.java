/*
 * Lists chat groups with name, theme and a header image. getView binds one ImsGroupInfo per row
 * through a holder cached in the row tag. It asks ImageLoaderUtil for a server image when the
 * group has an image stamp, and otherwise passes only the header index.
 */
package cn.jalvira.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.ContactsActivity;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter {
	private ContactsActivity m_context;
	private List<ImsGroupInfo> m_listGroup;
	private MyApplication m_application;

	public MyGroupAdapter(MyApplication app, List<ImsGroupInfo> listGroup, ContactsActivity context) {
		m_listGroup = listGroup;
		m_application = app;
		m_context = context;
	}

	@Override
	public int getCount() {
		return m_listGroup.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ImsGroupInfo at that position, and getItemId uses the position itself.
		return m_listGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The layout is inflated and its views found only for a new row, and recycled rows reuse
		// the holder from the tag.
		if (null == convertView) {
			holder = new ViewHolder();

			convertView = m_context.getLayoutInflater().inflate(R.layout.contact_group_list, null);

			holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
			holder.m_textTheme = (TextView) convertView.findViewById(R.id.text_theme);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImsGroupInfo info = m_listGroup.get(position);
		holder.m_textName.setText(info.m_szGroupName);
		holder.m_textTheme.setText(info.m_szTheme);

		// A non-empty m_szGroupImage is used as the time query value rather than as a path; for
		// group 42, value "1500" and header 3 the URL ends
		// "v1/image/groupheadericon/42?time=1500&header=3" after Cmd.HttpUrl.
		if (!StringUtils.isEmpty(info.m_szGroupImage)) {
			//拼接服务器URL地址
			String szUrl = Cmd.HttpUrl + "v1/image/groupheadericon/"+info.m_ulGroupID+"?time="+info.m_szGroupImage+"&header="+info.m_ulGroupHeader;
			ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, info.m_ulGroupHeader, szUrl);
		} else {
			// With no image value, only the header index is passed, with no URL.
			ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, info.m_ulGroupHeader);
		}

		return convertView;
	}

	public final class ViewHolder {
		public ImageView m_imageIcon;
		public TextView m_textName;
		public TextView m_textTheme;
	}
}
