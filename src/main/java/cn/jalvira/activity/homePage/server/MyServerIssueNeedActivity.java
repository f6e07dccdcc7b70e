/*
 * Runs a form screen that publishes a new demand or edits an existing one. Most fields are edited
 * in separate text or category screens. Their results come back through onActivityResult, and the
 * deadline comes from a wheel date picker dialog. Save and submit both build a
 * ServerNeedListEntity and pass it to updateCGPatent, which validates it and sends AddDemand
 * through UtilModel.FetchMap. New demands also need an SMS code: OnSendCode generates it locally,
 * CallSendCode sends it over SOAP on a worker thread, and UpdateUITask runs a 60-second resend
 * countdown. m_szCode and m_szMobileTemp link the code to the phone number it was sent to.
 */
package cn.jalvira.activity.homePage.server;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.vendor.timeutils.ScreenInfo;
import cn.jalvira.vendor.timeutils.WheelMain;
import cn.jalvira.viewModel.UtilModel;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Demand form screen; it is read-only when opened with isGone set.
 */
public class MyServerIssueNeedActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; each must stay
	 * distinct because the branches there test only requestCode and RESULT_OK.
	 */
	private final static int FLAG_CHOOSE_TYPE = 1;
	private final static int FLAG_CHOOSE_NAME = 2;
	private final static int FLAG_CHOOSE_DESCRIBE = 3;
	private final static int FLAG_CHOOSE_PRICE = 5;
	private final static int FLAG_CHOOSE_EMAIL = 6;
	private final static int FLAG_CHOOSE_SERVERDESCRIBE = 7;
	private final static int FLAG_CHOOSE_PHONE = 8;

	// 分类
	private RelativeLayout m_layoutType;
	private TextView m_textType;
	// 需求方名称
	private RelativeLayout m_layoutName;
	private TextView m_textName;
	// 需求简述
	private RelativeLayout m_layoutDescribe;
	private TextView m_textDescribe;
	// 截止时间
	private RelativeLayout m_layoutTime;
	private TextView m_textTime;
	// 价格
	private RelativeLayout m_layoutPrice;
	private TextView m_textPrice;

	// 邮箱
	private RelativeLayout m_layoutEmail;
	private TextView m_textEmail;
	// 联系电话
	private RelativeLayout m_layoutPhone;
	private TextView m_textPhone;
	// 验证码
	private EditText m_editCode;
	private TextView m_textSendcode;
	private RelativeLayout m_layoutCode;

	// 是否紧急
	private RelativeLayout m_layoutIsurgent;
	private ImageView m_imageIsurgent;
	// 需求详细信息
	private RelativeLayout m_layoutServerDescribe;
	private TextView m_textServerDescribe;
	private LinearLayout m_layoutFoot;
	// 保存
	private LinearLayout m_layoutSave;
	// 提交
	private LinearLayout m_layoutPost;

	private ImageView m_imgPost;
	private TextView m_textPost;

	/**
	 * Category ids sent as kind1 and kind2; they come from the edited entity or from the category
	 * chooser, and either one empty blocks saving.
	 */
	private String m_kind1 = "";
	private String m_kind2 = "";
	private MyApplication m_application;

	/**
	 * Null means a new demand; non-null means editing, which changes the title and skips the SMS
	 * code check in updateCGPatent.
	 */
	private ServerNeedListEntity m_entity = null;
	/**
	 * Stays empty for a new demand and is sent as the id argument of AddDemand; onBtnCancel only
	 * reports a result when it is non-empty.
	 */
	private String m_Id = "";
	/**
	 * Set only after the server accepts a save or submit; onBtnCancel reads it to decide whether
	 * the caller gets RESULT_OK.
	 */
	private boolean m_isChange = false;
	private WheelMain m_wheelMain;

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		Intent it = getIntent();
		// The demand being edited, if any; absent means a new one.
		m_entity = (ServerNeedListEntity) it
				.getParcelableExtra("item");
		// When true, initViews hides the footer and disables every editable row, leaving a
		// view-only form.
		m_isGone = it.getBooleanExtra("isGone", false);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The title depends on m_entity, so initVariables must run before this.
		if (m_entity == null)
			setTitle("发布需求");
		else
			setTitle("编辑需求");
		m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
		m_textName = (TextView) findViewById(R.id.text_name);
		m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
		m_textType = (TextView) findViewById(R.id.text_type);
		m_layoutDescribe = (RelativeLayout) findViewById(R.id.layout_describe);
		m_textDescribe = (TextView) findViewById(R.id.text_describe);
		m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
		m_textTime = (TextView) findViewById(R.id.text_time);
		m_layoutPrice = (RelativeLayout) findViewById(R.id.layout_price);
		m_textPrice = (TextView) findViewById(R.id.text_price);

		m_layoutEmail = (RelativeLayout) findViewById(R.id.layout_email);
		m_textEmail = (TextView) findViewById(R.id.text_email);
		m_layoutPhone = (RelativeLayout) findViewById(R.id.layout_phone);
		m_textPhone = (TextView) findViewById(R.id.text_phone);

		m_editCode = (EditText) findViewById(R.id.edit_code);
		m_layoutCode = (RelativeLayout) findViewById(R.id.layout_code);
		m_textSendcode = (TextView) findViewById(R.id.text_sendcode);

		m_layoutIsurgent = (RelativeLayout) findViewById(R.id.layout_isurgent);
		m_imageIsurgent = (ImageView) findViewById(R.id.image_isurgent);
		m_layoutServerDescribe = (RelativeLayout) findViewById(R.id.layout_server_describe);
		m_textServerDescribe = (TextView) findViewById(R.id.text_server_describe);

		m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
		m_layoutSave = (LinearLayout) findViewById(R.id.layout_save);
		m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
		m_imgPost = (ImageView) findViewById(R.id.img_post);
		m_textPost = (TextView) findViewById(R.id.text_post);

		// Read-only mode disables the rows and buttons and hides the code row, so no listener
		// below can fire.
		if (m_isGone) {
			m_layoutFoot.setVisibility(View.GONE);
			m_layoutType.setEnabled(false);
			m_layoutName.setEnabled(false);
			m_layoutTime.setEnabled(false);
			m_layoutDescribe.setEnabled(false);
			m_layoutPrice.setEnabled(false);
			m_layoutEmail.setEnabled(false);
			m_layoutPhone.setEnabled(false);
			m_layoutServerDescribe.setEnabled(false);

			m_layoutSave.setEnabled(false);
			m_layoutPost.setEnabled(false);
			m_layoutIsurgent.setEnabled(false);
			m_textSendcode.setEnabled(false);
			m_layoutCode.setVisibility(View.GONE);
		}
		// Opens the category chooser with the current label, limited to a single choice; the label
		// and kind ids come back under FLAG_CHOOSE_TYPE.
		m_layoutType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyServerIssueNeedActivity.this,
						MyServerSelectTypeActivity.class);
				intent.putExtra(
						"GET_INDUSTRY",
						StringUtils.getEditText(m_textType));
				intent.putExtra("isOnlyOne", true);
				startActivityForResult(intent, FLAG_CHOOSE_TYPE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		m_layoutName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyServerIssueNeedActivity.this,
						MyserverSetTextActivity.class);
				// One generic text editor serves every text field: SET_TYPE picks the field and
				// SET_TEXT carries the current value, and the edited text returns under SET_TEXT.
				intent.putExtra("SET_TYPE", MyserverSetTextActivity.SET_NAME);
				intent.putExtra("SET_TEXT",
						StringUtils.getEditText(m_textName));
				startActivityForResult(intent, FLAG_CHOOSE_NAME);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		m_layoutTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The deadline has no sub-screen; getTime opens a date dialog that writes straight
				// into m_textTime.
				getTime(m_textTime);
			}
		});
		m_layoutDescribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyServerIssueNeedActivity.this,
						MyserverSetTextActivity.class);
				intent.putExtra("SET_TYPE", MyserverSetTextActivity.SET_DESCRIBE);
				intent.putExtra("SET_TEXT", StringUtils.getEditText(m_textDescribe));
				startActivityForResult(intent, FLAG_CHOOSE_DESCRIBE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		m_layoutPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyServerIssueNeedActivity.this,
						MyserverSetTextActivity.class);
				intent.putExtra("SET_TYPE", MyserverSetTextActivity.SET_PRICE);
				intent.putExtra("SET_TEXT",
						StringUtils.getEditText(m_textPrice));
				startActivityForResult(intent, FLAG_CHOOSE_PRICE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		m_layoutEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyServerIssueNeedActivity.this,
						MyserverSetTextActivity.class);
				intent.putExtra("SET_TYPE", MyserverSetTextActivity.SET_EMAIL);
				intent.putExtra("SET_TEXT",
						StringUtils.getEditText(m_textEmail));
				startActivityForResult(intent, FLAG_CHOOSE_EMAIL);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		m_layoutPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyServerIssueNeedActivity.this,
						MyserverSetTextActivity.class);
				intent.putExtra("SET_TYPE", MyserverSetTextActivity.SET_PHONE);
				intent.putExtra("SET_TEXT",
						StringUtils.getEditText(m_textPhone));
				startActivityForResult(intent, FLAG_CHOOSE_PHONE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		m_layoutServerDescribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyServerIssueNeedActivity.this,
						MyserverSetTextActivity.class);
				intent.putExtra("SET_TYPE", MyserverSetTextActivity.SET_NEEDDESCRIBE);
				intent.putExtra("SET_TEXT",
						StringUtils.getEditText(m_textServerDescribe));
				startActivityForResult(intent, FLAG_CHOOSE_SERVERDESCRIBE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		m_layoutSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The publish type must be set before the request because the response callback
				// reads it later to choose its branch; this handler matches the submit one except
				// for this value.
				m_publishtype = "save";
				ServerNeedListEntity info = new ServerNeedListEntity(
						new CmdPacket());
				info.m_szKind1 = m_kind1;
				info.m_szKind2 = m_kind2;
				// The landline comes from the logged-in user's profile, not from the form.
				info.m_szTell = m_application.m_IMCImpl.GetLocalUserInfo().m_szTelephone;
				info.m_szMobile = StringUtils.getEditText(m_textPhone);
				info.m_szRequireName = StringUtils.getEditText(m_textName);
				info.m_szTitle = StringUtils.getEditText(m_textDescribe);
				info.m_szClosetime = StringUtils.getEditText(m_textTime);
				info.m_szPriceStr = StringUtils.getEditText(m_textPrice);
				info.m_szEmail = StringUtils.getEditText(m_textEmail);
				// Urgency is kept as the icon's selected state and sent as "1" or "0".
				info.m_szIsurgent = m_imageIsurgent.isSelected() ? "1" : "0";
				info.m_szContent = StringUtils.getEditText(m_textServerDescribe);

				updateCGPatent(info);
			}
		});
		m_layoutPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_publishtype = "submit";
				ServerNeedListEntity info = new ServerNeedListEntity(
						new CmdPacket());
				info.m_szKind1 = m_kind1;
				info.m_szKind2 = m_kind2;
				info.m_szTell = m_application.m_IMCImpl.GetLocalUserInfo().m_szTelephone;
				info.m_szMobile = StringUtils.getEditText(m_textPhone);
				info.m_szRequireName = StringUtils.getEditText(m_textName);
				info.m_szTitle = StringUtils.getEditText(m_textDescribe);
				info.m_szClosetime = StringUtils.getEditText(m_textTime);
				info.m_szPriceStr = StringUtils.getEditText(m_textPrice);
				info.m_szEmail = StringUtils.getEditText(m_textEmail);
				info.m_szIsurgent = m_imageIsurgent.isSelected() ? "1" : "0";
				info.m_szContent = StringUtils.getEditText(m_textServerDescribe);

				updateCGPatent(info);
			}
		});
		m_layoutIsurgent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The image's selected state works as a checkbox toggle.
				if (m_imageIsurgent.isSelected())
					m_imageIsurgent.setSelected(false);
				else
					m_imageIsurgent.setSelected(true);
			}
		});
		m_textSendcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SEND_CODE becomes the SOAP method name used in CallSendCode.
				OnSendCode(SEND_CODE);
			}
		});
	}

	@Override
	protected void loadData() {
		MyApplication aplication = (MyApplication) getApplication();
		String szRealName = "";
		// The requester name defaults to the real name, or to the nickname when the real name is
		// empty; editing overwrites it below.
		if (StringUtils.isEmpty(aplication.GetLocalUserInfo().m_szRealName)) {
			szRealName = aplication.GetLocalUserInfo().m_szNickName;
		} else {
			szRealName = aplication.GetLocalUserInfo().m_szRealName;
		}
		m_textName.setText(szRealName);
		updateSuccessView();
		if (m_entity != null) {
			m_Id = m_entity.m_szUid;
			m_kind1 = m_entity.m_szKindid1;
			m_kind2 = m_entity.m_szKindid2;
			m_textType.setText(m_entity.m_szKind1 + "-" + m_entity.m_szKind2);
			m_textName.setText(m_entity.m_szRequireName);
			m_textDescribe.setText(m_entity.m_szTitle);
			// The stored close time is parsed as a long outside any try block, so it must be
			// numeric, and CMTool formats it for display.
			m_textTime.setText(CMTool.getAllTimesDate(Long
					.parseLong(m_entity.m_szClosetime)));
			// A price that cannot be formatted is ignored, and the price field keeps its previous
			// text.
			try {
				m_textPrice.setText("" + StringUtils.getFormatDouble(m_entity.m_szPrice));
			} catch (Exception e) {
			}
			m_textEmail.setText(m_entity.m_szEmail);
			m_textPhone.setText(m_entity.m_szMobile);
			// Seeding the temp number with the saved mobile treats the existing number as already
			// verified.
			m_szMobileTemp = m_entity.m_szMobile;
			// Only the exact string "1" marks the demand as urgent.
			m_imageIsurgent.setSelected(m_entity.m_szIsurgent.equals("1") ? true
					: false);
			m_textServerDescribe.setText(m_entity.m_szContent);
		}
	}

	private String m_publishtype = "";

	private void updateCGPatent(final ServerNeedListEntity info) {
		// Refreshes the shared phone field used by the checks below. The checks run in order, and
		// the first failure shows a toast and returns without any request.
		m_szMobile = StringUtils.getEditText(m_textPhone);
		if (info.m_szKind1.length() == 0 || info.m_szKind2.length() == 0) {
			toast("请选择选择需求分类！");
			return;
		}
		if (info.m_szRequireName.length() == 0) {
			toast("请填写需求方名称！");
			return;
		}

		// Lengths are String.length() counts, so a 31-character name is rejected and a
		// 30-character one passes.
		if (info.m_szRequireName.length() > 30) {
			toast("需求方名称字数在30个以内！");
			return;
		}
		if (info.m_szTitle.length() == 0) {
			toast("请填写需求简述！");
			return;
		}
		// The short description allows 1 to 25 characters; 26 is rejected.
		if (info.m_szTitle.length() > 25) {
			toast("需求简述字数在25个以内！");
			return;
		}
		if (info.m_szClosetime.length() == 0) {
			toast("请选择截止时间！");
			return;
		}
		if (info.m_szEmail.length() == 0) {
			toast("请填写邮箱！");
			return;
		}
		// Format checking is left to CMTool.getIsEmail once the field is known to be non-empty.
		if (!CMTool.getIsEmail(info.m_szEmail)) {
			toast("请填写正确格式邮箱！");
			return;
		}
		/** 需要手机验证 */
		if (m_szMobile.equals("")) {
			toast("请填写手机号");
			return;
		}
		/**
		 * 新发布的需求须校验已发送的验证码
		 */
		if (m_entity == null) {
			// The entered code must equal the code generated in OnSendCode. m_szCode is empty
			// until a code is sent, but an empty entry is rejected first, so no request goes out
			// before a code exists.
			if (m_editCode.getText().toString().equals("")
					|| !m_szCode.equals(m_editCode.getText().toString())) {
				toast("请填写正确的验证码");
				return;
			}
			// The phone must still be the number the code went to; changing it after sending
			// forces a new code.
			if (!m_szMobile.equals(m_szMobileTemp)) {
				toast("手机号改变，请重新填写手机号和验证码");
				return;
			}
		}
		if (info.m_szContent.length() == 0) {
			toast("请填写需求详细信息！");
			return;
		}

		// The detail text needs 20 to 600 characters inclusive; 19 is rejected, and 20 or 600
		// pass.
		if (info.m_szContent.length() < 20 || info.m_szContent.length() > 600) {
			toast("需求详细信息字数限制20~600字！");
			return;
		}
		// Both buttons stop taking clicks while the request is pending, which stops a double send.
		// Failure paths turn them back on; the success paths leave the screen instead.
		m_layoutPost.setClickable(false);
		m_layoutSave.setClickable(false);
		// An empty located province or city falls back to fixed defaults.
		String szProvice = StringUtils.isEmpty(MyApplication.m_szLocationProvince) ? ("山东")
				: MyApplication.m_szLocationProvince;
		String szCity = StringUtils.isEmpty(MyApplication.m_szLocationCity) ? ("济宁")
				: MyApplication.m_szLocationCity;
		// A trailing province or city suffix character is removed, so a value like "X省" is sent as
		// "X".
		if (szProvice.endsWith("省")) {
			szProvice = szProvice.substring(0, szProvice.length() - 1);
		}
		if (szCity.endsWith("市")) {
			szCity = szCity.substring(0, szCity.length() - 1);
		}

		// FetchMap sends the AddDemand call and hands the parsed response map, or a failure
		// reason, to the callback below.
		UtilModel.FetchMap(
				this,
				UtilHttpRequest.getIServerResource().AddDemand(m_Id, // id
						MyApplication.m_szSessionId,// session
						info.m_szTitle, // title
						szProvice, // provice
						szCity,// city
						info.m_szEmail,// email
						info.m_szContent,// content
						info.m_szKind1,// kind1
						info.m_szKind2,// kind2
						"" + info.m_szPriceStr,// price 可空
						info.m_szTell,// tel
						info.m_szMobile,// mobile
						info.m_szRequireName,// requirename
						info.m_szClosetime,// closetime
						info.m_szIsurgent, // isurgent 1 0
						m_publishtype),// publishtype
				new ResultStringCallBack() {

					@Override
					public void onFailure(String reason) {
						m_layoutPost.setClickable(true);
						m_layoutSave.setClickable(true);
						toast("网络请求异常，请稍后重试！");
					}

					@Override
					public void onSuccess(Map<String, String> map) {
						// "ok" means accepted, and the action then depends on whether this was a
						// save or a submit.
						if (map.get("ret").equals("ok")) {
							if ("save".equals(m_publishtype)) {
								m_isChange = true;
								toast("保存成功");
								// A saved new demand jumps to the list screen with type "1",
								// clearing screens above it; a saved edit returns RESULT_OK to the
								// caller instead.
								if (m_entity == null) {
									Intent intent = new Intent(
											MyServerIssueNeedActivity.this,
											MyServerIssueListActivity.class);
									intent.putExtra("type", "1");
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									jumpActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.putExtra("type", "1");
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									setResult(RESULT_OK, intent);
								}
								// Closing here sets RESULT_OK for edits, because m_isChange is
								// already true.
								onBtnCancel();
							} else {
								// A submit shows a review notice, and the screen closes only when
								// it is confirmed.
								new AlertDialog.Builder(
										MyServerIssueNeedActivity.this)
										.setTitle("提示")
										.setMessage("您发布的需求信息将在1-2个工作日内完成审核，请耐心等待")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														m_isChange = true;
														onBtnCancel();
													}
												}).show();
							}
						} else if (map.get("ret").equals("Error")
								&& map.get("error").equals("Auth Error")) {
							toast("请重新登录");
							Intent intent = new Intent(
									MyServerIssueNeedActivity.this,
									LoginActvity.class);
							intent.putExtra("mark", "login");
							jumpActivity(intent);
						} else {
							toast("提交失败");
							m_layoutPost.setClickable(true);
							m_layoutSave.setClickable(true);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that returns result code 100 sends the user to login and closes this
		// form, whatever the request was.
		if (resultCode == 100) {
			startActivity(new Intent(this, LoginActvity.class));
			this.finish();
		} else if (requestCode == FLAG_CHOOSE_TYPE
				&& resultCode == RESULT_OK) {
			// 获取信息类别
			if (null != data) {
				String type = data.getStringExtra("SET_INDUSTRY");
				// Kind ids are only replaced when the returned label differs from the shown one,
				// so picking the same category keeps the current ids.
				if (!StringUtils.getEditText(m_textType).equals(type)) {
					m_textType.setText(type);
					m_kind1 = data.getStringExtra("kind1");
					m_kind2 = data.getStringExtra("kind2");
				}
			}
		} else if (requestCode == FLAG_CHOOSE_NAME
				&& resultCode == RESULT_OK) {
			if (null != data)
				m_textName.setText(data.getStringExtra("SET_TEXT"));
		} else if (requestCode == FLAG_CHOOSE_DESCRIBE
				&& resultCode == RESULT_OK) {
			if (null != data)
				m_textDescribe.setText(data.getStringExtra("SET_TEXT"));
		} else if (requestCode == FLAG_CHOOSE_PRICE
				&& resultCode == RESULT_OK)
			if (null != data) {
				m_textPrice.setText(data.getStringExtra("SET_TEXT"));
			}
		// A new if chain starts here, but because request codes are distinct, at most one branch
		// across both chains matches.
		if (requestCode == FLAG_CHOOSE_EMAIL && resultCode == RESULT_OK) {
			if (null != data) {
				m_textEmail.setText(data.getStringExtra("SET_TEXT"));
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			if (null != data) {
				m_textPhone.setText(data.getStringExtra("SET_TEXT"));
			}
		} else if (requestCode == FLAG_CHOOSE_SERVERDESCRIBE
				&& resultCode == RESULT_OK) {
			if (null != data) {
				m_textServerDescribe.setText(data.getStringExtra("SET_TEXT"));
			}
		}
	}

	/**
	 * Builds the wheel picker and sets it from the field's current yyyy-MM-dd value, or from now
	 * when the field is empty. Any parse error is swallowed, and the dialog still opens.
	 * Confirming writes the chosen date back into timeview only when it is later than now.
	 */
	private void getTime(final TextView timeview) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		m_wheelMain = new WheelMain(timepickerview, false);
		m_wheelMain.screenheight = screenInfo.getHeight();
		try {
			Calendar calendar = Calendar.getInstance();
			// This isEmpty overload takes the TextView itself and checks its text.
			if (!StringUtils.isEmpty(timeview)) {
				SimpleDateFormat dateFormat1 = new SimpleDateFormat(
						"yyyy-MM-dd");
				calendar.setTime(dateFormat1.parse(StringUtils
						.getEditText(timeview)));
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.HOUR gives the 12-hour clock value, while the field holds only a date, so
			// time parts come from midnight or from now.
			int hours = calendar.get(Calendar.HOUR);
			int minute = calendar.get(Calendar.MINUTE);
			m_wheelMain.initDateTimePicker(year, month, day, hours, minute);

		} catch (Exception e) {

		}
		new AlertDialog.Builder(MyServerIssueNeedActivity.this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SimpleDateFormat dateFormat1 = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									Date selectDate = dateFormat1
											.parse(m_wheelMain.getTime());
									long currentTimeMillis = new Date()
											.getTime();
									// The picked date parses to midnight, so choosing today is
									// always earlier than now and is rejected; tomorrow is the
									// earliest accepted deadline.
									if (currentTimeMillis < selectDate
											.getTime()) {
										String time = m_wheelMain.getTime();
										timeview.setText(time);
									} else {
										toast("截止时间必须大于当前时间");
									}
								} catch (ParseException e) {
									e.printStackTrace();
									toast("时间选取异常请重试！");
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@Override
	public void onBtnCancel() {
		// Only an edited demand that was saved or submitted reports RESULT_OK, which lets the
		// caller know to refresh.
		if (!StringUtils.isEmpty(m_Id) && m_isChange)
			setResult(RESULT_OK, new Intent());

		super.onBtnCancel();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_issue_need;
	}

	/******************** 发送验证码 ***********************/
	private ProgressDialog m_progressDialog;
	/**
	 * The locally generated verification code, compared against the user's entry in
	 * updateCGPatent.
	 */
	private String m_szCode = "";
	/**
	 * SOAP endpoint for SMS sending, built on the app's base HTTP address.
	 */
	private final String SERVICE_MSG_URL = cn.jalvira.utils.Cmd.HttpUrl + "SendMsg/SendMsgWebService.asmx";
	private final String SERVICE_NS = "http://tempuri.org/";
	private FutureTask<Object> m_futureTask;
	/**
	 * Used as both the SOAP operation name and the SOAPAction suffix.
	 */
	private final String SEND_CODE = "Send";
	private boolean m_isGone = false;
	/**
	 * The phone number most recently read from the form, which CallSendCode uses as the recipient.
	 */
	private String m_szMobile = "";
	/**
	 * The phone number the last code was sent to, or the stored number when editing.
	 */
	private String m_szMobileTemp = "";

	private void OnSendCode(String szText) {
		m_szMobile = StringUtils.getEditText(this.m_textPhone);
		// The number must first be 6 to 20 digits only, then it must pass CMTool.getIsMobile.
		if (!m_szMobile.matches("^\\d{6,20}$")) {
			toast("请填写正确的手机号");
			return;
		}
		if (!CMTool.getIsMobile(m_szMobile)) {
			toast("请填写正确的手机号");
			return;
		}
		// Records the number the code is being sent to, so updateCGPatent can detect a later
		// change.
		m_szMobileTemp = m_szMobile;
		// A random value from 0 to 9999, zero-padded to four digits; 42 becomes "0042".
		m_szCode = String.format("%04d", new SecureRandom().nextInt(10000));
		m_progressDialog = new ProgressDialog(MyServerIssueNeedActivity.this);
		m_progressDialog.setMessage("正在发送验证码，请稍等...");
		m_progressDialog.setCancelable(false);
		m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialog.show();
		// The SOAP call runs on its own thread through a FutureTask, so its result can be fetched
		// once it is done.
		m_futureTask = new FutureTask<Object>(new CallSendCode(szText));
		new Thread(m_futureTask).start();
		// The send link stays unclickable until the send fails or the countdown ends.
		m_textSendcode.setClickable(false);
		// This watcher thread loops until the task is done, then dismisses the spinner. It
		// prepares a Looper so toast and AsyncTask can be used from it, and runs Looper.loop in
		// finally so this thread keeps processing messages afterwards.
		new Thread() {
			public void run() {
				// 等待发送任务结束
				while (true) {
					if (m_futureTask.isDone())
						break;
				}
				m_progressDialog.dismiss();
				try {
					Looper.prepare();
					String szRes = (String) m_futureTask.get();
					// Any reply containing "success" counts as sent; the "0" returned when there
					// is no response counts as failure.
					boolean isStatus = szRes.contains("success");
					if (isStatus) {
						toast("验证码已发送至您的手机，请注意查收");
						// Starts the 60-second countdown, which turns the send link back on when
						// it ends.
						UpdateUITask m_task = new UpdateUITask();
						m_task.execute();
					} else {
						toast("发送失败");
						m_textSendcode.setClickable(true);
					}
				} catch (Exception e) {
					m_textSendcode.setClickable(true);
					e.printStackTrace();
				} finally {
					Looper.loop();
				}
			};
		}.start();
	}

	private class UpdateUITask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Counts 60 down to 1, publishing after each one-second sleep, so the label reads from
			// 60 down to 1 over about a minute before onPostExecute restores it.
			for (int i = 60; i != 0; i--) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(String.valueOf(i));
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			m_textSendcode.setText(String.format("重新获取(%s)", values[0]));
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			m_textSendcode.setClickable(true);
			m_textSendcode.setText("点击获取");
			super.onPostExecute(result);
		}
	}

	private class CallSendCode implements Callable<Object> {
		/**
		 * The method name for the SOAPAction; OnSendCode passes SEND_CODE here.
		 */
		String m_szSendText = "";

		public CallSendCode(String szText) {
			m_szSendText = szText;
		}

		@Override
		public Object call() throws Exception {
			// 调用webservice
			String strResult = "";
			final String methodName = m_szSendText;
			int soapVersion = SoapEnvelope.VER12;
			HttpTransportSE transportSE = new HttpTransportSE(SERVICE_MSG_URL);
			transportSE.debug = true;
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					soapVersion);
			// The JSON payload reads m_szMobile and m_szCode from the activity when the call runs,
			// so both must be set before the task starts.
			JSONObject jb = new JSONObject();
			String InfoId = "";
			try {
				jb.put("UserType", 0);
				jb.put("SendUserId", 0);// 发送用户编号
				jb.put("SendTime", "");// 发送时间
				jb.put("ReceivePhoneNumber", m_szMobile);// 接收的手机号码
				jb.put("PlatForm", "Android");// 发送消息来源平台
				jb.put(
						"Content",
						m_szCode
								+ "(示例平台发布需求验证，请勿将验证码提供给其他人)【示例平台】");// 短信内容
				// If building the JSON fails, InfoId stays empty and the request is still sent.
				InfoId = jb.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 服务器方法名称
			SoapObject soapObject = new SoapObject(SERVICE_NS, SEND_CODE);
			// 方法参数
			soapObject.addProperty("jsonString", InfoId);

			envelope.bodyOut = soapObject;
			// ksoap2's dotNet flag makes the envelope fit .NET web service parameter conventions.
			envelope.dotNet = true;
			transportSE.call(SERVICE_NS + methodName, envelope);
			// Returns the first property of the response body as text, or "0" when there is no
			// response.
			if (envelope.getResponse() != null) {
				SoapObject result = (SoapObject) envelope.bodyIn;
				strResult = result.getProperty(0).toString();
				System.out.println("szRes:" + strResult);
			} else {
				strResult = "0";
			}
			return strResult;
		}
	}
	/******************** 发送验证码 ***********************/
}
