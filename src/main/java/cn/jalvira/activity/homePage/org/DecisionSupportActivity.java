/*
 * Runs a three-tab decision-support screen. A ViewPager shows three fragments built in
 * initVariables, and the tab strip above it follows the selected page through setPageSelected. The
 * title bar switches between a title mode and a search mode, and search text is broadcast on the
 * EventBus. MenusList normalizes and stores a comma-separated menu string. When the user is logged
 * in, onResume can refill the application's news-alert list from the server if that list is empty.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsNewsAlertMark;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.EditTextWithDel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DecisionSupportActivity extends BaseActivity {
	/**
	 * Comma-separated menu string after MenusList has normalized it; static, so all instances
	 * share one value.
	 */
	static String m_menus;
	private LinearLayout m_layoutPolicy, m_layoutIndustryTrends, m_layoutOpinion;
	private TextView m_textPolicy, m_textIndustryTrends, m_textOpinion;
	private ImageView m_linePolicy, m_lineIndustryTrends, m_lineOpinion;
	private ViewPager m_mViewpager;

	private ImageView m_imgSearch,m_imgMore;//标题头的更多与搜索图标
	private TextView m_mTextTitle;//标题
	private EditTextWithDel m_editSearch;
	private TextView m_textBack, m_textCancel;

	/**
	 * Fragments in page order. The list index is both the pager position and the resultCode index
	 * used in onActivityResult, so it must hold its three fragments before the adapter reads it.
	 */
	private List<Fragment> m_listFragment = new ArrayList<>();
	public String m_szSearch = "";
	/**
	 * Result of splitting m_menus on commas; three entries for the default string.
	 */
	static String[] m_menusPolicyList;
	/**
	 * List object taken from the application in onResume; GetMyNewsAlert appends to this same
	 * object, so it relies on onResume having assigned it.
	 */
	private List<ImsNewsAlertMark> m_newsAlertList;
	private MyApplication m_application;
	/**
	 * onResume only refetches alerts while this is true.
	 */
	private boolean m_bfirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//重新获取订阅的内容
	@Override
	public void onResume() {
		// Fetches only for a logged-in user whose stored list is empty; a list that already has
		// entries is left as it is.
		if (m_bfirst && m_application.IsLogin()) {
			m_newsAlertList = m_application.m_IMCImpl.GetNewsAlertMark();

			if (m_newsAlertList.size() == 0) {
				GetMyNewsAlert();
			}
		}
		super.onResume();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_decision_support;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setHiddenTitleView();
		updateSuccessView();

		m_layoutPolicy = (LinearLayout) findViewById(R.id.layout_policy);
		m_textPolicy = (TextView) findViewById(R.id.text_policy);
		m_linePolicy = (ImageView) findViewById(R.id.line_policy);

		m_layoutIndustryTrends = (LinearLayout) findViewById(R.id.layout_industry_trends);
		m_textIndustryTrends = (TextView) findViewById(R.id.text_industry_trends);
		m_lineIndustryTrends = (ImageView) findViewById(R.id.line_industry_trends);

		m_layoutOpinion = (LinearLayout) findViewById(R.id.layout_opinion);
		m_textOpinion = (TextView) findViewById(R.id.text_opinion);
		m_lineOpinion = (ImageView) findViewById(R.id.line_opinion);
		m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);

		m_imgSearch = (ImageView) getViewById(R.id.img_right2);
		m_imgMore = (ImageView) getViewById(R.id.img_right1);

		m_mTextTitle = (TextView) getViewById(R.id.text_title);
		m_textBack = (TextView) getViewById(R.id.text_back);
		m_editSearch = (EditTextWithDel) getViewById(R.id.edit_search);
		m_textCancel = (TextView) getViewById(R.id.text_cancel);

		// The screen starts in title mode, with the search box and cancel text hidden.
		m_textCancel.setVisibility(View.GONE);
		m_editSearch.setVisibility(View.GONE);
		m_mTextTitle.setText("　决策支持");

		// Switches to search mode: hides both icons and the title, then shows an emptied search
		// box and the cancel text.
		m_imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_imgSearch.setVisibility(View.GONE);
				m_imgMore.setVisibility(View.GONE);
				m_editSearch.setVisibility(View.VISIBLE);
				m_editSearch.setText("");
				m_textCancel.setVisibility(View.VISIBLE);
				m_mTextTitle.setVisibility(View.GONE);
			}
		});
		// Restores title mode; onBtnCancel makes the same five visibility changes, so keep the two
		// in step.
		m_textCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_imgSearch.setVisibility(View.VISIBLE);
				m_imgMore.setVisibility(View.VISIBLE);
				m_editSearch.setVisibility(View.GONE);
				m_textCancel.setVisibility(View.GONE);
				m_mTextTitle.setVisibility(View.VISIBLE);
			}
		});
		m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action posts the current text with -1 as the second value; returning
				// false leaves the action unconsumed, so default handling still runs.
				m_szSearch = m_editSearch.getText().toString();
				EventBus.getDefault().post(new EventBaseModel(m_szSearch,-1));
				return false;
			}
		});

		m_textBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		m_imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The menu is rebuilt on every tap, and its item order sets index i in the click
				// handler: 0 opens the contact screen, 1 opens keyword editing.
				List<BasePopUpWindowModel> items_source = new ArrayList<BasePopUpWindowModel>();
				BasePopUpWindowModel pop = new BasePopUpWindowModel();
				pop.m_nId = R.mipmap.icon_pop_onlineservice;
				pop.m_szName = "索 取 报 告";
				items_source.add(pop);

				BasePopUpWindowModel pop2 = new BasePopUpWindowModel();
				pop2.m_nId = R.mipmap.icon_pop_release;
				pop2.m_szName = "修改关键词";
				items_source.add(pop2);

				ShowPopupWindow(view, items_source, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						if (i == 0) {//联系人客服
							CMTool.jumpContact(DecisionSupportActivity.this, Cmd.OnlineUserId);
						} else if (i == 1) {//修改关键词
							// The "update" flag opens OrgPolicySupport for editing existing
							// keywords.
							Intent intent = new Intent(DecisionSupportActivity.this, OrgPolicySupport.class);
							intent.putExtra("update",true);
							jumpActivity(intent);
						}
					}
				});
			}
		});
		//政策快讯
		m_layoutPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_mViewpager.setCurrentItem(0);
			}
		});
		//产业动态
		m_layoutIndustryTrends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_mViewpager.setCurrentItem(1);
			}
		});
		//舆情分析
		m_layoutOpinion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_mViewpager.setCurrentItem(2);
			}
		});

		// Tab clicks only move the pager; the pager's page-selected callback then calls
		// setPageSelected, so swipes and clicks style the tabs the same way.
		m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		m_mViewpager.setAdapter(myFragmentPagerAdapter);

		// setPageSelected(0) is also called directly, so the first tab is styled even if the pager
		// raises no page change for the page it already shows.
		m_layoutPolicy.performClick();
		setPageSelected(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The resultCode is used as a fragment index, so only 0 to 2 are valid; RESULT_CANCELED
		// (0) reaches the policy fragment.
		super.onActivityResult(requestCode, resultCode, data);
		//其实resultCode就是代表fragment的索引值

		m_listFragment.get(resultCode).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initVariables() {
		// Cached for onResume and GetMyNewsAlert, which read the login state, alert list and
		// session id from it.
		m_application = ((MyApplication) getApplication());

		// 分类选中的部分
		MenusList();
		// The order of adding fixes the page indexes: 0 policy, 1 industry trends, 2 opinion,
		// matching the tab click handlers.
		DecisionPolicyFragment decisionPolicyFragment = new DecisionPolicyFragment();
		m_listFragment.add(decisionPolicyFragment);
		DecisionIndustryTrendsFragment decisionIndustryTrendsFragment = new DecisionIndustryTrendsFragment();
		m_listFragment.add(decisionIndustryTrendsFragment);
		DecisionOpinionFragment decisionOpinionFragment = new DecisionOpinionFragment();
		m_listFragment.add(decisionOpinionFragment);
	}

	//重写返回键的事件
	@Override
	public void onBtnCancel() {
		// The back key first leaves search mode; only a press made in title mode finishes the
		// activity with a slide-out animation.
		if (m_editSearch.getVisibility() == View.VISIBLE) {
			m_imgSearch.setVisibility(View.VISIBLE);
			m_imgMore.setVisibility(View.VISIBLE);
			m_editSearch.setVisibility(View.GONE);
			m_textCancel.setVisibility(View.GONE);
			m_mTextTitle.setVisibility(View.VISIBLE);
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	//读取存储的分类菜单，无效时使用默认菜单
	private void MenusList() {
		m_menus = SetMgr.GetString("decision", "");

		// Removes brackets and spaces, e.g. "[a, b]" becomes "a,b".
		m_menus = m_menus.replace("[", "").replace("]", "").replace(" ", "");
		// Any value that is empty or not exactly 14 characters is replaced and saved back. The
		// default is 4+1+4+1+4 = 14 characters, so it passes this check on the next read.
		if (m_menus.equals("") || (m_menus.length() != 14)) {
			m_menus = "政策快讯,产业动态,他山之石";

			SetMgr.PutString("decision", m_menus);
		}

		// The default string splits into three names.
		m_menusPolicyList = m_menus.split(",");
	}


	//获取政策快讯内容
	public void GetMyNewsAlert() {
		String szSession = m_application.m_szSessionId;

		// The request runs asynchronously, so results arrive only in the callback below.
		UtilModel.FetchList(this, UtilHttpRequest.getINewsResources().FetchNewsAlert(szSession),
				new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList mList) {
				//获得来的数据
				List<ImsNewsAlert> imsNewsAlerts = ImsNewsAlert.parse(mList);
				List<ImsNewsAlertMark> newsAlertListTem = new ArrayList<ImsNewsAlertMark>();

				// Wraps each parsed alert in a mark object; only m_imsNewsAlert is set, and the
				// other fields keep their defaults.
				for (int i = 0; i < imsNewsAlerts.size(); i++) {//将其转化为特殊 已读未读
					ImsNewsAlertMark newsAlertMakr = new ImsNewsAlertMark();
					newsAlertMakr.m_imsNewsAlert = imsNewsAlerts.get(i);
					newsAlertListTem.add(newsAlertMakr);
				}

				// Appends to the list object obtained from the application, so the application's
				// copy fills without being reassigned.
				m_newsAlertList.addAll(newsAlertListTem);
			}

			// Failures are ignored; the list stays empty, so a later onResume that passes the
			// check can fetch again.
			@Override
			public void onFailure(String ex) {
			}
		});
	}

	//viewPager的适配器
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		/**
		 * FragmentPagerAdapter keeps fragments attached by position, so the fragment at each index
		 * has to stay the same.
		 */
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance built in initVariables instead of creating a new one.
			return m_listFragment.get(position);
		}

		@Override
		public int getCount() {
			return m_listFragment.size();
		}

	}

	//设置textView 与 imageView 的选中的样式
	private void setPageSelected(int position) {
		// Resets all three tabs to grey text with a hidden underline, then highlights one. The
		// underline colour is always red, so only its visibility marks the selected tab, and a
		// position outside 0 to 2 leaves every tab unselected.
		m_textPolicy.setSelected(false);//政策快讯
		m_textPolicy.setTextColor(getResources().getColor(R.color.tvc6));

		m_linePolicy.setVisibility(View.INVISIBLE);
		m_linePolicy.setBackgroundColor(getResources().getColor(R.color.red));

		m_textIndustryTrends.setSelected(false);//产业动态
		m_textIndustryTrends.setTextColor(getResources().getColor(R.color.tvc6));

		m_lineIndustryTrends.setVisibility(View.INVISIBLE);
		m_lineIndustryTrends.setBackgroundColor(getResources().getColor(R.color.red));

		m_textOpinion.setSelected(false);//舆情分析
		m_textOpinion.setTextColor(getResources().getColor(R.color.tvc6));

		m_lineOpinion.setVisibility(View.INVISIBLE);
		m_lineOpinion.setBackgroundColor(getResources().getColor(R.color.red));

		if (position == 0) {
			m_textPolicy.setSelected(true);
			m_textPolicy.setTextColor(getResources().getColor(R.color.red));

			m_linePolicy.setVisibility(View.VISIBLE);
			m_linePolicy.setBackgroundColor(getResources().getColor(R.color.red));

		} else if (position == 1) {
			m_textIndustryTrends.setSelected(true);
			m_textIndustryTrends.setTextColor(getResources().getColor(R.color.red));

			m_lineIndustryTrends.setVisibility(View.VISIBLE);
			m_lineIndustryTrends.setBackgroundColor(getResources().getColor(R.color.red));

		} else if (position == 2) {
			m_textOpinion.setSelected(true);
			m_textOpinion.setTextColor(getResources().getColor(R.color.red));

			m_lineOpinion.setVisibility(View.VISIBLE);
			m_lineOpinion.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	//viewPager的监听事件
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Called for both swipes and setCurrentItem calls, so the tab strip follows the pager.
			setPageSelected(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

}
