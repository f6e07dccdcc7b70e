/*
 * Builds a single-choice list of BasePopUpWindowModel names in which the row at index nDay is
 * drawn as selected, with an orange title and a visible image_sel mark. Every other row gets a
 * tvc3 title and a hidden mark. Rows come from the given layout resource, which must hold views
 * with the ids m_name and image_sel.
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

public class ChoosePopupAdapter extends BaseAdapter
{
	private LayoutInflater m_listContainer;
	private int m_nItemViewResource;

	private List<BasePopUpWindowModel> m_listItems;

	private int m_nDay = 0;
	private Context m_Context;

	/**
	 * nDay is the selected position; with nDay 0 the first row is marked.
	 */
	public ChoosePopupAdapter(Context context,List<BasePopUpWindowModel> items,int resource,int nDay)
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
	    TextView textTitle=(TextView) ViewHolder.get(convertView,R.id.m_name);
	    ImageView imageView = (ImageView)ViewHolder.get(convertView, R.id.image_sel);
	    
	    // Each branch sets both the colour and the mark, since a recycled row may have been the
	    // selected one; INVISIBLE keeps the mark's space in unselected rows.
	    if(position == m_nDay)
	    {
	    	textTitle.setTextColor(m_Context.getResources().getColor(R.color.orange));
	    	imageView.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	textTitle.setTextColor(m_Context.getResources().getColor(R.color.tvc3));
	    	imageView.setVisibility(View.INVISIBLE);
	    }
	    
	    textTitle.setText(model.m_szName);
	    
        return convertView;
	}
}
