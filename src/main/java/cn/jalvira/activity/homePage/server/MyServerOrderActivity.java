/*
 * Shows a three-tab pager of order lists whose title and fragment class are chosen by the "type"
 * extra: types 1 and 2 use server-list fragments, and types 3 and 4 use need-list fragments. Each
 * fragment receives the type and a level from 1 to 3 in page order. The "index" extra picks the
 * starting tab. Tapping a header tab only moves the pager; the page listener then restyles the
 * header and asks the selected fragment to refresh. The right header button opens a popup that
 * links to the screens for publishing a need or a service.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyServerOrderActivity extends BaseActivity {

	/**
	 * Each tab has a layout, a label and an underline; setPageSelected restyles all three tabs
	 * together.
	 */
	private LinearLayout m_layoutNotconfirm;
	private TextView m_textNotconfirm;
	private ImageView m_lineNotconfirm;
	private LinearLayout m_layoutIng;
	private TextView m_textIng;
	private ImageView m_lineIng;
	private LinearLayout m_layoutFinish;
	private TextView m_textFinish;
	private ImageView m_lineFinish;

	private ViewPager m_viewPager;
	/**
	 * Holds the three fragments in page order. instantiateItem overwrites each entry with the
	 * instance the fragment manager actually attached, so onPageSelected reaches the live
	 * fragment.
	 */
	private List<Fragment> m_listFragment = new ArrayList<>();

	/**
	 * Any value other than "1" to "4" leaves the title unset and the fragment list empty.
	 */
	private String m_type = "";// 1.我订购的服务订单 2.我收到的服务订单 3.我申请的需求订单 4.我收到的需求订单
	/**
	 * "1", "2" and "3" select tabs 0, 1 and 2; empty selects tab 0.
	 */
	private String m_index = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_server_buying_list;
	}

	@Override
	protected void initVariables() {
		// A missing extra yields null; every comparison puts the literal first, so null simply
		// matches no branch.
		m_type = getIntent().getStringExtra("type");
		m_index = getIntent().getStringExtra("index");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		if ("1".equals(m_type)) {
			setTitle("我订购的服务订单");
		} else if ("2".equals(m_type)) {
			setTitle("我收到的服务订单");
		} else if ("3".equals(m_type)) {
			setTitle("我申请的需求订单");
		} else if ("4".equals(m_type)) {
			setTitle("我收到的需求订单");
		}
		setShowRight1(true);
		setTvRight1("发布");

		m_layoutNotconfirm = (LinearLayout) findViewById(R.id.layout_notconfirm);
		m_textNotconfirm = (TextView) findViewById(R.id.text_notconfirm);
		m_lineNotconfirm = (ImageView) findViewById(R.id.line_notconfirm);
		m_layoutIng = (LinearLayout) findViewById(R.id.layout_ing);
		m_textIng = (TextView) findViewById(R.id.text_ing);
		m_lineIng = (ImageView) findViewById(R.id.line_ing);
		m_layoutFinish = (LinearLayout) findViewById(R.id.layout_finish);
		m_textFinish = (TextView) findViewById(R.id.text_finish);
		m_lineFinish = (ImageView) findViewById(R.id.line_finish);
		m_viewPager = (ViewPager) this.getViewById(R.id.m_viewpager);

		// Tab clicks only change the page; styling and refreshing happen in
		// MyOnPageChangeListener.
		m_layoutNotconfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 第一页
				m_viewPager.setCurrentItem(0);
			}
		});
		m_layoutIng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 第二页
				m_viewPager.setCurrentItem(1);
			}
		});
		m_layoutFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 第三页
				m_viewPager.setCurrentItem(2);
			}
		});

		// 为适配器加入数据
		if ("1".equals(m_type)) {
			Fragment fragment1 = new MyServerOrderServerListFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("type", "1");
			bundle1.putString("level", "1");
			fragment1.setArguments(bundle1);
			m_listFragment.add(fragment1);
			Fragment fragment2 = new MyServerOrderServerListFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("type", "1");
			bundle2.putString("level", "2");
			fragment2.setArguments(bundle2);
			m_listFragment.add(fragment2);
			Fragment fragment3 = new MyServerOrderServerListFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putString("type", "1");
			bundle3.putString("level", "3");
			fragment3.setArguments(bundle3);
			m_listFragment.add(fragment3);
		} else if ("2".equals(m_type)) {
			Fragment fragment1 = new MyServerOrderServerListFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("type", "2");
			bundle1.putString("level", "1");
			fragment1.setArguments(bundle1);
			m_listFragment.add(fragment1);
			Fragment fragment2 = new MyServerOrderServerListFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("type", "2");
			bundle2.putString("level", "2");
			fragment2.setArguments(bundle2);
			m_listFragment.add(fragment2);
			Fragment fragment3 = new MyServerOrderServerListFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putString("type", "2");
			bundle3.putString("level", "3");
			fragment3.setArguments(bundle3);
			m_listFragment.add(fragment3);
		} else if ("3".equals(m_type)) {
			Fragment fragment1 = new MyServerOrderNeedListFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("type", "3");
			bundle1.putString("level", "1");
			fragment1.setArguments(bundle1);
			m_listFragment.add(fragment1);
			Fragment fragment2 = new MyServerOrderNeedListFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("type", "3");
			bundle2.putString("level", "2");
			fragment2.setArguments(bundle2);
			m_listFragment.add(fragment2);
			Fragment fragment3 = new MyServerOrderNeedListFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putString("type", "3");
			bundle3.putString("level", "3");
			fragment3.setArguments(bundle3);
			m_listFragment.add(fragment3);
		} else if ("4".equals(m_type)) {
			Fragment fragment1 = new MyServerOrderNeedListFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("type", "4");
			bundle1.putString("level", "1");
			fragment1.setArguments(bundle1);
			m_listFragment.add(fragment1);
			Fragment fragment2 = new MyServerOrderNeedListFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("type", "4");
			bundle2.putString("level", "2");
			fragment2.setArguments(bundle2);
			m_listFragment.add(fragment2);
			Fragment fragment3 = new MyServerOrderNeedListFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putString("type", "4");
			bundle3.putString("level", "3");
			fragment3.setArguments(bundle3);
			m_listFragment.add(fragment3);
		}

		// The listener is attached before the adapter, so selections made during setup also pass
		// through it.
		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		MyFragmentPagerAdapter fragmentAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		m_viewPager.setAdapter(fragmentAdapter);
	}

	@Override
	protected void loadData() {
		// setPageSelected is called directly as well as through the click, so the header shows the
		// chosen tab even when no page-change event follows.
		if (StringUtils.isEmpty(m_index)) {
			m_layoutNotconfirm.performClick();
			setPageSelected(0);
			updateSuccessView();
			return;
		}
		// A non-empty value other than "1" to "3" performs no click and styles no tab.
		if ("1".equals(m_index)) {
			m_layoutNotconfirm.performClick();
			setPageSelected(0);
		} else if ("2".equals(m_index)) {
			m_layoutIng.performClick();
			setPageSelected(1);
		} else if ("3".equals(m_index)) {
			m_layoutFinish.performClick();
			setPageSelected(2);
		}

		updateSuccessView();
	}

	@Override
	public void action_Right1(View v) {
		// Called for the right header button labelled "发布".
		ShowPopupWindow(v);
	}

	/*********************************** PopupWindow ***********************************/
	// PopupWindow
	@SuppressWarnings("deprecation")
	private void ShowPopupWindow(View v) {
		// The publish-need entry is always first. The publish-service entry is added only when the
		// application's m_bIsService flag is set, so position 1 exists only for those users.
		List<BasePopUpWindowModel> list = new ArrayList<>();
		BasePopUpWindowModel model = new BasePopUpWindowModel();
		model.m_nId = R.mipmap.icon__have_service;
		model.m_szName = "发布需求";
		list.add(model);
		boolean m_flag = ((MyApplication) this.getApplication()).m_bIsService;
		if (m_flag) {
			BasePopUpWindowModel model1 = new BasePopUpWindowModel();
			model1.m_nId = R.mipmap.icon__find_service;
			model1.m_szName = "发布服务";
			list.add(model1);
		}

		ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// Positions follow the order the list was built in above.
				switch (position) {
				case 0:
					// 发布需求
					Intent intent1 = new Intent(MyServerOrderActivity.this,
							MyServerIssueNeedActivity.class);
					jumpActivity(intent1);
					break;
				case 1:
					// 发布服务
					Intent intent2 = new Intent(MyServerOrderActivity.this,
							MyServerIssueServerActivity.class);
					jumpActivity(intent2);
					break;
				}
			}
		});
	}

	/**
	 * Only page selection is handled; scroll callbacks are empty.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The cast follows the same type split used to build m_listFragment. Each page change
			// reloads that page's fragment, including a page the user has already visited.
			setPageSelected(position);

			if ("1".equals(m_type) || "2".equals(m_type)) {
				MyServerOrderServerListFragment ss = (MyServerOrderServerListFragment) m_listFragment
						.get(position);
				ss.setRefresh();
			} else {
				MyServerOrderNeedListFragment ss = (MyServerOrderNeedListFragment) m_listFragment
						.get(position);
				ss.setRefresh();
			}
		}
	}

	/*********************************** ViewPager ***********************************/
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter asks for a fragment only when its manager has none for that
		 * position, so the prebuilt instance is used the first time.
		 */
		@Override
		public Fragment getItem(int position) {
			return m_listFragment.get(position);
		}

		@Override
		public int getCount() {
			return m_listFragment.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The manager may return a fragment it already holds, such as one restored after
			// recreation. Writing it back keeps m_listFragment pointing at the attached instance,
			// so setRefresh reaches the fragment being displayed.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			m_listFragment.set(position, fragment);
			return fragment;
		}
	}

	private void setPageSelected(int position) {
		// Every tab is first reset to grey text with a hidden underline. Then only the requested
		// one is highlighted, so a position outside 0 to 2 leaves every tab unselected. The
		// underline colour is always red; only its visibility changes.
		m_textNotconfirm.setSelected(false);
		m_textNotconfirm.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineNotconfirm.setVisibility(View.INVISIBLE);
		m_lineNotconfirm.setBackgroundColor(getResources().getColor(R.color.red));
		m_textIng.setSelected(false);
		m_textIng.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineIng.setVisibility(View.INVISIBLE);
		m_lineIng.setBackgroundColor(getResources().getColor(R.color.red));
		m_textFinish.setSelected(false);
		m_textFinish.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineFinish.setVisibility(View.INVISIBLE);
		m_lineFinish.setBackgroundColor(getResources().getColor(R.color.red));

		if (position == 0) {
			m_textNotconfirm.setSelected(true);
			m_textNotconfirm.setTextColor(getResources().getColor(R.color.red));
			m_lineNotconfirm.setVisibility(View.VISIBLE);
			m_lineNotconfirm.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (position == 1) {
			m_textIng.setSelected(true);
			m_textIng.setTextColor(getResources().getColor(R.color.red));
			m_lineIng.setVisibility(View.VISIBLE);
			m_lineIng.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (position == 2) {
			m_textFinish.setSelected(true);
			m_textFinish.setTextColor(getResources().getColor(R.color.red));
			m_lineFinish.setVisibility(View.VISIBLE);
			m_lineFinish.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	/***********************************End***********************************/
}
