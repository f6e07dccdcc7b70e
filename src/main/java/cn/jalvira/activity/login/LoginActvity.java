/*
 * Signs a user in from a name and password form, then either opens the main screen or returns a
 * result to the caller. Login hands the typed credentials to the application with a connect
 * callback, and the application's packet broadcast also reaches this activity, whose LOGIN reply
 * is handled in OnLogin. Both paths share the progress dialog and the login button's enabled
 * state, so each path re-enables the button or closes the activity. Packet listening starts in
 * initVariables and stops in onDestroy. Returning from registration (request code 10) refills the
 * form and logs in automatically.
 */
package cn.jalvira.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.main.MainActivity;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.impl.IMCImpl;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.SwitchButton;

import io.rong.imlib.RongIMClient;

public class LoginActvity extends BaseActivity implements IPacketNotify {

    /**
     * Set from the "mark" extra. When it equals "login", a successful OnLogin returns RESULT_OK
     * with a reverse slide, and m_bLogBackIn is not consulted.
     */
    private String m_szMark = "";

    private EditText m_editUserName;
    private EditText m_editPassword;
    private TextView m_buttonLogin;
    private TextView m_buttonPsd;
    private SwitchButton m_checkboxVisible;

    private ProgressDialog m_progressDialog;

    private MyApplication m_application;
    /**
     * From the "logbackin" extra, default false. Only read in OnLogin when m_szMark is not
     * "login".
     */
    private boolean m_bLogBackIn = false;
    private IMCImpl m_IMCImpl;

