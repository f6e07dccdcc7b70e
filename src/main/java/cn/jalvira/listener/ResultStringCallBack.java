/*
 * Success delivers a map of string values; failure delivers a message string.
 */
package cn.jalvira.listener;

import java.util.Map;

public abstract class ResultStringCallBack {

    public abstract void onSuccess(Map<String, String> result);

    public abstract void onFailure(String result);
}
