/*
 * Lets the user pick one of 56 built-in avatars from a grid and returns the chosen index to the
 * caller. A tap stores the position in m_nSelect and redraws the grid so only that cell shows the
 * selected background. The confirm button refuses to finish until a choice exists, then returns it
 * as the "headerphoto" extra with RESULT_OK.
 */
package cn.jalvira.activity.mine.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

public class DefaultImageActivity extends BaseActivity {
	private GridView m_gridViewImage;
	private MyAdapter m_adapter;
	/**
	 * -1 means nothing chosen yet; otherwise it is a grid position from 0 to 55.
	 */
	private int m_nSelect = -1;

	@Override
	public int getMainLayout() {
		return R.layout.activity_default_image;// 代码对应的布局
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void action_Right1(View view) {
		// Blocks confirming with no avatar chosen, so the caller never receives -1.
		if(m_nSelect<0){
			this.toast("请选择默认头像");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("headerphoto", m_nSelect);
		setResult(RESULT_OK, intent);
		finish();
		DefaultImageActivity.this.overridePendingTransition(
				R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void initVariables() {
		m_adapter = new MyAdapter();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("默认头像");
		setShowRight1(true);
		setTvRight1("确认");
		m_gridViewImage = (GridView) findViewById(R.id.gridview_image);
		m_gridViewImage.setAdapter(m_adapter);
		m_gridViewImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_nSelect = position;
				// A full redraw is needed so the previously selected cell also loses its
				// highlight.
				m_adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	private class MyAdapter extends BaseAdapter {
		private class ViewHolder {
			public LinearLayout m_layoutHeader;
			public ImageView m_imageHeader;
		}
		ViewHolder holder = null;

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			// Fixed count; each position from 0 to 55 is passed to ImageLoaderUtil.setHeader as
			// the avatar index.
			return 56;// 默认头像数量
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = getLayoutInflater().inflate(R.layout.user_header,
						null);
				holder.m_imageHeader = (ImageView) convertView
						.findViewById(R.id.view_header);
				holder.m_layoutHeader = (LinearLayout) convertView
						.findViewById(R.id.layout_header);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoaderUtil.setHeader(holder.m_imageHeader, position);
			// Both branches set the background because recycled views keep their previous state;
			// otherwise a reused cell could still look selected.
			if (m_nSelect == position)
				holder.m_layoutHeader
						.setBackgroundResource(R.mipmap.gallery_select);
			else
				holder.m_layoutHeader
						.setBackgroundResource(R.mipmap.gallery_select_no);
			return convertView;
		}
	}
}
