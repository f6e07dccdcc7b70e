/*
 * A single-field text editor shared by many form fields. The caller passes SET_TYPE and the
 * starting SET_TEXT in the intent. PrepareUI sets the title, hint, length limit, keyboard and
 * layout for that type. The confirm button returns the trimmed text under SET_TEXT with RESULT_OK.
 * The type is read in initVariables, and PrepareUI runs from loadData once initViews has assigned
 * m_editText.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

public class TechSetTextActivity extends BaseActivity {

    /**
     * 发布成果设置 SetType
     */
    public static final short SET_NULL = -1;
    /**
     * These values are what a caller passes as the SET_TYPE extra; each one selects a case in
     * PrepareUI.
     */
    public static final short SET_PATENT_NAME = 0;
    public static final short SET_PATENT_ID = 1;
    public static final short SET_PATENT_OVERVIEW = 2;
    public static final short SET_TECH_OVERVIEW = 3;
    public static final short SET_TECHNOLOGY_NAME = 4;
    public static final short SET_SERVICE_NAME = 5;
    public static final short SET_SERVICE_DETAIL = 6;

    /**
     * 发布需求设置 SetType
     */
    public static final short SET_FIND_PATENT_NAME = 7;
    /**
     * Demand-side types continue the numbering from 7, so they share the same switch as the
     * publish-side types without clashing.
     */
    public static final short SET_FIND_PATENT_OVERVIEW = 8;
    public static final short SET_FIND_TECH_NAME = 9;
    public static final short SET_FIND_TECH_DETAIL = 10;
    public static final short SET_FIND_TECH_INVESTMENT_AMOUNTS= 11;
    public static final short SET_FIND_SERVICE_NAME = 12;

    private short m_sSetType;
    private String m_szText;
    private EditText m_editText;

    @Override
    public void action_Right1(View view) {
        OnBtnOK();
    }

    @Override
    protected void initVariables() {
        // A missing SET_TYPE extra yields SET_NULL, which PrepareUI's default branch handles by
        // closing the screen.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);
        m_szText = getIntent().getStringExtra("SET_TEXT");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1(true);
        setTvRight1("确认");

        m_editText  = findViewById(R.id.set_editText);
        // Prefills the field with the caller's current value before PrepareUI applies its
        // type-specific settings.
        m_editText.setText(m_szText);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        // PrepareUI needs m_editText, which initViews has already assigned by this point.
        PrepareUI();
    }

    private void PrepareUI() {

        switch (m_sSetType) {
            case SET_PATENT_NAME:
                setTitle("专利名称");
                m_editText.setHint("最多输入25个字!");
                // The LengthFilter caps the field at 25 characters, the limit the hint states.
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_PATENT_ID:
                setTitle("专利号");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            case SET_PATENT_OVERVIEW:
                setTitle("技术概况");
                m_editText.setHint("技术概况最少输入20个字以上!");
                m_editText.setMinLines(10);
                // Long-description types get a tall box of at least 10 lines, with text starting
                // at the top.
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_TECH_OVERVIEW:
                setTitle("技术概况");
                m_editText.setHint("技术概况最少输入20个字以上!");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_TECHNOLOGY_NAME:
                setTitle("技术名称");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_SERVICE_NAME:
                setTitle("服务名称");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_SERVICE_DETAIL:
                setTitle("详细描述");
                m_editText.setHint("详细描述最少输入20个字以上!");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_FIND_PATENT_NAME:
                setTitle("需求标题");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_FIND_PATENT_OVERVIEW:
                setTitle("技术概况");
                m_editText.setHint("技术概况最少输入20个字以上!");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_FIND_TECH_NAME:
                setTitle("需求标题");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_FIND_TECH_DETAIL:
                setTitle("详细描述");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                m_editText.setHint("详细描述最少输入20个字以上!");
                break;
            case SET_FIND_TECH_INVESTMENT_AMOUNTS:
                setTitle("意愿投资额度（元）");
                m_editText.setHint("请填写正确金额格式！如：10000");
                // Numeric keyboard that allows a decimal point; the two-decimal limit is checked
                // separately in OnBtnOK.
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            case SET_FIND_SERVICE_NAME:
                setTitle("服务标题");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            default:
                // Any unlisted type, including SET_NULL, finishes the activity without setting a
                // result.
                finish();
                break;
        }

        m_editText.requestFocus();
    }

    /**
     * 点击OK
     */
    private void OnBtnOK() {

        // Only the investment amount is validated. Example: "100.125" has its last dot at index 3,
        // so 7 - 3 - 1 = 3 digits follow it. That exceeds 2, so an error is set and the screen
        // stays open. "10.5" (1 digit) and "10." (0 digits) pass.
        if(m_sSetType == SET_FIND_TECH_INVESTMENT_AMOUNTS){
            String m_zjnumer = m_editText.getText().toString().trim();
            if(m_editText.getText().toString().trim().contains(".")){
                int index=m_zjnumer.lastIndexOf(".");
                int length=m_editText.getText().toString().trim().length()-index-1;
                if(length>2){
                    m_editText.setError("小数点后最多只能保留两位小数");
                    return;
                }
            }
        }
        Intent intent = new Intent();
        // The returned text is trimmed, so leading and trailing spaces never reach the caller.
        intent.putExtra("SET_TEXT",  m_editText.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_text;
    }
}
