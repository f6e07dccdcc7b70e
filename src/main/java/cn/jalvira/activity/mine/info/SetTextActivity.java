/*
 * Edits one text field of the local user profile, with the field chosen by the short "SET_TYPE"
 * intent extra. After loadData, PrepareUI sets the title, starting text, length limit and input
 * type for that field. The right title button runs OnBtnOK, which dispatches to a handler per
 * field that validates where needed, writes the text into the shared local user info and sends one
 * key and value to the server. The screen closes only when the server answers "ok", and a nickname
 * change also pushes updated user info to RongIM.
 */
package cn.jalvira.activity.mine.info;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

public class SetTextActivity extends BaseActivity {

    private MyApplication m_application;
    private ImsUserInfo m_userInfo;
    private EditText m_editText;
    /**
     * Read from the "SET_TYPE" extra; when the extra is absent it is SET_NULL, which PrepareUI
     * handles in its default branch.
     */
    private short m_sSetType;

    /**
     * The values 0 to 6 each select one profile field; -1 marks an unknown or missing type.
     */
    public static final short SET_NULL                    = -1;
    public static final short SET_USERINFO_THEME        = 0;
    public static final short SET_USERINFO_NICKNAME        = 1;
    public static final short SET_USERINFO_REALNAME        = 2;
    public static final short SET_USERINFO_ADDRESS        = 3;
    public static final short SET_USERINFO_TELEPHONE    = 4;
    public static final short SET_USERINFO_CELLPHONE    = 5;
    public static final short SET_USERINFO_EMAIL        = 6;

    @Override
    public void action_Right1(View target) {
        OnBtnOK();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_userInfo = m_application.GetLocalUserInfo();
        m_sSetType = getIntent().getShortExtra("SET_TYPE",SET_NULL);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Shows the right title button labelled 修改, which the base activity routes to
        // action_Right1.
        setShowRight1(true);
        setTvRight1("修改");
        m_editText = findViewById(R.id.set_editText);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        // PrepareUI runs after updateSuccessView, once the edit box exists and the content view is
        // shown.
        PrepareUI();
    }

