/*
 * Shows downloads on two swipeable pages: page 0 lists finished files and page 1 lists in-progress
 * download sessions with progress, speed and a pause/resume button. initVariables fetches both
 * lists from the application's file manager and builds the adapters before initViews attaches them
 * to the lists. While the activity is resumed, an UpdateUITask loops about once a second,
 * recomputing each session's speed and refreshing both lists; onPause clears m_bUpdateUI to end
 * that loop. A boolean "type" intent extra picks the starting page, and true or absent means the
 * finished page.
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
import java.util.List;
import java.util.Locale;

public class FileDownloadActivity extends BaseActivity {
    private ViewPager m_ViewPager;
    private Button m_btnDone;
    private Button m_btnUndone;
    private View m_viewDownload;
    private View m_viewFinish;
    private ListView m_listViewUndone;
    private ListView m_listViewDone;
    /**
     * Pages in ViewPager order: index 0 is the finished view and index 1 is the downloading view;
     * the tab buttons, onPageSelected and the "type" extra all rely on this order.
     */
    private ArrayList<View> m_arrayViews;
    private PagerAdapter m_pagerAdaper;
    private FileDownloadAdapter m_adapterDownload;
    private FileFinishAdapter m_adapterFinish;
    //需要下载完成的文件
    private List<FileDownloadSessionNew> m_listDownloadSessionNew;
    //已下载完成的文件
    private List<File> m_listDownloadFile;
    /**
     * Formats each finished file's last-modified time to minute precision for its row.
     */
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private UpdateUITask m_task;
    /**
     * Loop condition for UpdateUITask. It is set on the UI thread and read by the background loop:
     * true just before each start, false in onPause.
     */
    private boolean m_bUpdateUI;
    private MyApplication m_app;

    /**
     * Handler for the title bar's right action, labelled 清空. After the user confirms, it deletes
     * every finished file from disk and empties the list. When the list is already empty it
     * returns before any dialog is built.
     */
    @Override
    public void action_Right1(View view) {
        if(m_listDownloadFile.size() == 0){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("删除所有已下载的文件？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for(File file : m_listDownloadFile){
                    file.delete();
                }
                // The list is cleared after the deletes, and the notify then redraws page 0 with
                // no rows.
                m_listDownloadFile.clear();
                m_adapterFinish.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }

    @Override
    protected void onResume() {
        // A new task is built on every resume because an AsyncTask instance can execute only once.
        // The flag must be true before execute, or the loop would exit on its first check.
        m_task = new UpdateUITask();
        m_bUpdateUI = true;
        m_task.execute();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The background loop notices this only at its next check, so it can run up to about one
        // more second after the current sleep.
        m_bUpdateUI = false;
        super.onPause();
    }

    @Override
    protected void initVariables() {
        m_app = (MyApplication) getApplication();
        m_listDownloadSessionNew = m_app.m_FileMgrImpl.GetFileDownloadSessionListNew();
        m_listDownloadFile = m_app.m_FileMgrImpl.GetDownloadFileList();
        m_adapterDownload = new FileDownloadAdapter();
        m_adapterFinish = new FileFinishAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("文件下载");
        // The clear action starts visible because page 0 is the finished list; onPageSelected
        // hides it on page 1, since it only deletes finished files.
        setShowRight1(true);
        setTvRight1("清空");
        m_ViewPager = (ViewPager) findViewById(R.id.viewpager);
        m_btnDone = (Button) findViewById(R.id.btn_done);
        m_btnUndone = (Button) findViewById(R.id.btn_undone);
        m_btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_btnDone selects page 0 (finished files) and m_btnUndone selects page 1 (active
                // downloads).
                m_ViewPager.setCurrentItem(0, true);
            }
        });
        m_btnUndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ViewPager.setCurrentItem(1, true);
            }
        });
        m_viewDownload = LayoutInflater.from(this).inflate(R.layout.view_download, null);
        // Both pages inflate the same layout and look up the same list id; each inflation yields a
        // separate ListView.
        m_viewFinish = LayoutInflater.from(this).inflate(R.layout.view_download, null);
        m_listViewUndone = (ListView) m_viewDownload.findViewById(R.id.list_download);
        m_listViewDone = (ListView) m_viewFinish.findViewById(R.id.list_download);
        m_listViewUndone.setAdapter(m_adapterDownload);
        m_listViewDone.setAdapter(m_adapterFinish);
        m_listViewDone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FileDownloadActivity.this, FileDetailActivity.class);
                intent.putExtra("type", "download");
                // position indexes m_listDownloadFile directly, matching the row order
                // FileFinishAdapter uses.
                intent.putExtra("filepath", m_listDownloadFile.get(position).getAbsolutePath());
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_arrayViews = new ArrayList<>();
        m_arrayViews.add(m_viewFinish);
        m_arrayViews.add(m_viewDownload);
        // Pager over a fixed set of views: instantiateItem adds the stored view and returns that
        // same view as its key, which is why isViewFromObject can compare by identity.
        m_pagerAdaper = new PagerAdapter() {
            @Override
            public int getCount() {
                return m_arrayViews.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager)container).removeView(m_arrayViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager)container).addView(m_arrayViews.get(position));
                return m_arrayViews.get(position);
            }
        };
        m_ViewPager.setAdapter(m_pagerAdaper);
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks the selected tab with the bg_related background and red text and resets
                // the other tab. The clear action is shown only on the finished page.
                if(position == 0){
                    setShowRight1(true);
                    m_btnDone.setBackgroundResource(R.drawable.bg_related);
                    m_btnUndone.setBackgroundColor(Color.TRANSPARENT);
                    m_btnDone.setTextColor(getResources().getColor(R.color.red));
                    m_btnUndone.setTextColor(getResources().getColor(R.color.tvc3));
                }else if(position == 1){
                    setShowRight1(false);
                    m_btnUndone.setBackgroundResource(R.drawable.bg_related);
                    m_btnDone.setBackgroundColor(Color.TRANSPARENT);
                    m_btnUndone.setTextColor(getResources().getColor(R.color.red));
                    m_btnDone.setTextColor(getResources().getColor(R.color.tvc3));
                }
            }
        });
        // A missing extra defaults to true, so the activity opens on finished files; the jump is
        // not animated at startup.
        if(getIntent().getBooleanExtra("type", true)){
            m_ViewPager.setCurrentItem(0, false);
        }else{
            m_ViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_file_download;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Same page choice as in initViews, but animated because the existing activity is already
        // on screen when a new intent arrives.
        if(intent.getBooleanExtra("type", true)){
            m_ViewPager.setCurrentItem(0, true);
        }else{
            m_ViewPager.setCurrentItem(1, true);
        }
        super.onNewIntent(intent);
    }

    /**
     * Turns the byte difference since the previous call into a per-second speed, relying on the
     * one-second sleep in UpdateUITask. Example: m_nDoneLength 50000 and m_nLastDoneLength 30000
     * give m_nSpeed 20000, and the last value becomes 50000 for the next tick.
     */
    private void CalDownloadSpeed(){
        FileDownloadSessionNew fdsn;
        for(FileDownloadSessionNew fdsnNew : m_listDownloadSessionNew){
            fdsn = fdsnNew;
            fdsn.m_nSpeed = fdsn.m_nDoneLength - fdsn.m_nLastDoneLength;
            fdsn.m_nLastDoneLength = fdsn.m_nDoneLength;
        }
    }

    /**
     * Binds each active download session to a row showing its name, done and total size, progress,
     * speed and a pause/resume button. A long press on a row offers to cancel that session.
     */
    private class FileDownloadAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return m_listDownloadSessionNew.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listDownloadSessionNew.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Listeners are attached only once, when a row is first inflated; recycled rows keep
            // them.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_file_download_undone, null);
                // The listeners read fHolder.m_nPosition when they fire rather than capturing
                // position, because a recycled row later shows a different session and would
                // otherwise act on the wrong one.
                final ViewHolder fHolder = holder;
                holder.m_image = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.m_layoutAll = (RelativeLayout) convertView.findViewById(R.id.layout_all);
                holder.m_textFilename = (TextView) convertView.findViewById(R.id.text_filename);
                holder.m_textFinishSize = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textTotalSize = (TextView) convertView.findViewById(R.id.text_size);
                holder.m_textSpeed = (TextView) convertView.findViewById(R.id.text_speed);
                holder.m_progress = (ProgressBar) convertView.findViewById(R.id.progress_download);
                holder.m_btnPause = (Button) convertView.findViewById(R.id.btn_pause);
                holder.m_btnPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileDownloadSessionNew fdsn = m_listDownloadSessionNew.get(fHolder.m_nPosition);
                        if(fdsn.IsPause()){
                            fdsn.Resume();
                        }else{
                            fdsn.Pause();
                        }
                        // Refreshes at once so the icon and button label match the new state
                        // without waiting for the next timer tick.
                        m_adapterDownload.notifyDataSetChanged();
                    }
                });
                holder.m_layoutAll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The row's position is read when the long press happens and kept for the
                        // dialog callback, so the confirmation acts on the session that was
                        // pressed.
                        final int nPosition = fHolder.m_nPosition;
                        AlertDialog.Builder builder = new AlertDialog.Builder(FileDownloadActivity.this);
                        builder.setMessage("取消该下载任务？");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_listDownloadSessionNew.get(nPosition).Cancel();
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create();
                        builder.show();
                        return true;
                    }
                });
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Updated on every bind so the listeners above always act on the session this row
            // currently shows.
            holder.m_nPosition = position;
            FileDownloadSessionNew fdsn;
            // If the position is no longer in the list, the row is returned without rebinding
            // instead of letting the exception escape getView.
            try{
                fdsn = m_listDownloadSessionNew.get(position);
            }catch (Exception e){
                return convertView;
            }
            long ullen = fdsn.m_ulFileLength;
            int dolen = fdsn.m_nDoneLength;
            if(fdsn.IsPause()){
                holder.m_image.setImageResource(R.mipmap.play_btn);
            }else{
                holder.m_image.setImageResource(R.mipmap.pause_btn);
            }
            holder.m_textFilename.setText(fdsn.m_szFileName);
            holder.m_textTotalSize.setText("/" + CMTool.getFileSize(ullen));
            holder.m_textFinishSize.setText(CMTool.getFileSize(dolen));
            // Percentage computed in double, then truncated. Example: 2048 done of 8192 gives 0.25
            // * 100 = 25.
            holder.m_progress.setProgress((int)((dolen/(double)ullen)*100));
            holder.m_textSpeed.setText(CMTool.getFileSize(fdsn.m_nSpeed)+"/s");
            // The button offers the opposite of the current state: 继续 while paused and 暂停 while
            // running, matching the play/pause icon above.
            holder.m_btnPause.setText(fdsn.IsPause()?"继续":"暂停");
            return convertView;
        }
        private class ViewHolder{
            ImageView m_image;
            RelativeLayout m_layoutAll;
            TextView m_textFilename;
            TextView m_textSpeed;
            TextView m_textFinishSize;
            TextView m_textTotalSize;
            ProgressBar m_progress;
            Button m_btnPause;
            int m_nPosition;
        }
    }

    /**
     * Binds each finished File to a row showing its name, a type icon chosen from the name, its
     * size on disk and its modification time.
     */
    private class FileFinishAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return m_listDownloadFile.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listDownloadFile.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);
                holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.m_textFilename = (TextView) convertView.findViewById(R.id.text_filename);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textSize = (TextView) convertView.findViewById(R.id.text_size);
                convertView.setTag(holder);
            }
            else{
               holder = (ViewHolder) convertView.getTag();
            }
            File file = m_listDownloadFile.get(position);
            holder.m_textFilename.setText(file.getName());
            // The icon is chosen from the file name alone, not from the file's contents.
            holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(FileDownloadActivity.this, file.getName()));
            holder.m_textSize.setText(CMTool.getFileSize(file.length()));
            holder.m_textTime.setText(m_sdf.format(new Date(file.lastModified())));
            return convertView;
        }
        private class ViewHolder{
            ImageView m_imageIcon;
            TextView m_textFilename;
            TextView m_textTime;
            TextView m_textSize;
        }
    }

    /**
     * Drives the once-per-second refresh while the activity is resumed. It is started in onResume
     * and ends when onPause clears m_bUpdateUI.
     */
    private class UpdateUITask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            // Each pass computes speeds, posts a refresh to the UI thread, then sleeps one second.
            // An interrupt only skips the rest of that sleep; the loop keeps going while the flag
            // is true.
            while(m_bUpdateUI){
                CalDownloadSpeed();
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
            // Runs on the UI thread. Both lists are refreshed every tick, so changes to the
            // finished list also show up without any other trigger.
            m_adapterDownload.notifyDataSetChanged();
            m_adapterFinish.notifyDataSetChanged();
            super.onProgressUpdate(values);
        }
    }
}
