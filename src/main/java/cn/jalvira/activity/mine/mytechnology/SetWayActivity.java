/*
 * Lets the user choose a cooperation mode from six rows and returns it as a string when the
 * title-bar action fires. initVariables copies the incoming SET_TYPE string into m_szWay.
 * initViews then checks every row whose label appears in that string and records the last match in
 * position. Each row tap first unchecks the row at position, then stores its own index and label.
 * OnBtnOK, reached through action_Right1, returns m_szWay under SET_WAY_TYPE with RESULT_OK.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

/**
 * 选择合作方式
 */
public class SetWayActivity extends BaseActivity {

    /**
     * This holds the selected mode label. It starts as the string the caller sent, and each tap
     * replaces it with a single label.
     */
    private String m_szWay = "";
    private RelativeLayout m_layoutCooperationDevelopment;
    private ImageView m_setCooperationDevelopment;
    private RelativeLayout m_layoutExclusiveLicence;
    private ImageView m_setExclusiveLicence;
    private RelativeLayout m_layoutResultsTransfer;
    private ImageView m_setResultsTransfer;
    private RelativeLayout m_layoutTakeShares;
    private ImageView m_setTakeShares;
    private RelativeLayout m_layoutVentureInvestment;
    private ImageView m_setVentureInvestment;
    private RelativeLayout m_layoutVentureCapital;
    private ImageView m_setVentureCapital;
    /**
     * This is the index, 0 to 5, of the row whose icon was last drawn as checked; setImage uses it
     * to clear that icon. It stays at 0 when the incoming string matches no label.
     */
    private int position;


