/*
 * Same as the List callback, but success delivers a concrete ArrayList.
 */
package cn.jalvira.listener;

import java.util.ArrayList;

public abstract class ResultArrayCallBackNew<T> {

    public abstract void onSuccess(ArrayList<T> list);

    public abstract void onFailure(String result);
}
