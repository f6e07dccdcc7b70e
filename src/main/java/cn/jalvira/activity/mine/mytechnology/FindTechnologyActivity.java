/*
 * Lets the user fill in a technology-seeking demand form, or edit an existing one, and submit it
 * to the server as a draft or for publishing. initVariables reads an optional parcelable "model"
 * extra. initViews then either copies that model into the m_szSet* fields and views and installs
 * the edit-mode listeners, or installs the new-entry listeners. Each row opens a text or picker
 * activity with its own request code, and onActivityResult writes the returned text back into the
 * matching field, which the save and post handlers later read. An ok reply from the server posts
 * the model on the EventBus and closes the screen.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.TechnologyModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.vendor.timeutils.ScreenInfo;
import cn.jalvira.vendor.timeutils.WheelMain;
import cn.jalvira.viewModel.UtilModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindTechnologyActivity extends BaseActivity {
	private RelativeLayout m_layoutName;
	private RelativeLayout m_layoutInvestmentAmounts;
	private TextView m_TextInvestmentAmounts;
	private RelativeLayout m_layoutIndustry;
	private TextView m_TextIndustry;
	private RelativeLayout m_layoutWay;
	private TextView m_TextWay;
	private RelativeLayout m_layoutTime;
	private TextView m_TextTime;
	private RelativeLayout m_layoutDetail;
	private TextView m_textDetail;
	private TextView m_TextName;
	private LinearLayout m_layoutSave;
	private LinearLayout m_layoutPost;
	private WheelMain m_wheelMain;
	/**
	 * Request codes for startActivityForResult. Each row uses its own value so onActivityResult
	 * can route a returned result to the right field. The time row has no code because it picks
	 * its value in a dialog.
	 */
	private static final int FLAG_CHOOSE_NAME = 1;
	private static final int FLAG_CHOOSE_INVESTMENT_AMOUNTS = 2;
	private static final int FLAG_CHOOSE_DETAIL = 3;
	private static final int FLAG_CHOOSE_WAY = 4;
	private static final int FLAG_CHOOSE_INDUSTRY = 8;
	/**
	 * Current form values. They start as empty strings so the split and length checks in the save
	 * and post handlers have something to work on before the user touches a row. Each is later
	 * overwritten by onActivityResult, the time dialog or UpdatePatentInfo.
	 */
	private String m_szSetName = "";
	private String m_szSetInvestmentAmounts = "";
	private String m_szSetDetail = "";
	private String m_szSetWay = "";
	private String m_szSetTime = "";
	private String m_szSetIndustry = "";
	/**
	 * Server id of an entry created on this screen. It stays empty until addXQTechnology gets an
	 * ok reply; once it is set, addXQTechnology hands the model to updateXQTechnology with this
	 * id.
	 */
	private String m_szId = "";
	private MyApplication m_application;
	/**
	 * Entry being edited, or null when a new one is being created; initViews chooses the listener
	 * set from this.
	 */
	private TechnologyModel m_model;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		// Null when the starter passed no "model" extra, which selects new-entry mode in
		// initViews.
		m_model = (TechnologyModel) getIntent().getParcelableExtra("model");
	}


	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我找技术");
		m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
		m_layoutInvestmentAmounts = (RelativeLayout) findViewById(R.id.layout_investment_amounts);
		m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
		m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
		m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
		m_layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
		m_TextName = (TextView) findViewById(R.id.text_name);
		m_TextInvestmentAmounts = (TextView) findViewById(R.id.text_investment_amounts);
		m_TextIndustry = (TextView) findViewById(R.id.text_industry);
		m_TextWay = (TextView) findViewById(R.id.text_way);
		m_TextTime = (TextView) findViewById(R.id.text_time);
		m_layoutSave = (LinearLayout) getViewById(R.id.layout_save);
		m_layoutPost = (LinearLayout) getViewById(R.id.layout_post);
		m_textDetail = (TextView) findViewById(R.id.text_detail);

		// Edit mode fills the form from the existing entry before wiring the listeners. New-entry
		// mode starts from the empty m_szSet* defaults.
		if (m_model != null)
		{
			UpdatePatentInfo();
		}
		else
		{
			InitListeners();
		}

	}

	@Override
	protected void loadData() {
		// Nothing is fetched here; the form already holds its starting values from initViews.
		updateSuccessView();
	}

	/**
	 * New-entry listeners. Each row click passes the field's current value to the editor activity
	 * so it opens prefilled. The save and post buttons build a fresh TechnologyModel and hand it
	 * to addXQTechnology.
	 */
	private void InitListeners()
	{
		m_layoutName.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_NAME);
				intent.putExtra("SET_TEXT", m_szSetName);
				startActivityForResult(intent, FLAG_CHOOSE_NAME);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

			}
		});
		//我想投资的金额
		m_layoutInvestmentAmounts.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_INVESTMENT_AMOUNTS);
				intent.putExtra("SET_TEXT", m_szSetInvestmentAmounts);
				startActivityForResult(intent, FLAG_CHOOSE_INVESTMENT_AMOUNTS);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutDetail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_DETAIL);
				intent.putExtra("SET_TEXT", m_szSetDetail);
				startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		m_layoutTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// The time row opens a dialog instead of an activity, so its result goes straight
				// into m_szSetTime and the view.
				getTime(m_TextTime);
			}
		});
		m_layoutIndustry.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,SetIndustryTopActivity.class);
				// The current comma-separated industries are sent so the picker can start from
				// them; the reply replaces m_szSetIndustry as a whole.
				intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
				startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

			}
		});
		m_layoutWay.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,SetWayActivity.class);
				// The current cooperation types go out under the key SET_TYPE and come back under
				// SET_WAY_TYPE in onActivityResult.
				intent.putExtra("SET_TYPE", m_szSetWay);
				startActivityForResult(intent, FLAG_CHOOSE_WAY);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutSave.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {

				// Save sends publish type "01", which addXQTechnology reports as a saved draft,
				// and the post button below sends "02". Apart from that, both handlers build the
				// same model.
				TechnologyModel model = new TechnologyModel();
				model.m_szType = "我找技术";
				model.m_szTitle = m_szSetName;

				// Turns the comma-separated industries into a JSON array of objects, e.g. "A,B"
				// becomes [{"industry1":"A"},{"industry1":"B"}]. An empty string still splits into
				// one empty element, giving [{"industry1":""}], but validation rejects the empty
				// m_szIndustry before any request is sent.
				String[] split = m_szSetIndustry.split(",");
				JSONArray jsonArray = new JSONArray();
				for (String s : split) {
					JSONObject j = new JSONObject();
					try {
						j.put("industry1", s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(j);
				}
				model.m_szIndustryJson = jsonArray.toString();
				model.m_szIndustry = m_szSetIndustry;

				// Same conversion for cooperation types, keyed "type". The request passes the
				// plain m_szCooperationType string; this JSON copy only stays on the model.
				split = m_szSetWay.split(",");
				jsonArray = new JSONArray();
				for (String s : split) {
					JSONObject j = new JSONObject();
					try {
						j.put("type", s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(j);
				}
				model.m_szCooperationTypeJson = jsonArray.toString();
				model.m_szCooperationType = m_szSetWay;
				model.m_szInvestment = m_szSetInvestmentAmounts;
				// The deadline is stored as the text picked in the dialog; postEvent later
				// converts it to seconds.
				model.m_ulDeadlineTime = m_szSetTime;
				model.m_szContent = m_szSetDetail;
				model.m_szPublishType = "01";

				addXQTechnology(model);
			}
		});

		m_layoutPost.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				TechnologyModel model = new TechnologyModel();
				model.m_szType = "我找技术";
				model.m_szTitle = m_szSetName;


				String[] split = m_szSetIndustry.split(",");
				JSONArray jsonArray = new JSONArray();
				for (String s : split) {
					JSONObject j = new JSONObject();
					try {
						j.put("industry1", s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(j);
				}
				model.m_szIndustryJson = jsonArray.toString();
				model.m_szIndustry = m_szSetIndustry;

				split = m_szSetWay.split(",");
				jsonArray = new JSONArray();
				for (String s : split) {
					JSONObject j = new JSONObject();
					try {
						j.put("type", s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(j);
				}
				model.m_szCooperationTypeJson = jsonArray.toString();
				model.m_szCooperationType = m_szSetWay;
				model.m_szInvestment = m_szSetInvestmentAmounts;
				model.m_ulDeadlineTime = m_szSetTime;
				model.m_szContent = m_szSetDetail;
				model.m_szPublishType = "02";

				addXQTechnology(model);
			}
		});
	}

	/**
	 * Copies the existing entry into the form state and views, then installs the edit-mode
	 * listeners. It needs the views bound first, which is why initViews calls it last.
	 */
	private void UpdatePatentInfo()
	{
		m_szSetName = m_model.m_szTitle;
		m_szSetDetail = m_model.m_szContent;
		m_szSetIndustry = m_model.m_szIndustry;
		m_szSetInvestmentAmounts = m_model.m_szInvestment;
		m_szSetWay = m_model.m_szCooperationType;
		// The deadline is multiplied by 1000 before formatting, so m_ulDeadlinedate is read here
		// as seconds, the unit postEvent also fills it in.
		m_szSetTime = CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000);


		m_TextName.setText(m_model.m_szTitle);
		m_textDetail.setText(m_model.m_szContent);
		m_TextInvestmentAmounts.setText(m_model.m_szInvestment);
		m_TextIndustry.setText(m_model.m_szIndustry);
		m_TextWay.setText(m_model.m_szCooperationType);
		m_TextTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000));


		InitUpdateListeners();
	}

	/**
	 * Edit-mode listeners. The row handlers match the new-entry ones, but save and post write
	 * straight into m_model, which keeps its m_szID, and submit through updateXQTechnology.
	 */
	private void InitUpdateListeners()
	{
		m_layoutName.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_NAME);
				intent.putExtra("SET_TEXT", m_szSetName);
				startActivityForResult(intent, FLAG_CHOOSE_NAME);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

			}
		});
		//我想投资的金额
		m_layoutInvestmentAmounts.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_INVESTMENT_AMOUNTS);
				intent.putExtra("SET_TEXT", m_szSetInvestmentAmounts);
				startActivityForResult(intent, FLAG_CHOOSE_INVESTMENT_AMOUNTS);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutDetail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_DETAIL);
				intent.putExtra("SET_TEXT", m_szSetDetail);
				startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		m_layoutTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				getTime(m_TextTime);
			}
		});
		m_layoutIndustry.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,SetIndustryTopActivity.class);
				intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
				startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

			}
		});
		m_layoutWay.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this,SetWayActivity.class);
				intent.putExtra("SET_TYPE", m_szSetWay);
				startActivityForResult(intent, FLAG_CHOOSE_WAY);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_layoutSave.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {

				// Fields are written onto m_model before validation runs. The object therefore
				// keeps the edits even when updateXQTechnology rejects them and returns early.
				m_model.m_szType = "我找技术";
				m_model.m_szTitle = m_szSetName;

				String[] split = m_szSetIndustry.split(",");
				JSONArray jsonArray = new JSONArray();
				for (String s : split) {
					JSONObject j = new JSONObject();
					try {
						j.put("industry1", s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(j);
				}
				m_model.m_szIndustryJson = jsonArray.toString();
				m_model.m_szIndustry = m_szSetIndustry;

				split = m_szSetWay.split(",");
				jsonArray = new JSONArray();
				for (String s : split) {
					JSONObject j = new JSONObject();
					try {
						j.put("type", s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(j);
				}
				m_model.m_szCooperationTypeJson = jsonArray.toString();
				m_model.m_szCooperationType = m_szSetWay;
				m_model.m_szInvestment = m_szSetInvestmentAmounts;
				m_model.m_ulDeadlineTime = m_szSetTime;
				m_model.m_szContent = m_szSetDetail;
				m_model.m_szPublishType = "01";

				// The request uses m_model's own m_szID, which comes from the model that started
				// this screen.
				updateXQTechnology(m_model);
			}
		});

		m_layoutPost.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				m_model.m_szType = "我找技术";
				m_model.m_szTitle = m_szSetName;


				String[] split = m_szSetIndustry.split(",");
				JSONArray jsonArray = new JSONArray();
				for (String s : split) {
					JSONObject j = new JSONObject();
					try {
						j.put("industry1", s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(j);
				}
				m_model.m_szIndustryJson = jsonArray.toString();
				m_model.m_szIndustry = m_szSetIndustry;

				split = m_szSetWay.split(",");
				jsonArray = new JSONArray();
				for (String s : split) {
					JSONObject j = new JSONObject();
					try {
						j.put("type", s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(j);
				}
				m_model.m_szCooperationTypeJson = jsonArray.toString();
				m_model.m_szCooperationType = m_szSetWay;
				m_model.m_szInvestment = m_szSetInvestmentAmounts;
				m_model.m_ulDeadlineTime = m_szSetTime;
				m_model.m_szContent = m_szSetDetail;
				m_model.m_szPublishType = "02";

				updateXQTechnology(m_model);
			}
		});
	}




	/**
	 * A successful yyyy-MM-dd parse yields milliseconds, which are divided down to seconds, e.g.
	 * 86,400,000 ms becomes 86,400 s. If the text does not parse, the current time in seconds is
	 * used so the event is still posted.
	 */
	private void postEvent(TechnologyModel model) {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			model.m_ulDeadlinedate = simpleDateFormat.parse(
					model.m_ulDeadlineTime).getTime() / 1000;
		} catch (ParseException e) {
			model.m_ulDeadlinedate = new Date().getTime() / 1000;
			e.printStackTrace();
		}
		// Subscribers receive the same model object whose fields were sent to the server.
		EventBus.getDefault().post(model);
	}

	/**
	 * Validates in a fixed order and stops at the first failure with a toast. The title must be 1
	 * to 25 characters; industry, cooperation type and deadline must be non-empty; the description
	 * needs at least 20 characters; and the investment must be non-empty and accepted by
	 * CMTool.isNumber. For example, a 30-character title fails the first check even if every other
	 * field is empty too.
	 */
	private void updateXQTechnology(final TechnologyModel model) {
		if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
			toast("请正确填写名称！");
			return;
		}
		if (model.m_szIndustry.length() == 0){
			toast("请选择行业领域！");
			return;
		}
		if (model.m_szCooperationType.length() == 0) {
			toast("请选择合作方式！");
			return;
		}
		if (model.m_ulDeadlineTime.length() == 0) {
			toast("请选择截止时间！");
			return;
		}
		if (model.m_szContent.length() < 20) {
			toast("详细描述最少输入20字以上！");
			return;
		}
		if (model.m_szInvestment.length() == 0 || !CMTool.isNumber(model.m_szInvestment)) {
			toast("请正确填写投资额度！");
			return;
		}
		// Both buttons are disabled while the request is in flight so a second tap cannot send it
		// again. Both callbacks turn them back on.
		m_layoutSave.setClickable(false);
		m_layoutPost.setClickable(false);

		ITechnologyResource iTechnologyResource = UtilHttpRequest
				.getITechnologyResources();
		UtilModel.FetchMap(
				FindTechnologyActivity.this,
				iTechnologyResource.updateXQTechnology(
						m_application.m_szSessionId, model.m_szID, model.m_szTitle,
						model.m_szInvestment, model.m_szIndustryJson, model.m_szCooperationType,
						model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType),
				new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						m_layoutSave.setClickable(true);
						m_layoutPost.setClickable(true);
						// Any reply other than ret == "ok" only re-enables the buttons, leaving
						// the screen open with no message.
						if (map.get("ret").equals("ok")) {
							postEvent(model);
							toast("更新成功");
							finish();
						}
					}

					@Override
					public void onFailure(String result) {
						m_layoutSave.setClickable(true);
						m_layoutPost.setClickable(true);
						toast("网络请求异常，请稍后重试！");
					}
				});
	}

	/**
	 * Creation path used by both new-entry buttons. When m_szId already holds an id, the model
	 * takes that id and goes to updateXQTechnology, which validates again. Otherwise the same
	 * checks run here before the request is sent through the same updateXQTechnology resource
	 * call.
	 */
	private void addXQTechnology(final TechnologyModel model) {
		if (m_szId.length() > 0) {
			model.m_szID = m_szId;
			updateXQTechnology(model);
			return;
		}
		if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
			toast("请正确填写名称！");
			return;
		}
		if (model.m_szIndustry.length() == 0){
			toast("请选择行业领域！");
			return;
		}
		if (model.m_szCooperationType.length() == 0) {
			toast("请选择合作方式！");
			return;
		}
		if (model.m_ulDeadlineTime.length() == 0) {
			toast("请选择截止时间！");
			return;
		}
		if (model.m_szContent.length() < 20) {
			toast("详细描述最少输入20字以上！");
			return;
		}
		if (model.m_szInvestment.length() == 0 || !CMTool.isNumber(model.m_szInvestment)) {
			toast("请正确填写投资额度！");
			return;
		}
		m_layoutSave.setClickable(false);
		m_layoutPost.setClickable(false);

		ITechnologyResource iTechnologyResource = UtilHttpRequest
				.getITechnologyResources();
		UtilModel.FetchMap(
				FindTechnologyActivity.this,
				iTechnologyResource.updateXQTechnology(
						m_application.m_szSessionId, model.m_szID, model.m_szTitle,
						model.m_szInvestment, model.m_szIndustryJson, model.m_szCooperationType,
						model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType),
				new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						m_layoutSave.setClickable(true);
						m_layoutPost.setClickable(true);
						if (map.get("ret").equals("ok")) {
							// The returned id is stored on both the activity and the model, so the
							// posted event carries it.
							m_szId = map.get("id");
							model.m_szID = m_szId;
							postEvent(model);
							// The toast follows the publish type set by the button: "01" for save,
							// anything else for post.
							if (model.m_szPublishType.equals("01")) {
								toast("已保存为草稿");
							} else {
								toast("发布成功");
							}
							finish();
						}
					}

					@Override
					public void onFailure(String result) {
						m_layoutSave.setClickable(true);
						m_layoutPost.setClickable(true);
						toast("网络请求异常，请稍后重试！");
					}
				});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 is checked before the request code, so any child screen returning it
		// sends the user to login and closes this form.
		if (resultCode == 100) {
			startActivity(new Intent(this, LoginActvity.class));
			finish();
		} else if (requestCode == FLAG_CHOOSE_NAME
				&& resultCode == RESULT_OK) {
			// A missing data intent leaves the previous value untouched.
			if (data != null) {
				m_szSetName = data.getStringExtra("SET_TEXT");
				m_TextName.setText(m_szSetName);
			}
		}else if (requestCode == FLAG_CHOOSE_INVESTMENT_AMOUNTS
				&& resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetInvestmentAmounts = data.getStringExtra("SET_TEXT");
				m_TextInvestmentAmounts.setText(m_szSetInvestmentAmounts);
			}
		}else if (requestCode == FLAG_CHOOSE_DETAIL
				&& resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetDetail = data.getStringExtra("SET_TEXT");
				m_textDetail.setText(m_szSetDetail);
			}
		}
		else if (requestCode == FLAG_CHOOSE_INDUSTRY
				&& resultCode == RESULT_OK) {
			if (data != null) {
				// The industry and way pickers return their text under their own extra keys, not
				// SET_TEXT.
				m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
				m_TextIndustry.setText(m_szSetIndustry);
			}
		}else if (requestCode == FLAG_CHOOSE_WAY
				&& resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetWay = data.getStringExtra("SET_WAY_TYPE");
				m_TextWay.setText(m_szSetWay);
			}
		}

	}
	/**
	 * Opens a date-time wheel dialog that starts at the current moment; the TextView argument
	 * receives the confirmed text. m_wheelMain is recreated on each call, and the confirm button
	 * reads that newest instance.
	 */
	private void getTime(final TextView model) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		m_wheelMain = new WheelMain(timepickerview, false);
		m_wheelMain.screenheight = screenInfo.getHeight();

		try {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR);
			int minute = calendar.get(Calendar.MINUTE);
			m_wheelMain.initDateTimePicker(year, month, day, hour, minute);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// The value is stored only on confirm; cancel leaves m_szSetTime
								// and the view as they were.
								m_szSetTime = m_wheelMain.getTime();
								model.setText(m_szSetTime);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
	@Override
	public int getMainLayout() {
		return R.layout.activity_find_technology;
	}

}
