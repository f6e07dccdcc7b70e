/*
 * Entry menu for this section: a header image and three tiles, each opening the policy, service or
 * technology screen through jumpActivity.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.PolicyActivity;
import cn.jalvira.activity.homePage.server.ServerActivity;
import cn.jalvira.activity.homePage.technology.TechnologyNewActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;

public class EntrepreneurshipActivity extends BaseActivity {
    private ImageView m_iamgeTop;
    private LinearLayout m_layoutPolicy;
    private LinearLayout m_layoutService;
    private LinearLayout m_layoutTechnology;

    /**
     * This screen keeps no state beyond its views, so there is nothing to set up before initViews.
     */
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("创业通");
        m_iamgeTop = (ImageView) findViewById(R.id.iamge_top);
        m_layoutPolicy = (LinearLayout) findViewById(R.id.find_policy);
        m_layoutService = (LinearLayout) findViewById(R.id.find_service);
        m_layoutTechnology = (LinearLayout) findViewById(R.id.find_technology);
        // The header image's height is set through CMTool from these size values before any tile
        // listeners are attached.
        CMTool.setHeightLinearLayout(this, m_iamgeTop, 1080, 426, 1.0f, 0.0f);
        m_layoutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpActivity(new Intent(EntrepreneurshipActivity.this, PolicyActivity.class));
            }
        });
        m_layoutService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpActivity(new Intent(EntrepreneurshipActivity.this, ServerActivity.class));
            }
        });
        m_layoutTechnology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpActivity(new Intent(EntrepreneurshipActivity.this, TechnologyNewActivity.class));
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is loaded from the network here, so the view is marked as loaded right away.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneurship;
    }
}
