/*
 * Renders a mixed department list. Entries that are ImsDepartItem become group rows with the
 * department name and a fixed icon. Every other entry is treated as an ImsDepartMember and shown
 * as a person row with avatar, real name and theme. A fresh row is inflated on every call and
 * convertView is never reused, so a row built from one layout is never rebound as the other.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.model.ImsDepartMember;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ContactDepartAdapter extends BaseAdapter
{
	private List<Object> m_listObject;
	private  MyApplication m_application;
	private Activity m_context;
	
	public ContactDepartAdapter(MyApplication application,Activity context,List<Object> listObject)
	{
		m_application = application;
		m_context = context;
		m_listObject = listObject;
	}
	
	/**
	 * Returns the raw list entry at position, which may be either row type, for callers that need
	 * the element itself.
	 */
	public Object GetDepartItem(int position)
	{
		return m_listObject.get(position);
	}
	
	@Override
	public int getCount()
	{
		return m_listObject.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object obj = m_listObject.get(position);
		
		View view;
		if(obj instanceof ImsDepartItem)
		{
			ImsDepartItem item = (ImsDepartItem)obj;
			
			view = m_context.getLayoutInflater().inflate(R.layout.contact_depart_group_list, null);
			TextView textname=(TextView) view.findViewById(R.id.text_name);

			textname.setText(item.m_szDepartName);

			// image
			ImageView iamge = (ImageView) view.findViewById(R.id.iamge_icon);
			iamge.setImageResource(R.mipmap.depart);
		}
		else
		{
			// Any entry that is not an ImsDepartItem must be an ImsDepartMember, otherwise this
			// cast throws ClassCastException.
			ImsDepartMember member = (ImsDepartMember)obj;
			
			view = m_context.getLayoutInflater().inflate(R.layout.contact_depart_user_list, null);
			ImageView iamge = (ImageView) view.findViewById(R.id.view_header);
			TextView textname = (TextView) view.findViewById(R.id.text_nickname);
			TextView texttheme = (TextView) view.findViewById(R.id.text_theme);
			
			ImageLoaderUtil.setHeader(iamge, member.m_ImsUserInfo);
			textname.setText(member.m_ImsUserInfo.m_szRealName);
			// Formatting with %s turns a null theme into the text null instead of throwing.
			texttheme.setText(String.format("%s", member.m_ImsUserInfo.m_szTheme));
		}
		
		return view;
	}
}
