/*
 * Shows the outline of one MOOC, whose id comes from the "id" argument, as a list where level-1
 * entries appear as an icon with a title and every other level appears as a subtitle line.
 * loadData starts the request, and rows are later appended to m_list in the callback, which the
 * inner adapter reads. The empty-state layout is hidden only once a non-empty result arrives.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.MoocOutlineModel;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MoocOutlineFragment extends BaseFragment {

	private ListView m_listview;
	private List<MoocOutlineModel> m_list;
	private MyAdapter m_adapter;
	private String m_szMoocId;

	@Override
	public int getMainLayout() {

		return R.layout.fragment_mooc_outline;
	}

	@Override
	protected void initVariables() {
		// Requires arguments carrying "id", since getArguments() is dereferenced directly.
		m_szMoocId = getArguments().getString("id");
		m_list = new ArrayList<MoocOutlineModel>();
		m_adapter = new MyAdapter(getActivity(), m_list);
	}

	@Override
	protected void initViews(Bundle p_savedInstanceState) {

		m_listview = (ListView) getViewById(R.id.listview);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// A click only prints the position and does not navigate anywhere.
				System.out.println(position + "");
			}
		});
	}

	@Override
	protected void loadData() {

		FetchMoocOutline();
		// Runs right after the request is started rather than from its callback, so the empty
		// layout stays visible until rows arrive.
		updateSuccessView();
	}

	/***
	 * 获取课程大纲
	 */
	private void FetchMoocOutline() {
		Call<List<MoocOutlineModel>> call = UtilHttpRequest.getIEntrepreneurResource().FetchMoocOutline(m_szMoocId);
		UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ArrayList list) {
				// A null or empty result, or a failure, leaves the list and the empty layout
				// untouched. Results are appended to m_list.
				if (!StringUtils.isEmpty(list)) {
					m_list.addAll(list);
					getViewById(R.id.layout_empty).setVisibility(View.GONE);
					m_adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String szError) {
			}
		});

	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<MoocOutlineModel> list;

		public MyAdapter(Context context, List<MoocOutlineModel> list) {
			this.list = list;
			// 动态加载布局，即拿到这个服务后，就可以通过它来实现对应的布局文件
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A view is inflated only when none is being recycled. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_mooc_outline, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_title);
				viewHolder.title = (TextView) convertView.findViewById(R.id.text_title);
				viewHolder.subtitle = (TextView) convertView.findViewById(R.id.text_subtitle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Reads the fragment's m_list, which is the same list object passed to this adapter's
			// constructor.
			MoocOutlineModel model = m_list.get(position);
			// Each branch sets all three visibilities, because a recycled row may have last shown
			// the other kind of entry.
			if (model.id_Level == 1) {
				viewHolder.subtitle.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.title.setVisibility(View.VISIBLE);
				viewHolder.title.setText(model.title);
			} else {
				viewHolder.subtitle.setVisibility(View.VISIBLE);
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.title.setVisibility(View.GONE);
				viewHolder.subtitle.setText(model.title);
			}
			return convertView;
		}

		public class ViewHolder {
			private ImageView imageView;
			private TextView title;
			private TextView subtitle;
		}

	}

}
