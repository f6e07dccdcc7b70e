/*
 * Settings hub that sends each row to another screen, requires login for password change and
 * feedback, and handles logout. The password row first asks for the current password in a
 * DialogUpdatePwd and compares it with the stored user_password before opening
 * MySettingUpdatePwdActivity. Logout runs in this order: clear the push client ID, log out the
 * application, wipe in-memory user data through ResetUserData and EmptyLocalUserinfo, clear the
 * static session id and the saved credentials in SetMgr, then finish with result code 100.
 */
package cn.jalvira.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.dialog.DialogUpdatePwd;
import cn.jalvira.model.ImsSysMsgItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.IDialogAlertListener;
import cn.jalvira.utils.impl.SetMgr;

/**
 * 设置（设置中心）
 */
public class MySettingActivity extends BaseActivity {
    private RelativeLayout m_layoutNotice;
    private RelativeLayout m_layoutClear;
    private RelativeLayout m_layoutTraffic;
    private RelativeLayout m_layoutContact;
    private RelativeLayout m_layoutFeedback;
    private RelativeLayout m_setAboutLayout;
    private RelativeLayout layoutUpdatepwd;
    private TextView m_btnLogout;

    /**
     * Cached in initVariables; ResetUserData and EmptyLocalUserinfo depend on it being set before
     * any logout click.
     */
    private MyApplication m_app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_app = ((MyApplication) getApplication());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("设置");

        m_layoutNotice = (RelativeLayout) findViewById(R.id.layout_notice);
        layoutUpdatepwd= (RelativeLayout) findViewById(R.id.layout_updatepwd);
        m_layoutClear = (RelativeLayout) findViewById(R.id.layout_clear);
        m_layoutTraffic = (RelativeLayout) findViewById(R.id.layout_traffic);
        m_layoutContact = (RelativeLayout) findViewById(R.id.layout_contact);
        m_layoutFeedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        m_setAboutLayout = (RelativeLayout) findViewById(R.id.set_about_layout);
        m_btnLogout = (TextView) getViewById(R.id.btn_logout);

        // Logout button visibility is decided once, from the login state at the time the views are
        // built.
        if (!m_app.IsLogin()) {
            m_btnLogout.setVisibility(View.GONE);
        } else {
            m_btnLogout.setVisibility(View.VISIBLE);
        }

        // 消息接收
        m_layoutNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MySettingActivity.this, MySettingNoticeActivity.class));
            }
        });
        layoutUpdatepwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to LoginActvity instead of seeing the
                // password dialog.
                if (!((MyApplication) getApplication()).IsLogin()) {
                    jumpActivity(new Intent(MySettingActivity.this, LoginActvity.class));
                    return;
                }
                IDialogAlertListener listener = new IDialogAlertListener() {
                    @Override
                    public void onDialogOk(Dialog dialog, Object obj) {
                        // The entered value (obj, turned into text) must equal the saved password
                        // exactly. On a match the dialog closes and the old password goes on as
                        // the oldPwd extra; on a mismatch the dialog stays open and a toast is
                        // shown.
                        String oldPwd=SetMgr.GetString("user_password","");
                        if (oldPwd.equals(""+obj)){
                            dialog.cancel();
                            //修改密码
                            Intent intent=new Intent(MySettingActivity.this, MySettingUpdatePwdActivity.class);
                            intent.putExtra("oldPwd",oldPwd);
                            startActivity(intent);
                        }else {
                            toast("密码错误，请重新输入");
                            return;
                        }

                    }
                    @Override
                    public void onDialogCancel(Dialog dialog, Object obj) {
                        dialog.cancel();
                    }

                    @Override
                    public void onDialogControl(Dialog dialog, Object obj) {

                    }

                    @Override
                    public void onDialogCreate(Dialog dialog, Object obj) {

                    }
                };
                //修改密码的dialog
                Dialog dialog=new DialogUpdatePwd(MySettingActivity.this,listener);
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
            }
        });

        // 清除缓存
        m_layoutClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MySettingActivity.this, ClearsMessageActivity.class));
            }
        });

        // 流量统计
        m_layoutTraffic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MySettingActivity.this, SetTrafficStatsActivity.class));
            }
        });

        // 联系客服
        m_layoutContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                jumpActivity(intent);
            }
        });

        // 意见反馈
        m_layoutFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FeedbackActivity submits the session id, so this row first requires login and
                // otherwise goes to LoginActvity.
                if (!((MyApplication) getApplication()).IsLogin()) {
                    jumpActivity(new Intent(MySettingActivity.this, LoginActvity.class));
                    return;
                }

                jumpActivity(new Intent(MySettingActivity.this, FeedbackActivity.class));
            }
        });

        // 关于...
        m_setAboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MySettingActivity.this, MyAboutActivity.class));
            }
        });

        // 注销
        m_btnLogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MySettingActivity.this);
                builder.setTitle("退出登录");
                builder.setMessage("退出当前用户登录？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Runs only after the user confirms. The push client ID is cleared and the
                        // app logs out before local data and the stored user_name, user_password
                        // and user_login values are reset.
                        MyApplication app = (MyApplication) getApplication();
                        app.m_IMCImpl.SetGetuiClientID("");
                        app.Logout();

                        ResetUserData();

                        MyApplication.m_szSessionId = "";
                        SetMgr.PutString("user_name", "");
                        SetMgr.PutString("user_password", "");
                        SetMgr.PutBoolean("user_login", false);

                        // The launching screen receives result code 100 when logout is confirmed
                        // and this page finishes.
                        setResult(100);
                        finish();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * Resets app data through InitAppData, blanks the local user's profile strings, and sets the
     * system message count to zero. A null message item is skipped.
     */
    private void ResetUserData() {
        // 重置应用数据
        m_app.InitAppData();

        // 清空本地用户数据
        EmptyLocalUserinfo();

        // 清零系统消息数
        ImsSysMsgItem sysMsg = m_app.m_IMCImpl.GetSysMsgItem();
        if (sysMsg != null) {
            sysMsg.m_nMsgCount = 0;
        }
    }

    /**
     * Blanks the name, email and phone fields of the local user info; nothing happens when
     * GetLocalUserInfo returns null.
     */
    private void EmptyLocalUserinfo() {
        ImsUserInfo userInfo = m_app.m_IMCImpl.GetLocalUserInfo();
        if (userInfo != null) {
            userInfo.m_szNickName = "";
            userInfo.m_szUserName = "";
            userInfo.m_szRealName = "";
            userInfo.m_szEmail = "";
            userInfo.m_szMobile = "";
            userInfo.m_szTelephone = "";
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_setting;
    }
}
