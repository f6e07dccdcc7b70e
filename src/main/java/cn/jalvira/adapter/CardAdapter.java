/*
 * Shows user cards from a list of ImsUserInfo. Each row shows the avatar, name, company, position,
 * industry, address, a formatted registration time and the friend count. When both the user's and
 * the device's coordinates are known, the row also shows the straight-line distance between them.
 * The device position is read from MyApplication on every bind, so distances follow its latest
 * stored values. Rows use a private holder kept in the view tag, so the findViewById lookups run
 * once per inflated row.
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

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class CardAdapter extends BaseAdapter
{

	private List<ImsUserInfo> mCardList;
	private Context mContext;

	public CardAdapter(Context context, List<ImsUserInfo> collection)
	{
		mContext = context;
		mCardList = collection;
		// The context must be a BaseActivity; any other Context makes this cast throw
		// ClassCastException.
		m_application = (MyApplication) ((BaseActivity) mContext).getApplication();
	}
	
	public int getCount()
	{
		return mCardList.size();
	}

	public Object getItem(int position)
	{
		return mCardList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against parent with attachToRoot false keeps the layout's root parameters
			// without adding the row to the list itself.
			convertView = inflater.inflate(R.layout.item, parent, false);

			holder = new ViewHolder();
			holder.m_header = (ImageView) convertView.findViewById(R.id.image_head);
			holder.m_name = (TextView) convertView.findViewById(R.id.text_name);
			holder.m_company = (TextView) convertView.findViewById(R.id.text_company);
			holder.m_position = (TextView) convertView.findViewById(R.id.text_position);
			holder.m_industry = (TextView) convertView.findViewById(R.id.text_industry);
			holder.m_address = (TextView) convertView.findViewById(R.id.text_address);
			holder.m_length = (TextView) convertView.findViewById(R.id.text_time);
			holder.m_friend = (TextView) convertView.findViewById(R.id.text_friend);
			holder.m_place = (TextView) convertView.findViewById(R.id.text_place);
			holder.m_other = (LinearLayout) convertView.findViewById(R.id.layout_other);
			holder.m_layoutPlace = (LinearLayout) convertView.findViewById(R.id.layout_place);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		ImsUserInfo user = mCardList.get(position);

		ImageLoaderUtil.setHeader(holder.m_header, user);

		// The real name is used when it is non-empty, otherwise the nickname; the next four fields
		// fall back to one fixed placeholder string when empty.
		holder.m_name.setText(!StringUtils.isEmpty(user.m_szRealName) ? user.m_szRealName : user.m_szNickName);
		holder.m_company.setText(!StringUtils.isEmpty(user.m_szCompany) ? user.m_szCompany : "未设置");
		holder.m_position.setText(!StringUtils.isEmpty(user.m_szPosition) ? user.m_szPosition : "未设置");
		holder.m_industry.setText(!StringUtils.isEmpty(user.m_szIndustry) ? user.m_szIndustry : "未设置");
		holder.m_address.setText(!StringUtils.isEmpty(user.m_szAddress) ? user.m_szAddress : "未设置");
		holder.m_length.setText(CMTool.getFormatedTimeCard(user.m_ulRegTime));
		
		// Any coordinate that is zero or negative hides the distance row, so positions in the
		// southern or western hemispheres are also treated as unknown.
		if(user.m_lslatitude <= 0 || user.m_lslongitude <= 0 || m_application.m_ulatitude <= 0 || m_application.m_ulongitude <= 0)
		{
			holder.m_layoutPlace.setVisibility(View.GONE);
		}
		else
		{
			holder.m_layoutPlace.setVisibility(View.VISIBLE);

			LatLng latlng1 = new LatLng(user.m_lslatitude, user.m_lslongitude);
			LatLng latlng2 = new LatLng(m_application.m_ulatitude, m_application.m_ulongitude);
			double dbDistance = DistanceUtil.getDistance(latlng1, latlng2);

			String sDistance;
			// Distances above 10 are rounded to whole numbers and smaller ones keep two decimals:
			// 1234.56 becomes 1235, 7.891 becomes 7.89, and exactly 10 gives 10.00.
			if (dbDistance > 10)
				sDistance = String.format("%.0f", dbDistance);
			else
				sDistance = String.format("%.2f", dbDistance);

			holder.m_place.setText(sDistance + "米");
		}
		
		holder.m_friend.setText(user.m_ulFriendCount + "个");

		// Only the first row shows layout_other. INVISIBLE rather than GONE keeps its space in the
		// other rows, and both branches are needed because rows are recycled.
		if (position == 0)
		{
			holder.m_other.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.m_other.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private MyApplication m_application;

	class ViewHolder
	{
		ImageView m_header;
		TextView m_name;
		TextView m_company;
		TextView m_position;
		TextView m_industry;
		TextView m_address;
		TextView m_length;
		TextView m_friend;
		TextView m_place;
		LinearLayout m_other;
		LinearLayout m_layoutPlace;
	}
}
