/*
 * Shows the plan list for one car, passed in through intent extras, and lets the user open a plan
 * or add a new one. Each onResume resets the start row to 1 and runs GetCarListTask, which loads
 * one page of plans off the UI thread through CarMgr. It then replaces the shared m_listData that
 * the adapter renders. A tap turns the plan's creation date into a FLAG for CarPlanViewActivity.
 * The add button leads to CarPlanAddActivity and only appears once a fetch succeeds and the user's
 * auth value is "1".
 */
package cn.jalvira.activity.mine.car;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MyCarSingleListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsCar;
import cn.jalvira.utils.impl.CarMgr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarSingleListActivity extends BaseActivity{
	private MyApplication m_app;
	private String m_szTitle;
	private String m_szCarId;//车辆id
	private String m_szDriver;//司机
	private long m_ulCarPersons;//乘车人数
	private String m_szCarPlace;//目的地
	private List<ImsCar> m_listData;
	/**
	 * Next row to request, 1-based; FetchCarList moves it forward one page after each request.
	 */
	private int m_nstartRow;
	private int m_nPageSize;
	private ListView m_carListView;
	private MyCarSingleListAdapter m_adapter;
	@Override
	public int getMainLayout() {
		return R.layout.activity_car_list;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reset here so every return to this screen reloads from the first page.
		m_nstartRow = 1;
		FetchCarList();
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle(m_szTitle);//设置标题栏中间内容

		setTvRight1("添加");
		
		m_carListView = (ListView)findViewById(R.id.list_car);
		
		m_carListView.setAdapter(m_adapter);
		
		m_carListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Plan days may be null or empty and then count as 0; if ComparePlanStatus throws
				// ParseException, nStatus stays 0.
				ImsCar car = m_listData.get(position);
				int  nStatus = 0;
				try {
					int  nDays = car.m_szPlanDays == null || car.m_szPlanDays.equals("")?0:Integer.parseInt(car.m_szPlanDays);
					nStatus = CarMgr.ComparePlanStatus(car.m_szPlanStartDate,nDays);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
					String m_szPlanCreateTime = car.m_szPlanCreateTime;
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String nowTime = sDateFormat.format(new Date());
				Intent intent = new Intent(CarSingleListActivity.this,CarPlanViewActivity.class);
				// A creation time earlier today or yesterday gives days 0 or 1, so FLAG is
				// "update"; two days earlier, or any later date, gives "cancel"; an unparseable
				// creation time gives "complete". Each branch calls compareTime again on the same
				// inputs.
				if(compareTime(m_szPlanCreateTime, nowTime)==1){
					intent.putExtra("FLAG", "update");
				}else if(compareTime(m_szPlanCreateTime, nowTime)==2){
					intent.putExtra("FLAG", "cancel");
				}else if(compareTime(m_szPlanCreateTime, nowTime)==3){
					intent.putExtra("FLAG", "complete");
				}
				intent.putExtra("status", nStatus);
				intent.putExtra("planid", car.m_szPlanID);//计划id
				intent.putExtra("planstatus", car.m_szPlanStatus);//计划状态
				intent.putExtra("carId", m_szCarId);
				intent.putExtra("carPersons", m_ulCarPersons);//乘车人数
				jumpActivity(intent);			
			}
			
		});
	}
	@Override
	public void action_Right1(View view) {
		Intent intent = new Intent(CarSingleListActivity.this,CarPlanAddActivity.class);
		intent.putExtra("carId", m_szCarId);
		intent.putExtra("title", m_szTitle);
		intent.putExtra("driver", m_szDriver);
		intent.putExtra("FLAG", "AddPlan");
		intent.putExtra("carPersons", m_ulCarPersons);
		intent.putExtra("carplace", m_szCarPlace);
		jumpActivity(intent);
	}
	@Override
	protected void initVariables() {
		m_app = (MyApplication)getApplication();
		m_nstartRow = 1;
		m_nPageSize = 10;
		m_listData = new ArrayList<>();
		// The adapter holds this same list object, so onPostExecute refills it in place rather
		// than replacing it.
		m_adapter = new MyCarSingleListAdapter(this, m_listData, R.layout.car_list_item);
		m_szTitle = getIntent().getStringExtra("title");
		m_szCarId = getIntent().getStringExtra("carId");
		m_ulCarPersons = getIntent().getLongExtra("carpersons", 0);
		m_szCarPlace = getIntent().getStringExtra("carplace");
		m_szDriver = getIntent().getStringExtra("cardriver");
	}
	@Override
	protected void loadData() {
		
	}
	private void FetchCarList(){
		m_adapter.notifyDataSetChanged();
		// The task copies start row and page size in its constructor, so the increment just after
		// does not affect the request already started.
		new GetCarListTask(m_nstartRow,m_nPageSize).execute();	
		m_nstartRow+=m_nPageSize;
	}
	private class GetCarListTask extends AsyncTask<String,String,String>{
		protected boolean bError = false;
		int nStartRow = 0;
		int nPageSize = 0;
		List<ImsCar> m_fetched = null;
		public GetCarListTask(int nStartRow,int nPageSize){
			super();
			this.nStartRow = nStartRow;
			this.nPageSize = nPageSize;
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread; a null list is treated as a failed fetch.
			List<ImsCar> list = CarMgr.GetCarPlanList(CarSingleListActivity.this, m_szCarId,nStartRow,nPageSize);//车辆计划列表
			if(list==null)
				bError = true;
			else{
				m_fetched = list;
				bError = false;
			}
			// The return value carries nothing; onPostExecute reads bError and m_fetched instead.
			return "0";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(bError){
				toast("获取计划失败");
			}else{
				if(m_app.m_szUserAuth!=null&&m_app.m_szUserAuth.equals("1")){
					setShowRight1(true);
				}
				// Clears the list before adding, so each successful fetch replaces the rows and
				// does not append to them.
				m_listData.clear();
				for(ImsCar model:m_fetched){
					m_listData.add(model);
				}
				m_adapter.notifyDataSetChanged();//刷新数据
				updateSuccessView();
			}
			super.onPostExecute(result);
		}		
	}
	/**
	 * 使用SimpleDateFormat的parse()方法生成Date，按天比较
	 * @return 相差0到1天返回1，否则返回2，解析失败返回3
	 */
	private int compareTime(String s,String e)  {
		// The pattern matches only the date part and parses the leading prefix of each string, so
		// the time of day is ignored. Whole days are then found by integer division of the
		// millisecond difference.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd ");
		Date date1;
		try {
			date1 = sdf.parse(s);//开始时间
			long l=sdf.parse(e).getTime()-date1.getTime();
			long days=l/(24*60*60*1000);
			System.out.println(days);
			if(days>=0&&days<=1){
				return 1;
			}else{
				return 2;
			}
		} catch (ParseException ex) {
			ex.printStackTrace();
			return 3;
		}
	}
}
