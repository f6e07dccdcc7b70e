/*
 * Shows one company's profile for the user id passed in the intent and offers dial, SMS and in-app
 * chat shortcuts to it. initVariables creates a placeholder company that holds only that id.
 * loadData fetches the profile, and on success the first list entry replaces the placeholder and
 * fills the text views. The click handlers read whichever m_company is current, so before the
 * fetch returns they see only the placeholder.
 */
package cn.jalvira.activity.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsCompany;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.List;

public class CompanyActivity extends BaseActivity {
	private MyApplication m_application;
	/**
	 * Starts as a placeholder holding only m_ulUserID and is replaced whole by the fetched
	 * company, whose own user id the chat button then uses.
	 */
	private ImsCompany m_company;

	private TextView m_textName;
	private TextView m_textBrief;
	private TextView m_textIndustry;
	private TextView m_textField;
	private TextView m_textScope;
	private TextView m_textProduct;
	private TextView m_textAddress;
	private LinearLayout m_layoutCall;
	private LinearLayout m_layoutSMS;
	private LinearLayout m_layoutIM;

	@Override
	public int getMainLayout() {
		return R.layout.activity_company;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_company = new ImsCompany();
		m_company.m_ulUserID = getIntent().getLongExtra("userid", 0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("企业详情");
		m_textName = (TextView) findViewById(R.id.text_name);
		m_textBrief = (TextView) findViewById(R.id.text_brief);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		m_textField = (TextView) findViewById(R.id.text_field);
		m_textScope = (TextView) findViewById(R.id.text_scope);
		m_textProduct = (TextView) findViewById(R.id.text_product);
		m_textAddress = (TextView) findViewById(R.id.text_address);
		m_layoutCall = (LinearLayout) findViewById(R.id.layout_call);// "tel" 拨号
		m_layoutSMS = (LinearLayout) findViewById(R.id.layout_sms);// "sms" 短信
		m_layoutIM = (LinearLayout) findViewById(R.id.layout_im);

		m_layoutCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The button acts when either number is present, and the office telephone is
				// preferred; with an empty telephone and mobile 138, it dials tel:138.
				if (!StringUtils.isEmpty(m_company.m_strTelephone)
						|| !StringUtils.isEmpty(m_company.m_strMobile)) {
					String szMobile = "";
					if (!m_company.m_strTelephone.equals("")) {
						szMobile = m_company.m_strTelephone;
					} else if (!m_company.m_strMobile.equals("")) {
						szMobile = m_company.m_strMobile;
					}
					// ACTION_DIAL only opens the dialer with the number filled in, and the user
					// must still place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + szMobile));
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});

		m_layoutSMS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// SMS goes only to the mobile number; the office telephone is never used here.
				if (m_company.m_strMobile == null || m_company.m_strMobile.equals("")) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("sms_body", "");
				intent.putExtra("address", m_company.m_strMobile);

				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutIM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A user who is not logged in is sent to the login screen; opening a chat with
				// one's own id does nothing.
				if (m_application.IsLogin()) {
					long ulToUserID = m_company.m_ulUserID;
					if (ulToUserID == m_application.GetLocalUserID())
						return;
					CMTool.jumpContact(CompanyActivity.this, ulToUserID);
				} else {
					Intent intent = new Intent(CompanyActivity.this, LoginActvity.class);
					jumpActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadData() {
		GetCompanyInfo();
	}

	// 获取用户企业信息
	private void GetCompanyInfo() {
		TechnologyViewModel.FetchCompanyInfo(this, UtilHttpRequest.getITechnologyResource().FetchCompanyInfo(m_company.m_ulUserID), new ResultArrayCallBack() {

			@Override
			public void onSuccess(@SuppressWarnings("rawtypes") List list) {
				// Only the first list element is used; on success the callback takes the list to
				// be non-empty.
				m_company = (ImsCompany) list.get(0);
				OnFetchCompanyInfo();
				updateSuccessView();
			}

			@Override
			public void onFailure(String error) {
				// An empty-result code still shows the page, with the fields left blank; any other
				// failure returns without calling updateSuccessView.
				if (error != null && error.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					updateSuccessView();
				}
			}
		});
	}

	// 显示企业信息
	private void OnFetchCompanyInfo() {
		m_textName.setText(m_company.m_strCorpname);
		m_textBrief.setText(m_company.m_strIntro);
		m_textIndustry.setText(m_company.m_strIndustry);
		m_textField.setText(m_company.m_strTechfield);
		m_textScope.setText(m_company.m_strScope);
		m_textProduct.setText(m_company.m_strProduct);
		m_textAddress.setText(m_company.m_strRegAddress);
	}
}
