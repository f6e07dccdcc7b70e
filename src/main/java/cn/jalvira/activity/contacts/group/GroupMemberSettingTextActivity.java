/*
 * Lets the local user edit one field of their own membership in a group (nickname, phone, email or
 * remark), chosen by the SET_TYPE extra. initVariables reads the extras and looks up the member
 * entry, then initViews sets up the one visible editor for that field through PrepareUI. The
 * title-bar button runs OnBtnOK, which checks the input, writes it into m_memberItem and sends it
 * through SetGroupUserInfo with the session id and group id. When the reply's "ret" is "ok" the
 * screen closes and a "SET_GROUPMEMBER" event goes out on the default EventBus; any other outcome
 * shows a retry toast.
 */
package cn.jalvira.activity.contacts.group;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IGroupResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/*******************************************************************************
 * 自己修改群员信息界面
 *******************************************************************************
 */
public class GroupMemberSettingTextActivity extends BaseActivity {

    /**
     * Accepted SET_TYPE values; each picks the field key sent to the server: 1 "name", 2 "mobile",
     * 3 "email", 4 "remark".
     */
    public static final short SET_NULL = -1;
    public static final short SET_USERINFO_NICKNAME = 1;
    public static final short SET_USERINFO_CELLPHONE = 2;
    public static final short SET_USERINFO_EMAIL = 3;
    public static final short SET_USERINFO_REMARK = 4;
    /**
     * Group id from the "groupid" extra, or -1 when absent; it is passed unchanged to both the
     * member lookup and the update request.
     */
    private long m_ulGroupID;
    private EditText m_editText;
    private EditText m_remark;
    private MyApplication m_application;
    /**
     * Member entry for the local user in this group. Each On* method writes the new value into it
     * before the request is sent, so this object keeps the edited value even if the server rejects
     * it.
     */
    private ImsGroupMemberItem m_memberItem;
    private short m_sSetType;

    @Override
    protected void initVariables() {
        // SET_TYPE falls back to SET_NULL. Any value outside 1 to 4 makes PrepareUI close the
        // screen, and OnBtnOK then does nothing.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);
        m_ulGroupID = getIntent().getLongExtra("groupid", -1);
        m_application = (MyApplication) getApplication();
        // Relies on m_application being assigned on the line before.
        m_memberItem = m_application.m_GroupMgrImpl.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Shows the "修改" button, whose tap reaches action_Right1 and so OnBtnOK.
        setShowRight1(true);
        setTvRight1("修改");
        m_editText = (EditText) findViewById(R.id.set_editText);
        m_remark = (EditText) findViewById(R.id.remark);
        // Must run after both findViewById calls, since PrepareUI sets text, filters and
        // visibility on both views.
        PrepareUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    private void PrepareUI() {
        // Without a cached entry the fields start empty; the change is still sent.
        if (m_memberItem == null) {
            m_memberItem = new ImsGroupMemberItem();
        }
        switch (m_sSetType) {
            default:
                finish();
                break;
            case SET_USERINFO_NICKNAME:
                this.setTitle("群昵称");
                m_editText.setText(m_memberItem.m_szMemberName);
                // The filter is set after setText, so a stored name longer than 10 characters is
                // still shown whole; the cap applies only to later edits.
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                m_editText.requestFocus();
                break;
            case SET_USERINFO_CELLPHONE:
                this.setTitle("电话");
                m_editText.setText(m_memberItem.m_szMemberMobile);
                m_editText.setInputType(InputType.TYPE_CLASS_PHONE);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                m_editText.requestFocus();
                break;
            case SET_USERINFO_EMAIL:
                this.setTitle("电子邮箱");
                m_editText.setText(m_memberItem.m_szMemberEmail);
                m_editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                m_editText.requestFocus();
                break;
            case SET_USERINFO_REMARK:
                this.setTitle("备注");
                // The remark is edited in the separate m_remark view, so the single-line editor is
                // hidden.
                m_editText.setVisibility(View.GONE);
                m_remark.setVisibility(View.VISIBLE);
                m_remark.setText(m_memberItem.m_szMemberRemark);
                m_remark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                m_remark.requestFocus();
                break;
        }
    }

    private void OnBtnOK() {
        switch (m_sSetType) {
            case SET_USERINFO_NICKNAME:
                OnSetNickname();
                break;
            case SET_USERINFO_CELLPHONE:
                OnSetCellphone();
                break;
            case SET_USERINFO_EMAIL:
                OnSetEmail();
                break;
            case SET_USERINFO_REMARK:
                OnSetRemark();
                break;
        }
    }


    private void OnSetNickname() {
        String nname = m_editText.getText().toString();
        // Only an exactly empty string is rejected; a name of spaces passes and is sent.
        if (nname.equals("")) {
            toast("昵称不能为空");
            return;
        }
        m_memberItem.m_szMemberName = nname;
        SetGroupUserInfo("name", nname);
    }

    private void OnSetEmail() {
        // An empty field skips the format check and is sent as is, clearing the email; a non-empty
        // value must pass CMTool.getIsEmail.
        if (!StringUtils.isEmpty(m_editText) && !CMTool.getIsEmail(m_editText.getText().toString())) {
            toast("请填写正确邮箱格式");
            return;
        }
        m_memberItem.m_szMemberEmail = m_editText.getText().toString();
        SetGroupUserInfo("email", m_memberItem.m_szMemberEmail);
    }

    private void OnSetCellphone() {
        // Same rule as the email: empty clears the phone, a non-empty value must pass
        // CMTool.getIsMobile.
        if (!StringUtils.isEmpty(m_editText) && !CMTool.getIsMobile(m_editText.getText().toString())) {
            toast("请填写正确手机号");
            return;
        }
        m_memberItem.m_szMemberMobile = m_editText.getText().toString();
        SetGroupUserInfo("mobile", m_memberItem.m_szMemberMobile);
    }

    private void OnSetRemark() {
        // No check here: any text, including empty, is saved and sent.
        m_memberItem.m_szMemberRemark = m_remark.getText().toString();
        SetGroupUserInfo("remark", m_memberItem.m_szMemberRemark);
    }

    private void SetGroupUserInfo(String field, String value) {
        IGroupResource iGroupResource = UtilHttpRequest.getIGroupResource();
        UtilModel.FetchMap(this,
                iGroupResource.SetGroupUserInfo(field, value, MyApplication.m_szSessionId, m_ulGroupID),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        try {
                            // For example, {"ret":"ok"} closes the screen, while {"ret":"fail"}
                            // shows the toast; a map with no "ret" throws a NullPointerException
                            // on equals, and the catch shows the same toast.
                            if (map.get("ret").equals("ok")) {
                                finish();
                                EventBus.getDefault().post(new EventBaseModel("SET_GROUPMEMBER"));
                            } else {
                                toast("系统异常，请重试！");
                            }
                        } catch (Exception e) {
                            toast("系统异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The failure message is not shown; the user gets the same generic retry
                        // toast.
                        toast("系统异常，请重试！");
                    }
                });
    }

    @Override
    public int getMainLayout() {
        // The layout must hold both set_editText and remark, because PrepareUI switches between
        // them.
        return R.layout.activity_set_text;
    }
}
