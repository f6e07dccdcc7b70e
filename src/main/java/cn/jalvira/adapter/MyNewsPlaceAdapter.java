/*
 * Supplies a three-entry place filter, 全部, 中央 and 地方, and marks one position as selected. getView
 * recycles rows through a holder stored in each view's tag. It paints the selected entry red with
 * white text and the rest white with tvc3 text.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;

public class MyNewsPlaceAdapter extends BaseAdapter {
	String m_arrayPlace[]= new String[]{"全部","中央","地方"};
	private int m_nSelectedPos = 0;
	Context m_context;
	public MyNewsPlaceAdapter(Context context) {
		m_context = context;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for the highlight to move.
	 */
	public void setSelectedPos(int pos){
		m_nSelectedPos = pos;
	}
	
	public int getSelectedPos(){
		return m_nSelectedPos;
	}
	@Override
	public int getCount() {
		return m_arrayPlace.length;
	}

	@Override
	public Object getItem(int arg0) {
		return m_arrayPlace[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder m_ViewHolder;
		View v = convertView;
		// Inflated views carry their holder as a tag, so a recycled view skips findViewById.
		if(v==null){
			m_ViewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(m_context);
			v = inflater.inflate(R.layout.index_news_place_list, null);
			m_ViewHolder.m_textPlace = (TextView)v.findViewById(R.id.text_place);
			v.setTag(m_ViewHolder);
		}else{
			m_ViewHolder = (ViewHolder)v.getTag();
		}
		m_ViewHolder.m_textPlace.setText(m_arrayPlace[position]);
		if(position==m_nSelectedPos){
			m_ViewHolder.m_textPlace.setBackgroundResource(R.color.red);
			m_ViewHolder.m_textPlace.setTextColor(m_context.getResources().getColor(R.color.white));
		}else{
			m_ViewHolder.m_textPlace.setBackgroundResource(R.color.white);
			m_ViewHolder.m_textPlace.setTextColor(m_context.getResources().getColor(R.color.tvc3));
		}
		return v;
	}

	public final class  ViewHolder{
		public TextView m_textPlace;
	}
}
