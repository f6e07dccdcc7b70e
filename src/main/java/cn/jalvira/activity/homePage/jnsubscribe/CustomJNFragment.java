/*
 * Lets the user pick a region and a policy type from two flow-laid-out tag lists and submit them
 * as a subscription. The adapter click callbacks store the choices in m_szArea and m_szType, and
 * reset clears both. Confirm enforces a local limit of 10 subscriptions, requires both choices,
 * and uses m_bClick to block repeat submits until the server replies. The reply code selects a
 * dialog; on success an event is posted and the host activity closes.
 */
package cn.jalvira.activity.homePage.jnsubscribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.FlowTextAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.UserSubscription;
import cn.jalvira.utils.FlowLayoutManager;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class CustomJNFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The host activity must be a BaseActivity, or this cast fails.
     */
    private BaseActivity         m_context;
    private MyApplication        m_application;

    private RecyclerView         m_recycler1;
    private RecyclerView         m_recycler2;
    private Button               m_btnReset;
    private Button               m_btnConfirm;

    private boolean              m_bSubscribe;

    private String               m_area1[]    = {"中央","山东","济宁"};
    /**
     * The type options. The tapped name is stored unchanged, so picking "全部" sends "全部" as the
     * type name.
     */
    private String               m_type3[]    = {"全部","税收政策","土地政策","科技政策","人才政策","财政金融政策","信用政策","双创政策","产业政策","其他政策"};

    private FlowTextAdapter      m_adapterAre;
    private FlowTextAdapter      m_adapterType;

    /**
     * Backs the type adapter and is refilled in place, so the adapter keeps the same list object.
     */
    private List<String >        m_listType = new ArrayList<>();

    private String               m_szArea = "";
    private String               m_szType = "";
    /**
     * True while a subscription request is pending; Confirm ignores taps until a callback clears
     * it.
     */
    private boolean              m_bClick = false;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_custom_jn;
    }

    @Override
    protected void initVariables() {
        m_context = (BaseActivity) getActivity();
        m_application = (MyApplication) m_context.getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_recycler1 = (RecyclerView) getViewById(R.id.recycler_1);
        m_recycler2 = (RecyclerView) getViewById(R.id.recycler_2);
        m_btnReset = (Button) getViewById(R.id.btn_reset);
        m_btnConfirm = (Button) getViewById(R.id.btn_confirm);

        m_btnReset.setOnClickListener(this);
        m_btnConfirm.setOnClickListener(this);

        initRecyclerView();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void initRecyclerView() {

        m_adapterAre = new FlowTextAdapter(Arrays.asList(m_area1),m_context);
        FlowLayoutManager flowLayout = new FlowLayoutManager(m_context,true);
        m_recycler1.setLayoutManager(flowLayout);
        m_recycler1.setAdapter(m_adapterAre);

        m_adapterType = new FlowTextAdapter(m_listType,m_context);
        // Each RecyclerView needs its own layout manager, because one instance cannot be attached
        // to two views.
        flowLayout = new FlowLayoutManager(m_context,true);
        m_recycler2.setLayoutManager(flowLayout);
        m_recycler2.setAdapter(m_adapterType);

        reset();

        m_adapterAre.setClick(new FlowTextAdapter.Click() {
            @Override
            public void click(String name) {
                // Choosing a region refills the type list and resets the type adapter's selection
                // display.
                m_szArea = name.equals("全部")?"":name;
                m_listType.clear();
                m_listType.addAll(Arrays.asList(m_type3));
                m_adapterType.reset();
            }
        });

        m_adapterType.setClick(new FlowTextAdapter.Click() {
            @Override
            public void click(String name) {
                m_szType = name;
            }
        });
    }

    private void reset() {
        m_adapterAre.reset();
        m_adapterType.reset();

        m_listType.clear();
        m_listType.addAll(Arrays.asList(m_type3));
        m_adapterType.reset();

        m_szArea = "";
        m_szType = "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_confirm:
                Confirm();
                break;
        }
    }

    private void Confirm() {

        if (!m_bClick) {
            // The limit is checked against locally stored marks. At 10 or more, the screen closes
            // without sending a request.
            List strList = m_application.m_IMCImpl.GetNewsAlertMark();
            //最多可以关注10条
            if (strList.size() >= 10) {
                toast("最多可以订阅10条");
                m_context.finish();
                return;
            }

            // Empty strings mean nothing has been picked yet.
            if (m_szArea.equals("")) {
                toast("请选择地域");
                return;
            }

            if (m_szType.equals("")) {
                toast("请选择类型");
                return;
            }

            m_bSubscribe = true;
            UserSubscription subscription = new UserSubscription();
            subscription.regionName = m_szArea;
            subscription.typeName = m_szType;
            AddNewsAlertNew(subscription);

            // Set after the request is issued, so further taps do nothing until a callback resets
            // it.
            m_bClick = true;
        }
    }


    public void AddNewsAlertNew(UserSubscription subscription) {
        // Falls back to user id 0 when none is stored, and the id is sent as text.
        int userId = SetMgr.GetInt("user_id",0);
        Call<Object> call = UtilHttpRequest.getINewsResources().addSubscription(userId + "",subscription.regionName,subscription.typeName);
        UtilModel.FetchMap(m_context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String strRet = map.get("ret");
                // "ok" means the subscription was added, "-4" a duplicate subscription, and "-5"
                // that the server-side limit was reached.
                if (strRet.equals("ok")){
                    SubScribeAlertDialog();
                }else if (strRet.equals("-4")){
                    UNSubScribeAlertDialog();
                }else if (strRet.equals("-5")){
                    MostSubScribeAlertDialog();
                }else {
                    toast("订阅失败");
                }
                // Cleared on every reply so the user can submit again.
                m_bClick = false;
            }

            @Override
            public void onFailure(String err) {
                m_bClick = false;
                toast("订阅失败");
            }
        });
    }


    public void SubScribeAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage("成功添加订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Posts a String event, which any subscriber taking a String parameter receives,
                // and then closes this screen.
                EventBus.getDefault().post("刷新我的订阅");
                m_context.finish();
            }
        });
        // Not cancelable, so only the button dismisses the dialog.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public void UNSubScribeAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public void MostSubScribeAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage("最多可以订阅10条");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_context.finish();
                // Uses the reverse slide so the closing screen animates back the way it came.
                m_context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
}
