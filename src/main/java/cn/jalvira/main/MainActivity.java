/*
 * Hosts five tab screens as child activities inside one frame, swapping their windows in on button
 * taps, and turns launch or new intents into chat, system-message or news screens. The state
 * shared across methods is the current tab index, the to-do badge count and the play-bar flag, all
 * changed on the main thread by click listeners and EventBus handlers. onCreate registers with
 * EventBus before showing the first tab and reading the launch intent, and onDestroy unregisters
 * it. Post-login loading runs either at creation or on a later "SessionId" event, and both paths
 * go through onSignedIn.
 */
package cn.jalvira.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.ContactsActivity;
import cn.jalvira.activity.homePage.HomePageActivity;
import cn.jalvira.activity.homePage.ServerNewActivity;
import cn.jalvira.activity.homePage.daylisten.DayListenActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.activity.mine.PersonalCenterActivity;
import cn.jalvira.activity.toDo.SysMsgListActivity;
import cn.jalvira.activity.toDo.ToDoActivity;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.ToDoCountModel;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面：底部五个标签（首页、服务、联系人、待办、我的），各标签页作为子Activity运行，
 * 子页面通过getParent()取得本界面。同时处理推送/通知带来的跳转参数、每日一听的悬浮播放条和待办角标。
 */
public class MainActivity extends ActivityGroup {

