/*
 * Contacts screen embedded in a parent activity that, when a user is logged in, shows a four-tab
 * ViewPager (a RongIM recent-conversation list plus friend, group and department fragments) with a
 * sliding underline, and otherwise shows a login prompt. onResume drives the flow: it picks the
 * visible layout, builds the tabs once through SetContact, and re-points the recent-conversation
 * fragment when the logged-in user id changes. Two inputs, EventBus events and server packets
 * received through IPacketNotify, remove RongIM conversations for deleted friends and for groups
 * that were deleted or that the local user left or was removed from. A RongIM unread-count
 * observer toggles a badge on the recent tab.
 */
package cn.jalvira.activity.contacts;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.add.AddContactActivity;
import cn.jalvira.activity.contacts.add.QRGroupActivity;
import cn.jalvira.activity.contacts.search.SearchContactWordActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import com.yanzhenjie.permission.AndPermission;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ContactsActivity extends BaseActivity implements IPacketNotify
{
    private ViewPager m_viewPager;
    private TextView m_textMenu1;
    private TextView m_textMenu2;
    private TextView m_textMenu3;
    private TextView m_textMenu4;
    private TextView m_textMessagesRemind;
    private LinearLayout m_layoutArrow;
    /**
     * Width of one tab slot in pixels, window width divided by four; it stays 0 until the runnable
     * posted in SetContact runs.
     */
    private int m_nTextWidth;
    private MainFragmentPagerAdapter m_adapter;
    private BroadcastReceiver m_broadcastReceiver;
    /**
     * Null until the first logged-in resume; onResume treats a non-empty list as proof that the
     * tabs were already built.
     */
    private List<Fragment> m_fragmentsList;
    private ConversationListFragment m_recentFragment;
    private MyApplication m_application;
    /**
     * User id the recent-conversation fragment was last configured for; 0 before the tabs are
     * first built.
     */
    private long m_ulUserId = 0;

    /**
     * Static, so every instance shares these labels, and each SetContact call rewrites them.
     */
    static String m_menus;
    static String[] m_menusList;
    private LinearLayout m_layoutUnLogin;
    private LinearLayout m_layoutConatct;
    private Button m_buttonLogin;
    private LinearLayout m_linearSearch;
    /**
     * Fixed 15dp offset, in pixels, added before the underline's per-tab offset in MoveArrow.
     */
    private int m_nLeftMargin;


    @Override
    public int getMainLayout()
    {
        return R.layout.activity_contacts;
    }


    @Override
    protected void initVariables()
    {
        m_application = (MyApplication) getApplication();
        m_nLeftMargin = CMTool.dip2px( this,15.0F );
    }

    /**
     * The click position indexes the list built here, so the order of the three add calls must
     * match the switch cases below (0 add contact, 1 scan, 2 group chat).
     */
    @Override
    public void action_Right1Image(View v)
    {
        List<BasePopUpWindowModel> list = new ArrayList<>();

        //添加
        BasePopUpWindowModel basePopUpWindowModel = new BasePopUpWindowModel();
        basePopUpWindowModel.m_nId = R.mipmap.icon_main_add;
        basePopUpWindowModel.m_szName = "添加联系人";
        list.add(basePopUpWindowModel);

        //扫一扫
        BasePopUpWindowModel basePopUpWindowModel_saoyisao = new BasePopUpWindowModel();
        basePopUpWindowModel_saoyisao.m_nId = R.mipmap.icon_main_scan;
        basePopUpWindowModel_saoyisao.m_szName = "扫一扫";
        list.add(basePopUpWindowModel_saoyisao);

        //群聊
        BasePopUpWindowModel basePopUpWindowModel_qunliao = new BasePopUpWindowModel();
        basePopUpWindowModel_qunliao.m_nId = R.mipmap.icon_group_chat;
        basePopUpWindowModel_qunliao.m_szName = "发起群聊";
        list.add(basePopUpWindowModel_qunliao);

        ShowPopupWindow(v,list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        //添加
                        jumpActivity(new Intent(ContactsActivity.this, AddContactActivity.class));
                        break;
                    case 1:

                        // The scan entry proceeds only when CMTool.getCameraPermission returns
                        // true; otherwise the click does nothing.
                        if (CMTool.getCameraPermission(ContactsActivity.this)){

                            PermissionRequest.getPermissionUtil().requestCam(ContactsActivity.this, new PermissionRequest.PermissionCallback() {
                                @Override
                                public void onSuccessful(List<String> permissions) {
                                    // Both callbacks re-check CAMERA directly instead of trusting
                                    // which callback fired: if granted, the QR screen opens; if
                                    // always denied, a settings dialog is shown; otherwise a toast
                                    // is shown.
                                    if (AndPermission.hasPermission(ContactsActivity.this, Manifest.permission.CAMERA)) {
                                        jumpActivity(new Intent(ContactsActivity.this, QRGroupActivity.class));
                                    } else {
                                        boolean b = AndPermission.hasAlwaysDeniedPermission(ContactsActivity.this, permissions);
                                        if (b) {
                                            AndPermission.defaultSettingDialog(ContactsActivity.this)
                                                    .setTitle("权限申请失败")
                                                    .setMessage("您拒绝了开启摄像头的权限,无法使用扫一扫功能,请开启摄像头权限!")
                                                    .setPositiveButton("去设置")
                                                    .show();
                                        }else{
                                            CMTool.toast("您拒绝了打开摄像头的权限");
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(List<String> permissions) {
                                    if (AndPermission.hasPermission(ContactsActivity.this, Manifest.permission.CAMERA)) {
                                        jumpActivity(new Intent(ContactsActivity.this, QRGroupActivity.class));
                                    } else {
                                        boolean b = AndPermission.hasAlwaysDeniedPermission(ContactsActivity.this, permissions);
                                        if (b) {
                                            AndPermission.defaultSettingDialog(ContactsActivity.this)
                                                    .setTitle("权限申请失败")
                                                    .setMessage("您拒绝了开启摄像头的权限,无法使用扫一扫功能,请开启摄像头权限!")
                                                    .setPositiveButton("去设置")
                                                    .show();
                                        }else{
                                            CMTool.toast("您拒绝了打开摄像头的权限");
                                        }
                                    }
                                }
                            });

                        }
                        break;
                    case 2:
                        //发起群聊
                        jumpActivity(new Intent(ContactsActivity.this, SelectMemberActivity.class).putExtra("titleS","发起群聊").putExtra("isGroup",true));
                        break;
                }
            }
        });
    }

    /**
     * The slide animation is set on the parent activity, so this activity must be running inside
     * one for getParent() to be usable.
     */
    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("联系人");
        // Back is hidden because this screen is a root tab.
        m_textBack.setVisibility(View.GONE);

        setResourceRight1Image(R.mipmap.icon_add);
        m_buttonLogin = (Button) findViewById(R.id.btn_login);
        m_layoutUnLogin = (LinearLayout) findViewById(R.id.layout_unlogin);
        m_layoutConatct = (LinearLayout) findViewById(R.id.layout_contact);
        m_linearSearch = (LinearLayout) findViewById(R.id.linear_search);
        m_layoutArrow = (LinearLayout) findViewById(R.id.layout_arrow);
        // After login returns, onResume re-reads the login state and swaps layouts, so this
        // handler only needs to launch LoginActvity.
        m_buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2Login = new Intent(ContactsActivity.this, LoginActvity.class);
                intent2Login.putExtra("mark", "login");
                startActivity(intent2Login);
                getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_linearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //搜索
                jumpActivity(new Intent(ContactsActivity.this, SearchContactWordActivity.class));
            }
        });
        m_viewPager = (ViewPager) findViewById(R.id.vPager);
        m_textMenu1 = (TextView) findViewById(R.id.text_menu_1);
        m_textMenu2 = (TextView) findViewById(R.id.text_menu_2);
        m_textMenu3 = (TextView) findViewById(R.id.text_menu_3);
        m_textMenu4 = (TextView) findViewById(R.id.text_menu_4);
        m_textMessagesRemind = (TextView) findViewById(R.id.text_recent_remind);

        Receiver();

        // Registered once per initViews for private and group conversations; the badge shows for
        // any total above 0 and hides at exactly 0.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(new IUnReadMessageObserver() {
            @Override
            public void onCountChanged(int i) {
                if(i>0){
                    m_textMessagesRemind.setVisibility(View.VISIBLE);
                }else{
                    m_textMessagesRemind.setVisibility(View.GONE);
                }
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    /**
     * The message string selects the branch. DELETE_GROUP removes the group conversation
     * unconditionally, while EXIT_GROUP removes it only when the user who left is the local user,
     * since another member leaving keeps the group alive.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel event) {
        if (event.getMsg().equals("UpdateContactCount")) {
            OnMessageRemind();
        }
        if(event.getMsg().equals("DELETE_GROUP")){//删除群组

            String groupId = event.getData();
            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, null);

        }
        if(event.getMsg().equals("EXIT_GROUP")){//退出群组
            long userid = event.getUlUserId();
            if(m_application.GetLocalUserID() == userid){
                String groupId = event.getData();
                RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, null);
            }
        }
    }


    @Override
    protected void loadData() {
        updateSuccessView();

    }


    /**
     * The order matters: MenusList fills m_menusList, which FragmentList iterates, and
     * InitViewPager needs the resulting m_fragmentsList.
     */
    private void SetContact() {

        MenusList();

        FragmentList();

        InitViewPager();

        // Posted so it runs after the view is attached. Until then m_nTextWidth is 0 and the
        // underline has no valid width. Example: a 1080px window gives 270px per tab, and tab 0 is
        // then highlighted.
        m_textMenu2.post(new Runnable() {
            @Override
            public void run() {
                m_viewPager.setCurrentItem(0);
                m_nTextWidth = CMTool.getWindowWidth() / 4;
                SelectTab(0);
            }
        });

        // Tab clicks set the page and highlight directly; onPageSelected also calls SelectTab when
        // the page actually changes, and repeating it gives the same result.
        m_textMenu1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
                SelectTab(0);
            }
        });

        m_textMenu2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
                SelectTab(1);
            }
        });

        m_textMenu3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
                SelectTab(2);
            }
        });

        m_textMenu4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_viewPager.setCurrentItem(3);
                SelectTab(3);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the listener added in onResume while logged in.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (m_application.IsLogin()) {
            // Packet registration happens here rather than in initViews, so packets are handled
            // only while a user is logged in.
            m_application.AddPacketNotifyListener(this);
            OnMessageRemind();
            m_layoutConatct.setVisibility(View.VISIBLE);
            m_layoutUnLogin.setVisibility(View.GONE);

            // Tabs are built once per activity instance. Later resumes only refresh the recent
            // list when the user changed. Example: after logging out and in as another account,
            // the list is non-empty and the ids differ, so the same fragment receives a new URI
            // and the new id is stored.
            if (m_fragmentsList != null && m_fragmentsList.size() != 0) {
                if (m_ulUserId != m_application.GetLocalUserID()) {
                    // This must match the URI built in FragmentList so both paths configure the
                    // recent list the same way.
                    Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversationlist")
                            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")//单聊 ,false表示不显示，true表示显示
                            .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                            .build();
                    m_recentFragment.setUri(uri);
                    m_ulUserId = m_application.GetLocalUserID();
                }
            } else {
                m_ulUserId = m_application.GetLocalUserID();
                SetContact();
            }
            setShowRight1Image(true);
        }else{
            // When logged out, the add menu is hidden and the login prompt is shown; any
            // already-built tabs stay in memory for the next login.
            setShowRight1Image(false);
            m_layoutUnLogin.setVisibility(View.VISIBLE);
            m_layoutConatct.setVisibility(View.GONE);
        }
    }

    /**
     * Pages come straight from the list passed in, so the count and order follow FragmentList.
     */
    private class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentsList;

        public MainFragmentPagerAdapter(FragmentManager fm , List<Fragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;

        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentsList.get(arg0);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container , position , object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as removed on
            // notifyDataSetChanged, so pages are re-fetched from getItem.
            return POSITION_NONE;
        }
    }

    /**
     * Keeps the tab highlight and underline in step when the user swipes between pages.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageSelected(int arg0)
        {
            SelectTab(arg0);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {}

        @Override
        public void onPageScrollStateChanged(int state)
        {}
    }


    /**
     * The string must split into at least four labels, because indexes 0 to 3 are read
     * unconditionally; fewer would throw ArrayIndexOutOfBoundsException.
     */
    private void MenusList() {
        m_menus = "最近,好友,群组,同事";
        m_menusList = m_menus.split(",");
        m_textMenu1.setText(m_menusList[0].toString().trim());
        m_textMenu2.setText(m_menusList[1].toString().trim());
        m_textMenu3.setText(m_menusList[2].toString().trim());
        m_textMenu4.setText(m_menusList[3].toString().trim());
    }

    /**
     * Each label is matched to one fragment, so page order follows label order. A label with no
     * match adds no page, which would leave the pager with fewer pages than the four tab views.
     */
    private void FragmentList()
    {
        m_fragmentsList = new ArrayList<Fragment>();
        // Kept in a field so onResume can later give the same fragment a new URI.
        m_recentFragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")//单聊 ,false表示不显示，true表示显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                .build();
        m_recentFragment.setUri(uri);
        FriendFragment friendFragment = new FriendFragment();
        ContactGroupFragment chatGroupFragment = new ContactGroupFragment();
        ContactsDepartFragment contactsDepartFragment = new ContactsDepartFragment();

        for (String menu : m_menusList)
        {
            menu = menu.trim();
            if (menu.equals("最近"))
            {
                m_fragmentsList.add(m_recentFragment);
            }
            else if (menu.equals("好友"))
            {
                m_fragmentsList.add(friendFragment);
            }
            else if (menu.equals("群组"))
            {
                m_fragmentsList.add(chatGroupFragment);
            }
            else if (menu.equals("同事"))
            {
                m_fragmentsList.add(contactsDepartFragment);
            }
        }
    }


    private void InitViewPager()
    {
        m_adapter = new MainFragmentPagerAdapter(getSupportFragmentManager() , m_fragmentsList);
        m_viewPager.setAdapter(m_adapter);
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * Dispatches first on namespace, then on command. Several command branches are empty; only the
     * deletion-type commands act, each removing a RongIM conversation.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket Packet)
    {
        String xns = Packet.GetXns();
        String cmd = Packet.GetCmd();

        if (xns.equals("XNS_IM")) {
            if (cmd.equals("MESSAGE")) {

            } else if (cmd.equals("FETCH_LEAVEWORD")) {

            } else if (cmd.equals("FETCH_BULLETIN")) {

            } else if (cmd.equals("DELETE_FRIEND")) {//删除好友
                // The private conversation is keyed by the removed friend's userid attribute.
                String userId = Packet.GetAttrib("userid");
                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userId, null);
            }

        } else if (xns.equals("XNS_GROUP")) {
            if (cmd.equals("GROUP_MSG")) {

            } else if (cmd.equals("GET_LEAVE_WORD")) {

            } else if (cmd.equals("BULLETIN_ITEM")) {

            } else if (cmd.equals("UPDATE_MEMBER_STATUS")) {

            }  else if (cmd.equals("DELETE_GROUP_MEMBER")) {//有群组成员被删除了
                String groupId = Packet.GetAttrib("groupid");//群组id
                // The conversation is removed only when the removed member is the local user.
                long userid = Packet.GetAttribUL("memberid");//删除成员id
                if(m_application.GetLocalUserID() == userid){
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, null);
                }
            }else if(cmd.equals("EXIT_GROUP")){
                // The leaving member is taken from the packet's sender UID rather than an
                // attribute.
                long userId = Packet.GetFromUID();
                String groupId = Packet.GetAttrib("groupid");//群组id
                if(m_application.GetLocalUserID() == userId){
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, null);
                }
            } else if (cmd.equals("DELETE_GROUP")) {//删除群组
                String groupId = Packet.GetAttrib("groupid");
                // Deleting a group removes its conversation for every recipient, with no user
                // check.
                RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, null);
            }
        }
    }


    /**
     * Resets all four tabs to size 16, then enlarges and selects the chosen one to 20; an index
     * outside 0 to 3 leaves none selected.
     */
    private void SelectTab(int i)
    {
        m_textMenu1.setSelected(false);
        m_textMenu2.setSelected(false);
        m_textMenu3.setSelected(false);
        m_textMenu4.setSelected(false);

        m_textMenu1.setTextSize(16);
        m_textMenu2.setTextSize(16);
        m_textMenu3.setTextSize(16);
        m_textMenu4.setTextSize(16);

        MoveArrow(i);

        if (i == 0) {
            m_textMenu1.setSelected(true);
            m_textMenu1.setTextSize(20);
        }
        else if (i == 1) {
            m_textMenu2.setSelected(true);
            m_textMenu2.setTextSize(20);
        }
        else if (i == 2) {
            m_textMenu3.setSelected(true);
            m_textMenu3.setTextSize(20);
        }
        else if(i == 3){
            m_textMenu4.setSelected(true);
            m_textMenu4.setTextSize(20);
        }
    }

    /**
     * Underline width is the slot width minus 30dp, and left margin is 15dp plus the index times
     * the slot width. Example: at 3x density with a 270px slot, tab 2 gets leftMargin 45+540=585
     * and width 270-90=180. For an index outside 0 to 3, the width is changed on params but never
     * applied.
     */
    private void MoveArrow(int i) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_layoutArrow.getLayoutParams();
        params.width = m_nTextWidth - CMTool.dip2px(this, 30.0F);

        if (i == 0)
        {
            params.leftMargin = m_nLeftMargin ;
            m_layoutArrow.setLayoutParams(params);
        }
        else if (i == 1)
        {
            params.leftMargin = m_nLeftMargin + m_nTextWidth;
            m_layoutArrow.setLayoutParams(params);
        }
        else if (i == 2)
        {
            params.leftMargin = m_nLeftMargin + m_nTextWidth * 2;
            m_layoutArrow.setLayoutParams(params);
        }
        else if(i == 3){
            params.leftMargin = m_nLeftMargin + m_nTextWidth * 3;
            m_layoutArrow.setLayoutParams(params);
        }
    }


    private void OnMessageRemind()
    {

    }


    private void Receiver()
    {

    }


}
