/*
 * Static helpers that each take a prepared Retrofit Call, enqueue it with an HttpCallBack bound to
 * the given activity, and map its three outcomes onto a caller-supplied result callback. Array
 * bodies are usually converted into CmdPacket objects (ImsUserInfo for SearchFriend) and passed to
 * onSuccess. A map whose "ret" equals Cmd.HttpResultEmpty becomes onFailure(Cmd.HttpResultEmpty),
 * other maps go to HttpCallBack's two-argument onFailure, and transport failures forward their
 * message. After enqueueing, the call is registered with the activity when one is given. AddGroup
 * instead builds its own call, reports no result to a caller and writes new groups into the
 * application's shared group list.
 */
package cn.jalvira.viewModel;

import cn.jalvira.MyApplication;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseViewModel;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ContactsViewModel extends BaseViewModel {

    /**
     * baseActivity may be null as far as this method goes: it is passed to HttpCallBack unchanged,
     * and only the addRequrst step below is skipped.
     */
    public static void FetchUserGroup(BaseActivity baseActivity,Call call,final ResultArrayCallBack callBack){

         call.enqueue(new HttpCallBack(baseActivity) {
             @Override
             public void onArrayCallBack(ArrayList list) {
                 // Array bodies are converted by CmdPacketToModel.onFetchCmdPacket, and the
                 // converted list, not the raw one, is what reaches onSuccess.
                 List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                 callBack.onSuccess(m_cmdList);
             }

             @Override
             public void onMapCallBack(Map<String, String> map) {
                 // A map body means no array came back. For example, a map with ret equal to
                 // Cmd.HttpResultEmpty becomes callBack.onFailure(Cmd.HttpResultEmpty), so the
                 // caller can tell an empty result from an error. The map is expected to carry a
                 // "ret" entry.
                 if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                     callBack.onFailure(Cmd.HttpResultEmpty);
                 }else{
                     // Any other map, such as one whose ret holds an error code, goes to
                     // HttpCallBack's two-argument onFailure with nulls instead of going straight
                     // to callBack.
                     onFailure(null,null);
                 }
             }

             @Override
             public void onFailure(String httpFailureMsg) {
                 // Failures raised by HttpCallBack arrive here, and their message is forwarded
                 // unchanged.
                 callBack.onFailure(httpFailureMsg);
             }
         });
             // The guard means a null activity only skips registration, while the request stays
             // enqueued.
             if(baseActivity != null){
                 baseActivity.addRequrst(call);
             }
    }


    /**
     * Same flow as FetchUserGroup: a CmdPacket list on success, HttpResultEmpty or the failure
     * message otherwise. Only the Call passed in decides what is fetched.
     */
    public static void FetchUserFriend(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same packet conversion and error routing as FetchUserGroup; the request itself comes
     * entirely from the caller's Call.
     */
    public static void FetchUserContactList(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                // This method keeps no reference to m_cmdList; the callback receives it as the
                // only result.
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same conversion and routing as the other list fetches. An empty result reaches the caller as
     * onFailure(Cmd.HttpResultEmpty), not as onSuccess with an empty list.
     */
    public static void FetchUserLeaveword(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same enqueue, convert and register sequence as FetchUserGroup, with a CmdPacket list on
     * success.
     */
    public static void FetchGroup(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
         if(baseActivity != null){
             baseActivity.addRequrst(call);
         }
    }

    /**
     * Same flow as FetchGroup; the caller's Call is what selects the group whose contacts are
     * returned.
     */
    public static void FetchGroupContactList(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same CmdPacket conversion and empty-result handling as the fetches above.
     */
    public static void FetchGroupLeaveword(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same flow as the other list fetches. An HttpResultEmpty reply is delivered as a failure
     * code, so callers must check for it before treating it as an error.
     */
    public static void FetchBulletin(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same enqueue, convert and register sequence; the callback gets CmdPacket objects, not a
     * department model.
     */
    public static void FetchDepart(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same flow as FetchDepart, with the member query carried by the supplied Call.
     */
    public static void FetchDepartMember(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same routing as FetchUserLeaveword above; both pass converted CmdPackets to onSuccess.
     */
    public static void FetchUserLeaveWordList(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){

        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });

        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }

    }

    /**
     * Unlike the fetch helpers, success here is a map whose ret is exactly the literal "ok", and
     * the whole map is handed to the ResultStringCallBack.
     */
    public static void DeleteUserWordByWordId(BaseActivity baseActivity, Call call, final ResultStringCallBack callBack){

        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                // An array body is not treated as a reply to a delete, so it is reported as
                // onFailure(null) with no message.
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Example: ret = "ok" shows the success toast, then calls onSuccess(map). Any
                // other ret goes to the two-argument onFailure, and onSuccess is not called.
                if(map.get("ret").equals("ok")) {
                    CMTool.toast("删除成功");
                    callBack.onSuccess(map);
                } else {
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });

        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Any map body is passed to onSuccess without looking at ret, so the caller has to inspect the
     * map to tell a good reply from an error reply. An array body is reported as onFailure(null).
     */
    public static void FetchChatVoice(BaseActivity baseActivity,Call call,final ResultStringCallBack callBack){

        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                callBack.onSuccess(map);
            }

            @Override
            public void onFailure(String httpFailureMsg) {

                callBack.onFailure(httpFailureMsg);
            }
        });

        if(baseActivity!=null){

            baseActivity.addRequrst(call);
        }
    }

    //获取群留言
    public static void FetchGroupLeaveWordList(BaseActivity baseActivity,Call call,final ResultArrayCallBack callBack){

        // Converts array bodies to CmdPackets and maps an HttpResultEmpty reply to
        // onFailure(Cmd.HttpResultEmpty), in the same way as FetchGroupLeaveword above.
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Same flow as the other group fetches; members arrive as CmdPacket objects.
     */
    public static void FetchGroupMember(BaseActivity baseActivity,Call call,final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override

            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });

        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }

    }

    /**
     * baseActivity is final because the anonymous handler reads it and passes it to
     * onFetchSearchUserInfo along with the list.
     */
    public static void SearchFriend(final BaseActivity baseActivity,Call call,final ResultArrayCallBack callBack){

        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {

                // Search results become ImsUserInfo objects rather than CmdPackets, so callers
                // receive a List<ImsUserInfo> through the same ResultArrayCallBack.
                List<ImsUserInfo> m_UserList = CmdPacketToModel.onFetchSearchUserInfo(baseActivity, list);
               callBack.onSuccess(m_UserList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });

        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Unlike SearchFriend, group search delivers plain CmdPacket objects, and turning them into
     * group models is left to the caller.
     */
    public static void SearchGroup(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){

        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                callBack.onSuccess(m_cmdList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });

        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }

    /**
     * Creates a group on the server and, on a non-empty reply, records it locally. There is no
     * result callback, so the caller sees the outcome only through the toast and the application's
     * group list.
     */
    public static void AddGroup(final MyApplication application, long ulUserID,
                          final String strGroupName, final String strGroupType,
                          final String strGroupBulletin, final String strGroupTheme,
                          final String strGroupProvince, final String strGroupCity,
                          final int nGroupHeader) {

        // The group type name is converted to its ID with CMTool.getGroupTypeID before it is sent;
        // the other arguments go through unchanged.
        Call groupCall = UtilHttpRequest.getIContactsResource()
                .AddGroup(ulUserID, strGroupName, CMTool.getGroupTypeID(strGroupType),
                        strGroupBulletin,strGroupTheme,strGroupProvince,strGroupCity,nGroupHeader);
        groupCall
                .enqueue(new HttpCallBack(null) {
                    @Override
                    public void onArrayCallBack(ArrayList list) {
                        List<CmdPacket> m_cmdList = CmdPacketToModel.onFetchCmdPacket(list);
                        // An empty packet list produces no toast and no group entry; otherwise the
                        // success toast shows once, not once per packet.
                        if (m_cmdList.size() > 0) {

                            CMTool.toast("创建成功");
                            for (CmdPacket cmd : m_cmdList) {
                                ImsGroupInfo grpInfo = new ImsGroupInfo();
                                // Each packet is first decoded into a fresh ImsGroupInfo by the
                                // application's group manager.
                                application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(cmd,
                                        grpInfo);
                                // These assignments run after the decode, so the local user ID and
                                // the request arguments take precedence over any values the packet
                                // supplied for the same fields. The type name is converted again
                                // exactly as it was for the request.
                                grpInfo.m_ulCreatorID = application.GetLocalUserID();
                                grpInfo.m_szGroupName = strGroupName;
                                grpInfo.m_ulGroupType = CMTool.getGroupTypeID(strGroupType);
                                grpInfo.m_ulGroupHeader = nGroupHeader;
                                grpInfo.m_szBulletin = strGroupBulletin;
                                grpInfo.m_szTheme = strGroupTheme;
                                grpInfo.m_szGroupProvince = strGroupProvince;
                                grpInfo.m_szGroupCity = strGroupCity;
                                // A new group starts with this fixed file space value and zero
                                // space used.
                                grpInfo.m_ulGroupFileSpace = 104857600;
                                grpInfo.m_ulGroupFileUsed = 0;
                                // Appends to the shared list returned by GetGroupItem without
                                // checking for an existing entry, so a reply that repeats a group
                                // adds it again.
                                application.m_GroupMgrImpl.GetGroupItem().add(grpInfo);
                            }
                        }
                    }

                    @Override
                    public void onMapCallBack(Map<String, String> map) {
                        // An empty-result map is ignored, since there is no caller callback to
                        // inform.
                        if(map.get("ret").equals(Cmd.HttpResultEmpty)){

                        }else{
                            onFailure(null,null);
                        }
                    }

                    // This override does nothing, so a failure message that reaches it has no
                    // effect beyond what HttpCallBack itself does.
                    @Override
                    public void onFailure(String httpFailureMsg) {


                    }
                });
    }
}
