/*
 * Edits one text property of a group, its introduction, bulletin or name, chosen by the SET_TYPE
 * intent extra, on a group passed in as a parcelable extra. loadData runs PrepareUI, which sets
 * the title, fills the editor with the current value and applies a length limit, or closes the
 * screen for any other type. The right title button calls OnBtnOK, which dispatches to the
 * matching setter. Each setter writes the edited text into the group object and sends it through
 * SetGroupInfo, which on an "ok" reply posts the updated group on the EventBus and closes with a
 * slide-out animation.
 */
package cn.jalvira.activity.contacts.group;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IGroupResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * *修改群简介、公告、名称*
 */
public class SetGroupInfoTextActivity extends BaseActivity {
    /**
     * SET_NULL is the fallback when the intent carries no SET_TYPE. Like SET_GROUPINFO_TYPE, it
     * has no editor in PrepareUI, so the screen finishes.
     */
    public static final short SET_NULL = -1;
    public static final short SET_GROUPINFO_THEME = 0;
    public static final short SET_GROUPINFO_TYPE = 1;
    public static final short SET_GROUPINFO_BULLETIN = 2;
    public static final short SET_GROUPINFO_NAME = 3;
    private MyApplication m_application;
    private short m_sSetType;
    private ImsUserInfo m_userInfo;
    private EditText m_editText;
    private ImsGroupInfo m_imsGroupInfo;

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_text;
    }

    @Override
    public void action_Right1(View view) {
        OnBtnOK();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_userInfo = m_application.GetLocalUserInfo();
        m_sSetType = getIntent().getShortExtra("SET_TYPE", SET_NULL);
        m_imsGroupInfo = getIntent().getParcelableExtra("cn.jnxdnenghe.ImsGroupInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1(true);
        setTvRight1("修改");
        m_editText = (EditText) findViewById(R.id.set_editText);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        PrepareUI();
    }


    private void PrepareUI() {
        switch (m_sSetType) {
            case SET_GROUPINFO_THEME:
                setTitle("群简介");
                m_editText.setText(m_imsGroupInfo.m_szTheme);
                m_editText.setMinLines(3);
                // The introduction allows up to 50 characters, with room for at least three lines;
                // the bulletin and name below are held to 10 characters.
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            case SET_GROUPINFO_BULLETIN:
                setTitle("群公告");
                m_editText.setText(m_imsGroupInfo.m_szBulletin);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case SET_GROUPINFO_NAME:
                setTitle("群名");
                m_editText.setText(m_imsGroupInfo.m_szGroupName);
                m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            default:
                finish();
        }

        m_editText.requestFocus();
    }

    private void OnBtnOK() {
        switch (m_sSetType) {
            case SET_GROUPINFO_THEME:
                OnSetTheme();
                break;
            // The type value does nothing on submit, matching PrepareUI closing the screen for it.
            case SET_GROUPINFO_TYPE:
                break;
            case SET_GROUPINFO_BULLETIN:
                OnSetBulletin();
                break;
            case SET_GROUPINFO_NAME:
                OnSetName();
                break;
        }
    }

    // 群简介
    private void OnSetTheme() {
        // The group object is updated before the request, so after a failed request the in-memory
        // copy keeps the new text but is never posted.
        m_imsGroupInfo.m_szTheme = m_editText.getText().toString();
        SetGroupInfo("grouptheme", m_imsGroupInfo.m_szTheme);
    }

    // 群名称
    private void OnSetName() {
        String szGroupName = m_editText.getText().toString();
        // Only the name is rejected when empty; the introduction and bulletin may be cleared.
        if (StringUtils.isEmpty(szGroupName)) {
            toast("群名称不能为空！");
            return;
        }
        m_imsGroupInfo.m_szGroupName = szGroupName;
        SetGroupInfo("groupname", m_imsGroupInfo.m_szGroupName);
    }

    // 群公告
    private void OnSetBulletin() {
        m_imsGroupInfo.m_szBulletin = m_editText.getText().toString();
        SetGroupInfo("groupbulletin", m_imsGroupInfo.m_szBulletin);
    }


    // 修改群信息
    private void SetGroupInfo(String szType, String szValue) {
        IGroupResource iGroupResource = UtilHttpRequest.getIGroupResource();
        // szType names the server-side field, such as "groupname". The group id is sent as a
        // decimal string together with the app-wide session id.
        UtilModel.FetchMap(this, iGroupResource.SetGroupInfo(szType, szValue, m_imsGroupInfo.m_ulGroupID + "", MyApplication.m_szSessionId), new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> map) {
                try {
                    // A reply without a "ret" entry throws here and is caught, ending in the same
                    // retry toast as a non-ok reply or a request failure. Posting the edited group
                    // object informs EventBus subscribers of the change before the screen closes.
                    if (map.get("ret").equals("ok")) {
                        EventBus.getDefault().post(m_imsGroupInfo);
                        finish();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    } else {
                        CMTool.toast("系统异常，请重试！");
                    }
                } catch (Exception ex) {
                    CMTool.toast("系统异常，请重试！");
                }

            }

            @Override
            public void onFailure(String msg) {
                CMTool.toast("系统异常，请重试！");
            }
        });
    }
}
