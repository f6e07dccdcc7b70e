/*
 * Shows one group's file transfers in a two-page ViewPager: page 0 lists downloaded files and page
 * 1 lists active download sessions whose group ID matches the "groupid" extra. While the activity
 * is resumed, a background task wakes about once a second. Each wake-up recomputes per-session
 * speed, rebuilds the filtered session list from the application's file group manager and
 * refreshes both adapters on the UI thread. The title bar's right button deletes every downloaded
 * file, and it is shown only while page 0 is selected.
 */
package cn.jalvira.activity.homePage.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.view.FileTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GroupFileDownloadActivity extends BaseActivity {

	/**
	 * Formats each finished file's last-modified time as, for example, 2024-01-05 14:30.
	 */
	private SimpleDateFormat m_sdf;

	/**
	 * Holds the pager pages by index: 0 is the finished-file view and 1 is the in-progress view,
	 * matching the indexes used by the tab buttons and onPageSelected.
	 */
	private ArrayList<View> m_arrayViews;
	private PagerAdapter m_pagerAdaper;
	private ViewPager m_ViewPager;

	private View m_viewFinish;
	private View m_viewDownload;

	private ListView m_listViewUndone;
	private ListView m_listViewDone;

	private FileDownloadAdapter m_adapterDownload;
	private FileFinishAdapter m_adapterFinish;

	private Button m_btnDone;
	private Button m_btnUndone;

	private MyApplication m_app;

	/**
	 * Holds only the sessions whose m_ulGroupID equals m_ulGroupID. It is cleared and refilled on
	 * every UI tick, so its positions can shift between ticks.
	 */
	private List<GroupFileDownloadSession> m_listDownloadSession;
	/**
	 * Refers to the list returned by the manager's GetDownloadFileList; the clear action empties
	 * this same list object.
	 */
	private List<File> m_listDownloadFile;

	private long m_ulGroupID;

	private UpdateUITask m_task;
	/**
	 * Polled by the background loop; clearing it ends the loop within about one sleep interval.
	 */
	private boolean m_bUpdateUI;

	public GroupFileDownloadActivity() {
		m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_file_download;
	}

	@Override
	public void action_Right1(View view) {
		// With nothing downloaded, no confirmation dialog is shown.
		if (m_listDownloadFile.size() == 0)
			return;

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("删除所有已下载的文件？");
		ab.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes each file on disk first, then empties the list so the finished page
				// shows no rows.
				Iterator<File> iter = m_listDownloadFile.iterator();
				while (iter.hasNext()) {
					File file = iter.next();
					file.delete();
				}
				m_listDownloadFile.clear();
				m_adapterFinish.notifyDataSetChanged();
			}
		});
		ab.setNegativeButton("取消", null);
		ab.create();
		ab.show();
	}

	@Override
	protected void onResume() {
		// A new task is created each time because an AsyncTask instance can be executed only once;
		// the previous one stops when onPause clears the flag.
		m_task = new UpdateUITask();
		m_bUpdateUI = true;
		m_task.execute();
		super.onResume();
	}

	@Override
	protected void onPause() {
		m_bUpdateUI = false;
		super.onPause();
	}

	/**
	 * Works as a timer: the background thread only sleeps and signals, and all list and view work
	 * happens in onProgressUpdate on the UI thread.
	 */
	private class UpdateUITask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			while (m_bUpdateUI) {
				// The string is unused; publishing is only a trigger for one onProgressUpdate
				// call.
				publishProgress("");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Runs before the list is rebuilt, so speeds are computed on the sessions gathered in
			// the previous tick, which are also the session objects the rebuild adds again.
			CalDownloadSpeed();
			m_listDownloadSession.clear();
			// Copies the manager's sessions for this group into the local list so the adapter
			// never shows sessions from other groups.
			for (int i = 0; i < m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().size(); i++) {
				if (m_ulGroupID == m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().get(i).m_ulGroupID) {
					m_listDownloadSession.add(m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().get(i));
				}
			}
			m_adapterDownload.notifyDataSetChanged();
			m_adapterFinish.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected void initVariables() {
		// Defaults to group 0 when the extra is absent.
		m_ulGroupID = getIntent().getLongExtra("groupid", 0);
		m_app = (MyApplication) getApplication();
		m_listDownloadSession = new ArrayList<GroupFileDownloadSession>();

		// Builds the first filtered session list before the adapters exist, so the first layout
		// pass already has data.
		for (int i = 0; i < m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().size(); i++) {
			if (m_ulGroupID == m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().get(i).m_ulGroupID) {
				m_listDownloadSession.add(m_app.m_FileGroupMgrImpl.GetFileDownloadSessionList().get(i));
			}
		}

		m_listDownloadFile = m_app.m_FileGroupMgrImpl.GetDownloadFileList();
		m_adapterDownload = new FileDownloadAdapter();
		m_adapterFinish = new FileFinishAdapter();
		m_arrayViews = new ArrayList<View>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 初始化标题栏
		setTitle("文件下载");
		setShowRight1(true);
		setTvRight1("清空");

		m_ViewPager = (ViewPager) findViewById(R.id.viewpager);

		m_btnDone = (Button) findViewById(R.id.btn_done);
		m_btnUndone = (Button) findViewById(R.id.btn_undone);

		m_btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_ViewPager.setCurrentItem(0, true);
			}
		});

		m_btnUndone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_ViewPager.setCurrentItem(1, true);
			}
		});

		// Both pages inflate the same layout, so each page has its own list_download ListView.
		m_viewDownload = LayoutInflater.from(this).inflate(R.layout.view_download, null);
		m_viewFinish = LayoutInflater.from(this).inflate(R.layout.view_download, null);

		m_listViewUndone = (ListView) m_viewDownload.findViewById(R.id.list_download);
		m_listViewDone = (ListView) m_viewFinish.findViewById(R.id.list_download);

		m_listViewUndone.setAdapter(m_adapterDownload);
		m_listViewDone.setAdapter(m_adapterFinish);

		m_listViewDone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupFileDownloadActivity.this, GroupFileDetailActivity.class);
				intent.putExtra("type", "download");
				// The row position indexes m_listDownloadFile directly because that list backs
				// FileFinishAdapter.
				intent.putExtra("filepath", m_listDownloadFile.get(position).getAbsolutePath());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		// Insertion order fixes the page indexes: finished first, then downloads.
		m_arrayViews.add(m_viewFinish);
		m_arrayViews.add(m_viewDownload);

		m_pagerAdaper = new PagerAdapter() {

			@Override
			public int getCount() {
				return m_arrayViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(m_arrayViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(m_arrayViews.get(position));
				// The page view itself is the key object, which is why isViewFromObject compares
				// by identity.
				return m_arrayViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		};

		m_ViewPager.setAdapter(m_pagerAdaper);

		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The clear action applies only to finished files, so the right title button is
				// shown only on page 0.
				if (position == 0) {
					setShowRight1(true);
					m_btnDone.setBackgroundResource(R.drawable.bg_related);
					// Drops the highlight from the other tab.
					m_btnUndone.setBackgroundColor(Color.TRANSPARENT);

					m_btnDone.setTextColor(getResources().getColor(R.color.red));
					m_btnUndone.setTextColor(getResources().getColor(R.color.tvc3));
				} else if (position == 1) {
					setShowRight1(false);
					m_btnUndone.setBackgroundResource(R.drawable.bg_related);
					m_btnDone.setBackgroundColor(Color.TRANSPARENT);

					m_btnUndone.setTextColor(getResources().getColor(R.color.red));
					m_btnDone.setTextColor(getResources().getColor(R.color.tvc3));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		// A missing or true "type" extra opens the finished page, and false opens the downloads
		// page; this first jump is not animated.
		if (getIntent().getBooleanExtra("type", true)) {
			m_ViewPager.setCurrentItem(0, false);
		} else {
			m_ViewPager.setCurrentItem(1, false);
		}
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Uses the same "type" rule as initViews, but animates the switch because the pager is
		// already on screen.
		if (intent.getBooleanExtra("type", true)) {
			m_ViewPager.setCurrentItem(0, true);
		} else {
			m_ViewPager.setCurrentItem(1, true);
		}
		super.onNewIntent(intent);
	}

	/**
	 * Binds one row per entry of m_listDownloadSession, showing name, done and total size, percent
	 * progress, speed and a pause or resume control.
	 */
	private class FileDownloadAdapter extends BaseAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_file_download_undone, null);

				h.m_image = (ImageView) convertView.findViewById(R.id.image_icon);
				h.m_layoutAll = (RelativeLayout) convertView.findViewById(R.id.layout_all);
				h.m_textFilename = (TextView) convertView.findViewById(R.id.text_filename);
				h.m_textFinishSize = (TextView) convertView.findViewById(R.id.text_time);
				h.m_textTotalSize = (TextView) convertView.findViewById(R.id.text_size);
				h.m_textSpeed = (TextView) convertView.findViewById(R.id.text_speed);
				h.m_progress = (ProgressBar) convertView.findViewById(R.id.progress_download);
				h.m_btnPause = (Button) convertView.findViewById(R.id.btn_pause);

				// rows are recycled, so the listeners read the row's current position from the view tag
				h.m_btnPause.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Reads the session at click time, so it uses the row's position at the
						// last bind.
						GroupFileDownloadSession session = m_listDownloadSession.get((Integer) view.getTag());
						if (session.IsPause()) {
							// A paused session is resumed with its own group ID; any other state
							// is paused. The list is redrawn immediately instead of waiting for
							// the next tick.
							session.Resume(session.m_ulGroupID);
						} else {
							session.Pause();
						}
						m_adapterDownload.notifyDataSetChanged();
					}
				});

				h.m_layoutAll.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						// The session is captured when the long press happens, so the dialog
						// cancels that session even if the list is rebuilt while the dialog is
						// open.
						final GroupFileDownloadSession target = m_listDownloadSession.get((Integer) arg0.getTag());
						AlertDialog.Builder ab = new AlertDialog.Builder(GroupFileDownloadActivity.this);
						ab.setMessage("取消该下载任务？");
						ab.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								target.Cancel();
							}
						});
						ab.setNegativeButton("取消", null);
						ab.create();
						ab.show();

						return true;
					}
				});

				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			GroupFileDownloadSession session = null;
			// If the position is no longer in the list, the recycled row is returned with its old
			// contents.
			try {
				session = m_listDownloadSession.get(position);
			} catch (Exception e) {
				return convertView;
			}

			h.m_btnPause.setTag(position);
			h.m_layoutAll.setTag(position);

			long ulTotal = session.m_ulFileLength;
			int nFinished = session.m_nDoneLength;

			if (session.IsPause()) {
				h.m_image.setImageResource(R.mipmap.play_btn);
			} else {
				h.m_image.setImageResource(R.mipmap.pause_btn);
			}

			String fileName = session.m_szFileName;
			// Keeps only the text after the last backslash, so a name such as dir\sub\a.txt is
			// shown as a.txt.
			if (fileName != null && fileName.contains("\\")) {
				fileName = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length());
			}

			h.m_textFilename.setText(fileName);

			h.m_textTotalSize.setText("/" + CMTool.getFileSize(ulTotal));
			h.m_textFinishSize.setText(CMTool.getFileSize(nFinished));
			// Divides as double to keep the fraction, so 512 of 2048 bytes gives 0.25 and a
			// progress of 25.
			h.m_progress.setProgress((int) ((nFinished / (double) ulTotal) * 100));
			h.m_textSpeed.setText(CMTool.getFileSize(session.m_nSpeed) + "/s");
			h.m_btnPause.setText(session.IsPause() ? "继续" : "暂停");

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return m_listDownloadSession.get(position);
		}

		@Override
		public int getCount() {
			return m_listDownloadSession.size();
		}

		private class ViewHolder {
			RelativeLayout m_layoutAll;
			ImageView m_image;
			TextView m_textFilename;
			TextView m_textFinishSize;
			TextView m_textTotalSize;
			TextView m_textSpeed;
			ProgressBar m_progress;
			Button m_btnPause;
		}
	}

	/**
	 * Binds one row per file in m_listDownloadFile, showing its name, a type icon from FileTool,
	 * its size and its last-modified time.
	 */
	private class FileFinishAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);

				h.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
				h.m_textFilename = (TextView) convertView.findViewById(R.id.text_filename);
				h.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				h.m_textSize = (TextView) convertView.findViewById(R.id.text_size);

				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			File file = m_listDownloadFile.get(position);

			h.m_textFilename.setText(file.getName());
			h.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(GroupFileDownloadActivity.this, file.getName()));
			// The size and time are read from the file on disk each time the row is bound.
			h.m_textSize.setText(CMTool.getFileSize(file.length()));
			h.m_textTime.setText(m_sdf.format(new Date(file.lastModified())));

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return m_listDownloadFile.get(position);
		}

		@Override
		public int getCount() {
			return m_listDownloadFile.size();
		}

		private class ViewHolder {
			ImageView m_imageIcon;
			TextView m_textFilename;
			TextView m_textTime;
			TextView m_textSize;
		}
	}

	/**
	 * Because this runs once per tick of about a second, the byte difference since the last tick
	 * is shown as a rate. For example, if done is 5000 and the last value was 3000, the speed is
	 * 2000, shown with "/s".
	 */
	private void CalDownloadSpeed() {
		for (GroupFileDownloadSession info : m_listDownloadSession) {
			info.m_nSpeed = info.m_nDoneLength - info.m_nLastDoneLength;
			// Saves the current count as the baseline for the next tick.
			info.m_nLastDoneLength = info.m_nDoneLength;
		}
	}
}
