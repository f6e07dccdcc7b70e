/*
 * A single-field editor screen: the caller picks which meeting attribute to edit with a short type
 * code and passes its current value. initViews fills the EditText, rendering HTML for the intro.
 * PrepareUI then sets the title, hint, length limit or keyboard type for that code, and it needs
 * m_editText, which initViews assigns. On confirm, OnBtnOK trims and checks the text by type, then
 * returns it. An unknown code closes the screen without a result.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;

/**
 * Edits one text field chosen by the "SET_TYPE" extra, which starts from the "SET_TEXT" extra. On
 * confirm it hands the trimmed text (HTML for the meeting intro) back as "SET_TEXT" with RESULT_OK.
 */
public class MymeetingSetTextActivity extends BaseActivity {
    /**
     * SET_NULL is the fallback when the caller sends no type, and it lands in the default branches
     * of both switches.
     */
    public static final short SET_NULL = -1;                      // 空
    public static final short SET_MEETING_NAME = 0;               // 会议名称
    public static final short SET_SPCIFIC_LOCATION = 2;           // 详细地址
    public static final short SET_HOST = 3;                       // 主办单位
    public static final short SET_UNDERTAKE = 4;                  // 承办单位
    public static final short SET_SIGNUP_TELEPHONE = 5;           // 报名联系电话
    public static final short SET_NUMBER = 6;                     // 会场限定人数
    public static final short SET_TIKET_NAME = 7;                 // 票种名称
    public static final short SET_TIKETPRICE = 8;                 // 票价
    public static final short SET_NOTICE_TELEPHONE = 9;           // 接收通知电话
    public static final short SET_EMAIL = 10;                     // 接收通知邮箱
    public static final short SET_MEETING_CONTENT = 11;           // 会议介绍
    public static final short SET_HOST_PERSON = 12;               // 主办人信息


    /**
     * Selects the branch in both PrepareUI and OnBtnOK, so every code a caller may send needs a
     * case in each.
     */
    private short m_sSetType; // 设置内容 类型
    /**
     * Holds the caller's initial value until confirm, when it is overwritten with the trimmed
     * edit.
     */
    private String m_szText; // 主要文本内容
    private EditText m_editText;


    @Override
    public int getMainLayout() {
        return R.layout.activity_set_text;
    }

    @Override
    protected void initVariables() {
        // getShortExtra only matches an extra stored as a short; an int extra yields SET_NULL and
        // the screen closes.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);
        m_szText = getIntent().getStringExtra("SET_TEXT");
    }

    @Override
    protected void initViews(Bundle bundle) {
        // The right header button acts as confirm, and its tap reaches OnBtnOK through
        // action_Right1.
        setShowRight1(true);
        setTvRight1("确认");

        m_editText = (EditText) findViewById(R.id.set_editText);

        // 显示具有内容格式的题目
        if (m_sSetType == SET_MEETING_CONTENT) {
            // The intro is stored as HTML, so it is rendered here. OnBtnOK converts the edited
            // text back to HTML before returning it.
            CharSequence charSequence = Html.fromHtml(m_szText);
            m_editText.setText(charSequence);
        } else {
            m_editText.setText(m_szText);
        }


    }

    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    @Override
    protected void loadData() {

        updateSuccessView();
        PrepareUI();
    }

