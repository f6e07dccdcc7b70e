/*
 * Checks that the new password was entered the same way twice. It packs the password with the
 * stored user_name and the old password from the intent, encrypts the JSON into a token and sends
 * updatePwd. The submit button is disabled only once a token exists. It is re-enabled on server
 * code "1" or on a network failure. Only a success overwrites user_password in SetMgr and
 * finishes.
 */
package cn.jalvira.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.XDNModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.aes.AesUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.UtilModel;

import retrofit2.Call;

/**
 * 修改密码（设置 → 修改密码，原密码已在对话框中核对，经extra oldPwd传入）。
 * 输入两次新密码，以JSON{username, oldpassword, password}用Cmd.XDNKey做AES加密后作为token提交；
 * 成功后保存新密码（自动登录用）并返回。
 */
public class MySettingUpdatePwdActivity extends BaseActivity {

    private String m_szOldPwd;
    private EditText m_editNewPwd;
    private EditText m_editNewPwdAgain;
    private TextView m_textSubmit;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_setting_update_pwd;
    }

    @Override
    protected void initVariables() {
        m_szOldPwd = getIntent().getStringExtra("oldPwd");
        // A missing extra becomes an empty string, so the JSON always carries an oldpassword
        // property.
        if (m_szOldPwd == null) {
            m_szOldPwd = "";
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("修改密码");
        m_editNewPwd = (EditText) findViewById(R.id.edit_new_pwd);
        m_editNewPwdAgain = (EditText) findViewById(R.id.edit_new_pwd_again);
        m_textSubmit = (TextView) findViewById(R.id.text_submit);
        m_textSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void submit() {
        final String password = m_editNewPwd.getText().toString();
        // Counts untrimmed characters: "abc12" is rejected, "abc 12" is accepted.
        if (password.length() < 6) {
            toast("密码不能少于6位");
            return;
        }
        if (!password.equals(m_editNewPwdAgain.getText().toString())) {
            toast("两次输入的密码不一致");
            return;
        }
        JsonObject object = new JsonObject();
        // The username comes from SetMgr key "user_name", which is an empty string when the key is
        // absent.
        object.addProperty("username", SetMgr.GetString("user_name", ""));
        object.addProperty("oldpassword", m_szOldPwd);
        object.addProperty("password", password);
        String token;
        try {
            token = AesUtil.aesEncrypt(object.toString(), Cmd.XDNKey);
        } catch (Exception e) {
            toast("修改失败，请稍后重试！");
            return;
        }
        m_textSubmit.setEnabled(false);
        Call<XDNModel> call = UtilHttpRequest.getIJNXDNResource().updatePwd(token, "zh");
        UtilModel.FetchObject(this, call, new ResultObjectCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                XDNModel model = (XDNModel) result;
                // Code "1" is a rejection and shows the server message; any other code is success.
                if ("1".equals(model.getCode())) {
                    toast(model.getMsg());
                    m_textSubmit.setEnabled(true);
                    return;
                }
                // The stored password changes only after the server accepted the new one.
                SetMgr.PutString("user_password", password);
                toast("密码修改成功");
                finish();
            }

            @Override
            public void onFailure(String result) {
                toast("网络请求异常，请稍后重试！");
                m_textSubmit.setEnabled(true);
            }
        });
    }
}
