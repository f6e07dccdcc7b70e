/*
 * Sends a news request and turns each XML string of an array response into an ImsNews object,
 * delivering the whole list to the callback. An empty-result map is reported as that constant, and
 * other map responses go to HttpCallBack's two-argument failure handler. The call is registered
 * with the activity after being enqueued.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseViewModel;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

//获取头条新闻的ViewModel类
public class TopNewsViewModel extends BaseViewModel {

    //获取页面请求渲染数据方法，传参1为activity、2为请求，3为响应解析
    public  static void FetchTopNews(final BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList list) {
                List<ImsNews> newsList = new ArrayList<ImsNews>();
                for (int i = 0; i < list.size(); i++) {
                    String xml = (String) list.get(i);
                    CmdPacket cmd = new CmdPacket();
                    cmd.SetString(xml);
                    // The second constructor argument is false for every news item fetched here.
                    newsList.add(new ImsNews(cmd, false));
                }
                callBack.onSuccess(newsList);
            }
            @Override
            public void onMapCallBack(Map<String, String> reponeMap) {
                // A "ret" equal to the empty-result constant means no news, reported as failure
                // with that constant so callers can tell it from other errors.
                if (reponeMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        });
        // 将创建好的网络请求交给activity管理
        activity.addRequrst(call);
    }



}
