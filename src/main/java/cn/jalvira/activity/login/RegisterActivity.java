/*
 * One screen serves both sign-up and password reset, chosen once from the "flag" extra. In reset
 * mode the region and username inputs are hidden and the region list is never fetched. getCode and
 * submit check the input, build a JsonObject, turn it into a token with encrypt, and send it
 * through post. post re-enables the button that started the request when the request fails, and
 * otherwise runs the success Runnable. A finished sign-up returns RESULT_OK to the caller.
 */
package cn.jalvira.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.RegisterAreaModel;
import cn.jalvira.model.XDNModel;
import cn.jalvira.popupwindow.PopupWindowRegisterArea;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.aes.AesUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 注册（登录页“注册”，requestCode 10）与找回密码（extra flag="1"）。
 * 手机号取验证码，注册时另填所属地区、用户名和密码；成功后把用户名和密码存入SetMgr，登录页据此自动登录。
 * 请求内容以JSON组织，用Cmd.XDNKey做AES加密后作为token提交。
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Set only in initVariables; every later branch between reset and sign-up reads it.
     */
    private boolean m_bRetrieve = false;
    private TextView m_textRegion;
    private EditText m_editMobile;
    private EditText m_editCode;
    private TextView m_textGetCode;
    private EditText m_editUserName;
    private EditText m_editPassword;
    private EditText m_editPasswordAgain;
    private TextView m_textSubmit;
    /**
     * Starts empty and is replaced only when the region request returns data; showRegion refuses
     * to open while it is empty.
     */
    private List<RegisterAreaModel.RegionCode> m_listRegion = new ArrayList<>();
    /**
     * Null until the user picks a region; submit blocks sign-up while it is null.
     */
    private RegisterAreaModel.RegionCode m_region;
    /**
     * Kept so onDestroy can cancel the countdown; each sent code replaces the reference.
     */
    private CountDownTimer m_timer;

    @Override
    public int getMainLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initVariables() {
        m_bRetrieve = "1".equals(getIntent().getStringExtra("flag"));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_bRetrieve ? "找回密码" : "注册");
        m_textRegion = (TextView) findViewById(R.id.text_region);
        m_editMobile = (EditText) findViewById(R.id.edit_mobile);
        m_editCode = (EditText) findViewById(R.id.edit_code);
        m_textGetCode = (TextView) findViewById(R.id.text_get_code);
        m_editUserName = (EditText) findViewById(R.id.edit_username);
        m_editPassword = (EditText) findViewById(R.id.edit_password);
        m_editPasswordAgain = (EditText) findViewById(R.id.edit_password_again);
        m_textSubmit = (TextView) findViewById(R.id.text_submit);
        if (m_bRetrieve) {
            findViewById(R.id.layout_region).setVisibility(View.GONE);
            m_editUserName.setVisibility(View.GONE);
            m_editPassword.setHint("请输入新密码");
            m_textSubmit.setText("重置密码");
        }
        m_textRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegion(v);
            }
        });
        m_textGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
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
        // Reset mode has no region picker, so it returns before the region request.
        if (m_bRetrieve) {
            return;
        }
        Call<RegisterAreaModel> call = UtilHttpRequest.getIJNXDNResource().getRegisterArea();
        UtilModel.FetchObject(this, call, new ResultObjectCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                // A result of another type, or one with no data, keeps the old empty list and
                // shows no toast here. The user is only told when they later tap the region field.
                if (result instanceof RegisterAreaModel && ((RegisterAreaModel) result).getData() != null) {
                    m_listRegion = ((RegisterAreaModel) result).getData();
                }
            }

            @Override
            public void onFailure(String result) {
                toast("获取地区失败");
            }
        });
    }

    private void showRegion(View anchor) {
        if (m_listRegion.isEmpty()) {
            toast("获取地区失败");
            return;
        }
        PopupWindowRegisterArea popup = new PopupWindowRegisterArea(this, anchor, 0.7f, null,
                m_textRegion.getText().toString(), m_listRegion) {
            @Override
            public void SelectType(RegisterAreaModel.RegionCode type) {
                // The chosen RegionCode is stored for submit, and its name replaces the label that
                // is passed to the next popup.
                m_region = type;
                m_textRegion.setText(type.getName());
            }
        };
        popup.showAsDropDown(anchor, 0, 0, Gravity.NO_GRAVITY);
    }

    private String mobile() {
        // Only the ends are trimmed, so the 11-character check counts inner characters: "138 0000
        // 00" passes.
        return m_editMobile.getText().toString().trim();
    }

    private void getCode() {
        if (mobile().length() != 11) {
            toast("请输入正确的手机号");
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("mobile", mobile());
        // "1" requests a reset code and "0" a sign-up code, mirroring the intent flag.
        object.addProperty("flag", m_bRetrieve ? "1" : "0");
        // Disabled before the request to block repeated taps. post re-enables it on failure;
        // otherwise the timer's onFinish re-enables it after 60 seconds.
        m_textGetCode.setEnabled(false);
        post(UtilHttpRequest.getIJNXDNResource().getCode(encrypt(object), "zh"), new Runnable() {
            @Override
            public void run() {
                toast("验证码已发送");
                m_timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division shows whole seconds left, so 45500 ms shows as "45秒".
                        m_textGetCode.setText(millisUntilFinished / 1000 + "秒");
                    }

                    @Override
                    public void onFinish() {
                        m_textGetCode.setText("获取验证码");
                        m_textGetCode.setEnabled(true);
                    }
                }.start();
            }
        }, m_textGetCode);
    }

    private void submit() {
        // The password is not trimmed, so spaces count toward the six-character minimum. The
        // checks run in order, and the first failure shows a toast and stops.
        String password = m_editPassword.getText().toString();
        if (mobile().length() != 11) {
            toast("请输入正确的手机号");
            return;
        }
        if (m_editCode.getText().length() == 0) {
            toast("请输入验证码");
            return;
        }
        // Region and username are required only for sign-up.
        if (!m_bRetrieve && m_region == null) {
            toast("请选择所属地区");
            return;
        }
        if (!m_bRetrieve && m_editUserName.getText().toString().trim().length() == 0) {
            toast("请输入用户名");
            return;
        }
        if (password.length() < 6) {
            toast("密码不能少于6位");
            return;
        }
        if (!password.equals(m_editPasswordAgain.getText().toString())) {
            toast("两次输入的密码不一致");
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("mobile", mobile());
        object.addProperty("code", m_editCode.getText().toString().trim());
        object.addProperty("password", password);
        m_textSubmit.setEnabled(false);
        // Reset sends only the mobile, code and password, then finishes without setting a result.
        if (m_bRetrieve) {
            post(UtilHttpRequest.getIJNXDNResource().retrievePwd(encrypt(object), "zh"), new Runnable() {
                @Override
                public void run() {
                    toast("密码已重置，请重新登录");
                    finish();
                }
            }, m_textSubmit);
            return;
        }
        final String userName = m_editUserName.getText().toString().trim();
        object.addProperty("username", userName);
        object.addProperty("region", m_region.getCode());
        post(UtilHttpRequest.getIJNXDNResource().register(encrypt(object), "zh"), new Runnable() {
            @Override
            public void run() {
                toast("注册成功");
                SetMgr.PutString("user_login_name", userName);
                // Stores the text in the password field when the response arrives, not the local
                // variable checked earlier.
                SetMgr.PutString("user_password", m_editPassword.getText().toString());
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, m_textSubmit);
    }

    /**
     * Any encryption exception yields an empty string, and the request is still sent with that
     * token.
     */
    private String encrypt(JsonObject object) {
        try {
            return AesUtil.aesEncrypt(object.toString(), Cmd.XDNKey);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 提交请求：返回code为"1"时提示服务器信息并恢复按钮，否则执行成功处理。
     */
    private void post(Call<XDNModel> call, final Runnable onSuccess, final View button) {
        UtilModel.FetchObject(this, call, new ResultObjectCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to XDNModel. Code "1" means rejection with a server message;
                // any other code, null included, counts as success.
                XDNModel model = (XDNModel) result;
                if ("1".equals(model.getCode())) {
                    toast(model.getMsg());
                    button.setEnabled(true);
                } else {
                    onSuccess.run();
                }
            }

            @Override
            public void onFailure(String result) {
                toast("网络请求异常，请稍后重试！");
                button.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops updating the label after the screen is destroyed.
        if (m_timer != null) {
            m_timer.cancel();
        }
        super.onDestroy();
    }
}
