/*
 * Static helpers that enqueue a coin request and convert a list reply into ImsMyCoin objects
 * through CmdPacketToModel.OnfechCoin before passing it to the caller's ResultArrayCallBack. A map
 * reply whose "ret" equals Cmd.HttpResultEmpty fails with that constant as the message. Any other
 * map reply goes to the inherited two-argument failure handler. Both methods enqueue first and
 * then call addRequrst with no null check, so the activity must not be null.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseViewModel;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsMyCoin;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MyCoinModel extends BaseViewModel
{

    public static void FetchCoinList(BaseActivity activity, Call call, ResultArrayCallBack resultArrayCallBack)
    {
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList dataList) {
                // The caller receives the converted List<ImsMyCoin>, never the raw reply elements.
                List<ImsMyCoin> imsMyCoinList = CmdPacketToModel.OnfechCoin(dataList);
                resultArrayCallBack.onSuccess(imsMyCoinList);
            }
            @Override
            public void onMapCallBack(Map<String,String> dataMap)
            {
                // The if/else has the same effect as the early return used in other view models:
                // only one of the two failure routes runs for a given map reply.
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    resultArrayCallBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    {
                    onFailure(null, null); //获取数据失败
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                resultArrayCallBack.onFailure(errorMsg);
            }
        });

        activity.addRequrst(call);

    }

    /**
     * Handles replies exactly as FetchCoinList does; only the call supplied by the caller differs.
     */
    public static void FetchCoinShow(BaseActivity activity, Call call, ResultArrayCallBack resultArrayCallBack)
    {

        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList dataList)
            {
                List<ImsMyCoin> imsMyCoinList = CmdPacketToModel.OnfechCoin(dataList);
                resultArrayCallBack.onSuccess(imsMyCoinList);
            }

            @Override
            public void onMapCallBack(Map<String,String> dataMap)
            {
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    resultArrayCallBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    {
                    onFailure(null, null); //获取数据失败
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                resultArrayCallBack.onFailure(errorMsg);
            }
        });

        activity.addRequrst(call);

    }

}
