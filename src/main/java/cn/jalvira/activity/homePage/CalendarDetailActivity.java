/*
 * Shows one policy notice from intent extras set by CalendarActivity: title, area, time, status
 * and remark. Two rows act on it. The detail row opens NewsViewActivity with the policy ID. The
 * consult row opens a contact screen for a signed-in user, or the login screen otherwise.
 * initVariables reads the extras, initViews finds the views, and loadData fills them and sets the
 * click handlers.
 */
package cn.jalvira.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;

public class CalendarDetailActivity extends BaseActivity {
	private MyApplication m_application;
	private TextView m_textArea;
	private TextView m_textTime;
	private TextView m_textStatus;
	private TextView m_textRemark;
	private TextView m_textTitle;
	private ImageView m_imageStatus;
	private LinearLayout m_layoutDetail;
	private LinearLayout m_layoutConsult;
	private String m_strArea;
	private String m_strTime;
	private String m_strUrl;
	private String m_strType;
	private String m_strRemark;
	private String m_strTilte;

	private String m_szPolicyID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initVariables() {
		// Read once here; the consult handler uses it to check sign-in state at click time.
		m_application = (MyApplication)getApplication();
		m_strTilte = getIntent().getStringExtra("title");
		m_strArea = getIntent().getStringExtra("area");
		m_strTime = getIntent().getStringExtra("time");
		m_strType = getIntent().getStringExtra("type");
		m_strRemark = getIntent().getStringExtra("remark");
		m_strUrl = getIntent().getStringExtra("url");
		m_szPolicyID = getIntent().getStringExtra("policyid");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("项目详情");
		m_textArea = (TextView)findViewById(R.id.text_area);
		m_textTime = (TextView)findViewById(R.id.text_time);
		m_textTitle = (TextView)findViewById(R.id.text_title);
		m_textStatus = (TextView)findViewById(R.id.text_status);
		m_textRemark = (TextView)findViewById(R.id.text_remark);
		m_imageStatus = (ImageView)findViewById(R.id.image_status);
		m_layoutDetail = (LinearLayout)findViewById(R.id.layout_detail);
		m_layoutConsult = (LinearLayout)findViewById(R.id.layout_consult);
	}

	@Override
	protected void loadData() {
		// The icon is chosen by exact status text; other values set no image here.
		if(m_strType!=null){
			if(m_strType.equals("未开始")){
				m_imageStatus.setImageResource(R.mipmap.calendar_start);
			}else if(m_strType.equals("申报中")){
				m_imageStatus.setImageResource(R.mipmap.calendar_going);
			}else if(m_strType.equals("截止")){
				m_imageStatus.setImageResource(R.mipmap.calendar_end);
			}
		}
		m_textStatus.setText(m_strType);
		m_textTitle.setText(m_strTilte);
		// length() is called without a null check, so "area" and "time" must be present;
		// CalendarActivity always sets both, never null.
		if(m_strArea.length()>0){
			m_textArea.setText("地区："+ m_strArea);
		}
		if(m_strTime.length()>0){
			m_textTime.setText("起止时间："+ m_strTime);
		}
		// A missing or empty remark leaves the remark view as the layout defines it.
		if(m_strRemark !=null && !m_strRemark.equals("")){
			m_textRemark.setText(m_strRemark);
		}
		m_layoutDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String m_szNewsID=m_szPolicyID.substring(m_szPolicyID.lastIndexOf("id=")+3);
				System.out.println("newsid:"+m_szNewsID);
				Intent intent = new Intent(CalendarDetailActivity.this, NewsViewActivity.class);
				// The full policy ID string is passed as "web_newsid".
				intent.putExtra("web_newsid", ""+m_szPolicyID);
				jumpActivity(intent);
			}
		});
		m_layoutConsult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-in is checked on each click, so signing in later takes effect without
				// reopening this screen.
				if(m_application.IsLogin()) {
					CMTool.jumpContact(CalendarDetailActivity.this, Cmd.OnlineUserId);
				}else {
					Intent it = new Intent(CalendarDetailActivity.this, LoginActvity.class);
					// The "mark" extra is set to "login" for the login screen.
					it.putExtra("mark", "login");
					startActivity(it);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		updateSuccessView();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_calendar_detail;
	}
}
