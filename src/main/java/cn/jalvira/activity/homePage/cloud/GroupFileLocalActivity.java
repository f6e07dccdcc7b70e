/*
 * Lets the user browse local storage under a fixed root folder and, from a second page, watch and
 * cancel the group's pending uploads. The two pages sit in a ViewPager, and the tab buttons and
 * page listener keep the `index` field and the button styles in step. Going into a folder or back
 * up refills the shared `m_listFile` through UpdateFileList, then notifies the local adapter and
 * updates the path label. Picking a file opens the detail screen with the group id and the file
 * path. While the activity is resumed, a background task ticks once a second to recompute upload
 * speeds and redraw the upload list.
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

public class GroupFileLocalActivity extends BaseActivity{
    /**
     * Top of local browsing: when the current path equals this string, no parent row is listed and
     * Back closes the screen instead of going up.
     */
    private String m_szRoot = "/mnt/sdcard";//根目录

    private ListView m_listLocal;
    private ListView m_listUpload;

    /**
     * Shared between UpdateFileList, which refills it in place, and MyFileAdapter, which reads it;
     * the adapter must be notified after each refill.
     */
    private List<File> m_listFile;
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    /**
     * Stays null until initViews sets it to the root.
     */
    private File m_fileCurrentPath;
    private MyFileComparator m_comparator = new MyFileComparator();
    private TextView m_textCurrentPath;

    /**
     * Obtained from the application's upload manager and read live by FileUploadAdapter on every
     * redraw.
     */
    private List<GroupFileUploadSession> m_listUploadSession;


    private MyApplication m_app;
    private FileUploadAdapter m_adapterUpload;
    private MyFileAdapter m_adapterLocal;

    /**
     * Falls back to 0 when the launching intent carries no "groupid" extra.
     */
    private long m_ulGroupID;


    /**
     * Name of the upload session whose cancel dialog was opened last; the confirm handler looks
     * the session up again by this name.
     */
    private String removeTmep="";
    private UpdateUITask m_task;
    /**
     * Loop flag for UpdateUITask: set true on resume and cleared on pause, which ends the loop
     * within about one sleep period.
     */
    private boolean m_bUpdateUI;

    private PagerAdapter m_pagerAdaper;
    private ArrayList<View> m_arrayViews;
    private View m_viewLocal,m_viewUploading;
    private Button m_btnLocal,m_btnUploading;
    private ViewPager m_ViewPager;
    /**
     * Current page, 0 for local files and 1 for uploads, kept by onPageSelected and read by
     * onKeyDown.
     */
    private int index = 0;


    @Override
    protected void onNewIntent(Intent intent){
        // A missing "type" extra counts as true, so only an explicit false switches to the upload
        // page.
        if(intent.getBooleanExtra("type",true))
            m_ViewPager.setCurrentItem(0,true);
        else
            m_ViewPager.setCurrentItem(1,true);
        super.onNewIntent(intent);
    }
    @Override
    protected void onResume(){
        // Applied without animation because the screen is only now appearing; the extra is then
        // removed so later resumes do not jump back to the upload page.
        if(!getIntent().getBooleanExtra("type",true)){
            m_ViewPager.setCurrentItem(1,false);
        }
        getIntent().removeExtra("type");

        // A fresh task is made on every resume because an AsyncTask instance can be executed only
        // once.
        m_task = new UpdateUITask();
        m_bUpdateUI = true;
        m_task.execute();
        super.onResume();
    }
    @Override
    protected void onPause(){
        m_bUpdateUI = false;
        super.onPause();
    }
    //返回键：本地页未到根目录时返回上级目录，否则关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back goes up a level only on the local page and only below the root. The comparison
            // uses the path string, so the root is recognised only when the path equals `m_szRoot`
            // exactly.
            if(index == 0 && !m_fileCurrentPath.getPath().equals(m_szRoot)){
                m_fileCurrentPath = m_fileCurrentPath.getParentFile();
                UpdateFileList(m_fileCurrentPath);
                // UpdateFileList only changes the backing list, so the adapter has to be told to
                // redraw.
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
        //页面初始化
        m_app = (MyApplication)getApplication();
        // Must run before initViews, which attaches the two adapters built here and relies on the
        // session list fetched here.
        m_app.m_FileGroupMgrImpl.InitAppData();
        m_listUploadSession = m_app.m_FileGroupMgrImpl.GetFileUploadSessionList();

        // Kept for both the detail screen and the Cancel calls on upload sessions.
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        m_adapterLocal = new MyFileAdapter();
        m_adapterUpload = new FileUploadAdapter();
        m_arrayViews = new ArrayList<View>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("文件上传");//设置标题文字
        // `m_fileCurrentPath` is still null at this point, so this call only creates an empty
        // `m_listFile`. The local adapter's getCount needs that list to be non-null once it is
        // attached below.
        UpdateFileList(m_fileCurrentPath);

        m_ViewPager = (ViewPager)findViewById(R.id.first_welcome_viewpager);
        m_btnLocal = (Button)findViewById(R.id.btn_done);
        m_btnUploading = (Button)findViewById(R.id.btn_undone);
        m_btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ViewPager.setCurrentItem(0,true);
            }
        });
        m_btnUploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ViewPager.setCurrentItem(1,true);
            }
        });
        // Both pages are inflated once and held for the life of the activity, so the pager only
        // adds and removes these same two views.
        m_viewLocal = LayoutInflater.from(this).inflate(R.layout.view_file_local,null);
        m_viewUploading = LayoutInflater.from(this).inflate(R.layout.view_download,null);

        m_listLocal = (ListView)m_viewLocal.findViewById(R.id.list_file);
        m_listUpload = (ListView)m_viewUploading.findViewById(R.id.list_download);
        m_listLocal.setAdapter(m_adapterLocal);
        m_listUpload.setAdapter(m_adapterUpload);


        m_textCurrentPath = (TextView)m_viewLocal.findViewById(R.id.text_path);
        // Starting at the root means the first listing has no parent row.
        m_fileCurrentPath = new File(m_szRoot);
        m_textCurrentPath.setText(m_fileCurrentPath.getPath());
        UpdateFileList(m_fileCurrentPath);

        //进入目录和文件操作监听
        m_listLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 below the root is the parent folder added by UpdateFileList. Because it is
                // a directory, a click on it goes up one level through the same branch.
                File file = (File) m_adapterLocal.getItem(position);
                if(file.isDirectory()){
                    m_fileCurrentPath = file;
                    UpdateFileList(m_fileCurrentPath);
                    m_adapterLocal.notifyDataSetChanged();
                    m_textCurrentPath.setText(m_fileCurrentPath.getPath());
                }else{
                    Intent intent = new Intent(GroupFileLocalActivity.this, GroupFileDetailActivity.class);
                    // "type" is a string here, unlike the boolean "type" this activity itself
                    // reads.
                    intent.putExtra("type", "local");
                    intent.putExtra("groupid", m_ulGroupID);
                    intent.putExtra("filepath", file.getAbsolutePath());
                    GroupFileLocalActivity.this.startActivity(intent);
                    GroupFileLocalActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        m_arrayViews.add(m_viewLocal);
        m_arrayViews.add(m_viewUploading);
        //本地文件页与上传中页的页面适配器
        m_pagerAdaper = new PagerAdapter() {
            @Override
            public int getCount() {
                return m_arrayViews.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself, so identity is the right match.
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(View container, int position,Object object) {
                ((ViewPager) container).removeView(m_arrayViews.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(m_arrayViews.get(position));
                return m_arrayViews.get(position);
            }

        };
        m_ViewPager.setAdapter(m_pagerAdaper);
        //ViewPager滑动绑定
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recorded so that onKeyDown knows whether Back should navigate folders.
                index = position;
                if(position==0){
                    m_btnLocal.setBackgroundResource(R.drawable.bg_related);
                    m_btnUploading.setBackgroundColor(Color.TRANSPARENT);
                    m_btnLocal.setTextColor(getResources().getColor(R.color.red));
                    m_btnUploading.setTextColor(getResources().getColor(R.color.tvc3));
                }else if(position==1){
                    m_btnUploading.setBackgroundResource(R.drawable.bg_related);
                    m_btnLocal.setBackgroundColor(Color.TRANSPARENT);
                    m_btnUploading.setTextColor(getResources().getColor(R.color.red));
                    m_btnLocal.setTextColor(getResources().getColor(R.color.tvc3));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void loadData() {
        // Delegates to BaseActivity.
        updateSuccessView();
    }

    //获取本地文件列表
    private void UpdateFileList(File f) {
        // The same list object is reused so that the adapter, which reads the field, keeps seeing
        // current contents.
        if (m_listFile == null) {
            m_listFile = new ArrayList<File>();
        } else {
            m_listFile.clear();
        }
        // listFiles() returns null when the path is not a directory or cannot be read. In that
        // case the list stays empty and no parent row is added either.
        if (f != null && f.listFiles() != null) {
            File[] files = f.listFiles();
            for (File file : files) {
                // Hidden entries are skipped, so the listing can contain fewer items than the
                // folder count shown for the same folder in its parent.
                if(!file.isHidden()){
                    m_listFile.add(file);
                }
            }
            // Sorting happens before the parent is inserted, so the parent row is never moved by
            // the comparator and always sits at position 0.
            Collections.sort(m_listFile, m_comparator);//文件列表排序
            if (!f.getPath().equals(m_szRoot)) {
                File tempparent = f.getParentFile();
                // MyFileAdapter.getView depends on this placement: it draws position 0 as the "go
                // back" row whenever the current path is not the root.
                m_listFile.add(0, tempparent);
            }
        }
    }

    //计算上传速度
    private void CalUploadSpeed() {
        // Called once per UpdateUITask tick, about every second, so the delta is roughly bytes per
        // second. For example, done 5000 with last 3000 gives a speed of 2000, and 5000 is stored
        // as the new baseline.
        for (GroupFileUploadSession session : m_listUploadSession) {
            session.m_nSpeed = session.m_nDoneLength - session.m_nLastDoneLength;
            session.m_nLastDoneLength = session.m_nDoneLength;
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_file_local;
    }

    private class UpdateUITask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // publishProgress hands each tick to the UI thread, where onProgressUpdate may touch
            // the session list and the views. The sleep paces the ticks to about one per second.
            while (m_bUpdateUI) {
                this.publishProgress("");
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
            // Speed must be recomputed before the redraw so that each row shows the latest delta.
            CalUploadSpeed();
            m_adapterUpload.notifyDataSetChanged();
            super.onProgressUpdate(values);
        }
    }

    //未完成上传文件列表适配器
    private class FileUploadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listUploadSession.size();
        }
        @Override
        public Object getItem(int position) {
            return m_listUploadSession.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            View v = null;
            if (convertView == null) {
                holder = new ViewHolder();
                v = GroupFileLocalActivity.this.getLayoutInflater().inflate(
                        R.layout.list_item_file_download_undone, null);
                holder.m_image = (ImageView) v.findViewById(R.id.image_icon);
                holder.m_layoutAll = (RelativeLayout) v.findViewById(R.id.layout_all);
                holder.m_textFilename = (TextView) v.findViewById(R.id.text_filename);
                holder.m_textFinishSize = (TextView) v.findViewById(R.id.text_time);
                holder.m_textTotalSize = (TextView) v.findViewById(R.id.text_size);
                holder.m_textSpeed = (TextView) v.findViewById(R.id.text_speed);
                holder.m_progress = (ProgressBar) v.findViewById(R.id.progress_download);
                holder.m_btnPause = (Button) v.findViewById(R.id.btn_pause);
                holder.m_btnPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the row's current position, set on each getView, because
                        // the listener is created once per inflated row and the row may be reused
                        // for another position.
                        removeTmep = m_listUploadSession.get((Integer) v.getTag()).m_szFileName;
                        AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileLocalActivity.this);
                        builder.setMessage("取消该上传任务？");
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The session is looked up again by name because the list
                                        // can change while the dialog is open, through per-second
                                        // redraws or other cancels. If two sessions share a name,
                                        // the first match is cancelled. If the name is gone,
                                        // nothing happens.
                                        int index = -1;
                                        for (int i = 0; i < m_listUploadSession.size(); i++) {
                                            if (removeTmep.equals(m_listUploadSession.get(i).m_szFileName)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        if (-1 == index)
                                            return;
                                        GroupFileUploadSession session = m_listUploadSession.get(index);
                                        // Cancel also takes the session out of the list, which
                                        // is then redrawn.
                                        session.Cancel(m_ulGroupID);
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
                        // Same cancel flow as the button, triggered by a long press anywhere on
                        // the row.
                        removeTmep = m_listUploadSession.get((Integer) v.getTag()).m_szFileName;
                        AlertDialog.Builder builder = null;
                        builder = new AlertDialog.Builder(GroupFileLocalActivity.this);
                        builder.setMessage("取消该上传任务？");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int index = -1;
                                for (int i = 0; i < m_listUploadSession.size(); i++) {
                                    if (removeTmep.equals(m_listUploadSession.get(i).m_szFileName)) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (-1 == index)
                                    return;
                                GroupFileUploadSession session = m_listUploadSession.get(index);
                                session.Cancel(m_ulGroupID);
                                m_adapterUpload.notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create();
                        builder.show();
                        // Returning true consumes the long press, so no click fires after it.
                        return true;
                    }
                });

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            //复用的行需记录当前位置，供点击监听取用
            holder.m_btnPause.setTag(position);
            holder.m_layoutAll.setTag(position);
            GroupFileUploadSession session = m_listUploadSession.get(position);
            long ulFileLength = session.m_ulFileLength;
            int nDoneLength = session.m_nDoneLength;
            if (session.IsPause()) {
                holder.m_image.setImageResource(R.mipmap.play_btn);
            } else {
                holder.m_image.setImageResource(R.mipmap.pause_btn);
            }
            holder.m_textFilename.setText(session.m_szFileName);
            holder.m_textTotalSize.setText("/" + CMTool.getFileSize(ulFileLength));
            holder.m_textFinishSize.setText(CMTool.getFileSize(nDoneLength));
            // Percent done, computed in double to avoid integer truncation. For example, 512 of
            // 2048 bytes gives 0.25 × 100 = 25.
            holder.m_progress.setProgress((int) ((double) nDoneLength / ulFileLength * 100));
            // `m_nSpeed` is the per-tick delta from CalUploadSpeed, hence the "/s" suffix.
            holder.m_textSpeed.setText(CMTool.getFileSize(session.m_nSpeed) + "/s");
            if (session.IsPause()) {
                holder.m_btnPause.setText("取消");
            } else {
                holder.m_btnPause.setText("取消");
            }

            return v;
        }

        /**
         * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            ImageView m_image;
            RelativeLayout m_layoutAll;
            TextView m_textFilename;
            TextView m_textFinishSize;
            TextView m_textTotalSize;
            TextView m_textSpeed;
            ProgressBar m_progress;
            Button m_btnPause;
        }
    }

    //本地文件列表适配器
    private class MyFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Relies on `m_listFile` having been created by the first UpdateFileList call in
            // initViews.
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
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            View v = null;
            if (convertView == null) {
                holder = new ViewHolder();
                v = getLayoutInflater().inflate(R.layout.list_item_file, null);
                holder.m_layoutfile = (RelativeLayout) v.findViewById(R.id.layout_file);
                holder.m_imageIcon = (ImageView) v.findViewById(R.id.image_icon);
                holder.m_textFilename = (TextView) v.findViewById(R.id.text_filename);
                holder.m_textTime = (TextView) v.findViewById(R.id.text_time);
                holder.m_textSize = (TextView) v.findViewById(R.id.text_size);
                holder.m_textGoBack = (TextView) v.findViewById(R.id.text_goback);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // Matches the parent entry that UpdateFileList inserts at index 0 below the root. Only
            // the go-back text is shown for it, so the name, time and size fields left over in a
            // recycled row stay hidden.
            if (position == 0 && !m_fileCurrentPath.getPath().equals(m_szRoot)) {
                holder.m_imageIcon.setImageResource(R.mipmap.icon_small_folder);
                holder.m_layoutfile.setVisibility(View.GONE);
                holder.m_textGoBack.setVisibility(View.VISIBLE);
                return v;
            }
            File file = m_listFile.get(position);
            // Visibility is reset both ways because a recycled row may last have been the go-back
            // row.
            holder.m_layoutfile.setVisibility(View.VISIBLE);
            holder.m_textGoBack.setVisibility(View.GONE);
            holder.m_textFilename.setText(file.getName());
            if (file.isDirectory()) {
                holder.m_imageIcon.setImageResource(R.mipmap.icon_small_folder);
                //无读取权限的目录 list() 返回 null
                String[] children = file.list();
                // The count comes from list(), which includes hidden entries, unlike the filtered
                // listing shown when entering the folder.
                holder.m_textSize.setText(String.format("共%d项", children == null ? 0 : children.length));
            } else {
                holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(GroupFileLocalActivity.this, file.getName()));
                holder.m_textSize.setText(CMTool.getFileSize(file.length()));
            }
            // Formatted as "yyyy-MM-dd HH:mm" with the shared `m_sdf`.
            holder.m_textTime.setText(m_sdf.format(new Date(file.lastModified())));
            return v;
        }

        /**
         * Caches the local-row child views, including the go-back label that replaces the file
         * layout for the parent row.
         */
        private class ViewHolder {
            RelativeLayout m_layoutfile;
            ImageView m_imageIcon;
            TextView m_textFilename;
            TextView m_textTime;
            TextView m_textSize;
            TextView m_textGoBack;
        }
    }

    //文件列表排序
    private class MyFileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            int ret;
            // Directories sort before files. Two directories, two files, or entries that are
            // neither are then ordered by name without regard to case, for example "Docs" before
            // "music".
            if (lhs.isDirectory() && rhs.isFile()) {
                ret = -1;
            } else if (lhs.isFile() && rhs.isDirectory()) {
                ret = 1;
            } else {
                ret = lhs.getName().compareToIgnoreCase(rhs.getName());
            }
            return ret;
        }
    }

}
