/*
 * Runs a form screen that creates a new car trip plan or edits an existing one, depending on
 * whether the "FLAG" extra is "AddPlan" or "update". initVariables reads the extras. initViews
 * binds the widgets and listeners and, in update mode, starts GetCarDetailTask to fill the form.
 * loadData appends drivers to the spinner adapter that initViews created, so it needs initViews to
 * have run first. Saving validates the fields on the UI thread, then calls CarMgr on a worker
 * thread and posts a what=1 message to handler. handler either shows a confirm dialog and closes
 * the screen, or shows a toast and re-enables the save button.
 */
package cn.jalvira.activity.mine.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsCar;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.impl.CarMgr;
import cn.jalvira.vendor.timeutils.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CarPlanAddActivity extends BaseActivity {

	// 车牌号
	private EditText m_editPlanName;
	// 行程时长
	private EditText m_editPlanDays;
	// 乘车人数
	private EditText m_editPlanPersons;
	// 出发地
	private EditText m_editPlanStartPlace;
	// 目的地
	private EditText m_editPlanEndPlace;
	// 开始时间
	private EditText m_editPlanStartDate;
	// 备注
	private EditText m_editPlanRemark;
	// 司机
	private Spinner m_spinnerPlan;
	// 保存按钮
	private Button m_btnSave;
	// 增加天数按钮
	private ImageView m_addImage;
	// 减少天数按钮
	private ImageView m_minusImage;
	// 用车人
	private Button m_btnUseCar;
	// 用车人
	private String m_szNickName;
	// 用户名
	private String m_szUserName;
	
	/**
	 * Spinner items: position 0 is a placeholder and positions 1 and up are CarMgr.m_driverList
	 * entries, so spinner position i+1 maps to list index i.
	 */
	private ArrayAdapter<String> m_adapter;
	/**
	 * Plan returned by GetCarDetailTask in update mode; it stays null otherwise, and getTime then
	 * falls back to the current time.
	 */
	private ImsCar m_imsCar;
	/**
	 * Written by doInBackground on a worker thread and read on the UI thread by the save button
	 * and onPostExecute.
	 */
	private boolean m_bLoaded;
	private String m_szTitle;
	/**
	 * Passed to CarMgr.CheckCarPlan, AddPlan and updatePlan.
	 */
	private String m_szCarId;
	private String m_szPlanID;
	/**
	 * Starts from the "driver" extra and is replaced when a real driver is picked; choosing the
	 * placeholder leaves it unchanged, so save checks the spinner position, not this field.
	 */
	private String m_szDriver;
	// 车辆最大载客量
	private long m_ulCarPersons;
	// 计划载客量
	private long m_ulPersons;
	/**
	 * Taken when the form opens, not when it is saved; AddPlan receives it with every dash, space
	 * and colon removed.
	 */
	private String m_szCreateTime;
	private WheelMain m_wheelMain;
	/**
	 * Shared by two steps: getTime stores the picker's lower bound here as "yyyy-MM-dd HH:mm", and
	 * the save thread overwrites it with the start date as digits.
	 */
	private String m_szStartPlan="";

	// 标记：是新增计划还是修改计划
	private String FLAG;
	// 计划填写时车辆当前地点
	private String m_szCarPlace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The only startActivityForResult here is CarDepartActivity, so this receives the chosen
		// car user. A cancel clears both names, which makes save ask for a user again.
		if (resultCode == RESULT_OK) {
			m_szNickName = "";
			m_szUserName = "";
			// If data is null the NullPointerException is caught and both names stay "".
			try {
				m_szNickName = data.getStringExtra("nickName");
				m_szUserName = data.getStringExtra("userName");
			} catch (Exception e) {

			}
		} else {
			m_szNickName = "";
			m_szUserName = "";
		}
		if (m_szNickName.equals("")) {
			m_btnUseCar.setText("请选择");
		} else
			m_btnUseCar.setText(m_szNickName);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle("填写行程");

		// 车牌号
		m_editPlanName = (EditText)findViewById(R.id.text_planname);
		// 行程天数
		m_editPlanDays = (EditText)findViewById(R.id.text_plandays);
		// 计划乘车人数
		m_editPlanPersons = (EditText)findViewById(R.id.text_planpsersons);
		// 出发地
		m_editPlanStartPlace = (EditText)findViewById(R.id.text_planstartplace);
		// 目的地
		m_editPlanEndPlace = (EditText)findViewById(R.id.text_planendplace);
		// 备注
		m_editPlanRemark = (EditText)findViewById(R.id.edit_remark);
		// 开始时间
		m_editPlanStartDate = (EditText)findViewById(R.id.text_planstart);
		// 保存按钮
		m_btnSave = (Button)findViewById(R.id.btn_save);
		// 增加天数图标
		m_addImage = (ImageView)findViewById(R.id.add);
		// 减少天数图标
		m_minusImage = (ImageView)findViewById(R.id.minus);
		// 计划司机
		m_spinnerPlan = (Spinner)findViewById(R.id.spinner_plan);
		// 用车人
		m_btnUseCar = (Button)findViewById(R.id.useCar);

		// Prefills the passenger count with the car's capacity; in update mode onPostExecute
		// overwrites it with the plan's count.
		m_editPlanPersons.setText("" + m_ulCarPersons);
		m_editPlanName.setText(m_szTitle);
		// 获取当前计划填写时车辆位置信息
		if(m_szCarPlace!=null&&!m_szCarPlace.equals("")){
			m_editPlanStartPlace.setText(m_szCarPlace);
		}
		
		SimpleDateFormat dfDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		m_szCreateTime = dfDateFormat.format(new Date());
		// 计划开始时间
		if (FLAG.equals("AddPlan")) {
			m_editPlanStartDate.setText(dfDateFormat.format(new Date()));
			// m_bLoaded is the "data ready" flag that gates the save button. In add mode it
			// is set at once. In update mode it stays false until GetCarDetailTask loads the plan.
			m_bLoaded = true;
		} else if (FLAG.equals("update")) {
			new GetCarDetailTask().execute();
		}

		// 司机
		m_adapter = new ArrayAdapter<String>(CarPlanAddActivity.this, android.R.layout.simple_spinner_item);
		// 添加一项
		m_adapter.add("请选择司机");

		m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerPlan.setAdapter(m_adapter);
		m_spinnerPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					
				} else {
					// Minus one because of the placeholder at position 0.
					m_szDriver = CarMgr.m_driverList.get(position - 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		m_btnUseCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarPlanAddActivity.this, CarDepartActivity.class);
				// Request code 0; the answer arrives in onActivityResult.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_editPlanPersons.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Entries above the car's capacity are reverted to the plan's original count, or
				// cleared when there is none or it is above the capacity too. That setText fires
				// this watcher again with the reverted value. With no "carPersons" extra the cap is
				// 0, so any positive entry is reverted.
				if (s != null && !s.toString().equals("") && Long.parseLong(s.toString()) > m_ulCarPersons) {
					toast("车的最大载客数");
					if (m_ulPersons == 0 || m_ulPersons > m_ulCarPersons) {
						m_editPlanPersons.setText("");
					} else
						m_editPlanPersons.setText("" + m_ulPersons);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 选择时间
		m_editPlanStartDate.setInputType(InputType.TYPE_NULL);
		m_editPlanStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTime(m_editPlanStartDate);
			}
		});

		m_btnSave.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_bLoaded) {
					toast("正在加载数据，请等待...");
					return;
				}
				// Disabled to block double submits; each rejecting path in AddAndUpdatePlan and
				// handler turns it back on, and a success closes the screen.
				m_btnSave.setEnabled(false);
				AddAndUpdatePlan();
			}
		});

		m_addImage.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty field becomes "1"; otherwise the value is incremented, for example "3"
				// becomes "4".
				if (m_editPlanDays.getText().toString().equals("")) {
					m_editPlanDays.setText("1");
				} else {

					int intNumber = Integer.parseInt(m_editPlanDays.getText().toString());
					intNumber += 1;
					m_editPlanDays.setText("" + intNumber);
				}

			}
		});

		m_minusImage.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (m_editPlanDays.getText().toString().equals("")) {
					m_editPlanDays.setText("0");
				} else {
					int intNumber = Integer.parseInt(m_editPlanDays.getText().toString());
					// The count never goes below zero: "0" stays "0", and "1" becomes "0".
					if (intNumber - 1 < 0) {
						m_editPlanDays.setText("0");
					} else {
						intNumber -= 1;
						m_editPlanDays.setText("" + intNumber);
					}
				}
			}
		});

	}

	@Override
	protected void initVariables() {
		m_szNickName = "";
		m_szUserName = "";

		Intent intent = getIntent();
		m_szTitle = intent.getStringExtra("title");
		m_szCarId = intent.getStringExtra("carId");
		m_szDriver = intent.getStringExtra("driver");
		FLAG = intent.getStringExtra("FLAG");
		m_szPlanID = intent.getStringExtra("planid");
		// Defaults to 0 when the extra is missing, which caps the passenger count at 0.
		m_ulCarPersons = intent.getLongExtra("carPersons", 0);
		m_szCarPlace=intent.getStringExtra("carplace");
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_add_carplan;
	}

	// 异步获取计划详情
	private class GetCarDetailTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread. The returned "0" carries nothing, because onPostExecute
			// reads m_bLoaded and m_imsCar instead.
			ImsCar imsCar = CarMgr.GetCarPlanDetail(m_szPlanID);
			if (imsCar == null) {
				m_bLoaded = false;
			} else {
				m_bLoaded = true;
				m_imsCar = imsCar;
			}
			return "0";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (m_bLoaded) {
				// Set before the count is written, so the watcher's revert target is the loaded
				// count. A loaded count above the capacity makes the watcher clear the field.
				m_ulPersons = m_imsCar.m_ulPlanPersons;
				m_editPlanName.setText(m_imsCar.m_szCarType + "(" + m_imsCar.m_szCarNumber + ")");
				m_editPlanDays.setText(m_imsCar.m_szPlanDays);
				m_editPlanPersons.setText("" + m_imsCar.m_ulPlanPersons);
				m_editPlanStartPlace.setText(m_imsCar.m_szPlanStartPlace);
				m_editPlanEndPlace.setText(m_imsCar.m_szPlanEndPlace);
				m_editPlanStartDate.setText(m_imsCar.m_szPlanStartDate);
				m_editPlanRemark.setText(m_imsCar.m_szPlanRemark);
				// Matches drivers after trimming both sides; with no match the spinner keeps its
				// current selection.
				for (int i = 0; i < CarMgr.m_driverList.size(); i++) {
					if (CarMgr.m_driverList.get(i).trim().equals(m_imsCar.m_szPlanDriver.trim())) {
						m_spinnerPlan.setSelection(i + 1);
						break;
					}
				}
			} else {
				// Re-enables the button, but clicks still hit the m_bLoaded check at the top of
				// the save handler.
				m_btnSave.setEnabled(true);
				toast("获取计划失败");
			}

			super.onPostExecute(result);
		}
	}

	@Override
	protected void loadData() {
		// updateSuccessView is inherited from BaseActivity.
		updateSuccessView();
		// 添加司机
		for (String strDriver : CarMgr.m_driverList) {
			// Appended after the placeholder, which keeps the position-minus-one mapping used by
			// the spinner listener.
			m_adapter.add(strDriver);
		}
		// 选择默认下拉列表所在项
		for (int i = 0; i < CarMgr.m_driverList.size(); i++) {
			if (CarMgr.m_driverList.get(i).trim().equals(m_szDriver.trim())) {
				m_spinnerPlan.setSelection(i + 1);
				break;
			}
		}

	}

	/**
	 * select start time
	 */
	private void getTime(final TextView timeView) {
		LayoutInflater inflater = LayoutInflater.from(CarPlanAddActivity.this);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		// A new WheelMain is built each time the dialog opens, so the picked time is read from the
		// newest one.
		m_wheelMain = new WheelMain(timepickerview, true);
		m_wheelMain.screenheight = CMTool.getWindowWidth();
		try {
			Calendar calendar = Calendar.getInstance();
			Date nowDate = null;
			SimpleDateFormat dfDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// 如果是新加计划，那么选择时间起点应该是系统时间，如果是修改计划那么选择时间起点应该是修改前时间
			if (FLAG == null || !FLAG.equals("update") || m_imsCar == null) {
				// 获取系统时间
				m_szStartPlan = dfDateFormat.format(new Date());
				// Formatting and then parsing drops the seconds, so the bound matches
				// compareTime's minute-level pattern.
				nowDate = dfDateFormat.parse(m_szStartPlan);
			} else {
				m_szStartPlan = m_imsCar.m_szPlanCreateTime.replace("/", "-");
				nowDate = dfDateFormat.parse(m_szStartPlan);
			}
			calendar.setTime(nowDate);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hours = calendar.get(Calendar.HOUR_OF_DAY);
			int minutes = calendar.get(Calendar.MINUTE);
			m_wheelMain.initDateTimePicker(year, month, day, hours, minutes);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(CarPlanAddActivity.this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// m_szStartPlan is the bound set above, and the picker's value uses the same
				// "yyyy-MM-dd HH:mm" form.
				boolean bRet = compareTime(m_szStartPlan, m_wheelMain.getTime().toString());
				if (bRet) {
					 // Appending ":00" and removing the separators gives 14 digits in the form
					 // yyyyMMddHHmm00.
					 final String startTime = (m_wheelMain.getTime() + ":00").trim().replace("-", "").replace(
					 " ", "").replace(":", "");
					// Only add mode checks whether the car is free at the chosen time.
					if (FLAG == null || !FLAG.equals("AddPlan")) {
						timeView.setText(m_wheelMain.getTime() + ":00");
					} else {
						final String szPicked = m_wheelMain.getTime() + ":00";
						// CheckCarPlan runs off the main thread; its answer is shown on it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The network check stays off the UI thread; a true answer lets
								// the picked time show.
								final boolean bFree = CarMgr.CheckCarPlan(m_szCarId, startTime);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (bFree) {
											timeView.setText(szPicked);
										} else {
											toast("当前时间内已添加计划，不能重复添加计划");
											m_btnSave.setEnabled(true);
										}
									}
								});
							}
						}).start();
					}
				} else {
					m_btnSave.setEnabled(true);
					toast("选择时间不能小于开始时间");
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	// 将yyyy/M/d H:m:s格式的时间转换为yyyyMMddHHmmss
	private String dealTime(String timeTemp) {
		// Zero-pads one-digit parts and removes the separators; for example, a time of "9:5:7"
		// becomes "090507". A date part without "/" or a time part without ":" is passed through
		// as is. Exactly one space and three time fields are expected.
		String[] times = timeTemp.split(" ");
		if (times[0].contains("/")) {
			// 时间格式是yyyy/MM/dd
			String[] timeDataTemp = times[0].split("/");
			if (timeDataTemp[1].length() == 1)
				timeDataTemp[1] = "0" + timeDataTemp[1];
			if (timeDataTemp[2].length() == 1)
				timeDataTemp[2] = "0" + timeDataTemp[2];
			times[0] = timeDataTemp[0] + timeDataTemp[1] + timeDataTemp[2];
		}
		if (times[1].contains(":")) {
			String[] timesTemp = times[1].split(":");
			if (timesTemp[0].length() == 1)
				timesTemp[0] = "0" + timesTemp[0];
			if (timesTemp[1].length() == 1)
				timesTemp[1] = "0" + timesTemp[1];
			if (timesTemp[2].length() == 1)
				timesTemp[2] = "0" + timesTemp[2];
			times[1] = timesTemp[0] + timesTemp[1] + timesTemp[2];
		}
		return times[0] + times[1];
	}

	/*
	 * date1开始时间，date2选择时间
	 */
	private boolean compareTime(String date1, String date2) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date begin;
		try {
			begin = dfs.parse(date1);
			Date end = dfs.parse(date2);
			// The gap is counted in whole days, and the division truncates toward zero. Picking
			// 09:00 against a bound of 10:00 on the same day gives -3600000 / 86400000 = 0, which
			// returns true. Only a choice at least one full day earlier is rejected.
			long between = (end.getTime() - begin.getTime()) / (24 * 60 * 60 * 1000);
			System.out.println(between);
			if (between < 0) {
				return false;
			} else
				return true;

		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable value counts as too early.
			return false;
		}
	}

	private void AddAndUpdatePlan() {
		// The checks run in this order, and the first one that fails shows a toast and re-enables
		// save.
		if (m_spinnerPlan.getSelectedItemPosition() == 0) {
			toast("请输入司机");
			m_btnSave.setEnabled(true);
			return;
		}
		if (m_szNickName.length() == 0 || m_szUserName.length() == 0) {
			toast("请选择用车人");
			m_btnSave.setEnabled(true);
			return;
		}

		// Both an empty field and "0" are rejected.
		if (m_editPlanDays.getText().length() == 0 || Integer.parseInt(m_editPlanDays.getText().toString()) == 0) {
			toast("计划天数必须大于0");
			m_btnSave.setEnabled(true);
			return;
		}

		if (m_editPlanPersons.getText().length() == 0 || Integer.parseInt(m_editPlanPersons.getText().toString()) == 0) {
			toast("计划人数必须大于0");
			m_btnSave.setEnabled(true);
			return;
		}

		if (m_editPlanEndPlace.getText().length() == 0) {
			toast("请输入目的地");
			m_btnSave.setEnabled(true);
			return;
		}

		if (m_editPlanStartDate.getText().length() == 0) {
			toast("请输入开始时间");
			m_btnSave.setEnabled(true);
			return;
		}
		
		if(m_editPlanStartPlace.getText().length()==0){
			// An empty start place is filled with a fixed default before sending.
			m_editPlanStartPlace.setText("济宁");
		}

		// The CarMgr calls run off the UI thread, and their results reach handler as messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 计划开始时间
				m_szStartPlan = m_editPlanStartDate.getText().toString();
				String szPlanRemark = m_editPlanRemark.getText().toString();
				// 必填项已经填写
				if (FLAG != null && FLAG.equals("AddPlan")) {
					m_szStartPlan = m_szStartPlan.trim().replace("-", "").replace(" ", "").replace(":", "");
					// Checked again at save time, because the default start time set in initViews
					// never passes through the dialog's check.
					if (CarMgr.CheckCarPlan(m_szCarId, m_szStartPlan)) {
						boolean bRet = CarMgr.AddPlan(m_szCarId, m_szNickName, m_szUserName, m_szStartPlan, m_editPlanDays.getText().toString(), m_szDriver,
								m_editPlanPersons.getText().toString(), m_editPlanStartPlace.getText().toString(), m_editPlanEndPlace.getText().toString(),
								m_szCreateTime.trim().replace("-", "").replace(" ", "").replace(":", ""), szPlanRemark);
						// Message layout read by handler: what=1, "b" as the success flag, and obj
						// as the text for the dialog or toast.
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putBoolean("b", bRet);
						msg.setData(bundle);
						msg.what = 1;
						if (!bRet) {
							msg.obj = "计划保存时发生错误";
						} else
							msg.obj = "计划已保存";
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putBoolean("b", false);
						msg.setData(bundle);
						msg.what = 1;
						msg.obj = "今日已制定用车计划，请参考已有计划填写行程";
						handler.sendMessage(msg);
					}
				} else if (FLAG != null && FLAG.equals("update")) {

					// A dashed date, as the picker writes it, only needs its separators removed;
					// any other form goes through dealTime's slash format.
					if (m_szStartPlan.contains("-")) {
						m_szStartPlan = m_szStartPlan.trim().replace("-", "").replace(" ", "").replace(":", "");
					} else {
						m_szStartPlan = dealTime(m_szStartPlan);
					}
					boolean bRet = CarMgr.updatePlan(m_szCarId, m_szStartPlan, m_editPlanDays.getText().toString(), m_szDriver, m_editPlanPersons.getText().toString(),
							m_editPlanStartPlace.getText().toString(), m_editPlanEndPlace.getText().toString(), m_szPlanID, szPlanRemark);
					// 发送消息
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putBoolean("b", bRet);
					msg.setData(bundle);
					msg.what = 1;
					if (!bRet) {
						msg.obj = "计划保存时发生错误";
					} else
						msg.obj = "计划已保存";
					handler.sendMessage(msg);
				} else {
					// A FLAG that is neither mode sends a failure with an empty text, so the toast
					// is blank.
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putBoolean("b", false);
					msg.setData(bundle);
					msg.what = 1;
					msg.obj = "";
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created with no Looper argument during construction, so it binds to the main thread and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				boolean bRet = msg.getData().getBoolean("b");
				if (bRet) {
					// A success that arrives after the user has left the screen shows no dialog.
					if (isFinishing()) return;
					AlertDialog.Builder dialog = new AlertDialog.Builder(CarPlanAddActivity.this);
					dialog.setMessage(msg.obj.toString());
					dialog.setTitle("提示");
					dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							 if (FLAG.equals("update")) {
								 // Result code 100 tells the caller an existing plan was changed.
								 setResult(100);
							 }
							finish();
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					});
					// Not cancelable, so only the confirm button closes the screen.
					dialog.setCancelable(false);
					dialog.create().show();
				} else {
					// 保存失败提示
					toast(msg.obj.toString());
					m_btnSave.setEnabled(true);
				}
			}
		}
	};
	
}
