/*
 * Screen for filling in a weekly plan, either adding a new one or updating one passed in through
 * intent extras, with FLAG ("AddPlan" or "UpdatePlan") choosing the mode. Extras fill the fields
 * first; in add mode loadData then runs GetPlanTask to fetch the plan's name and date range from
 * PlanMgr. The start and end fields open a date wheel dialog whose choice is kept only if
 * compareTime places it inside the allowed range. Saving validates the inputs, then calls PlanMgr
 * on a worker thread and reports the result to the UI thread through the Handler, which closes the
 * progress dialog and finishes the screen on success.
 */
package cn.jalvira.activity.mine.plan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsSimplePlan;
import cn.jalvira.utils.impl.PlanMgr;
import cn.jalvira.vendor.timeutils.ScreenInfo;
import cn.jalvira.vendor.timeutils.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlanAddActivity extends BaseActivity {
	private TextView m_planName,m_planStart,m_planEnd,m_planWord;
	private EditText m_planTitle,m_todayLoad,m_planContent,m_planRemark;
	private Button m_btnSave;
	private WheelMain m_wheelMain;
	private ProgressDialog m_progressDialog;
	/**
	 * The m_szPlanStart/m_szPlanEnd pair holds the date bounds used by getTime and compareTime.
	 * PWID comes from the "PWDID" extra and is replaced by the fetched plan's id in add mode.
	 */
	private String m_szPlanName = "" , m_szPlanStart = "" , m_szPlanEnd = "" , PWID="" , FLAG = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	//显示计划内容:用传入的参数填充添加或更新计划的各项内容
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("填写计划");
		m_planName = (TextView) findViewById(R.id.text_planname);
		m_planTitle = (EditText) findViewById(R.id.text_plantitle);
		m_planStart = (TextView) findViewById(R.id.text_planstart);
		m_planEnd = (TextView) findViewById(R.id.text_planend);
		m_todayLoad = (EditText) findViewById(R.id.edit_todayload);
		m_planContent = (EditText) findViewById(R.id.edit_content);
		m_planRemark = (EditText) findViewById(R.id.edit_remark);
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_planWord = (TextView) findViewById(R.id.text_word);
  	  	Bundle extras = getIntent().getExtras();
		if (extras != null){
			PWID = extras.getString("PWDID");
  	  		m_planTitle.setText(extras.getString("Plan_Title"));
  	  		m_szPlanStart = extras.getString("Plan_StartDate");
			m_planStart.setText(m_szPlanStart);
			m_szPlanEnd = extras.getString("Plan_EndDate");
			m_planEnd.setText(m_szPlanEnd);
			m_planContent.setText(extras.getString("Plan_Content"));
			m_todayLoad.setText(extras.getString("Total_Load"));
			m_planRemark.setText(extras.getString("Remark"));
			m_planName.setText(extras.getString("Plan_Name"));
			FLAG = extras.getString("FLAG");
  	  	}
		
		//只允许输入数字
		m_todayLoad.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_CLASS_PHONE);
		//保存计划
		m_btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Title, load and content are required; remark may be empty.
				if (m_planTitle.getText().length() == 0){
					toast("请输入计划标题");
					return;
				}
				if (m_todayLoad.getText().length() == 0){
					toast("请输入当日投入时间");
					return;
				}
				if (m_planContent.getText().length() == 0){
					toast("请输入计划内容");
					return;
				}
				// A non-null dialog means a save is still running, so a second tap does nothing
				// until the Handler sets it back to null.
				if (m_progressDialog == null) {
					m_progressDialog = new ProgressDialog(PlanAddActivity.this);
					m_progressDialog.setMessage("正在提交计划，请等待...");
					m_progressDialog.setCancelable(false);
					m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_progressDialog.show();

					new Thread(new Runnable() {
						public void run() {
							// Dates go to PlanMgr without dashes, so a "yyyy-MM-dd" value becomes
							// eight digits.
							String planStart = m_planStart.getText().toString().trim().replace("-", "");
							String planEnd = m_planEnd.getText().toString().trim().replace("-", "");
							boolean b = false;
							String remark = m_planRemark.getText().toString();
							// If FLAG is neither value, b stays false and the Handler shows the
							// save error.
							if (FLAG!=null&&FLAG.equals("AddPlan")){//添加计划
								b = PlanMgr.AddPlan(PlanAddActivity.this, m_planTitle.getText().toString(), m_todayLoad.getText().toString(), m_planContent.getText().toString(), planStart, planEnd, PWID,remark);
							} else if (FLAG!=null&&FLAG.equals("UpdatePlan")){//更新计划
								b = PlanMgr.updatePlan(m_planTitle.getText().toString(), m_todayLoad.getText().toString(), m_planContent.getText().toString(), planStart, planEnd, PWID,remark);
							}
							// The result travels to the Handler as a Bundle boolean under key "b"
							// with what == 1, the only code the Handler acts on.
							Message message = Message.obtain();
							Bundle b2 = new Bundle();
							b2.putBoolean("b" , b );
							message.setData(b2);
							message.what = 1;
							handler.sendMessage(message);
						}
					}).start();
				}
			}
		});
		
        m_planContent.addTextChangedListener(new TextWatcher() {
        	private int editStart;
            // The watcher is taken off while it updates the counter and cursor and is put back at
            // the end, so its own changes do not call it again. The counter shows 800 minus the
            // current length; the text itself is not cut here.
            public void afterTextChanged(Editable s) {
            	editStart = m_planContent.getSelectionStart();
            	m_planContent.removeTextChangedListener(this);
            	if (s.toString().length()>= 800){
            		toast("计划内容已达到最大字数800");
            	}
            	m_planWord.setText(String.format("%s%s",800 - s.toString().length() , "个字"));
            	m_planContent.setSelection(editStart);
            	m_planContent.addTextChangedListener(this);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
          
            }
        }); 
		
        m_planStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getTime(m_planStart);
			}
		});
        
        m_planEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getTime(m_planEnd);
			}
		});
	}

	@Override
	protected void loadData() {//FLAG为AddPlan则向后台请求计划数据，否则直接显示传入的已有计划，无需请求数据
		if (FLAG != null && FLAG.equals("AddPlan")){
			GetPlanTask getplantask = new GetPlanTask();
			getplantask.execute();
		}
		else{
			updateSuccessView();
		}
	}

	@Override
	protected void initVariables() {
		
	}

	private class GetPlanTask extends AsyncTask<String,String,String>{
		protected boolean bError = false;
		@Override
		protected String doInBackground(String... params) {
			// A null plan counts as a failure; otherwise the plan's raw date strings are stored
			// and turned into "yyyy-MM-dd" only in onPostExecute.
			ImsSimplePlan plan = PlanMgr.getCheckPlan();
			if (plan != null){
				// bError is true when a plan was found, which is the case that fills the fields.
				bError = true;
				m_szPlanEnd = plan.m_szEndDate;
				m_szPlanStart = plan.m_szStartDate;
				m_szPlanName = plan.m_szPlanName;
				PWID = plan.m_szPWDID;
			}
			else{
				bError = false;
			}
			return "0";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (!bError){
				toast("获取计划失败");
			}
			else{
				m_planName.setText(m_szPlanName);
				String p = m_szPlanStart.trim();
				m_planStart.setText(dealTime(p));
				p = m_szPlanEnd.trim();
				m_planEnd.setText(dealTime(p));
			}
			// The success view is shown either way, so a failed fetch leaves the form usable, with
			// the dates taken from the extras.
			updateSuccessView();
			super.onPostExecute(result);
		}
	}
	
	private void getTime(final TextView tv){
		LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker,
                null);
        ScreenInfo screenInfo = new ScreenInfo(PlanAddActivity.this);
        // A new wheel is built each time the dialog opens, so the OK handler reads the wheel of
        // the latest dialog.
        m_wheelMain = new WheelMain(timepickerview, false);
        m_wheelMain.screenheight = screenInfo.getHeight();
        try{
        	Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd") ; 
            Date ds;
            // In update mode the stored start is already "yyyy-MM-dd" and seeds the wheel; after
            // that both bounds are replaced with next Monday and next Sunday, so later choices are
            // checked against next week. In other modes the raw start string goes through dealTime
            // first.
            if (FLAG != null && FLAG.equals("UpdatePlan")) {
				ds = sdf.parse(m_szPlanStart);
				m_szPlanStart = sdf.format(getFirstDayOfNextWeek());
				m_szPlanEnd = sdf.format(getLastDayOfNextWeek());
			}
            else{
            	ds = sdf.parse(dealTime(m_szPlanStart));
            }
            calendar.setTime(ds);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            // The parsed dates have no time part, so hour and minute come out as 0.
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            m_wheelMain.initDateTimePicker(year,month,day,hour, minute);
        }catch(ParseException e){
        	e.printStackTrace();
        }catch(RuntimeException e){
        	e.printStackTrace();
        }
        
        new AlertDialog.Builder(PlanAddActivity.this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	// 0 accepts the choice; 1 and 2 show which bound it broke.
                            	if (compareTime(m_wheelMain.getTime().toString(), m_szPlanStart, m_szPlanEnd)==0){
                            		tv.setText(m_wheelMain.getTime());
                            	}
                            	else{
                            		if (compareTime(m_wheelMain.getTime().toString(), m_szPlanStart, m_szPlanEnd)==1)
                            			toast("选择时间不能小于开始时间");
                            		if (compareTime(m_wheelMain.getTime().toString(), m_szPlanStart, m_szPlanEnd)==2)
                            			toast("选择时间不能大于结束时间");
                            	}
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
	}
	
	/**
	 * Returns 0 when date1 lies between the bounds, 1 when it is before date2, 2 when it is after
	 * date3. Any exception, including a null bound when FLAG matches neither mode, ends in the
	 * final return 0, so the choice is accepted.
	 */
	public int compareTime(String date1 , String date2 ,String date3) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-HH");
		try {
			Date dt1 = df.parse(date1);
			Date dt2 = null;
			Date dt3 = null;
			if (FLAG!=null&&FLAG.equals("AddPlan")){
				// In add mode the bounds are still in the fetched raw format and must go through
				// dealTime before parsing.
				dt2 = df.parse(dealTime(date2));
				dt3 = df.parse(dealTime(date3));
			}
			else if (FLAG!=null&&FLAG.equals("UpdatePlan")){
				dt2 = df.parse(date2);
				dt3 = df.parse(date3);
			}
			if (dt1.before(dt3)&&dt1.after(dt2)||date1.equals(dt2)||date1.equals(dt3)) {
				return 0;
			}
			else if (dt1.before(dt2)) {
				return 1;
			} else if (dt1.after(dt3)){
				return 2;
			}

		} catch (Exception e) {
		}
		return 0;
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_add_plan;
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1){
				boolean b = msg.getData().getBoolean("b");
				// Clearing the dialog reference lets the save button start another save.
				if(m_progressDialog!=null){
					m_progressDialog.dismiss();
					m_progressDialog=null;
				}
				if (b){
					AlertDialog.Builder builder = new AlertDialog.Builder(PlanAddActivity.this);
					builder.setMessage("计划已保存");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							PlanAddActivity.this.finish();
							overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
						}  
					});
					// Not cancelable, so the user must confirm, which closes the screen with the
					// slide animation.
					builder.setCancelable(false);
					builder.create().show();	
				}
				else{
					toast("计划保存时发生错误");
				}
			}
		};
	};
	
	//处理日期格式
	private String dealTime (String timeStr){
		// Keeps the part before the first space and splits it on "/" into year, month and day; a
		// month of "3" becomes "03" while "12" stays, giving "yyyy-MM-dd". A string with no space,
		// or with fewer than three parts, throws.
		timeStr = timeStr.substring(0, timeStr.indexOf(" "));
		System.out.println(timeStr);
		String a[] = timeStr.split("/");
		if (Integer.parseInt(a[1]) < 10) a[1] = "0" + a[1];
		if (Integer.parseInt(a[2]) < 10) a[2] = "0" + a[2];
		return  String.format("%s-%s-%s",a[0],a[1],a[2]) ;
	}
	
	//前台获取下周一的日期
    public static Date getFirstDayOfNextWeek(){    
        Calendar calendar = Calendar.getInstance(); //获得一个日历的实例     
        // Moves one week ahead, then steps back until Monday (DAY_OF_WEEK 2). From a Wednesday
        // this lands on next week's Monday, two days before the following Wednesday; from a Sunday
        // it lands on the next day.
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        while(calendar.get(Calendar.DAY_OF_WEEK)!= 2){    
            calendar.add(Calendar.DATE, -1);    //调整时间
        }    
        return calendar.getTime();  
    }
    //前台获取下周日的日期
    public static Date getLastDayOfNextWeek(){
        Calendar calendar = Calendar.getInstance();    
        // Moves one week ahead, then steps forward until Sunday (DAY_OF_WEEK 1). From a Wednesday
        // this adds four more days; from a Sunday the loop does not run, giving the Sunday seven
        // days later.
        calendar.add(Calendar.WEEK_OF_YEAR,1);
        while(calendar.get(Calendar.DAY_OF_WEEK) != 1){
        	calendar.add(Calendar.DAY_OF_MONTH, 1);    //调整时间
        }    
        return calendar.getTime();
    }
}
