/*
 * Shows a two-tab company screen whose header tabs and swipes both drive one ViewPager. Pager
 * pages come from listFragment, which initViews fills with an OrgCompanySearchFragment before
 * setting the adapter. Tab clicks move the pager and toggle the base activity's add and search
 * icons, and page changes go through setPageSelected, which restyles the tabs and records the tab
 * in m_nIndex. Search text from the base activity reaches the fragment only while m_nIndex is 0,
 * and loadData starts the screen on tab 0.
 */
package cn.jalvira.activity.homePage.org;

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

import cn.jalvira.R;
import cn.jalvira.common.base.BaseSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class OrgCompanyManageActivity extends BaseSearchActivity {
	/**
	 * Kept as a field so action_EditSearch can cast it and forward the search text.
	 */
	public Fragment m_fragmentDraf;
	private ViewPager m_viewPager;
	/**
	 * Backing list for the pager adapter: a pager position is used directly as an index into it.
	 */
	private List<Fragment> listFragment = new ArrayList<Fragment>();
	/**
	 * Selected tab, written only by setPageSelected, where 0 is the search tab.
	 */
	private int m_nIndex = 0;

	private LinearLayout m_layoutSearch;
	private TextView m_textSearch;
	private ImageView m_lineSearch;

	private LinearLayout m_layoutManage;
	private TextView m_textManage;
	private ImageView m_lineManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle("管企业");

		m_layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
		m_textSearch = (TextView) findViewById(R.id.text_search);
		m_lineSearch = (ImageView) findViewById(R.id.line_search);

		m_layoutManage = (LinearLayout) findViewById(R.id.layout_manage);
		m_textManage = (TextView) findViewById(R.id.text_manage);
		m_lineManage = (ImageView) findViewById(R.id.line_manage);

		m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);

		// The icon toggling here matches what setPageSelected does for index 0.
		m_layoutSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(0);
				setAddImgShow(false);
				setSearchImgShow(true);
			}
		});

		m_layoutManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewPager.setCurrentItem(1);
				setAddImgShow(true);
				setSearchImgShow(false);
			}
		});

		// 初始化
		m_fragmentDraf = new OrgCompanySearchFragment();
		listFragment.add(m_fragmentDraf);

		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The adapter reads listFragment when asked, so the page count equals the list size at
		// that moment.
		MyFragmentPagerAdapter adapter1 = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		m_viewPager.setAdapter(adapter1);
	}

	@Override
	protected void initVariables() {

	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return listFragment.get(position);
		}

		@Override
		public int getCount() {
			return listFragment.size();
		}

	}

	/**
	 * Only onPageSelected does any work: it routes swipes into setPageSelected so the tab styling
	 * follows the pager.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			setPageSelected(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	@Override
	public void action_EditSearch(View view, String m_key) {
		// The cast holds because initViews assigns an OrgCompanySearchFragment to m_fragmentDraf.
		if (m_nIndex == 0) {
			((OrgCompanySearchFragment) m_fragmentDraf).action_EditSearch(view,
					m_key);
		}
	}

	@Override
	public void action_AddGroup() {
		toast("添加分组");
		Intent intent = new Intent(this, OrgAddGroupActivity.class);
		// "isAdd" set to true opens the group screen in add mode.
		intent.putExtra("isAdd", true);
		jumpActivity(intent);
	}

	@Override
	protected void loadData() {

		// performClick runs the search tab's listener to put the pager on page 0. setPageSelected
		// is then called directly because ViewPager does not fire onPageSelected when the page
		// does not change.
		m_layoutSearch.performClick();
		setPageSelected(0);
		updateSuccessView();

	}

	/**
	 * Both tabs are first reset to the unselected colour with a hidden underline, then the chosen
	 * one is highlighted. Any index other than 0 or 1 is still stored but leaves both tabs
	 * unselected.
	 */
	private void setPageSelected(int index) {

		m_nIndex = index;

		m_textSearch.setSelected(false);
		m_textSearch.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineSearch.setVisibility(View.INVISIBLE);
		m_lineSearch.setBackgroundColor(getResources().getColor(
				R.color.pub_line_horizontal_color));
		m_textManage.setSelected(false);
		m_textManage.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineManage.setVisibility(View.INVISIBLE);
		m_lineManage.setBackgroundColor(getResources().getColor(
				R.color.pub_line_horizontal_color));

		if (index == 0) {
			setAddImgShow(false);
			setSearchImgShow(true);
			m_textSearch.setSelected(true);
			m_textSearch.setTextColor(getResources().getColor(R.color.red));
			m_lineSearch.setVisibility(View.VISIBLE);
			m_lineSearch.setBackgroundColor(getResources().getColor(
					R.color.red));
		} else if (index == 1) {
			setAddImgShow(true);
			setSearchImgShow(false);
			m_textManage.setSelected(true);
			m_textManage.setTextColor(getResources().getColor(R.color.red));
			m_lineManage.setVisibility(View.VISIBLE);
			m_lineManage.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_company_manager_list;
	}
}
