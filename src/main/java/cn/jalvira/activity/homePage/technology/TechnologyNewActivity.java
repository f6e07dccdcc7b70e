/*
 * Hosts two list pages in a ViewPager, with two tab headers and a grid of industry filters above
 * them. initVariables builds the grid entries from Industrys. initViews then wires the headers,
 * creates both fragments with the "type" extra, and picks the starting page from the "which"
 * extra. Tapping a grid cell looks up the matching Industry value and pushes it to both fragments,
 * so the two lists always share one filter. The header actions open either a popup whose entries
 * depend on login and m_usAuth, or the search screen.
 */
package cn.jalvira.activity.homePage.technology;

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
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.mytechnology.MyTechnologyActivity;
import cn.jalvira.activity.mine.mytechnology.MyTechnologyCollectActivity;
import cn.jalvira.adapter.TechIndustryListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.TechIndustryListEntity;
import cn.jalvira.utils.UseExplainDialogUtils;
import cn.jalvira.view.MyGridView;
import cn.jalvira.viewModel.SearchViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>技术通
 */

public class TechnologyNewActivity extends BaseActivity {

    private ViewPager m_viewpager;
    private LinearLayout m_layoutServer;
    private LinearLayout m_layoutNeed;
    private LinearLayout m_layoutNeed1;
    private ImageView m_lineServer;
    private ImageView m_lineNeed;
    private ImageView m_lineNeed1;
    private TextView m_textServer;
    private TextView m_textNeed;
    private TextView m_textNeed1;
    private MyGridView m_gridview;
    private List<TechIndustryListEntity> m_lists;
    private TechIndustryListAdapter m_adapter;
    private List<Fragment> listFragment = new ArrayList<>();

    /**
     * Industrys holds the grid labels and Industry the filter value for the same index, so both
     * arrays must keep the same length and order. Index 0 maps to an empty string.
     */
    private String[] Industrys = {"全部","新信息技术","高端装备","新能源新材料","节能环保","医疗健康","高端化工","纺织服装","高端农业","文化旅游","其他"};
    private String[] Industry = {"","电子信息","航空航天","新型材料","新能源和节能","生物医药","化学化工","轻工纺织","农林牧业","教育休闲","其他"};
    private TechIndustryListEntity m_entityTypeLike;
    /**
     * Static, so the last chosen filter outlives this activity instance and is shared by every
     * instance.
     */
    private static String m_entityIndustry = "";

    private MyApplication m_application;

