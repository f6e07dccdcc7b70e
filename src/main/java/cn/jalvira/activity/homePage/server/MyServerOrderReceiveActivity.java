/*
 * Shows received service orders as five pages in a ViewPager, with a row of tab headers above it.
 * Clicking a header moves the pager to a fixed page index. Each page change, whether from a click
 * or a swipe, reaches setPageSelected through MyOnPageChangeListener, which restyles the headers.
 * Every page is a MyServerOrderServerListFragment with type "2" and its own "level" argument. The
 * optional "index" extra picks the starting page in loadData, after initViews has built the pages.
 * The title action offers a popup for publishing a need or, for service accounts, a service.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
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

public class MyServerOrderReceiveActivity extends BaseActivity{

	private ViewPager				m_viewPager;

	private LinearLayout			m_layoutAll;
	private TextView				m_textAll;
	private ImageView				m_lineAll;
	private LinearLayout			m_layoutWaitPay;
	private TextView				m_textWaitPay;
	private ImageView				m_lineWaitPay;
	private LinearLayout			m_layoutServer;
	private TextView				m_textServer;
	private ImageView				m_lineServer;
	private LinearLayout			m_layoutRefund;
	private TextView				m_textRefund;
	private ImageView				m_lineRefund;
	private LinearLayout			m_layoutWaitComment;
	private TextView				m_textWaitComment;
	private ImageView				m_lineWaitComment;

	private List<Fragment>			m_listFragment	= new ArrayList<Fragment>();
	/**
	 * Starting tab taken from the "index" intent extra; loadData reads it only after initViews has
	 * stored it.
	 */
	private String					m_index			= "";

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables(){
		
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState){

		m_index = getIntent().getStringExtra("index");
		setTitle("我收到的服务订单");
		// The loaded state is set here, before the views are bound. loadData only chooses the
		// starting tab.
		updateSuccessView();
		
		// Field names differ from the ids they bind to. Go by the ids and by the page index each
		// listener passes: for example, the header bound to layout_evaluate selects page 3, and
		// layout_refund selects page 4.
		m_layoutAll = (LinearLayout)findViewById(R.id.layout_notconfirm);
		m_textAll = (TextView)findViewById(R.id.text_notconfirm);
		m_lineAll = (ImageView)findViewById(R.id.line_notconfirm);
		m_layoutWaitPay = (LinearLayout)findViewById(R.id.layout_ing);
		m_textWaitPay = (TextView)findViewById(R.id.text_ing);
		m_lineWaitPay = (ImageView)findViewById(R.id.line_ing);
		m_layoutServer = (LinearLayout)findViewById(R.id.layout_finish);
		m_textServer = (TextView)findViewById(R.id.text_finish);
		m_lineServer = (ImageView)findViewById(R.id.line_finish);
		m_layoutRefund = (LinearLayout)findViewById(R.id.layout_evaluate);
		m_textRefund = (TextView)findViewById(R.id.text_evaluate);
		m_lineRefund = (ImageView)findViewById(R.id.line_evaluate);
		m_layoutWaitComment = (LinearLayout)findViewById(R.id.layout_refund);
		m_textWaitComment = (TextView)findViewById(R.id.text_refund);
		m_lineWaitComment = (ImageView)findViewById(R.id.line_refund);
		m_viewPager = (ViewPager)getViewById(R.id.m_viewpager);
		
		m_layoutAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				m_viewPager.setCurrentItem(0);
			}
		});
		m_layoutWaitPay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				m_viewPager.setCurrentItem(1);
			}
		});
		m_layoutServer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				m_viewPager.setCurrentItem(2);
			}
		});
		m_layoutRefund.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				m_viewPager.setCurrentItem(3);
			}
		});
		m_layoutWaitComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				m_viewPager.setCurrentItem(4);
			}
		});

		// Page index equals the order of m_listFragment.add calls, so the levels by page are
		// 0→"1", 1→"2", 2→"3", 3→"5", 4→"4". Reordering these blocks changes which list each
		// header shows.
		Fragment allFragment = new MyServerOrderServerListFragment();
		Bundle peopleBundle = new Bundle();
		peopleBundle.putString("type", "2");
		peopleBundle.putString("level", "1");
		allFragment.setArguments(peopleBundle);
		m_listFragment.add(allFragment);
		
		Fragment waitPayFragment = new MyServerOrderServerListFragment();
		Bundle waitPayBundle = new Bundle();
		waitPayBundle.putString("type", "2");
		waitPayBundle.putString("level", "2");
		waitPayFragment.setArguments(waitPayBundle);
		m_listFragment.add(waitPayFragment);
		
		Fragment finishFragment = new MyServerOrderServerListFragment();
		Bundle finishBundle = new Bundle();
		finishBundle.putString("type", "2");
		finishBundle.putString("level", "3");
		finishFragment.setArguments(finishBundle);
		m_listFragment.add(finishFragment);
		
		Fragment allFragment2 = new MyServerOrderServerListFragment();
		Bundle peopleBundle2 = new Bundle();
		peopleBundle2.putString("type", "2");
		peopleBundle2.putString("level", "5");
		allFragment2.setArguments(peopleBundle2);
		m_listFragment.add(allFragment2);
		
		Fragment waitPayFragment2 = new MyServerOrderServerListFragment();
		Bundle waitPayBundle2 = new Bundle();
		waitPayBundle2.putString("type", "2");
		waitPayBundle2.putString("level", "4");
		waitPayFragment2.setArguments(waitPayBundle2);
		m_listFragment.add(waitPayFragment2);

		// The listener is the only path from a page change to header styling, so swipes restyle
		// the headers the same way clicks do.
		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The adapter reads m_listFragment lazily, so the list must be filled before setAdapter;
		// getCount is 5 here.
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		m_viewPager.setAdapter(adapter);
	}
	
	@Override
	public void action_Right1(View view){
		
		ShowPopupWindow(view);
	}
	
	/**
	 * The first entry is always added and the second only when m_bIsService is true. Position 1
	 * can therefore be clicked only on service accounts.
	 */
	private void ShowPopupWindow(View view){
		
		List<BasePopUpWindowModel> listModel = new ArrayList<BasePopUpWindowModel>();
		BasePopUpWindowModel model;
		
		model = new BasePopUpWindowModel();
		model.m_nId = R.mipmap.icon__have_service;
		model.m_szName = "发布需求";
		listModel.add(model);
		
		if(((MyApplication)getApplication()).m_bIsService){
			model = new BasePopUpWindowModel();
			model.m_nId = R.mipmap.icon__find_service;
			model.m_szName = "发布服务";
			listModel.add(model);
		}
		
		ShowPopupWindow(view, listModel, new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				
				if(position==0){
					Intent intent = new Intent(MyServerOrderReceiveActivity.this,MyServerIssueNeedActivity.class);
					jumpActivity(intent);
				}else if(position==1){
					Intent intent = new Intent(MyServerOrderReceiveActivity.this,MyServerIssueServerActivity.class);
					jumpActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadData(){

		// performClick runs the header listener, which calls setCurrentItem. Moving to the page
		// that is already shown does not report a page selection, so the headers are also styled
		// directly.
		if(StringUtils.isEmpty(m_index)){
			m_layoutAll.performClick();
			setPageSelected(0);
		}else{
			// Only "1", "2" and "3" are handled, mapping to pages 0, 1 and 2. Any other non-empty
			// value leaves the pager on its default page with no header highlighted.
			if("1".equals(m_index)){
				m_layoutAll.performClick();
				setPageSelected(0);
			}else if("2".equals(m_index)){
				m_layoutWaitPay.performClick();
				setPageSelected(1);
			}else if("3".equals(m_index)){
				m_layoutServer.performClick();
				setPageSelected(2);
			}
		}
	}
	
	/**
	 * Clears all five headers first, then highlights the header for position. A position outside
	 * 0–4 leaves every header unselected.
	 */
	private void setPageSelected(int position){
		
		m_textAll.setSelected(false);
		m_textAll.setTextColor(this.getResources().getColor(R.color.tvc6));
		m_lineAll.setVisibility(View.INVISIBLE);
		// The underline colour is red in both states; only its visibility marks which header is
		// active.
		m_lineAll.setBackgroundColor(this.getResources().getColor(R.color.red));
		
		m_textWaitPay.setSelected(false);
		m_textWaitPay.setTextColor(this.getResources().getColor(R.color.tvc6));
		m_lineWaitPay.setVisibility(View.INVISIBLE);
		m_lineWaitPay.setBackgroundColor(this.getResources().getColor(R.color.red));
		
		m_textServer.setSelected(false);
		m_textServer.setTextColor(this.getResources().getColor(R.color.tvc6));
		m_lineServer.setVisibility(View.INVISIBLE);
		m_lineServer.setBackgroundColor(this.getResources().getColor(R.color.red));
		
		m_textRefund.setSelected(false);
		m_textRefund.setTextColor(this.getResources().getColor(R.color.tvc6));
		m_lineRefund.setVisibility(View.INVISIBLE);
		m_lineRefund.setBackgroundColor(this.getResources().getColor(R.color.red));
		
		m_textWaitComment.setSelected(false);
		m_textWaitComment.setTextColor(this.getResources().getColor(R.color.tvc6));
		m_lineWaitComment.setVisibility(View.INVISIBLE);
		m_lineWaitComment.setBackgroundColor(this.getResources().getColor(R.color.red));
		
		if(position==0){
			m_textAll.setSelected(true);
			m_textAll.setTextColor(this.getResources().getColor(R.color.red));
			m_lineAll.setVisibility(View.VISIBLE);
			m_lineAll.setBackgroundColor(this.getResources().getColor(R.color.red));
		}else if(position==1){
			m_textWaitPay.setSelected(true);
			m_textWaitPay.setTextColor(this.getResources().getColor(R.color.red));
			m_lineWaitPay.setVisibility(View.VISIBLE);
			m_lineWaitPay.setBackgroundColor(this.getResources().getColor(R.color.red));
		}else if(position==2){
			m_textServer.setSelected(true);
			m_textServer.setTextColor(this.getResources().getColor(R.color.red));
			m_lineServer.setVisibility(View.VISIBLE);
			m_lineServer.setBackgroundColor(this.getResources().getColor(R.color.red));
		}else if(position==3){
			m_textRefund.setSelected(true);
			m_textRefund.setTextColor(this.getResources().getColor(R.color.red));
			m_lineRefund.setVisibility(View.VISIBLE);
			m_lineRefund.setBackgroundColor(this.getResources().getColor(R.color.red));
		}else if(position==4){
			m_textWaitComment.setSelected(true);
			m_textWaitComment.setTextColor(this.getResources().getColor(R.color.red));
			m_lineWaitComment.setVisibility(View.VISIBLE);
			m_lineWaitComment.setBackgroundColor(this.getResources().getColor(R.color.red));
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0){}

		@Override
		public void onPageScrolled(int arg0,float arg1,int arg2){}

		@Override
		public void onPageSelected(int position){
			
			setPageSelected(position);
		}
	}

	/**
	 * Serves the prebuilt fragments by position. FragmentPagerAdapter asks getItem only for
	 * positions that have no fragment attached yet.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		public MyFragmentPagerAdapter(FragmentManager fm){
			super(fm);
		}

		@Override
		public int getCount(){
			// Always 5, so the pager shows exactly the five pages added in initViews.
			return m_listFragment.size();
		}

		@Override
		public Fragment getItem(int arg0){
			return m_listFragment.get(arg0);
		}
	}

	@Override
	public int getMainLayout(){

		return R.layout.activity_my_server_receive_list;
	}
}
