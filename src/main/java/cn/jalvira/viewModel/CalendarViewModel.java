/*
 * Enqueues a caller-built Retrofit call and turns its outcome into a ResultArrayCallBack result.
 * An array body is passed to onSuccess unchanged. A map whose "ret" equals Cmd.HttpResultEmpty
 * becomes onFailure(Cmd.HttpResultEmpty), and other maps go to HttpCallBack's two-argument
 * onFailure. Transport errors forward their message.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseViewModel;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.utils.Cmd;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class CalendarViewModel extends BaseViewModel {

    public static void FetchPolicyNoticeList(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){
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
        // No null check here, so baseActivity must be non-null; the call is registered only after
        // it has been enqueued.
        baseActivity.addRequrst(call);
    }
}
