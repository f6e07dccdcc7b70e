/*
 * Ends a vehicle trip. A background task fetches the car's last recorded mileage and puts it in
 * the start field, and a spinner lists driver names under a placeholder entry. The OK button
 * checks the inputs and asks for confirmation, then calls CarMgr.CompletePlan on a worker thread
 * with the current time. The outcome comes back through the handler. On success, a dialog sets
 * result code 100 and closes the screen.
 */
package cn.jalvira.activity.mine.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.impl.CarMgr;

import java.text.SimpleDateFormat;
import java.util.Date;

//完成行程

public class CarCompleteActivity extends BaseActivity{

	private Button m_btnOK;
	private EditText m_editStart;
	private EditText m_editEnd;
	private Spinner m_spinnerPlan;
	private ArrayAdapter<String> m_adapter;
	/**
	 * The name sent when completing the plan. It starts from the intent extra and is replaced
	 * whenever a real spinner entry is chosen.
	 */
	private String m_szDriverName;
	//是否已获取到车辆里程，获取到之前不允许提交
	private boolean m_bLoaded = false;
	private String m_szPlanid;
	/**
	 * The start mileage, first taken from the intent and overwritten by the fetched value. The
	 * end-mileage check compares against this field, not against the text in the start box.
	 */
	private String m_szStartKilo;
	private String m_szCarID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("完成行程");
		
		m_btnOK = (Button) findViewById(R.id.set_btn_ok);
		m_editStart = (EditText) findViewById(R.id.start);
		m_editEnd = (EditText) findViewById(R.id.end);
		m_spinnerPlan = (Spinner) findViewById(R.id.spinner_plan);
		
		m_btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting is refused until the mileage fetch has succeeded and set m_bLoaded to
				// true.
				if(m_bLoaded == false){
					toast("正在加载数据，请等待...");
					return;
				}
				
				// The checks run in a fixed order: data loaded, start mileage, filler, end
				// mileage, then the mileage comparison. Only the first failing check shows its
				// message.
				if(m_editStart.getText().toString().equals("")){
					toast("请输入开始里程");
					return;
				}
				
				// Position 0 is the placeholder entry, so it counts as no filler chosen.
				if(m_spinnerPlan.getSelectedItemPosition() == 0){
					toast("请输入填写人");
					return;
				}
				
				if(m_editEnd.getText().toString().equals("")){
					toast("请输入结束里程");
					return;
				}
				
				// Both values are parsed as floats. For example, a start of 1200 with an end of
				// "1150" is refused. Equal values pass.
				if(Float.parseFloat(m_szStartKilo) > Float.parseFloat(m_editEnd.getText().toString())){
					toast("开始里程不能大于结束里程");
					return;
				}
				
				// 提示
				AlertDialog.Builder dialog = new AlertDialog.Builder(CarCompleteActivity.this);
				dialog.setMessage("是否结束该行程?");
				dialog.setTitle("提示");
				dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						final String szCurTime = formatter.format(curDate);
						// Runs off the main thread. The boolean result is passed to the handler
						// under key "b" with what = 1.
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean b = CarMgr.CompletePlan(CarCompleteActivity.this,
										m_szDriverName, m_szPlanid, szCurTime,
										m_editStart.getText().toString(), m_editEnd.getText()
												.toString());

								Message msg = Message.obtain();
								Bundle bundle = new Bundle();
								bundle.putBoolean("b", b);
								msg.setData(bundle);
								msg.what = 1;
								msg.obj = "行程已结束";
								handler.sendMessage(msg);
							}
						}).start();
					}
				});
				
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				dialog.setCancelable(false);
				dialog.create().show();
			}
		});
		
		m_spinnerPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position,
					long id) {
				if(position != 0){
					// Subtracting one skips the placeholder, so spinner position 1 maps to driver
					// list index 0.
					m_szDriverName = CarMgr.m_driverList.get(position - 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// The adapter holds only the placeholder at first. Driver names are added in loadData, so
		// initViews must run before it.
		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		m_adapter.add("请选择填写人");
		m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerPlan.setAdapter(m_adapter);
	}

	@Override
	protected void initVariables() {
		m_szPlanid = getIntent().getStringExtra("planid");
		m_szStartKilo = getIntent().getStringExtra("startKilo");
		m_szCarID = getIntent().getStringExtra("carId");
		//初始化的驾驶员名字，根据需求在填写人中，默认显示当前的驾驶员名字
		m_szDriverName = getIntent().getStringExtra("drivername");
	}

	@Override
	protected void loadData() {
		super.updateSuccessView();
		// The mileage fetch runs at the same time as the spinner is filled. Until it succeeds,
		// m_bLoaded stays false and OK is refused.
		GetCarEndKilometer task = new GetCarEndKilometer();
		task.execute();
		
		for(String szName : CarMgr.m_driverList){
			m_adapter.add(szName.trim());
		}
		
		//根据驾驶员名字初始化填写人的显示
		for(int i = 0; i < CarMgr.m_driverList.size(); i++){
			if(CarMgr.m_driverList.get(i).trim().equals(m_szDriverName.trim())){
				m_spinnerPlan.setSelection(i + 1);
				break;
			}
		}
	}

	
	@Override
	public int getMainLayout() {
		return R.layout.activity_car_complete;
	}
	
	//获取结束里程的异步任务
	private class GetCarEndKilometer extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String szEndKilo = CarMgr.GetCarEndKilometer(m_szCarID);
			// A null result marks the load as failed. m_bLoaded then stays false, so submitting
			// stays blocked for the rest of this screen's life.
			if(szEndKilo == null){
				m_bLoaded = false;
			}else{
				m_bLoaded = true;
				m_szStartKilo = szEndKilo;
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if(m_bLoaded == false){
				toast("获取计划失败");
			}
			// After a failure, the start box shows the mileage that came in the intent.
			m_editStart.setText(m_szStartKilo);
			super.onPostExecute(result);
		}
		
	}
	
	//处理行程保存结果
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Only messages with what = 1, the ones sent by the completion thread, are handled. A
			// false result shows an error toast and leaves the screen open.
			if (msg.what == 1) {
				boolean b = msg.getData().getBoolean("b");
				if (b) {
					// A success that arrives after the user has left the screen shows no dialog.
					if (isFinishing()) return;
					AlertDialog.Builder dialog = new AlertDialog.Builder(CarCompleteActivity.this);
					dialog.setMessage(msg.obj.toString());
					dialog.setTitle("提示");
					dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 设置返回结果码
							setResult(100);
							finish();
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
						}
					});
					
					dialog.setCancelable(false);
					dialog.create().show();
				} else {
					toast("计划保存时发生错误");
				}
			}
		}
	};
}
