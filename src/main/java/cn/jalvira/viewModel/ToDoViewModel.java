package cn.jalvira.viewModel;

import cn.jalvira.MyApplication;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.db.DBMgr;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.model.ImsMessageItem;
import cn.jalvira.model.ImsSysNotify;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ToDoViewModel{

    /**
     * Shared by every FetchTodo call and handed to the callback as this same reference, so a later
     * fetch changes a list a caller may still hold.
     */
    private static List<ToDoModel> m_list = new ArrayList<>();
    /**
     * Assigned only in FetchTodo and read by FetchBulletin and FetchAddFriend, so FetchTodo must
     * have run at least once before OnC2SReceivedPacket is called directly.
     */
    private  static MyApplication m_application;


    // 获取待办列表
    public static void FetchTodo(final BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        // The list is emptied before the request is sent, so it stays empty until the response
        // arrives and then holds only this response's parsed packets.
        m_list.clear();
        m_application = (MyApplication) activity.getApplication();
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                // Each element is treated as an XML string; packets whose namespace and command
                // OnC2SReceivedPacket does not recognise add nothing to the list.
                for (int i = 0; i < list.size(); i++) {
                    String xml = (String) list.get(i);
                    CmdPacket cmd = new CmdPacket();
                    cmd.SetString(xml);
                    OnC2SReceivedPacket(cmd);
                }
                // The callback receives the shared static list itself, in the order the packets
                // arrived.
                callBack.onSuccess(m_list);
            }

            @Override
            public void onMapCallBack(Map<String, String> reponeMap) {
                // A "ret" equal to the empty-result constant is reported as that constant, so
                // callers can tell an empty list from an error; any other map response goes to
                // HttpCallBack's two-argument failure handler.
                if (reponeMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        });
    }


    // 按命令类型解析数据包
    public static ToDoModel OnC2SReceivedPacket(CmdPacket cmd){
        String xns = cmd.GetXns();
        String stCmdType = cmd.GetCmd();
        // Only two pairs are handled: XNS_IM with FETCH_BULLETIN goes to FetchBulletin, and
        // XNS_GROUP with BULLETIN_ITEM goes straight to FetchAddFriend; anything else returns null
        // and adds no entry.
        if (xns.equals("XNS_IM")){
            if (stCmdType.equals("FETCH_BULLETIN")){
                return FetchBulletin(cmd);
            }
        }else if(xns.equals("XNS_GROUP")){
            if (stCmdType.equals("BULLETIN_ITEM")){
                return FetchAddFriend(cmd);
            }
        }
        return null;
    }

    //解析公告数据包，好友和群通知类型交给FetchAddFriend处理
    private static ToDoModel FetchBulletin(CmdPacket cmd){
        if (cmd.GetAttribUS("type") == 2 || cmd.GetAttribUS("type") == 3 || cmd.GetAttribUS("type") == 1
                || cmd.GetAttribUS("type") == 66 || cmd.GetAttribUS("type") == 77 || cmd.GetAttribUS("type") == 5
                || cmd.GetAttribUS("type") == 4
        ){
            return FetchAddFriend(cmd);
        }else{
            ToDoModel todo = new ToDoModel(cmd);
            m_list.add(todo);
            // For type 7 the packet's "data" attribute is compared with each meeting ticket ID
            // written as decimal text; a matching ticket gets status 1, and if its meeting's group
            // is not known locally the group list is requested again.
            if (cmd.GetAttribUS("type") == 7){
                for (int i = 0; i < m_application.m_IMCImpl.GetMeetingTicket().size(); i++) {
                    ImsMeetingTicket meetingTicket = m_application.m_IMCImpl.GetMeetingTicket().get(i);
                    if (("" + meetingTicket.m_ulTicketID).equals(cmd.GetAttrib("data"))){
                        meetingTicket.m_ulTicketStatus = 1;
                        if (m_application.m_GroupMgrImpl.GetGroupInfo(meetingTicket.m_imsMeeting.m_ulGroupID) == null){
                            m_application.m_IMCImpl.GetGroupList();
                        }
                    }
                }
            }
            return todo;
        }
    }

    //获取加好友的数据
    private static ToDoModel FetchAddFriend(CmdPacket cmd){
        // The namespace picks which manager fills the notification: the IM client for XNS_IM, the
        // group manager for XNS_GROUP; with any other namespace the notification keeps its
        // defaults.
        String xns = cmd.GetXns();
        ImsSysNotify sysNofy = new ImsSysNotify();
        ToDoModel model = null;
        if (xns.equals("XNS_IM")) {
            m_application.m_IMCImpl.PopCmdPacketToImsSysNotify(cmd, sysNofy);
        } else if (xns.equals("XNS_GROUP")) {
            m_application.m_GroupMgrImpl.PopCmdPacketToImsSysNotify(sysNofy, cmd);
        }

        // The type comes from the filled notification, not from the packet's "type" attribute.
        short type = sysNofy.m_usType;
        model = new ToDoModel();
        model.m_ulUID = cmd.GetAttribUL("uid");
        model.m_ulUserId = m_application.GetLocalUserID();
        model.fromuid = sysNofy.m_ulFromUID;
        model.m_ulToId = sysNofy.m_ulToUID;
        model.m_ulGroupId = sysNofy.m_ulGroupID;
        model.m_ulUserHeader = sysNofy.m_ulUserHeader;
        model.m_ulHeaderPhoto = sysNofy.m_ulHeaderPhoto;
        // Types 1, 2 and 3 build the title from the sender's nickname with fixed request, accepted
        // or rejected wording; 66, 77, 4 and 5 use the notification's own text; any other type
        // leaves title and message unset.
        switch (type){
            case 1:
                model.title = sysNofy.m_szFromNickName + " 请求加您为好友";
                model.message  = "附加消息："+sysNofy.m_szMsg;
                break;
            case 2:
                model.title = sysNofy.m_szFromNickName + " 接受了您的好友申请";
                model.message  = "附加消息："+sysNofy.m_szMsg;
                break;
            case 3:
                model.title = sysNofy.m_szFromNickName + " 拒绝了您的好友申请";
                model.message  = "附加消息："+sysNofy.m_szMsg;
                break;
            case 66:
                model.title = sysNofy.m_szNotifyText;
                model.message  = "附加消息："+sysNofy.m_szMsg;
                break;
            case 77:
                model.title = sysNofy.m_szNotifyText;
                model.message  = "附加消息："+sysNofy.m_szMsg;
                break;
            case 4:
                model.title = sysNofy.m_szNotifyText;
                model.message  = "附加消息："+sysNofy.m_szMsg;
                break;
            case 5:
                model.title = sysNofy.m_szNotifyText;
                model.message  = "附加消息："+sysNofy.m_szMsg;
                break;
        }
        model.time = sysNofy.m_ulTime;
        model.type = type;
        model.m_nStatus = sysNofy.m_ulStatus;
        // The entry is appended here as well, so either path adds exactly one entry per handled
        // packet.
        m_list.add(model);
        return model;
    }

    //将系统消息存入数据库
    public static void FetchSysMsg(MyApplication m_application, List<ImsMessageItem> list, List<ToDoModel> data){
        // Each item becomes one database row; the mapping mirrors FetchAddFriend's switch, but
        // time and type are set only inside the seven handled branches, so an item of another type
        // is stored with just the user, sender, receiver and group fields.
        for (ImsMessageItem item : list) {
            ToDoModel todo = new ToDoModel();
            ImsSysNotify imsSysNotify = item.m_imsSysNotify;
            todo.m_ulUserId = m_application.GetLocalUserID();
            todo.fromuid = imsSysNotify.m_ulFromUID;
            todo.m_ulToId = imsSysNotify.m_ulToUID;
            todo.m_ulGroupId = imsSysNotify.m_ulGroupID;
            if (item.m_imsSysNotify.m_usType == 1) {
                todo.title = imsSysNotify.m_szFromNickName + " 请求加您为好友";
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = 1;
            } else if (imsSysNotify.m_usType == 2) {
                todo.title = imsSysNotify.m_szFromNickName + " 接受了您的好友申请";
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = 2;
            } else if (imsSysNotify.m_usType == 3) {
                todo.title = imsSysNotify.m_szFromNickName + " 拒绝了您的好友申请";
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = 3;
            } else if (imsSysNotify.m_usType == 66) {
                todo.title = imsSysNotify.m_szNotifyText;
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = 66;
            } else if (imsSysNotify.m_usType == 77) {
                todo.title = imsSysNotify.m_szNotifyText;
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = 77;
            } else if (imsSysNotify.m_usType == 4) {
                todo.title = imsSysNotify.m_szNotifyText;
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = 4;
            } else if (imsSysNotify.m_usType == 5) {
                todo.title = imsSysNotify.m_szNotifyText;
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = 5;
            }
            DBMgr.InsertSyspMsg(todo);
        }
        // The IM client's pending system message items are cleared only after every item has been
        // inserted, so a later call does not insert them again.
        m_application.m_IMCImpl.ClearImsSysMessageItem();
    }


    //获取好友申请的数据
    public static void FetchSysMsg(MyApplication m_application, List<ToDoModel> data){
        // Rows for the current local user are appended to data without clearing it, so a caller
        // reusing a list should empty it first.
        List<ToDoModel> models = DBMgr.GetSysMsg(m_application.GetLocalUserID());
        data.addAll(models);
    }



    // 删除公告的请求
    public static void DeleteUserBulletin(final BaseActivity activity, Call call, final ResultStringCallBack callBack){
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                // An array response is not expected here and goes to the failure handler.
                onFailure(null,null);
            }

            @Override
            public void onMapCallBack(Map<String, String> reponeMap) {
                if (callBack != null){
                    String ret = reponeMap.get("ret");
                    // The execution-error constant counts as failure, while both "exist" and "ok"
                    // count as success with no payload; any other "ret" value calls neither
                    // callback.
                    if (ret.equals(Cmd.HttpResultExecution)) {
                        onFailure(null,null);
                    } else if (ret.equals("exist")) {
                        callBack.onSuccess(null);
                    } else if (ret.equals("ok")) {
                        callBack.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // Both outcomes are skipped when callBack is null, so the request can be sent with
                // no listener.
                if (callBack != null){
                    callBack.onFailure(error);
                }
            }
        });
    }



}