    private String m_szType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        // Passed unchanged into the arguments of both fragments.
        m_szType = getIntent().getStringExtra("type");
        setTitle("技术通");
        setShowRight1Image(false);
        setShowRight2Image(false);
        setResourceRight2Image(R.mipmap.icon_search);
        updateSuccessView();
        setShowRight1(true);
        setRight1TvDrawableLeft("说明", R.mipmap.ic_explain);
        m_textRight1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UseExplainDialogUtils.showDialog(TechnologyNewActivity.this, "jishu", "技术通", "提供技术供应、技术需求信息，通过便捷高效的信息智能匹配跟踪、为技术转移全流程提供支撑。", true);
            }
        });

        m_gridview = (MyGridView) getViewById(R.id.gridview);
        m_layoutServer = (LinearLayout) findViewById(R.id.layout_server);
        m_textServer = (TextView) findViewById(R.id.text_server);
        m_lineServer = (ImageView) findViewById(R.id.line_server);
        m_layoutNeed = (LinearLayout) findViewById(R.id.layout_need);
        m_textNeed = (TextView) findViewById(R.id.text_need);
        m_lineNeed = (ImageView) findViewById(R.id.line_need);
        m_layoutNeed1 = (LinearLayout) findViewById(R.id.layout_need1);
        m_textNeed1 = (TextView) findViewById(R.id.text_need1);
        m_lineNeed1 = (ImageView) findViewById(R.id.line_need1);
        m_viewpager = (ViewPager) getViewById(R.id.m_viewpager);
        m_layoutServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_layoutServer shows page 0, which holds TechnologyRequrieFragment; m_layoutNeed
                // shows page 1, which holds TechnologySupplyFragment.
                m_viewpager.setCurrentItem(0);
            }
        });

        m_layoutNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(1);
            }
        });
        // m_lists must already be filled by initVariables, since the adapter is built over it.
        m_adapter = new TechIndustryListAdapter(this, m_lists, R.layout.list_item_server_grid);
        m_gridview.setAdapter(m_adapter);
        TechnologyRequrieFragment technologyRequrieFragment = new TechnologyRequrieFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", m_szType);
        technologyRequrieFragment.setArguments(bundle);
        // The order of these adds fixes the page indexes. The grid handler's casts and the header
        // styling in setPageSelected both depend on that order.
        listFragment.add(technologyRequrieFragment);
        TechnologySupplyFragment technologySupplyFragment = new TechnologySupplyFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("type", m_szType);
        technologySupplyFragment.setArguments(bundle1);
        listFragment.add(technologySupplyFragment);

        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The grid position indexes both m_lists and Industry. Tapping position 2 ("高端装备")
                // sends "航空航天" to both lists, and position 0 ("全部") sends an empty string.
                m_adapter.changeState(m_lists.get(position));
                m_entityTypeLike = m_lists.get(position);
                m_entityIndustry = Industry[position];
                ((TechnologyRequrieFragment) listFragment.get(0)).RefreshNewsList(m_entityIndustry);
                ((TechnologySupplyFragment) listFragment.get(1)).RefreshNewsList(m_entityIndustry);
            }
        });
        m_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewpager.setAdapter(myFragmentPagerAdapter);
        // Any "which" value other than 1, including a missing extra, opens page 0. setPageSelected
        // is called directly because setCurrentItem on the page already shown does not fire
        // onPageSelected, and the header would otherwise stay unstyled.
        int nWhich = getIntent().getIntExtra("which",0);
        if(nWhich == 1) {
            setPageSelected(1);
            m_viewpager.setCurrentItem(1);
        }
        else {
            setPageSelected(0);
            m_viewpager.setCurrentItem(0);
        }
    }

    @Override
    public void action_Right1Image(View v)
    {
        List<BasePopUpWindowModel> models = new ArrayList<>();
        // The release entry is added only when m_usAuth is 1, so what position 0 means depends on
        // the same check in the click handler below.
        if(m_application.GetLocalUserInfo().m_usAuth == 1) {
            BasePopUpWindowModel model_release = new BasePopUpWindowModel();
            model_release.m_nId = R.mipmap.icon_pop_release;
            model_release.m_szName = "发布";
            models.add(model_release);
        }
        BasePopUpWindowModel model_save = new BasePopUpWindowModel();
        model_save.m_nId = R.mipmap.icon_pop_save;
        model_save.m_szName = "我的收藏";
        models.add(model_save);

        ShowPopupWindow(v, models, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(m_application.IsLogin())
                {
                    // With m_usAuth 1 the popup holds [发布, 我的收藏], so 0 opens MyTechnologyActivity
                    // and 1 opens favourites. Otherwise it holds only [我的收藏], and 0 opens
                    // favourites. Signed-out users go to login whatever they tap.
                    if(position == 0)
                    {
                        if(m_application.GetLocalUserInfo().m_usAuth == 1)
                            jumpActivity(new Intent(TechnologyNewActivity.this, MyTechnologyActivity.class));
                        else
                            jumpActivity(new Intent(TechnologyNewActivity.this, MyTechnologyCollectActivity.class));
                    }
                    else if(position == 1)
                        jumpActivity(new Intent(TechnologyNewActivity.this, MyTechnologyCollectActivity.class));
                }
                else
                    jumpActivity(new Intent(TechnologyNewActivity.this, LoginActvity.class));
            }
        });
    }
    @Override
    public void action_Right2Image(View v){
        // Opens the shared search screen in technology mode with a bottom-to-top transition.
        Intent intent = new Intent(TechnologyNewActivity.this, SearchActivity.class);
        intent.putExtra("type", SearchViewModel.SearchTechnology);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    @Override
    protected void loadData()
    {

    }
    @Override
    public int getMainLayout()
    {
        return R.layout.activity_technology;
    }


    @Override
    protected void initVariables() {
        // Shown at startup with false as the last argument, while the header button shows the same
        // text with true.
        UseExplainDialogUtils.showDialog(this, "jishu", "技术通", "提供技术供应、技术需求信息，通过便捷高效的信息智能匹配跟踪、为技术转移全流程提供支撑。", false);

        m_application = (MyApplication) getApplication();
        m_lists = new ArrayList<>();
        // One entry per label in Industrys, with only base_Name set, so grid positions line up
        // with Industry.
        for (int i=0;i<Industrys.length;i++){
            TechIndustryListEntity entity = new TechIndustryListEntity();
            entity.base_Name = Industrys[i];
            m_lists.add(entity);
        }
    }

    /**
     * Keeps the tab headers in step when the user swipes between pages.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            setPageSelected(index);
        }
    }

    /**
     * FragmentAdapte
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return listFragment.get(arg0);
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }

        /**
         * FragmentPagerAdapter can return a fragment the FragmentManager already holds, for
         * example after recreation, instead of calling getItem. Writing it back into listFragment
         * keeps later RefreshNewsList calls aimed at the fragment actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int arg0) {
            Fragment fragment = (Fragment) super.instantiateItem(container, arg0);
            listFragment.set(arg0, fragment);
            return fragment;
        }


    }

    /**
     * First resets both headers to the tvc6 colour with hidden underlines, then highlights the
     * header for nPosition in red with a visible underline. Any position other than 0 or 1 leaves
     * both unselected.
     */
    private void setPageSelected(int nPosition) {
        m_textServer.setSelected(false);
        m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineServer.setVisibility(View.INVISIBLE);
        m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        m_textNeed.setSelected(false);
        m_textNeed.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineNeed.setVisibility(View.INVISIBLE);
        m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));
        if(nPosition == 0)
        {
            m_textServer.setSelected(true);
            m_textServer.setTextColor(getResources().getColor(R.color.red));
            m_lineServer.setVisibility(View.VISIBLE);
            m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        }
        else if(nPosition == 1)
        {
            m_textNeed.setSelected(true);
            m_textNeed.setTextColor(getResources().getColor(R.color.red));
            m_lineNeed.setVisibility(View.VISIBLE);
            m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
}
