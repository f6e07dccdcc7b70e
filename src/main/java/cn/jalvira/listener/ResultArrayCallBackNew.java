package cn.jalvira.listener;

import java.util.ArrayList;

/**
 * Same as ResultArrayCallBack, except success requires a concrete ArrayList.
 */
public abstract class ResultArrayCallBackNew {

    public abstract void onSuccess(ArrayList list);

    public abstract void onFailure(String result);
}
