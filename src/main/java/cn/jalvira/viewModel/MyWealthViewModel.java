/*
 * Static helpers that enqueue wallet requests and turn each list reply into typed entries. Each
 * element is read as a String, loaded into a new CmdPacket, and wrapped in a MyWealthEntity or a
 * RedEnvelopeGetMoney, keeping the list order. A map reply whose "ret" equals Cmd.HttpResultEmpty
 * fails with that constant as the message, and any other map reply goes to the inherited
 * two-argument failure handler. The methods differ in whether the call reaches the activity.
 * FetchMyMoney checks for null first, FetchEncashmentInfoList and FetchEncashmentInfoView always
 * call addRequrst, and FetchAddEncashmentInfo never does.
 */
package cn.jalvira.viewModel;

import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseViewModel;
import cn.jalvira.listener.HttpCallBack;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.MyWealthEntity;
import cn.jalvira.model.RedEnvelopeGetMoney;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MyWealthViewModel extends BaseViewModel
{
    public static void FetchMyMoney(BaseActivity activity, Call call, ResultArrayCallBack resultArrayCallBack)
    {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList)
            {
                // The new list follows reply order. Three strings in dataList give three
                // MyWealthEntity objects at indices 0 to 2. An empty reply gives an empty list,
                // which is still delivered through onSuccess, not as a failure.
                List<MyWealthEntity> tempList = new ArrayList<>();

                for(int i = 0; i < dataList.size(); i++)
                {
                    // Each element must be a String, or the cast throws ClassCastException.
                    String tempString = (String)dataList.get(i);
                    // A new CmdPacket is made for each element, and SetString loads it before
                    // MyWealthEntity is built from it.
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(tempString);

                    MyWealthEntity MyWealthEntity = new MyWealthEntity(cmdPacket);

                    tempList.add(MyWealthEntity);
                }
                resultArrayCallBack.onSuccess(tempList);

            }

            @Override
            public void onMapCallBack(Map<String,String> dataMap)
            {
                // An empty result is reported with Cmd.HttpResultEmpty as the message, so the
                // caller can tell it apart from other failures.
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty))
                {
                    resultArrayCallBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    {
                    onFailure(null, null); //获取数据失败
                }
            }

            @Override
            public void onFailure(String errorMsg)
            {
                resultArrayCallBack.onFailure(errorMsg);
            }
        });

        // A null activity is allowed; the call is then not registered with any activity.
        if (activity != null) {
            activity.addRequrst(call);
        }

    }


    /**
     *  我的钱包绑定用户信息
     * @param activity
     * @param call
     * @param resultArrayCallBack
     */
    public static void FetchAddEncashmentInfo(BaseActivity activity, Call call, ResultArrayCallBack resultArrayCallBack)
    {
        // The call is enqueued but never passed to addRequrst, so activity is used only to build
        // the wrapper.
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList)
            {
                // Converts each element the same way FetchMyMoney does. The variable declared
                // before the loop only holds the most recent entity; every entity is already in
                // tempList.
                List<MyWealthEntity> tempList = new ArrayList<MyWealthEntity>();
                MyWealthEntity MyWealthEntity=null;
                for(int i = 0; i < dataList.size(); i++)
                {
                    String tempString = (String)dataList.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(tempString);
                    MyWealthEntity = new MyWealthEntity(cmdPacket);
                    tempList.add(MyWealthEntity);
                }

                resultArrayCallBack.onSuccess(tempList);

            }

            @Override
            public void onMapCallBack(Map<String,String> dataMap)
            {
                // An empty result fails with Cmd.HttpResultEmpty; any other map reply takes the
                // two-argument failure path.
                if(dataMap.get("ret").equals(Cmd.HttpResultEmpty)) {
                    resultArrayCallBack.onFailure(Cmd.HttpResultEmpty);
                }
                else
                    {
                    onFailure(null, null); //获取数据失败
                }
            }

            @Override
            public void onFailure(String errorMsg)
            {
                resultArrayCallBack.onFailure(errorMsg);
            }
        });

    }

    /**
     * 获取信息请求
     * @param activity
     * @param call
     * @param resultArrayCallBack
     */
    public static void FetchEncashmentInfoList(BaseActivity activity, Call call, ResultArrayCallBack resultArrayCallBack)
    {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList)
            {
                // Builds RedEnvelopeGetMoney entries instead of MyWealthEntity. Each string
                // becomes one CmdPacket and one entry, in reply order, so two strings give a
                // two-element list.
                List<RedEnvelopeGetMoney> tempList = new ArrayList<RedEnvelopeGetMoney>();
                RedEnvelopeGetMoney redEnvelopeGetMoney = null;
                for(int i = 0; i < dataList.size(); i++)
                {
                    String tempString = (String)dataList.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(tempString);
                    redEnvelopeGetMoney = new RedEnvelopeGetMoney(cmdPacket);
                    tempList.add(redEnvelopeGetMoney);
                }
                resultArrayCallBack.onSuccess(tempList);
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
            public void onFailure(String errorMsg)
            {
                resultArrayCallBack.onFailure(errorMsg);
            }
        });
        // The call is handed over with no null check, so activity must be non-null for this
        // method.
        activity.addRequrst(call);
    }

    /**
     * Handles replies exactly as FetchEncashmentInfoList does; only the call supplied by the
     * caller differs.
     */
    public static void FetchEncashmentInfoView(BaseActivity activity, Call call, ResultArrayCallBack resultArrayCallBack)
    {
        call.enqueue(new HttpCallBack(activity)
        {
            @Override
            public void onArrayCallBack(ArrayList dataList)
            {
                List<RedEnvelopeGetMoney> tempList = new ArrayList<RedEnvelopeGetMoney>();
                RedEnvelopeGetMoney redEnvelopeGetMoney = null;
                for(int i = 0; i < dataList.size(); i++)
                {
                    String tempString = (String)dataList.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(tempString);
                    redEnvelopeGetMoney = new RedEnvelopeGetMoney(cmdPacket);
                    tempList.add(redEnvelopeGetMoney);
                }
                resultArrayCallBack.onSuccess(tempList);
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
            public void onFailure(String errorMsg)
            {
                resultArrayCallBack.onFailure(errorMsg);
            }
        });
        // This method has the same non-null requirement on activity as FetchEncashmentInfoList.
        activity.addRequrst(call);
    }

}
