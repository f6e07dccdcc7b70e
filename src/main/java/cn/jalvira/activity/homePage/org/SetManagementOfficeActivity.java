/*
 * Lets the user toggle six fixed options, each a row with an icon, and returns the chosen ones to
 * the caller as one comma-separated string such as "分管处1,分管处3". initVariables reads the starting
 * string from the intent extra SET_MANAGEMENT_OFFICE. initViews then marks the matching rows and
 * wires one click handler per row. Each handler edits the shared string m_szSetManagementOffice
 * through OnRemoveType and TypeCount and swaps the row's icon. The right title action sends the
 * string back under the same extra key with RESULT_OK and closes the screen.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

public class SetManagementOfficeActivity extends BaseActivity {
    /**
     * Each option has a pair of views: the row that takes the click and the icon that shows its
     * state, accept when chosen and mine_arrow when not.
     */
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
     * The live selection, shared by every click handler and returned on confirm. Handlers put a
     * leading comma before a new entry only when the string already holds one, so a selection
     * built here has single commas between entries and entries appear in the order they were
     * tapped.
     */
    private String m_szSetManagementOffice = "";

    @Override
    protected void initVariables() {
        // Replaces the empty default with the caller's string. getStringExtra gives null when the
        // extra is absent, and the contains checks in initViews assume a string, so callers must
        // always pass this key.
        m_szSetManagementOffice = this.getIntent().getStringExtra("SET_MANAGEMENT_OFFICE");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The title and the right-hand action label are set here; BaseActivity routes a tap on
        // that action to action_Right1. initViews reads m_szSetManagementOffice, so initVariables
        // must already have run.
        setTitle("分管处室");
        setShowRight1(true);
        setTvRight1("确认");

        m_layoutCooperationDevelopment = (RelativeLayout)this.findViewById(R.id.layout_cooperation_development);
        m_setCooperationDevelopment = (ImageView)this.findViewById(R.id.set_cooperation_development);
        m_layoutExclusiveLicence = (RelativeLayout)this.findViewById(R.id.layout_exclusive_licence);
        m_setExclusiveLicence = (ImageView)this.findViewById(R.id.set_exclusive_licence);
        m_layoutResultsTransfer = (RelativeLayout)this.findViewById(R.id.layout_results_transferring);
        m_setResultsTransfer = (ImageView)this.findViewById(R.id.set_results_transferring);
        m_layoutTakeShares = (RelativeLayout)this.findViewById(R.id.layout_take_shares);
        m_setTakeShares = (ImageView)this.findViewById(R.id.set_take_shares);
        m_layoutVentureInvestment = (RelativeLayout)this.findViewById(R.id.layout_venture_investment);
        m_setVentureInvestment = (ImageView)this.findViewById(R.id.set_venture_investment);
        m_layoutVentureCapital = (RelativeLayout)this.findViewById(R.id.layout_venture_capital);
        m_setVentureCapital = (ImageView)this.findViewById(R.id.set_venture_capital);

        // Only rows already named in the incoming string are marked, using a substring test; for
        // example "分管处2" inside "分管处1,分管处2" marks the second row. Rows that are not found keep the
        // icon their layout gives them.
        if(m_szSetManagementOffice.contains("分管处1")){
            m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
        }

        if(m_szSetManagementOffice.contains("分管处2")){
            m_setExclusiveLicence.setImageResource(R.mipmap.accept);
        }

        if(m_szSetManagementOffice.contains("分管处3")){
            m_setResultsTransfer.setImageResource(R.mipmap.accept);
        }

        if(m_szSetManagementOffice.contains("分管处4")){
            m_setTakeShares.setImageResource(R.mipmap.accept);
        }

        if(m_szSetManagementOffice.contains("分管处5")){
            m_setVentureInvestment.setImageResource(R.mipmap.accept);
        }

        if(m_szSetManagementOffice.contains("分管处6")){
            m_setVentureCapital.setImageResource(R.mipmap.accept);
        }

        // All six handlers use the same toggle. If the entry is present, OnRemoveType cuts it out
        // and the icon reverts to mine_arrow; otherwise the entry is appended, bare when the
        // string is empty and after a comma when it is not. Example: from "分管处3", tapping this row
        // gives "分管处3,分管处1", and tapping it again gives "分管处3".
        m_layoutCooperationDevelopment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_szSetManagementOffice.contains("分管处1")){
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处1");
                    m_setCooperationDevelopment.setImageResource(R.mipmap.mine_arrow);
                }else{
                    // TypeCount is only compared with zero here, so its cap at 3 does not limit
                    // how many of the six entries can be chosen.
                    if(TypeCount(m_szSetManagementOffice) == 0){
                        m_szSetManagementOffice = "分管处1";
                        m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
                    }else{
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处1";
                        m_setCooperationDevelopment.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });

        // Same toggle as the first row, for entry 分管处2 and its icon.
        m_layoutExclusiveLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_szSetManagementOffice.contains("分管处2")){
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处2");
                    m_setExclusiveLicence.setImageResource(R.mipmap.mine_arrow);
                }else{
                    if(TypeCount(m_szSetManagementOffice) == 0){
                        m_szSetManagementOffice = "分管处2";
                        m_setExclusiveLicence.setImageResource(R.mipmap.accept);
                    }else{
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处2";
                        m_setExclusiveLicence.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });

        m_layoutResultsTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_szSetManagementOffice.contains("分管处3")){
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处3");
                    m_setResultsTransfer.setImageResource(R.mipmap.mine_arrow);
                }else{
                    if(TypeCount(m_szSetManagementOffice) == 0){
                        m_szSetManagementOffice = "分管处3";
                        m_setResultsTransfer.setImageResource(R.mipmap.accept);
                    }else{
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处3";
                        m_setResultsTransfer.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });

        m_layoutTakeShares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_szSetManagementOffice.contains("分管处4")){
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处4");
                    m_setTakeShares.setImageResource(R.mipmap.mine_arrow);
                }else{
                    if(TypeCount(m_szSetManagementOffice) == 0){
                        m_szSetManagementOffice = "分管处4";
                        m_setTakeShares.setImageResource(R.mipmap.accept);
                    }else{
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处4";
                        m_setTakeShares.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });

        m_layoutVentureInvestment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_szSetManagementOffice.contains("分管处5")){
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处5");
                    m_setVentureInvestment.setImageResource(R.mipmap.mine_arrow);
                }else{
                    if(TypeCount(m_szSetManagementOffice) == 0){
                        m_szSetManagementOffice = "分管处5";
                        m_setVentureInvestment.setImageResource(R.mipmap.accept);
                    }else{
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处5";
                        m_setVentureInvestment.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });

        // Same toggle, for the last entry 分管处6.
        m_layoutVentureCapital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_szSetManagementOffice.contains("分管处6")){
                    m_szSetManagementOffice = OnRemoveType(m_szSetManagementOffice,"分管处6");
                    m_setVentureCapital.setImageResource(R.mipmap.mine_arrow);
                }else{
                    if(TypeCount(m_szSetManagementOffice) == 0){
                        m_szSetManagementOffice = "分管处6";
                        m_setVentureCapital.setImageResource(R.mipmap.accept);
                    }else{
                        m_szSetManagementOffice = m_szSetManagementOffice + ",分管处6";
                        m_setVentureCapital.setImageResource(R.mipmap.accept);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched, because all state comes from the intent, so this only calls
        // updateSuccessView.
        updateSuccessView();
    }

    @Override
    public void action_Right1(View view){
        OnBtnOK();
    }

    /**
     * Returns the current string under the key it was read from, so the caller can pass it
     * straight into the next launch. The transition override comes after finish and sets the slide
     * animation for this screen's exit.
     */
    private void OnBtnOK(){
        Intent intent = new Intent();
        intent.putExtra("SET_MANAGEMENT_OFFICE", m_szSetManagementOffice);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    // Removes one entry from the comma-separated selection and tidies the leftover separators
    private String OnRemoveType(String szSetType, String szType){
        // replace removes every occurrence of the entry, and then exactly one tidy branch runs.
        // For "分管处1,分管处2,分管处3" minus 分管处2, the double comma collapses to "分管处1,分管处3". For
        // "分管处1,分管处2" minus 分管处1, the leading comma of ",分管处2" is dropped. Minus 分管处2, the
        // trailing comma of "分管处1," is dropped. Removing the only entry leaves "".
        String szResult = szSetType.replace(szType,"");
        if(szResult.equals("")){
            return "";
        }else if(szResult.contains(",,")){
            return szResult.replace(",,",",");
        }else if(szResult.indexOf(",") == 0){
            return szResult.substring(1,szResult.length());
        }else if(szResult.contains(",")){
            return szResult.substring(0,szResult.length() - 1);
        }else{
            // Reached when text without any comma is left over; the whole selection is then
            // treated as empty.
            return "";
        }
    }

    // Number of entries in the comma-separated selection, capped at 3
    private int TypeCount(String szSetType){
        // Counts by commas, not by entries. An empty string gives 0, a string with no comma or
        // only a leading one gives 1, one comma after the start gives 2, and a further comma past
        // the start of the remainder gives 3. Example: in "分管处1,分管处2" the first comma is at index
        // 4 and the remainder "分管处2" has none, so the result is 2.
        if(szSetType.equals(""))
            return 0;

        if(szSetType.indexOf(",") > 0){
            String szResult = szSetType.substring(szSetType.indexOf(",") + 1,szSetType.length());
            if(szResult.indexOf(",") > 0){
                return 3;
            }
            return 2;
        }

        return 1;
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_management_office;
    }
}
