/*
 * Lets the user choose up to three industry entries, each in its own row, and returns them as one
 * comma-separated string. initViews splits the incoming string into the three slot fields and
 * rows. Each row's click opens a PopupWindowRegionSub, whose SelectType override writes that row's
 * slot and then calls setVis to rearrange the rows. The three m_szIndustry fields are the state
 * shared by the popup callbacks, setVis and OnBtnOK. OnBtnOK joins the non-empty slots and
 * finishes with RESULT_OK.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.popupwindow.PopupWindowRegionSub;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;

/**
 * @ClassName: TechSetIndustryActivity
 * @Description:  设置行业领域
 */
public class TechSetIndustryActivity extends BaseActivity {

    private TextView m_textIndustry1, m_textIndustry2, m_textIndustry3;
    private RelativeLayout m_layoutIndustry1, m_layoutIndustry2,m_layoutIndustry3;
    /**
     * m_nSetIndustry holds the incoming list. The three slots start as "", and an empty slot means
     * no selection in setVis and OnBtnOK.
     */
    private String m_nSetIndustry, m_szIndustry1 = "", m_szIndustry2 = "", m_szIndustry3 = "";

    /**
     * Scratch buffer that OnBtnOK rebuilds from the slots on every confirm.
     */
    private String m_szIndustryTmep = "";
    /**
     * 头部右边按钮点击事件
     */
    public void action_Right1(View view) {
        // Header confirm button; it delegates to OnBtnOK, which returns the joined slots.
        OnBtnOK();
    }

