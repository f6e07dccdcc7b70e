/*
 * Shows the about page: the current version name, an update indicator, and rows that open the
 * version notes, open the website in a browser, or run an update check. All update state comes
 * from static members of AppUpdate. That state is read once when the views are built, to choose
 * the indicator, and again on each tap of the update row. The score row has a listener that does
 * nothing.
 */
package cn.jalvira.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.view.AppUpdate;

/**
 * 我的菜单-关于页
 */
public class MyAboutActivity extends BaseActivity {

    /**
     * Set to this activity in initVariables; the update listener relies on it when it asks
     * AppUpdate for the installed version code.
     */
    private Context mContext;

    private TextView m_textVersion;
    private RelativeLayout m_layoutUpdate;
    private TextView m_textUpdateTip;
    private ImageView m_imageUpdateTip;
    private RelativeLayout m_layoutVersion;
    private RelativeLayout m_layoutWeb;
    private RelativeLayout m_layoutScore;

    @Override
    protected void initVariables() {
        // 获取Context对象
        mContext = MyAboutActivity.this;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("关于" + getString(R.string.app_name));

        m_textVersion = (TextView) findViewById(R.id.text_version);
        m_layoutUpdate = (RelativeLayout) findViewById(R.id.layout_update);
        m_textUpdateTip = (TextView) findViewById(R.id.text_update_tip);
        m_imageUpdateTip = (ImageView) findViewById(R.id.image_update_tip);
        m_layoutVersion = (RelativeLayout) findViewById(R.id.layout_version);
        m_layoutWeb = (RelativeLayout) findViewById(R.id.layout_web);
        m_layoutScore = (RelativeLayout) findViewById(R.id.layout_score);

        // 版本说明
        m_layoutVersion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAboutActivity.this, MyAboutVersionActivity.class);
                // An empty content extra is passed; MyAboutVersionActivity builds its own URL and
                // never reads this extra.
                intent.putExtra("content", "");
                jumpActivity(intent);
            }
        });

        // 我们的网站
        m_layoutWeb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + getResources().getString(R.string.app_website)));
                jumpActivity(intent);
            }
        });

        // 评分入口，点击不做处理
        m_layoutScore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 点击更新
        m_layoutUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update prompt appears only when GetNewVerion returns true and m_nNewVerCode
                // is above the installed code, for example 12 against 11. An equal or lower code
                // shows the already-latest dialog, and a false result from GetNewVerion makes the
                // tap do nothing.
                if (AppUpdate.GetNewVerion()) {
                    int nCurVerCode = AppUpdate.GetVerCode(mContext);
                    if (AppUpdate.m_nNewVerCode > nCurVerCode) {
                        AppUpdate.GetInstance(MyAboutActivity.this).ShowUpdate(getWindow().getDecorView(), MyAboutActivity.this);
                    } else {
                        new AlertDialog.Builder(MyAboutActivity.this).setTitle("提示").setMessage("您的软件已经是最新版啦!").setPositiveButton("确定", null).show();
                    }
                }
            }
        });

        // m_bNewVersion chooses the indicator: the image when it is true, the text tip otherwise.
        // It is read only here, so the indicator does not change after a later check on this page.
        if (AppUpdate.m_bNewVersion) {
            m_textUpdateTip.setVisibility(View.GONE);
            m_imageUpdateTip.setVisibility(View.VISIBLE);
        } else {
            m_textUpdateTip.setVisibility(View.VISIBLE);
            m_imageUpdateTip.setVisibility(View.GONE);
        }

        m_textVersion.setText("V " + AppUpdate.GetVerName(this));
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_about;
    }
}
