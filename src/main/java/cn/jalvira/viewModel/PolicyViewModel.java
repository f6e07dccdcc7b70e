/*
 * Static helpers that each take a ready-built Retrofit Call, enqueue it with an anonymous
 * HttpCallBack or HttpObjectCallBack tied to the calling activity, and turn the reply into calls
 * on a caller-supplied result callback. A reply that arrives as a list is either passed through
 * unchanged or first converted to model objects by CmdPacketToModel or HotSearchEntity. A reply
 * that arrives as a map is read through its "ret" entry, which separates an empty result from
 * other outcomes. Some helpers also store a list on the application's m_IMCImpl or log a
 * StatService event, and most register the call with the activity through addRequrst after
 * enqueuing it.
 */
package cn.jalvira.viewModel;

import cn.jalvira.MyApplication;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseActivity1;
import cn.jalvira.common.base.BaseViewModel;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.HttpObjectCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HotSearchEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsPolicyAlert;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;

import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Every member is static and the class declares no fields, so helpers share state only through the
 * application object reached via the activity.
 */
public class PolicyViewModel extends BaseViewModel {
    /**
     * Enqueues first and registers afterwards, so the request is already under way when addRequrst
     * sees it. A null activity is passed on to HttpCallBack unchanged, and only the registration
     * step checks for null.
     */
    public static void FetchTypeNews(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList Objects) {
                // Raw array items become ImsNews models before delivery, so callers receive typed
                // objects rather than the list as it came off the wire.
                List<ImsNews> results = CmdPacketToModel.onFetchImsNews(Objects);
                callBack.onSuccess(results);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // A map reply means no list arrived. When "ret" equals Cmd.HttpResultEmpty, the
                // caller gets that same constant as the failure message, so it can tell an empty
                // result from other failures by comparing the message with Cmd.HttpResultEmpty.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    // Any other "ret" value goes to the inherited two-argument onFailure and does
                    // not call the caller's callback directly.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Forwards the base callback's string failure to the caller without changing it.
                callBack.onFailure(msg);
            }

        });
        // Adds the call to the activity's tracked requests. Skipped when no activity is given.
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same flow as FetchTypeNews, except the array is delivered raw with no ImsNews conversion, so
     * the element type is whatever HttpCallBack produced.
     */
    public static void FetchTypeNewses(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList Objects) {
                callBack.onSuccess(Objects);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same reply handling as FetchTypeNews, but list items are parsed with HotSearchEntity.parse
     * before delivery.
     */
    public static void FetchSearchUser(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList Objects) {

                List<HotSearchEntity> results = HotSearchEntity.parse(Objects);

                callBack.onSuccess(results);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Like FetchTypeNews, but the array goes through CmdPacketToModel.onFetchNewsInterpretation,
     * which still yields a list of ImsNews.
     */
    public static void FetchNewsInterpretation(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList Objects) {
                List<ImsNews> results = CmdPacketToModel.onFetchNewsInterpretation(Objects);
                callBack.onSuccess(results);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Raw-list counterpart of FetchNewsInterpretation: the array reaches onSuccess without
     * conversion.
     */
    public static void FetchNewsInterpretations(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList Objects) {
                callBack.onSuccess(Objects);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Uses HttpObjectCallBack, which has separate hooks for a single object and for a list. Both
     * are forwarded to the same onSuccess of a ResultObjectCallBack, so the receiver must check
     * which shape it got.
     */
    public static void FetchNewsDateils(final BaseActivity activity, Call call, final ResultObjectCallBack callBack) {
        call.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object Data) {
                callBack.onSuccess(Data);
            }

            @Override
            public void onArrayCallBack(ArrayList result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                // Map values are Objects here, so equals compares the stored value with
                // Cmd.HttpResultEmpty. A value of another type never matches and takes the generic
                // failure path.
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same steps as FetchNewsDateils. Only the Call supplied by the caller differs.
     */
    public static void FetchNewsInterpretationDateils(final BaseActivity activity, Call call, final ResultObjectCallBack callBack) {
        call.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object Data) {
                callBack.onSuccess(Data);
            }

            @Override
            public void onArrayCallBack(ArrayList result) {
                callBack.onSuccess(result);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Overload for BaseActivity1 whose body matches the BaseActivity overload below, so a change
     * to one should be made to both.
     */
    public static void FetchNewsAlertRecommend(final BaseActivity1 activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            // The raw list goes to m_IMCImpl.SetRecommendNewsList before onSuccess runs, so the
            // application-level store is updated first. Reaching it needs getApplication on the
            // activity, so this path needs a non-null activity.
            @Override
            public void onArrayCallBack(ArrayList newsAlertes) {
                ((MyApplication) activity.getApplication()).m_IMCImpl
                        .SetRecommendNewsList(newsAlertes);

                callBack.onSuccess(newsAlertes);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Empty and other map outcomes are handled as in FetchTypeNews, and nothing is
                // stored in those cases.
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * BaseActivity overload of the method above, with the same store-then-notify order.
     */
    public static void FetchNewsAlertRecommend(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList newsAlertes) {
                ((MyApplication) activity.getApplication()).m_IMCImpl
                        .SetRecommendNewsList(newsAlertes);

                callBack.onSuccess(newsAlertes);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Delivers ImsNewsAlert models converted by onFetchNewsAlert. Unlike FetchNewsAlertRecommend,
     * nothing is stored on the application.
     */
    public static void FetchNewsAlert(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList newsAlertes) {
                List<ImsNewsAlert> results = CmdPacketToModel.onFetchNewsAlert(newsAlertes);
                callBack.onSuccess(results);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Stores to the application like FetchNewsAlertRecommend, but on the policy-alert side.
     */
    public static void FetchProjectAlertRecommend(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList policyAlerts) {
                // Conversion comes first, so SetRecommendPolicyList receives the converted
                // ImsPolicyAlert list rather than the raw one, and the caller gets that same list
                // object afterwards.
                List<ImsPolicyAlert> imsPolicyAlertList = CmdPacketToModel.onFetchPolicyAlert(policyAlerts);

                ((MyApplication) activity.getApplication()).m_IMCImpl
                        .SetRecommendPolicyList(imsPolicyAlertList);

                callBack.onSuccess(imsPolicyAlertList);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same conversion as FetchProjectAlertRecommend without the application store.
     */
    public static void FetchProjectAlert(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList policyAlerts) {
                List<ImsPolicyAlert> imsPolicyAlertList = CmdPacketToModel.onFetchPolicyAlert(policyAlerts);
                callBack.onSuccess(imsPolicyAlertList);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Success only comes from a map reply, and the caller receives null because no payload is
     * passed on.
     */
    public static void AddFavorite(final BaseActivity activity, Call call, final ResultStringCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                // A list reply is treated as a failure for this request and goes to the generic
                // two-argument onFailure.
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The "collect" event is logged for every map reply, before the outcome is
                // checked, so failed attempts are counted as well.
                StatService.trackCustomKVEvent(activity, "collect", null);
                String ret = map.get("ret");
                // Cmd.HttpResultExecution and any unrecognised value fail. For example, ret
                // "exist" reaches onSuccess(null) exactly as "ok" does, so adding an item that is
                // already a favourite looks like a fresh add to the caller.
                if (ret.equals(Cmd.HttpResultExecution)) {
                    onFailure(null, null);
                } else if (ret.equals("exist")) {
                    callBack.onSuccess(null);
                } else if (ret.equals("ok")) {
                    callBack.onSuccess(null);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }

        });
    }

    /**
     * Success can arrive in two shapes: a list reply is delivered as a new empty list, and a map
     * whose "ret" is "ok" is delivered as null. Callers must accept both. "subscribeDel" is logged
     * whichever shape arrives.
     */
    public static void DeleteNewsAlert(final BaseActivity1 activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList Objects) {
                StatService.trackCustomKVEvent(activity, "subscribeDel", null);
                // The received list contents are discarded. An empty typed list stands for success
                // without data.
                List<ImsPolicyAlert> results = new ArrayList<>();
                callBack.onSuccess(results);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                StatService.trackCustomKVEvent(activity, "subscribeDel", null);
                // Checks run in a fixed order: the empty result first, then "ok", and anything
                // else goes to the generic failure.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    if (map.get("ret").equals("ok")) {
                        callBack.onSuccess(null);
                    } else {
                        onFailure(null, null);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }

        });
        if (activity!=null)
            activity.addRequrst(call);
    }


    /**
     * BaseActivity overload with the same steps as the BaseActivity1 version above.
     */
    public static void DeleteNewsAlert(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList Objects) {
                StatService.trackCustomKVEvent(activity, "subscribeDel", null);
                List<ImsPolicyAlert> results = new ArrayList<>();
                callBack.onSuccess(results);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                StatService.trackCustomKVEvent(activity, "subscribeDel", null);
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    if (map.get("ret").equals("ok")) {
                        callBack.onSuccess(null);
                    } else {
                        onFailure(null, null);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }

        });
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Only a list reply reaches onSuccess, and it is passed through raw. A map reply always fails:
     * with Cmd.HttpResultEmpty for the empty result, otherwise through the generic failure. This
     * includes a map whose "ret" is "ok". The "subscribe" event is logged on both shapes.
     */
    public static void AddNewsAlertHome(final BaseActivity1 activity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                StatService.trackCustomKVEvent(activity, "subscribe", null);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Logged before "ret" is checked, so the event also fires when the request ends in
                // failure.
                StatService.trackCustomKVEvent(activity, "subscribe", null);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * BaseActivity overload of AddNewsAlertHome with an identical body.
     */
    public static void AddNewsAlertHome(final BaseActivity activity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                StatService.trackCustomKVEvent(activity, "subscribe", null);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                StatService.trackCustomKVEvent(activity, "subscribe", null);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same handling as AddNewsAlertHome for a BaseActivity, including that only a list reply
     * succeeds.
     */
    public static void AddNewsAlert(final BaseActivity activity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                StatService.trackCustomKVEvent(activity, "subscribe", null);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // As in AddNewsAlertHome, the event is logged whatever the map says.
                StatService.trackCustomKVEvent(activity, "subscribe", null);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Same handling as AddNewsAlert and logs the same "subscribe" event name, so policy and news
     * subscriptions share one counter.
     */
    public static void AddPolicyAlert(final BaseActivity activity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                StatService.trackCustomKVEvent(activity, "subscribe", null);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                StatService.trackCustomKVEvent(activity, "subscribe", null);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Raw pass-through of the list. Unlike FetchNewsAlertRecommend, nothing is written to
     * m_IMCImpl.
     */
    public static void GetNewsRecommendList(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                callBack.onSuccess(arrayList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The empty result is reported as Cmd.HttpResultEmpty, so a screen can show an
                // empty state and not an error.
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Delivers the list unchanged. Map replies follow the shared empty-or-generic-failure rule.
     */
    public static void GetMyNewsAlertList(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                callBack.onSuccess(list);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Converts the array with CmdPacketToModel.onFetchPopCmdPacketToImsNews, so callers receive
     * ImsNews objects.
     */
    public static void GetPolicyNewsList(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList objects) {
                List<ImsNews> imsNewsList = CmdPacketToModel.onFetchPopCmdPacketToImsNews(objects);
                callBack.onSuccess(imsNewsList);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * Raw pass-through of the favourite list, with the same map-reply rule as the other list
     * fetches.
     */
    public static void GetFavoriteNewsList(final BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                callBack.onSuccess(arrayList);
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
        if (activity!=null)
            activity.addRequrst(call);
    }

    /**
     * A list reply counts as success with a null payload. The map path null-checks ret before each
     * comparison, so a reply with no "ret" entry falls to the generic failure and does not throw.
     */
    public static void DeleteMyFavourite(final BaseActivity activity, Call call, final ResultMapCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                callBack.onSuccess(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // "collectDel" is logged for every map reply, before the outcome is known.
                StatService.trackCustomKVEvent(activity, "collectDel", null);
                String ret = map.get("ret");
                // "Already Join" is reported with a fixed Chinese message meaning the deletion
                // failed, not the server's text. For example, a ret of null fails both guards and
                // reaches onFailure(null, null), while "ok" reaches onSuccess(null).
                if (ret != null && ret.equals("Already Join")) {
                    callBack.onFailure("删除失败");
                } else {
                    if (ret != null && ret.equals("ok")) {
                        callBack.onSuccess(null);
                    } else {
                        onFailure(null, null);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }
}