    private void PrepareUI() {
        // Each case only adjusts this screen's widgets; the rules that block confirm live in
        // OnBtnOK.
        switch (m_sSetType) {
            case SET_MEETING_NAME:
                setTitle("会议名称");
                m_editText.setHint("最多输入25个字!");
                // LengthFilter caps typed or pasted input at 25 chars, so pasting 30 keeps the
                // first 25; setFilters replaces any earlier filters.
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_SPCIFIC_LOCATION:
                setTitle("详细地址");
                m_editText.setHint("最多输入30个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                break;
            case SET_HOST:
                setTitle("主办单位");
                m_editText.setHint("主办单位最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_UNDERTAKE:
                setTitle("承办单位");
                m_editText.setHint("承办单位最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_HOST_PERSON:
                setTitle("主办人信息");
                m_editText.setHint("主办人信息最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_SIGNUP_TELEPHONE:
                setTitle("报名电话");
                // The phone keyboard is only a hint, and OnBtnOK does not check this field, so any
                // text, even empty, is returned.
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setHint("请输入报名电话!");
                break;
            case SET_NUMBER:
                setTitle("会场限定人数");
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                m_editText.setHint("请输入会场限定人数!");
                break;
            case SET_TIKET_NAME:
                setTitle("票种名称");
                m_editText.setHint("请输入票种名称!");
                break;
            case SET_TIKETPRICE:
                setTitle("票价");
                // No check runs on confirm, so an empty string comes back, which the hint presents
                // as free.
                m_editText.setHint("留空表示免费!");
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case SET_NOTICE_TELEPHONE:
                setTitle("通知电话");
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setHint("用于发送审核会议结果信息，请如实填写手机号码!");
                break;
            case SET_EMAIL:
                setTitle("通知邮箱");
                m_editText.setHint("用于发送审核会议结果信息，请如实填写!");
                break;
            case SET_MEETING_CONTENT:
                setTitle("会议介绍");
                m_editText.setHint("字数限制20~600字!");
                // Ten minimum lines with top gravity give a tall box whose text starts at the top
                // rather than the vertical centre.
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                break;
            default:
                // Calls finish without setResult, so the caller receives Android's default
                // RESULT_CANCELED and no data.
                finish();
                break;

        }

        m_editText.requestFocus();

    }

    /**
     * 【确定】 按钮响应函数
     */
    private void OnBtnOK() {


        // Trimming comes before all checks, e.g. "  25 " becomes "25", which then passes the
        // integer test.
        m_szText = m_editText.getText().toString().trim();


        // Only the limit, notice phone, email and intro cases validate; each failure shows a toast
        // and returns, leaving the screen open for another try.
        switch (m_sSetType) {
            case SET_MEETING_NAME:

                break;
            case SET_SPCIFIC_LOCATION:

                break;
            case SET_HOST:

                break;
            case SET_UNDERTAKE:

                break;
            case SET_HOST_PERSON:

                break;
            case SET_SIGNUP_TELEPHONE:

                break;
            case SET_NUMBER:

                if (m_szText.isEmpty()) {
                    toast("请输入会场限定人数!");
                    return;
                }

                if (!CMTool.isInteger(m_szText)) {
                    toast("请正确输入会场限定人数!");
                    return;
                }

                break;
            case SET_TIKET_NAME:

                break;
            case SET_TIKETPRICE:

                break;
            case SET_NOTICE_TELEPHONE:
                if (m_szText.isEmpty()) {
                    toast("请输入通知电话!");
                    return;
                }

                if (!CMTool.getIsMobile(m_szText)) {
                    toast("请正确输入通知电话!");
                    return;
                }

                break;
            case SET_EMAIL:
                if (m_szText.isEmpty()) {
                    toast("请输入通知邮箱!");
                    return;
                }

                if (!CMTool.getIsEmail(m_szText)) {
                    toast("请正确输入通知邮箱!");
                    return;
                }

                break;
            case SET_MEETING_CONTENT:

                if (m_szText.isEmpty()) {
                    toast("请输入会议介绍!");
                    return;
                }

                // Length is counted on the trimmed plain text: 19 chars is rejected, while 20
                // through 600 are accepted.
                if (m_szText.length() < 20 || m_szText.length() > 600) {
                    toast("请正确输入会议介绍(20~600字)!");
                    return;
                }
                break;
            default:
                break;

        }

        Intent intent = new Intent();
        if (m_sSetType == SET_MEETING_CONTENT) {
            // Converts the whole Editable rather than m_szText, so spaces removed by trim stay in
            // the HTML, and the 600 check does not bound the length of the markup.
            intent.putExtra("SET_TEXT", Html.toHtml(m_editText.getText()));
        } else {
            intent.putExtra("SET_TEXT", m_szText);
        }
        setResult(RESULT_OK, intent);
        finish();
        // Called right after finish, it sets the exit animation for this closing screen.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
