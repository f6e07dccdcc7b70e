/*
 * Drives the contacts screens through their refusals and branches on a signed-in app, then checks
 * both what the screen shows (a toast, a row, a text) and the records in the server's Store.
 * Together these show that the screen refused or acted, and that the data matched. Each test signs
 * in anew through openContacts, or builds a screen directly with an Intent holding the extras the
 * screen reads. The private helpers open the add-contact screen, the friend-request screen and a
 * group card in those two ways. Screens opened by a click are taken in the order the app started
 * them, so the steps must read them in that order.
 */
package cn.jalvira.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.contacts.ContactsActivity;
import cn.jalvira.activity.contacts.RYChatActivity;
import cn.jalvira.activity.contacts.add.AddContactActivity;
import cn.jalvira.activity.contacts.add.AddFriendInfoActivity;
import cn.jalvira.activity.contacts.add.GroupCreateActivity;
import cn.jalvira.activity.contacts.add.ManagerUserGroupActivity;
import cn.jalvira.activity.contacts.add.SearchGroupInfoActivity;
import cn.jalvira.activity.contacts.group.GroupInfoActivity;
import cn.jalvira.activity.contacts.group.GroupMemberActivity;
import cn.jalvira.activity.contacts.group.GroupMemberInfoActivity;
import cn.jalvira.activity.contacts.group.GroupMemberSettingActivity;
import cn.jalvira.activity.contacts.group.GroupMemberSettingTextActivity;
import cn.jalvira.activity.contacts.group.SetGroupInfoTextActivity;
import cn.jalvira.activity.contacts.search.SearchContactWordActivity;
import cn.jalvira.activity.contacts.user.ChatHistoryActivity;
import cn.jalvira.model.ImsUserInfo;

import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules, branches and refusals the contacts jobs rest on. */
public class ContactsRulesTest extends ContactsTestBase {

    /**
     * Opens the add-contact screen through the item of that name in the contacts screen's
     * top-right popup menu, then takes the screen it started.
     */
    private AddContactActivity openAddContact(ContactsActivity contacts) {
        click(contacts.m_right1Image);
        menuItem("添加联系人");
        return nextStarted(AddContactActivity.class);
    }

    /** Friend groups: a name used already is refused; a group holding friends can't go; an empty one can. */
    @Test
    public void friendGroupNamesAndDeletion() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        AddContactActivity add = openAddContact(contacts);
        // The create-user-group entry leads to the manager of the signed-in user's friend groups,
        // read below as user 1's records.
        click(add.findViewById(R.id.layout_create_user_group));
        ManagerUserGroupActivity manage = nextStarted(ManagerUserGroupActivity.class);
        ListView groups = (ListView) manage.findViewById(R.id.list_group_manager);

        // Adding a name that exists already must be refused with no record written, so the count
        // of user 1's friend groups stays at four.
        click(manage.findViewById(R.id.layout_add));
        ((EditText) dialogView().findViewById(R.id.edittext_add)).setText("客户");
        confirm();
        assertEquals("已存在该分组", latestToast());
        assertEquals(4, Store.find("friendgroups", Store.where("userid", 1)).size());

        // Rows exist as child views only after a layout pass, so the list is laid out before row 0
        // is reached.
        layout(groups);
        // The row's delete icon is clicked first and the list is laid out again before its
        // layout_cancel view is clicked. The second click is the step the refusal toast answers,
        // and row 0 keeps its 同事 row because that group holds friends.
        click(groups.getChildAt(0).findViewById(R.id.img_delete));
        layout(groups);
        click(groups.getChildAt(0).findViewById(R.id.layout_cancel));
        assertEquals("该分组下存在用户，不能删除。", latestToast());
        assertTrue(rowTexts(groups).contains("同事"));

