/*
 * Shows the user's cars in a list and reloads them from CarMgr each time the screen resumes.
 * initVariables builds the backing list and its adapter, initViews attaches that adapter to the
 * ListView, and onResume starts a background task whose result replaces the list contents on the
 * UI thread. Tapping a row opens CarSingleListActivity with that car's details, and the right
 * title button opens CarAllListActivity.
 */
package cn.jalvira.activity.mine.car;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.adapter.MyCarListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsCar;
import cn.jalvira.utils.impl.CarMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CarListActivity extends BaseActivity {

	private ListView m_carList;
	/**
	 * Shared with m_adapter, so rows change by mutating this same list and then notifying the
	 * adapter.
	 */
	private List<ImsCar> m_listData;
	private MyCarListAdapter m_adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FetchCarList();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("车辆管理");
		setShowRight1(true);
		setTvRight1("全部");

		m_carList = (ListView) findViewById(R.id.list_car);
		// m_adapter must already exist here, so initVariables has to run before initViews.
		m_carList.setAdapter(m_adapter);
		m_carList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String m_carId = m_listData.get(position).m_szCarID;
				long persons = m_listData.get(position).m_ulCarPersons;
				// For type "Bus" and number "A123" the title reads "Bus(A123)".
				String title = m_listData.get(position).m_szCarType
						+ "(" + m_listData.get(position).m_szCarNumber + ")";
				Intent intent = new Intent(CarListActivity.this,CarSingleListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("carId", m_carId);
				intent.putExtra("carpersons", persons);
				intent.putExtra("carplace", m_listData.get(position).m_szCarStartPlace);
				intent.putExtra("cardriver", m_listData.get(position).m_szCarDriverName);
				jumpActivity(intent);
			}
		});
	}

	@Override
	public void action_Right1(View view) {
		Intent intent = new Intent(CarListActivity.this, CarAllListActivity.class);
		jumpActivity(intent);
	}

	@Override
	protected void initVariables() {
		m_listData = new ArrayList<ImsCar>();
		m_adapter = new MyCarListAdapter(CarListActivity.this,
				m_listData,R.layout.car_list_item);
	}
	
	private void FetchCarList()
	{
		m_adapter.notifyDataSetChanged();
		new GetCarListTask().execute();
	}
	 
	 private class GetCarListTask extends AsyncTask<String, String, String> {
			protected boolean bError = false;
			private List<ImsCar> m_fetched;

			@Override
			protected String doInBackground(String... params) {
				List<ImsCar> m_carlist = CarMgr.GetCarList(CarListActivity.this);
				// A null list is the only failure signal; an empty list counts as success and
				// clears the rows.
				if( null == m_carlist ) {
					bError = true;
				} else {
					bError = false;
					m_fetched = m_carlist;
				}

				return "0";
			}

			@Override
			protected void onPostExecute(String result) {
				
				// Runs on the UI thread; on failure the previous rows stay as they were.
				if( bError ) {
					toast("获取计划失败");
				} else {
					// Copies into the existing list rather than replacing the field, keeping the
					// object the adapter was built with.
					m_listData.clear();
					Iterator<ImsCar> it = m_fetched.iterator();
					while (it.hasNext()) {
						ImsCar tmpCar = it.next();
						m_listData.add(tmpCar);
					}
				}
				updateSuccessView();
				m_adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	
	@Override
	protected void loadData() {
		
	}
	
	@Override
    public int getMainLayout()
    {
		return R.layout.activity_car_list;
    }
	
}
