/*
 * Shows one home-page list chosen by the "title" argument: a policy-interpretation news list, a
 * business-policy news list or a project-calendar list. The rows are first filled from the JSON
 * cached under the title in SetMgr, then refetched over the network, and a non-empty successful
 * fetch replaces both the rows and the cache. Tapping a row opens a detail activity whose class
 * and extras depend on the title. The fragment also listens on EventBus for a refresh string and
 * refetches only after the first fetch has finished and the list is empty.
 */
package cn.jalvira.activity.homePage.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.CalendarDetailActivity;
import cn.jalvira.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.adapter.HomePagerAdapter1;
import cn.jalvira.adapter.HomePagerAdapter2;
import cn.jalvira.adapter.HomePagerAdapter3;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.Click;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 综合信息1--HomePage1Fragment
 */
public class HomePage1Fragment extends Fragment {

    /**
     * Created in initList for the matched title and stays null when the title matches none of the
     * three cases.
     */
    private RecyclerView.Adapter m_adapter;
    private RecyclerView m_recyclerhome;

    private Context m_context;
    private MyApplication m_application;

    private String m_title="";
    /**
     * Shared by the adapter, the click handlers and the fetch callbacks. initList replaces it with
     * the cached list, after which initData only clears and refills it in place, so the index a
     * handler receives refers to the same object the adapter was built with.
     */
    private List<Object> m_lists = new ArrayList<>();

    /**
     * Becomes false once either fetch callback runs, whatever the outcome. Until then refresh
     * events are ignored, so a refresh cannot start a second fetch while the first one is still
     * pending.
     */
    private boolean m_isFirstRun=true;//第一次进入不执行刷新

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context=getActivity();
        m_application= (MyApplication) getActivity().getApplication();
        // The title picks the cache key, the list type, the adapter, the click target and the
        // request. Without the argument it stays "" and none of the switch cases match.
        if(getArguments()!=null &&!getArguments().equals("")){
            m_title=getArguments().getString("title");
        }
        // onCreateView runs again each time the view is rebuilt while the same fragment instance
        // lives on, and EventBus throws if a subscriber registers twice, hence the check.
        // Unregistering waits for onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return inflater.inflate(R.layout.fragment_home_page1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The recycler must be found before initList configures it, and initList must build
        // m_adapter before initData, because its callbacks call notifyDataSetChanged on that
        // adapter.
        m_recyclerhome = (RecyclerView)view.findViewById(R.id.recycler_home);

