/*
 * Shows a two-page screen for file upload: the first page browses local files starting at
 * CMTool.SYSTEM_MEDIA_ROOT, and the second lists the upload sessions held by the application's
 * file manager. UpdateFileList rebuilds the shared m_listFile whenever the current directory
 * changes, and MyFileAdapter renders it, with a "go back" row at index 0 below the root. While the
 * activity is resumed, UpdateUITask recomputes each session's speed about once a second and
 * refreshes the upload list. The back key walks up one directory on the local page and closes the
 * screen otherwise.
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
import android.view.KeyEvent;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件管理本地文件界面
 */
public class FileLocalActivity extends BaseActivity{
	private ListView m_listLocal, m_listUpload;
	private MyApplication m_app;
	private ViewPager m_ViewPager;
	private TextView m_textCurrentPath;
	private Button m_btnLocal, m_btnUploading;
	/**
	 * Root of browsing; navigation and the parent row are decided by comparing the current path
	 * string to this value, so the browser never goes above it.
	 */
	private String m_szRoot = CMTool.SYSTEM_MEDIA_ROOT;
	private File m_fileCurrentPath;
	/**
	 * Backing list for MyFileAdapter, rebuilt in place by UpdateFileList; below the root, element
	 * 0 is the parent directory, not a child.
	 */
	private List<File> m_listFile;
	private MyFileComparator m_comparator = new MyFileComparator();
	private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
	private MyFileAdapter m_adapterLocal;
	private FileUploadAdapter m_adapterUpload;
	private View m_viewLocal, m_viewUploading;
	private ArrayList<View> m_arrayViews;
	private PagerAdapter m_pagerAdaper;
	/**
	 * Loop condition for UpdateUITask's background thread: set true in onResume, cleared in
	 * onPause.
	 */
	private boolean m_bUpdateUI;
	private UpdateUITask m_task;
	/**
	 * Name of the session picked for cancelling, held from the button press until the dialog is
	 * confirmed.
	 */
	private String removeTmep = "";
	/**
	 * Currently selected pager page (0 local, 1 uploads), kept by the page listener so the back
	 * key knows which page is showing.
	 */
	private int index=0;
	/**
	 * Upload sessions from the application's file manager; the upload adapter and CalUploadSpeed
	 * both read and update these objects.
	 */
	private List<FileUploadSessionNew> m_listUploadSessionNew;
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The "type" extra defaults to true, so an intent without it selects the local page; false
		// selects the upload page.
		if (intent.getBooleanExtra("type",  true)) {
			m_ViewPager.setCurrentItem(0, true);
		}
		else {
			m_ViewPager.setCurrentItem(1, true);
		}
		super.onNewIntent(intent);
	}	
	
	@Override
	protected void onResume() {
		// Only a false "type" extra changes the page here, and without animation, so a relaunch
		// for uploads opens directly on page 1.
		if (!getIntent().getBooleanExtra("type",  true)) {
			m_ViewPager.setCurrentItem(1, false);
		}
		
		// A fresh task is made on each resume because an AsyncTask instance can only be executed
		// once; the flag is set before starting so the loop runs.
		m_task = new UpdateUITask();
		m_bUpdateUI = true;		
		m_task.execute(new String[]{});
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		// Ends the refresh loop; the background thread notices it after its current one-second
		// sleep.
		m_bUpdateUI = false;
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// On the local page below the root, back moves to the parent directory instead of
			// leaving; at the root or on the upload page it finishes with a slide-out animation.
			if(index==0 && !(m_fileCurrentPath.getPath().equals(m_szRoot))){
				m_fileCurrentPath = m_fileCurrentPath.getParentFile();
				UpdateFileList(m_fileCurrentPath);
				m_adapterLocal.notifyDataSetChanged();
				m_textCurrentPath.setText(m_fileCurrentPath.getPath());
				return true;
			}else{
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void initVariables() {
		m_app = (MyApplication) getApplication();
		
		// The session list is fetched once here and kept as a reference, so sessions the manager
		// adds to it later appear on the next refresh.
		m_listUploadSessionNew = m_app.m_FileMgrImpl.GetFileUploadSessionListNew();
		
		UpdateFileList(m_fileCurrentPath);
		m_adapterLocal=new MyFileAdapter();
		m_adapterUpload = new FileUploadAdapter();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("文件上传");
		m_ViewPager = (ViewPager)findViewById(R.id.first_welcome_viewpager);
		m_btnLocal = (Button)findViewById(R.id.btn_done);
		m_btnUploading = (Button)findViewById(R.id.btn_undone);
		
		m_btnLocal.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(0,true);
			}
		});
		m_btnUploading.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(1,true);
			}
		});
		
		// Both pages are inflated without a parent because the pager adapter adds and removes them
		// itself.
		m_viewLocal = LayoutInflater.from(this).inflate(R.layout.view_file_local, null);
		m_viewUploading = LayoutInflater.from(this).inflate(R.layout.view_download, null);		
		m_listLocal = (ListView)m_viewLocal.findViewById(R.id.list_file);
		m_listUpload = (ListView)m_viewUploading.findViewById(R.id.list_download);
		m_listLocal.setAdapter(m_adapterLocal);
		m_listUpload.setAdapter(m_adapterUpload);
		
		m_textCurrentPath = (TextView)m_viewLocal.findViewById(R.id.text_path);
		// Browsing always starts at the root, and the list is built before the pager is shown.
		m_fileCurrentPath = new File(m_szRoot);
		m_textCurrentPath.setText(m_fileCurrentPath.getPath());
		UpdateFileList(m_fileCurrentPath);
		
		m_listLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 below the root holds the parent File, which is a directory, so clicking it
				// goes up one level through the same branch.
				File file = (File)m_adapterLocal.getItem(position);
				if(file.isDirectory()){
					m_fileCurrentPath = file;
					UpdateFileList(m_fileCurrentPath);
					m_adapterLocal.notifyDataSetChanged();
					m_textCurrentPath.setText(m_fileCurrentPath.getPath());
				}
				else{
					// Plain files open the detail screen, passing "local" and the absolute path
					// rather than navigating.
					Intent intent = new Intent(FileLocalActivity.this, FileDetailActivity.class);
                    intent.putExtra("type", "local");
                    intent.putExtra("filepath", file.getAbsolutePath());
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				
			}
		});
		
		m_arrayViews = new ArrayList<>();
		m_arrayViews.add(m_viewLocal);
		m_arrayViews.add(m_viewUploading);
		// 初始化pageradaper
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
				return m_arrayViews.get(position);
			}

			// The same two view objects are returned by instantiateItem, so a page matches its key
			// by identity.
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

		};

		m_ViewPager.setAdapter(m_pagerAdaper);
		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			 
			// Records the page and swaps the highlight background and red text to the selected tab
			// button.
			public void onPageSelected(int arg0) {
		          index=arg0;
		            if (arg0 == 0) {
		        		m_btnLocal.setBackgroundResource(R.drawable.bg_related);
		        		m_btnUploading.setBackgroundColor(Color.TRANSPARENT);		        		
		        		m_btnLocal.setTextColor(getResources().getColor(R.color.red));
		        		m_btnUploading.setTextColor(getResources().getColor(R.color.tvc3));
		            }else if(arg0==1){
		            	m_btnUploading.setBackgroundResource(R.drawable.bg_related);
		        		m_btnLocal.setBackgroundColor(Color.TRANSPARENT);		        		
		        		m_btnUploading.setTextColor(getResources().getColor(R.color.red));
		        		m_btnLocal.setTextColor(getResources().getColor(R.color.tvc3));
		            }		
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}

	@Override
	protected void loadData() {
		// The local list is read synchronously in the view setup, so the success view can be shown
		// at once.
		updateSuccessView();
	}

	/**
	 * Clears and refills m_listFile with the non-hidden children of path, directories first, then
	 * inserts the parent at index 0 when path is not the root; a null path leaves the list empty.
	 */
	private void UpdateFileList(File path) {
		if(m_listFile == null) {
			m_listFile = new ArrayList<File>();
		}
		else{
			m_listFile.clear();
		}
		if(path == null){
			return;
		}

		File[] files = null;
		files = path.listFiles();
		
		// listFiles() returns null for unreadable directories
		if(files != null){
			for (File file : files){
				// Hidden entries, such as names starting with a dot, are never listed.
				if(file.isHidden()){
					continue;
				}		
				m_listFile.add(file);
			}
		}
		
		// Sorting happens before the parent is inserted, so the parent stays at index 0 instead of
		// being sorted among the children.
		Collections.sort(m_listFile, m_comparator);	
		if(!(path.getPath().equals(m_szRoot))){
			File parent = path.getParentFile();
			m_listFile.add(0, parent);	
		}
	}
	
	/**
	 * Orders directories before files and otherwise by name ignoring case; e.g. a file "A.txt" and
	 * a folder "b" give folder "b" first, while folders "b" and "A" give "A" then "b".
	 */
	private class MyFileComparator implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.isDirectory() && rhs.isFile()) {
				return -1;
			}

			if (lhs.isFile() && rhs.isDirectory()) {
				return 1;
			}
			// Reached when both entries are directories or both are files.
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}

	private class MyFileAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return m_listFile.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listFile.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_file, null);
				holder.m_layoutfile = (RelativeLayout)convertView.findViewById(R.id.layout_file);
				holder.m_imageIcon = (ImageView)convertView.findViewById(R.id.image_icon);
				holder.m_textFilename = (TextView)convertView.findViewById(R.id.text_filename);
				holder.m_textTime = (TextView)convertView.findViewById(R.id.text_time);
				holder.m_textSize = (TextView)convertView.findViewById(R.id.text_size);
				holder.m_textGoBack = (TextView)convertView.findViewById(R.id.text_goback);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Below the root, row 0 is the parent entry, so only the "go back" text is shown and
			// the file details are hidden.
			if(position == 0 && !m_fileCurrentPath.getPath().equals(m_szRoot)){
				holder.m_imageIcon.setImageResource(R.mipmap.icon_small_folder);
				holder.m_layoutfile.setVisibility(View.GONE);
				holder.m_textGoBack.setVisibility(View.VISIBLE);
				return convertView;
			}
			
			File file = m_listFile.get(position);
			holder.m_layoutfile.setVisibility(View.VISIBLE);
			holder.m_textGoBack.setVisibility(View.GONE);
			holder.m_textFilename.setText(file.getName());
			
			if(file.isDirectory()){
				holder.m_imageIcon.setImageResource(R.mipmap.icon_small_folder);
				// Directory rows show their number of entries, including hidden ones; list()
				// returns null for an unreadable directory, shown as 0.
				String[] children = file.list();
				holder.m_textSize.setText(String.format("共%d项", children == null ? 0 : children.length));
			}
			else{
				holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(FileLocalActivity.this, file.getName()));
				holder.m_textSize.setText(CMTool.getFileSize(file.length()));
				
			}
			// Modification time is shown as yyyy-MM-dd HH:mm, e.g. 2000-01-31 09:05.
			holder.m_textTime.setText(m_sdf.format(new Date(file.lastModified())));
			
			return convertView;
		}

		private class ViewHolder {
			RelativeLayout m_layoutfile;
			ImageView m_imageIcon;
			TextView m_textSize, m_textFilename, m_textTime, m_textGoBack;
		}
	}
	
	/**
	 * Speed is the bytes completed since the previous call; e.g. done 5000 with last 3000 gives
	 * 2000, and since the task calls this about once a second it shows as 2000 bytes per second.
	 */
	private void CalUploadSpeed(){
		
		for(FileUploadSessionNew fusn : m_listUploadSessionNew){
			fusn.m_nSpeed = fusn.m_nDoneLength-fusn.m_nLastDoneLength;
			fusn.m_nLastDoneLength = fusn.m_nDoneLength;
		}
	}
	
	private class FileUploadAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return m_listUploadSessionNew.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listUploadSessionNew.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_file_download_undone, null);
				holder.m_image = (ImageView)convertView.findViewById(R.id.image_icon);
				holder.m_layoutAll = (RelativeLayout)convertView.findViewById(R.id.layout_all);
				holder.m_textFilename = (TextView)convertView.findViewById(R.id.text_filename);
				holder.m_textFinishSize = (TextView)convertView.findViewById(R.id.text_time);
				holder.m_textTotalSize = (TextView)convertView.findViewById(R.id.text_size);
				holder.m_textSpeed = (TextView)convertView.findViewById(R.id.text_speed);
				holder.m_progress = (ProgressBar)convertView.findViewById(R.id.progress_download);
				holder.m_btnPause = (Button)convertView.findViewById(R.id.btn_pause);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.m_btnPause.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The file name, not the position, is kept, because rows may be rebound or the
					// list may change while the dialog is open.
					removeTmep = m_listUploadSessionNew.get(position).m_szFileName;
					AlertDialog.Builder builder = new AlertDialog.Builder(FileLocalActivity.this);
					builder.setMessage("取消该上传任务？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// On confirm, the first session whose name matches is cancelled; if
							// none matches any more, nothing happens.
							int tmpIndex = -1;
							for(int tmpi = 0;tmpi<m_listUploadSessionNew.size();tmpi++){
								if(removeTmep.equals(m_listUploadSessionNew.get(tmpi).m_szFileName))
								{
									tmpIndex=tmpi;
									break;
								}								
							}
							
							if(-1==tmpIndex){
								return;
							}
							
							m_listUploadSessionNew.get(tmpIndex).Cancel();
							m_adapterUpload.notifyDataSetChanged();
							
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			});
			
			holder.m_layoutAll.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A long press on the row starts the same cancel-confirmation flow as the
					// button.
					removeTmep = m_listUploadSessionNew.get(position).m_szFileName;
					AlertDialog.Builder builder = new AlertDialog.Builder(FileLocalActivity.this);
					builder.setMessage("取消该上传任务？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							int tmpIndex = -1;
							for(int tmpi = 0;tmpi<m_listUploadSessionNew.size();tmpi++){
								if(removeTmep.equals(m_listUploadSessionNew.get(tmpi).m_szFileName))
								{
									tmpIndex=tmpi;
									break;
								}								
							}
							
							if(-1==tmpIndex){
								return;
							}
							
							m_listUploadSessionNew.get(tmpIndex).Cancel();
							m_adapterUpload.notifyDataSetChanged();
							
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
					return true;
				}
			});
			
			// Values for display: total file length and bytes done so far.
			FileUploadSessionNew fusn = m_listUploadSessionNew.get(position);
			long s=fusn.m_ulFileLength;
			int f=fusn.m_nDoneLength;
			
			if(fusn.IsPause()){
				holder.m_image.setImageResource(R.mipmap.play_btn);
			}
			else{
				holder.m_image.setImageResource(R.mipmap.pause_btn);
			}
			holder.m_textFilename.setText(fusn.m_szFileName);
			holder.m_textTotalSize.setText("/"+CMTool.getFileSize(s));
			holder.m_textFinishSize.setText(CMTool.getFileSize(f));
			// Percentage for the bar; e.g. f = 250 of s = 1000 gives 0.25 * 100 = 25.
			holder.m_progress.setProgress((int)((double)f/(double)s*100));
			holder.m_textSpeed.setText(CMTool.getFileSize(fusn.m_nSpeed)+"/s");

			if(fusn.IsPause()){

				holder.m_btnPause.setText("取消");
			}
			else{
				holder.m_btnPause.setText("取消");
			}
			return convertView;
		}
		
		private class ViewHolder {
			ImageView m_image;
			TextView m_textFilename, m_textFinishSize, m_textTotalSize, m_textSpeed;
			ProgressBar m_progress;
			Button m_btnPause;
			RelativeLayout m_layoutAll;
		}
		
	}
	
	/**
	 * Background loop that refreshes the upload page about once per second while m_bUpdateUI is
	 * true.
	 */
	private class UpdateUITask extends AsyncTask<String, String, String>{
		
		@Override
		protected String doInBackground(String... params) {
			// Each pass updates speeds on the background thread, then publishes so the adapter
			// refresh runs on the UI thread.
			while(m_bUpdateUI){
				CalUploadSpeed();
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			
			// Runs on the UI thread, so the upload list can safely redraw with the new speeds and
			// progress.
			m_adapterUpload.notifyDataSetChanged();
			
			super.onProgressUpdate(values);
		}
	}
	
	@Override
	public int getMainLayout() {
		// Layout that BaseActivity sets as this screen's content, holding the pager and the two
		// tab buttons.
		return R.layout.activity_file_local;
	}
}
