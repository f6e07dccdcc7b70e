/*
 * Lists the local user's "notice" system messages from the local database in pages of
 * m_ulRowCount, appending on pull-up through FetchSysMsg. Messages can be deleted or copied by
 * long press, removed in bulk from a bottom popup, or cleared, and OnC2SReceivedPacket inserts
 * newly pushed ones at the top. m_data and m_adapter are created in initVariables and must exist
 * before initViews and loadData use them. m_ulStartRow is kept equal to the database offset of the
 * next unread row, so every path that removes a loaded row also decrements it.
 */
package cn.jalvira.activity.toDo.mysubscribe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MySubscribeAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.db.DBMgr;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.model.ImsSysMsgItem;
import cn.jalvira.model.ImsSysMsgMark;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MySubscibeActivity extends BaseActivity implements IPacketNotify {
    private PullRefreshListView m_mySubscibeList;
    private MySubscribeAdapter m_adapter;
    /**
     * Backing list handed to the adapter; each change to it is followed by notifyDataSetChanged.
     */
    private List<ImsSysMsgMark> m_data;

    /**
     * Shared system-message item taken from m_IMCImpl; its count is reset when a new message
     * arrives here.
     */
    private ImsSysMsgItem m_sysMsgItem;

    private MyApplication m_application;

    /**
     * Null until the delete icon is first tapped; the adapter gets it at construction and again
     * through setPopupWindow.
     */
    private PopupWindow m_popupWindow;

    /**
     * Database offset of the next page. It advances by the rows actually returned and steps back
     * when a loaded row is deleted.
     */
    private long m_ulStartRow = 0;

    /**
     * Page size; a page shorter than this marks the end of the data.
     */
    private long m_ulRowCount = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_mySubscibeList  = (PullRefreshListView) findViewById(R.id.list_my_subscribe);
        m_textTitle.setText("我的订阅");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);
        // The delete icon in the title bar opens the bulk-delete popup.
        m_right1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitPopWindow();
                m_adapter.notifyDataSetChanged();
            }
        });

        m_mySubscibeList.setAdapter(m_adapter);
        m_mySubscibeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MySubscibeActivity.this);
                builder.setTitle("选择操作");
                builder.setCancelable(true);
                // Deletes the row from the database and the list, then steps the offset back.
                // Example: 10 loaded, m_ulStartRow 10; after one deletion the old 11th row sits at
                // offset 9, so m_ulStartRow becomes 9.
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DBMgr.DelSysMsg(((MyApplication) getApplication()).GetLocalUserID(),m_data.get(position).m_imsSysMsg.m_ulMsgID);
                        m_data.remove(position);
                        m_ulStartRow--;
                        m_adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("复制内容", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Copies title and intro, joined by a full-width colon and trimmed,
                        // through the android.text.ClipboardManager service.
                        String string = m_data.get(position).m_imsSysMsg.m_szMsgTitle+"："+m_data.get(position).m_imsSysMsg.m_szMsgIntro;
                        ClipboardManager cm = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cm.setText(string.trim());
                        toast("已复制至剪贴板");
                    }
                });
                builder.create();
                builder.show();
                return true;
            }
        });
        // Pull-down refresh is turned off; onLoad pages in more rows when the user pulls up.
        m_mySubscibeList.setPullRefreshEnable(false);
        m_mySubscibeList.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoad() {
                load();
            }
        });
    }

    /**
     * Starts over from offset 0 with an empty list.
     */
    private void refresh(){
        m_data.clear();
        m_ulStartRow=0;
        FetchSysMsg();
    }

    private void load() {
        FetchSysMsg();
    }

    /**
     * Reads synchronously on the calling thread. Example: offset 0, page 10, 7 rows returned gives
     * setHasMoreData(false) and m_ulStartRow 7. Each fetch posts "notice" on the default EventBus.
     */
    private void FetchSysMsg() {
        List<ImsSysMsgMark> tmp = DBMgr.GetSysMsgRecord(m_application.GetLocalUserID(), "notice", m_ulStartRow, m_ulRowCount);
        m_data.addAll(tmp);
        if (tmp.size() < m_ulRowCount)
            m_mySubscibeList.setHasMoreData(false);
        m_adapter.notifyDataSetChanged();
        EventBus.getDefault().post("notice");

        updateSuccessView();
        m_mySubscibeList.onComplete();

        // Advanced after the rows are added, by the number actually returned rather than the page
        // size.
        m_ulStartRow += tmp.size();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();

        m_data = new ArrayList<>();

        m_adapter = new MySubscribeAdapter(this,m_data,R.layout.sys_msg_list,m_application,m_popupWindow);

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_subscribe;
    }

    @Override
    protected void loadData() {
            // The first page is loaded through refresh, which also resets the offset.
            refresh();
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        String xns = cmdPacket.GetXns();
        String functionName = cmdPacket.GetCmd();

        // Only the XNS_IM namespace's FETCH_NEW_SYSMSG command is handled; other packets are
        // ignored.
        if (xns.equals("XNS_IM")){
            if (functionName.equals("FETCH_NEW_SYSMSG"))
                OnFetchNewSysMsg(cmdPacket);
        }
    }

    /**
     * Zeroes the shared item's message count, fills a new mark from the packet and puts it at the
     * head of the list; m_ulStartRow is left unchanged.
     */
    private void OnFetchNewSysMsg(CmdPacket cmdPacket) {
        m_sysMsgItem = m_application.m_IMCImpl.GetSysMsgItem();
        m_sysMsgItem.m_nMsgCount = 0;

        ImsSysMsgMark sysMsgMark = new ImsSysMsgMark();
        m_application.m_IMCImpl.PopCmdPacketToImsSysMsg(cmdPacket,sysMsgMark.m_imsSysMsg);

        m_data.add(0,sysMsgMark);
        m_adapter.notifyDataSetChanged();
    }

    private void InitPopWindow() {

        // An earlier popup is dismissed before a new one replaces the reference.
        if (m_popupWindow != null) {
            m_popupWindow.dismiss();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.activity_news_list_del, null);

        TextView cancleBtnTxt = (TextView) view.findViewById(R.id.button_cancle);

        TextView deleteBtnTxt = (TextView) view.findViewById(R.id.button_delete);

        TextView clearAllBtnTxt = (TextView) view.findViewById(R.id.button_all_delete);

        clearAllBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing loaded only a toast is shown. Otherwise a confirmation clears all
                // "notice" rows for the user, empties the list, dismisses the popup and clears the
                // shared item's message and count.
                if (m_data.size() == 0) {
                    toast("没有要清空的订阅");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MySubscibeActivity.this);
                    builder.setTitle("清空订阅");
                    builder.setMessage("清空全部订阅？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //从数据库中清除
                            DBMgr.ClearSysMsg(((MyApplication) getApplication()).GetLocalUserID(),"notice");
                            //清空数据源
                            m_data.clear();
                            //动态更新列表
                            m_adapter.notifyDataSetChanged();

                            m_popupWindow.dismiss();

                            m_application.m_IMCImpl.GetSysMsgItem().m_imsSysMsg = null;
                            m_application.m_IMCImpl.GetSysMsgItem().m_nMsgCount = 0;
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        deleteBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts selected rows first, so a delete with nothing selected only shows a
                // toast.
                int counts = 0;

                for (int pos = 0; pos < m_data.size(); pos++) {
                    if (m_data.get(pos).m_bSelected) {
                        counts++;
                    }
                }
                if (counts == 0) {
                    toast("至少选择一条订阅进行删除");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MySubscibeActivity.this);
                    builder.setTitle("删除订阅");
                    builder.setMessage("删除所选订阅？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Database deletes run in a separate pass before any list removal,
                            // while every index still points at its original message.
                            for (int pos = 0; pos < m_data.size(); pos++) {
                                if (m_data.get(pos).m_bSelected) {
                                    DBMgr.DelSysMsg(((MyApplication) getApplication()).GetLocalUserID(),m_data.get(pos).m_imsSysMsg.m_ulMsgID);
                                }
                            }
                            // After a removal the next element shifts into pos, so pos is stepped
                            // back to examine it. Example: rows 2 and 3 selected; removing 2 moves
                            // old 3 to 2, and pos-- then the loop's ++ land on 2 again.
                            for (int pos = 0; pos < m_data.size(); pos++) {
                                if (m_data.get(pos).m_bSelected) {
                                    m_data.remove(pos);
                                    m_ulStartRow--;
                                    pos--;
                                }
                            }
                            //动态更新列表
                            m_adapter.notifyDataSetChanged();
                            m_popupWindow.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        cancleBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_adapter.notifyDataSetChanged();
                m_popupWindow.dismiss();
            }
        });

        // Full width, content height; a transparent background drawable is given.
        m_popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_popupWindow.setAnimationStyle(R.style.AnimBottom);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Display height minus 125 dp converted to pixels; it is used only in the API 24 branch.
        int height = wm.getDefaultDisplay().getHeight() - CMTool.dip2px(125.0F);
        // On API 24 the popup is placed at an absolute y: top of msg_list on screen plus the list
        // height plus height. Other API levels anchor it at the bottom centre of the list view.
        if (Build.VERSION.SDK_INT == 24) {
            int[] location = new int[2];
            findViewById(R.id.msg_list).getLocationOnScreen(location);
            if(Build.VERSION.SDK_INT==25){
                WindowManager tmpWm = (WindowManager)m_popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                int tmpHeight = tmpWm.getDefaultDisplay().getHeight();
                m_popupWindow.setHeight(tmpHeight-location[1]-findViewById(R.id.list_my_subscribe).getHeight()-height);
            }
            m_popupWindow.showAtLocation((View) findViewById(R.id.list_my_subscribe), Gravity.NO_GRAVITY, 0, location[1] + findViewById(R.id.list_my_subscribe).getHeight() + height);
        } else {
            m_popupWindow.showAtLocation((View) findViewById(R.id.list_my_subscribe), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        m_popupWindow.update();
        // The adapter receives the newly built popup, replacing the reference it held before.
        m_adapter.setPopupWindow(m_popupWindow);
    }

    /**
     * Reads one page at the current offset on a worker thread in doInBackground. onPostExecute
     * then appends it on the UI thread, refreshes the adapter, posts "notice" and calls
     * updateSuccessView.
     */
    private class mTask extends AsyncTask<String,Integer,String>{

        private List<ImsSysMsgMark> m_page;

        @Override
        protected String doInBackground(String... strings) {
            m_page = DBMgr.GetSysMsgRecord(m_application.GetLocalUserID(),"notice", m_ulStartRow,m_ulRowCount);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            m_data.addAll(m_page);
            m_adapter.notifyDataSetChanged();
            EventBus.getDefault().post("notice");
            updateSuccessView();
        }
    }
}
