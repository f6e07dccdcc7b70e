/*
 * Lists the user's cloud files page by page and shows the storage quota, with a pull-to-refresh
 * list backed by one shared list. A first load or a pull-down calls setRefresh, which asks for the
 * quota through FetchUsed. It also resets the paging offset m_nIndex to 0 and sets m_bIsRefresh,
 * then FetchFileList requests 10 items starting at that offset. A pull-up only calls
 * FetchFileList, so the next page is appended. EventBus events reach myHandler: a file item
 * removes rows with the same id, and the upload-success string reloads everything. Tapping a row
 * opens FileDetailActivity, the download bar opens FileDownloadActivity, and the upload bar opens
 * FileLocalActivity once storage read permission is held.
 */
package cn.jalvira.activity.homePage.cloud;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IDownFile;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsFileItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.EventBusKey;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.FileTool;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class FileCloudActivity extends BaseActivity {
    private MyApplication m_application;
    private PullRefreshListView m_listview;
    private LinearLayout m_layoutDown;
    private LinearLayout m_layoutUp;
    private TextView m_textSpace;
    private ProgressBar m_probarSpace;
    private MyFileAdapter m_adapter;
    /**
     * The same list object is handed to MyFileAdapter, so changing it and then calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private List<ImsFileItem> lists;
    /**
     * Offset of the next page; it equals the number of rows received since the last reset, minus
     * rows removed by events.
     */
    private int m_nIndex = 0;
    /**
     * When true, the next successful page replaces the rows instead of being appended; it is
     * cleared by that first success.
     */
    private boolean m_bIsRefresh = true;
    private long m_ulFileSpace;
    private long m_ulFileUsed;

    /**
     * A fixed locale keeps the row time format the same whatever the device language.
     */
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        lists = new ArrayList<ImsFileItem>();
        m_adapter = new MyFileAdapter(lists);
        m_application = (MyApplication) this.getApplication();
        m_application.m_FileMgrImpl.InitAppData();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("个人空间");

        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_textSpace = (TextView) this.findViewById(R.id.text_space);
        m_probarSpace = (ProgressBar) this.findViewById(R.id.progress_space);
        m_layoutDown = (LinearLayout) getViewById(R.id.layout_download);
        m_layoutUp = (LinearLayout) getViewById(R.id.layout_upload);

        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // A load-more keeps the offset and the existing rows, so the page that comes back
                // is appended.
                m_bIsRefresh = false;

                FetchFileList();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsFileItem item = (ImsFileItem) m_adapter.getItem(position);
                Intent intent = new Intent(FileCloudActivity.this, FileDetailActivity.class);
                intent.putExtra("type", "cloud");
                intent.putExtra("filename", item.m_szFileName);
                intent.putExtra("fileid", item.m_ulFileID);
                intent.putExtra("filelength", item.m_ulFileLength);
                intent.putExtra("motifytime", item.m_ulMotifyTime);
                startActivity(intent);
                FileCloudActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpActivity(new Intent(FileCloudActivity.this, FileDownloadActivity.class));
            }
        });
        m_layoutUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both callbacks check READ_EXTERNAL_STORAGE again, so the local file picker opens
                // whenever read access is actually held, whichever callback fires.
                PermissionRequest.getPermissionUtil().requestExternalStorge(FileCloudActivity.this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List grantPermissions) {
                        if (AndPermission.hasPermission(FileCloudActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                            jumpActivity(new Intent(FileCloudActivity.this, FileLocalActivity.class));
                        else
                            CMTool.toast("您拒绝了读取存储权限");
                    }

                    @Override
                    public void onFailure(List deniedPermissions) {
                        if (AndPermission.hasPermission(FileCloudActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                            jumpActivity(new Intent(FileCloudActivity.this, FileLocalActivity.class));
                        else
                            CMTool.toast("您拒绝了读取存储权限");
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        this.setRefresh();
    }

    /**
     * Stores the quota values and shows total, used and free space, where free is space minus
     * used, each formatted by CMTool.getFileSize.
     */
    private void UpdateUserFile(long ulSpace, long ulUsed) {
        m_ulFileSpace = ulSpace;
        m_ulFileUsed = ulUsed;

        String szInfo = String.format("总空间:%s  已使用:%s  可用:%s",
                CMTool.getFileSize(this.m_ulFileSpace),
                CMTool.getFileSize(this.m_ulFileUsed),
                CMTool.getFileSize(this.m_ulFileSpace - this.m_ulFileUsed));
        m_textSpace.setText(szInfo);

        // Converting to double avoids integer division, which would round any partial use down to
        // 0; for example used 500 and space 2000 give 0.25 × 1000 = 250.
        double f_used = m_ulFileUsed;
        double f_space = m_ulFileSpace;

        // progress bar is scaled in per mille
        m_probarSpace.setProgress((int) (f_used / f_space * 1000.0));
    }

    /**
     * Requests up to 10 entries starting at m_nIndex for the current session and merges them into
     * the shared list when the reply arrives.
     */
    public void FetchFileList() {
        IDownFile downFile = UtilHttpRequest.getIDownFile();
        UtilModel.FetchList(this, downFile.FetchFileList(MyApplication.m_szSessionId, m_nIndex, 10), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList array) {
                List<ImsFileItem> lists = ImsFileItem.parse(array);

                // The old rows are cleared only once a refresh reply arrives, so they stay on
                // screen while the request is running.
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    FileCloudActivity.this.lists.clear();
                }

                onRefreshComplete();
                // A page with fewer than 10 items switches off further pull-up loading.
                setMore(lists);

                // An empty page leaves the offset unchanged.
                if (!StringUtils.isEmpty(lists)) {
                    FileCloudActivity.this.lists.addAll(lists);
                    m_nIndex += lists.size();
                }

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                onRefreshComplete();
                updateSuccessView();

                // The server's empty-result code marks the end of the data. Rows are cleared only
                // when the offset is 0, meaning the user has no files; otherwise the pages already
                // loaded stay and only loading more is switched off.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_nIndex == 0)
                        FileCloudActivity.this.lists.clear();

                    m_adapter.notifyDataSetChanged();

                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * The quota request and the first page request run as two separate calls, and either may
     * finish first.
     */
    private void setRefresh() {
        FetchUsed();

        m_nIndex = 0;
        m_bIsRefresh = true;

        FetchFileList();
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * When lists is null the list still reports more data, and pull-up loading stays in whatever
     * state it was. A page of exactly 10 keeps loading on; if the next request returns the empty
     * code, it is handled in FetchFileList's failure branch.
     */
    private void setMore(List lists) {
        if (lists == null) {
            m_listview.setHasMoreData(true);
            return;
        }

        if (lists.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * Created on the activity's thread, so messages sent from event callbacks are handled there.
     * Message 0 reloads everything, and message 1 redraws the rows after a removal and reloads the
     * quota.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setRefresh();
                    break;

                case 1:
                    m_adapter.notifyDataSetChanged();
                    FetchUsed();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        };
    };

    @Subscribe
    public void onEventMainThread(ImsFileItem data) {
        if (data == null)
            return;

        if (StringUtils.isEmpty(lists))
            return;

        // Ids are compared by their string form. Each removal also lowers the offset, so it keeps
        // matching the number of rows held.
        for (int i = 0; i < lists.size(); i++) {
            if ((lists.get(i).m_ulFileID + "").equals(data.m_ulFileID + "")) {
                lists.remove(i);
                if (m_nIndex > 0)
                    m_nIndex--;
            }
        }

        // The redraw goes through myHandler instead of calling the adapter directly from the event
        // callback.
        myHandler.sendEmptyMessage(1);
    }

    @Subscribe
    public void onEventMainThread(String event) {
        if (EventBusKey.FILEUPLOADSUCCESS.equals(event))
            myHandler.sendEmptyMessage(0);
    }

    public void FetchUsed() {
        IDownFile downFile = UtilHttpRequest.getIDownFile();
        UtilModel.FetchMap(this, downFile.FetchUsed(MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map == null)
                    return;

                // Space and used come back as strings and are parsed to long before the quota text
                // and bar are updated.
                if (map.get("ret").equals("ok")) {
                    long ulSpace = Long.parseLong("" + map.get("space"));
                    long ulUsed = Long.parseLong("" + map.get("used"));

                    UpdateUserFile(ulSpace, ulUsed);
                } else
                    toast("获取空间大小失败");
            }

            @Override
            public void onFailure(String message) {}
        });
    }

    /**
     * Reads straight from the activity's shared list, so getCount and getItem always reflect its
     * current contents.
     */
    private class MyFileAdapter extends BaseAdapter {
        private List<ImsFileItem> m_listUserFile;

        public MyFileAdapter(List<ImsFileItem> listUserFile) {
            m_listUserFile = listUserFile;
        }

        @Override
        public int getCount() {
            return m_listUserFile.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listUserFile.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;

            // Holds the row's child views in a ViewHolder stored as the view's tag, so a recycled
            // row skips the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.list_item_file, null);
                holder.m_imageIcon = (ImageView) view.findViewById(R.id.image_icon);
                holder.m_textFilename = (TextView) view.findViewById(R.id.text_filename);
                holder.m_textTime = (TextView) view.findViewById(R.id.text_time);
                holder.m_textSize = (TextView) view.findViewById(R.id.text_size);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            ImsFileItem item = m_listUserFile.get(position);

            holder.m_textFilename.setText(item.m_szFileName);
            holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(FileCloudActivity.this, item.m_szFileName));

            // modify time is in seconds
            holder.m_textTime.setText(m_sdf.format(new Date(item.m_ulMotifyTime * 1000L)));
            holder.m_textSize.setText(CMTool.getFileSize(item.m_ulFileLength));

            return view;
        }

        private class ViewHolder {
            ImageView m_imageIcon;
            TextView m_textFilename;
            TextView m_textTime;
            TextView m_textSize;
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_file_cloud;
    }
}
