/*
 * Serves as the entry screen of the information section: it shows an explanation dialog when
 * created, its right title button reopens that dialog, and four tiles open either NewsActivity
 * with a category extra or MienActivity. No data is fetched, so loadData only switches to the
 * success view.
 */
package cn.jalvira.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.mien.MienActivity;
import cn.jalvira.activity.homePage.news.NewsActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.UseExplainDialogUtils;

/**
 * 资讯通
 */
public class InformationActivity extends BaseActivity {
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // Same dialog key, title and text as the title button, but this call passes false as the
        // last argument where the button passes true.
        UseExplainDialogUtils.showDialog(this, "zixun", "资讯通", "展示新旧动能转换相关的最新快讯、动态，在线了解招商资讯、企业风采。", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("资讯通");
        setShowRight1(true);
        setRight1TvDrawableLeft("说明", R.mipmap.ic_explain);
        // m_textRight1 is the right title button enabled and labelled just above.
        m_textRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UseExplainDialogUtils.showDialog(InformationActivity.this, "zixun", "资讯通", "展示新旧动能转换相关的最新快讯、动态，在线了解招商资讯、企业风采。", true);
            }
        });

        findViewById(R.id.layout_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(InformationActivity.this, NewsActivity.class);
                // Three tiles share NewsActivity and differ only in the "category" string they
                // pass.
                it.putExtra("category", "新闻动态");
                jumpActivity(it);
            }
        });

        findViewById(R.id.layout_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(InformationActivity.this, NewsActivity.class);
                it.putExtra("category", "服务指南");
                jumpActivity(it);
            }
        });

        findViewById(R.id.layout_information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(InformationActivity.this, NewsActivity.class);
                it.putExtra("category", "招商资讯");
                jumpActivity(it);
            }
        });

        findViewById(R.id.layout_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(InformationActivity.this, MienActivity.class);
                jumpActivity(it);
            }
        });
    }

    @Override
    protected void loadData() {
        // There is nothing to load, so the content view is shown at once.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_information;
    }
}