    @Override
    protected void initVariables() {
        // This may be absent from the intent; initViews splits it only when StringUtils.isEmpty
        // reports it non-empty.
        m_nSetIndustry = getIntent().getStringExtra("GET_INDUSTRY");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("行业领域");
        setShowRight1(true);
        setTvRight1("确认");

        m_layoutIndustry1 = findViewById(R.id.layout_industry1);
        m_textIndustry1 = findViewById(R.id.text_industry1);
        m_layoutIndustry2 = findViewById(R.id.layout_industry2);
        m_textIndustry2 = findViewById(R.id.text_industry2);
        m_layoutIndustry3 = findViewById(R.id.layout_industry3);
        m_textIndustry3 = findViewById(R.id.text_industry3);

        // Java's split drops trailing empty strings, so "A-x," gives length 1. Lists of one to
        // three entries fill the slots in order. Four or more entries match no branch, so every
        // slot stays empty and setVis shows only row 1.
        if (!StringUtils.isEmpty(m_nSetIndustry)) {
            String[] tempStr = m_nSetIndustry.split(",");
            if (tempStr.length == 1) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(tempStr[0]);
                m_szIndustry1 = tempStr[0];
            } else if (tempStr.length == 2) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(tempStr[0]);
                m_textIndustry2.setText(tempStr[1]);
                m_szIndustry1 = tempStr[0];
                m_szIndustry2 = tempStr[1];
            } else if (tempStr.length == 3) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
                m_layoutIndustry2.setVisibility(View.VISIBLE);
                m_layoutIndustry3.setVisibility(View.VISIBLE);
                m_textIndustry1.setText(tempStr[0]);
                m_textIndustry2.setText(tempStr[1]);
                m_textIndustry3.setText(tempStr[2]);
                m_szIndustry1 = tempStr[0];
                m_szIndustry2 = tempStr[1];
                m_szIndustry3 = tempStr[2];
            }
            // Example: "A-x,B-y" fills slots 1 and 2. setVis then hides row 3, finds two slots
            // filled, and makes row 3 visible again as the next blank row.
            setVis();
        }
        m_layoutIndustry1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is sized to the tapped row's width, and its overridden SelectType
                // receives the chosen program and city names.
                PopupWindowRegionSub m_Popup = new PopupWindowRegionSub(TechSetIndustryActivity.this, v, v.getWidth(), null) {
                    @Override
                    public void SelectType(String NomalType, String programName, String cityName, String reserve1, String reserve2, String canton) {
                        // The candidate key "programName-cityName" is compared with the other two
                        // slots. On a match only a toast is shown, the slot keeps its old value,
                        // and the superclass handler is not called.
                        if ((programName + "-" + cityName).equals(m_szIndustry2) || (programName + "-" + cityName).equals(m_szIndustry3)) {
                            toast("已选择过");
                        } else {
                            m_szIndustry1 = programName + "-" + cityName;
                            m_textIndustry1.setText(m_szIndustry1);
                            // Choosing "全部" empties the slot and resets the row label to the
                            // placeholder. setVis may then hide this row or keep it as the one
                            // blank row.
                            if ("全部".equals(cityName)) {
                                m_szIndustry1 = "";
                                m_textIndustry1.setText("领域");
                            }
                            // An empty program name with "其他" is stored as the bare "其他" instead
                            // of "-其他".
                            if (programName.equals("") && cityName.equals("其他")) {
                                m_szIndustry1 = "其他";
                                m_textIndustry1.setText("其他");
                            }
                            setVis();
                            // The superclass handler runs only after an accepted selection has
                            // been written to the slot and setVis has run.
                            super.SelectType(NomalType, programName, cityName, reserve1, reserve2, canton);
                        }
                    }
                };
                m_Popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_Popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                    }
                });
                // Shows the popup below row 1, its anchor.
                CMTool.showPopupdown(m_Popup, m_layoutIndustry1);
            }
        });

        // Same flow as row 1, but it writes slot 2 and checks duplicates against slots 1 and 3.
        m_layoutIndustry2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowRegionSub m_Popup = new PopupWindowRegionSub(TechSetIndustryActivity.this, v, v.getWidth(), null) {
                    @Override
                    public void SelectType(String NomalType, String programName, String cityName, String reserve1, String reserve2, String canton) {
                        if ((programName + "-" + cityName).equals(m_szIndustry1) || (programName + "-" + cityName).equals(m_szIndustry3)) {
                            toast("已选择过");
                        } else {
                            m_szIndustry2 = programName + "-" + cityName;
                            m_textIndustry2.setText(m_szIndustry2);
                            if ("全部".equals(cityName)) {
                                m_szIndustry2 = "";
                                m_textIndustry2.setText("领域");
                            }
                            if (programName.equals("") && cityName.equals("其他")) {
                                m_szIndustry2 = "其他";
                                m_textIndustry2.setText("其他");
                            }
                            setVis();
                            super.SelectType(NomalType, programName, cityName, reserve1, reserve2, canton);
                        }
                    }
                };
                m_Popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_Popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_Popup, m_layoutIndustry2);
            }
        });
        // Same flow as row 1, but it writes slot 3 and checks duplicates against slots 1 and 2.
        m_layoutIndustry3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowRegionSub m_Popup = new PopupWindowRegionSub(TechSetIndustryActivity.this, v, v.getWidth(), null) {
                    @Override
                    public void SelectType(String NomalType, String programName, String cityName, String reserve1, String reserve2, String canton) {
                        if ((programName + "-" + cityName).equals(m_szIndustry1) || (programName + "-" + cityName).equals(m_szIndustry2)) {
                            toast("已选择过");
                        } else {
                            m_szIndustry3 = programName + "-" + cityName;
                            m_textIndustry3.setText(m_szIndustry3);
                            if ("全部".equals(cityName)) {
                                m_szIndustry3 = "";
                                m_textIndustry3.setText("领域");
                            }
                            if (programName.equals("") && cityName.equals("其他")) {
                                m_szIndustry3 = "其他";
                                m_textIndustry3.setText("其他");
                            }
                            setVis();
                            super.SelectType(NomalType, programName, cityName, reserve1, reserve2, canton);
                        }
                    }
                };
                m_Popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_Popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_Popup, m_layoutIndustry3);
            }
        });

    }


    @Override
    protected void loadData() {
        // Nothing is fetched here; all content comes from the intent in initVariables.
        updateSuccessView();
    }

    /**
     * 点击OK
     */
    private void OnBtnOK() {

        // The buffer is reset so the join starts from nothing.
        m_szIndustryTmep = "";

        // Empty slots are skipped, so a gap such as slot 2 being empty adds no ",," to the result.
        if (!StringUtils.isEmpty(m_szIndustry1)) {
            m_szIndustryTmep +=m_szIndustry1 + ",";
        }
        if (!StringUtils.isEmpty(m_szIndustry2)) {
            m_szIndustryTmep +=m_szIndustry2 + ",";
        }
        if (!StringUtils.isEmpty(m_szIndustry3)) {
            m_szIndustryTmep += m_szIndustry3 + ",";
        }

        if (m_szIndustryTmep.length() > 0) {
            // Strips the final comma. Example: slots "A-x", "", "C-z" build "A-x,C-z,", which
            // becomes "A-x,C-z". If all slots are empty, "" is returned.
            m_szIndustryTmep = m_szIndustryTmep.substring(0,m_szIndustryTmep.length()-1);
        }

        Intent intent = new Intent();
        // The result is returned under SET_INDUSTRY, a different key from the GET_INDUSTRY extra
        // read at start.
        intent.putExtra("SET_INDUSTRY", m_szIndustryTmep);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * First hides every empty row, then counts the filled slots. With zero filled it shows row 1.
     * With one or two filled it reopens the first empty row, so one blank row is offered for the
     * next pick. With three filled, no row is hidden or shown.
     */
    private void setVis() {
        if (StringUtils.isEmpty(m_szIndustry1)) {
            m_layoutIndustry1.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(m_szIndustry2)) {
            m_layoutIndustry2.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(m_szIndustry3)) {
            m_layoutIndustry3.setVisibility(View.GONE);
        }
        int nSet = 0;

        // The count covers all three slots, whatever their order. Example: only slot 2 filled
        // gives nSet 1, so row 1 becomes the visible blank row.
        if (!StringUtils.isEmpty(m_szIndustry1)) {
            nSet++;
        }
        if (!StringUtils.isEmpty(m_szIndustry2)) {
            nSet++;
        }
        if (!StringUtils.isEmpty(m_szIndustry3)) {
            nSet++;
        }

        if (nSet == 0) {
            m_layoutIndustry1.setVisibility(View.VISIBLE);
        } else if (nSet == 1) {
            if (StringUtils.isEmpty(m_szIndustry1)) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
            } else if (StringUtils.isEmpty(m_szIndustry2)) {
                m_layoutIndustry2.setVisibility(View.VISIBLE);
            } else if(StringUtils.isEmpty(m_szIndustry3)) {
                m_layoutIndustry3.setVisibility(View.VISIBLE);
            }
        } else if (nSet == 2) {
            if (StringUtils.isEmpty(m_szIndustry1)) {
                m_layoutIndustry1.setVisibility(View.VISIBLE);
            } else if (StringUtils.isEmpty(m_szIndustry2)) {
                m_layoutIndustry2.setVisibility(View.VISIBLE);
            } else if(StringUtils.isEmpty(m_szIndustry3)) {
                m_layoutIndustry3.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_tech_set_industry;
    }
}
