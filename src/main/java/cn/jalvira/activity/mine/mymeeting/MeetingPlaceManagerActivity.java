/*
 * Lets a user manage the sub-venues of one meeting: a list shows each venue, a dialog adds or
 * renames one, and a per-row toggle reveals a delete button. Adding and renaming both go through
 * add, which sends the name, the meeting ID and a place ID to AddMeetingPlace, with "-1" marking a
 * new venue; deleting goes to deleteMeetingPlace. The shared m_listPlaceItems backs the adapter
 * and is also filled by incoming FETCH_MEETING_PLACE packets, and each change to it is followed by
 * notifyDataSetChanged. The meeting ID from the intent must be nonzero or the screen closes.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsMeetingPlace;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MeetingPlaceManagerActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Backs the adapter, which reads it live, so every change to it must be followed by
     * notifyDataSetChanged to keep the list in step.
     */
    private List<ImsMeetingPlace> m_listPlaceItems;
    private MyAdapter m_adapter;
    private LinearLayout m_layoutAdd;
    private ListView m_listGroup;
    /**
     * Holds the last name typed into the add dialog; it is written only there.
     */
    private String m_szPlaceName;
    /**
     * Numeric meeting ID from the "meetingid" extra, sent as a string with every add request; 0
     * means the extra was rejected as an integer.
     */
    private long m_ulMeetingID;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_adapter = new MyAdapter(MeetingPlaceManagerActivity.this);

        m_listPlaceItems = new ArrayList<>();

        // Parses only when isInteger accepts the extra: for example, "1024" gives 1024, and any
        // value it rejects gives 0.
        m_ulMeetingID = cn.jalvira.utils.CMTool.isInteger(getIntent().getStringExtra("meetingid")) ? Long.parseLong(getIntent().getStringExtra("meetingid")) : 0;
        if(m_ulMeetingID == 0) {
            toast("系统异常，请稍候重试！");
            // Without a meeting ID no request could name the meeting, so the screen is closed.
            finish();
        }
    }

    @Override
    public void action_Right1(View v) {
        // The right title-bar action simply delegates to onBtnCancel.
        onBtnCancel();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        m_listGroup = findViewById(R.id.list_group_manager);

        setTitle("会场管理");
        m_listGroup.setAdapter(m_adapter);

        // Add flow: prompt for a name, ignore empty input, refuse exact duplicates, then call add
        // with place ID "-1".
        m_layoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText edtAdd = new EditText(MeetingPlaceManagerActivity.this);
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(MeetingPlaceManagerActivity.this);
                builder.setTitle("输入要添加的分会场：");
                builder.setView(edtAdd);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        m_szPlaceName = edtAdd.getText().toString();
                        if (m_szPlaceName == null || m_szPlaceName.equals("")) {
                            return;
                        }
                        //判断要添加的分会场名称是否存在，若存在给出提示
                        for (ImsMeetingPlace item : m_listPlaceItems) {
                            // The comparison is exact and case-sensitive, so "Hall A" and "hall a"
                            // count as different venues.
                            if (item.m_szMeetingPlace.equals(m_szPlaceName)) {
                                toast("已存在该分会场");
                                return;
                            }
                        }
                        // "-1" tells add that this is a new venue rather than a rename, and it
                        // also selects the add-failure message.
                        add(m_szPlaceName,"-1");
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();
            }
        });
    }

    /**
     * Shared by add and rename. The server answers with ret and placeid. On "OK", a row is
     * appended only if the returned placeid differs from the one sent, so a rename, which sends
     * the existing ID, appends nothing. An add that sends "-1" gets back a real ID such as "57",
     * which is parsed into m_ulPlaceID. Any other ret, or a request failure, shows the add or
     * rename error depending on whether the ID sent was "-1".
     */
    private void add(String szPlaceName, final String szPlaceID) {
        UtilModel.FetchMap(this, UtilHttpRequest.getIMeetingResource().AddMeetingPlace(szPlaceName,""+ m_ulMeetingID,szPlaceID), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String szRet = map.get("ret");
                if(szRet != null && szRet.equals("OK")) {
                    String szNewPlaceID = map.get("placeid");
                    if(!szPlaceID.equals(szNewPlaceID)) {
                        ImsMeetingPlace place = new ImsMeetingPlace();
                        place.m_szMeetingPlace = szPlaceName;
                        place.m_ulPlaceID = Long.parseLong(szNewPlaceID);
                        m_listPlaceItems.add(place);
                        m_adapter.notifyDataSetChanged();
                    }
                } else {
                    if(szPlaceID.equals("-1")) {
                        toast("添加分会场失败,请稍候重试！");
                    } else {
                        toast("修改分会场失败,请稍候重试！");
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if(szPlaceID.equals("-1")) {
                    toast("添加分会场失败,请稍候重试！");
                } else {
                    toast("修改分会场失败,请稍候重试！");
                }
            }
        });
    }

    @Override
    protected void loadData() {
        FetchMeetingPlaceList();
    }

    /**
     * Entry point for command packets. Only XNS_IM packets with the FETCH_MEETING_PLACE command
     * are handled, and each one adds a single venue row.
     */
    public void OnC2SReceivedPacket(CmdPacket packet) {
        String szXNS = packet.GetXns();
        String szCmd = packet.GetCmd();

        if ((szXNS.equals("XNS_IM")) && (szCmd.equals("FETCH_MEETING_PLACE"))) {
            OnFetchMeetingPlace(packet);
        }
    }

    /**
     * Fills a fresh ImsMeetingPlace from the packet through the application's IM component and
     * appends it; there is no duplicate check, so a repeated packet yields a repeated row.
     */
    private void OnFetchMeetingPlace(CmdPacket packet) {
        ImsMeetingPlace place = new ImsMeetingPlace();
        m_application.m_IMCImpl.PopCmdPacketToImsMeetingPlace(packet, place);
        m_listPlaceItems.add(place);
        m_adapter.notifyDataSetChanged();
    }

    private void FetchMeetingPlaceList() {
    }

    /**
     * Adapter over the outer m_listPlaceItems: positions map directly to list indexes and the item
     * ID is just the position. Each venue's m_bIsChanged flag decides whether its delete button is
     * shown.
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * Default inflation context; the one-argument constructor replaces it with the activity.
         */
        Context context = MeetingPlaceManagerActivity.this.getApplication();

        public MyAdapter() {
        }

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return m_listPlaceItems.size();
        }

        @Override
        public Object getItem(int i) {
            return m_listPlaceItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a null view is inflated once and its child views are cached in a
            // ViewHolder tag; otherwise the cached holder is reused. Listeners are re-bound on
            // every call because the same row can show a different venue.
            final ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.item_manager_group, null);
                viewHolder.strName = view.findViewById(R.id.text_groupname);
                viewHolder.imgDelete = view.findViewById(R.id.img_delete);
                viewHolder.layoutName = view.findViewById(R.id.layout_groupname);
                viewHolder.layoutCancel = view.findViewById(R.id.layout_cancel);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final ImsMeetingPlace imsMeetingPlace = (ImsMeetingPlace) getItem(i);
            viewHolder.strName.setText(imsMeetingPlace.m_szMeetingPlace);

            // 点击垃圾箱
            viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the tapped venue and clears all others, so tapping the same trash
                    // icon twice hides the delete button again, and tapping another row's icon
                    // moves the button there.
                    for (ImsMeetingPlace place : m_listPlaceItems) {
                        if (place.equals(imsMeetingPlace)) {//判断自己的
                            //判断点击后自己的是否需要变化
                            place.m_bIsChanged = !place.m_bIsChanged;
                        } else {
                            //把别的都置为false
                            place.m_bIsChanged = false;
                        }
                    }
                    //刷新适配器中的数据
                    m_adapter.notifyDataSetChanged();
                }
            });

            // 点击分会场名字
            viewHolder.layoutName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //当存在变化时，所有的不变化置为false
                    notifyDataSetChanged();
                    // A name tap first dismisses any open delete button: if any flag was set, all
                    // flags are cleared and no rename dialog opens. Only a tap with nothing
                    // selected edits the name.
                    boolean isChanged = false;
                    for (ImsMeetingPlace place : m_listPlaceItems) {
                        if (place.m_bIsChanged) {
                            isChanged = true;
                        }
                        place.m_bIsChanged = false;
                    }
                    if (isChanged) {
                        return;
                    }
                    final EditText edtChange = new EditText(MeetingPlaceManagerActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MeetingPlaceManagerActivity.this);
                    builder.setTitle("输入分会场名");
                    // Pre-fills the dialog with the trimmed visible name so the user edits the
                    // current value.
                    edtChange.setText(viewHolder.strName.getText().toString().trim());
                    builder.setView(edtChange);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String str = edtChange.getText().toString();

                            if (str == null || str.equals("")) {
                                return;
                            }
                            //判断要修改的分会场名字是否存在
                            for (ImsMeetingPlace place : m_listPlaceItems) {
                                // Submitting the unchanged name also hits this check, because the
                                // venue's own entry matches, so a submit without an edit only
                                // shows the toast.
                                if (place.m_szMeetingPlace.equals(str)) {
                                    toast("已存在该分会场");
                                    return;
                                }
                            }
                            // 修改本地分会场名字
                            for (ImsMeetingPlace place : m_listPlaceItems) {
                                // The local name is updated before the request is sent, matched by
                                // place ID; if the request then fails, the new name stays shown
                                // and only a toast appears.
                                if (place.m_ulPlaceID == imsMeetingPlace.m_ulPlaceID) {
                                    place.m_szMeetingPlace = str;
                                    m_adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            // Passing the existing ID makes add treat this as a rename and skip
                            // appending a row.
                            add(str,""+imsMeetingPlace.m_ulPlaceID);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });

            // 点击删除
            viewHolder.layoutCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete button: removes the venue on the server by its ID, and drops it from
                    // the list only when ret is "OK".
                    Call<Object> call = UtilHttpRequest.getIMeetingResource().deleteMeetingPlace(imsMeetingPlace.m_ulPlaceID);
                    UtilModel.FetchMap(MeetingPlaceManagerActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            String szRet = map.get("ret");

                            if(szRet != null && szRet.equals("OK")) {
                                m_listPlaceItems.remove(imsMeetingPlace);
                                m_adapter.notifyDataSetChanged();
                            } else {
                                if(szRet != null && szRet.equals("Error")) {
                                    String szError = map.get("error");
                                    // This specific error text means the venue has signed-in
                                    // attendees; any other error or ret value gets the generic
                                    // failure message.
                                    if("Has Signin Error".equals(szError)) {
                                        toast("该会场存在已签到用户不可删除！");
                                    } else {
                                        toast("删除分会场失败！");
                                    }
                                } else {
                                    toast("删除分会场失败！");
                                }
                            }
                            // Toggles the flags the same way the trash icon does; on failure this
                            // hides the tapped venue's delete button again.
                            for (ImsMeetingPlace place : m_listPlaceItems) {
                                if (place.equals(imsMeetingPlace)) {
                                    place.m_bIsChanged = !place.m_bIsChanged;
                                } else {
                                    place.m_bIsChanged = false;
                                }
                            }
                            m_adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String message) {
                            toast("删除分会场失败！");
                            for (ImsMeetingPlace place : m_listPlaceItems) {
                                if (place.equals(imsMeetingPlace)) {
                                    place.m_bIsChanged = !place.m_bIsChanged;
                                } else {
                                    place.m_bIsChanged = false;
                                }
                            }
                            m_adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            // Visibility is set both ways on every bind, so a recycled row never keeps the
            // previous venue's delete button.
            if (imsMeetingPlace.m_bIsChanged) {
                viewHolder.layoutCancel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layoutCancel.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Cached child views of one row; layoutCancel is the delete button, shown while the
         * venue's flag is set.
         */
        public class ViewHolder {
            private TextView strName;
            private ImageView imgDelete;
            private LinearLayout layoutName;
            private Button layoutCancel;
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_manage_group;
    }
}