    /**
     * TAB_CLASSES and TAB_IDS are parallel arrays: index i names the same tab in both, so adding
     * or reordering a tab means changing both in the same order.
     */
    private static final Class<?>[] TAB_CLASSES = {HomePageActivity.class, ServerNewActivity.class,
            ContactsActivity.class, ToDoActivity.class, PersonalCenterActivity.class};
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_server, R.id.tab_contacts, R.id.tab_todo,
            R.id.tab_mine};

    private MyApplication m_application;
    private FrameLayout m_layoutContent;
    private TextView m_textTodoCount;
    private LinearLayout m_layoutPlayWindow;
    private TextView m_textPlayTitle;
    private ImageView m_imagePlayState;
    /**
     * Starts at -1 so the first showTab(0) is not skipped by its same-tab check.
     */
    private int m_nCurrentTab = -1;
    private int m_nTodoCount = 0;
    /**
     * Records whether the play bar shows the playing state, so MainPouseActivity can flip it.
     */
    private boolean m_bPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        m_application = (MyApplication) getApplication();
        m_layoutContent = (FrameLayout) findViewById(R.id.main_content);
        m_textTodoCount = (TextView) findViewById(R.id.text_todo_count);
        m_layoutPlayWindow = (LinearLayout) findViewById(R.id.layout_play_window);
        m_textPlayTitle = (TextView) findViewById(R.id.text_play_title);
        m_imagePlayState = (ImageView) findViewById(R.id.image_play_state);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Each listener captures its own copy of the index, because an anonymous class can
            // only use an effectively final local.
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        m_layoutPlayWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDayListen();
            }
        });
        // Registering before the first tab starts and before login handling means events posted
        // during that startup can reach this activity.
        EventBus.getDefault().register(this);
        showTab(0);
        // When not yet logged in, the same loading happens later, when the "SessionId" event
        // arrives.
        if (m_application.IsLogin()) {
            onSignedIn();
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see this one rather than the
        // launching intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 切换标签：子Activity由LocalActivityManager按标签启动并保留，其窗口内容放入主界面。
     */
    public void showTab(int index) {
        // Tapping the tab that is already shown does nothing, so its window is not detached and
        // re-added.
        if (index == m_nCurrentTab) {
            return;
        }
        Intent intent = new Intent(this, TAB_CLASSES[index]);
        // The class's simple name is the id, so switching back to a tab returns the same child
        // activity rather than a new one.
        Window window = getLocalActivityManager().startActivity(TAB_CLASSES[index].getSimpleName(), intent);
        View decor = window.getDecorView();
        // A view can have only one parent, and addView would throw if the decor were still
        // attached from an earlier switch.
        if (decor.getParent() != null) {
            ((ViewGroup) decor.getParent()).removeView(decor);
        }
        // Only one tab window is in the frame at any time.
        m_layoutContent.removeAllViews();
        m_layoutContent.addView(decor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Marks only the chosen button as selected and clears all the others.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        m_nCurrentTab = index;
    }

    public int getCurrentTab() {
        return m_nCurrentTab;
    }

    /**
     * 通知或推送带来的跳转：聊天（type为user/group，id为对方），系统消息，或推送的新闻（pushnewid）。
     * 外链打开会话时WelcomeActivity把参数存在MyApplication上，这里打开后清除。
     */
    private void handleIntent(Intent intent) {
        String type = intent.getStringExtra("type");
        // id defaults to 0 when the extra is missing.
        long id = intent.getLongExtra("id", 0);
        if ("user".equals(type) || "group".equals(type)) {
            boolean isGroup = "group".equals(type);
            // Example: type "group" with id 42 opens the group conversation with target "42",
            // titled with the cached group name, or "" if that group is not cached.
            openChat(isGroup, "" + id, chatTitle(isGroup, id));
        } else if ("sysmsg".equals(type)) {
            startActivity(new Intent(this, SysMsgListActivity.class));
        }
        // pushnewid comes as a String from WelcomeActivity, on both of its paths.
        Object pushNewId = intent.getExtras() == null ? null : intent.getExtras().get("pushnewid");
        // Reading the extra through get() and toString() accepts any value type; a missing value,
        // "" or "0" is skipped, while "123" opens NewsViewActivity with newsid "123".
        if (pushNewId != null && !"0".equals(pushNewId.toString()) && pushNewId.toString().length() > 0) {
            Intent news = new Intent(this, NewsViewActivity.class);
            news.putExtra("newsid", pushNewId.toString());
            startActivity(news);
        }
        if (m_application.m_bIsPush) {
            // The flag is cleared before the chat opens, so a later new intent does not reopen the
            // same conversation.
            m_application.m_bIsPush = false;
            openChat(m_application.m_bIsGroup, m_application.m_szTargetId, m_application.m_szTitle);
        }
    }

    /**
     * Returns "" when the user or group is not cached, so the chat always gets a non-null title.
     */
    private String chatTitle(boolean isGroup, long id) {
        if (isGroup) {
            ImsGroupInfo info = m_application.GetGroupInfo(id);
            return info == null ? "" : info.m_szGroupName;
        }
        ImsUserInfo info = m_application.GetUserInfo(id);
        return info == null ? "" : info.m_szNickName;
    }

    private void openChat(boolean isGroup, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(isGroup ? "group" : "private").appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title).build();
        Intent chat = new Intent(Intent.ACTION_VIEW, uri);
        chat.putExtra("isGroup", isGroup);
        startActivity(chat);
    }

    /**
     * 登录成功后加载好友、群组和系统消息，并连接即时通讯。
     */
    private void onSignedIn() {
        CmdPacket packet = new CmdPacket();
        // A packet whose "ret" attribute is 0 is handed to OnLogin, then the IM connection is made
        // with the local user id as text.
        packet.PutAttribUS("ret", (short) 0);
        m_application.m_IMCImpl.OnLogin(packet);
        m_application.connect("" + m_application.GetLocalUserID(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBaseModel event) {
        if ("SessionId".equals(event.getMsg())) {
            onSignedIn();
        } else if ("logout".equals(event.getMsg())) {
            // Logout clears the badge; any deltas that arrive later start counting again from
            // zero.
            m_nTodoCount = 0;
            updateTodoCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToDoCountModel model) {
        // Example: a count of 3 plus an add of 2 gives 5; a later removal of 7 gives max(0, -2) =
        // 0, which hides the badge.
        m_nTodoCount = Math.max(0, m_nTodoCount + (model.isAdd() ? model.getCount() : -model.getCount()));
        updateTodoCount();
    }

    /**
     * 每日一听的悬浮播放条：MainWindow/MainPlayActivity显示并置为播放，MainPouseActivity切换播放与暂停，
     * MainHideWindow在播放列表结束时隐藏，MainPageNewsPlayActivity打开播放界面。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        // Both messages show the bar in the playing state; strings that match none of these cases
        // are ignored.
        if ("MainWindow".equals(message) || "MainPlayActivity".equals(message)) {
            showPlayWindow(true);
        } else if ("MainPouseActivity".equals(message)) {
            // Toggles from the last recorded state and also makes the bar visible if it was
            // hidden.
            showPlayWindow(!m_bPlaying);
        } else if ("MainHideWindow".equals(message)) {
            // Resetting the flag means the next toggle after hiding starts in the playing state.
            m_bPlaying = false;
            m_layoutPlayWindow.setVisibility(View.GONE);
        } else if ("MainPageNewsPlayActivity".equals(message)) {
            openDayListen();
        }
    }

    private void showPlayWindow(boolean playing) {
        m_bPlaying = playing;
        // The title is read from the static application field each time the bar is shown, so it
        // follows the current item.
        m_textPlayTitle.setText(MyApplication.m_szDaylisten);
        // A pause icon is shown while playing and a play icon while paused.
        m_imagePlayState.setImageResource(playing ? R.mipmap.daylisten_pause : R.mipmap.daylisten_play);
        m_layoutPlayWindow.setVisibility(View.VISIBLE);
    }

    private void openDayListen() {
        startActivity(new Intent(this, DayListenActivity.class));
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    private void updateTodoCount() {
        m_textTodoCount.setText(String.valueOf(m_nTodoCount));
        // The badge is hidden whenever the count is zero.
        m_textTodoCount.setVisibility(m_nTodoCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键交给当前标签页处理（BaseActivity在返回键时结束自己），随后主界面一并退出。
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && getLocalActivityManager().getCurrentActivity() != null) {
            // Only the key-up is intercepted, so one press does this once; the main screen
            // finishes whatever the child's onKeyDown returns.
            getLocalActivityManager().getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
            finish();
            return true;
        }
        // Other keys, and back presses when no child activity is current, follow the default
        // dispatch.
        return super.dispatchKeyEvent(event);
    }
}
