/*
 * Dispatches a parsed Retrofit body by its runtime class: ArrayList goes to onArrayCallBack,
 * LinkedTreeMap goes to onMapCallBack, and any other non-null value goes to onObjectCallBack. A
 * null body, a network failure or an exception thrown inside onObjectCallBack all end on one path:
 * a toast when a context is stored, then onFailure(String). Errors whose message is exactly
 * "Canceled" or "Socket closed" are dropped without any callback.
 */
package cn.jalvira.listener;

import android.content.Context;

import cn.jalvira.utils.CMTool;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpObjectCallBack implements Callback {

    public static Context m_context;

//   1.ArrayList，执行 onArrayCallBack 回调函数
//     2.LinkedTreeMap,执行 onMapCallBack 回调函数
//     3.空，执行 onFailure 回调函数
//     4.其他，执行 onObjectCallBack 回调函数


    public HttpObjectCallBack(Context context) {
        if (context != null) {
            // Keeps the application context, not the caller's, in a field shared by every
            // instance; a null argument leaves the previous value.
            m_context = context.getApplicationContext();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() == null) {
            onFailure(null, null);
            return;
        }
        if (response.body().getClass().equals(ArrayList.class)) {
            onArrayCallBack((ArrayList) response.body());
        } else if (response.body().getClass().equals(LinkedTreeMap.class)) {
            onMapCallBack((Map<String, Object>) response.body());
        } else {
            // Only this branch is guarded; exceptions from the array or map callbacks propagate to
            // the caller of onResponse.
            try {
                onObjectCallBack(response.body());
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(null, null);
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t != null) {
            String error = t.getMessage();
            if (error != null && (error.equals("Canceled") || error.equals("Socket closed")))
                return;
        }
        if (m_context != null)
            CMTool.toast("网络请求异常，请稍后重试！");
        onFailure("网络请求异常，请稍后重试！");
    }


    // 结果为Map<String, Object>时回调
    public abstract void onMapCallBack(Map<String, Object> result);

    // 结果为ArrayList时回调
    public abstract void onArrayCallBack(ArrayList result);

    // 结果为object回调
    public abstract void onObjectCallBack(Object result);

    // 失败或者异常时的回调
    public abstract void onFailure(String result);
}
