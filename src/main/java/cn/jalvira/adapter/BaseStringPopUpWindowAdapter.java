/*
 * Lists BasePopUpWindowModel names as text-only rows and marks one row, the index given as nDay,
 * by colouring its title orange, while every other row uses tvc3. Rows come from the passed layout
 * resource, which must contain text_title, and recycled views are reused.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class BaseStringPopUpWindowAdapter extends BaseAdapter
{
	private LayoutInflater m_listContainer;
	private int m_nItemViewResource;

	private List<BasePopUpWindowModel> m_listItems;

	private int m_nDay = 0;
	private Context m_Context;

	/**
	 * nDay is a row position: with nDay 2 the third row is highlighted, and a value outside 0 to
	 * size-1 highlights nothing.
	 */
	public BaseStringPopUpWindowAdapter(Context context,List<BasePopUpWindowModel> items,int resource,int nDay)
	{
		m_Context=context;
		m_listContainer=LayoutInflater.from(context);
		m_nItemViewResource=resource;
		m_listItems=items;
		m_nDay=nDay;
	}	
	
	@Override
	public int getCount()
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = m_listContainer.inflate(m_nItemViewResource, null);
		}
		
	    BasePopUpWindowModel model=m_listItems.get(position);
	    TextView textTitle=(TextView) ViewHolder.get(convertView,R.id.text_title);
	    
	    // Both branches set the colour because a recycled row may still carry the highlight from
	    // an earlier position.
	    if(position == m_nDay)
	    {
	    	textTitle.setTextColor(m_Context.getResources().getColor(R.color.orange));
	    }
	    else
	    {
	    	textTitle.setTextColor(m_Context.getResources().getColor(R.color.tvc3));
	    }
	    
	    textTitle.setText(model.m_szName);
	    
        return convertView;
	}
}
