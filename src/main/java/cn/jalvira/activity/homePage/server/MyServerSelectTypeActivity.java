/*
 * Lets the user pick a service category and sends it back to the calling screen. initVariables
 * reads the isOnlyOne flag and a comma-separated preset under GET_INDUSTRY. initViews spreads up
 * to three preset names over three rows, but only the first row opens a PopupWindowServerTypeSub.
 * When the popup reports a choice through listener, the two picked entities' ids go into m_kind1
 * and m_kind2 and their joined names go into the first row. The confirm button returns that row's
 * text and both ids with RESULT_OK, and setVis reruns after each change to hide empty rows and
 * reveal one blank row.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustom2Listener;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.popupwindow.PopupWindowServerTypeSub;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;

/**
 * 选择服务分类
 *
 */
public class MyServerSelectTypeActivity extends BaseActivity {
    private RelativeLayout m_layoutIndustry1, m_layoutIndustry2, m_layoutIndustry3;
    private TextView m_textIndustry1, m_textIndustry2, m_textIndustry3;

    /**
     * Raw preset from the GET_INDUSTRY extra; null or empty means nothing is preselected.
     */
    private String m_nSetIndustry;//已传输的信息

    /**
     * Names shown in the three rows; an empty string marks an unused row, and setVis depends on
     * that.
     */
    private String m_szIndustry1 = "", m_szIndustry2 = "", m_szIndustry3 = "";
    /**
     * Ids of the category and subcategory picked in the popup; they stay empty strings until the
     * popup reports a choice, even when a preset was given.
     */
    private String m_kind1 = "", m_kind2 = "";//大类[用于传输],小类

    /**
     * When true, setVis returns at once and leaves every row's visibility as it was.
     */
    private boolean m_isOnlyOne=false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_tech_set_industry;
    }

    @Override
    public void action_Right1(View view) {
        OnBtnOK();
    }

    @Override
    protected void initVariables() {
        m_isOnlyOne=getIntent().getBooleanExtra("isOnlyOne",false);
        m_nSetIndustry = getIntent().getStringExtra("GET_INDUSTRY");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择分类");
        setShowRight1(true);
        setTvRight1("确认");

        m_layoutIndustry1 = (RelativeLayout) findViewById(R.id.layout_industry1);
        m_textIndustry1 = (TextView) findViewById(R.id.text_industry1);
        m_layoutIndustry2 = (RelativeLayout) findViewById(R.id.layout_industry2);
        m_textIndustry2 = (TextView) findViewById(R.id.text_industry2);
        m_layoutIndustry3 = (RelativeLayout) findViewById(R.id.layout_industry3);
        m_textIndustry3 = (TextView) findViewById(R.id.text_industry3);
        // Default label for the first row, replaced below when a preset is present.
        m_textIndustry1.setText("分类");

        //有传行业信息,显示原来默认的行业
        if (!StringUtils.isEmpty(m_nSetIndustry)) {
            // A preset like "A,B" fills rows one and two; a preset with more than three parts
            // fills no row but still reaches setVis.
            String[] strS = m_nSetIndustry.split(",");
            if (strS.length == 1) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(strS[0]);
                m_szIndustry1 = strS[0];
            } else if (strS.length == 2) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(strS[0]);
                m_textIndustry2.setText(strS[1]);
                m_szIndustry1 = strS[0];
                m_szIndustry2 = strS[1];
            } else if (strS.length == 3) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_layoutIndustry3.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(strS[0]);
                m_textIndustry2.setText(strS[1]);
                m_textIndustry3.setText(strS[2]);
                m_szIndustry1 = strS[0];
                m_szIndustry2 = strS[1];
                m_szIndustry3 = strS[2];
            }
            setVis();
        }

        m_layoutIndustry1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is as wide as the clicked row and receives the current ids; its choice
                // comes back through listener.
                PopupWindowServerTypeSub popCity = new PopupWindowServerTypeSub(MyServerSelectTypeActivity.this, v, v.getWidth(), listener,m_kind1,m_kind2);
                popCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popCity.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(popCity, m_layoutIndustry1);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    //回调接口
    private ICustom2Listener listener = new ICustom2Listener() {
        @Override
        public void onCustomListener(int nResult, Object oEvent, Object oEvent2, int nItemPosition) {
            // Only result 0 is handled as a selection; both events must be ServerTypeListEntity or
            // the casts throw.
            if (nResult == 0) {
                ServerTypeListEntity model= (ServerTypeListEntity) oEvent;
                ServerTypeListEntity model2= (ServerTypeListEntity) oEvent2;

                m_kind1=model.base_Id;
                m_kind2=model2.base_Id;
                // Picking "X" and then "Y" gives the label "X-Y" in the first row; rows two and
                // three are left untouched.
                m_szIndustry1 = model.base_Name+"-"+model2.base_Name;
                m_textIndustry1.setText(m_szIndustry1);
                setVis();
            }
        }
    };

    private void OnBtnOK() {
        Intent it = new Intent();
        // Only the first row's text is returned; kind1 and kind2 are empty strings if the popup
        // was never used.
        it.putExtra("SET_INDUSTRY", m_szIndustry1);
        it.putExtra("kind1", m_kind1);
        it.putExtra("kind2", m_kind2);
        setResult(RESULT_OK, it);
        finish();
        // Called right after finish so the closing screen uses the slide animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void setVis() {
        if(m_isOnlyOne){
            return ;
        }
        // First hides every row whose name is empty, then counts the filled rows.
        if(StringUtils.isEmpty(m_szIndustry1))m_layoutIndustry1.setVisibility(View.GONE);
        if(StringUtils.isEmpty(m_szIndustry2))m_layoutIndustry2.setVisibility(View.GONE);
        if(StringUtils.isEmpty(m_szIndustry3))m_layoutIndustry3.setVisibility(View.GONE);
        int sum=0;
        if(!StringUtils.isEmpty(m_szIndustry1))sum++;
        if(!StringUtils.isEmpty(m_szIndustry2))sum++;
        if(!StringUtils.isEmpty(m_szIndustry3))sum++;

        // Reveals the first empty row as a blank slot. With only row one filled, sum is 1 and row
        // two is shown. With rows one and two filled, row three is shown. With all three filled,
        // nothing more changes.
        if(sum==0){
            m_layoutIndustry1.setVisibility(View.VISIBLE);
        }else if(sum==1){
            if(StringUtils.isEmpty(m_szIndustry1))m_layoutIndustry1.setVisibility(View.VISIBLE);
            else if(StringUtils.isEmpty(m_szIndustry2))m_layoutIndustry2.setVisibility(View.VISIBLE);
            else m_layoutIndustry3.setVisibility(View.VISIBLE);
        }else if(sum==2){
            if(StringUtils.isEmpty(m_szIndustry1))m_layoutIndustry1.setVisibility(View.VISIBLE);
            else if(StringUtils.isEmpty(m_szIndustry2))m_layoutIndustry2.setVisibility(View.VISIBLE);
            else m_layoutIndustry3.setVisibility(View.VISIBLE);
        }
    }
}
