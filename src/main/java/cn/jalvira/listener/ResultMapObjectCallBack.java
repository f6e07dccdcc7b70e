/*
 * Same contract: a Map<String, Object> on success, otherwise a failure message.
 */
package cn.jalvira.listener;

import java.util.Map;

public abstract class ResultMapObjectCallBack {

    public abstract void onSuccess(Map<String, Object> result);

    public abstract void onFailure(String result);
}
