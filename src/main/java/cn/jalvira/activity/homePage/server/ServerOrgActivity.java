/*
 * Shows one organization's detail screen: a pager with three tabs (services, organization, cases)
 * and a favorite toggle. initViews reads m_szOrgId when it builds the three fragments, so
 * initVariables must have filled it first from the launching Intent; each fragment gets the id
 * under "id". Tab header taps and swipes both end in setPageSelected, which restyles the headers.
 * The favorite button sends an add or delete request depending on m_bIsCollection. onBtnCancel
 * hands the final flag back to the caller.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ServerOrgActivity extends BaseActivity {

	private ViewPager m_viewPager;
	/**
	 * Pager pages in fixed order: 0 services, 1 organization, 2 cases. The indices in the header
	 * click handlers and in setPageSelected depend on this order.
	 */
	private List<Fragment> m_listFragment = new ArrayList<Fragment>();
	private LinearLayout m_layoutServer, m_layoutOrg, m_layoutCase;
	private TextView m_textServer, m_textOrg, m_textCase;
	private ImageView m_lineServer, m_lineOrg, m_lineCase;

	protected ImageView m_imageHead;
	protected TextView m_textOrgName;

	public LinearLayout layoutContact;
	public ImageView m_imageFavorite;
	private LinearLayout m_layoutFavorite;

	/**
	 * getStringExtra returns null when the extra is absent, so these "" defaults are replaced by
	 * null in that case. The null is then passed on to the fragments and the favorite requests.
	 */
	private String m_szOrgId = "", m_szOrgName = "";
	/**
	 * Whether the organization is currently favorited. It starts from the "isCollect" extra and
	 * changes only in the request success callbacks, so it follows the last server answer that was
	 * received.
	 */
	public boolean m_bIsCollection;
	private ServerOrgEntity m_orgModel;
	private MyApplication m_application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		m_orgModel = new ServerOrgEntity();
		m_application = (MyApplication) getApplication();
		m_szOrgId = getIntent().getStringExtra("uid");
		m_szOrgName = getIntent().getStringExtra("orgname");
		m_bIsCollection = getIntent().getBooleanExtra("isCollect", false);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("机构详情");
		m_imageHead = (ImageView) findViewById(R.id.image_head);
		m_layoutServer = (LinearLayout) findViewById(R.id.layout_server);
		layoutContact = (LinearLayout) findViewById(R.id.layout_contact);
		m_layoutFavorite = (LinearLayout) findViewById(R.id.layout_favorite);
		m_textServer = (TextView) findViewById(R.id.text_server);
		m_lineServer = (ImageView) findViewById(R.id.line_server);
		m_layoutOrg = (LinearLayout) findViewById(R.id.layout_org);
		m_textOrg = (TextView) findViewById(R.id.text_org);
		m_lineOrg = (ImageView) findViewById(R.id.line_org);
		m_layoutCase = (LinearLayout) findViewById(R.id.layout_case);
		m_textCase = (TextView) findViewById(R.id.text_case);
		m_lineCase = (ImageView) findViewById(R.id.line_case);
		m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);
		m_textOrgName = (TextView) findViewById(R.id.text_orgname);
		// The action is chosen from the current flag. Because the flag is updated only when the
		// server answers, the icon and the next tap always agree with the last confirmed state.
		m_layoutFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_bIsCollection) {
					DeleteFavorite();
				} else {
					AddFavorite();
				}
			}
		});

		m_viewPager = getViewById(R.id.m_viewpager);
		m_layoutServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				m_viewPager.setCurrentItem(0);
			}
		});
		m_layoutOrg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				m_viewPager.setCurrentItem(1);
			}
		});
		m_layoutCase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				m_viewPager.setCurrentItem(2);
			}
		});

		// Each fragment gets its own argument Bundle holding the same organization id.
		ServerOrgServerFragment fragmentServices = new ServerOrgServerFragment();
		Bundle bundleService = new Bundle();
		bundleService.putString("id", m_szOrgId);
		fragmentServices.setArguments(bundleService);
		m_listFragment.add(fragmentServices);
		ServerOrgFragment fragmentOrg = new ServerOrgFragment();
		Bundle bundleOrg = new Bundle();
		bundleOrg.putString("id", m_szOrgId);
		fragmentOrg.setArguments(bundleOrg);
		m_listFragment.add(fragmentOrg);
		ServerOrgCaseNewFragment fragmentCase = new ServerOrgCaseNewFragment();
		Bundle bundleCase = new Bundle();
		bundleCase.putString("id", m_szOrgId);
		fragmentCase.setArguments(bundleCase);
		m_listFragment.add(fragmentCase);

		// Without this listener, swiping would change pages but leave the header highlight on the
		// old tab.
		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		m_viewPager.setAdapter(adapter);
	}

	/**
	 * Shows the selected icon when favorited and the plain icon otherwise. Call it after every
	 * change to m_bIsCollection so the icon matches the flag.
	 */
	public void updateFavorite() {
		if (m_bIsCollection) {
			m_imageFavorite.setImageResource(R.mipmap.server_collect_sel);
		} else {
			m_imageFavorite.setImageResource(R.mipmap.server_collect);
		}
	}

	/**
	 * When the user is not logged in, opens the login screen and sends nothing. Otherwise it sends
	 * the org id with the type "agency" and the static session id.
	 */
	private void AddFavorite() {
		if (!m_application.IsLogin()) {
			jumpActivity(new Intent(this, LoginActvity.class));
			return;
		}
		IServerResource resource = UtilHttpRequest.getIServerResource();
		Call<Object> call = resource.AddFavorite(m_szOrgId, "agency", MyApplication.m_szSessionId);
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> result) {
				if (result != null) {
					String szRet = result.get("ret");
					// Both "ok" and "exist" mean the organization is now a favorite on the server,
					// so both set the flag. Any other "ret" value, or a failure, leaves the flag
					// and the icon unchanged.
					if (szRet.equals("ok")) {
						m_bIsCollection = true;
						updateFavorite();
					} else if (szRet.equals("exist")) {
						m_bIsCollection = true;
						updateFavorite();
					}
				}
			}

			@Override
			public void onFailure(String strErrorNo) {
			}
		});
	}

	private void DeleteFavorite() {
		// Uses the same login gate as AddFavorite but reads the application object again instead
		// of using m_application.
		MyApplication application = (MyApplication) getApplication();
		if (!application.IsLogin()) {
			jumpActivity(new Intent(this, LoginActvity.class));
			return;
		}
		IServerResource resource = UtilHttpRequest.getIServerResource();
		Call<Object> call = resource.DeleteFavorite(m_szOrgId, MyApplication.m_szSessionId);
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> result) {
				// Only an "ok" reply clears the flag. Any other reply, or a failure, keeps the
				// favorite shown.
				if (result != null && result.get("ret").equals("ok")) {
					m_bIsCollection = false;
					updateFavorite();
				}
			}

			@Override
			public void onFailure(String strErrorNo) {
			}
		});
	}

	@Override
	protected void loadData() {
		// performClick moves the pager to page 0. If the pager is already on page 0,
		// onPageSelected may not fire, so the headers are styled directly as well.
		m_layoutServer.performClick();
		setPageSelected(0);
	}

	/**
	 * Serves the prebuilt fragments by position, so the page count is always the size of
	 * m_listFragment (three).
	 */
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

	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			setPageSelected(arg0);
		}

	}

	/**
	 * First resets all three headers to unselected (tvc6 text, hidden underline), then highlights
	 * the one at index. An index outside 0–2 leaves all three unselected. The underline color is
	 * red in both states, so only its visibility marks the tab.
	 */
	private void setPageSelected(int index) {
		m_textServer.setSelected(false);
		m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineServer.setVisibility(View.INVISIBLE);
		m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
		m_textOrg.setSelected(false);
		m_textOrg.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineOrg.setVisibility(View.INVISIBLE);
		m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
		m_textCase.setSelected(false);
		m_textCase.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineCase.setVisibility(View.INVISIBLE);
		m_lineCase.setBackgroundColor(getResources().getColor(R.color.red));

		if (index == 0) {
			m_textServer.setSelected(true);
			m_textServer.setTextColor(getResources().getColor(R.color.red));
			m_lineServer.setVisibility(View.VISIBLE);
			m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (index == 1) {
			m_textOrg.setSelected(true);
			m_textOrg.setTextColor(getResources().getColor(R.color.red));
			m_lineOrg.setVisibility(View.VISIBLE);
			m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (index == 2) {
			m_textCase.setSelected(true);
			m_textCase.setTextColor(getResources().getColor(R.color.red));
			m_lineCase.setVisibility(View.VISIBLE);
			m_lineCase.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	public void onBtnCancel() {
		Intent intent = new Intent();
		// setResult comes before the base handler runs, so the caller receives the current
		// favorite flag under the key "m_bIsCollection" with RESULT_OK.
		intent.putExtra("m_bIsCollection", m_bIsCollection);
		setResult(RESULT_OK, intent);
		super.onBtnCancel();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_company;
	}

}
