/*
 * Enqueues a caller-built Retrofit call for a favourites list and passes an array body straight to
 * onSuccess. A map whose ret equals Cmd.HttpResultEmpty becomes onFailure(Cmd.HttpResultEmpty),
 * and other maps go to HttpCallBack's two-argument onFailure. The call is registered with the
 * activity only when one is given.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.utils.Cmd;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class EntreViewModel {


    //获取常用入口列表
    public static void FetchFavoriteEntre(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){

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
        // A null activity skips only this registration; the request has already been enqueued.
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }
    }
}
