/*
 * Shows the question-help screen: an explanation dialog on entry, a login/certification panel, a
 * dial-out row and two rows that open a web page inside MainWebActivity. Login comes from
 * MyApplication.IsLogin() and certification from the "user_certification" value in SetMgr. The two
 * question rows open the same list URL and differ only in the "flag" extra. The login button
 * either starts login or opens the company registration page through auth().
 */
package cn.jalvira.activity.homePage.question;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.UseExplainDialogUtils;
import cn.jalvira.utils.impl.SetMgr;

public class QuestionActivity extends BaseActivity {

	private TextView mLoginBtn;
	private LinearLayout mLoginLayout;
    private MyApplication m_application;

	@Override
	public int getMainLayout() {
		return R.layout.activity_question;
	}

	@Override
	protected void initVariables() {
        // The last argument is false here and true in the right-button handler; what that flag
        // changes is decided inside UseExplainDialogUtils.
        UseExplainDialogUtils.showDialog(this,"wenti", "问题通",  "连线济宁政务服务热线，在线解决企业经营问题、项目进度问题。", false);
        m_application = (MyApplication) getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("问题通");
        setShowRight1(true);
        setRight1TvDrawableLeft("说明",R.mipmap.ic_explain);
        mLoginBtn = (TextView) findViewById(R.id.btn_login);
        mLoginLayout = (LinearLayout) findViewById(R.id.layout_login);
        m_textRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UseExplainDialogUtils.showDialog(QuestionActivity.this,"wenti", "问题通",  "连线济宁政务服务热线，在线解决企业经营问题、项目进度问题。", true);
            }
        });
        // The panel's visibility is set once, when the views are built. Only the value "0" counts
        // as certified, so a missing value, which defaults to "1", counts as not certified. A
        // certified user's panel is hidden; an uncertified user sees the button relabelled for
        // certification; a logged-out user sees it unchanged.
        if (m_application.IsLogin())
        {
            if (SetMgr.GetString("user_certification", "1").equals("0"))
            {
            		mLoginLayout.setVisibility(View.GONE);
            }
            else{
            	mLoginBtn.setText("立即认证");
            }
        }

        findViewById(R.id.layout_telephone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //给固定电话打电话
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "0000-0000000");
                intent.setData(data);
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_operate_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on every click, so a login made after the screen opened is seen here. It
                // needs a login, then certification "0"; failing either shows its own toast.
                if (m_application.IsLogin())
                {   
                    if (SetMgr.GetString("user_certification", "1").equals("0"))
                    {
                        Intent m_Intent = new Intent(QuestionActivity.this,MainWebActivity.class);
                        // An unset user name defaults to "", which leaves the query ending in
                        // "username=".
                        m_Intent.putExtra("weburl",Cmd.HttpXDNUrls + "zh/toQyPrombleList?username=" + SetMgr.GetString("user_name",""));
                        m_Intent.putExtra("title", "详情");
                        m_Intent.putExtra("flag","企业经营问题");
                        m_Intent.putExtra("showShare", false);
                        jumpActivity(m_Intent);
                    }
                    else{
                    	toast("您还未认证，无法查看此功能！");
                    }
                }
                else{
                    toast("您还未登录，无法查看此功能！");
                }
            }
        });
        
        findViewById(R.id.layout_schedule_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_application.IsLogin())
                {   
                    if (SetMgr.GetString("user_certification", "1").equals("0"))
                    {
                        Intent m_Intent = new Intent(QuestionActivity.this,MainWebActivity.class);
                        m_Intent.putExtra("weburl",Cmd.HttpXDNUrls + "zh/toQyPrombleList?username=" + SetMgr.GetString("user_name",""));
                        m_Intent.putExtra("title", "详情");
                        // Same URL and extras as the business-operation row; only this "flag"
                        // value differs.
                        m_Intent.putExtra("flag","项目进度问题");
                        m_Intent.putExtra("showShare", false);
                        jumpActivity(m_Intent);
                    }
                    else{
                    	toast("您还未认证，无法查看此功能！");
                    }
                }
                else{
                    toast("您还未登录，无法查看此功能！");
                }
            }
        });
        
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged in and uncertified opens registration. Logged in and certified does
                // nothing, since that panel is already hidden. Logged out opens the login screen.
                if (m_application.IsLogin())
                {
                    if (!SetMgr.GetString("user_certification", "1").equals("0"))
                    {
                        auth();
                    }
                }
                else
                {
                    Intent i = new Intent(QuestionActivity.this, LoginActvity.class);
                    jumpActivity(i);
                }
            }
        });
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	private void auth() {
		// Reached only from the login button, for a logged-in user whose certification is not "0".
		Intent m_Intent = new Intent(this,MainWebActivity.class);
        m_Intent.putExtra("title", "详情");
        m_Intent.putExtra("showShare", false);
    	String weburl = Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", "");
        m_Intent.putExtra("weburl", weburl);
        jumpActivity(m_Intent);
	}
}
