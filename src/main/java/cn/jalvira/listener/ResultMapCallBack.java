/*
 * Delivers a map with object values on success, or an error message.
 */
package cn.jalvira.listener;

import java.util.Map;

public abstract class ResultMapCallBack {

    public abstract void onSuccess(Map<String, Object> result);

    public abstract void onFailure(String result);
}
