/*
 * Lists the user's published supply records on four swipeable pages, one fragment per status tab,
 * and lets the user start a new patent, technology or service posting from a popup. Tab clicks
 * move the ViewPager to a fixed index, and the pager's change listener then calls setPageSelected
 * to restyle the tab strip. For this to work, the order in m_listFragment must match the indexes
 * used by the click handlers. loadData selects the first page explicitly. A TechnologyModel
 * arriving on the event bus jumps to the first or second page according to its publish type.
 */
package cn.jalvira.activity.mine.mytechnology;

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

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.TechnologyModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MySupplyActivity extends BaseActivity {
    /**
     * Fragments in tab order: 0 draft, 1 check, 2 approve, 3 return. The list is filled in
     * initViews before the adapter is created, because the adapter reads its count and items
     * straight from it.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    private LinearLayout m_layoutDraft;
    private TextView m_textDraft;
    private ImageView m_lineDraft;
    private LinearLayout m_layoutCheck;
    private TextView m_textCheck;
    private ImageView m_lineCheck;
    private LinearLayout m_layoutApprove;
    private TextView m_textApprove;
    private ImageView m_lineApprove;
    private LinearLayout m_layoutReturn;
    private TextView m_textReturn;
    private ImageView m_lineReturn;
    private ViewPager m_viewPager;
    public Fragment fragmentDraf;
    public Fragment fragmentCheck;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我发布的供应");
        setShowRight1(true);
        setTvRight1("发布");

        updateSuccessView();
        m_layoutDraft = (LinearLayout) findViewById(R.id.layout_draft);
        m_textDraft = (TextView) findViewById(R.id.text_draft);
        m_lineDraft = (ImageView) findViewById(R.id.line_draft);

        m_layoutCheck = (LinearLayout) findViewById(R.id.layout_check);
        m_textCheck = (TextView) findViewById(R.id.text_check);
        m_lineCheck = (ImageView) findViewById(R.id.line_check);

        m_layoutApprove = (LinearLayout) findViewById(R.id.layout_approve);
        m_textApprove = (TextView) findViewById(R.id.text_approve);
        m_lineApprove = (ImageView) findViewById(R.id.line_approve);

        m_layoutReturn = (LinearLayout) findViewById(R.id.layout_return);
        m_textReturn = (TextView) findViewById(R.id.text_return);
        m_lineReturn = (ImageView) findViewById(R.id.line_return);

        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);

        m_layoutDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tabs only move the pager; restyling happens through the page change listener.
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_layoutApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
            }
        });
        m_layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(3);
            }
        });

        // Insertion order fixes each fragment's page index, matching the indexes the tab handlers
        // pass to setCurrentItem.
        fragmentDraf = new MySupplyDraftListFragment();
        m_listFragment.add(fragmentDraf);
        fragmentCheck = new MySupplyCheckListFragment();
        m_listFragment.add(fragmentCheck);
        MySupplyApproveListFragment fragmentApprove = new MySupplyApproveListFragment();
        m_listFragment.add(fragmentApprove);
        MySupplyReturnListFragment fragmentReturn = new MySupplyReturnListFragment();
        m_listFragment.add(fragmentReturn);
        // Swipes and tab clicks both go through this listener, so the tab strip stays in step
        // either way.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(adapter);


    }

    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        // Publish type "01" shows page 0 and "02" shows page 1. MyRequireTechViewActivity posts
        // "01" after cancelling a review and "02" after submitting a draft. Any other type leaves
        // the page unchanged, and the handler only fires while this activity is registered on the
        // bus.
        if (model.m_szPublishType.equals("01"))
            m_viewPager.setCurrentItem(0);
        else if (model.m_szPublishType.equals("02"))
            m_viewPager.setCurrentItem(1);
    }

    @Override
    public void action_Right1(View view) {
        // Anchors the posting popup at the inherited right title text.
        ShowPopupWindow(m_textRight1);
    }

    @Override
    protected void loadData() {
        // The pager already shows page 0, and ViewPager does not report a selection for the page
        // it already shows. So this click does not restyle the tabs, and setPageSelected(0) does
        // that directly.
        m_layoutDraft.performClick();
        setPageSelected(0);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_supplay_list;
    }


    /**
     * Serves the prebuilt fragments by position. FragmentPagerAdapter reuses a fragment already
     * held by the FragmentManager, so getItem is consulted only the first time each page is built.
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

    //viewpager切换监听器
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    //设置页卡选中事件
    private void setPageSelected(int position) {

        // Resets all four tabs to the tvc6 text colour with a hidden underline, then highlights
        // only the tab at position; a position outside 0 to 3 leaves every tab unselected. The
        // underline colour is red in both states, so only its visibility marks the current tab.
        m_textDraft.setSelected(false);
        m_textDraft.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDraft.setVisibility(View.INVISIBLE);
        m_lineDraft.setBackgroundColor(getResources().getColor(R.color.red));

        m_textCheck.setSelected(false);
        m_textCheck.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCheck.setVisibility(View.INVISIBLE);
        m_lineCheck.setBackgroundColor(getResources().getColor(R.color.red));

        m_textApprove.setSelected(false);
        m_textApprove.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineApprove.setVisibility(View.INVISIBLE);
        m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));

        m_textReturn.setSelected(false);
        m_textReturn.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineReturn.setVisibility(View.INVISIBLE);
        m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));

        if (position == 0) {
            m_textDraft.setSelected(true);
            m_textDraft.setTextColor(getResources().getColor(R.color.red));
            m_lineDraft.setVisibility(View.VISIBLE);
            m_lineDraft.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textCheck.setSelected(true);
            m_textCheck.setTextColor(getResources().getColor(R.color.red));
            m_lineCheck.setVisibility(View.VISIBLE);
            m_lineCheck.setBackgroundColor(getResources().getColor(R.color.red));

        } else if (position == 2) {
            m_textApprove.setSelected(true);
            m_textApprove.setTextColor(getResources().getColor(R.color.red));
            m_lineApprove.setVisibility(View.VISIBLE);
            m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 3) {
            m_textReturn.setSelected(true);
            m_textReturn.setTextColor(getResources().getColor(R.color.red));
            m_lineReturn.setVisibility(View.VISIBLE);
            m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }


    /**
     * Builds three popup items, each an icon resource id and a label. Their list order is the
     * index i that the item click receives.
     */
    private void ShowPopupWindow(View v) {
        //准备数据
        List<BasePopUpWindowModel> tabName = new ArrayList<>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_patent;
        model.m_szName = "我有专利";
        tabName.add(model);
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_technology;
        model.m_szName = "我有技术";
        tabName.add(model);
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_service;
        model.m_szName = "我有服务";
        tabName.add(model);
        ShowPopupWindow(v, tabName, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cases follow the item order above: 0 patent, 1 technology, 2 service; any other
                // index does nothing.
                switch (i) {
                    case 0:
                        // The intent declared in case 0 stays in scope for the later cases, which
                        // reassign it; each case opens its own posting screen.
                        Intent intent = new Intent(MySupplyActivity.this, PostPatentActivity.class);
                        jumpActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(MySupplyActivity.this, PostTechnologyActivity.class);
                        jumpActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(MySupplyActivity.this, PostServiceActivity.class);
                        jumpActivity(intent);
                        break;
                }
            }
        });
    }

}
