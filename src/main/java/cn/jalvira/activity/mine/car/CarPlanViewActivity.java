/*
 * Shows one vehicle trip plan fetched through CarMgr and lets the user cancel, edit or complete
 * it, unless the user's auth value is "0". Every onResume starts GetCarDetailTask; its
 * onPostExecute fills the views, finds the driver ID in CarMgr.m_driverInfoList, then starts
 * GetCarDriverInfoTask for phone, request count and start kilometer. Button visibility is set in
 * initViews from auth and intent flags, then overridden after loading by the computed plan status
 * and end kilometer. The buttons do nothing until m_bLoaded is true; cancel reports back through
 * handler, while edit and complete open other screens.
 */
package cn.jalvira.activity.mine.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsCar;
import cn.jalvira.utils.impl.CarMgr;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 计划的查看，取消，修改 */

public class CarPlanViewActivity extends BaseActivity {

	private TextView m_textCarType, m_textDriver, m_textPlanDays, m_textPlanpersons,
			m_textStartPlace, m_textEndPlace, m_textStartTime, m_remark, m_textTimes,
			m_textPhone, m_textStatus, m_textStartKilo, m_textEndKilo,m_textPlanEnder;
	private ImageView m_btnCancel,m_btnComplete, m_btnUpdate;
	/**
	 * m_szFLAG picks the screen mode, matched in initViews against "planview", "update", "cancel"
	 * and "complete"; m_szStartKilo comes from GetCarDriverInfoTask and is forwarded to the
	 * complete screen.
	 */
	private String m_szPlanID, m_szCarId, m_szDriverPhone, m_szDriverTimes, m_szPlanStatus,
			m_szFLAG,m_szDriverID,m_szStartKilo,m_szPlanDriver;
	private LinearLayout m_linearCancel, m_linearUpdate,m_linearComplete, m_linearLine, m_linearKilo;
	private ImsCar m_imsCar;
	private int m_intStatus;
	private long m_ulCarPersons;
	private MyApplication m_app;
	/**
	 * Written in GetCarDetailTask.doInBackground and read by the click handlers and onPostExecute;
	 * it is true only after a non-null plan was fetched, so m_imsCar is set whenever it is true.
	 */
	private boolean m_bLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取该行程的详细信息
		new GetCarDetailTask().execute();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}

	@Override
	protected void initVariables() {
		m_app = (MyApplication)getApplication();
		m_szPlanID = getIntent().getStringExtra("planid");
		// initViews calls equals on both planstatus and FLAG, so the launching intent must supply
		// both extras.
		m_szPlanStatus = getIntent().getStringExtra("planstatus");
		m_szFLAG = getIntent().getStringExtra("FLAG");
		m_szCarId = getIntent().getStringExtra("carId");
		m_ulCarPersons = getIntent().getLongExtra("carPersons", 0);
		m_intStatus = getIntent().getIntExtra("status", 0);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_car_plan_view;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("查看计划");
		m_textCarType = (TextView) findViewById(R.id.text_cartype);
		m_textDriver = (TextView) findViewById(R.id.text_driver);
		m_textPlanDays = (TextView) findViewById(R.id.text_plandays);
		m_textPlanpersons = (TextView) findViewById(R.id.text_planpsersons);
		m_textStartPlace = (TextView) findViewById(R.id.text_startplace);
		m_textEndPlace = (TextView) findViewById(R.id.text_end_place);
		m_textStartTime = (TextView) findViewById(R.id.text_start_time);
		m_remark = (TextView) findViewById(R.id.remark);
		m_textTimes = (TextView) findViewById(R.id.text_times);
		m_textPhone = (TextView) findViewById(R.id.text_phone);
		m_textStatus = (TextView) findViewById(R.id.text_status);
		m_textStartKilo = (TextView) findViewById(R.id.start_kilo);
		m_textEndKilo = (TextView) findViewById(R.id.end_kilo);
		m_textPlanEnder = (TextView) findViewById(R.id.text_plan_ender);
		m_btnCancel = (ImageView) findViewById(R.id.btn_cancel);
		m_btnComplete = (ImageView) findViewById(R.id.btn_complete);
		m_btnUpdate = (ImageView) findViewById(R.id.btn_update);
		m_linearCancel = (LinearLayout) findViewById(R.id.linear_cancel);
		m_linearUpdate = (LinearLayout) findViewById(R.id.linear_update);
		m_linearComplete = (LinearLayout) findViewById(R.id.linear_complete);
		m_linearLine = (LinearLayout) findViewById(R.id.kilo_line);
		m_linearKilo = (LinearLayout) findViewById(R.id.kilo_status);

		// Branch order matters: auth "0" hides all actions whatever the flag, then a cancelled
		// plan ("True") or read-only "planview" mode hides them too. Only the chosen layouts are
		// changed; anything untouched keeps its layout default. Status 2 hides the complete action
		// in update and cancel modes.
		if(m_app.m_szUserAuth!=null&&m_app.m_szUserAuth.equals("0")){
			m_linearCancel.setVisibility(View.GONE);
			m_linearUpdate.setVisibility(View.GONE);
			m_linearComplete.setVisibility(View.GONE);
		}else if(m_szPlanStatus.equals("True") || m_szFLAG.equals("planview")){
			m_linearCancel.setVisibility(View.GONE);
			m_linearUpdate.setVisibility(View.GONE);
			m_linearComplete.setVisibility(View.GONE);
		}else if(m_szFLAG.equals("update")){
			m_linearCancel.setVisibility(View.VISIBLE);
			m_linearUpdate.setVisibility(View.VISIBLE);
			if(m_intStatus==2){
				m_linearComplete.setVisibility(View.GONE);
			}
		}else if(m_szFLAG.equals("cancel")){
			m_linearCancel.setVisibility(View.VISIBLE);
			if(m_intStatus==2){
				m_linearComplete.setVisibility(View.GONE);
			}
		}else if(m_szFLAG.equals("complete")){
			m_linearComplete.setVisibility(View.VISIBLE);

		}
		m_btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// m_imsCar and m_szPlanDriver are only set after a successful load, so the intent
				// below would fail or carry nulls without this guard.
				if (!m_bLoaded) {
					toast("正在加载数据，请等待...");
					return;
				}
				
				Intent intent = new Intent(CarPlanViewActivity.this,
						CarPlanAddActivity.class);
				intent.putExtra("FLAG", "update");
				// 传递行程ID
				intent.putExtra("planid", m_szPlanID);
				// The status sent on comes from the fetched plan, not from the planstatus extra
				// this screen was started with.
				intent.putExtra("planstatus", m_imsCar.m_szPlanStatus);
				intent.putExtra("carId", m_szCarId);
				intent.putExtra("carPersons", m_ulCarPersons);
				intent.putExtra("driver", m_szPlanDriver);
				// Request code 10; onActivityResult ignores the request code and reacts only to
				// result code 100.
				startActivityForResult(intent, 10);
				CarPlanViewActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_bLoaded) {
					toast("正在加载数据，请等待...");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CarPlanViewActivity.this);
				builder.setMessage("是否取消该行程?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int which) {
								// 取消计划
								SimpleDateFormat sDateFormat = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								// 系统当前时间
								final String date = sDateFormat.format(new Date());
								// CancelCarPlan runs off the main thread; its outcome is posted to
								// the handler.
								new Thread(new Runnable() {
									@Override
									public void run() {
										boolean flag = CarMgr.CancelCarPlan(
												m_szPlanID, date);
										// The handler reads what == 1, the success flag under key
										// "b" and the text in obj, so these three must stay in
										// step with handleMessage.
										Message msg = Message.obtain();
										Bundle b = new Bundle();
										b.putBoolean("b",flag);
										msg.setData(b);
										msg.what = 1;
										msg.obj = "行程取消成功";
										handler.sendMessage(msg);
									}
								}).start();

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setCancelable(false);
				builder.create().show();
			}
		});
		
		m_btnComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_bLoaded) {
					toast("正在加载数据，请等待...");
					return;
				}

				Intent intent = new Intent(
						CarPlanViewActivity.this,
						CarCompleteActivity.class);
				// m_bLoaded covers only the plan detail, so the start kilometer may still be null
				// here if GetCarDriverInfoTask has not finished or failed.
				intent.putExtra("startKilo",m_szStartKilo);
				intent.putExtra("planid",m_szPlanID);
				intent.putExtra("carId",m_szCarId);
				intent.putExtra("drivername",m_szPlanDriver);
				startActivityForResult(intent, 20);
				CarPlanViewActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);

			}
		});

	}

	@Override
	protected void loadData() {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 from either child screen closes this one too; other results fall through to
		// the reload in onResume.
		if (resultCode == 100) {
			finish();
		}
	}

	/** 获取司机信息 */
	private class GetCarDriverInfoTask extends AsyncTask<String, String, String> {
		protected boolean bError = false;
		@Override
		protected String doInBackground(String... params) {
			
		// Uses the ID matched in GetCarDetailTask.onPostExecute, which stays unset if no list
		// entry matched the driver name.
		ImsCar imsCarDriverInfo = CarMgr.GetCarDriverID(m_szDriverID);
		if (imsCarDriverInfo == null) {
			bError = true;
		} else{
			bError = false;
			// These fields are set on the worker thread and shown in onPostExecute on the main
			// thread; m_szStartKilo is kept for the complete screen.
			m_szDriverPhone  = imsCarDriverInfo.m_ulDriverPhoneNum;
			m_szDriverTimes = imsCarDriverInfo.m_szCarDriverReqTimes;
			m_szStartKilo = imsCarDriverInfo.m_szStartKilometer;
		}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if (bError) {
				toast("获取司机信息失败");
			}else{
				m_textPhone.setText(m_szDriverPhone);
				m_textTimes.setText(m_szDriverTimes);
			}
			super.onPostExecute(result);
		}

	}

	private class GetCarDetailTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// A null result leaves m_bLoaded false, which keeps all three buttons blocked and
			// shows the failure toast.
			ImsCar imsCar = CarMgr.GetCarPlanDetail(m_szPlanID);
			if (imsCar == null) {
				m_bLoaded = false;
			} else{
				m_bLoaded = true;
				m_imsCar = imsCar;
			}

			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if (m_bLoaded) {
				m_textCarType
						.setText(m_imsCar.m_szCarType + "(" + m_imsCar.m_szCarNumber + ")");
				m_textDriver.setText(m_imsCar.m_szPlanDriver);
				m_szPlanDriver = m_imsCar.m_szPlanDriver;
				m_textPlanDays.setText(m_imsCar.m_szPlanDays);
				m_textPlanpersons.setText(m_imsCar.m_ulPlanPersons + "");
				m_textStartPlace.setText(m_imsCar.m_szPlanStartPlace);
				m_textEndPlace.setText(m_imsCar.m_szPlanEndPlace);
				m_textStartTime.setText(m_imsCar.m_szPlanStartDate);
				m_remark.setText(m_imsCar.m_szPlanRemark);

				// 获取司机信息，列表项格式为 "姓名/ID"
				for (String info : CarMgr.m_driverInfoList) {
					info = info.trim();
					String[] data = info.split("/");
					if (data[0].equals(m_imsCar.m_szPlanDriver.trim())) {
						m_szDriverID = data[1];
						break;
					}
				}

				// Started only after the loop, because it needs m_szDriverID.
				new GetCarDriverInfoTask().execute();

				// Uses the planstatus extra, not the freshly fetched plan, to decide the cancelled
				// label.
				if (m_szPlanStatus.equals("True")) {
					m_textStatus.setText("已取消");
				} else {

					// status stays 0 if the day count does not parse or the comparison throws, so
					// such a plan shows 外派中 with cancel and edit hidden. An empty day count is
					// taken as 0.
					int status = 0;
					try {
						int days = m_imsCar.m_szPlanDays.equals("") ? 0 : Integer
								.parseInt(m_imsCar.m_szPlanDays);
						status = CarMgr.ComparePlanStatus(
								m_imsCar.m_szPlanStartDate, days);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Status 0 and 1 both show 外派中, but only 0 also hides cancel and edit; 2 shows
					// 待出发, and any other value leaves the status text unchanged.
					if (status == 0) {
						m_textStatus.setText("外派中");
						m_linearCancel.setVisibility(View.GONE);
						m_linearUpdate.setVisibility(View.GONE);
					} else if (status == 1) {
						m_textStatus.setText("外派中");
					} else if (status == 2) {
						m_textStatus.setText("待出发");
					}
				}

				// A positive end kilometer overrides all earlier choices: the plan shows 已结束,
				// every action is hidden and the kilometer rows appear. An empty string or "0"
				// changes nothing here.
				if(m_imsCar.m_szEndKilometer!=null&&!m_imsCar.m_szEndKilometer.equals("")){
					if(Float.parseFloat(m_imsCar.m_szEndKilometer)>0){
						m_textStatus.setText("已结束");
						m_linearCancel.setVisibility(View.GONE);
						m_linearUpdate.setVisibility(View.GONE);
						m_linearComplete.setVisibility(View.GONE);
						m_linearLine.setVisibility(View.VISIBLE);
						m_linearKilo.setVisibility(View.VISIBLE);
						m_textStartKilo.setText(m_imsCar.m_szStartKilometer);
						m_textEndKilo.setText(m_imsCar.m_szEndKilometer);
						m_textPlanEnder.setText(m_imsCar.m_szPlanEnder);
					}

				}else if(m_imsCar.m_szEndKilometer==null){
					if(m_app.m_szUserAuth!=null&&m_app.m_szUserAuth.equals("1")){
						m_linearComplete.setVisibility(View.VISIBLE);
					}

				}

			} else {
				toast("获取计划失败");
			}
			// Called after both success and failure, so the base screen leaves its loading state
			// either way.
			updateSuccessView();
			super.onPostExecute(result);
		}

	}

	/**
	 * Created with the activity on the main thread, so the dialogs below run there; only messages
	 * with what == 1 are handled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				boolean flag = msg.getData().getBoolean("b");
				if (flag) {
					// A success that arrives after the user has left the screen shows no dialog.
					if (isFinishing()) return;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CarPlanViewActivity.this);
					builder.setMessage(msg.obj.toString());
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									dialog.dismiss();
									// The screen closes only after the user confirms the success
									// dialog.
									finish();
									overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_to_left);
								}
							});
					builder.setCancelable(false);
					builder.create().show();
				} else {
					// A false flag from CancelCarPlan only shows this toast and keeps the screen
					// open.
					toast("计划保存时发生错误");
				}
			}
		}

	};

}
