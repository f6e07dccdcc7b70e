/*
 * Uses the same dispatch as the other HTTP callbacks, but maps arrive as Map<String, Object>. The
 * constructor keeps the caller's context as is.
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

public abstract class HttpCallBack1 implements Callback {

    /**
     * Shared by all instances; each constructor call overwrites it, even with null, and null turns
     * the toast off.
     */
    public static Context m_context;

//   1.ArrayList，执行 onArrayCallBack 回调函数
//     2.LinkedTreeMap,执行 onMapCallBack 回调函数
//     3.空或者其他，执行 onFailure 回调函数


    public HttpCallBack1(Context context) {
        m_context = context;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() == null) {
            onFailure(null, null);
            return;
        }
        // The class must match exactly, so an ArrayList subclass falls through to the failure
        // branch.
        if (response.body().getClass().equals(ArrayList.class)) {
            onArrayCallBack((ArrayList) response.body());
        } else if (response.body().getClass().equals(LinkedTreeMap.class)) {
            onMapCallBack((Map<String, Object>) response.body());
        } else onFailure(null, null);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t != null) {
            String error = t.getMessage();
            // Cancelled calls and closed sockets return before the toast and before
            // onFailure(String), so subclasses are never told.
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

    // 失败或者异常时的回调
    public abstract void onFailure(String result);
}
