/*
 * Shows one news list for a region tab chosen by the "title" argument: central, province or city
 * level. The rows start from the JSON cached under the title in SetMgr. The same news request is
 * then issued with region filters set per tab, and a non-empty success replaces both the rows and
 * the cache. Every tab uses HomePagerAdapter2, and each row opens one of two detail activities
 * depending on the item's isRead value. An EventBus refresh string triggers a refetch only after
 * the first fetch has completed and only while the list is empty.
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
import cn.jalvira.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.adapter.HomePagerAdapter2;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.Click;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 综合信息2--HomePage2Fragment
 */

public class HomePage2Fragment extends Fragment {

    private RecyclerView.Adapter m_adapter;
    private RecyclerView m_recyclerhome;

    private Context m_context;
    private MyApplication m_application;

    private String m_title="";
    /**
     * initList replaces this list with the cached one, and initData later clears and refills it in
     * place. The click handler therefore indexes the same object the adapter was built with.
     */
    private List<Object> m_lists = new ArrayList<>();

    /**
     * Set to false by either fetch callback; until then refresh events are ignored.
     */
    private boolean m_isFirstRun=true;//第一次进入不执行刷新

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context=getActivity();
        m_application= (MyApplication) getActivity().getApplication();
        if(getArguments()!=null &&!getArguments().equals("")){
            m_title=getArguments().getString("title");
        }
        // The view can be rebuilt several times for one fragment instance, and EventBus throws on
        // a second registration, so registration is checked first. It is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Reuses the fragment_home_page1 layout, which must contain the recycler_home view that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_home_page1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_recyclerhome = (RecyclerView)view.findViewById(R.id.recycler_home);

        // initList must create m_adapter before initData, because its callbacks call
        // notifyDataSetChanged on it.
        initList();
        initData();

    }

    /**初始化列表*/
    private void initList() {

        // Each tab caches under its own title, and all three tabs deserialize their cache as
        // ImsNews.
        String json = SetMgr.GetString(m_title, "[]");

        switch (m_title){
            case "中央":
                m_lists = JsonUtil.convertJsonToList(json, new TypeToken<List<ImsNews>>() {}.getType());
                break;
            case "山东":
                m_lists = JsonUtil.convertJsonToList(json, new TypeToken<List<ImsNews>>() {}.getType());
                break;
            case "济宁":
                m_lists = JsonUtil.convertJsonToList(json, new TypeToken<List<ImsNews>>() {}.getType());
                break;
        }

        if (m_recyclerhome!=null) {
            m_recyclerhome.setHasFixedSize(true);
            m_recyclerhome.setNestedScrollingEnabled(false);
            m_recyclerhome.setFocusable(false);
        }

        m_recyclerhome.setLayoutManager(new LinearLayoutManager(m_context));

        m_adapter = new HomePagerAdapter2(m_lists, m_context);

        ((HomePagerAdapter2) m_adapter).setClick(new Click() {
            @Override
            public void click(int x) {
                // An isRead value of 1 sends the row to the interpretation view typed "惠企政策". Any
                // other value sends it to the news view typed "申报快讯", which also gets the "tiitle"
                // extra. Both paths pass the same place, department, province, city and collection
                // extras.
                ImsNews data = (ImsNews)m_lists.get(x);
                if(data.isRead==1){
                    Intent intent=new Intent(getActivity(), NewsInterpretationViewActivity.class);
                    intent.putExtra("newsid",data.m_szNewsID);
                    intent.putExtra("type","惠企政策");
                    intent.putExtra("place",data.m_szPlace);
                    intent.putExtra("department",data.m_szDepartment);
                    intent.putExtra("province",data.m_szProvince);
                    intent.putExtra("city",data.m_szCity);
                    intent.putExtra("isCollection",data.m_ulIsCollection);
                    jumpActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(), NewsViewActivity.class);
                    intent.putExtra("newsid",data.m_szNewsID);
                    intent.putExtra("type","申报快讯");
                    intent.putExtra("tiitle","惠企政策");
                    intent.putExtra("place",data.m_szPlace);
                    intent.putExtra("department",data.m_szDepartment);
                    intent.putExtra("province",data.m_szProvince);
                    intent.putExtra("city",data.m_szCity);
                    intent.putExtra("isCollection",data.m_ulIsCollection);
                    jumpActivity(intent);
                }
            }
        });

        m_recyclerhome.setAdapter(m_adapter);
    }

    /**
     * 网络获取列表数据，并缓存到本地
     */
    private void initData() {
        Call<List<ImsNews>> call=null;
        switch (m_title){
            case "中央":
                // All three tabs share FetchNewListNew and differ only in the filter strings: "中央"
                // in one slot for the central tab, "山东省" for the province tab, and "山东省" plus
                // "济宁市" for the city tab.
                call = UtilHttpRequest.getINewsResources().FetchNewListNew("", "", "中央", "", "", "", "",0, 3, MyApplication.m_szSessionId, "");
                break;
            case "山东":
                call = UtilHttpRequest.getINewsResources().FetchNewListNew("", "", "", "", "山东省", "", "",0, 3, MyApplication.m_szSessionId, "");
                break;
            case "济宁":
                call = UtilHttpRequest.getINewsResources().FetchNewListNew("", "", "", "", "山东省", "济宁市", "",0, 3, MyApplication.m_szSessionId, "");
                break;
        }
        UtilModel.FetchList((BaseActivity)null,call, new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        m_isFirstRun=false;
                        // The list is cleared and then refilled, and the cache is rewritten only
                        // when rows arrived, so an empty result keeps the previous cache for the
                        // next launch.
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
                        // A failure empties the visible list, including rows loaded from cache,
                        // without touching the stored JSON.
                        m_isFirstRun=false;
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String msg) {
        // Listens for the same "HomePage1Fragment刷新" string as HomePage1Fragment, so one post
        // reaches every registered instance of both fragments. Each instance then refetches only
        // if its first fetch is done and its list is empty.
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
     * Starts the detail activity and applies the slide-in-from-right transition in place of the
     * default one.
     */
    public void jumpActivity(Intent intent){
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