    private void PrepareUI(){
        switch (m_sSetType){
            case SET_USERINFO_THEME:
                setTitle("个性签名");
                m_editText.setText(m_userInfo.m_szTheme);
                // The signature gets at least three visible lines and a 50-character limit; the
                // names below get 10, the phone numbers 20, and email and address 50.
                m_editText.setMinLines(3);
                m_editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(50)});
                break;
            case SET_USERINFO_NICKNAME:
                setTitle("昵称");
                m_editText.setText(m_userInfo.m_szNickName);
                m_editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10)});
                break;
            case SET_USERINFO_REALNAME:
                setTitle("真实姓名");
                m_editText.setText(m_userInfo.m_szRealName);
                m_editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10)});
                break;
            case SET_USERINFO_EMAIL:
                setTitle("电子邮箱");
                m_editText.setText(m_userInfo.m_szEmail);
                m_editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                m_editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(50)});
                break;
            case SET_USERINFO_CELLPHONE:
                setTitle("手机");
                m_editText.setText(m_userInfo.m_szMobile);
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20)});
                break;
            case SET_USERINFO_ADDRESS:
                setTitle("联系地址");
                m_editText.setText(m_userInfo.m_szAddress);
                m_editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(50)});
                break;
            case SET_USERINFO_TELEPHONE:
                setTitle("联系电话");
                m_editText.setText(m_userInfo.m_szTelephone);
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20)});
                break;
            default:
                // An unknown type closes the screen; m_editText.requestFocus below still runs
                // before the close takes effect.
                finish();
                break;
        }
        m_editText.requestFocus();
    }

    private void OnBtnOK(){
        switch (m_sSetType){
            case SET_USERINFO_ADDRESS:
                OnSetAddress();
                break;
            case SET_USERINFO_CELLPHONE:
                OnSetCellphone();
                break;
            case SET_USERINFO_EMAIL:
                OnSetEmail();
                break;
            case SET_USERINFO_NICKNAME:
                OnSetNickname();
                break;
            case SET_USERINFO_REALNAME:
                OnSetRealName();
                break;
            case SET_USERINFO_TELEPHONE:
                OnSetTelephone();
                break;
            case SET_USERINFO_THEME:
                OnSetTheme();
                break;
            // With an unknown type, the button does nothing.
            default:
                break;
        }
    }

    private void OnSetTheme(){
        // The local field changes before the request goes out and stays changed even if the server
        // rejects it.
        m_userInfo.m_szTheme = m_editText.getText().toString();
        SetUserInfo("theme",m_userInfo.m_szTheme);
    }

    private void OnSetNickname(){
        String szNickname = m_editText.getText().toString();
        // Of all the fields, only the nickname refuses empty input; the other fields accept an
        // empty value and send it.
        if(StringUtils.isEmpty(szNickname)){
            toast("昵称不能为空");
            return;
        }
        m_userInfo.m_szNickName = szNickname;
        SetUserInfo("nickname",m_userInfo.m_szNickName);
    }

    private void OnSetRealName(){
        m_userInfo.m_szRealName = m_editText.getText().toString();
        SetUserInfo("realname",m_userInfo.m_szRealName);
    }

    private void OnSetEmail(){
        // CMTool.getIsEmail is consulted only when StringUtils.isEmpty reports the box as
        // non-empty; otherwise the value goes straight to the server.
        if (!StringUtils.isEmpty(m_editText)&&
               !CMTool.getIsEmail(m_editText.getText().toString())) {
            toast("请填写正确邮箱格式");
            return;
        }
        m_userInfo.m_szEmail = m_editText.getText().toString();
        SetUserInfo("email",m_userInfo.m_szEmail);
    }

    private void OnSetCellphone(){
        // Same pattern as the email check: the mobile format test is skipped when
        // StringUtils.isEmpty reports the box as empty.
        if(!StringUtils.isEmpty(m_editText)&&!CMTool.getIsMobile(m_editText.getText().toString())){
            toast("请填写正确手机号");
            return;
        }
        m_userInfo.m_szMobile = m_editText.getText().toString();
        SetUserInfo("mobile",m_userInfo.m_szMobile);
    }

    private void OnSetTelephone(){
        // The telephone gets no format check here, only the phone input type and 20-character
        // limit from PrepareUI.
        m_userInfo.m_szTelephone = m_editText.getText().toString();
        SetUserInfo("telephone",m_userInfo.m_szTelephone);
    }

    private void OnSetAddress(){
        m_userInfo.m_szAddress = m_editText.getText().toString();
        SetUserInfo("address",m_userInfo.m_szAddress);
    }

    /**
     * Unlike the region screen, success here ends the activity; on failure the screen stays open
     * with the text still editable.
     */
    private void SetUserInfo(final String key, String value){
        UtilModel.FetchMap(this, UtilHttpRequest.getIUserResource()
                        .SetUserInfo(key, value, MyApplication.m_szSessionId),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> resultMap) {
                        try {
                            String ret = resultMap.get("ret");
                            if (ret.equals("ok")) {
                                // OnSetNickname already stored the new name in the local user
                                // info, so the RongIM user built here carries that name, with the
                                // header image URL derived from the user's three header ids by
                                // CMTool.
                                if(key.equals("nickname")){
                                    UserInfo user = new UserInfo(m_application.GetLocalUserID()+"",
                                            m_application.GetLocalUserInfo().m_szNickName,
                                            Uri.parse(CMTool.getUserHeaderImageUrl(
                                                    m_application.GetLocalUserInfo().m_ulHeaderPhoto,
                                                    m_application.GetLocalUserInfo().m_ulUserHeader,
                                                    m_application.GetLocalUserInfo().m_ulUserID)));
                                    RongIM.getInstance().setCurrentUserInfo(user);
                                }
                                // The screen closes only after the server confirms "ok".
                                finish();
                                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                            }else {
                                CMTool.toast("系统异常，请重试！");
                            }
                        } catch (Exception e) {
                            CMTool.toast("系统异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // A network or request failure only shows a toast and leaves the screen
                        // open.
                        CMTool.toast("系统异常，请重试！");
                    }

                });

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_text;
    }
}
