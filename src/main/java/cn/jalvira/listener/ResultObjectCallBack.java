package cn.jalvira.listener;

/**
 * Success carries the result as T; a raw callback gets an Object and must check its type.
 */
public abstract class ResultObjectCallBack<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(String result);
}
