package cn.jalvira.contacts;

import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.activity.contacts.ContactsActivity;
import cn.jalvira.activity.contacts.RYChatActivity;
import cn.jalvira.activity.contacts.group.GroupInfoActivity;
import cn.jalvira.activity.toDo.SelectMemberActivity;

import org.junit.Test;

public class ContactsDebugTest extends ContactsTestBase {
    @Test
    public void dbg() {
        ContactsActivity contacts = openContacts("zhangsan", "123456");
        tab(contacts, 3);
        tapRow((ListView) contacts.findViewById(R.id.list_my_group), "新动能项目群");
        RYChatActivity chat = nextChat("group", "1");
        click(chat.m_right1Image);
        GroupInfoActivity info = nextStarted(GroupInfoActivity.class);
        waitFor("members", () -> app().GetGroupMemberList("1") != null);
        click(info.findViewById(R.id.layout_invite));
        SelectMemberActivity invite = nextStarted(SelectMemberActivity.class);
        ExpandableListView friends = (ExpandableListView) invite.findViewById(R.id.list_friend);
        System.out.println("DBG1 " + rowTexts(friends));
        tapRow(friends, "同事");
        tapRow(friends, "王五");
        System.out.println("DBG2 " + rowTexts(friends));
        click(invite.findViewById(R.id.button_next));
        System.out.println("DBG3 " + latestToast() + texts(dialogView()));
        confirm();
        settle(1500);
        System.out.println("DBG4 " + latestToast() + standin.server.Store.all("bulletins").size());
    }
}
