/*
 * Drives each contacts feature end to end through clicks on the real screens, then checks both
 * what is shown and what was written to the in-memory server tables (Store) and the in-process IM
 * store. Every test signs in a seeded user, mostly through openContacts. It then takes each newly
 * started activity in turn with nextStarted or nextChat, so the order of clicks and takes must
 * follow the order in which the app starts screens. Asynchronous replies are awaited with waitFor
 * conditions. Several tests first add rows to Store so that paging, empty and refusal cases occur.
 */
package cn.jalvira.contacts;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.contacts.BigImageViewActivity;
import cn.jalvira.activity.contacts.ContactsActivity;
import cn.jalvira.activity.contacts.DepartMemberActivity;
import cn.jalvira.activity.contacts.RYChatActivity;
import cn.jalvira.activity.contacts.user.ChatHistoryActivity;
import cn.jalvira.activity.contacts.user.UserInfoActivity;
import cn.jalvira.activity.contacts.user.UserInfosActivity;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.ImageButton;
import cn.jalvira.activity.homePage.technology.TechnologyNewActivity;
import cn.jalvira.activity.homePage.technology.TechnologyViewActivity;

import android.Manifest;
import android.view.inputmethod.EditorInfo;

import cn.jalvira.activity.contacts.add.AddContactActivity;
import cn.jalvira.activity.contacts.add.AddFriendActivity;
import cn.jalvira.activity.contacts.add.AddFriendInfoActivity;
import cn.jalvira.activity.contacts.add.AddGroupActivity;
import cn.jalvira.activity.contacts.add.ChooseFriendGroupActivity;
import cn.jalvira.activity.contacts.add.ContactRecommendActivity;
import cn.jalvira.activity.contacts.add.SearchGroupInfoActivity;
import cn.jalvira.activity.contacts.search.SearchContactWordActivity;

import standin.server.Store;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.Robolectric;

import cn.jalvira.activity.contacts.CompanyActivity;
import cn.jalvira.activity.contacts.add.ManagerUserGroupActivity;
import cn.jalvira.activity.contacts.add.QRGroupActivity;
import cn.jalvira.activity.contacts.add.SearchUserInfoActivity;
import cn.jalvira.activity.contacts.group.GroupFileCloudActivity;
import cn.jalvira.activity.contacts.group.GroupFileHelperActivity;
import cn.jalvira.activity.contacts.group.GroupInfoActivity;
import cn.jalvira.activity.contacts.group.SetGroupRegionActivity;
import cn.jalvira.activity.contacts.group.GroupMemberActivity;
import cn.jalvira.activity.contacts.group.GroupMemberInfoActivity;
import cn.jalvira.activity.contacts.group.GroupMemberSettingActivity;
import cn.jalvira.activity.contacts.group.GroupMemberSettingTextActivity;
import cn.jalvira.activity.contacts.group.SetGroupInfoTextActivity;
import cn.jalvira.activity.contacts.user.UpdateFriendGroupActivity;
import cn.jalvira.activity.contacts.user.UserInfoSettingActivity;
import cn.jalvira.activity.homePage.cloud.GroupFileDetailActivity;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.activity.toDo.ToDoActivity;

import java.util.Map;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per job of the contacts part, each from the contacts tab of the real MainActivity through the
 * app's own buttons, against the stand-in server and the IM stand-in.
 */
public class ContactsJobsTest extends ContactsTestBase {

