/*
 * Enqueues a caller-built Retrofit call and forwards its outcome. An array body goes to onSuccess
 * unchanged. A map with ret equal to Cmd.HttpResultEmpty becomes onFailure(Cmd.HttpResultEmpty),
 * other maps go to HttpCallBack's two-argument onFailure, and transport errors pass their message
 * on.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.utils.Cmd;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class DayListenViewModel {


    public static void FetchDayListen(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if(map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else{
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String httpFailureMsg) {
                callBack.onFailure(httpFailureMsg);
            }
        });
        // baseActivity is dereferenced without a check, so callers must pass a non-null activity.
        baseActivity.addRequrst(call);
    }
}
