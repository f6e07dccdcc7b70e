/*
 * Enqueues a caller-built call for main page ads and then registers it with the activity. All
 * three response handlers have empty bodies, so the ResultArrayCallBack argument is never invoked.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseViewModel;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBack;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class HomePageADModel extends BaseViewModel{

    /**
     * Instance field, starting as an empty string; the static method below does not read it.
     */
    public String m_strMeetingID = "";

    public static void FetchMainPageAD(BaseActivity baseActivity, Call call, final ResultArrayCallBack callBack){

        call.enqueue(new HttpCallBack(baseActivity){

            @Override
            public void onArrayCallBack(ArrayList list) {

            }

            @Override
            public void onMapCallBack(Map<String, String> map) {

            }

            @Override
            public void onFailure(String httpFailureMsg) {

            }
        });

        // baseActivity is dereferenced without a null check, so it must be non-null.
        baseActivity.addRequrst(call);

    }


}
