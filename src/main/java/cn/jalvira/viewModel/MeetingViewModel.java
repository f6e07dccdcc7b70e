/*
 * Static helpers that start an asynchronous Retrofit call for meeting data and turn its reply into
 * a result on the caller's callback. Each method wraps the caller's callback in an HttpCallBack or
 * HttpObjectCallBack, enqueues the call, and in most cases then hands the call to the activity
 * through addRequrst. The reply arrives in one of the wrapper's hooks. A list reply is a success,
 * passed on as is or first converted through CmdPacketToModel. A map reply is judged by its "ret"
 * entry and becomes either a success or a failure. Error text that reaches the wrapper's
 * one-argument onFailure is forwarded unchanged to the caller.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.HttpObjectCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Holds no state, and every method is static. Each method takes a call already built by its
 * caller, so the request's target and parameters are set before it gets here.
 */
public class MeetingViewModel {

    /**
     * @param activity       activity
     * @param call           请求
     * @param callBack       结果
     */

    public static void FetchMeeting(BaseActivity activity, Call call, ResultArrayCallBack callBack) {

        // enqueue returns at once, and the hooks below run later when the reply arrives, so the
        // caller learns the outcome only through callBack. A list reply is forwarded without
        // conversion.
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList) {
                callBack.onSuccess(dataList);
            }

            @Override
            public void onMapCallBack(Map<String, String> dataMap) {
                // A map reply whose "ret" equals Cmd.HttpResultEmpty is reported with that
                // constant as the message. The caller can compare the error string against
                // Cmd.HttpResultEmpty to tell an empty result from other failures.
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                // Any other "ret" value goes to the inherited two-argument onFailure with null
                // arguments, not straight to callBack.
                onFailure(null, null); //获取数据失败
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

        // The call is handed over only after enqueue, and there is no null check on activity, so
        // this method needs a non-null activity. FetchMeetingGroup and the list methods further
        // down differ on this point.
        activity.addRequrst(call);

    }

    /**
     * Uses HttpObjectCallBack, whose map hook receives Map<String, Object>, so the reply may
     * arrive as an object, a list or a map. A success can deliver either the raw object or a
     * converted map, and the caller must handle both types.
     */
    public static void FetchMeetingDetail(BaseActivity activity, Call call, ResultObjectCallBack callBack){

        call.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object dataObject) {
                callBack.onSuccess(dataObject);
            }

            @Override
            public void onArrayCallBack(ArrayList dataList) {
                // A list reply is collapsed into one map by CmdPacketToModel.onFetchMeetingDetail,
                // so the caller receives a Map<String, Object> instead of the list.
                Map<String,Object> dataMap = CmdPacketToModel.onFetchMeetingDetail(dataList);
                callBack.onSuccess(dataMap);
            }

            @Override
            public void onMapCallBack(Map<String, Object> dataMap) {
                // Applies the same empty-result rule as FetchMeeting, except that "ret" is an
                // Object here and is compared with equals against the constant.
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                onFailure(null, null); //获取数据失败
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

        activity.addRequrst(call);
    }

    /**
     * Works like FetchMeeting, but a list reply is converted into CmdPacket objects by
     * CmdPacketToModel.onFetchCmdPacket before delivery, and a null activity is accepted.
     */
    public static void FetchMeetingGroup(BaseActivity activity, Call call, ResultArrayCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList) {

                List<CmdPacket> cmdPacketList = CmdPacketToModel.onFetchCmdPacket(dataList);
                callBack.onSuccess(cmdPacketList);
            }

            @Override
            public void onMapCallBack(Map<String, String> dataMap) {
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                onFailure(null, null); //获取数据失败
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

        // With a null activity the call still runs; it is simply not handed to any activity.
        if (activity != null) {
            activity.addRequrst(call);
        }
    }