        // Row 1, 客户, holds no friends, so the same two clicks delete it. The wait covers the
        // server's answer before the toast and the store are checked.
        click(groups.getChildAt(1).findViewById(R.id.img_delete));
        layout(groups);
        click(groups.getChildAt(1).findViewById(R.id.layout_cancel));
        waitFor("deleted", () -> !rowTexts(groups).contains("客户"));
        assertEquals("删除分组成功", latestToast());
        assertNull(Store.first("friendgroups", "groupname", "客户"));
    }

    /** A friend request to a friend is refused by the app; an empty verification message gets the default one. */
    @Test
    public void friendRequestToFriendAndDefaultMessage() {
        // Signing in here makes user 2 the sender the bulletin filters below look for, and user 1
        // is already a friend in the app's cache.
        openContacts("lisi", "654321");
        AddFriendInfoActivity toFriend = requestScreen(app().GetUserInfo(1));
        ((EditText) toFriend.findViewById(R.id.edit_search)).setText("你好");
        click(toFriend.m_textRight1);
        // settle gives time for any request to go out, so an empty result below shows that the app
        // refused on its own and sent nothing.
        settle(300);
        assertEquals("对方已是您好友！", latestToast());
        // The filter on fromuid 2 and type 1 is the same one the second half uses to find the
        // request it sends. Empty here means nothing went out.
        assertTrue(Store.find("bulletins", r -> Store.num(r.get("fromuid")) == 2 && Store.num(r.get("type")) == 1).isEmpty());

        // User 3 is built by hand, with only its ID and nickname, as it is not among the cached
        // friends.
        ImsUserInfo wangwu = new ImsUserInfo();
        wangwu.m_ulUserID = 3;
        wangwu.m_szNickName = "王五";
        AddFriendInfoActivity toStranger = requestScreen(wangwu);
        ((EditText) toStranger.findViewById(R.id.edit_search)).setText("");
        click(toStranger.m_textRight1);
        waitFor("request", () -> Store.first("bulletins", r -> Store.num(r.get("fromuid")) == 2 && Store.num(r.get("type")) == 1) != null);
        String msg = Store.str(Store.first("bulletins", r -> Store.num(r.get("fromuid")) == 2 && Store.num(r.get("type")) == 1).get("msg"));
        assertTrue(msg, msg.startsWith("我是") && msg.endsWith("，想加您为好友。"));
    }

    /**
     * Builds the friend-request screen directly, with the user as a Parcelable under the bundle
     * key the screen reads and the type extra "user". setup runs the screen up to resumed.
     */
    private AddFriendInfoActivity requestScreen(ImsUserInfo user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", user);
        Intent intent = new Intent(app(), AddFriendInfoActivity.class).putExtra("type", "user").putExtras(bundle);
        return Robolectric.buildActivity(AddFriendInfoActivity.class, intent).setup().get();
    }

    /**
     * Creating a group checks name (not empty, at most 10 characters) and type. The type names are hidden (empty) in
     * the code, so no type can be picked and the form stops at the type with the code's own message.
     */
    @Test
    public void groupCreateFormChecks() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        AddContactActivity add = openAddContact(contacts);
        click(add.findViewById(R.id.layout_create_group));
        GroupCreateActivity form = nextStarted(GroupCreateActivity.class);
        View ok = form.findViewById(R.id.btn_ok);
        // Clicking OK with an empty name gives the name prompt before any other check.
        click(ok);
        assertEquals("请选选填写您的群名字", latestToast());
        ((EditText) form.findViewById(R.id.edit_group_name)).setText("济宁新旧动能转换项目组");
        click(ok);
        assertEquals("群组长度不能超过10个字", latestToast());
        ((EditText) form.findViewById(R.id.edit_group_name)).setText("项目组:A");
        assertEquals("项目组A", ((EditText) form.findViewById(R.id.edit_group_name)).getText().toString());
        click(ok);
        assertEquals("请选选择您的群分类", latestToast());
        // No group was created: the store still holds its three groups.
        assertEquals(3, Store.all("imgroups").size());
    }

    /**
     * A normal member may not change the group's data; he leaves (退出该群) rather than disbands: he is taken out of
     * the group, the group leaves his lists and its chat closes.
     */
    @Test
    public void normalMemberCantEditAndLeavesGroup() {
        // The account signed in here is user 3, a plain member of group 2, as member(2, 3) below
        // shows.
        ContactsActivity contacts = openContacts("wangwu", "111111");
        tab(contacts, 3);
        tapRow((ListView) contacts.findViewById(R.id.list_my_group), "鲁源技术交流群");
        RYChatActivity chat = nextChat("group", "2");
        click(chat.m_right1Image);
        GroupInfoActivity info = nextStarted(GroupInfoActivity.class);
        // The role checks below are made only once group 2's member list is loaded.
        waitFor("members", () -> app().GetGroupMemberList("2") != null);
        assertShows(root(info), "退出该群");

        click(info.findViewById(R.id.layout_set_name));
        assertEquals("只有群主和管理员可以修改", latestToast());
        // After the refusal no edit screen was started.
        assertNull(shadowOfApp().peekNextStartedActivity());

        click(info.findViewById(R.id.btn_exit_group));
        confirm();
        waitFor("left", () -> info.isFinishing());
        assertEquals("已退出该群", latestToast());
        // Leaving removes only this user's member record. The group itself stays in the store,
        // while the app's cached group 2, the open chat and the 群组 row are gone.
        assertNull(ContactsStore.member(2, 3));
        assertTrue(Store.first("imgroups", "groupid", 2) != null);
        assertNull(app().GetGroupInfo(2));
        assertTrue(chat.isFinishing());
        assertFalse(rowTexts((ListView) contacts.findViewById(R.id.list_my_group)).contains("鲁源技术交流群"));
    }

    /**
     * The application's shadow, used to peek at started activities without taking them off the
     * queue.
     */
    private static org.robolectric.shadows.ShadowApplication shadowOfApp() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** The group's name may not be emptied. */
    @Test
    public void groupNameMayNotBeEmpty() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        GroupInfoActivity info = openGroupInfo(contacts, "新动能项目群", "1");
        click(info.findViewById(R.id.layout_set_name));
        SetGroupInfoTextActivity name = nextStarted(SetGroupInfoTextActivity.class);
        // The edit screen opens already filled with the current group name.
        assertEquals("新动能项目群", ((EditText) name.findViewById(R.id.set_editText)).getText().toString());
        ((EditText) name.findViewById(R.id.set_editText)).setText("");
        click(name.m_textRight1);
        settle(200);
        assertEquals("群名称不能为空！", latestToast());
        // The screen stays open after the refusal, and the stored name is unchanged.
        assertFalse(name.isFinishing());
        assertEquals("新动能项目群", Store.first("imgroups", "groupid", 1).get("groupname"));
    }

    /** The member list filters by name; the creator removes a member. */
    @Test
    public void memberFilterAndRemoval() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        GroupInfoActivity info = openGroupInfo(contacts, "新动能项目群", "1");
        click(info.findViewById(R.id.layout_group_member));
        GroupMemberActivity members = nextStarted(GroupMemberActivity.class);
        ListView list = (ListView) members.findViewById(R.id.list_group_menber);
        ((EditText) members.findViewById(R.id.edit_search)).setText("李");
        List<String> rows = rowTexts(list);
        assertTrue(rows.toString(), rows.contains("李工") && !rows.contains("在线客服") && !rows.contains("张三"));
        ((EditText) members.findViewById(R.id.edit_search)).setText("");
        assertTrue(rowTexts(list).contains("在线客服"));

        // 在线客服 is user 10000 in group 1, as the wait below shows.
        tapRow(list, "在线客服");
        GroupMemberInfoActivity member = nextStarted(GroupMemberInfoActivity.class);
        // The top-right text opens a popup whose 移出本群 item asks for confirmation. The removal is
        // done once the member record of user 10000 in group 1 is gone.
        click(member.m_textRight1);
        popupText("移出本群");
        confirm();
        waitFor("removed", () -> ContactsStore.member(1, 10000) == null);
    }

    /** My group card before the group's members are loaded: a field still opens for editing and the change is saved. */
    @Test
    public void groupCardEditedBeforeMembersLoad() {
        openContacts("zhangsan", "123456");
        // No member list of group 1 is cached before this screen is built, which is the state this
        // test needs.
        assertNull(app().GetGroupMemberList("1"));
        // The card screen is built directly with groupid as a long extra, not reached through the
        // group info screen, which waits for the members.
        Intent intent = new Intent(app(), GroupMemberSettingActivity.class).putExtra("groupid", 1L);
        GroupMemberSettingActivity card = Robolectric.buildActivity(GroupMemberSettingActivity.class, intent).setup().get();
        click(card.findViewById(R.id.userset_nickname_layout));
        GroupMemberSettingTextActivity nick = nextStarted(GroupMemberSettingTextActivity.class);
        // The nickname editor stays open even though the member data is missing.
        assertFalse(nick.isFinishing());
        ((EditText) nick.findViewById(R.id.set_editText)).setText("张经理");
        click(nick.m_textRight1);
        // The saved card is read from user 1's member record in group 1.
        waitFor("card saved", () -> "张经理".equals(ContactsStore.member(1, 1).get("membername")));
    }

    /** Chat records: a conversation with several hits shows their count; its row opens the history filtered by the key. */
    @Test
    public void chatRecordSearchCountsHits() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        // Three incoming private messages from user 3, two of them holding 合同, so the search must
        // report 2 records for this conversation and leave out 周末愉快.
        InProcessIMStore.deliverIncoming(Conversation.ConversationType.PRIVATE, "3", "3", TextMessage.obtain("合同已签"));
        InProcessIMStore.deliverIncoming(Conversation.ConversationType.PRIVATE, "3", "3", TextMessage.obtain("合同扫描件"));
        InProcessIMStore.deliverIncoming(Conversation.ConversationType.PRIVATE, "3", "3", TextMessage.obtain("周末愉快"));
        settle(200);
        click(contacts.findViewById(R.id.linear_search));
        SearchContactWordActivity search = nextStarted(SearchContactWordActivity.class);
        ListView results = (ListView) search.findViewById(R.id.pinnedSectionListView1);
        ((EditText) search.findViewById(R.id.edit_search)).setText("合同");
        waitFor("records", () -> rowTexts(results).contains("2条相关记录"));
        tapRow(results, "2条相关记录");
        ChatHistoryActivity history = nextStarted(ChatHistoryActivity.class);
        settle(200);
        // The history opens with the search key already in its box and shows only the matching
        // messages.
        assertEquals("合同", ((EditText) history.findViewById(R.id.edit_search_history)).getText().toString());
        assertShows(root(history), "合同已签");
        assertShows(root(history), "合同扫描件");
        assertFalse(texts(root(history)).contains("周末愉快"));
    }

    /** A group's card: a member gets "发送消息" and enters the chat; someone outside gets "申请加入". */
    @Test
    public void groupCardMemberChatsOthersApply() {
        openContacts("zhangsan", "123456");
        // The signed-in user is a member of group 1 and not of group 2, which chooses the button
        // each card shows.
        SearchGroupInfoActivity mine = groupCard(1);
        waitFor("card", () -> texts(root(mine)).contains("新动能项目群"));
        assertShows(root(mine), "发送消息");
        // For a member, the button opens the group chat, checked through the rong intent in
        // nextChat.
        click(mine.findViewById(R.id.btn_add_chat));
        nextChat("group", "1");

        SearchGroupInfoActivity other = groupCard(2);
        waitFor("card", () -> texts(root(other)).contains("鲁源技术交流群"));
        assertShows(root(other), "申请加入");
        // For an outsider, the click only opens the request screen: no bulletin from user 1 for
        // group 2 is written by the click itself.
        click(other.findViewById(R.id.btn_add_chat));
        assertEquals(AddFriendInfoActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(Arrays.asList(), Store.find("bulletins", r -> Store.num(r.get("fromuid")) == 1 && Store.num(r.get("groupid")) == 2));
    }

    /**
     * Builds a group card directly, with groupid as a long extra.
     */
    private SearchGroupInfoActivity groupCard(long groupid) {
        Intent intent = new Intent(app(), SearchGroupInfoActivity.class).putExtra("groupid", groupid);
        return Robolectric.buildActivity(SearchGroupInfoActivity.class, intent).setup().get();
    }
}
