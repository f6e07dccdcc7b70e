/*
 * Shows the policy hub menu with two rows: one opens MySubscribePolicyActivity and the other opens
 * MyCollectActivity, both through the base jumpActivity helper.
 */
package cn.jalvira.activity.mine.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.collect.MyCollectActivity;
import cn.jalvira.common.base.BaseActivity;

/**
 * 我的政策通
 */
public class MyPolicyActivity extends BaseActivity {
    private RelativeLayout m_mySubscribe;   // 我的订阅
    private RelativeLayout m_myFavourite;   // 我的收藏

    @Override
    public int getMainLayout() {
        return R.layout.activity_mine_mypolicy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_mySubscribe = (RelativeLayout) getViewById(R.id.layout_mysubscribe);
        m_myFavourite = (RelativeLayout) getViewById(R.id.layout_myfavourite);
        setTitle("我的政策通");

        // Each row only starts its target screen; no extras are put on the intent.
        m_mySubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent jump1 = new Intent(MyPolicyActivity.this, MySubscribePolicyActivity.class);
                jumpActivity(jump1);
            }
        });

        m_myFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent jump2 = new Intent(MyPolicyActivity.this, MyCollectActivity.class);
                jumpActivity(jump2);
            }
        });
    }

    /**
     * Nothing to prepare, since this screen holds no data of its own.
     */
    @Override
    protected void initVariables() {
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
}