    /**
     * Takes no activity. The wrapper is built with null and the call is never passed to
     * addRequrst, so no activity tracks this request.
     */
    public static void FetchMeetingTicket(Call call, ResultArrayCallBack callBack){

        call.enqueue(new HttpCallBack(null) {
            @Override
            public void onArrayCallBack(ArrayList dataList) {
                callBack.onSuccess(dataList);
            }

            @Override
            public void onMapCallBack(Map<String, String> dataMap) {
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                onFailure(null, null); //获取数据失败
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

    }

    /**
     * A success carries no data. Both a list reply and a map reply with "ret" of "ok" call
     * onSuccess(null), so the caller learns only that joining worked.
     */
    public static void JoinMeeting(Call call, ResultMapCallBack callBack) {

        call.enqueue(new HttpCallBack(null)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList) {

                callBack.onSuccess(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> dataMap) {
                String ret = dataMap.get("ret");
                // ret is null-checked before equals, and "ok".equals(ret) also tolerates null, so
                // a missing "ret" entry falls through to the final else. For example,
                // {"ret":"Already Join"} gives the fixed already-registered message, {"ret":"ok"}
                // gives success, and {} takes the two-argument failure path.
                if(ret != null && ret.equals("Already Join"))
                {
                    callBack.onFailure("该手机号已报名");
                }
                else if("ok".equals(ret)) {
                    callBack.onSuccess(null);
                }
                else {

                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String errormsg) {
                callBack.onFailure(errormsg);
            }
        });

    }



    /**
     * A list reply counts as a failure here; only a map reply can succeed.
     */
    public static void AddFavorite(BaseActivity activity, Call call, ResultStringCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList) {

                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String,String> dataMap) {

                // "ret" is dereferenced directly here, so it must be present. Any value other than
                // "exist" and "ok" takes the failure path.
                String result = dataMap.get("ret");
                // Cmd.HttpResultExecution is checked first and sent down the failure path. "exist"
                // and "ok" both report onSuccess(null), so the caller gets the same result for
                // either reply.
                if(result.equals(Cmd.HttpResultExecution)) {
                    onFailure(null, null);
                    return;
                }
                else if(result.equals("exist")) {
                    callBack.onSuccess(null);
                    return;
                }
                else if(result.equals("ok")) {
                    callBack.onSuccess(null);
                    return;
                }
                onFailure(null, null);

            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

    }


    /**
     * Follows JoinMeeting: a list reply or a "ret" of "ok" is a success with no data. The activity
     * is used only to build the wrapper, and the call is never passed to addRequrst.
     */
    public static void DeleteFavourite(BaseActivity activity, Call call, ResultMapCallBack callBack) {

        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList) {

                callBack.onSuccess(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> dataMap) {
                String ret = dataMap.get("ret");
                // A "ret" of "Already Join" fails with a fixed delete-failed message. Any other
                // value except "ok", including a missing entry, takes the two-argument failure
                // path.
                if(ret != null && ret.equals("Already Join"))
                {
                    callBack.onFailure("删除失败");
                }
                else if("ok".equals(ret)) {
                    callBack.onSuccess(null);
                }
                else {

                    onFailure(null, null);

                }
            }

            @Override
            public void onFailure(String errormsg) {
                callBack.onFailure(errormsg);
            }
        });
    }

    /**
     * Handles replies as FetchMeeting does: the list is forwarded unconverted, and
     * Cmd.HttpResultEmpty becomes the failure message. A null activity is accepted.
     */
    public static void FechMeetingPlaceList(BaseActivity activity, Call call, ResultArrayCallBack callBack)
    {

        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList) {
                callBack.onSuccess(dataList);
            }

            @Override
            public void onMapCallBack(Map<String, String> dataMap) {
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                onFailure(null, null); //获取数据失败
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

        if (activity != null) {
            activity.addRequrst(call);
        }
    }

    //获取会议签到列表
    public static void FechMeetingSigninList(BaseActivity activity, Call call, ResultArrayCallBack callBack)
    {

        // Follows the same contract as FechMeetingPlaceList: the raw list on success, and
        // Cmd.HttpResultEmpty as the message for an empty result.
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList) {
                callBack.onSuccess(dataList);
            }

            @Override
            public void onMapCallBack(Map<String, String> dataMap) {
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                onFailure(null, null); //获取数据失败
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

        if (activity != null) {
            activity.addRequrst(call);
        }
    }

    //获取会议未签到会员列表
    public static void GetMyMeetingNoSinginMemberList(BaseActivity activity, Call call, ResultArrayCallBack callBack)
    {

        // Handles replies exactly as the two list methods above do; only the call supplied by the
        // caller differs.
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList) {
                callBack.onSuccess(dataList);
            }

            @Override
            public void onMapCallBack(Map<String, String> dataMap) {
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                onFailure(null, null); //获取数据失败
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

        if (activity != null) {
            activity.addRequrst(call);
        }
    }

    //获取签到列表
    public static void GetSigninMeetingTicket(BaseActivity activity, Call call, ResultObjectCallBack callBack) {

        // Uses HttpObjectCallBack, so both an object reply and a list reply count as success and
        // reach onSuccess unconverted. The caller must check which type it received.
        call.enqueue(new HttpObjectCallBack(activity)
        {
            @Override
            public void onObjectCallBack(Object dataObject)
            {
                callBack.onSuccess(dataObject);
            }

            @Override
            public void onArrayCallBack(ArrayList dataList) {
                callBack.onSuccess(dataList);
            }

            @Override
            public void onMapCallBack(Map<String, Object> dataMap) {

                // "ret" is an Object in this map, but it is compared with equals in the same way
                // as in the String-valued maps.
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                onFailure(null, null); //获取数据失败
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

        if (activity != null) {
            activity.addRequrst(call);
        }
    }

    //获取收藏列表
    public static void GetMeetingFavoriteList(BaseActivity activity, Call call, ResultArrayCallBack callBack)
    {

        // Uses the same list contract as FetchMeeting, but skips handing the call to the activity
        // when activity is null.
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList) {
                callBack.onSuccess(dataList);
            }

            @Override
            public void onMapCallBack(Map<String, String> dataMap) {
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                onFailure(null, null); //获取数据失败
            }

            @Override
            public void onFailure(String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        });

        if (activity != null) {
            activity.addRequrst(call);
        }
    }


}
