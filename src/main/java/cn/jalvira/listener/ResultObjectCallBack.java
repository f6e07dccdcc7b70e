package cn.jalvira.listener;

/**
 * Success carries an untyped result; callers must check its type.
 */
public abstract class ResultObjectCallBack {

    public abstract void onSuccess(Object result);

    public abstract void onFailure(String result);
}
