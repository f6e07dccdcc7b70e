/*
 * Shows a confirmation screen that sends either a friend request or a group join request, with an
 * editable message prefilled from the local user's nickname. The intent extras read in
 * initVariables decide what is shown and sent. Type "user" sends AddFriend through the
 * application's IM implementation, and any other type sends JoinGroup. For a friend request the
 * user can pick a friend group: the group row opens ChooseFriendGroupActivity, which reports the
 * choice over EventBus to onEventMainThread, and that updates the m_nGroupId later sent by
 * action_Right1. On an "ok" reply either path shows a dialog whose button closes the screen; any
 * other outcome shows an error toast.
 */
package cn.jalvira.activity.contacts.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.RoundImageView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class AddFriendInfoActivity extends BaseActivity {
    private RoundImageView m_imgHeaderView;
    private TextView m_textName;
    private TextView m_textTheme;
    private EditText m_editSearch;
    private MyApplication m_application;
    private ImsUserInfo m_imsUserInfo;
    private ImsGroupInfo m_imsGroupInfo;
    private String m_szType;
    private LinearLayout m_layoutSetGroup;
    //分组id
    private long m_nGroupId = 0;
    /**
     * Shows the chosen friend group's name: "我的好友" until onEventMainThread finds a matching group
     * item.
     */
    private TextView m_textGroupName;
    /**
     * Set only in onEventMainThread, from the group item whose id matches the chosen one.
     */
    private String m_szGroupName;
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        Intent intent = getIntent();
        // Either extra may be absent. initViews shows the user info if present and otherwise the
        // group info, but action_Right1 picks the object by m_szType, so type "user" needs
        // ImsUserInfo and any other type needs ImsGroupInfo.
        m_imsUserInfo = intent.getParcelableExtra("cn.jnxdnenghe.ImsUserInfo");
        m_imsGroupInfo = intent.getParcelableExtra("cn.jnxdnenghe.ImsGroupInfo");
        m_szType = intent.getStringExtra("type");
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Only the exact value "user" gives the friend title; null or any other value, such as the
        // "group" passed by AddGroupActivity, gives the group title.
        if(!StringUtils.isEmpty(m_szType)&&m_szType.equals("user")){
            setTitle("添加好友");
        }else{
            setTitle("添加群");
        }
        setShowRight1(true);
        setTvRight1("发送");
        m_editSearch = (EditText) findViewById(R.id.edit_search);
        // Caps the message at 30 characters; TextView filters also apply to setText, so the
        // prefilled "我是" plus nickname is cut to 30 as well.
        m_editSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        m_imgHeaderView = getViewById(R.id.view_header);
        m_textName =(TextView) getViewById(R.id.text_name);
        m_layoutSetGroup = getViewById(R.id.layout_set_group);
        m_textTheme =(TextView) getViewById(R.id.text_theme);
        m_textGroupName = (TextView) getViewById(R.id.text_groupname);
        if(m_imsUserInfo!=null){
            m_textTheme.setText(m_imsUserInfo.m_szTheme);
            // Html.fromHtml renders any markup in the nickname instead of showing the tags
            // literally.
            m_textName.setText(Html.fromHtml(m_imsUserInfo.m_szNickName));
            ImageLoaderUtil.setHeader(m_imgHeaderView,m_imsUserInfo);
            //显示分组设置
            getViewById(R.id.layout_set_group_all).setVisibility(View.VISIBLE);
        }else if(m_imsGroupInfo!=null){
            m_textTheme.setText(m_imsGroupInfo.m_szTheme);
            m_textName.setText(Html.fromHtml(m_imsGroupInfo.m_szGroupName));
            if (!StringUtils.isEmpty(m_imsGroupInfo.m_szGroupImage)) {
                // With group id 1001, image value "abc" and header 3 this gives Cmd.HttpUrl +
                // "v1/image/groupheadericon/1001?time=abc&header=3".
                String szImageURI = (Cmd.HttpUrl + "v1/image/groupheadericon/" + m_imsGroupInfo.m_ulGroupID)+"?time="
                        +m_imsGroupInfo.m_szGroupImage+"&header="+ m_imsGroupInfo.m_ulGroupHeader;
                ImageLoaderUtil.setGroupHeader(m_imgHeaderView, m_imsGroupInfo.m_ulGroupHeader, szImageURI);
            } else  {
                // Without an image value only the header value is passed, and no URL is built.
                ImageLoaderUtil.setGroupHeader(m_imgHeaderView, m_imsGroupInfo.m_ulGroupHeader);
            }
            //隐藏分组设置
            getViewById(R.id.layout_set_group_all).setVisibility(View.GONE);
        }
        CMTool.showSoftKeyBoard(this);
        m_editSearch.setText("我是"+m_application.GetLocalUserInfo().m_szNickName);
        // Uses the text actually in the box, after the length filter, so the cursor lands at the
        // end and typing appends to the greeting.
        m_editSearch.setSelection(m_editSearch.getText().toString().length());
        //默认为我的好友
        if(m_nGroupId == 0){
            m_textGroupName.setText("我的好友");
        }
        m_layoutSetGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current id so the chooser can mark it; the choice comes back as an
                // EventBus event, not as an activity result.
                Intent intent = new Intent(AddFriendInfoActivity.this, ChooseFriendGroupActivity.class);
                intent.putExtra("groupid",m_nGroupId);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched; all content comes from the intent extras, so the page is shown at
        // once.
        updateSuccessView();
    }
    @Override
    public void action_Right1(View v){
        // Runs when the "发送" button is tapped; the message is sent as typed and may be empty.
        String szReason = m_editSearch.getText().toString();
        if(!StringUtils.isEmpty(m_szType)&&m_szType.equals("user")){
            // Sends 0 as the group id when no friend group was chosen.
            m_application.m_IMCImpl.AddFriend(m_imsUserInfo.m_ulUserID, szReason,m_nGroupId, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    try {
                        // A reply without "ret" throws a NullPointerException here, which the
                        // catch turns into the same toast as any non-"ok" reply.
                        if(result.get("ret").equals("ok")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddFriendInfoActivity.this);
                            builder.setMessage("好友请求已发送");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The screen closes only when the dialog is confirmed, not
                                    // when the request succeeds.
                                    finish();
                                }
                            });
                            builder.create();
                            builder.show();
                        }else{
                            toast("系统异常，请重试！");
                        }
                    }catch (Exception e){
                        toast("系统异常，请重试！");
                    }
                }

                @Override
                public void onFailure(String error) {
                    toast("系统异常，请重试！");
                }
            });
        }else{
            // A join request carries the group id, group name and message; the friend-group choice
            // is not used here.
            m_application.m_GroupMgrImpl.JoinGroup(m_imsGroupInfo.m_ulGroupID,m_imsGroupInfo.m_szGroupName,szReason, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    try {
                        if(result.get("ret").equals("ok")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddFriendInfoActivity.this);
                            builder.setMessage("已发送请求");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.create();
                            builder.show();
                        }else{
                            toast("系统异常，请重试！");
                        }
                    }catch (Exception e){
                        toast("系统异常，请重试！");
                    }
                }

                @Override
                public void onFailure(String error) {
                    toast("系统异常，请重试！");
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel event) {
        // The bus delivers other EventBaseModel events too, so events without a message are
        // ignored.
        if (event == null || event.getMsg() == null) {
            return;
        }
        if (event.getMsg().equals("USERGROUPID")) {
            // The id arrives through getType, where ChooseFriendGroupActivity posts it as an int.
            m_nGroupId = event.getType();
            List<ImsGroupItem> m_data = m_application.GetUserGroupItem();
            // If no group item matches, m_nGroupId still changes but the label keeps the previous
            // name.
            for(int i =0;i<m_data.size();i++){
                if(m_nGroupId == m_data.get(i).m_ulGroupID){
                    m_szGroupName=m_data.get(i).m_szGroupName;
                    m_textGroupName.setText(m_szGroupName);
                }
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_info;
    }
}
