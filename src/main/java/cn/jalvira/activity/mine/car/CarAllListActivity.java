/*
 * Lists vehicle plans for one of three plan states, loading them ten rows per page. Three state
 * buttons each set the state, reset paging to row 1, clear the list, start a fetch and restyle all
 * three buttons so the chosen one looks pressed. FetchAllCarList starts a GetCarListTask for the
 * current start row and then advances the row. When scrolling stops on the last row, the next page
 * is requested. A generation counter lets tasks started before a reset drop their results. Results
 * pass through the shared m_listResult field into m_listData, which both the adapter and the item
 * click handler index by position.
 */
package cn.jalvira.activity.mine.car;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsCar;
import cn.jalvira.utils.impl.CarMgr;

import java.util.ArrayList;
import java.util.List;

//显示所有车辆计划列表

public class CarAllListActivity extends BaseActivity{

	private Button m_btnOut;
	private Button m_btnWait;
	private Button m_btnComplete;
	private ListView m_carListView;
	private MyCarListAdapter m_adapter;
	private List<ImsCar> m_listData;
	private List<ImsCar> m_listResult;
	/**
	 * The plan state sent with every fetch, also shown as the status text of every row.
	 */
	private String m_szPlanState;
	private int m_nPageSize;
	/**
	 * The 1-based row where the next page starts. With a page size of 10, successive fetches ask
	 * for rows 1, 11, 21 and so on.
	 */
	private int m_nStartRow;
	private LinearLayout m_linearStatus;
	private LinearLayout m_linearDivider;
	/**
	 * Generation counter, raised on each fetch from row 1. A task whose captured value no longer
	 * matches throws its result away.
	 */
	private int m_nListGen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume reloads from row 1 each time the screen becomes visible. This is where the
		// first list load happens, because loadData fetches nothing.
		m_nStartRow = 1;
		m_listData.clear();
		FetchAllCarList();
	}

	private void FetchAllCarList(){		
		// Notifying before the fetch makes a list that was just cleared show as empty at once,
		// rather than waiting for the task to finish.
		m_adapter.notifyDataSetChanged();
		// Only a fetch from row 1 starts a new generation. Follow-up page fetches keep the current
		// generation, so their results are appended to the same list.
		if(m_nStartRow == 1){
			m_nListGen++;
		}
		new GetCarListTask(m_nStartRow, m_nPageSize).execute();
		// The start row moves ahead as soon as the task is started, before its result arrives.
		m_nStartRow += m_nPageSize;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("车辆管理");

		m_btnOut = (Button)findViewById(R.id.btn_out);
		m_btnWait = (Button)findViewById(R.id.btn_wait);
		m_btnComplete = (Button)findViewById(R.id.btn_complete);
		m_carListView = (ListView)findViewById(R.id.list_car);
		m_linearStatus = (LinearLayout)findViewById(R.id.linear_status);
		m_linearDivider = (LinearLayout)findViewById(R.id.linear_divider);
		
		//在加载页面时就显示状态按钮栏以及分隔线
		m_linearStatus.setVisibility(View.VISIBLE);
		m_linearDivider.setVisibility(View.VISIBLE);
		
		// m_adapter is created in initVariables, which therefore has to run before this method.
		m_carListView.setAdapter(m_adapter);
		m_carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The position indexes m_listData directly, because the adapter reads from that
				// same list.
				ImsCar car = m_listData.get(position);
				Intent intent = new Intent(CarAllListActivity.this, CarPlanViewActivity.class);
				intent.putExtra("FLAG", "planview");
				intent.putExtra("planid", car.m_szPlanID);
				intent.putExtra("planstatus", car.m_szPlanStatus);
				intent.putExtra("carId", car.m_szCarID);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_carListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// The next page is loaded only when scrolling comes to rest with the last row
					// visible. Scrolling past it without stopping does not trigger a load.
					if(view.getLastVisiblePosition() == (view.getCount() - 1)){		
						FetchAllCarList();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		m_btnWait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each state button follows the same order: set the state, reset to row 1, clear,
				// fetch, then style the buttons. Here the left button is shown pressed.
				m_szPlanState = "待出发";
				m_nStartRow = 1;
				m_listData.clear();
				FetchAllCarList();
				m_btnWait.setBackgroundResource(R.mipmap.left_press);
				m_btnWait.setTextColor(getResources().getColor(R.color.white));
				m_btnOut.setBackgroundResource(R.mipmap.center_normal);
				m_btnOut.setTextColor(getResources().getColor(R.color.gray));
				m_btnComplete.setBackgroundResource(R.mipmap.right_normal);
				m_btnComplete.setTextColor(getResources().getColor(R.color.gray));
			}
		});
		
		m_btnOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same reset-and-fetch sequence as the left button, but for the out state, so the
				// centre button is shown pressed.
				m_szPlanState = "外派中";
				m_nStartRow = 1;
				m_listData.clear();
				FetchAllCarList();
				m_btnWait.setBackgroundResource(R.mipmap.left_normal);
				m_btnWait.setTextColor(getResources().getColor(R.color.gray));
				m_btnOut.setBackgroundResource(R.mipmap.center_press);
				m_btnOut.setTextColor(getResources().getColor(R.color.white));
				m_btnComplete.setBackgroundResource(R.mipmap.right_normal);
				m_btnComplete.setTextColor(getResources().getColor(R.color.gray));
			}
		});
		
		m_btnComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same reset-and-fetch sequence for the completed state, so the right button is
				// shown pressed.
				m_szPlanState = "已完成";
				m_nStartRow = 1;
				m_listData.clear();
				FetchAllCarList();
				m_btnWait.setBackgroundResource(R.mipmap.left_normal);
				m_btnWait.setTextColor(getResources().getColor(R.color.gray));
				m_btnOut.setBackgroundResource(R.mipmap.center_normal);
				m_btnOut.setTextColor(getResources().getColor(R.color.gray));
				m_btnComplete.setBackgroundResource(R.mipmap.right_press);
				m_btnComplete.setTextColor(getResources().getColor(R.color.white));
			}
		});
	}

	@Override
	protected void initVariables() {
		m_nStartRow = 1;
		m_nPageSize = 10;
		// The default state equals the value the left button sets.
		m_szPlanState = "待出发";
		m_listData = new ArrayList<ImsCar>();
		m_adapter = new MyCarListAdapter();
	}

	@Override
	protected void loadData() {
		// This only switches the screen to its success view. The list data comes from onResume.
		super.updateSuccessView();
	}


	@Override
	public int getMainLayout() {
		return R.layout.activity_car_list;
	}
	
	/**
	 * @describe 适配器
	 */
	private class MyCarListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return m_listData.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Appends every item of m_listResult, which is the result of the most recently finished
		 * fetch, to m_listData. It is called only from onPostExecute after a non-null result.
		 */
		public void setList() {
			for(ImsCar car : m_listResult){
				m_listData.add(car);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImsCar car = m_listData.get(position);
			ViewHolder holder = null;
			View view = null;
			// A new row view is inflated only when there is no recycled view. A recycled view
			// reuses the ViewHolder stored in its tag.
			if(convertView == null){
				holder = new ViewHolder();
				view = LayoutInflater.from(CarAllListActivity.this).inflate(R.layout.car_list_item, null);
				holder.m_textCarNumber = (TextView)view.findViewById(R.id.text_carnumber);
				holder.m_textCarStartTime = (TextView)view.findViewById(R.id.text_carstarttime);
				holder.m_textCarStatus = (TextView)view.findViewById(R.id.text_carstatus);
				holder.m_textCarStartPlace = (TextView)view.findViewById(R.id.text_carstartplace);
				holder.m_textCarEndPlace = (TextView)view.findViewById(R.id.text_carendplace);
				holder.m_textCarDriver = (TextView)view.findViewById(R.id.text_cardriver);
				holder.m_textCarPersons = (TextView)view.findViewById(R.id.text_carpersons);
				holder.m_carImage = (ImageView)view.findViewById(R.id.car_image);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}
			
			//根据车牌号在司机信息列表中找到车型，填入对应的车辆图片
			for(String szLine : CarMgr.m_driverInfoList){
				// Each driver-info line is split on "/". Field 3 is matched against the trimmed
				// plate number, and field 2 becomes a drawable name: dashes become underscores,
				// digits are removed and the result is lowercased. For example, "Ab-12C" becomes
				// "ab_c".
				String [] parseLine = szLine.trim().split("/");
				if(parseLine[3].equals(car.m_szCarNumber.trim())){
					String szResName = parseLine[2].trim().replace("-", "_").replaceAll("\\d+","").toLowerCase();
					int nResId = getResources().getIdentifier(szResName, "drawable", getApplication().getPackageName());
					// getIdentifier returns 0 when no such drawable exists, so the generic car
					// image is used instead.
					if(nResId != 0){
						holder.m_carImage.setImageResource(nResId);
					}else{
						holder.m_carImage.setImageDrawable(getResources().getDrawable(R.mipmap.car_bank));
					}
					break;
				}
			}
			holder.m_textCarNumber.setText(car.m_szCarType);
			// The status column shows the current filter state, not a field of the car.
			holder.m_textCarStatus.setText(m_szPlanState);
			if(car.m_szPlanStartDate != null && car.m_szPlanStartDate.contains(":")){
				// The text is cut at the last colon, which drops the seconds. For example, "x
				// 08:30:00" becomes "x 08:30".
				String szDate = car.m_szPlanStartDate.substring(0, car.m_szPlanStartDate.lastIndexOf(":"));
				holder.m_textCarStartTime.setText(szDate);
			}else{
				holder.m_textCarStartTime.setText(car.m_szPlanStartDate);
			}
			holder.m_textCarStartPlace.setText(car.m_szPlanStartPlace);
			holder.m_textCarEndPlace.setText(car.m_szPlanEndPlace);
			holder.m_textCarDriver.setText(car.m_szPlanDriver.trim());
			// Displayed as planned persons over car capacity, for example 3/5.
			holder.m_textCarPersons.setText(car.m_ulPlanPersons + "/" + car.m_ulCarPersons);
			return view;
		}
		
		private class ViewHolder{
			public TextView m_textCarNumber;
			public TextView m_textCarStartTime;
			public TextView m_textCarStatus;
			public TextView m_textCarStartPlace;
			public TextView m_textCarEndPlace;
			public TextView m_textCarDriver;
			public TextView m_textCarPersons;
			public ImageView m_carImage;
		}
	}
	
	/**
	 * 获取所有车辆计划列表数据
	 */
	private class GetCarListTask extends AsyncTask<String, String, String>{

		int nStartRow;
		int nPageSize;
		protected boolean bError = false;
		/**
		 * Captured when the task object is created inside FetchAllCarList, which is after any
		 * generation increment.
		 */
		int nListGen = m_nListGen;
		
		public GetCarListTask(int startRow,int pageSize){
			this.nStartRow = startRow;
			this.nPageSize = pageSize;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// This runs on a background thread and reads m_szPlanState at that moment, not at the
			// moment the task was created.
			m_listResult = CarMgr.GetAllCarPlanList(nStartRow, nPageSize,m_szPlanState);

			// Only a null result counts as an error. An empty list is a success and appends
			// nothing.
			if(m_listResult == null){
				bError = true;
			}else{
				bError = false;
			}
			
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			// A result from before the latest reset (a state change or resume) is dropped. This
			// keeps it from being appended to the newly cleared list.
			if(nListGen != m_nListGen){
				return;
			}
			if(bError){
				toast("获取计划失败");
			}else{
				m_adapter.setList();
				m_adapter.notifyDataSetChanged();
			}
			
			super.onPostExecute(result);
		}
	}
}
