/*
 * Shows one folder of a group's shared file space as a paged, pull-to-refresh list, with a bar for
 * used versus total space, and lets the user create folders, delete folders and open files or
 * subfolders. initVariables reads the group, parent folder and title from the intent, registers
 * for packet notifications and creates the list and adapter. initViews then attaches that adapter
 * and calls setRefresh to load the space figures and the first page. Each subfolder opens a new
 * instance of this activity, and all instances share the static GroupFileMgrCImpl.ROOT_FILE path
 * string: it gains the folder title plus a backslash on entry, loses its last segment on back, and
 * is sent with create and delete requests. Server replies arrive through UtilModel callbacks that
 * change m_fileList and then notify the adapter.
 */
package cn.jalvira.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.cloud.FileItemComparator;
import cn.jalvira.activity.homePage.cloud.GroupFileDetailActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsFileItem;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.EventBusKey;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.impl.GroupFileMgrCImpl;
import cn.jalvira.view.FileTool;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class GroupFileCloudActivity extends BaseActivity implements IPacketNotify {

    private PullRefreshListView m_listView;
    private TextView m_textSpace;
    private ProgressBar m_probarSpace;

    /**
     * Reads m_fileList directly, so every change to that list has to be followed by
     * notifyDataSetChanged for the rows to match.
     */
    private MyFileAdapter m_adapter;
    private String m_szTitle;
    /**
     * Id of the folder being listed, taken from the "parentid" extra with 0 when absent; it is
     * sent as the parent both when listing and when creating a folder.
     */
    private long m_ulParentID;
    private long m_ulGroupID;

    /**
     * Offset of the next page to request; setRefresh resets it to 0 and each received page
     * advances it by the page's size.
     */
    private int m_nIndex = 0;
    /**
     * When true, the next successful page replaces m_fileList instead of being appended; it is
     * cleared once that page arrives and set false by a pull-up load.
     */
    private boolean m_bIsRefresh = true;
    private long m_ulFileSpace;
    private long m_ulFileUsed;

    /**
     * Formats modify times as year-month-day hour:minute with a fixed English locale, so the
     * output does not depend on the device locale.
     */
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    private MyApplication m_application;
    /**
     * Items currently shown; paged loads keep the server order and the adapter reads from this
     * list.
     */
    private List<ImsFileItem> m_fileList;

    /**
     * Removes the last segment of ROOT_FILE. Splitting on one backslash drops the trailing empty
     * piece, so "A\B\" gives ["A","B"], count 2, and the loop rebuilds "A\"; "A\" gives ["A"],
     * count 1, and the path becomes empty.
     */
    private void dealRootFile() {
        // The Java literal "\\\\" is the regex for one literal backslash.
        String[] strings = GroupFileMgrCImpl.ROOT_FILE.split("\\\\");
        int count = strings.length;

        if (count == 1) {
            GroupFileMgrCImpl.ROOT_FILE = "";

        } else {
            GroupFileMgrCImpl.ROOT_FILE = "";
            for (int i = 0; i < count-1; i++) {
                GroupFileMgrCImpl.ROOT_FILE += strings[i] + "\\";
            }

        }
    }

    /**
     * Called for packets delivered to listeners registered through AddPacketNotifyListener; it
     * dispatches on the GetXns and GetCmd strings.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {

        String szXns = cmdPacket.GetXns();
        String szCmd = cmdPacket.GetCmd();

        if (szXns.equals("XNS_GROUP")) {
            if (szCmd.equals("FETCH_FILE_LIST")) {

            } else if (szCmd.equals("DELETE_FILE_ITEM")) {

            } else if (szCmd.equals("GROUP_FILE_ITEM")) {

            }
        } else if (szXns.equals("XNS_FS")) {
            if (szCmd.equals("DELETE_FILE_ITEM")) {
            }
        }
    }

    private void onUpdateUI(CmdPacket cmdPacket) {

        OnGetGroupFile(cmdPacket);

    }

    /**
     * Merges one file entry from a packet into the list. Packets for another group or another
     * parent folder are ignored. An existing entry with the same file id is updated in place;
     * otherwise a new one is appended. The list is then re-sorted with FileItemComparator before
     * the adapter refreshes.
     */
    private void OnGetGroupFile(CmdPacket cmdPacket) {
        long ulFileID = cmdPacket.GetAttribUL("fileid");
        long ulGroupID = cmdPacket.GetAttribUL("groupid");
        if (ulGroupID != m_ulGroupID)
            return;

        long ulParentID = cmdPacket.GetAttribUL("parentid");
        if (m_ulParentID != ulParentID)
            return;

        ImsFileItem fileItem = GetUserFileItem(m_fileList, ulFileID);

        // The new item is added before its fields are filled, so the fill below serves both the
        // new and the existing case.
        if (fileItem == null) {
            fileItem = new ImsFileItem();
            m_fileList.add(fileItem);
        }

        // 填充到列表
        fileItem.m_ulFileID = ulFileID;
        fileItem.m_szFileName = cmdPacket.GetAttrib("filename");
        fileItem.m_ulFileLength = cmdPacket.GetAttribUL("filelength");
        fileItem.m_ulMotifyTime = cmdPacket.GetAttribUL("modifytime");
        fileItem.m_ulUserID = cmdPacket.GetAttribUL("userid");
        fileItem.m_szUserName = cmdPacket.GetAttrib("username");

        fileItem.m_ulMemberID = cmdPacket.GetAttribUL("memberid");
        fileItem.m_ulParentID = cmdPacket.GetAttribUL("parentid");
        fileItem.m_ulFileType = cmdPacket.GetAttribUL("filetype");
        fileItem.m_ulGroupID = cmdPacket.GetAttribUL("groupid");
        FileItemComparator comparator = new FileItemComparator();
        Collections.sort(m_fileList, comparator);

        m_adapter.notifyDataSetChanged();

    }

    /**
     * Linear search that returns the first item with the given file id, or null when none matches,
     * including for an empty list.
     */
    public ImsFileItem GetUserFileItem(List<ImsFileItem> m_fileList,
                                       long lFileID) {
        for (ImsFileItem fileItem : m_fileList) {
            if (fileItem.m_ulFileID == lFileID)
                return fileItem;
        }

        return null;
    }

    /**
     * Runs after a successful delete. The id arrives as a decimal string and is parsed back to a
     * long, and the adapter is notified even when no item matched.
     */
    private void OnDeleteUserFile(String fileid) {

        ImsFileItem fileItem = GetUserFileItem(m_fileList, Long.parseLong(fileid));

        if (fileItem != null) {
            m_fileList.remove(fileItem);
        }

        m_adapter.notifyDataSetChanged();

    }

    private void OnDeleteFileItem(CmdPacket cmdPacket) {

        String szError = cmdPacket.GetAttrib("errcode");

        if (szError.equals("noempty")) {
            toast("文件夹内有文件，不能直接删除");
        }
    }

    // 获取群空间大小
    private void UpdateUserFile(long space, long used) {
        // Stores the quota and shows total, used and free sizes formatted by CMTool.getFileSize,
        // where free is space minus used.
        m_ulFileSpace = space;
        m_ulFileUsed = used;
        String szSpace = String.format("总空间:%s  已使用:%s  可用:%s",
                CMTool.getFileSize(m_ulFileSpace),
                CMTool.getFileSize(m_ulFileUsed),
                CMTool.getFileSize(m_ulFileSpace - m_ulFileUsed));

        m_textSpace.setText(szSpace);

        // Progress is expressed in thousandths: 250 used of 1000 gives 0.25 * 1000 = 250. Working
        // in doubles avoids integer division, which would give 0 for any used value below space.
        double dUsed = m_ulFileUsed;
        double dSpace = m_ulFileSpace;
        double dCount = dUsed / dSpace * 1000;
        m_probarSpace.setProgress((int) dCount);

    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in initVariables, so the application stops delivering
        // packets to this destroyed activity.
        super.onDestroy();
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back key: when the path holds a backslash, trims the last folder from ROOT_FILE so the
        // parent instance sees its own path again. It then closes with a slide-right animation and
        // consumes the key; other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (GroupFileMgrCImpl.ROOT_FILE != null) {
                if (GroupFileMgrCImpl.ROOT_FILE.contains("\\")) {
                    dealRootFile();
                }
            }
                this.finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                return true;
            }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void initVariables() {
        // 事件通知
        m_application = (MyApplication) getApplication();
        // Registers this activity for packet notifications, paired with the removal in onDestroy.
        // This method has to run before initViews, which attaches the m_adapter created here.
        m_application.AddPacketNotifyListener(this);
        m_application.m_FileGroupMgrImpl.InitAppData();

        m_szTitle = getIntent().getStringExtra("titlename");
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        m_ulParentID = getIntent().getLongExtra("parentid", 0);
        // Appending the title keeps ROOT_FILE in step with the folder depth. An empty path with
        // title "Docs" gives "Docs\", and "Docs\" with "Pics" gives "Docs\Pics\". A path without a
        // backslash, "Docs", also gives "Docs\Pics\". An absent or empty title resets the path to
        // empty.
        if (m_szTitle != null && !"".equals(m_szTitle)) {
            m_textTitle.setText(m_szTitle);
            if (GroupFileMgrCImpl.ROOT_FILE.equals("")) {
                GroupFileMgrCImpl.ROOT_FILE = m_szTitle + "\\";
            } else {
                if (GroupFileMgrCImpl.ROOT_FILE.contains("\\")) {
                    GroupFileMgrCImpl.ROOT_FILE += m_szTitle + "\\";
                } else {
                    GroupFileMgrCImpl.ROOT_FILE += "\\" + m_szTitle + "\\";
                }
            }
        } else {
            GroupFileMgrCImpl.ROOT_FILE = "";
        }
        m_fileList = new ArrayList<>();
        m_adapter = new MyFileAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listView = (PullRefreshListView) getViewById(R.id.list_view);
        m_textSpace = (TextView) findViewById(R.id.text_space);
        m_probarSpace = (ProgressBar) findViewById(R.id.progress_space);
        setTitle("群文件");
        setShowRight1(true);
        setTvRight1("新建");
        m_listView.setAdapter(m_adapter);
        // Pulling down restarts from the first page. Pulling up sets m_bIsRefresh false, so the
        // page fetched at m_nIndex is appended.
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_bIsRefresh = false;
                FetchFileList();
            }
        });

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long id) {
                ImsFileItem fileItem = (ImsFileItem) m_adapter.getItem(index);

                // Type 0 is handled as a file and opens the detail screen with its metadata. Type
                // 1 is handled as a folder and opens another instance of this activity with the
                // folder's id as the new parent, so nesting becomes a stack of activities. Other
                // types do nothing.
                if (fileItem.m_ulFileType == 0) {
                    Intent intent = new Intent(GroupFileCloudActivity.this,
                            GroupFileDetailActivity.class);
                    intent.putExtra("type", "cloud");
                    intent.putExtra("filename", fileItem.m_szFileName);

                    intent.putExtra("fileid", fileItem.m_ulFileID);
                    intent.putExtra("filelength", fileItem.m_ulFileLength);
                    intent.putExtra("motifytime", fileItem.m_ulMotifyTime);
                    intent.putExtra("groupid", fileItem.m_ulGroupID);
                    intent.putExtra("memberid", fileItem.m_ulMemberID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);

                } else if (fileItem.m_ulFileType == 1) {
                    Intent intent = new Intent(GroupFileCloudActivity.this,
                            GroupFileCloudActivity.class);
                    intent.putExtra("titlename", fileItem.m_szFileName);
                    intent.putExtra("groupid", fileItem.m_ulGroupID);
                    intent.putExtra("parentid", fileItem.m_ulFileID);

                    // 传文件ID
                    startActivity(intent);

                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
            }
        });


        m_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                final ImsFileItem fileItem = (ImsFileItem) m_adapter.getItem(position);
                // Long press acts only on folders (type 1) and consumes the event in every path.
                // Users who did not create the folder (m_ulMemberID equal to the local user id)
                // and whose member type is neither creator nor manager get a notice instead of the
                // delete prompt.
                if(fileItem.m_ulFileType == 1){

	             /* 只有文件夹删除时弹出此dialog */
                    ImsGroupMemberItem item= m_application.GetGroupMemberItem(fileItem.m_ulGroupID,m_application.GetLocalUserID());
                    if (fileItem.m_ulMemberID != m_application.GetLocalUserID() && !item.m_szMemberType.equals("creator") && !item.m_szMemberType.equals("manager")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileCloudActivity.this);
                        builder.setMessage("只有文件夹创建者、群主、管理员才能删除文件夹!");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create();
                        builder.show();
                        return true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileCloudActivity.this);
                    builder.setMessage("确认删除该文件夹？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Deletion goes ahead only when the item's m_ulDelete is 1; any other
                            // value shows the notice that the folder holds files. The request
                            // carries the id, type, current ROOT_FILE path, group id and name.
                            if (fileItem.m_ulDelete != 1) {
                                toast("文件夹内有文件，不能直接删除");
                                return;
                            } else {
                                DeleteGroupFile(""+fileItem.m_ulFileID,""+fileItem.m_ulFileType,GroupFileMgrCImpl.ROOT_FILE,""+fileItem.m_ulGroupID,fileItem.m_szFileName);
                            }

                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }

                return true;
            }
        });


        // Loads the space usage and the first page once the views exist.
        setRefresh();
    }

    /**
     * Fetches the quota, then resets paging to offset 0 in replace mode, so the next page reply
     * clears the old list first.
     */
    private void setRefresh() {
        FetchGroupUsed();
        m_nIndex = 0;
        m_bIsRefresh = true;
        FetchFileList();
    }

    @Override
    public void action_Right1(View v) {
        final EditText inputServer = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("文件夹名称").setView(inputServer)
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = inputServer.getText().toString();

                if (name.equals("")) {
                    toast("文件名不能为空");
                    return;
                }
                for (ImsFileItem fileItem : m_fileList) {
                    if (fileItem.m_ulFileType == 1) {
                        if (fileItem.m_szFileName.equalsIgnoreCase(name)) {
                            toast("文件夹已经存在！");
                            return;
                        }
                    }
                }

                AddGroupFile(name);

            }
        });
        builder.show();
    }

    /**
     * Requests up to 10 items starting at m_nIndex for this group and parent folder. On success
     * the page is parsed, and in replace mode the list is cleared first. The pull-to-load state is
     * set from the page size, then the items are appended and m_nIndex grows by their count. For
     * example, after pages of 10 and 4, m_nIndex is 14 and loading stops.
     */
    public void FetchFileList() {
        UtilModel.FetchList(this, UtilHttpRequest.getIDownFile()
                        .FetchGroupFileList(MyApplication.m_szSessionId, m_nIndex,
                                10, "" + m_ulGroupID, "" + m_ulParentID),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList result) {
                        List<ImsFileItem> resultList = ImsFileItem.parse(result);
                        if (m_bIsRefresh) {
                            m_bIsRefresh = false;
                            m_fileList.clear();
                        }
                        onRefreshComplete();
                        setMore(resultList);

                        if (!StringUtils.isEmpty(resultList)) {
                            m_fileList.addAll(resultList);
                            m_nIndex += resultList.size();
                        }
                        m_adapter.notifyDataSetChanged();
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        onRefreshComplete();
                        updateSuccessView();
                        // A failure whose message equals the Cmd.HttpResultEmpty code means there
                        // are no items, so the list is cleared in replace mode and further loading
                        // is disabled. Other failures only end the refresh indicators.
                        if (errorMsg != null
                                && errorMsg.equals(String
                                .valueOf(Cmd.HttpResultEmpty))) {
                            if (m_bIsRefresh) {
                                m_fileList.clear();
                            }
                            m_adapter.notifyDataSetChanged();
                            m_listView.setHasMoreData(false);
                            m_listView.setPullLoadEnabled(false);
                        }
                    }
                });
    }

    /**
     * Ends both the pull-down and pull-up indicators, since either gesture may have started the
     * request.
     */
    private void onRefreshComplete() {
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }

    /**
     * A full page of 10 or more means another page may exist and enables pull-up loading; fewer,
     * e.g. 7, marks the end. A null list marks more data without changing pull-up loading.
     */
    private void setMore(List list) {
        if (list == null) {
            m_listView.setHasMoreData(true);

        } else {
            if (list.size() >= 10) {
                m_listView.setHasMoreData(true);
                m_listView.setPullLoadEnabled(true);
            } else {
                m_listView.setHasMoreData(false);
                m_listView.setPullLoadEnabled(false);
            }
        }
    }

    // 群文件
    public void AddGroupFile(final String name) {
        // Creates folder name under the current parent and passes ROOT_FILE as its path. On "ok"
        // the quota and the whole list are reloaded, so the new folder appears in server order. A
        // null map or a failure changes nothing.
        UtilModel.FetchMap(this, UtilHttpRequest.getIDownFile().AddGroupFile(
                MyApplication.m_szSessionId, GroupFileMgrCImpl.ROOT_FILE,
                "" + m_ulGroupID, "" + m_ulParentID, name),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        if (map != null) {
                            String ret = map.get("ret");
                            if (ret.equals("ok")) {
                                setRefresh();
                            } else {
                                toast("创建失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
    }


    private String m_fileIdTemp = "";

    /**
     * Sends the delete request for one item. The id is kept in m_fileIdTemp, and on "ok" the
     * success callback removes the item with that id locally, without a reload.
     */
    public void DeleteGroupFile(final String fileid,final String filetype,String rootfile,String groupid,final String filename) {

        m_fileIdTemp = fileid;
        UtilModel.FetchMap(this, UtilHttpRequest.getIDownFile().DeleteGroupFile(
                MyApplication.m_szSessionId, fileid,
                filetype,rootfile,
                "" + groupid,filename),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        if (map != null) {
                            String ret = map.get("ret");
                            if (ret.equals("ok")) {
                                OnDeleteUserFile(m_fileIdTemp);
                            } else {
                                toast("删除失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
    }

    /**
     * Reloads when the EventBus posts the GROUPFILEDELETESUCCESS key string; other strings are
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        if (EventBusKey.GROUPFILEDELETESUCCESS.equals(msg)) {
            setRefresh();
        }
    }


    /**
     * Fetches the group's total and used space. On "ok" both values are parsed as longs and shown
     * through UpdateUserFile.
     */
    public void FetchGroupUsed() {
        UtilModel.FetchMap(this, UtilHttpRequest.getIDownFile().FetchGroupUsed(
                "" + m_ulGroupID),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        if (map != null) {
                            String ret = map.get("ret");
                            if (ret.equals("ok")) {
                                String Space = "" + map.get("space");
                                String Used = "" + map.get("used");
                                long space = Long.parseLong(Space);
                                long used = Long.parseLong(Used);
                                UpdateUserFile(space, used);
                            } else {
                                toast("获取空间大小失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_file_cloud;
    }

    @Override
    protected void loadData() {

    }

    /**
     * Adapter over m_fileList. Item ids are just positions, so they do not stay stable across list
     * changes.
     */
    private class MyFileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;
            // Reuses a recycled row and its ViewHolder when one is passed in, inflating and
            // caching views only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.list_item_file,
                        null);
                holder.m_imageIcon = (ImageView) view
                        .findViewById(R.id.image_icon);
                holder.m_textFilename = (TextView) view
                        .findViewById(R.id.text_filename);
                holder.m_textTime = (TextView) view.findViewById(R.id.text_time);
                holder.m_textSize = (TextView) view.findViewById(R.id.text_size);
                holder.m_textUserName = (TextView) view
                        .findViewById(R.id.text_user_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            ImsFileItem fileItem = m_fileList.get(position);

            holder.m_textFilename.setText(fileItem.m_szFileName);
            holder.m_textUserName.setVisibility(View.VISIBLE);
            holder.m_textUserName.setText(fileItem.m_szUserName);
            // modifytime is in seconds, and multiplying by 1000 gives the milliseconds Date
            // expects; e.g. 60 becomes 60000.
            holder.m_textTime.setText(m_sdf.format(new Date(fileItem.m_ulMotifyTime * (long) 1000)));

            // Folders get a fixed folder icon and no size; other items get an icon chosen from the
            // file name and a formatted length.
            if (fileItem.m_ulFileType == 1) {
                holder.m_imageIcon.setImageResource(R.mipmap.icon_small_folder);
                holder.m_textSize.setText("");
            } else {

                holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(GroupFileCloudActivity.this,
                        fileItem.m_szFileName));
                holder.m_textSize.setText(CMTool.getFileSize(fileItem.m_ulFileLength));
            }

            return view;
        }

        /**
         * Holds the row's child views in its tag, so findViewById runs once per inflated row.
         */
        private class ViewHolder {
            ImageView m_imageIcon;
            TextView m_textFilename;
            TextView m_textTime;
            TextView m_textSize;
            TextView m_textUserName;
        }

    }

}
