package cn.jalvira.activity.homePage.live;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 直播聊天页：显示直播间的聊天室会话（setUri给出rong://包名/conversation/chatroom?targetId=房间号），
 * 消息列表、输入和发送都由融云的会话界面完成。
 */
public class LiveChatListFragment extends ConversationFragment {
}
