/*
 * Edits the card form, prefilled from the local user info, and saves it from the title-bar button.
 * action_Right1 checks the required fields. saveCard then sends all eight fields and the local
 * user id through UpdateUserInfo. The result is broadcast as an EventBaseModel on EventBus, and
 * m_bSaved decides which message leaving the screen produces.
 */
package cn.jalvira.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 填写会议名片：姓名、手机、邮箱、微信、单位、职务、行业、单位地址，保存到服务器。
 * 保存成功后发出"ok"（打开本页的人脉、名片夹页面随即加载），未保存就返回则发出"finish"（那些页面随之关闭）。
 */
public class PersonalInfoaActivity extends BaseActivity {

    private MyApplication m_application;
    private EditText m_editName, m_editMobile, m_editEmail, m_editWechat;
    private EditText m_editCompany, m_editPosition, m_editIndustry, m_editAddress;
    /**
     * Set only after the server answers "ok"; onBtnCancel reads it to decide whether to post
     * "finish".
     */
    private boolean m_bSaved = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_personal_infoa;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("填写名片");
        setShowRight1(true);
        setTvRight1("保存");
        m_editName = getViewById(R.id.edit_card_name);
        m_editMobile = getViewById(R.id.edit_card_mobile);
        m_editEmail = getViewById(R.id.edit_card_email);
        m_editWechat = getViewById(R.id.edit_card_wechat);
        m_editCompany = getViewById(R.id.edit_card_company);
        m_editPosition = getViewById(R.id.edit_card_position);
        m_editIndustry = getViewById(R.id.edit_card_industry);
        m_editAddress = getViewById(R.id.edit_card_address);
        // 用本人资料预先填好
        ImsUserInfo user = m_application.GetLocalUserInfo();
        if (user != null) {
            // Name prefers the real name and falls back to the nickname; mobile prefers m_szMobile
            // and falls back to m_szTelephone. The WeChat field is never prefilled.
            m_editName.setText(!StringUtils.isEmpty(user.m_szRealName) ? user.m_szRealName : StringUtils.checkEmpty(user.m_szNickName));
            m_editMobile.setText(!StringUtils.isEmpty(user.m_szMobile) ? user.m_szMobile : StringUtils.checkEmpty(user.m_szTelephone));
            m_editEmail.setText(StringUtils.checkEmpty(user.m_szEmail));
            m_editCompany.setText(StringUtils.checkEmpty(user.m_szCompany));
            m_editPosition.setText(StringUtils.checkEmpty(user.m_szPosition));
            m_editIndustry.setText(StringUtils.checkEmpty(user.m_szIndustry));
            m_editAddress.setText(StringUtils.checkEmpty(user.m_szCompanyAdd));
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public void action_Right1(View v) {
        // Only name and mobile are required; the other fields are sent as entered, possibly empty.
        String name = StringUtils.getEditText(m_editName);
        String mobile = StringUtils.getEditText(m_editMobile);
        if (StringUtils.isEmpty(name)) {
            toast("请填写姓名");
            return;
        }
        if (StringUtils.isEmpty(mobile)) {
            toast("请填写手机号码");
            return;
        }
        saveCard(name, mobile);
    }

    private void saveCard(String name, String mobile) {
        // Disables Save while the request runs; both callbacks enable it again.
        setEnabledRight1(false);
        // The arguments go in the order user id, position, company, industry, address, name,
        // mobile, email, WeChat. Reordering them stores values in the wrong fields.
        UtilModel.FetchMap(this, UtilHttpRequest.getIMeetingResources().UpdateUserInfo(
                m_application.GetLocalUserID(), StringUtils.getEditText(m_editPosition),
                StringUtils.getEditText(m_editCompany), StringUtils.getEditText(m_editIndustry),
                StringUtils.getEditText(m_editAddress), name, mobile, StringUtils.getEditText(m_editEmail),
                StringUtils.getEditText(m_editWechat)), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                setEnabledRight1(true);
                // Comparing from the "ok" literal treats a missing ret as failure instead of
                // throwing.
                if ("ok".equals(map.get("ret"))) {
                    // Set before finish, so if onBtnCancel runs afterwards it does not also post
                    // "finish".
                    m_bSaved = true;
                    toast("保存成功");
                    EventBus.getDefault().post(new EventBaseModel("ok"));
                    finish();
                } else {
                    toast("保存失败，请重试！");
                }
            }

            @Override
            public void onFailure(String message) {
                setEnabledRight1(true);
                toast("保存失败，请重试！");
            }
        });
    }

    @Override
    public void onBtnCancel() {
        // Leaving without a successful save posts "finish" before the base class handles the
        // cancel.
        if (!m_bSaved) {
            EventBus.getDefault().post(new EventBaseModel("finish"));
        }
        super.onBtnCancel();
    }
}