        initList();
        initData();

    }

    /**
     * 初始化列表
     */
    private void initList() {

        // Each title keeps its own cached JSON under its own key; when nothing is stored the "[]"
        // default stands for an empty JSON array.
        String json = SetMgr.GetString(m_title, "[]");
        switch (m_title){
            case "政策解读":
                m_lists = JsonUtil.convertJsonToList(json, new TypeToken<List<ImsNews>>() {}.getType());
                break;
            case "惠企政策":
                m_lists = JsonUtil.convertJsonToList(json, new TypeToken<List<ImsNews>>() {}.getType());
                break;
            // Calendar items deserialize as ImsPolicyNotify and the two news titles as ImsNews;
            // the click handlers cast list items back to these same types.
            case "项目日历":
                m_lists = JsonUtil.convertJsonToList(json, new TypeToken<List<ImsPolicyNotify>>() {}.getType());
                break;
        }

        if (m_recyclerhome!=null) {
            m_recyclerhome.setHasFixedSize(true);
            m_recyclerhome.setNestedScrollingEnabled(false);
            m_recyclerhome.setFocusable(false);
        }

        m_recyclerhome.setLayoutManager(new LinearLayoutManager(m_context));

        switch (m_title){
            case "政策解读":
                m_adapter = new HomePagerAdapter1(m_lists, m_context);
                ((HomePagerAdapter1) m_adapter).setClick(new Click() {
                    @Override
                    public void click(int x) {
                        // x is the clicked row position, used directly as an index into m_lists.
                        ImsNews data = (ImsNews)m_lists.get(x);
                        Intent intent=new Intent(m_context, NewsInterpretationViewActivity.class);
                        intent.putExtra("newsid",data.m_szNewsID);
                        intent.putExtra("type","政策解读");
                        intent.putExtra("isCollection",data.m_ulIsCollection);
                        jumpActivity(intent);
                    }
                });
                break;
            case "惠企政策":
                m_adapter = new HomePagerAdapter2(m_lists, m_context);
                ((HomePagerAdapter2) m_adapter).setClick(new Click() {
                    @Override
                    public void click(int x) {
                        ImsNews data = (ImsNews)m_lists.get(x);
                        Intent intent=new Intent(m_context, NewsViewActivity.class);
                        intent.putExtra("newsid",data.m_szNewsID);
                        intent.putExtra("type","申报快讯");
                        intent.putExtra("isCollection",data.m_ulIsCollection);
                        jumpActivity(intent);
                    }
                });
                break;
            case "项目日历":
                m_adapter = new HomePagerAdapter3(m_lists, m_context);
                ((HomePagerAdapter3) m_adapter).setClick(new Click() {
                    @Override
                    public void click(int x) {
                        ImsPolicyNotify data = (ImsPolicyNotify)m_lists.get(x);
                        // Region joins province and city, so "P" + "C" gives "PC". When the result
                        // is empty, the department with every "|" removed is used instead, so
                        // "A|B" becomes "AB". That stripped value is also written back into the
                        // list item.
                        String region = String.format("%s%s",data.m_szProvince,data.m_szCity);
                        if (region==null||region.equals("")){
                            data.m_szDepartment = data.m_szDepartment.replace("|","");
                            region=data.m_szDepartment;
                        }
                        //拼接申报时间
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                        // Start and end times are treated as seconds, and multiplying by 1000L in
                        // long arithmetic gives milliseconds for Date, so 1500 becomes 1500000.
                        // The two days are then formatted into one range string shaped
                        // yyyy.MM.dd-yyyy.MM.dd.
                        Date date1 = new Date(data.m_ulStartTime * 1000L);
                        Date date2 = new Date(data.m_ulEndTime * 1000L);
                        String time = String.format("%s-%s", simpleDateFormat.format(date1), simpleDateFormat.format(date2));
                        Intent intent=new Intent(getActivity(), CalendarDetailActivity.class);
                        intent.putExtra("policyid",data.m_szPolicyID);//id
                        //设置界面须要的字段
                        intent.putExtra("area",region);
                        intent.putExtra("time",time);
                        intent.putExtra("url",data.m_szUrl);
                        intent.putExtra("type",data.m_szType);
                        intent.putExtra("title",data.m_szNotice);
                        intent.putExtra("remark",data.m_szRemark);
                        // Starts the calendar detail with the same slide-in transition that
                        // jumpActivity applies.
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });
                break;
        }

        m_recyclerhome.setAdapter(m_adapter);
    }

    /**
     * 网络获取列表数据，并缓存到本地
     */
    private void initData() {
        // The interpretation tab uses the read-news request and the business-policy tab the
        // typed-news request with an empty type, and both carry the session id from MyApplication.
        // The calendar tab uses the notification-list request.
        Call call=null;
        switch (m_title){
            case "政策解读":
                call = UtilHttpRequest.getINewsResources().FetchTypeNewsRead("政策解读", "", "", "", "", "", "", 0, 3, MyApplication.m_szSessionId, "");
                break;
            case "惠企政策":
                call = UtilHttpRequest.getINewsResources().FetchTypeNews("", "", "", "", "", "", "", 0, 3, MyApplication.m_szSessionId, "");
                break;
            case "项目日历":
                call = UtilHttpRequest.getICalendar().FetchPolicyNewNotifyList(0, 3);
                break;
        }
        // No activity is passed to FetchList, only the request and the callback.
        UtilModel.FetchList((BaseActivity)null, call, new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        m_isFirstRun=false;
                        // The list is cleared before it is refilled, so rows never duplicate. An
                        // empty result leaves the screen empty but keeps the previous cache,
                        // because PutString runs only when rows arrived.
                        m_lists.clear();
                        if (list.size()>0){
                            m_lists.addAll(list);
                            SetMgr.PutString(m_title,JsonUtil.getJson(m_lists));
                        }
                        m_adapter.notifyDataSetChanged();
                        Log.d("OkHttp", "onSuccess: --->"+ SetMgr.GetString(m_title, "[]"));
                    }

                    @Override
                    public void onFailure(String e) {
                        m_isFirstRun=false;
                        // A failed fetch also empties the visible list, dropping the cached rows
                        // that initList loaded, but it leaves the stored JSON untouched for the
                        // next launch.
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView and is tied to the fragment's lifetime
        // rather than its view's.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String msg) {
        // Reacts only to this exact string and only after the first fetch has finished. It
        // refetches only when StringUtils.isEmpty reports the list empty, so a populated list is
        // not reloaded.
        if(msg.equals("HomePage1Fragment刷新")){
            if(m_isFirstRun){
                return;
            }
            if (StringUtils.isEmpty(m_lists)){
                initData();
            }
        }
    }

    /**
     * Starts the target activity and replaces the default animation with a slide-in-from-right
     * transition.
     */
    public void jumpActivity(Intent intent){
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
