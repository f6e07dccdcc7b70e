/*
 * Shows one investment case identified by the "id" intent extra. loadData calls FetchCase, which
 * requests the case; when the response list is not empty, its first element is parsed as a
 * CmdPacket string. updateUI fills the name, money, round and organization views and the header
 * image, then setFragment shows the project brief in a one-page ViewPager. An empty response or a
 * failure shows the error view instead.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

public class InvestCaseActivity extends BaseActivity {

    /**
     * Case id from the launching intent's "id" extra, sent unchanged to FetchCase.
     */
    private String m_szId;
    private TextView m_textName;
    private TextView m_textProgress;
    private TextView m_textOrg;
    private TextView m_textMoney;
    protected ImageView m_imageHead;
    private ViewPager m_viewPager;
    /**
     * Pages for the ViewPager; the adapter reads this list directly, and each call to setFragment
     * adds one page.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    @Override
    protected void initVariables() {
        m_szId = getIntent().getStringExtra("id");
    }

    @Override
    protected void loadData() {
        FetchCase();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("投资案例详情");
        m_imageHead = (ImageView)findViewById(R.id.image_bander);
        m_textName = (TextView) findViewById(R.id.case_name);
        m_textProgress = (TextView) findViewById(R.id.case_progress);
        m_textOrg = (TextView) findViewById(R.id.case_org);
        m_textMoney = (TextView) findViewById(R.id.case_money);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_invest_case;
    }

    private void FetchCase() {

        UtilModel.FetchList(InvestCaseActivity.this, UtilHttpRequest.getIEntrepreneurResource().FetchCase(m_szId), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                // Only the first element is used, and it is cast to String, so the response list
                // must hold strings.
                if(list.size() > 0)
                {
                    String szCase = (String) list.get(0);
                    updateUI(szCase);
                    updateSuccessView();
                }
                else
                {
                    updateErrorView();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                updateErrorView();
            }
        });
    }

    private void updateUI(String szCase) {
        CmdPacket packet = new CmdPacket();
        packet.SetString(szCase);
        // Each field is read from the parsed packet by attribute name; the "round" attribute fills
        // the progress view.
        m_textName.setText(packet.GetAttrib("name"));
        m_textMoney.setText(packet.GetAttrib("money"));
        m_textProgress.setText(packet.GetAttrib("round"));
        m_textOrg.setText(packet.GetAttrib("financingNme"));

        // Loads caseImg into the header, with R.mipmap.startup as the default image.
        ImageLoaderUtil.defaultImage(
                m_imageHead,
                packet.GetAttrib("caseImg"),
                R.mipmap.startup);

        String szBrief = packet.GetAttrib("projectBrief");
        setFragment(szBrief);
    }

    private void setFragment(String szBrief) {

        // The brief is passed to SpaceFragment in its arguments under the "brief" key.
        Fragment firstFragment = new SpaceFragment();
        Bundle args = new Bundle();
        args.putString("brief",szBrief);
        firstFragment.setArguments(args);

        m_listFragment.add(firstFragment);

        // The adapter is created after the page is added, so getCount already includes that page
        // when the ViewPager first queries it.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(adapter);
    }

    /**
     * Serves pages straight from m_listFragment by position.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter
    {
        public MyFragmentPagerAdapter(FragmentManager supportFragmentManager)
        {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int i)
        {
            return m_listFragment.get(i);
        }

        @Override
        public int getCount()
        {
            return m_listFragment.size();
        }
    }
}
