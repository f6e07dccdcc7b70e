/*
 * Hosts one search-result fragment chosen by the int extra "type" (1 to 4), passing on the "key"
 * extra with "issearch" set to true. initVariables adds the fragment, and initViews sets a title
 * from the same type value.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.jalvira.R;
import cn.jalvira.activity.mine.myentrepreneurship.MyEntreSpaceListFragment;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.StringUtils;

public class EntrepreneurSearchActivity extends BaseActivity {
    private String m_szKey;
    private int m_ntype;

    @Override
    protected void initVariables() {
        // A missing type defaults to 1, the space list.
        m_ntype = getIntent().getIntExtra("type", 1);
        m_szKey = getIntent().getStringExtra("key");
        // An empty or missing search key shows an error toast and closes the screen.
        if (StringUtils.isEmpty(m_szKey)) {
            toast("系统异常，请重试！");
            finish();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A type outside 1 to 4 adds no fragment, and the switch in initViews leaves the title
        // unset too.
        switch (m_ntype) {
            case 1://空间
                // Each case gives its fragment the same two arguments and adds it to
                // R.id.layout_entrepreneur in the one transaction opened above.
                MyEntreSpaceListFragment fragment = new MyEntreSpaceListFragment();
                Bundle _bundle = new Bundle();
                _bundle.putString("key", m_szKey);
                _bundle.putBoolean("issearch", true);
                fragment.setArguments(_bundle);
                transaction.add(R.id.layout_entrepreneur, fragment);
                transaction.commit();
                break;
            case 2://融资项目
                FinancingFragment financingFragment = new FinancingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key", m_szKey);
                bundle.putBoolean("issearch", true);
                financingFragment.setArguments(bundle);
                transaction.add(R.id.layout_entrepreneur, financingFragment);
                transaction.commit();
                break;
            case 3://投资机构（人）
                InvestOrgFragment investOrgFragment = new InvestOrgFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("key", m_szKey);
                bundle1.putBoolean("issearch", true);
                investOrgFragment.setArguments(bundle1);
                transaction.add(R.id.layout_entrepreneur, investOrgFragment);
                transaction.commit();
                break;
            case 4://慕课
                MoocFragment moocFragment = new MoocFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putString("key", m_szKey);
                bundle3.putBoolean("issearch", true);
                moocFragment.setArguments(bundle3);
                transaction.add(R.id.layout_entrepreneur, moocFragment);
                transaction.commit();
                break;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Titles follow the same type numbers as the fragment switch, so the title always matches
        // the fragment that was added.
        switch (m_ntype) {
            case 1://空间
                setTitle("空间");
                break;
            case 2://融资项目
                setTitle("融资项目");
                break;
            case 3://投资机构（人）
                setTitle("投资机构(人)");
                break;
            case 4://慕课
                setTitle("慕课");
                break;
        }
    }

    @Override
    protected void loadData() {
      // The activity fetches nothing itself, so it just marks its view as loaded and leaves any
      // data loading to the fragment.
      updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneur_search;
    }
}