    /**
     * From the "result" extra. When it is "login", the connect callback's success hands RESULT_OK
     * back through the launching intent instead of starting MainActivity.
     */
    private String m_szRequestCode = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initVariables() {
        // The thread policy only logs disk and network access on this thread. The VM policy below
        // ends the process when a leaked SQLite object is detected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmpolicy);
        m_application = (MyApplication) getApplication();
        // From here until onDestroy, OnC2SReceivedPacket is called for packets the application
        // forwards to its listeners.
        m_application.AddPacketNotifyListener(this);
        if (getIntent().getStringExtra("mark") != null) {
            m_szMark = getIntent().getStringExtra("mark");
        }
        m_bLogBackIn = getIntent().getBooleanExtra("logbackin", false);
        if (getIntent().getStringExtra("result") != null) {
            m_szRequestCode = getIntent().getStringExtra("result");
        }
        m_IMCImpl = new IMCImpl(m_application);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used by action_Right1. If either saved field is empty, it
        // returns silently without logging in.
        if (requestCode == 10) { //注册
            m_editUserName.setText(SetMgr.GetString("user_login_name", ""));
            m_editPassword.setText(SetMgr.GetString("user_password", ""));
            if (m_editUserName.getText().length() == 0) {
                return;
            }
            if (m_editPassword.getText().length() == 0) {
                return;
            }
            // Disabling the button blocks a second login while the dialog shows. The cancel button
            // re-enables it but does not withdraw the request Login already sent.
            m_buttonLogin.setEnabled(false);
            m_progressDialog = new ProgressDialog(LoginActvity.this);
            m_progressDialog.setMessage("登录中...");
            m_progressDialog.setCancelable(false);
            m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_progressDialog.dismiss();
                    m_buttonLogin.setEnabled(true);
                }
            });
            m_progressDialog.show();
            Login();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("登录");

        setShowRight1(true);
        setTvRight1("注册");

        m_editUserName = (EditText) findViewById(R.id.edit_username);
        m_editPassword = (EditText) findViewById(R.id.edit_password);
        m_buttonLogin = (TextView) findViewById(R.id.button_login);
        m_buttonPsd = (TextView) findViewById(R.id.button_password);
        m_checkboxVisible = (SwitchButton) findViewById(R.id.checkbox_visible);

        // Both values are written by a successful OnLogin. They are empty strings when nothing was
        // saved.
        m_editUserName.setText(SetMgr.GetString("user_name", ""));
        m_editPassword.setText(SetMgr.GetString("user_password", ""));

        m_buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first empty field, so only one toast appears at a time.
                if (m_editUserName.getText().length() == 0) {
                    toast("请输入用户名");
                    return;
                }
                if (m_editPassword.getText().length() == 0) {
                    toast("请输入密码");
                    return;
                }
                m_buttonLogin.setEnabled(false);
                m_progressDialog = new ProgressDialog(LoginActvity.this);
                m_progressDialog.setMessage("登录中...");
                m_progressDialog.setCancelable(false);
                m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_progressDialog.dismiss();
                        m_buttonLogin.setEnabled(true);
                    }
                });
                m_progressDialog.show();
                Login();
            }
        });

        // Starts RegisterActivity with flag "1" through jumpActivity, not for a result, so
        // onActivityResult never refills the form after this route.
        m_buttonPsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActvity.this, RegisterActivity.class);
                intent.putExtra("flag","1");
                jumpActivity(intent);
            }
        });

        // Checked shows the password as plain text, and unchecked masks it again.
        m_checkboxVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    m_editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else{
                    m_editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character, for example at index 6 for a
                // six-character password.
                m_editPassword.setSelection(m_editPassword.getText().toString().length());
                m_checkboxVisible.setChecked(isChecked);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket packet) {
        // Both values are dereferenced with equals, so a packet must carry a namespace and a
        // command.
        String Xns = packet.GetXns();
        String Cmd = packet.GetCmd();
        if (Xns.equals("XNS_IM") && Cmd.equals("LOGIN")) {
            OnLogin(packet);
        }
    }

    @Override
    public void action_Right1(View v){
        // Request code 10 selects the auto-login branch in onActivityResult when registration
        // returns.
        startActivityForResult(new Intent(LoginActvity.this, RegisterActivity.class), 10);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void Login() {
        // Sends the current field text, not a saved copy. The boolean true is passed through to
        // the application unchanged.
        m_application.OldLoginHttp(m_editUserName.getText().toString(), m_editPassword.getText().toString(), true, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                // Compares m_szRequestCode, not m_szMark, so this path and OnLogin can end
                // differently for the same launch.
                if (!m_szRequestCode.equals("login")) {
                    startActivity(new Intent(LoginActvity.this, MainActivity.class));
                } else {
                    setResult(Activity.RESULT_OK, getIntent());
                }
                finish();
            }

            @Override
            public void onTokenIncorrect() {
                // Dismisses only a showing dialog. If the user already cancelled, the button was
                // re-enabled then.
                if (m_progressDialog != null && m_progressDialog.isShowing()) {
                    m_progressDialog.dismiss();
                    m_buttonLogin.setEnabled(true);
                }
                toast("服务器连接失败，请重试！");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (m_progressDialog != null && m_progressDialog.isShowing()) {
                    m_progressDialog.dismiss();
                    m_buttonLogin.setEnabled(true);
                }
                // A null error code still resets the UI but shows no toast.
                if (errorCode != null) {
                    toast("服务器连接失败，请重试！");
                }
            }
        });
    }

    private void OnLogin(CmdPacket packet) {
        // The UI is reset before the result is checked, so every outcome leaves the form usable
        // again.
        m_buttonLogin.setEnabled(true);
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
        }
        // 0 is success, 3 is reported as an unknown account, and 4 as a wrong password. Every
        // failure calls Logout on the application before the toast.
        short result = packet.GetAttribUS("ret");
        if (result == 3) {
            ((MyApplication) getApplication()).Logout();
            toast("您输入的帐号不存在");
            return;
        } else if (result == 4) {
            ((MyApplication) getApplication()).Logout();
            toast("您输入的密码错误");
            return;
        } else if (result == 0) {
            String userName = m_editUserName.getText().toString();
            String password = m_editPassword.getText().toString();
            // Credentials are stored only on ret 0. initViews prefills the form from these keys
            // next time.
            SetMgr.PutString("user_name", userName);
            SetMgr.PutString("user_password", password);
            SetMgr.PutBoolean("user_login", true);
            // Three outcomes. Mark "login" returns a result with a reverse slide. Otherwise
            // logbackin true starts MainActivity with a forward slide, and false returns
            // RESULT_OK. Each outcome then finishes.
            if (!m_szMark.equals("login")) {
                if (m_bLogBackIn) {
                    startActivity(new Intent(LoginActvity.this, MainActivity.class));
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    setResult(Activity.RESULT_OK, new Intent());
                }
            } else {
                setResult(Activity.RESULT_OK, new Intent());
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
            finish();
            return;
        }
        ((MyApplication) getApplication()).Logout();
        toast("您输入的帐号或密码错误");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the application from calling OnLogin on a destroyed activity and its
        // views.
        m_application.RemovePacketNotifyListener(this);
    }

}
