/*
 * Shows the user's ordered-service list as five tabs over a ViewPager. Each tab is a clickable
 * layout, a label and an underline, and the pager holds five MyServerOrderServerListFragment
 * pages. Every page gets type "1", and pages 0 to 4 get levels "1" to "5". A tab click only moves
 * the pager, and the page-change listener then restyles the tabs through setPageSelected. loadData
 * picks the starting tab from the "index" intent extra and relies on initViews having bound the
 * tab views. The title-bar action opens a popup whose second entry depends on the application's
 * m_bIsService flag.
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

public class MyServerOrderBuyActivity extends BaseActivity {

	/**
	 * Pager pages in tab order, read by MyFragmentPagerAdapter; instantiateItem overwrites each
	 * slot with the fragment the FragmentManager actually shows.
	 */
	public List<Fragment> m_listFragment = new ArrayList<>();

	/**
	 * Assigned to the current instance in initVariables; nothing in this class resets it.
	 */
	public static MyServerOrderBuyActivity m_myServerOrderActivity;

	/**
	 * Each tab is a layout, a label and an underline; the label and underline are restyled by
	 * setPageSelected, and the underline is visible only on the selected tab.
	 */
	private LinearLayout m_layoutAll;
	private TextView m_textAll;
	private ImageView m_lineAll;//底线

	private LinearLayout m_layoutWaitPay;
	private TextView m_textWaitPay;
	private ImageView m_lineWaitPay;//底线
	
	private LinearLayout m_layoutWaitConfirm;
	private TextView m_textWaitConfirm;
	private ImageView m_lineWaitConfirm;//底线
	
	private LinearLayout m_layoutWaitcomment;
	private TextView m_textWaitcomment;
	private ImageView m_lineWaitcomment;//底线
	
	private LinearLayout m_layoutRefund;
	private TextView m_textRefund;
	private ImageView m_lineRefund;//底线
	
	private ViewPager m_viewPager;

	/**
	 * Starting-tab selector from the launching intent; loadData reads only "1", "2" and "3".
	 */
	private String m_index = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public int getMainLayout() {
		return R.layout.activity_my_server_buy_list;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// getStringExtra returns null when the extra is absent, and loadData's empty check then
		// handles it.
		m_index = getIntent().getStringExtra("index");
		setTitle("我订购的服务订单");
		updateSuccessView();

		// Field names and view ids differ: the "All" tab uses the notconfirm ids, WaitPay uses
		// ing, WaitConfirm uses finish, Waitcomment uses evaluate and Refund uses refund.
		m_layoutAll = (LinearLayout) findViewById(R.id.layout_notconfirm);
		m_textAll = (TextView) findViewById(R.id.text_notconfirm);
		m_lineAll = (ImageView) findViewById(R.id.line_notconfirm);
		m_layoutWaitPay = (LinearLayout) findViewById(R.id.layout_ing);
		m_textWaitPay = (TextView) findViewById(R.id.text_ing);
		m_lineWaitPay = (ImageView) findViewById(R.id.line_ing);
		m_layoutWaitConfirm = (LinearLayout) findViewById(R.id.layout_finish);
		m_textWaitConfirm = (TextView) findViewById(R.id.text_finish);
		m_lineWaitConfirm = (ImageView) findViewById(R.id.line_finish);
		m_layoutWaitcomment = (LinearLayout) findViewById(R.id.layout_evaluate);
		m_textWaitcomment = (TextView) findViewById(R.id.text_evaluate);
		m_lineWaitcomment = (ImageView) findViewById(R.id.line_evaluate);
		m_layoutRefund = (LinearLayout) findViewById(R.id.layout_refund);
		m_textRefund = (TextView) findViewById(R.id.text_refund);
		m_lineRefund = (ImageView) findViewById(R.id.line_refund);

		m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);

		// Tab clicks only change the pager page, and the underline and colour follow through
		// MyOnPageChangeListener.
		m_layoutAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(0);
			}
		});
		m_layoutWaitPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(1);
			}
		});
		m_layoutWaitConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(2);
			}
		});
		m_layoutWaitcomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(3);
			}
		});
		m_layoutRefund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(4);
			}
		});

		// The add order fixes the pager positions: the fragment with level "1" is page 0 and the
		// one with level "5" is page 4, matching the setCurrentItem indexes above.
		Fragment server0Fragment = new MyServerOrderServerListFragment();
		Bundle args0 = new Bundle();
		args0.putString("type","1");
		args0.putString("level", "1");
		server0Fragment.setArguments(args0);
		m_listFragment.add(server0Fragment);

		Fragment server1Fragment = new MyServerOrderServerListFragment();
		Bundle args1 = new Bundle();
		args1.putString("type","1");
		args1.putString("level", "2");
		server1Fragment.setArguments(args1);
		m_listFragment.add(server1Fragment);

		Fragment server2Fragment = new MyServerOrderServerListFragment();
		Bundle args2 = new Bundle();
		args2.putString("type","1");
		args2.putString("level", "3");
		server2Fragment.setArguments(args2);
		m_listFragment.add(server2Fragment);

		Fragment server3Fragment = new MyServerOrderServerListFragment();
		Bundle args3 = new Bundle();
		args3.putString("type","1");
		args3.putString("level", "4");
		server3Fragment.setArguments(args3);
		m_listFragment.add(server3Fragment);

		Fragment server4Fragment = new MyServerOrderServerListFragment();
		Bundle args4 = new Bundle();
		args4.putString("type","1");
		args4.putString("level", "5");
		server4Fragment.setArguments(args4);
		m_listFragment.add(server4Fragment);

		// Routes every page selection, from a swipe or a tab click, to setPageSelected.
		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The adapter reads m_listFragment, so the list must be filled before it is set.
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		m_viewPager.setAdapter(fragmentPagerAdapter);
	}

	/**发布弹框*/
	@Override
	public void action_Right1(View v) {
		ShowPopupWindow(v);
	}

	/**
	 * Entry 0, publish a need, is always added, and entry 1, publish a service, only when
	 * m_bIsService is true. The switch maps position 0 to MyServerIssueNeedActivity and position 1
	 * to MyServerIssueServerActivity, the order in which arrays is filled.
	 */
	private void ShowPopupWindow(View v){
		List<BasePopUpWindowModel> arrays = new ArrayList<>();
		BasePopUpWindowModel model = new BasePopUpWindowModel();
		model.m_nId = R.mipmap.icon__have_service;
		model.m_szName = "发布需求";
		arrays.add(model);
		if(((MyApplication) getApplication()).m_bIsService){
			BasePopUpWindowModel model1 = new BasePopUpWindowModel();
			model1.m_nId = R.mipmap.icon__find_service;
			model1.m_szName = "发布服务";
			arrays.add(model1);
		}

		// This calls the base class's three-argument ShowPopupWindow overload, not this method.
		ShowPopupWindow(v, arrays, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position){
					case 0:
						Intent intent1 = new Intent(MyServerOrderBuyActivity.this, MyServerIssueNeedActivity.class);
						jumpActivity(intent1);
						break;
					case 1:
						Intent intent2 = new Intent(MyServerOrderBuyActivity.this, MyServerIssueServerActivity.class);
						jumpActivity(intent2);
						break;
				}
			}
		});
	}

	@Override
	protected void initVariables() {
		m_myServerOrderActivity = this;
	}

	@Override
	protected void loadData() {
		// Empty or "1" selects tab 0, "2" selects tab 1 and "3" selects tab 2; any other value
		// selects no tab here.
		if(StringUtils.isEmpty(m_index)){
			// Moving the pager to the page it already shows does not fire onPageSelected, so the
			// tab style is also applied directly.
			m_layoutAll.performClick();
			setPageSelected(0);
		}else {
			if("1".equals(m_index)){
				m_layoutAll.performClick();
				setPageSelected(0);
			}else if("2".equals(m_index)){
				m_layoutWaitPay.performClick();
				setPageSelected(1);
			}else if("3".equals(m_index)){
				m_layoutWaitConfirm.performClick();
				setPageSelected(2);
			}
		}
	}

	/**
	 * First resets all five tabs to unselected: tvc6 text and a hidden underline. It then
	 * highlights only the matching tab, so position 3 turns the Waitcomment label red and shows
	 * its underline, and a value outside 0 to 4 leaves every tab unselected.
	 */
	private void setPageSelected(int position){
		m_textAll.setSelected(false);
		m_textAll.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineAll.setVisibility(View.INVISIBLE);
		m_lineAll.setBackgroundColor(getResources().getColor(R.color.red));
		
		m_textWaitPay.setSelected(false);
		m_textWaitPay.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineWaitPay.setVisibility(View.INVISIBLE);
		m_lineWaitPay.setBackgroundColor(getResources().getColor(R.color.red));
		
		m_textWaitConfirm.setSelected(false);
		m_textWaitConfirm.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineWaitConfirm.setVisibility(View.INVISIBLE);
		m_lineWaitConfirm.setBackgroundColor(getResources().getColor(R.color.red));
		
		m_textWaitcomment.setSelected(false);
		m_textWaitcomment.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineWaitcomment.setVisibility(View.INVISIBLE);
		m_lineWaitcomment.setBackgroundColor(getResources().getColor(R.color.red));
		
		m_textRefund.setSelected(false);
		m_textRefund.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineRefund.setVisibility(View.INVISIBLE);
		m_lineRefund.setBackgroundColor(getResources().getColor(R.color.red));
		
		if(position == 0){	
			m_textAll.setSelected(true);
			m_textAll.setTextColor(getResources().getColor(R.color.red));
			m_lineAll.setVisibility(View.VISIBLE);
			m_lineAll.setBackgroundColor(getResources().getColor(R.color.red));
		}else if(position == 1){	
			m_textWaitPay.setSelected(true);
			m_textWaitPay.setTextColor(getResources().getColor(R.color.red));
			m_lineWaitPay.setVisibility(View.VISIBLE);
			m_lineWaitPay.setBackgroundColor(getResources().getColor(R.color.red));
		}else if(position == 2){	
			m_textWaitConfirm.setSelected(true);
			m_textWaitConfirm.setTextColor(getResources().getColor(R.color.red));
			m_lineWaitConfirm.setVisibility(View.VISIBLE);
			m_lineWaitConfirm.setBackgroundColor(getResources().getColor(R.color.red));
		}else if(position == 3){	
			m_textWaitcomment.setSelected(true);
			m_textWaitcomment.setTextColor(getResources().getColor(R.color.red));
			m_lineWaitcomment.setVisibility(View.VISIBLE);
			m_lineWaitcomment.setBackgroundColor(getResources().getColor(R.color.red));
		}else if(position == 4){
			m_textRefund.setSelected(true);
			m_textRefund.setTextColor(getResources().getColor(R.color.red));
			m_lineRefund.setVisibility(View.VISIBLE);
			m_lineRefund.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	/**
	 * Only onPageSelected does work; scroll callbacks are ignored.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			setPageSelected(position);
		}

	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return m_listFragment.get(position);
		}

		@Override
		public int getCount() {
			return m_listFragment.size();
		}

		/**
		 * When fragments are restored after recreation, the FragmentManager reuses the existing
		 * instance instead of calling getItem, so writing it back keeps m_listFragment pointing at
		 * the fragments on screen.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			m_listFragment.set(position, fragment);
			return fragment;
		}

	}

}
