/*
 * Shows a placeholder screen whose title and image are chosen from the "title" intent extra.
 * initVariables stores that title, using a default when it is missing, and initViews then picks
 * the picture by matching the stored title exactly. For the "服务公益包" title it also opens an
 * explanation dialog at once and adds a right-hand "说明" button that opens it again. No data is
 * fetched, so loadData just switches to the success view.
 */
package cn.jalvira.activity.homePage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.UseExplainDialogUtils;

public class UndevelopedActivity extends BaseActivity {
    private String m_szTitle = "";
    private ImageView m_imageUndeveloped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // A null or empty extra becomes the default title, so the equals call below and the string
        // switch in initViews never receive null.
        m_szTitle = this.getIntent().getStringExtra("title");
        if (StringUtils.isEmpty(m_szTitle))
            m_szTitle = "技术通";

        if (m_szTitle.equals("服务公益包"))
            UseExplainDialogUtils.showDialog(this, "gongyibao", "公益服务包", "包含多类应用软件，有效减少用户工作量，辅助用户解决政务、政策等问题。", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_imageUndeveloped = (ImageView) this.findViewById(R.id.image_undeveloped);
        setTitle(m_szTitle);

        // Any title other than these three cases keeps the image from the layout and adds no
        // right-hand button.
        switch (m_szTitle) {
            case "技术通":
                m_imageUndeveloped.setImageResource(R.mipmap.undeveloped_js);
                break;

            case "服务通":
                m_imageUndeveloped.setImageResource(R.mipmap.undeveloped_fw);
                break;

            case "服务公益包":
                m_imageUndeveloped.setImageResource(R.mipmap.undeveloped_fwb);
                setShowRight1(true);

                setRight1TvDrawableLeft("说明", R.mipmap.ic_explain);
                m_textRight1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UseExplainDialogUtils.showDialog(UndevelopedActivity.this, "gongyibao", "公益服务包", "包含多类应用软件，有效减少用户工作量，辅助用户解决政务、政策等问题。", true);
                    }
                });
                break;
        }
    }

    @Override
    protected void loadData() {
        this.updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_undeveloped;
    }
}