    /**
     * Finds the recent-conversations list by looking among the activity's fragments for the IM
     * kit's ConversationListFragment and taking the first ListView in its view. The test fails if
     * no such fragment is attached.
     */
    private static ListView recentList(ContactsActivity contacts) {
        for (Fragment f : contacts.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment) {
                return first(f.getView(), ListView.class);
            }
        }
        throw new AssertionError("no recent list");
    }

    /**
     * Types into the chat's first EditText and presses the button labelled with the send text,
     * then settles; callers read the IM store right after returning.
     */
    private static void send(RYChatActivity chat, String text) {
        View root = root(chat);
        first(root, EditText.class).setText(text);
        click(withText(root, "发送"));
        settle(200);
    }

    /**
     * Reads the newest stored message of one conversation straight from the IM store, or null if
     * there is none. The cast to TextMessage throws when the last message is of another kind.
     */
    private static String lastText(Conversation.ConversationType type, String targetId) {
        List<Message> messages = InProcessIMStore.get().getMessages(type, targetId);
        return messages.isEmpty() ? null : ((TextMessage) messages.get(messages.size() - 1).getContent()).getContent();
    }

    /** Friends by friend group, my groups, colleagues by department (and into a department). */
    @Test
    public void browseFriendsGroupsColleagues() {
        // Tab indexes used below: 2 holds friends (see friendTab), 3 the user's groups and 4 the
        // departments.
        ContactsActivity contacts = openContacts("zhangsan", "123456");

        ExpandableListView friends = friendTab(contacts);
        // the second group (陌生人) is moved to the end; each header counts its friends
        assertEquals(Arrays.asList("我的好友", "(2)", "同事", "(1)", "客户", "(0)", "陌生人", "(0)"), rowTexts(friends));
        // Tapping a header expands it, and only then do its members appear in rowTexts, right
        // after the header and its count.
        tapRow(friends, "同事");
        assertTrue(rowTexts(friends).contains("王五"));

        tab(contacts, 3);
        assertEquals(Arrays.asList("新动能项目群", "新旧动能转换项目推进交流"),
                rowTexts((ListView) contacts.findViewById(R.id.list_my_group)));

        tab(contacts, 4);
        ListView departs = (ListView) contacts.findViewById(R.id.list_depart);
        assertEquals(Arrays.asList("综合科", "项目推进科", "政策研究科"), rowTexts(departs));
        tapRow(departs, "项目推进科");
        DepartMemberActivity depart = nextStarted(DepartMemberActivity.class);
        ListView members = (ListView) depart.findViewById(R.id.list_member);
        // The member rows load asynchronously, so the count of 2 must be reached before the title
        // and names are checked.
        waitFor("department members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        assertEquals("项目推进科", depart.m_textTitle.getText().toString());
        assertTrue(rowTexts(members).containsAll(Arrays.asList("李四", "王五")));
        tapRow(members, "王五");
        UserInfosActivity user = nextStarted(UserInfosActivity.class);
        waitFor("profile", () -> texts(root(user)).contains("13800000003"));
    }

    /** A department with nobody in it opens to its (empty) page, not an endless loading view. */
    @Test
    public void emptyDepartmentOpens() {
        // Adds department 5 under parent 1 with no users in it, so the member request returns an
        // empty list.
        Store.insert("departs", null, new java.util.HashMap<>(Map.of("departid", 5, "departname", "档案科", "parentid", 1)));
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        tab(contacts, 4);
        tapRow((ListView) contacts.findViewById(R.id.list_depart), "档案科");
        DepartMemberActivity depart = nextStarted(DepartMemberActivity.class);
        // isShown is true only when the list and all its ancestors are visible, which a page stuck
        // in loading would not satisfy.
        waitFor("the department's page", () -> depart.findViewById(R.id.list_member).isShown());
        assertEquals("档案科", depart.m_textTitle.getText().toString());
    }

    /** An incoming message shows in the recent list with its unread count and the tab's badge; a tap opens it. */
    @Test
    public void recentConversationsAndUnreadBadge() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        View badge = contacts.findViewById(R.id.text_recent_remind);
        // Nothing is unread at sign-in, so the badge starts hidden; it must appear only after the
        // delivery below.
        assertEquals(View.GONE, badge.getVisibility());

        InProcessIMStore.deliverIncoming(Conversation.ConversationType.PRIVATE, "2", "2", TextMessage.obtain("明天上午开会"));
        settle(300);
        assertEquals(View.VISIBLE, badge.getVisibility());
        ListView recent = recentList(contacts);
        List<String> row = rowTexts(recent);
        // The one row must carry both the message text and its unread count of 1.
        assertTrue(row.toString(), row.contains("明天上午开会") && row.contains("1"));

        tapRow(recent, 0);
        RYChatActivity chat = nextChat("private", "2");
        assertShows(root(chat), "明天上午开会");
        settle(300);
        // Opening the chat must mark it read in the IM store as well as hide the badge.
        assertEquals(0, InProcessIMStore.get().getUnreadCount(Conversation.ConversationType.PRIVATE));
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** One-to-one chat from a friend's profile and group chat from the group list; sent text is stored and listed. */
    @Test
    public void chatOneToOneAndInGroup() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        ExpandableListView friends = friendTab(contacts);
        tapRow(friends, "我的好友");
        tapRow(friends, "李四");
        UserInfosActivity profile = nextStarted(UserInfosActivity.class);
        click(profile.findViewById(R.id.btn_chat));
        RYChatActivity chat = nextChat("private", "2");
        assertEquals("李四", chat.m_textTitle.getText().toString());
        send(chat, "下午三点见");
        // The sent text is checked in the IM store, on screen and in the recent list, so a send
        // that only updated the chat view would fail.
        assertEquals("下午三点见", lastText(Conversation.ConversationType.PRIVATE, "2"));
        assertShows(root(chat), "下午三点见");
        assertTrue(rowTexts(recentList(contacts)).contains("下午三点见"));

        tab(contacts, 3);
        tapRow((ListView) contacts.findViewById(R.id.list_my_group), "新动能项目群");
        RYChatActivity group = nextChat("group", "1");
        assertEquals("新动能项目群", group.m_textTitle.getText().toString());
        send(group, "资料已上传");
        assertEquals("资料已上传", lastText(Conversation.ConversationType.GROUP, "1"));
        assertShows(root(group), "资料已上传");
    }

    /** The chat's settings: pin, mute, history with a keyword filter, clear. */
    @Test
    public void chatSettingsPinMuteHistoryClear() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        // Two messages are delivered so the history filter has one that matches the keyword and
        // one that must disappear.
        InProcessIMStore.deliverIncoming(Conversation.ConversationType.PRIVATE, "2", "2", TextMessage.obtain("项目书请查收"));
        InProcessIMStore.deliverIncoming(Conversation.ConversationType.PRIVATE, "2", "2", TextMessage.obtain("晚上聚餐"));
        settle(200);
        tapRow(recentList(contacts), 0);
        RYChatActivity chat = nextChat("private", "2");
        // In a private chat the title bar's right icon leads to the chat's details page.
        click(chat.m_right1Image);
        UserInfoActivity settings = nextStarted(UserInfoActivity.class);
        waitFor("chat details", () -> texts(root(settings)).contains("李四"));

        click(settings.findViewById(R.id.checkbox_top));
        settle(100);
        // Each checkbox is judged by the IM store's state, pin first and then the notification
        // status, rather than by the checkbox itself.
        assertTrue(InProcessIMStore.get().getConversation(Conversation.ConversationType.PRIVATE, "2").isTop());
        click(settings.findViewById(R.id.checkbox_ingnore));
        settle(100);
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
                InProcessIMStore.get().getNotificationStatus(Conversation.ConversationType.PRIVATE, "2"));

        click(settings.findViewById(R.id.layout_log));
        ChatHistoryActivity history = nextStarted(ChatHistoryActivity.class);
        settle(200);
        assertShows(root(history), "项目书请查收");
        assertShows(root(history), "晚上聚餐");
        ((EditText) history.findViewById(R.id.edit_search_history)).setText("聚餐");
        // The filter reacts to the text change alone, with no search action sent.
        settle(200);
        assertShows(root(history), "晚上聚餐");
        assertFalse(texts(root(history)).contains("项目书请查收"));

        // Clearing passes through a confirm dialog, and afterwards both the toast and an empty
        // message store are required.
        click(settings.findViewById(R.id.layout_clean_log));
        confirm();
        settle(100);
        assertEquals("聊天记录已清空", latestToast());
        assertTrue(InProcessIMStore.get().getMessages(Conversation.ConversationType.PRIVATE, "2").isEmpty());
    }

    /** One keyword finds groups, colleagues (server search) and chat records; another finds a friend. */
    @Test
    public void searchContactsGroupsColleaguesChatRecords() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        // This delivered message contains the keyword, which gives the chat-records section a hit.
        InProcessIMStore.deliverIncoming(Conversation.ConversationType.PRIVATE, "2", "2", TextMessage.obtain("项目书请查收"));
        settle(200);
        click(contacts.findViewById(R.id.linear_search));
        SearchContactWordActivity search = nextStarted(SearchContactWordActivity.class);
        ListView results = (ListView) search.findViewById(R.id.pinnedSectionListView1);

        ((EditText) search.findViewById(R.id.edit_search)).setText("项目");
        // The wait keys on the colleague header because that section comes from a server reply
        // after the local sections.
        waitFor("colleague results", () -> rowTexts(results).contains("同事"));
        List<String> rows = rowTexts(results);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("群组", "新动能项目群", "同事", "项目推进科", "聊天记录", "项目书请查收")));
        // No friend matches this keyword, so the contacts section header must be absent entirely.
        assertFalse(rows.contains("联系人"));

        ((EditText) search.findViewById(R.id.edit_search)).setText("王");
        // The second keyword matches a friend; the row is found by name plus login in parentheses.
        waitFor("friend results", () -> rowTexts(results).contains("联系人"));
        tapRow(results, "王五(wangwu)");
        UserInfosActivity user = nextStarted(UserInfosActivity.class);
        assertShows(root(user), "王五");
    }

    /** zhangsan opens his friend 王五's profile (同事 group), once it is loaded. */
    private UserInfosActivity openWangwusProfile() {
        // Returns only once the email from the profile reply is on screen, so callers can assert
        // loaded fields at once.
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        ExpandableListView friends = friendTab(contacts);
        tapRow(friends, "同事");
        tapRow(friends, "王五");
        UserInfosActivity profile = nextStarted(UserInfosActivity.class);
        waitFor("profile", () -> texts(root(profile)).contains("wangwu@example.com"));
        return profile;
    }

    /** A friend's profile: info, dial, QR card, send message, friend settings. */
    @Test
    public void userProfile() {
        UserInfosActivity profile = openWangwusProfile();
        View root = root(profile);
        assertShows(root, "13800000003");
        assertShows(root, "山东省济宁市曲阜市");
        assertShows(root, "曲阜市静轩路9号");

        // The mobile row asks for confirmation and then starts ACTION_DIAL with a tel: URI, so no
        // call is placed directly.
        click(profile.findViewById(R.id.layout_mobile));
        confirm();
        android.content.Intent dial = nextIntent();
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());

        click(profile.findViewById(R.id.image_scan));
        assertShows(dialogView(), "账号：wangwu");

        // The right icon on a friend's profile opens the friend settings, which show the friend
        // group the friend is in.
        click(profile.m_right1Image);
        cn.jalvira.activity.contacts.user.UserInfoSettingActivity settings =
                nextStarted(cn.jalvira.activity.contacts.user.UserInfoSettingActivity.class);
        assertShows(root(settings), "同事");

        click(profile.findViewById(R.id.btn_chat));
        // Chat target 3 is the friend's user id.
        RYChatActivity chat = nextChat("private", "3");
        assertEquals("王五", chat.m_textTitle.getText().toString());
    }

    /** A friend's picture opens full size; its menu's 转发 (only chat pictures are forwarded) leaves the viewer open. */
    @Test
    public void forwardInTheProfilePictureViewer() {
        UserInfosActivity profile = openWangwusProfile();
        click(profile.findViewById(R.id.image_header));
        BigImageViewActivity picture = nextStarted(BigImageViewActivity.class);
        View image = picture.findViewById(R.id.div_main);
        // The long-click listener exists only once the picture has loaded, so the test waits for
        // it before long-pressing.
        waitFor("the picture", image::hasOnLongClickListeners);
        image.performLongClick();
        idle();
        // The menu opens in its own window, and the last root in WindowManagerGlobal is taken as
        // that menu.
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        click(windows.get(windows.size() - 1).findViewById(R.id.layout_forwarding));
        settle(200);
        // For a profile picture, forwarding must not close the viewer.
        assertFalse(picture.isFinishing());
    }

    /** Find a user, send a friend request with a verification message into a chosen friend group. */
    @Test
    public void addFriendWithVerification() {
        // Signs in as user 2, the sender of the friend request checked below.
        ContactsActivity contacts = openContacts("lisi", "654321");
        click(contacts.m_right1Image);
        menuItem("添加联系人");
        AddContactActivity add = nextStarted(AddContactActivity.class);
        click(add.findViewById(R.id.layout_add_friend));
        AddFriendActivity find = nextStarted(AddFriendActivity.class);
        EditText key = (EditText) find.findViewById(R.id.edit_search);
        key.setText("wang");
        // The search runs on the IME search action, not on text change, so the action is sent by
        // hand.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) find.findViewById(R.id.list_result);
        // The second clause proves the list holds the search result rather than an earlier list
        // that also showed the signed-in user.
        waitFor("search result", () -> found.getAdapter() != null && rowTexts(found).contains("王五(wangwu)")
                && !rowTexts(found).contains("张三(zhangsan)"));

        tapRow(found, "王五(wangwu)");
        UserInfosActivity stranger = nextStarted(UserInfosActivity.class);
        // The two users are not friends yet, so the profile shows the not-friend block with its
        // add button.
        assertEquals(View.VISIBLE, stranger.findViewById(R.id.layout_not_friend).getVisibility());
        click(stranger.findViewById(R.id.btn_add_friend));
        AddFriendInfoActivity request = nextStarted(AddFriendInfoActivity.class);
        click(request.findViewById(R.id.layout_set_group));
        ChooseFriendGroupActivity groups = nextStarted(ChooseFriendGroupActivity.class);
        // Picking a friend group returns to the request page, which must then show the chosen
        // name.
        tapRow((ListView) groups.findViewById(R.id.list_user_group), "合作伙伴");
        assertShows(root(request), "合作伙伴");
        ((EditText) request.findViewById(R.id.edit_search)).setText("我是李四，一起做项目");
        click(request.m_textRight1);
        waitFor("request sent", () -> ShadowDialog.getLatestDialog() != null && texts(dialogView()).contains("好友请求已发送"));

        // The request is stored as a bulletin of type 1 from user 2 to user 3, holding the typed
        // message and the data value "4" set by the group choice.
        Map<String, Object> todo = Store.first("bulletins", r -> Store.num(r.get("type")) == 1
                && Store.num(r.get("fromuid")) == 2 && Store.num(r.get("touid")) == 3);
        assertEquals("我是李四，一起做项目", todo.get("msg"));
        assertEquals("4", Store.str(todo.get("data")));

        // after the request page, a share's 举报 button still opens the list of reasons
        click(m_main.findViewById(R.id.tab_server));
        settle(300);
        tapRow((AbsListView) m_main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.gridview5), "技术需求");
        TechnologyNewActivity hub = nextStarted(TechnologyNewActivity.class);
        AbsListView demands = (AbsListView) hub.findViewById(R.id.list_news);
        // layout runs before each read so that rows loaded since the last pass exist as children
        // for rowTexts.
        waitFor("the demands", () -> { layout(demands); return rowTexts(demands).contains("财务软件数据接口专利需求"); });
        tapRow(demands, "财务软件数据接口专利需求");
        TechnologyViewActivity view = nextStarted(TechnologyViewActivity.class);
        // action_Right1Image is called again on each check until the share dialog has logo
        // buttons, because the share data may not be ready at first.
        waitFor("the share", () -> { view.action_Right1Image(null); return !all(dialogView(), ImageButton.class).isEmpty(); });
        List<ImageButton> logos = all(dialogView(), ImageButton.class);
        // The last logo is pressed, and the dialog it opens must list 3 items.
        click(logos.get(logos.size() - 1));
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    /** Friend search pages: a short last page ends load-more; a new keyword with no match empties the list. */
    @Test
    public void addFriendSearchPagesAndNoMatch() {
        // Adds 12 users whose nicknames share the searched prefix, so the result spans more than
        // one page.
        for (int i = 1; i <= 12; i++) {
            Store.insert("users", "userid", new java.util.HashMap<>(Map.of("username", "tester" + i, "nickname", "测试员" + i)));
        }
        // The arguments are the keyword, a row that only the unfiltered list shows, the row
        // expected last on the second page, and a keyword with no match.
        searchPagesThenNoMatch("lisi", "654321", R.id.layout_add_friend, AddFriendActivity.class,
                "测试员", "张三(zhangsan)", "测试员12(tester12)", "没有这个人");
    }

    /** The phone book: the phone's contacts are listed with an invite button. */
    @Test
    public void recommendationsFromPhoneBook() {
        // Grants both permissions up front so that reading contacts and inviting run without a
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        PhoneBook.install("赵六", "139 0000 0006");
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        click(contacts.m_right1Image);
        menuItem("添加联系人");
        AddContactActivity add = nextStarted(AddContactActivity.class);
        click(add.findViewById(R.id.layout_contact_recommend));
        ContactRecommendActivity book = nextStarted(ContactRecommendActivity.class);
        ListView list = (ListView) book.findViewById(R.id.listView);
        waitFor("phone book", () -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
        List<String> row = rowTexts(list);
        // The number is listed with its spaces removed.
        assertTrue(row.toString(), row.containsAll(Arrays.asList("赵六", "13900000006", "邀请")));

        // the app's mobile-number pattern is hidden (empty) in the code, so it refuses every number with its own message
        click(withText(list, "邀请"));
        assertEquals("暂不支持邀请非手机号码！", latestToast());
        // The invite is refused before anything reaches the server, so no invite row exists.
        assertTrue(Store.all("invites").isEmpty());
    }

    /** Find a group by keyword and apply to join it. */
    @Test
    public void findAndJoinGroup() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        click(contacts.m_right1Image);
        menuItem("添加联系人");
        AddContactActivity add = nextStarted(AddContactActivity.class);
        click(add.findViewById(R.id.layout_add_group));
        AddGroupActivity find = nextStarted(AddGroupActivity.class);
        ListView found = (ListView) find.findViewById(R.id.list_result);
        // groups the user is in are left out
        waitFor("groups", () -> rowTexts(found).contains("鲁源技术交流群"));
        assertFalse(rowTexts(found).contains("新动能项目群"));
        EditText key = (EditText) find.findViewById(R.id.edit_search);
        key.setText("曲阜");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait is on an unfiltered row disappearing, so the check that follows sees the search
        // result and not the first list.
        waitFor("search", () -> !rowTexts(found).contains("鲁源技术交流群"));
        assertTrue(rowTexts(found).contains("曲阜文旅群"));

        tapRow(found, "曲阜文旅群");
        SearchGroupInfoActivity group = nextStarted(SearchGroupInfoActivity.class);
        assertShows(root(group), "文化旅游项目对接");
        assertShows(root(group), "申请加入");
        click(group.findViewById(R.id.btn_add_chat));
        AddFriendInfoActivity apply = nextStarted(AddFriendInfoActivity.class);
        assertEquals("添加群", apply.m_textTitle.getText().toString());
        ((EditText) apply.findViewById(R.id.edit_search)).setText("我是张三，想了解文旅项目");
        click(apply.m_textRight1);
        waitFor("request sent", () -> ShadowDialog.getLatestDialog() != null && texts(dialogView()).contains("已发送请求"));
        // A join request is a bulletin of type 4 from user 1 for group 3; it must be addressed to
        // touid 3 and carry the typed message.
        Map<String, Object> todo = Store.first("bulletins", r -> Store.num(r.get("type")) == 4
                && Store.num(r.get("fromuid")) == 1 && Store.num(r.get("groupid")) == 3);
        assertEquals(3, Store.num(todo.get("touid")));
        assertEquals("我是张三，想了解文旅项目", todo.get("msg"));
    }

    /**
     * From 添加联系人, the search page behind the entry: the keyword's second page (after the row that
     * only the first list shows is gone) ends with 没有更多数据了, and a keyword with no match empties the list.
     */
    private void searchPagesThenNoMatch(String user, String password, int entry, Class<? extends Activity> page,
                                        String keyword, String notMatching, String lastRow, String noMatch) {
        ContactsActivity contacts = openContacts(user, password);
        click(contacts.m_right1Image);
        menuItem("添加联系人");
        AddContactActivity add = nextStarted(AddContactActivity.class);
        click(add.findViewById(entry));
        Activity find = nextStarted(page);
        EditText key = (EditText) find.findViewById(R.id.edit_search);
        ListView found = (ListView) find.findViewById(R.id.list_result);
        // The opening list ends with the no-more-data row; waiting for it ensures the first load
        // is finished before the keyword is sent.
        waitFor("the first list", () -> rowTexts(found).contains("没有更多数据了"));
        key.setText(keyword);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword's first page has replaced the list once the row that only the unfiltered
        // list shows is gone.
        waitFor("first page", () -> !rowTexts(found).contains(notMatching));
        // Selecting the last row scrolls to the end of the list, where load-more is requested.
        found.setSelection(found.getCount() - 1);
        waitFor("second page", () -> rowTexts(found).contains(lastRow));
        // After the extra settle no further page should follow, and the short last page must show
        // the no-more-data row again.
        settle(500);
        assertTrue(rowTexts(found).toString(), rowTexts(found).contains("没有更多数据了"));

        key.setText(noMatch);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(500);
        // A keyword with no match must replace the earlier rows, not add to them.
        assertFalse(rowTexts(found).toString(), rowTexts(found).contains(lastRow));
    }

    /** Group search pages: a short last page ends load-more; a new keyword with no match empties the list. */
    @Test
    public void groupSearchPagesAndNoMatch() {
        for (int i = 1; i <= 17; i++) {
            // Each copy is taken from group 2's row and its groupid is cleared, so the copy does
            // not keep group 2's id; only the name changes, and 17 groups then match the keyword.
            Map<String, Object> g = new java.util.HashMap<>(Store.first("imgroups", "groupid", 2));
            g.put("groupid", null);
            g.put("groupname", "测试群" + i);
            Store.insert("imgroups", "groupid", g);
        }
        searchPagesThenNoMatch("zhangsan", "123456", R.id.layout_add_group, AddGroupActivity.class,
                "测试群", "鲁源技术交流群", "测试群17", "没有这个群");
    }

    /** Create a group from the + menu (发起群聊): pick friends, confirm; the group is made and its chat opens. */
    @Test
    public void createGroup() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        click(contacts.m_right1Image);
        menuItem("发起群聊");
        SelectMemberActivity select = nextStarted(SelectMemberActivity.class);
        ExpandableListView friends = (ExpandableListView) select.findViewById(R.id.list_friend);
        tapRow(friends, "我的好友");
        tapRow(friends, "李四");
        tapRow(friends, "同事");
        tapRow(friends, "王五");
        click(select.findViewById(R.id.button_next));
        // The wait keys on the success toast because, as the existing note says, the members are
        // added one by one.
        confirm();
        // the store is read once the reply is in: the stand-in adds the members one by one
        waitFor("the reply", () -> "创建成功".equals(latestToast()));
        // Groups 1 to 3 are the seeded ones used in these tests, so an id above 3 identifies the
        // new group.
        Map<String, Object> made = Store.first("imgroups", r -> Store.num(r.get("groupid")) > 3);
        long gid = Store.num(made.get("groupid"));
        // the name is the members' names: the local user's, then the picked friends'
        assertTrue(Store.str(made.get("groupname")).endsWith(",李四,王五"));
        assertEquals(1, Store.num(made.get("groupcreator")));
        // Three members: the creator, user 1, plus the two picked friends.
        assertEquals(3, Store.find("groupmembers", Store.where("groupid", gid)).size());
        // The chat starts only after the reply, so a started activity is awaited before nextChat
        // takes it.
        waitFor("chat opened", () -> shadowOf(app()).peekNextStartedActivity() != null);
        RYChatActivity chat = nextChat("group", "" + gid);
        assertEquals(made.get("groupname"), chat.m_textTitle.getText().toString());
        // The app's local group lookup must also know the new group, not only the server.
        assertTrue(app().GetGroupInfo(gid) != null);
    }

    /** The text of the QR card shown in the dialog shown last, decoded from the card's own bitmap. */
    private static String cardText() throws Exception {
        // The QR bitmap's ARGB pixels are copied into a luminance source, binarized with
        // HybridBinarizer and decoded. The PURE_BARCODE hint tells ZXing that the image holds only
        // an unrotated code. Decoding throws when no readable code is found.
        Bitmap card = ((BitmapDrawable) ((ImageView) dialogView().findViewById(R.id.image_scan)).getDrawable()).getBitmap();
        int[] pixels = new int[card.getWidth() * card.getHeight()];
        card.getPixels(pixels, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(card.getWidth(), card.getHeight(), pixels)));
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** Show my QR card and scan it; scan a group's code and its card; a wrong code shows the code's own message. */
    @Test
    public void scanAndShowQrCode() throws Exception {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        click(contacts.m_right1Image);
        menuItem("添加联系人");
        AddContactActivity add = nextStarted(AddContactActivity.class);
        assertShows(root(add), "zhangsan");
        click(add.findViewById(R.id.image_code));
        assertShows(dialogView(), "账号：zhangsan");
        // The decoded card text is fed back to the scanner below, so the scan uses exactly what
        // the app encoded.
        String myCard = cardText();

        // the phone is silent: the scanner plays no beep
        ((android.media.AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        click(contacts.m_right1Image);
        menuItem("扫一扫");
        QRGroupActivity scan = nextStarted(QRGroupActivity.class);
        // handleDecode is called directly with a built Result, skipping the camera; scanning one's
        // own card leads to the user's profile.
        scan.handleDecode(new Result(myCard, null, null, BarcodeFormat.QR_CODE), null);
        SearchUserInfoActivity user = nextStarted(SearchUserInfoActivity.class);
        waitFor("my profile", () -> texts(root(user)).contains("zhangsan@example.com"));

        // Each scan uses a newly built scanner activity.
        scan = Robolectric.buildActivity(QRGroupActivity.class).setup().get();
        // A URL carrying groupid=2 must open that group's info page.
        scan.handleDecode(new Result("http://app.qrhost.example/?groupid=2", null, null, BarcodeFormat.QR_CODE), null);
        SearchGroupInfoActivity group = nextStarted(SearchGroupInfoActivity.class);
        waitFor("group", () -> texts(root(group)).contains("鲁源技术交流群"));
        click(group.findViewById(R.id.group_scan_layout));
        scan = Robolectric.buildActivity(QRGroupActivity.class).setup().get();
        // The group's own card, decoded the same way as the user card, must lead to an intent
        // whose groupid extra is 2.
        scan.handleDecode(new Result(cardText(), null, null, BarcodeFormat.QR_CODE), null);
        assertEquals(2, nextIntent().getLongExtra("groupid", 0));

        scan = Robolectric.buildActivity(QRGroupActivity.class).setup().get();
        // An unrecognised URL must show the error toast and finish the scanner.
        scan.handleDecode(new Result("http://elsewhere.example/x", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("二维码有误！", latestToast());
        assertTrue(scan.isFinishing());
    }

    /** Answer a friend request from To-do (accept): both become friends. */
    @Test
    public void answerFriendRequestFromToDo() {
        openContacts("lisi", "654321");
        click(m_main.findViewById(R.id.tab_todo));
        // The tab host runs the tabs as activities through LocalActivityManager; after the click
        // the current one is the to-do screen.
        ToDoActivity todo = (ToDoActivity) m_main.getLocalActivityManager().getCurrentActivity();
        ListView list = (ListView) todo.findViewById(R.id.list_todo);
        waitFor("to-do list", () -> rowTexts(list).contains("附加消息：我是王五"));
        tapRow(list, "附加消息：我是王五");
        SearchUserInfoActivity asker = nextStarted(SearchUserInfoActivity.class);
        waitFor("asker", () -> texts(root(asker)).contains("王五"));
        assertEquals(View.VISIBLE, asker.findViewById(R.id.layout_accept).getVisibility());
        click(asker.findViewById(R.id.btn_accept));
        waitFor("accepted", () -> asker.isFinishing());
        // Acceptance is checked in three places: the local IM friend test, result 1 on the
        // bulletin for uid 3, and a friends row from user 3 to user 2.
        assertTrue(app().m_IMCImpl.IsMyFriend(3));
        assertEquals(1, Store.num(Store.first("bulletins", "uid", 3).get("result")));
        assertTrue(Store.first("friends", r -> Store.num(r.get("userid")) == 3 && Store.num(r.get("friendid")) == 2) != null);
    }

    /** Answer a request to join my group and an invitation into another group (both accepted), from To-do. */
    @Test
    public void answerJoinAndInviteRequestsFromToDo() {
        openContacts("zhangsan", "123456");
        click(m_main.findViewById(R.id.tab_todo));
        ToDoActivity todo = (ToDoActivity) m_main.getLocalActivityManager().getCurrentActivity();
        ListView list = (ListView) todo.findViewById(R.id.list_todo);
        waitFor("to-do list", () -> rowTexts(list).contains("附加消息：我是王五，想加入项目群"));

        tapRow(list, "附加消息：我是王五，想加入项目群");
        SearchUserInfoActivity asker = nextStarted(SearchUserInfoActivity.class);
        waitFor("asker", () -> texts(root(asker)).contains("王五"));
        click(asker.findViewById(R.id.btn_accept));
        waitFor("join accepted", () -> asker.isFinishing());
        // ContactsStore.member takes the group id and then the user id, as its use with group 1
        // and user 10000 further down also shows.
        assertTrue(ContactsStore.member(1, 3) != null);
        // Each kind of answer stores its own result code on the bulletin: 3 for an accepted join
        // and 5 for an accepted invitation.
        assertEquals(3, Store.num(Store.first("bulletins", "uid", 1).get("result")));

        tapRow(list, "附加消息：李四邀请您加入群鲁源技术交流群");
        SearchGroupInfoActivity invitation = nextStarted(SearchGroupInfoActivity.class);
        waitFor("group", () -> texts(root(invitation)).contains("鲁源技术交流群"));
        click(invitation.findViewById(R.id.btn_accept));
        waitFor("invitation accepted", () -> invitation.isFinishing());
        assertTrue(ContactsStore.member(2, 1) != null);
        assertEquals(5, Store.num(Store.first("bulletins", "uid", 2).get("result")));
        // the server's addMember command brings the group into 联系人 → 群组
        click(m_main.findViewById(R.id.tab_contacts));
        ContactsActivity contacts = (ContactsActivity) m_main.getLocalActivityManager().getCurrentActivity();
        tab(contacts, 3);
        waitFor("the group in my list", () -> rowTexts((ListView) contacts.findViewById(R.id.list_my_group)).contains("鲁源技术交流群"));
    }

    /** Add a friend group, move a friend into another group, delete a friend. */
    @Test
    public void manageFriendGroupsMoveAndDeleteFriends() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        click(contacts.m_right1Image);
        menuItem("添加联系人");
        AddContactActivity add = nextStarted(AddContactActivity.class);
        click(add.findViewById(R.id.layout_create_user_group));
        ManagerUserGroupActivity manage = nextStarted(ManagerUserGroupActivity.class);
        ListView groups = (ListView) manage.findViewById(R.id.list_group_manager);
        // Only the first two rows are compared, because the list may hold more groups than these.
        assertEquals(Arrays.asList("同事", "客户"), rowTexts(groups).subList(0, 2));
        click(manage.findViewById(R.id.layout_add));
        ((EditText) dialogView().findViewById(R.id.edittext_add)).setText("供应商");
        confirm();
        waitFor("group added", () -> rowTexts(groups).contains("供应商"));
        assertEquals("创建分组成功", latestToast());
        // The new group must be stored for user 1 under the typed name.
        assertTrue(Store.first("friendgroups", r -> Store.num(r.get("userid")) == 1 && "供应商".equals(r.get("groupname"))) != null);

        ExpandableListView friends = friendTab(contacts);
        tapRow(friends, "同事");
        tapRow(friends, "王五");
        UserInfosActivity profile = nextStarted(UserInfosActivity.class);
        click(profile.m_right1Image);
        UserInfoSettingActivity settings = nextStarted(UserInfoSettingActivity.class);
        click(settings.findViewById(R.id.layout_update_friend_group));
        UpdateFriendGroupActivity move = nextStarted(UpdateFriendGroupActivity.class);
        tapRow((ListView) move.findViewById(R.id.list_user_group), "客户");
        waitFor("moved", () -> move.isFinishing());
        assertEquals("移动好友成功", latestToast());
        // In the seeded data, the friend group picked here has id 3 for user 1, and the moved
        // friend's row must now point to it.
        assertEquals(3, Store.num(Store.first("friends", r -> Store.num(r.get("userid")) == 1 && Store.num(r.get("friendid")) == 3).get("groupid")));
        // The friends tab opened earlier must already show the new count without being reopened.
        assertTrue(rowTexts(friends).containsAll(Arrays.asList("客户", "(1)")));

        // The settings page from the move is still open and is used for the delete.
        click(settings.findViewById(R.id.btn_delete_friend));
        confirm();
        waitFor("deleted", () -> settings.isFinishing());
        assertTrue(Store.first("friends", r -> Store.num(r.get("userid")) == 1 && Store.num(r.get("friendid")) == 3) == null);
        assertFalse(app().m_IMCImpl.IsMyFriend(3));
        assertFalse(rowTexts(friends).contains("王五"));
    }

    /** Manage a group from its chat: members and roles, my card, name, invite, disband. */
    @Test
    public void manageGroupFromChat() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        GroupInfoActivity info = openGroupInfo(contacts, "新动能项目群", "1");
        View root = root(info);
        assertShows(root, "新动能项目群");
        // The info page shows the member count taken from the group's data.
        assertShows(root, "3人");
        assertShows(root, "周五下午例会");
        assertShows(root, "解散该群");

        click(info.findViewById(R.id.layout_group_member));
        GroupMemberActivity members = nextStarted(GroupMemberActivity.class);
        ListView memberList = (ListView) members.findViewById(R.id.list_group_menber);
        assertTrue(rowTexts(memberList).toString(), rowTexts(memberList).containsAll(Arrays.asList("张三", "李工", "在线客服")));
        tapRow(memberList, "在线客服");
        GroupMemberInfoActivity member = nextStarted(GroupMemberInfoActivity.class);
        click(member.m_textRight1);
        popupText("设置为管理员");
        // User 10000 in group 1 must get membertype manager in the store, which the wait polls
        // for.
        waitFor("manager", () -> "manager".equals(ContactsStore.member(1, 10000).get("membertype")));

        click(info.findViewById(R.id.layout_my_card));
        GroupMemberSettingActivity card = nextStarted(GroupMemberSettingActivity.class);
        click(card.findViewById(R.id.userset_nickname_layout));
        GroupMemberSettingTextActivity nick = nextStarted(GroupMemberSettingTextActivity.class);
        ((EditText) nick.findViewById(R.id.set_editText)).setText("张经理");
        click(nick.m_textRight1);
        waitFor("card saved", () -> nick.isFinishing());
        // The member card name is stored on user 1's membership in group 1.
        assertEquals("张经理", ContactsStore.member(1, 1).get("membername"));
        assertShows(root(card), "张经理");

        click(info.findViewById(R.id.layout_set_name));
        SetGroupInfoTextActivity name = nextStarted(SetGroupInfoTextActivity.class);
        ((EditText) name.findViewById(R.id.set_editText)).setText("新动能项目组");
        click(name.m_textRight1);
        waitFor("name saved", () -> name.isFinishing());
        assertEquals("新动能项目组", Store.first("imgroups", "groupid", 1).get("groupname"));
        assertShows(root(info), "新动能项目组");

        click(info.findViewById(R.id.layout_invite));
        SelectMemberActivity invite = nextStarted(SelectMemberActivity.class);
        ExpandableListView friends = (ExpandableListView) invite.findViewById(R.id.list_friend);
        tapRow(friends, "同事");
        tapRow(friends, "王五");
        click(invite.findViewById(R.id.button_next));
        confirm();
        // The invitation is a bulletin of type 5 to user 3 for group 1.
        waitFor("invited", () -> Store.first("bulletins", r -> Store.num(r.get("type")) == 5
                && Store.num(r.get("touid")) == 3 && Store.num(r.get("groupid")) == 1) != null);

        // For the creator, the exit button disbands the group: the group row and the local group
        // info must both be gone.
        click(info.findViewById(R.id.btn_exit_group));
        confirm();
        waitFor("disbanded", () -> info.isFinishing());
        assertEquals("已解散该群", latestToast());
        assertTrue(Store.first("imgroups", "groupid", 1) == null);
        assertTrue(app().GetGroupInfo(1) == null);
    }

    /** The group's region: a new province clears the city on the server too, then a city is set. */
    @Test
    public void setGroupRegion() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        GroupInfoActivity info = openGroupInfo(contacts, "新动能项目群", "1");
        click(info.findViewById(R.id.layout_set_region));
        SetGroupRegionActivity region = nextStarted(SetGroupRegionActivity.class);
        click(region.findViewById(R.id.layout_province));
        tapRow(shownList(R.id.list_options), "广东省");
        // Both fields are checked in one condition, so the wait ends only when the province is
        // saved and the city is stored as empty.
        waitFor("province saved", () -> "广东省".equals(Store.first("imgroups", "groupid", 1).get("groupprovince"))
                && "".equals(Store.first("imgroups", "groupid", 1).get("groupcity")));
        click(region.findViewById(R.id.layout_city));
        tapRow(shownList(R.id.list_options), "广州市");
        waitFor("city saved", () -> "广州市".equals(Store.first("imgroups", "groupid", 1).get("groupcity")));
    }

    /** The group's file space: browse, create and delete a folder, open a file. */
    @Test
    public void groupFiles() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        GroupInfoActivity info = openGroupInfo(contacts, "新动能项目群", "1");
        click(info.findViewById(R.id.layout_group_file));
        GroupFileHelperActivity helper = nextStarted(GroupFileHelperActivity.class);
        click(helper.findViewById(R.id.layout_user));
        GroupFileCloudActivity cloud = nextStarted(GroupFileCloudActivity.class);
        ListView files = (ListView) cloud.findViewById(R.id.list_view);
        waitFor("files", () -> rowTexts(files).contains("工作安排.txt"));
        assertTrue(rowTexts(files).contains("通讯录.txt"));
        // assertShowsPart matches part of a text, since the usage line carries a size after the
        // label.
        assertShowsPart(root(cloud), "已使用:");

        click(cloud.m_textRight1);
        first(dialogView(), EditText.class).setText("会议纪要");
        confirm();
        waitFor("folder", () -> rowTexts(files).contains("会议纪要"));
        assertTrue(Store.first("groupfolders", "filename", "会议纪要") != null);
        // The long press goes straight to the listener with a null view, at the position found by
        // indexOf.
        files.getOnItemLongClickListener().onItemLongClick(files, null, indexOf(files, "会议纪要"), 0);
        confirm();
        waitFor("folder deleted", () -> !rowTexts(files).contains("会议纪要"));
        assertTrue(Store.first("groupfolders", "filename", "会议纪要") == null);

        // a file opens the file's screen of the media part (download, delete) with the file's data
        tapRow(files, "工作安排.txt");
        android.content.Intent detail = nextIntent();
        assertEquals(GroupFileDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("工作安排.txt", detail.getStringExtra("filename"));
        // The extras must carry the file's stored length (43), its name and group 1.
        assertEquals(43, detail.getLongExtra("filelength", 0));
        assertEquals(1, detail.getLongExtra("groupid", 0));
    }

    /** A company's detail (CompanyActivity, opened with the company user's id: nothing in the tree opens it). */
    @Test
    public void companyDetail() {
        // signIn alone is enough here because the activity is built directly with a userid extra
        // of 2.
        signIn("zhangsan", "123456");
        android.content.Intent intent = new android.content.Intent(app(), CompanyActivity.class).putExtra("userid", 2L);
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class, intent).setup().get();
        waitFor("company", () -> texts(root(company)).contains("济宁鲁源机械有限公司"));
        assertShows(root(company), "机械制造");
        assertShows(root(company), "济宁市兖州区工业路602号");
        click(company.findViewById(R.id.layout_call));
        assertEquals("tel:0537-4000602", nextIntent().getDataString());
        click(company.findViewById(R.id.layout_im));
        // The IM button must open a private chat with user 2, the company user.
        nextChat("private", "2");
    }

    /** Opens the 好友 tab and gives its list. */
    private static ExpandableListView friendTab(ContactsActivity contacts) {
        tab(contacts, 2);
        return (ExpandableListView) contacts.findViewById(R.id.list_friend);
    }

    /**
     * Returns the adapter position of the first laid-out row whose texts contain the given text,
     * by adding the child index to getFirstVisiblePosition. Rows outside the visible range are not
     * found and fail the test.
     */
    private static int indexOf(ListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A user with no friend group of his own (wangwu) finds his friend in 我的好友. */
    @Test
    public void friendsOfUserWithoutOwnFriendGroup() {
        ContactsActivity contacts = openContacts("wangwu", "111111");
        ExpandableListView friends = friendTab(contacts);
        tapRow(friends, "我的好友");
        // With no group of his own, the user's one friend appears under the default group, which
        // is expanded first.
        assertEquals(Arrays.asList("我的好友", "(1)", "张三"), rowTexts(friends).subList(0, 3));
    }

    /** Delete a friend group that 好友 shows (分组管理); back in 好友 the group is gone, the friends stay. */
    @Test
    public void deleteFriendGroupShownInFriendList() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        ExpandableListView friends = friendTab(contacts);
        assertTrue(rowTexts(friends).contains("客户"));
        click(contacts.m_right1Image);
        menuItem("添加联系人");
        AddContactActivity add = nextStarted(AddContactActivity.class);
        click(add.findViewById(R.id.layout_create_user_group));
        ManagerUserGroupActivity manage = nextStarted(ManagerUserGroupActivity.class);
        ListView groups = (ListView) manage.findViewById(R.id.list_group_manager);
        // The adapter position from indexOf is turned back into a child index to reach that row's
        // delete icon.
        View row = groups.getChildAt(indexOf(groups, "客户") - groups.getFirstVisiblePosition());
        click(row.findViewById(R.id.img_delete));
        // The delete icon only reveals a button labelled with the delete text, which then performs
        // the deletion.
        click(withText(groups, "删除"));
        waitFor("group deleted", () -> !rowTexts(groups).contains("客户"));
        assertEquals("删除分组成功", latestToast());
        assertTrue(Store.first("friendgroups", r -> Store.num(r.get("userid")) == 1 && "客户".equals(r.get("groupname"))) == null);

        // Finishing the management page returns to the friends tab. The deleted group had no
        // friends, so every header and count other than its own stays as before.
        manage.finish();
        tapRow(friends, "同事");
        assertEquals(Arrays.asList("我的好友", "(2)", "同事", "(1)", "王五", "陌生人", "(0)"), rowTexts(friends));
    }
}
