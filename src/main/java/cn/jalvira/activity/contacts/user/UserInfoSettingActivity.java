/*
 * Friend settings page for one user passed as a parcelable ImsUserInfo: it shows their header,
 * nickname and the friend group they belong to. Moving the friend opens UpdateFriendGroupActivity
 * with the user id, and the new group is shown when this page resumes. Deleting asks for
 * confirmation and calls m_IMCImpl.DeleteFriend. The page closes when a "DeleteFriend" event
 * arrives whose data equals this user's id.
 */
package cn.jalvira.activity.contacts.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.ImsUserItem;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.RoundImageView;

import org.greenrobot.eventbus.Subscribe;

/**
 * 好友设置（仅好友可进入）：移动好友分组、删除好友。
 */
public class UserInfoSettingActivity extends BaseActivity {
    private MyApplication m_application;
    private ImsUserInfo m_imsUserInfo;

    private RoundImageView m_userHeaderView;
    private TextView m_textNickName;
    private TextView m_textGroupName;

    @Override
    public int getMainLayout() {
        return R.layout.activity_user_info_setting;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // The extra key is used as it stands. The value is null if the extra is missing, and
        // ShowUserInfo then draws nothing.
        m_imsUserInfo = getIntent().getParcelableExtra("cn.jnxdnenghe.ImsUserInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("好友设置");
        m_userHeaderView = (RoundImageView) findViewById(R.id.image_header);
        m_textNickName = (TextView) findViewById(R.id.text_nickname);
        m_textGroupName = (TextView) findViewById(R.id.text_user_group_name);
        //移动好友分组
        findViewById(R.id.layout_update_friend_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoSettingActivity.this, UpdateFriendGroupActivity.class);
                // Only the user id is passed. This page does not read a result and shows the new
                // group when it resumes.
                intent.putExtra("userid", m_imsUserInfo.m_ulUserID);
                jumpActivity(intent);
            }
        });
        //删除好友
        findViewById(R.id.btn_delete_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoSettingActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确定删除该好友" + "(" + m_imsUserInfo.m_szNickName + ")?");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除成功后IMCImpl发出DeleteFriend事件，本页与资料页随之关闭
                        m_application.m_IMCImpl.DeleteFriend(m_imsUserInfo.m_ulUserID);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        // loadData and onResume both call ShowUserInfo, so a second redraw only repeats the same
        // lookup.
        ShowUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从分组选择返回后显示新的分组
        ShowUserInfo();
    }

    private void ShowUserInfo() {
        if (m_imsUserInfo == null) {
            return;
        }
        ImageLoaderUtil.setHeader(m_userHeaderView, m_imsUserInfo);
        m_textNickName.setText(m_imsUserInfo.m_szNickName);
        // Cleared first so a user with no user item, or a group id that matches no group, shows
        // blank instead of a stale name.
        m_textGroupName.setText("");
        ImsUserItem userItem = m_application.m_IMCImpl.GetUserItem(m_imsUserInfo.m_ulUserID);
        if (userItem != null) {
            // A linear search that stops at the first friend group whose id matches the user
            // item's m_ulGroupID.
            for (ImsGroupItem groupItem : m_application.GetUserGroupItem()) {
                if (groupItem.m_ulGroupID == userItem.m_ulGroupID) {
                    m_textGroupName.setText(groupItem.m_szGroupName);
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {
        // Data must equal the user id as a string ("" + id), so deletion events for other friends
        // do not close this page.
        if (eventBaseModel != null && "DeleteFriend".equals(eventBaseModel.getMsg()) && m_imsUserInfo != null
                && ("" + m_imsUserInfo.m_ulUserID).equals(eventBaseModel.getData())) {
            toast("已删除该好友");
            finish();
        }
    }
}
