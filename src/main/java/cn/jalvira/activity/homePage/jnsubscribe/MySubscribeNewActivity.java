/*
 * Shows the subscriptions stored for the current user id in a list and lets the user open, act on
 * or add one. loadData and an EventBus string message both call GetMyNewsAlert, which requests the
 * list and refills mlists, the list the adapter was built on, then switches between the list and
 * the empty view. A tap opens the news list for that subscription, and a long press hands the row
 * to the adapter's showMore. Both the empty-view button and the right title image start
 * AddSubscribeActivity for a result.
 */
package cn.jalvira.activity.homePage.jnsubscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MySubscribeNewAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.UserSubscription;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.VibrateHelp;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * @description：我的订阅
 */

public class MySubscribeNewActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult by both the empty-view button and the right
     * title image when opening AddSubscribeActivity.
     */
    public static final int REQUEST_CODE = 100;

    private BaseActivity m_context;
    private MyApplication m_application;

    private PullRefreshListView m_listView;
    private LinearLayout m_lLEmptyView;
    private Button m_btnSubscribe;
    private MySubscribeNewAdapter m_adapter;

    /**
     * Backing list given to m_adapter in initViews; GetMyNewsAlert clears and refills this same
     * object instead of assigning a new one, so notifyDataSetChanged shows the new rows.
     */
    private List<UserSubscription> mlists=new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_subscribe_new;
    }

    @Override
    protected void initVariables() {
        this.m_context=this;
        this.m_application=(MyApplication)this.getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setTitle("我的订阅");
        this.setShowRight1Image(true);
        this.setResourceRight1Image(R.mipmap.icon_add);

        m_listView=(PullRefreshListView)getViewById(R.id.list_view);
        m_lLEmptyView=(LinearLayout)getViewById(R.id.ll_empty);
        m_btnSubscribe=(Button)getViewById(R.id.btn_subscribe);
        // Pull-to-refresh and load-more are both off; the list only reloads through loadData or
        // the refresh event.
        m_listView.setPullRefreshEnable(false);
        m_listView.setPullLoadEnabled(false);

        m_btnSubscribe.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent=new Intent(m_context,AddSubscribeActivity.class);
                startActivityForResult(intent,REQUEST_CODE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_adapter=new MySubscribeNewAdapter(m_context,mlists, R.layout.item_my_subscribe_new);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Posts a HidePopEntity carrying "-1" on the default EventBus before navigating;
                // the long-press handler posts the same event.
                EventBus.getDefault().post(new HidePopEntity("-1"));

                UserSubscription userSubscription = mlists.get(position);
                Intent intent = new Intent(m_context, SubscribeJnNewsListActivity.class);
                // The target screen receives the subscription id, region name, type name and a
                // fixed title as extras under these keys.
                intent.putExtra("id", userSubscription.id);
                intent.putExtra("region", userSubscription.regionName);  //地区
                intent.putExtra("type", userSubscription.typeName);
                intent.putExtra("title","政策订阅");
                jumpActivity(intent);
            }
        });
        m_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Vibration with argument 60 as feedback; returning true below consumes the long
                // press, so no item click follows it.
                VibrateHelp.vSimple(m_context,60);
                EventBus.getDefault().post(new HidePopEntity("-1"));
                View layConttent=view.findViewById(R.id.card_view);
                UserSubscription userSubscription = mlists.get(position);
                // Passes the row's card_view child together with the subscription and its position
                // so the adapter can act on that row.
                m_adapter.showMore(layConttent,userSubscription,position);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the exact message "刷新我的订阅" triggers a reload; any other string or null is ignored. This
     * path shows a progress dialog that GetMyNewsAlert's callbacks dismiss.
     */
    @Subscribe
    public void onEventMainThread(String szMsg){
        if(szMsg!=null && szMsg.equals("刷新我的订阅")){
            CMTool.progressDialogShow(m_context, "正在加载...", false);
            GetMyNewsAlert();
        }
    }

    public void GetMyNewsAlert(){
        // The id is read as an int with default 0 and turned into a string, so with no stored id
        // the request is made for "0".
        String szUserId= SetMgr.GetInt("user_id",0)+"";

        Call<List<UserSubscription>> call=UtilHttpRequest.getINewsResources().getSubscriptionlist(szUserId);

        UtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList mList) {
                // Replaces the contents rather than appending, so repeated loads never duplicate
                // rows.
                mlists.clear();
                mlists.addAll(mList);
                m_adapter.notifyDataSetChanged();

                // An empty result hides the list and shows the empty view with its subscribe
                // button; a non-empty one does the reverse.
                if (mlists.size() <= 0) {
                    m_lLEmptyView.setVisibility(View.VISIBLE);
                    m_listView.setVisibility(View.GONE);
                } else {
                    m_lLEmptyView.setVisibility(View.GONE);
                    m_listView.setVisibility(View.VISIBLE);
                }
                CMTool.progressDialogDismiss();
                updateSuccessView();
            }

            @Override
            public void onFailure(String model) {
                // A failed request is shown the same way as an empty list. The dialog is dismissed
                // on both paths, including loads started from loadData, which shows no dialog
                // itself.
                m_lLEmptyView.setVisibility(View.VISIBLE);
                m_listView.setVisibility(View.GONE);
                CMTool.progressDialogDismiss();
                updateSuccessView();
            }

        });
    }

    @Override
    protected void loadData() {
        // Initial load; unlike the EventBus path it shows no progress dialog.
        GetMyNewsAlert();
    }

    @Override
    public void action_Right1Image(View v) {

        // Same navigation as the empty-view button, reached from the add icon set as the right
        // title image in initViews.
        Intent intent = new Intent(m_context, AddSubscribeActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

}
