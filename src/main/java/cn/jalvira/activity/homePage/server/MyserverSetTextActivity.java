/*
 * Offers one text field whose title, hint, input type and length limit depend on the SET_TYPE code
 * passed in, and fills it first with the SET_TEXT extra. initVariables reads both extras, and
 * initViews fills the field and then calls PrepareUI to configure it. The confirm button returns
 * the trimmed text under SET_TEXT with RESULT_OK.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

/**
 * 设置 各种信息
 *
 */
public class MyserverSetTextActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Chosen field kind; it defaults to SET_NULL when the caller passes no SET_TYPE.
     */
    private short m_sSetType;
    private EditText m_editText;
    private String m_szText;

    /**
     * Codes the caller puts under SET_TYPE; PrepareUI handles every one of them except SET_NULL.
     */
    public static final short SET_NULL = -1;
    public static final short SET_NAME = 1;
    public static final short SET_DESCRIBE = 2;
    public static final short SET_PRICE = 4;
    public static final short SET_EMAIL = 5;
    public static final short SET_SERVERDESCRIBE = 6;//服务详细信息
    public static final short SET_SERVERPRICE = 7;//服务价格
    public static final short SET_NEEDDESCRIBE = 8; //需求详情
    public static final short SET_PHONE=9;//手机号
    public static final short SET_DESCRIBE_SERVER = 12;// 服务简述

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_text;
    }

    @Override
    public void action_Right1(View view){
        OnBtnOK();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();

        m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);

        m_szText = getIntent().getStringExtra("SET_TEXT");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1(true);
        setTvRight1("确认");

        m_editText = (EditText) findViewById(R.id.set_editText);

        m_editText.setText(m_szText);

        PrepareUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Each setFilters call replaces any earlier filter array, so each case sets at most one length
     * limit.
     */
    private void PrepareUI() {
        switch (m_sSetType) {
            case SET_NAME:
                setTitle("需求方名称");
                m_editText.setHint("最多输入30个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                break;
            case SET_DESCRIBE:
                setTitle("需求简述");
                m_editText.setHint("最多输入25个字!");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                break;
            case SET_PRICE:
                setTitle("需求价格");
                m_editText.setHint("此处为意向价格，最终价格需要与服务机构洽谈");
                // Digits-only input here, with no length filter.
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case SET_EMAIL:
                setTitle("邮箱");
                m_editText.setHint("请输入邮箱");
                break;
            case SET_SERVERDESCRIBE:
                setTitle("服务详细信息");
                m_editText.setHint("请输入服务详细信息");
                m_editText.setGravity(Gravity.TOP);
                break;
            case SET_SERVERPRICE:
                setTitle("服务价格");
                m_editText.setHint("请输入服务价格");
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                TextView tip=(TextView) findViewById(R.id.text_tip);
                tip.setText("此处填写的是服务的最低价格，关于价格的确定还需要供需双方协商确定");
                tip.setVisibility(View.VISIBLE);
                break;
            case SET_NEEDDESCRIBE:
                setTitle("需求详细信息");
                // Only the 600-character upper limit is enforced in this case.
                m_editText.setHint("字数限制20~600字");
                m_editText.setMinLines(10);
                m_editText.setGravity(Gravity.TOP);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(600)});
                break;

            case SET_PHONE:
                setTitle("手机号");
                m_editText.setHint("请输入手机号");
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            case SET_DESCRIBE_SERVER:
                setTitle("服务简述");
                m_editText.setHint("请输入服务简述!");
                break;
            // Unknown codes, including SET_NULL, close the screen at once, but requestFocus below
            // still runs.
            default:
                finish();
                break;
        }
        m_editText.requestFocus();
    }

    private void OnBtnOK() {
        Intent it = new Intent();

        // The text is trimmed, so "  abc " comes back as "abc"; an empty field is still returned
        // with RESULT_OK.
        String szText = m_editText.getText().toString().trim();

        it.putExtra("SET_TEXT", szText);

        setResult(RESULT_OK, it);

        finish();
    }
}
