/*
 * Generic helpers that enqueue a Retrofit call and adapt its response to one of several callback
 * types: raw lists, string or object maps, or single objects. Each method wraps the call in
 * HttpCallBack, HttpCallBack1 or HttpObjectCallBack, whose overridden methods receive the parsed
 * response, and then registers the call with the activity when one is given. The methods differ
 * mainly in how a map response is treated: as success data in FetchMap and FetchMapObject, or as
 * an error carrier in FetchList and FetchObject. GetString converts a run of angle-bracketed
 * key=value pairs into comma-separated quoted pairs.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseSearchActivity;
import cn.jalvira.common.base.BaseViewModel;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.HttpCallBack1;
import cn.jalvira.listener.HttpObjectCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultMapObjectCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.utils.Cmd;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class UtilModel extends BaseViewModel {
    /**
     * The list is passed on unparsed, so its element types depend on the server response.
     */
    public static void FetchList(final BaseActivity activity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> reponeMap) {
                // Map responses are errors here: the empty-result constant is passed as is, a
                // "ret" of "Error" forwards the map's "error" value, and any other "ret" value is
                // itself forwarded as the error text.
                if (reponeMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else if (reponeMap.get("ret").equals("Error")) {
                    callBack.onFailure(reponeMap.get("error"));
                } else {
                    callBack.onFailure(reponeMap.get("ret"));
                }
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        });
        // Registration is skipped for a null activity, although the same activity was already
        // passed to HttpCallBack above.
        if (activity != null) {
            activity.addRequrst(call);
        }
    }

    public static void FetchMap(final BaseActivity activity, Call call, final ResultStringCallBack callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                // Only map responses count as success; an array goes to HttpCallBack's
                // two-argument failure handler.
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> reponeMap) {
                if (callBack != null) {
                    // The whole map, including its "ret" entry, is the success payload, so callers
                    // must check "ret" themselves.
                    callBack.onSuccess(reponeMap);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }
        });
        if (activity != null) {
            activity.addRequrst(call);
        }
    }

    public static void FetchMapObject(final BaseActivity activity, Call call, final ResultMapObjectCallBack callBack) {
        // This overload uses HttpCallBack1, whose map callback carries Object values, and unlike
        // the ResultMapCallBack overload it does not check callBack for null.
        call.enqueue(new HttpCallBack1(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String ,Object> reponeMap) {
                callBack.onSuccess(reponeMap);
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        });
        if (activity != null) {
            activity.addRequrst(call);
        }
    }

    public static void FetchMapObject(final BaseActivity activity, Call call, final ResultMapCallBack callBack) {
        // Differs from the overload above by its callback type and by using HttpObjectCallBack; a
        // null callBack is tolerated here.
        call.enqueue(new HttpObjectCallBack(activity) {

            @Override
            public void onArrayCallBack(ArrayList list) {
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, Object> reponeMap) {
                if (callBack != null) {
                    callBack.onSuccess(reponeMap);
                }
            }

            @Override
            public void onObjectCallBack(Object object) {

            }


            @Override
            public void onFailure(String error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }
        });
        if (activity != null) {
            activity.addRequrst(call);
        }
    }


    /**
     * Same as the BaseActivity version except that "Error" gets no special case: the "ret" text
     * itself is passed as the error.
     */
    public static void FetchList(final BaseSearchActivity activity, Call call, final ResultArrayCallBackNew callBack) {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> reponeMap) {
                if (reponeMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    callBack.onFailure(reponeMap.get("ret"));
                }
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        });
        if (activity != null) {
            activity.addRequrst(call);
        }
    }


    // 为获取单个返回参数提供的解析类
    public static void FetchObject(final BaseActivity activity, Call call, final ResultObjectCallBack callBack) {
        call.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object object) {
                // Both a single object and a list count as success, so callers must check the
                // runtime type of what they receive.
                callBack.onSuccess(object);
            }

            @Override
            public void onArrayCallBack(ArrayList list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, Object> reponeMap) {
                if (reponeMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    // "ret" is an Object in this map, so it is turned into text with toString
                    // before being reported.
                    callBack.onFailure(reponeMap.get("ret").toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        });
        if (activity != null) {
            activity.addRequrst(call);
        }
    }

    // 将 <key=value> 形式的字符串转成 "key":"value" 的逗号分隔串
    private static String GetString(String xmlString) {
        // Empty input, or input with no closing bracket, returns the empty string.
        String ret = "";
        StringBuilder buffer = new StringBuilder();
        int m_flag = 0;
        int m_single = 0;
        int m_begin = 0;
        String m_loc = "";
        for (int i = 0; i < xmlString.length(); i++) {
            char ch = xmlString.charAt(i);
            // A '<' starts a new pair only at the very start or straight after a '>', so a '<'
            // inside a value is kept as text.
            if (ch == '<' && (i == 0 || xmlString.charAt(i - 1) == '>')) {
                m_begin = i + 1;
                m_flag = 0;
            } else if (ch == '=' && m_single == 0) {
                // m_flag counts characters from m_begin through the current one, so m_begin +
                // m_flag - 1 equals i and the substring ends just before this character.
                m_loc = xmlString.substring(m_begin, m_begin + m_flag - 1);
                m_begin = i + 1;
                m_flag = 0;
                m_single = 1;
            } else if (ch == '>') {
                m_single = 0;
                // Example: for "<a=1><b=2>" the key "a" is cut at i=2 and the value "1" at i=4,
                // giving "a":"1", then "b":"2", each followed by a comma.
                buffer.append("\"" + m_loc + "\":\"" + xmlString.substring(m_begin, m_begin + m_flag - 1) + "\",");
            }
            m_flag++;
        }
        // The trailing comma is dropped, so the example yields "a":"1","b":"2".
        if (buffer.length() > 0) {
            ret = buffer.substring(0, buffer.length() - 1);
        }
        return ret;
    }
}
