/*
 * Each sender helper finds its recipients in store records (group members, users holding a friend
 * row, a to-do's touid) and passes each one to command. command delivers only while the in-process
 * IM is connected as that recipient.
 */
package standin.server;

import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;

import java.util.Map;

/**
 * Stand-in server: the IM commands the app's server pushes through the IM service when a request changes what a
 * user's app shows (a CommandMessage of a name and its data, read by MyApplication.FetchCmdMsg), sent through the
 * in-process RongIM stand-in. That IM has one client: the user connected in this process. A command to him is
 * delivered as a private message of the sender; to any other user there is no client to reach (his app loads
 * its lists afresh when he signs in), so it goes nowhere.
 */
final class ImPush {

    private ImPush() {
    }

    /** Sends the command from user from to user to; true when it was delivered. */
    static boolean command(Object from, Object to, String name, String data) {
        InProcessIMStore im = InProcessIMStore.get();
        if (im.getConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                || !Store.str(to).equals(im.getCurrentUserId())) {
            return false;
        }
        InProcessIMStore.deliverIncoming(Conversation.ConversationType.PRIVATE, Store.str(from), Store.str(from),
                CommandMessage.obtain(name, data));
        return true;
    }

    /** Tells the user who answers a new to-do item of it: invitation with the packet that v2/bulletin lists. */
    static void toDo(Map<String, Object> item) {
        command(item.get("fromuid"), item.get("touid"), "invitation", Packets.of("XNS_IM", "FETCH_BULLETIN", item));
    }

    /** name, value, name, value... as a JSON object's text. */
    static String json(Object... nameValues) {
        return Json.write(ServicesApi.map(nameValues));
    }

    /** Sends the command to every member of the IM group. */
    static void toMembers(long groupid, Object from, String name, String data) {
        for (Map<String, Object> m : Store.find("groupmembers", Store.where("groupid", groupid))) {
            command(from, m.get("userid"), name, data);
        }
    }

    /** Sends the command to every user who has the user as a friend. */
    static void toFriendsOf(long userid, String name, String data) {
        for (Map<String, Object> f : Store.find("friends", Store.where("friendid", userid))) {
            command(userid, f.get("userid"), name, data);
        }
    }
}
