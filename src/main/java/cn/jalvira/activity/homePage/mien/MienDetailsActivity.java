/*
 * Shows a detail header in place of the shared title bar: the back text calls onBtnCancel, the
 * title reads 新闻详情, and a share icon opens CMTool.showShare. loadData fetches nothing.
 */
package cn.jalvira.activity.homePage.mien;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;

/**
 * 风采展示新闻详情
 */

public class MienDetailsActivity extends BaseActivity {

    private ImageView mImageShare;

    @Override
    public int getMainLayout() {
        return R.layout.activity_mien_details;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // After hiding the shared title view, m_textBack and m_textTitle are rebound to this
        // layout's own header views.
        setHiddenTitleView();
        m_textBack = getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });

        m_textTitle = getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("新闻详情");

        mImageShare = getViewById(R.id.m_right1image);
        mImageShare.setImageResource(R.mipmap.icon_share);
        mImageShare.setVisibility(View.VISIBLE);
        mImageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitMenuPopWindow();
            }
        });
    }

    @Override
    protected void loadData() {

    }
    /**
     * 分享
     */
    private void InitMenuPopWindow() {
        // The share link is Cmd.HttpWebUrl with the literal text "id" appended. The click listener
        // passed along has an empty body.
        String url = Cmd.HttpWebUrl + "id";
        CMTool.showShare("title", url, "content",false,new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, "id", this, "");
    }

}
