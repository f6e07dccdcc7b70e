/*
 * Feeds a list of BasePopUpWindowModel entries into an AdapterView, one row per entry, each
 * showing the entry's name and an image. Rows are inflated from the layout resource passed in, or
 * reused when the list hands back a recycled view. The title and icon views are fetched through
 * ViewHolder.get on every bind.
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
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class BasePopUpWindowAdapter extends BaseAdapter
{
	private LayoutInflater m_listContainer;
	private int m_nItemViewResource;

	private List<BasePopUpWindowModel> m_listItems;

	private Context m_Context;

	/**
	 * resource is the row layout and must contain text_title and image_icon views. The list
	 * reference is kept, so later changes to it show after notifyDataSetChanged.
	 */
	public BasePopUpWindowAdapter(Context context,List<BasePopUpWindowModel> items,int resource)
	{
		m_Context=context;
		m_listContainer=LayoutInflater.from(context);
		m_nItemViewResource=resource;
		m_listItems=items;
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
	    ImageView imageIcon=(ImageView) ViewHolder.get(convertView,R.id.image_icon);
	    
	    textTitle.setText(model.m_szName);
	    // m_nId is used directly as a drawable resource id, so every model shown here needs a
	    // valid one.
	    imageIcon.setImageResource(model.m_nId);
	    
        return convertView;
	}
}
