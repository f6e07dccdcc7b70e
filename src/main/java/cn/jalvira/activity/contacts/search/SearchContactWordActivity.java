/*
 * Searches the user's contacts, groups, colleagues and chat history as they type, and shows every
 * match in one list split into titled sections. Each text change runs search: it rebuilds m_list
 * from the locally cached users and groups, then starts a server request for colleagues and a
 * RongIM message search. The two replies can arrive in either order, and each adds its own section
 * only if the search box still holds the query that started it. Tapping a row picks the next
 * screen from the row's m_type and m_flag. The static m_Key carries the last search text into
 * those screens.
 */
package cn.jalvira.activity.contacts.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.DepartMemberActivity;
import cn.jalvira.activity.contacts.group.SearchGroupActivity;
import cn.jalvira.activity.contacts.user.ChatHistoryActivity;
import cn.jalvira.activity.contacts.user.SearchFriendActivity;
import cn.jalvira.activity.contacts.user.UserInfosActivity;
import cn.jalvira.adapter.SearchListViewAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.SearchContactModel;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.EditTextWithDel;
import cn.jalvira.view.PinnedSectionListView;
import cn.jalvira.viewModel.UtilModel;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class SearchContactWordActivity extends BaseActivity {
    private InputMethodManager m_inputMethodManager;

    /**
     * Set only by a current RongIM search reply; the ArrayList copy below is what gets passed as a
     * parcelable extra to the more-records screen.
     */
    private List<SearchConversationResult> mSearchConversationResultsList;
    private ArrayList<SearchConversationResult> mSearchConversationResultsArrayList;


    /**
     * 私有类成员、变量  UI表现形式
     */

    private EditTextWithDel m_editSearch;
    private PinnedSectionListView m_listview;
    /**
     * These four flags are stored and restored across activity recreation; of them,
     * initializePadding reads only m_addPadding.
     */
    private boolean m_isShadowVisible = true;
    private boolean m_isFastScroll, m_addPadding, m_hasHeaderAndFooter;
    private SearchListViewAdapter m_adapter;
    /**
     * Rows for the adapter, one section after another: a type-1 header, up to four type-0 rows, an
     * optional "more" row, and an empty type-0 separator before each section that follows another.
     */
    private ArrayList<SearchContactModel> m_list = new ArrayList<>();

    /**
     * 私有类成员、变量  节点数据
     */
    private MyApplication m_application;

    /**
     * Static, so it outlives this instance; it keeps the last non-empty text even after the box is
     * cleared, and detail screens get it as "key".
     */
    public static String m_Key = "";
    /**
     * Holds the parsed server reply as a mix of ImsDepartItem and ImsUserInfo objects, filled
     * through OnC2SReceivedPacket.
     */
    private List<Object> m_departList = new ArrayList<>();


    /**
     * 本体
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFastScroll", m_isFastScroll);
        outState.putBoolean("addPadding", m_addPadding);
        outState.putBoolean("isShadowVisible", m_isShadowVisible);
        outState.putBoolean("hasHeaderAndFooter", m_hasHeaderAndFooter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getBoolean returns false for a missing key, so any flag that was never saved comes back
        // false.
        m_isFastScroll = savedInstanceState.getBoolean("isFastScroll");
        m_addPadding = savedInstanceState.getBoolean("addPadding");
        m_isShadowVisible = savedInstanceState.getBoolean("isShadowVisible");
        m_hasHeaderAndFooter = savedInstanceState.getBoolean("hasHeaderAndFooter");
    }

    @Override
    protected void initVariables() {
        // 获取全局实例
        m_application = (MyApplication) getApplication();
    }


    /**
     * initView must run before initAdapter, which attaches the adapter to the m_listview that
     * initView looks up.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("搜索");
        initView();
        initAdapter();
        initializePadding();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_search_contact;
    }


    /**
     * 初始化监听事件
     */

    private void initAdapter() {
        m_adapter = new SearchListViewAdapter(this, m_list);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(getListenerForListView());
    }


    /**
     * Only type-0 rows respond, so headers do nothing; m_flag picks the target: 0 is a "more" or
     * separator row, 1 and 3 a user, 2 a group, 4 a conversation, 5 a department.
     */
    private AdapterView.OnItemClickListener getListenerForListView() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchContactModel model = m_adapter.getItem(position);
                if (model.m_type == 0) {
                    if (model.m_flag == 0) {
                        // Matches on a substring, so the row "查看更多联系人>" opens the full contact
                        // search with m_Key as the query.
                        if (model.m_text.contains("联系人")) {
                            Intent intent = new Intent();
                            intent.putExtra("key",m_Key);
                            intent.setClass(SearchContactWordActivity.this, SearchFriendActivity.class);
                            jumpActivity(intent);
                        } else if (model.m_text.contains("群组")) {
                            Intent intent = new Intent();
                            intent.putExtra("key",m_Key);
                            intent.setClass(SearchContactWordActivity.this, SearchGroupActivity.class);
                            jumpActivity(intent);
                        } else if (model.m_text.contains("同事")) {
                            Intent intent = new Intent();
                            intent.putExtra("key",m_Key);
                            intent.setClass(SearchContactWordActivity.this, SearchDepartmentMemberActivity.class);
                            jumpActivity(intent);
                        }else if(model.m_text.contains("聊天记录")){
                            // This branch uses startActivity instead of jumpActivity and passes
                            // every conversation result from the last accepted RongIM reply.
                            Intent intent = new Intent(SearchContactWordActivity.this, SearchMoreChattingRecordsActivity.class);
                            intent.putExtra("filterString",m_Key);
                            intent.putParcelableArrayListExtra("conversationRecords", mSearchConversationResultsArrayList);
                            startActivity(intent);
                        }
                    } else if (model.m_flag == 1 || model.m_flag == 3) {
                        Intent intent = new Intent(SearchContactWordActivity.this, UserInfosActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", model.m_imsUserInfo);
                        intent.putExtras(bundle);
                        jumpActivity(intent);
                    } else if (model.m_flag == 2) {
                        ImsGroupInfo imsGroupInfo = model.m_imsGroupInfo;
                        Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon().appendPath("conversation")
                                .appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                                .appendQueryParameter("targetId", "" + imsGroupInfo.m_ulGroupID)
                                .appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra("isGroup", true);
                        jumpActivity(intent);
                    } else if (model.m_flag == 4) {
                        SearchConversationResult result = model.m_result;
                        result.getMatchCount();
                        Conversation conversation = result.getConversation();
                        Intent intent = new Intent(SearchContactWordActivity.this, ChatHistoryActivity.class);
                        intent.putExtra("TargetId", conversation.getTargetId());
                        // Any conversation that is not a group is opened as private.
                        if (conversation.getConversationType() == Conversation.ConversationType.GROUP)
                            intent.putExtra("type", Conversation.ConversationType.GROUP);
                        else
                            intent.putExtra("type", Conversation.ConversationType.PRIVATE);
                        intent.putExtra("key", m_Key);
                        jumpActivity(intent);
                    } else if (model.m_flag == 5) {
                        ImsDepartItem departModel = model.m_imsDepartmentItem;
                        Intent intent = new Intent(SearchContactWordActivity.this, DepartMemberActivity.class);
                        intent.putExtra("departid", departModel.m_ulDepartID);
                        intent.putExtra("departname", departModel.m_szDepartName);
                        startActivity(intent);
                        // Adds the slide-in-from-right transition that the startActivity call
                        // above would not give.
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }

            }
        };
    }


    /**
     * 视图类相关
     */
    private void initView() {
        m_listview = (PinnedSectionListView) findViewById(R.id.pinnedSectionListView1);
        // Starts with no adapter; initAdapter sets the real one right after initView returns.
        m_listview.setAdapter(null);
        m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);
        m_editSearch.requestFocus();
        m_editSearch.findFocus();
        // The keyboard toggle runs 500 ms later on the Timer's own thread; because it toggles, it
        // hides the keyboard if it is already showing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                m_inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m_inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
        m_editSearch.setOnClear(new EditTextWithDel.onClear() {
            @Override
            public void onChanged() {
                // Hiding the keyboard is posted to the main looper, while the list is emptied and
                // refreshed at once, on the calling thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                m_list.clear();
                m_adapter.notifyDataSetChanged();
            }
        });

        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text only clears the rows; no search runs and m_Key is left unchanged.
                if (!StringUtils.isEmpty(s.toString())) {
                    m_Key = s.toString();
                    search(m_Key);
                }else{
                    m_list.clear();
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
        m_listview.setFastScrollEnabled(false);
        if (Build.VERSION.SDK_INT >= 11) {
            m_listview.setFastScrollAlwaysVisible(false);
        }
    }

    /**
     * The trimmed key drives the local and RongIM matching, but the server call and the
     * stale-reply checks use the raw m_Key; typing "ab " filters locally with "ab" but sends "ab "
     * to the server.
     */
    private void search(String key) {
        // Clearing first drops every section from the previous query; late replies from that query
        // are then rejected by their stale checks.
        m_list.clear();
        key = key.trim();
        if(m_application.m_IMCImpl.getImsUserInfoList()!=null){
            List<ImsUserInfo> userInfos = new ArrayList<>();
            for (ImsUserInfo userInfo : m_application.m_IMCImpl.getImsUserInfoList()){
                // A case-sensitive substring match on either nickname or user name; each user is
                // added at most once.
                if(userInfo.m_szNickName.contains(key) || userInfo.m_szUserName.contains(key)) {
                    userInfos.add(userInfo);
                }
            }
            if(userInfos.size()>0){
                SearchContactModel model = new SearchContactModel(1, "联系人");
                m_list.add(model);
                // Only more than four matches add a "more" row: six matches give a header, four
                // rows and "查看更多联系人>", while exactly four give a header and four rows.
                if(userInfos.size()>4){
                    for(int i=0;i<4;i++){
                        m_list.add(new SearchContactModel(0, userInfos.get(i),1));
                    }
                    m_list.add(new SearchContactModel(0, "查看更多联系人>"));
                }else{
                    for (int i = 0; i < userInfos.size(); i++) {
                        m_list.add(new SearchContactModel(0, userInfos.get(i),1));
                    }
                }
            }
        }
        if(m_application.m_GroupMgrImpl.GetGroupItem() != null) {
            List<ImsGroupInfo> imsGroupInfos = new ArrayList<>();
            for (ImsGroupInfo item : m_application.m_GroupMgrImpl.GetGroupItem()) {
                if (item.m_szGroupName.contains(key)) {
                    imsGroupInfos.add(item);
                }
            }
            if(imsGroupInfos.size()>0) {
                // The separator is added only when a section already comes before this one.
                if(m_list.size()>0)
                    m_list.add(new SearchContactModel(0));
                SearchContactModel model = new SearchContactModel(1, "群组");
                m_list.add(model);
                if(imsGroupInfos.size()>4){
                    for(int i=0;i<4;i++){
                        m_list.add(new SearchContactModel(0, imsGroupInfos.get(i)));
                    }
                    m_list.add(new SearchContactModel(0, "查看更多群组>"));
                }else{
                    for (int i = 0; i < imsGroupInfos.size(); i++) {
                        m_list.add(new SearchContactModel(0, imsGroupInfos.get(i)));
                    }
                }
            }
        }

        // The local sections appear at once; the colleague and chat-record sections are added
        // later by their callbacks.
        m_adapter.notifyDataSetChanged();
        // Keeps the query that started this search so the callbacks can tell whether the box text
        // has changed since.
        final String query = m_Key;
        // The server request carries the session id and the untrimmed query.
        Call<Object> task = UtilHttpRequest.getIUserResource().FetchDepartMemberList(MyApplication.m_szSessionId,m_Key,0,5);
        UtilModel.FetchList((BaseActivity) null, task, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                // A reply for older text is dropped, so it never adds a section to another query's
                // list.
                if (!query.equals(m_editSearch.getText().toString()))
                    return;
                // Emptied on each accepted reply because OnC2SReceivedPacket only appends.
                m_departList.clear();
                for (int i = 0 ;i < list.size();i++) {
                    // Each element must be a String; it is loaded into a CmdPacket and sent
                    // through the same dispatch used for server packets, which adds to
                    // m_departList.
                    String base64 = (String) list.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(base64);
                    OnC2SReceivedPacket(cmdPacket);
                }

                if(m_departList.size()>0){
                    if(m_list.size()>0)
                        m_list.add(new SearchContactModel(0));
                    SearchContactModel m = new SearchContactModel(1, "同事");
                    m_list.add(m);
                    if(m_departList.size()>4){
                        for(int i=0;i<4;i++){
                            Object o = m_departList.get(i);
                            // Departments become flag-5 rows and members flag-3 rows; an entry of
                            // any other type takes one of the four slots but adds no row.
                            if(o instanceof  ImsDepartItem)
                                m_list.add(new SearchContactModel(0, (ImsDepartItem)o,5));
                            else if(o instanceof  ImsUserInfo)
                                m_list.add(new SearchContactModel(0, (ImsUserInfo)o, 3));
                        }
                        m_list.add(new SearchContactModel(0, "查看更多同事>"));
                    }else{
                        for (int i = 0; i < m_departList.size(); i++) {
                            Object o = m_departList.get(i);
                            if(o instanceof  ImsDepartItem)
                                m_list.add(new SearchContactModel(0, (ImsDepartItem)o,5));
                            else if(o instanceof  ImsUserInfo)
                                m_list.add(new SearchContactModel(0, (ImsUserInfo)o,3));
                        }
                    }
                }
                m_adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String error) {

            }
        });
        // Searches private and group conversations for the key in three message types: RC:TxtMsg,
        // RC:ImgTextMsg and RC:FileMsg. Errors are ignored, so no chat-record section appears.
        RongIMClient.getInstance().searchConversations(key, new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                new String[]{"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"}, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {

            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                if (!query.equals(m_editSearch.getText().toString()))
                    return;
                mSearchConversationResultsList = searchConversationResults;
                // Copied into an ArrayList because putParcelableArrayListExtra in the click
                // handler needs that type.
                mSearchConversationResultsArrayList = new ArrayList<>();
                for (SearchConversationResult searchConversationResult : mSearchConversationResultsList){
                    mSearchConversationResultsArrayList.add(searchConversationResult);
                }
                //聊天记录
                if(mSearchConversationResultsList.size()>0){
                    // The separator test covers whichever async section arrives first, even if no
                    // local section exists.
                    if(m_list.size()>0)
                        m_list.add(new SearchContactModel(0));
                    SearchContactModel m = new SearchContactModel(1, "聊天记录");
                    m_list.add(m);
                    if(mSearchConversationResultsList.size()>4){
                        for(int i=0;i<4;i++){
                            m_list.add(new SearchContactModel(0, mSearchConversationResultsList.get(i)));
                        }
                        m_list.add(new SearchContactModel(0, "查看更多聊天记录>"));
                    }else{
                        for (int i = 0; i < mSearchConversationResultsList.size(); i++) {
                            m_list.add(new SearchContactModel(0, mSearchConversationResultsList.get(i)));
                        }
                    }
                }
                m_adapter.notifyDataSetChanged();
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }


    /**
     * 内部函数
     */
    private void initializePadding() {
        // Converts 16 dp to pixels: 32 px at density 2.0. Padding is 0 unless m_addPadding was
        // restored as true.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        if (!m_addPadding) {
            padding = 0;
        }
        m_listview.setPadding(padding, padding, padding, padding);
    }

    /**
     * 统一进出口函数
     */

    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        String xns = cmdPacket.GetXns();
        String cmd = cmdPacket.GetCmd();
        if (xns.equals("XNS_DEPART")) {
            if (cmd.equals("DEPART_ITEM")) {
                OnDepartItem(cmdPacket);
            } else if (cmd.equals("DEPART_MEMBER_ITEM")) {
                ImsUserInfo imsUserInfo = new ImsUserInfo(cmdPacket);
                m_departList.add(imsUserInfo);
            }
        }
    }

    private void OnDepartItem(CmdPacket pakcet)//SERVER -> CLIENT 收到单 部门信息 消息
    {
        ImsDepartItem department = new ImsDepartItem();
        // The packet fields are copied into department by m_DepartMgrImpl; m_ulLevel is then set
        // to 1, replacing whatever value was parsed.
        m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(pakcet, department);
        department.m_ulLevel = 1;
        m_departList.add(department);
    }
}
