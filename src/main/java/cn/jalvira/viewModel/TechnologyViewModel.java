/*
 * Wraps Retrofit calls for technology, expert, company and favorite requests. Each static method
 * enqueues the given call with an HttpCallBack or HttpObjectCallBack subclass and turns its
 * replies into the caller's result callback. In the fetch methods, array replies go to onSuccess,
 * either unchanged or after conversion by ImsCompany.parse or a CmdPacketToModel method. Map
 * replies with a ret equal to Cmd.HttpResultEmpty are reported as onFailure with that same value,
 * which lets callers tell an empty result from other errors; other statuses go to the inherited
 * two-argument onFailure. Every fetch method passes the call to activity.addRequrst after
 * enqueueing it, while the favorite add and delete methods do not.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.HttpObjectCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsCompany;
import cn.jalvira.model.ImsExpertInfo;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;

import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class TechnologyViewModel {
    /**
     * Passes an array reply through unchanged. call must be non-null, because enqueue is invoked
     * on it first. A null activity only skips the addRequrst registration.
     */
    public static void FetchTechnol(BaseActivity activity, retrofit2.Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList ps) {
                callBack.onSuccess(ps);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The map must carry a ret value, because equals is called on it directly. The
                // empty marker is forwarded as the failure message, and any other status is handed
                // to the two-argument onFailure inherited from HttpCallBack.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                    // Forwards the message as it arrives, null included.
                    callBack.onFailure(msg);
            }
        });
        if(activity!=null&&call!=null){
            activity.addRequrst(call);
        }
    }

    /**
     * Same flow as FetchTechnol, except that addRequrst is called without a null check, so
     * activity must be non-null.
     */
    public static void FetchExpert(BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList ps) {
                callBack.onSuccess(ps);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        activity.addRequrst(call);
    }
    /**
     * Parses an array reply with ImsCompany.parse, so the caller receives a List<ImsCompany>
     * instead of the raw ArrayList.
     */
    public static void FetchCompanyInfo(BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList ps) {
                List<ImsCompany> CInfo= ImsCompany.parse(ps);
                callBack.onSuccess(CInfo);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        activity.addRequrst(call);
    }
    /**
     * HttpObjectCallBack can deliver a single object or an array, and both go unchanged to the
     * same onSuccess. The caller must therefore check which type it received. The map values here
     * are Objects, but equals still compares ret with the empty marker.
     */
    public static void FetchExpertInfo(BaseActivity activity, Call call, final ResultObjectCallBack callBack) {
        call.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object o) {
                callBack.onSuccess(o);
            }

            @Override
            public void onArrayCallBack(ArrayList ps) {
                callBack.onSuccess(ps);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        activity.addRequrst(call);
    }
    /**
     * Like FetchExpertInfo, except that array replies are first converted to a List<CmdPacket> by
     * CmdPacketToModel.onFetchCmdPacket. Single-object replies still pass through unchanged.
     */
    public static void FetchTechnologyInfo(BaseActivity activity, Call call, final ResultObjectCallBack callBack) {
        call.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object o) {
                callBack.onSuccess(o);
            }

            @Override
            public void onArrayCallBack(ArrayList ps) {
                List<CmdPacket> packets=CmdPacketToModel.onFetchCmdPacket(ps);
                callBack.onSuccess(packets);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        activity.addRequrst(call);
    }
    /**
     * Reports only success or failure, and the success value is always null.
     */
    public static void AddFavorite(final BaseActivity activity, Call call, final ResultStringCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            // An array reply is not expected for this request, so it is turned into a failure
            // through the two-argument onFailure.
            @Override
            public void onArrayCallBack(ArrayList vs) {
                onFailure(null,null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The collect statistics event is recorded for every map reply, before the status
                // is checked and even when callBack is null. It therefore counts replies, not
                // successful additions.
                StatService.trackCustomKVEvent(activity, "collect", null);
                // callBack may be null. In that case the reply is consumed without any
                // notification, and onFailure below makes the same check.
                if (callBack != null) {
                    String ret = map.get("ret");
                    // Cmd.HttpResultExecution takes the failure path. Both "exist" and "ok" count
                    // as success, so adding an item that is already a favorite is not an error.
                    // Any other ret takes the failure path too.
                    if (ret.equals(Cmd.HttpResultExecution)) {
                        onFailure(null,null);
                    } else if (ret.equals("exist")) {
                        callBack.onSuccess(null);
                    } else if (ret.equals("ok")) {
                        callBack.onSuccess(null);
                    } else {
                        onFailure(null,null);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (callBack != null) {
                    callBack.onFailure(msg);
                }
            }
        });
    }

    /**
     * Mirrors AddFavorite for removal with the same ret handling: Cmd.HttpResultExecution and
     * unknown values fail, while exist and ok succeed with null. It records collectDel instead of
     * collect.
     */
    public static void DeleteFavorite(final BaseActivity activity, Call call, final ResultStringCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList vs) {
                onFailure(null,null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                StatService.trackCustomKVEvent(activity, "collectDel", null);
                if (callBack != null) {
                    String ret = map.get("ret");
                    if (ret.equals(Cmd.HttpResultExecution)) {
                        onFailure(null,null);
                    } else if (ret.equals("exist")) {
                        callBack.onSuccess(null);
                    } else if (ret.equals("ok")) {
                        callBack.onSuccess(null);
                    } else {
                        onFailure(null,null);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (callBack != null) {
                    callBack.onFailure(msg);
                }
            }
        });
    }

    /**
     * Converts array replies into a List<ImsExpertInfo> with CmdPacketToModel.onFetchExpert. The
     * collect event is recorded on both array and map replies, so empty and error replies are
     * counted too. addRequrst is skipped when activity is null.
     */
    public static void FetchFavoriteExpert(BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList ps) {
                StatService.trackCustomKVEvent(activity, "collect", null);
                List<ImsExpertInfo > imsExpertInfos= CmdPacketToModel.onFetchExpert(ps);
                callBack.onSuccess(imsExpertInfos);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                StatService.trackCustomKVEvent(activity, "collect", null);
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if(activity!=null){
      activity.addRequrst(call);
        }
    }
    /**
     * Same as FetchFavoriteExpert, except that the array reply reaches onSuccess unconverted.
     */
    public static void FetchFavoriteTechnology(BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList ps) {
                StatService.trackCustomKVEvent(activity, "collect", null);
                callBack.onSuccess(ps);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                StatService.trackCustomKVEvent(activity, "collect", null);
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if(activity!=null){
            activity.addRequrst(call);
        }
    }
}
