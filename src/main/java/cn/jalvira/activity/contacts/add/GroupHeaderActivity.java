/*
 * Shows a fixed grid of 13 header pictures and returns the index of the one the user tapped to the
 * screen that started it. Positions 0 to 12 map to mipmap names "group00" to "group12", looked up
 * by name at runtime. A tap only records the position and redraws the grid. The title bar's right
 * button sends the index back as the "groupheader" extra with RESULT_OK and closes, or shows a
 * toast when nothing has been tapped yet.
 */
package cn.jalvira.activity.contacts.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

public class GroupHeaderActivity extends BaseActivity
{
	
	private GridView m_gridViewImage;
	/**
	 * -1 means no picture chosen yet; grid positions run from 0 to 12.
	 */
	private int m_nSelect = -1;
	private MyAdapter m_adapter;

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_default_image;
	}

	@Override
	protected void initVariables()
	{
		m_adapter = new MyAdapter();
	}

	@Override
	protected void loadData()
	{
		updateSuccessView();
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("默认头像");
		setTvRight1("确认");
		setShowRight1(true);
		
		m_gridViewImage = (GridView)findViewById(R.id.gridview_image);
		m_gridViewImage.setAdapter(m_adapter);
		m_gridViewImage.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Redraws every cell so the previous highlight is removed and the new one shown.
				m_nSelect = position;
				m_adapter.notifyDataSetChanged();
            }
		});
	}

	@Override
	public void action_Right1(View view)
	{
		// The screen stays open until a picture has been chosen.
		if(m_nSelect < 0)
		{
			toast("请选择默认头像");
		}
		else
		{
			Intent intencroup = new Intent();
			intencroup.putExtra("groupheader", m_nSelect);
			setResult(RESULT_OK, intencroup);
			finish();
		}
	}
	

	private class MyAdapter extends BaseAdapter
	{
		ViewHolder holder = null;
		
		private class ViewHolder
		{
			public LinearLayout m_layoutHeader;
			public ImageView    m_imageHeader;
		}
		
		@Override
		public int getCount()
		{
			// Fixed count, so the grid always shows exactly 13 pictures, positions 0 to 12.
			return 13;
		}

		@Override
		public Object getItem(int position)
		{
			// Items carry no data; the click handler and the result use the position itself.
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
			holder = null;
            if(convertView == null)
            {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.group_header, null);
                holder.m_imageHeader = (ImageView)convertView.findViewById(R.id.view_header);
                holder.m_layoutHeader= (LinearLayout)convertView.findViewById(R.id.layout_header);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
			String resHeader = "";
			// Same naming as the calling screen: position 7 becomes "group07", position 11 becomes
			// "group11".
			if (position > 9)
			{
				resHeader = "group" + position;
			}
			else
			{
				resHeader = "group0" + position;
			}
			int resID = getResources().getIdentifier(resHeader, "mipmap", getApplication().getPackageName());

			holder.m_imageHeader.setImageResource(resID);
			// The selected cell gets the highlight frame and the others get the plain frame, which
			// also resets recycled cells.
			if (m_nSelect == position)
			{
				holder.m_layoutHeader.setBackgroundResource(R.mipmap.gallery_select);
			}
			else
			{
				holder.m_layoutHeader.setBackgroundResource(R.mipmap.gallery_select_no);
			}

			return convertView;
		}
	}
}
