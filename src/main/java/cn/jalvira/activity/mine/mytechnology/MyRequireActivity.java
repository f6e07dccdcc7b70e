/*
 * Hosts four tabbed lists of the user's published requirements (draft, pending review, approved,
 * returned) in a ViewPager, each tab header jumping to its page. Page changes from a swipe, a
 * header click or an event all reach MyOnPageChangeListener, which calls setPageSelected to
 * restyle the headers. The right title button opens a popup whose three entries each launch a
 * publishing screen. A @Subscribe handler for TechnologyModel moves to the draft or pending tab by
 * publish type.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.TechnologyModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyRequireActivity extends BaseActivity {

    /**
     * Each tab has a clickable layout, a label and an underline image; setPageSelected restyles
     * all four sets together.
     */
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
    /**
     * Only the draft and pending-review fragments are kept in fields; the other two are held only
     * in listFragment.
     */
    public Fragment m_fragmentDraf;
    public Fragment m_fragmentCheck;

    /**
     * Insertion order fixes the page index: 0 draft, 1 pending, 2 approved, 3 returned, matching
     * the header clicks and setPageSelected.
     */
    private List<Fragment> listFragment = new ArrayList<>();

    private PopupWindow m_popupWindow;
    /**
     * Last index passed to setPageSelected.
     */
    private int m_nIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_supplay_list;
    }

    @Override
    protected void initVariables() {
        
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Title plus a right-hand button labelled for publishing, whose click is handled in
        // action_Right1.
        setTitle("我发布的需求");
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
        m_viewPager = getViewById(R.id.m_viewpager);

        //草稿
        m_layoutDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        //待审核
        m_layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        //已审核
        m_layoutApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2); }
        });
        //已退回
        m_layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(3); }
        });

        // Fragments are built once here and handed out by MyFragmentPagerAdapter.getItem, so the
        // add order must stay aligned with the header indices.
        m_fragmentDraf = new MyRequireDraftListFragment();
        listFragment.add(m_fragmentDraf);
        m_fragmentCheck = new MyRequireCheckListFragment();
        listFragment.add(m_fragmentCheck);
        Fragment fragmentApprove = new MyRequireApproveListFragment();
        listFragment.add(fragmentApprove);
        Fragment fragmentReturn = new MyRequireReturnListFragment();
        listFragment.add(fragmentReturn);
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // FragmentPagerAdapter asks getItem only for positions whose fragment the manager does not
        // already hold.
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(myFragmentPagerAdapter);
    }

    @Subscribe
    public void onEventMainThread(TechnologyModel technologyModel){
        if(technologyModel.m_szPublishType.equals("01")){
            m_viewPager.setCurrentItem(0);
        }else if(technologyModel.m_szPublishType.equals("02")){
            m_viewPager.setCurrentItem(1);
        }
    }

    /**
     * Serves the prebuilt fragments by index instead of creating new ones; the count is the list
     * size, four.
     */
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

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * The single bridge from pager movement to header styling.
         */
        @Override
        public void onPageSelected(int index) {

            setPageSelected(index);
        }
    }

    @Override
    public void action_Right1(View v) {
        // Anchors the publishing popup to the inherited right title text view.
        ShowPopupWindow(m_textRight1);
    }

    @Override
    protected void loadData() {

        // The click moves the pager to 0, but a pager already on page 0 may not report
        // onPageSelected, so the headers are styled directly as well.
        m_layoutDraft.performClick();
        setPageSelected(0);
    }

    /**
     * First resets all four headers to unselected (tvc6 text, hidden underline), then highlights
     * the one at nIndex in red; an index outside 0..3 leaves all four unselected.
     */
    private void setPageSelected(int nIndex){

        m_nIndex = nIndex;

        //草稿
        m_textDraft.setSelected(false);
        m_textDraft.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDraft.setVisibility(View.INVISIBLE);
        m_lineDraft.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
        //待审核
        m_textCheck.setSelected(false);
        m_textCheck.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCheck.setVisibility(View.INVISIBLE);
        m_lineCheck.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
        //已审核
        m_textApprove.setSelected(false);
        m_textApprove.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineApprove.setVisibility(View.INVISIBLE);
        m_lineApprove.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
        //已退回
        m_textReturn.setSelected(false);
        m_textReturn.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineReturn.setVisibility(View.INVISIBLE);
        m_lineReturn.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        if(nIndex == 0){
            m_textDraft.setSelected(true);
            m_textDraft.setTextColor(getResources().getColor(R.color.red));
            m_lineDraft.setVisibility(View.VISIBLE);
            m_lineDraft.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(nIndex == 1){
            m_textCheck.setSelected(true);
            m_textCheck.setTextColor(getResources().getColor(R.color.red));
            m_lineCheck.setVisibility(View.VISIBLE);
            m_lineCheck.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(nIndex == 2){
            m_textApprove.setSelected(true);
            m_textApprove.setTextColor(getResources().getColor(R.color.red));
            m_lineApprove.setVisibility(View.VISIBLE);
            m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(nIndex == 3){
            m_textReturn.setSelected(true);
            m_textReturn.setTextColor(getResources().getColor(R.color.red));
            m_lineReturn.setVisibility(View.VISIBLE);
            m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * 展示popupwindow
     * @param v
     */
    private void ShowPopupWindow(View v) {
        // Three entries whose order fixes the click positions 0 to 2 handled below.
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel basePopUpWindowModel11 = new BasePopUpWindowModel();
        basePopUpWindowModel11.m_nId = R.mipmap.icon__find_patent;
        basePopUpWindowModel11.m_szName = "我找专利";
        list.add(basePopUpWindowModel11);
        BasePopUpWindowModel basePopUpWindowModel12 = new BasePopUpWindowModel();
        basePopUpWindowModel12.m_nId = R.mipmap.icon__find_technology;
        basePopUpWindowModel12.m_szName = "我找技术";
        list.add(basePopUpWindowModel12);
        BasePopUpWindowModel basePopUpWindowModel13 = new BasePopUpWindowModel();
        basePopUpWindowModel13.m_nId = R.mipmap.icon__find_service;
        basePopUpWindowModel13.m_szName = "我找服务";
        list.add(basePopUpWindowModel13);
        // Passes the entries and a click handler to the three-argument ShowPopupWindow overload.
        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position follows the list order above; any other position does nothing.
                switch (position) {
                    case 0:    //我找专利
                        Intent intent0 = new Intent(MyRequireActivity.this, FindPatentActivity.class);
                        jumpActivity(intent0);
                        break;
                    case 1:   //我找技术
                        Intent intent1 = new Intent(MyRequireActivity.this, FindTechnologyActivity.class);
                        jumpActivity(intent1);
                        break;
                    case 2:    //我找服务
                        Intent intent2 = new Intent(MyRequireActivity.this, FindServiceActivity.class);
                        jumpActivity(intent2);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