    @Override
    protected void initVariables() {
        m_szWay = getIntent().getStringExtra("SET_TYPE");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("意愿合作方式");
        setShowRight1(true);
        setTvRight1("确认");
        m_layoutCooperationDevelopment = (RelativeLayout) findViewById(R.id.layout_cooperation_development);
        m_setCooperationDevelopment = (ImageView) findViewById(R.id.set_cooperation_development);
        m_layoutExclusiveLicence = (RelativeLayout) findViewById(R.id.layout_exclusive_licence);
        m_setExclusiveLicence = (ImageView) findViewById(R.id.set_exclusive_licence);
        m_layoutResultsTransfer = (RelativeLayout) findViewById(R.id.layout_results_transferring);
        m_setResultsTransfer = (ImageView) findViewById(R.id.set_results_transferring);
        m_layoutTakeShares = (RelativeLayout) findViewById(R.id.layout_take_shares);
        m_setTakeShares = (ImageView) findViewById(R.id.set_take_shares);
        m_layoutVentureInvestment = (RelativeLayout) findViewById(R.id.layout_venture_investment);
        m_setVentureInvestment = (ImageView) findViewById(R.id.set_venture_investment);
        m_layoutVentureCapital = (RelativeLayout) findViewById(R.id.layout_venture_capital);
        m_setVentureCapital = (ImageView) findViewById(R.id.set_venture_capital);

        // These checks are independent ifs, so a string that holds several labels checks several
        // rows, and position ends at the last match. For example, a string with the labels for
        // rows 0 and 4 checks both rows and leaves position at 4.
        if (m_szWay.contains("合作开发")){
            position = 0;
            m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
        }
        if (m_szWay.contains("独占许可")){
            position = 1;
            m_setExclusiveLicence.setImageResource(R.mipmap.accept);
        }
        if (m_szWay.contains("成果转让")){
            position = 2;
            m_setResultsTransfer.setImageResource(R.mipmap.accept);
        }
        if (m_szWay.contains("投资入股")){
            position = 3;
            m_setTakeShares.setImageResource(R.mipmap.accept);
        }
        if (m_szWay.contains("风险投资")){
            position = 4;
            m_setVentureInvestment.setImageResource(R.mipmap.accept);
        }
        if (m_szWay.contains("创业投资")){
            position = 5;
            m_setVentureCapital.setImageResource(R.mipmap.accept);
        }
        m_layoutCooperationDevelopment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old choice must be cleared before position is overwritten, because setImage
                // needs the previous index.
                setImage(position);
                position = 0;
                // This replaces the whole string with one label, so after any tap only a single
                // mode is returned.
                m_szWay = "合作开发";
                m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
            }
        });
        m_layoutExclusiveLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(position);
                position = 1;
                m_szWay = "独占许可";
                m_setExclusiveLicence.setImageResource(R.mipmap.accept);
            }
        });
        m_layoutResultsTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(position);
                position = 2;
                m_szWay = "成果转让";
                m_setResultsTransfer.setImageResource(R.mipmap.accept);
            }
        });
        m_layoutTakeShares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(position);
                position = 3;
                m_szWay = "投资入股";
                m_setTakeShares.setImageResource(R.mipmap.accept);
            }
        });
        m_layoutVentureInvestment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(position);
                position = 4;
                m_szWay = "风险投资";
                m_setVentureInvestment.setImageResource(R.mipmap.accept);
            }
        });
        m_layoutVentureCapital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(position);
                position = 5;
                m_szWay = "创业投资";
                m_setVentureCapital.setImageResource(R.mipmap.accept);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void setImage(int position){
        // The cases follow the row order used in initViews, and only the icon at the given index
        // is reset. A value outside 0 to 5 changes nothing.
        switch (position){
            case 0:
                m_setCooperationDevelopment.setImageResource(R.mipmap.mine_arrow);
                break;
            case 1:
                m_setExclusiveLicence.setImageResource(R.mipmap.mine_arrow);
                break;
            case 2:
                m_setResultsTransfer.setImageResource(R.mipmap.mine_arrow);
                break;
            case 3:
                m_setTakeShares.setImageResource(R.mipmap.mine_arrow);
                break;
            case 4:
                m_setVentureInvestment.setImageResource(R.mipmap.mine_arrow);
                break;
            case 5:
                m_setVentureCapital.setImageResource(R.mipmap.mine_arrow);
                break;
        }
    }

    @Override
    public void action_Right1(View view) {
        OnBtnOK();
    }

    private void OnBtnOK(){
        Intent intent = new Intent();
        // If no row was tapped, the original SET_TYPE string is returned unchanged, and it may
        // still hold several labels.
        intent.putExtra("SET_WAY_TYPE", m_szWay);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }


    //从逗号分隔的字符串中移除某个类型
    private String OnRemoveType(String szSource, String szType){
        // Worked cases: removing B from A,B,C leaves A,,C, and the double comma collapses to A,C.
        // Removing A leaves ,B,C, and the leading comma is cut off. Removing C leaves A,B, and the
        // last character is dropped.
        String szString = szSource.replace(szType,"");
        // Removing the only entry leaves an empty string, which is returned as is.
        if(szString.equals("")){
            return "";
        }
        if(szString.contains(",,")){
            return szString.replace(",,",",");
        }
        if(szString.indexOf(",")==0){
            return szString.substring(1,szString.length());
        }
        if(szString.contains(",")){
            return szString.substring(0,szString.length()-1);
        }
        // This is reached when the remainder has no comma, so a leftover single entry also comes
        // back as an empty string.
        return "";
    }

    /**
     * Counts comma-separated entries, capped at 3: an empty string gives 0, no comma gives 1, one
     * comma gives 2, and two or more give 3, so A,B,C,D also gives 3.
     */
    private int TypeCount(String szString){
        if(szString.equals("")){
            return 0;
        }
        int iDex = szString.indexOf(",");
        // The index must be above 0, so a string that starts with a comma counts as 1.
        if(iDex>0){
            String szLastString = szString.substring(iDex+1,szString.length());
            iDex = szLastString.indexOf(",");
            // Two adjacent commas give index 0 here, so that string counts as 2.
            if(iDex>0){
                return 3;
            }
            return 2;
        }
        else{
            return 1;
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_way;
    }
}
