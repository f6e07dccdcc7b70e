/*
 * Shows a month calendar of policy notices and, under it, the notices that cover the selected day.
 * initVariables sets the fetch window to the current month. loadData calls GetPolicyNotifyList,
 * which refills m_data from the server. UpdateUI either refilters for a chosen day or moves the
 * window to another month and fetches again. UpdateListView labels each matching notice by
 * comparing today with its start and end, then fills m_dataSelect, which MyAdapter shows. Tapping
 * a row opens CalendarDetailActivity with that notice's fields as extras.
 */
package cn.jalvira.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.calendar.CalendarManager;
import cn.jalvira.view.calendar.CollapseCalendarView;
import cn.jalvira.viewModel.CalendarViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class CalendarActivity extends BaseActivity {
	/**
	 * All notices fetched for the current window; filled only by GetPolicyNotifyList and passed to
	 * the calendar view.
	 */
	private List<ImsPolicyNotify> m_data;
	/**
	 * The subset of m_data covering the selected day, in display order; the adapter and the row
	 * click both index into it by position.
	 */
	private List<ImsPolicyNotify> m_dataSelect;
	private ListView m_listCalendar;
	private MyAdapter m_adapter;
	private CollapseCalendarView m_CalendarView;
	private TextView mTextBack;
	/**
	 * Start and end of the fetch window, taken from CMTool for a year and month; reset by
	 * initVariables and by UpdateUI when the month changes.
	 */
	private long m_ulStartTime;
	private long m_ulEndTime;
	
	
	@Override
	protected void initVariables() {
		m_data = new ArrayList<ImsPolicyNotify>();
		m_dataSelect = new ArrayList<ImsPolicyNotify>();
		m_adapter = new MyAdapter();
		LocalDate date = LocalDate.now();
		int iYear = date.getYear();
		int iMonth = date.getMonthOfYear();
		// The window begins as the month containing today.
		m_ulStartTime = CMTool.getMonthStartDay(iYear, iMonth);
		m_ulEndTime =CMTool.getMonthEndDay(iYear, iMonth);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("项目日历");
		setShowBack(true);
		setHiddenTitleView();
		mTextBack = (TextView)findViewById(R.id.text_back);
		mTextBack.setVisibility(View.VISIBLE);
		mTextBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCancel();
			}
		});
		
		
		m_listCalendar = (ListView)findViewById(R.id.list_calendar);
		m_listCalendar.setAdapter(m_adapter);
		// The calendar opens on today in month view and can move five years either way.
		CalendarManager manager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().minusYears(5), LocalDate.now().plusYears(5));
		m_CalendarView = (CollapseCalendarView)findViewById(R.id.calendar);
		m_CalendarView.init(manager);
		m_listCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImsPolicyNotify notify = m_dataSelect.get(position);
				// String.format turns a null field into the text "null", so this only falls back
				// to the department when both province and city are empty strings.
				String szArea = String.format("%s%s", notify.m_szProvince,notify.m_szCity);
				if(szArea==null || szArea.equals("")){
					// Removes every "|" from the department and writes the result back into the
					// shared notice object.
					notify.m_szDepartment = notify.m_szDepartment.replace("|", "");
					szArea = notify.m_szDepartment;
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
				// Notice times are in seconds, so they are multiplied by 1000 for Date; the result
				// reads "yyyy.MM.dd-yyyy.MM.dd".
				Date dateStrat = new Date(notify.m_ulStartTime*1000L);
				Date dateEnd = new Date(notify.m_ulEndTime*1000L);
				String szTime = String.format("%s-%s", formatter.format(dateStrat),formatter.format(dateEnd));
				Intent it = new Intent(CalendarActivity.this,CalendarDetailActivity.class);
				it.putExtra("policyid", notify.m_szPolicyID);
				it.putExtra("area", szArea);
				it.putExtra("time", szTime);
				it.putExtra("url", notify.m_szUrl);
				it.putExtra("type", notify.m_szType);
				it.putExtra("title", notify.m_szNotice);
				it.putExtra("remark", notify.m_szRemark);
				startActivity(it);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void loadData() {
		GetPolicyNotifyList();
		updateSuccessView();
	}

	private void GetPolicyNotifyList(){
		m_data.clear();
		// Clears the old list first, so a failed or empty fetch leaves nothing from the previous
		// month.
		CalendarViewModel.FetchPolicyNoticeList(this, UtilHttpRequest.getICalendar().FetchPolicyNotifyList(m_ulStartTime, m_ulEndTime),
				new ResultArrayCallBack() {
					@Override
					public void onSuccess(List arrayFromData) {
						// Both branches do the same thing: refilter for today and redraw the
						// calendar, with or without new rows.
						if(!StringUtils.isEmpty(arrayFromData)) {
							m_data.addAll(arrayFromData);
							LocalDate date = LocalDate.now();
							UpdateListView(date.toString());
							m_CalendarView.populateLayout(m_data);
						}else{
							LocalDate date = LocalDate.now();
							UpdateListView(date.toString());
							m_CalendarView.populateLayout(m_data);
						}
					}

					@Override
					public void onFailure(String errorEvent) {
						// Only the "empty result" error redraws, leaving an empty list and
						// calendar; any other error leaves the views as they are.
						if (errorEvent != null) {
							if (errorEvent.equals(Cmd.HttpResultEmpty)) {
								LocalDate date = LocalDate.now();
								UpdateListView(date.toString());
								m_CalendarView.populateLayout(m_data);
							}
						}
					}
				});
	}

	public void UpdateUI(String szDate , boolean bSelect){
		// A null or empty date is ignored and nothing is redrawn.
		if (szDate ==null || szDate.equals("")){
			return;
		}
		if(bSelect){
			UpdateListView(szDate);
		}else {
			// The first two "-"-separated fields are read as year and month; a string with no "-"
			// throws here.
			String []strTemp = szDate.split("-");
			int iYear = Integer.parseInt(strTemp[0]);
			int iMonth = Integer.parseInt(strTemp[1]);
			m_ulStartTime = CMTool.getMonthStartDay(iYear, iMonth);
			m_ulEndTime = CMTool.getMonthEndDay(iYear, iMonth);
			GetPolicyNotifyList();
		}
		m_CalendarView.populateLayout(m_data);
	}

	/**
	 * Expects szDate as "yyyy-MM-dd", the same form LocalDate.toString produces, so both dates
	 * parse with one pattern.
	 */
	private void UpdateListView(String szDate){
		m_dataSelect.clear();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Both times are local midnight in milliseconds after parsing.
		long ulSelectTime = 0;
		long ulCurrentTime = 0;
		try{
			//当前日期
			Date date1 = sdf.parse(LocalDate.now().toString());
			ulCurrentTime = date1.getTime();
			//当前选择日期
			Date date2 = sdf.parse(szDate);
			ulSelectTime = date2.getTime();

			List<ImsPolicyNotify> listStart = new ArrayList<ImsPolicyNotify>();
			List<ImsPolicyNotify> listGoing = new ArrayList<ImsPolicyNotify>();
			List<ImsPolicyNotify> listEnd = new ArrayList<ImsPolicyNotify>();
			for (ImsPolicyNotify notify : m_data) {
				Date dateStart = new Date(notify.m_ulStartTime*1000L);
				Date dateEnd = new Date(notify.m_ulEndTime*1000L);
				// The start is cut back to midnight of its day by formatting and reparsing; the
				// end keeps its exact time.
				long ulStratTime = sdf.parse(sdf.format(dateStart)).getTime();
				long ulEndTime = dateEnd.getTime();
				// The selected day matches when its midnight falls from the start day through the
				// end instant. For example, a notice ending at 18:00 on the selected day still
				// matches, since midnight is earlier.
				if (ulSelectTime >= ulStratTime
						&& ulSelectTime <= ulEndTime) {
					// The start is compared by day, so its time of day does not matter. "开始"
					// is set when the start day is today or later.
					if (ulCurrentTime <= ulStratTime) {
						notify.m_szType = "开始";
						listStart.add(notify);
					} else if (ulCurrentTime >= ulStratTime
							&& ulCurrentTime <= ulEndTime) {
						// Today is after the start day and not past the end, so the notice is
						// open.
						notify.m_szType = "申报中";
						listGoing.add(notify);
					} else if (ulCurrentTime > ulEndTime) {
						// For example, a notice that ended at 18:00 yesterday is past, because
						// today's midnight is later.
						notify.m_szType = "截止";
						listEnd.add(notify);
					}
				}
			}
			// Display order is closed first, then starting today or later, then open.
			for(ImsPolicyNotify notify : listEnd){
				m_dataSelect.add(notify);
			}
			for(ImsPolicyNotify notify : listStart){
				m_dataSelect.add(notify);
			}
			for(ImsPolicyNotify notify : listGoing){
				m_dataSelect.add(notify);
			}
			// On a ParseException this is skipped, so m_dataSelect stays cleared and the list is
			// not refreshed.
			m_adapter.notifyDataSetChanged();
		}catch(ParseException e){
			e.printStackTrace();
			return;
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_calendar;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call; it holds only the row being bound.
		 */
		private ViewHolder holder = null;
		@Override
		public int getCount() {
			return m_dataSelect.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImsPolicyNotify notify = m_dataSelect.get(position);
			holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CalendarActivity.this).inflate(R.layout.calendar_item, null);
				holder.m_textName = (TextView)convertView.findViewById(R.id.text_name);
				holder.m_textArea = (TextView)convertView.findViewById(R.id.text_area);
				holder.m_textTime = (TextView)convertView.findViewById(R.id.text_time);
				holder.m_textStatus = (TextView)convertView.findViewById(R.id.text_status);
				holder.m_imageStatus = (ImageView)convertView.findViewById(R.id.image_status);
				// The holder is stored on the row view so a recycled row skips the findViewById
				// lookups.
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.m_textName.setText(notify.m_szNotice);
			String szArea = String.format("%s%s", notify.m_szProvince,notify.m_szCity);
			if(szArea ==null || szArea.equals("") ){
				notify.m_szDepartment = notify.m_szDepartment.replace("|", "");
				holder.m_textArea.setText(notify.m_szDepartment);
			}else{
				holder.m_textArea.setText(szArea);
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
			Date dateStrat = new Date(notify.m_ulStartTime*1000L);
			Date dateEnd = new Date(notify.m_ulEndTime*1000L);
			String szTime = String.format("%s-%s", formatter.format(dateStrat),formatter.format(dateEnd));
			holder.m_textTime.setText(szTime);
			// m_szType was set by UpdateListView, so the status text and icon match the last
			// filtering.
			holder.m_textStatus.setText(notify.m_szType);
			if(notify.m_szType!=null){
				if(notify.m_szType.equals("开始")){
					holder.m_imageStatus.setImageResource(R.mipmap.calendar_start);
				}else if(notify.m_szType.equals("申报中")){
					holder.m_imageStatus.setImageResource(R.mipmap.calendar_going);
				}else if(notify.m_szType.equals("截止")){
					holder.m_imageStatus.setImageResource(R.mipmap.calendar_end);
				}
			}
			return convertView;
		}
		private class ViewHolder{
			public TextView m_textName;
			public TextView m_textArea;
			public TextView m_textTime;
			public TextView m_textStatus;
			public ImageView m_imageStatus;
		}
	}
}
