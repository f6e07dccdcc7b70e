/*
 * Shows a logged-in user's policy subscriptions alongside a list of recommended subscriptions that
 * leaves out ones already subscribed, and lets the user open, add or delete them. onResume picks
 * the logged-in or logged-out layout and takes the subscription list from m_application.m_IMCImpl.
 * It then binds a fresh adapter, fetches subscriptions from the server when that list is empty,
 * and rebuilds the recommendations. Recommendations come from a cached list in m_IMCImpl or, when
 * that is empty, from a network call, and FetchNewsRecommend filters them against m_newsAlertList,
 * which both adapters and the network callbacks share. Adding goes through CheckAndAddNewsAlert to
 * AddNewsAlert, and deleting relies on m_nPositionTemp being set by the row's delete click before
 * DeleteNewsAlert's callback runs.
 */
package cn.jalvira.activity.mine.subscribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsNewsAlertMark;
import cn.jalvira.model.ImsNewsSubscribeComparator;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.MyListView;
import cn.jalvira.view.MyScrollViewNoRefresh;
import cn.jalvira.viewModel.PolicyViewModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SubscribePolicyFragment extends BaseFragment {
    private TextView m_textLogin;
    private TextView  m_textAdd;
    private MyListView m_listSubscribeNews;
    private MyListView m_listSubscribeRecommend;       //推荐订阅
    private LinearLayout m_layoutUnlogin;
    private MyScrollViewNoRefresh m_layoutLogin;
    private MyNewsAlertViewAdapter m_adapter;
    private MyRecommendAlertViewAdapter m_adapterRecommend;
    /**
     * Subscriptions shown in the upper list. Each logged-in onResume reassigns it to the list from
     * m_IMCImpl; apart from that it is only changed in place (clear, addAll, remove, sort), so the
     * adapter reading it sees each change once notifyDataSetChanged is called.
     */
    private List<ImsNewsAlertMark> m_newsAlertList;
    /**
     * Recommendations left after filtering. It is created once in initVariables and only cleared
     * and refilled by FetchNewsRecommend, never replaced, so m_adapterRecommend keeps reading the
     * same list object.
     */
    private List<ImsNewsAlert> m_recommendNewsList;
    private MyApplication m_application;
    /**
     * Set by a row's delete click and also by a recommendation click. DeleteNewsAlert's success
     * callback removes the entry of m_newsAlertList at this index, so it has to still hold the
     * deleted row's index when the server answers.
     */
    private int m_nPositionTemp = -1;//历史订阅删除position缓存

    @Override
    protected void initVariables() {
        m_recommendNewsList = new ArrayList<>();
        m_application = (MyApplication) getActivity().getApplication();
        // The recommendation adapter is built once and reused, while the subscription adapter is
        // rebuilt on each logged-in onResume.
        m_adapterRecommend = new MyRecommendAlertViewAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listSubscribeNews = (MyListView) getViewById(R.id.list_subscribe);
        m_listSubscribeRecommend = (MyListView) getViewById(R.id.list_subscribe_recommend);
        m_listSubscribeRecommend.setAdapter(m_adapterRecommend);
        m_textAdd = (TextView) getViewById(R.id.text_add);
        m_layoutUnlogin = (LinearLayout) getViewById(R.id.layout_unlogin);
        m_layoutLogin = (MyScrollViewNoRefresh) getViewById(R.id.layout_login);
        m_textLogin = (TextView)getViewById(R.id.btn_login);
        m_textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActvity.class);
                intent.putExtra("mark","login");
                // Returning from the login screen resumes this fragment, and onResume re-reads
                // IsLogin to switch between the logged-out prompt and the subscription layout.
                startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_textAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(getActivity(), SubscribeNewsActivity.class));
            }
        });
    }

    @Override
    protected void loadData() {
        // Loading only calls updateSuccessView; the subscription data itself is read in onResume,
        // which runs each time the screen comes back into view.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_subscribe_new_list;
    }

    @Override
    public void onResume() {
        // When logged out, only the login prompt is shown and nothing is fetched. When logged in,
        // the subscription list is re-read from m_IMCImpl on every resume, so changes made on
        // other screens appear here.
        if (m_application.IsLogin()) {
            m_layoutUnlogin.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
            m_textAdd.setVisibility(View.VISIBLE);
            m_newsAlertList = m_application.m_IMCImpl.GetNewsAlertMark();
            m_listSubscribeNews.setVisibility(View.VISIBLE);
            // SetSubscribeNews has to come before GetMyNewsAlert and RefreshSubscribeNewsList,
            // because those paths call m_adapter.notifyDataSetChanged and m_adapter is created
            // only there.
            SetSubscribeNews();
            // An empty local list triggers a server fetch. Its success callback fills
            // m_newsAlertList in place and then builds the recommendations again, so they are
            // filtered against the subscriptions that just arrived.
            if (m_newsAlertList.size() == 0) {
                GetMyNewsAlert();
            }
            RefreshSubscribeNewsList();
        } else {
            m_layoutUnlogin.setVisibility(View.VISIBLE);
            m_layoutLogin.setVisibility(View.GONE);
            m_textAdd.setVisibility(View.GONE);
        }
        super.onResume();
    }

    private void SetSubscribeNews() {
        // A new adapter and new item-click listeners are attached on every logged-in resume, and
        // both listeners read the adapters' current lists at click time.
        m_adapter = new MyNewsAlertViewAdapter();
        m_listSubscribeNews.setAdapter(m_adapter);
        m_listSubscribeNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a HidePopEntity carrying "-1" to EventBus subscribers before the list
                // screen opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNewsAlertMark alertMark = (ImsNewsAlertMark) m_adapter.getItem(position);
                final Intent intent = new Intent(getActivity(), SubscribeNewsListActivity.class);
                intent.putExtra("alertid", alertMark.m_imsNewsAlert.m_ulAlertID);
                intent.putExtra("place", alertMark.m_imsNewsAlert.m_strPlace);
                intent.putExtra("department", alertMark.m_imsNewsAlert.m_strDepartment);
                intent.putExtra("province", alertMark.m_imsNewsAlert.m_strProvince);
                intent.putExtra("city", alertMark.m_imsNewsAlert.m_strCity);
                intent.putExtra("district", alertMark.m_imsNewsAlert.m_strDistrict);
                intent.putExtra("type", alertMark.m_imsNewsAlert.m_strType);
                // The match count goes into the intent before it is reset below, so the list
                // screen receives the count that the row showed.
                intent.putExtra("matchnum", alertMark.m_imsNewsAlert.m_ulMatchNum);
                intent.putExtra("title", "政策订阅");
                // Opening a subscription that has new matches clears its count. The first entry in
                // m_newsAlertList with the same alert ID gets 0, and m_IMCImpl is told through
                // UpdateNewsAlertMatchNum, so the re-bound row drops its badge and highlighted
                // background.
                if (alertMark.m_imsNewsAlert.m_ulMatchNum > 0) {
                    for (ImsNewsAlertMark newsAlertMark : m_newsAlertList) {
                        if (newsAlertMark.m_imsNewsAlert.m_ulAlertID == alertMark.m_imsNewsAlert.m_ulAlertID) {
                            newsAlertMark.m_imsNewsAlert.m_ulMatchNum = 0;
                            break;
                        }
                    }
                    m_application.m_IMCImpl.UpdateNewsAlertMatchNum(alertMark.m_imsNewsAlert.m_ulAlertID);
                }
                jumpActivity(intent);
            }
        });

        m_listSubscribeRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the clicked recommendation's index in the same field the delete flow
                // uses.
                m_nPositionTemp = position;
                ImsNewsAlert newsAlert = (ImsNewsAlert) m_adapterRecommend.getItem(position);
                final Intent intent = new Intent(getActivity(), SubscribeNewsListActivity.class);
                intent.putExtra("alertid", newsAlert.m_ulAlertID);
                intent.putExtra("place", newsAlert.m_strPlace);
                intent.putExtra("department", newsAlert.m_strDepartment);
                intent.putExtra("province", newsAlert.m_strProvince);
                intent.putExtra("city", newsAlert.m_strCity);
                intent.putExtra("district", newsAlert.m_strDistrict);
                intent.putExtra("type", newsAlert.m_strType);
                intent.putExtra("matchnum", newsAlert.m_ulMatchNum);
                intent.putExtra("title", "政策订阅");
                // Unlike a subscribed row, a recommendation adds subscribetype "recommend" and
                // leaves the match count untouched.
                intent.putExtra("subscribetype", "recommend");
                jumpActivity(intent);
            }
        });
    }

    //如果没有订阅，则获取我的订阅
    public void GetMyNewsAlert() {
        // Called from onResume only when the local subscription list is empty. The activity
        // argument to FetchList is passed as null, and a failure is ignored, leaving the list
        // empty.
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        Call<List<ImsNewsAlert>> call = iNewsResources.FetchNewsAlert(MyApplication.m_szSessionId);
        UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList mResultList) {
                // Each returned ImsNewsAlert is wrapped in a new ImsNewsAlertMark. The shared list
                // is then cleared and refilled in place rather than reassigned, so m_adapter keeps
                // reading the same object; recommendations are rebuilt afterwards against the new
                // subscriptions.
                List<ImsNewsAlertMark> tempAlertMarkList = new ArrayList<>();
                for (int i = 0; i < mResultList.size(); i++) {
                    ImsNewsAlertMark newsAlertMark = new ImsNewsAlertMark();
                    newsAlertMark.m_imsNewsAlert = (ImsNewsAlert) mResultList.get(i);
                    tempAlertMarkList.add(newsAlertMark);
                }
                m_newsAlertList.clear();
                m_newsAlertList.addAll(tempAlertMarkList);
                m_adapter.notifyDataSetChanged();
                GetNewsRecommend();
            }
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    //获取订阅推荐
    public void GetNewsRecommend() {
        //判断推荐列表是否有数据
        if( m_application.m_IMCImpl.GetRecommendNewsList().size() > 0){
            // A non-empty cached recommendation list in m_IMCImpl is used without a network call;
            // otherwise the list is fetched and filtered on success. In both branches
            // updateSuccessView follows the filtering, and a failed fetch leaves the
            // recommendations as they were.
            FetchNewsRecommend(m_application.m_IMCImpl.GetRecommendNewsList());
            updateSuccessView();
        }else{
            Call<List<ImsNewsAlert>> call = UtilHttpRequest.getINewsResources().FetchNewsAlertRecommend();
            PolicyViewModel.FetchNewsAlertRecommend((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
                @Override
                public void onSuccess(List mResultList) {
                    FetchNewsRecommend((List<ImsNewsAlert>) mResultList);
                    updateSuccessView();
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }

    //删除订阅数据
    public void DeleteNewsAlert(long id){
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        // The alert ID is sent as its decimal string, so 42 becomes "42".
        String strid = id+"";
        MyApplication application = (MyApplication) getActivity().getApplication();
        Call<Object> call = iNewsResources.DeleteNewsAlert(strid,application.m_szSessionId);
        PolicyViewModel.DeleteNewsAlert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List mResultList) {
                // Removes by position, not by ID: m_nPositionTemp holds the index recorded when
                // the row's delete button was clicked. Recommendations are then refiltered from
                // m_IMCImpl's cached list only, with no network call, so a recommendation matching
                // the deleted subscription can reappear, and an empty cache leaves no
                // recommendations.
                m_newsAlertList.remove(m_nPositionTemp);
                m_adapter.notifyDataSetChanged();
                FetchNewsRecommend(m_application.m_IMCImpl.GetRecommendNewsList());
            }
            @Override
            public void onFailure(String msg) {}
        });
    }

    //获取数据设置到推荐订阅控件中
    private void FetchNewsRecommend(List<ImsNewsAlert> mResultList){
            // Rebuilds m_recommendNewsList from mResultList, keeping an item only when no
            // subscription has the same city, place, department, district, province and type.
            // Fields that StringUtils.isEmpty reports as empty are rewritten to "" in place on
            // both objects so equals compares like with like. Example: an item with province "P"
            // and type "T" and nothing else is dropped only by a subscription with exactly those
            // values. A subscription with province "P" and city "C" does not drop it, unlike the
            // looser CheckISEqualNewsAlert test. With no subscriptions, every item is kept.
            m_recommendNewsList.clear();
        for (ImsNewsAlert item : mResultList) {
            //判断该条数据是否已经订阅过了
            boolean flag = true;
            // flag stays true unless some subscription matches on all six fields; the scan goes on
            // through the remaining subscriptions even after a match.
            for( ImsNewsAlertMark newsAlertMark :  m_newsAlertList){
                item.m_strCity = StringUtils.isEmpty(item.m_strCity) ? "":item.m_strCity;
                newsAlertMark.m_imsNewsAlert.m_strCity = StringUtils.isEmpty(newsAlertMark.m_imsNewsAlert.m_strCity)?"":newsAlertMark.m_imsNewsAlert.m_strCity;
                item.m_strPlace = StringUtils.isEmpty(item.m_strPlace) ? "":item.m_strPlace;
                newsAlertMark.m_imsNewsAlert.m_strPlace = StringUtils.isEmpty(newsAlertMark.m_imsNewsAlert.m_strPlace)?"":newsAlertMark.m_imsNewsAlert.m_strPlace;
                item.m_strDepartment = StringUtils.isEmpty(item.m_strDepartment) ? "":item.m_strDepartment;
                newsAlertMark.m_imsNewsAlert.m_strDepartment = StringUtils.isEmpty(newsAlertMark.m_imsNewsAlert.m_strDepartment)?"":newsAlertMark.m_imsNewsAlert.m_strDepartment;
                item.m_strDistrict = StringUtils.isEmpty(item.m_strDistrict) ? "":item.m_strDistrict;
                item.m_strProvince = StringUtils.isEmpty(item.m_strProvince) ? "":item.m_strProvince;
                item.m_strType = StringUtils.isEmpty(item.m_strType) ? "":item.m_strType;
                newsAlertMark.m_imsNewsAlert.m_strDistrict = StringUtils.isEmpty(newsAlertMark.m_imsNewsAlert.m_strDistrict)?"":newsAlertMark.m_imsNewsAlert.m_strDistrict;
                newsAlertMark.m_imsNewsAlert.m_strProvince =  StringUtils.isEmpty(newsAlertMark.m_imsNewsAlert.m_strProvince)?"":newsAlertMark.m_imsNewsAlert.m_strProvince;
                newsAlertMark.m_imsNewsAlert.m_strType = StringUtils.isEmpty(newsAlertMark.m_imsNewsAlert.m_strType)?"":newsAlertMark.m_imsNewsAlert.m_strType;
                if ( item.m_strCity.equals(newsAlertMark.m_imsNewsAlert.m_strCity)
                        &&item.m_strPlace.equals(newsAlertMark.m_imsNewsAlert.m_strPlace)
                        &&item.m_strDepartment.equals(newsAlertMark.m_imsNewsAlert.m_strDepartment)
                        &&item.m_strDistrict.equals(newsAlertMark.m_imsNewsAlert.m_strDistrict)
                        &&item.m_strProvince.equals(newsAlertMark.m_imsNewsAlert.m_strProvince)
                        &&item.m_strType.equals(newsAlertMark.m_imsNewsAlert.m_strType)) {
                    flag = false;
                }
            }
            if(flag) {
                m_recommendNewsList.add(item);
            }
        }
        m_adapterRecommend.notifyDataSetChanged();
    }



    //刷新我的订阅和订阅推荐列表
    private void RefreshSubscribeNewsList() {
        // Clears the recommendations and has GetNewsRecommend rebuild them. With a non-empty cache
        // that rebuild finishes before the call returns, so the removal step below sees the
        // filtered list. When recommendations come from the network, the list is still empty at
        // that point and the removal step does nothing.
        m_recommendNewsList.clear();
        m_adapterRecommend.notifyDataSetChanged();
        //获取推荐新闻
        if (m_recommendNewsList.size() == 0) {
            // The list was cleared just above, so this branch is always taken.
            GetNewsRecommend();
        }

        //如果有推荐新闻，则删除与已订阅的重复项
        if (m_recommendNewsList.size() > 0) {
            // Removes at most one recommendation that CheckISEqualNewsAlert matches against a
            // subscription. The break also stops the for-each right after the list is modified,
            // which would otherwise raise ConcurrentModificationException on the next step.
            for (final ImsNewsAlert item : m_recommendNewsList) {
                if(CheckISEqualNewsAlert(item)){
                    m_recommendNewsList.remove(item);
                    break;
                }
            }
        }
        // Both adapters are notified because AddNewsAlert calls this right after appending to and
        // sorting m_newsAlertList.
        m_adapter.notifyDataSetChanged();
        m_adapterRecommend.notifyDataSetChanged();
    }

    //检查该条数据是否与订阅列表相等
    private boolean CheckISEqualNewsAlert(ImsNewsAlert item){
        // Hierarchical match against m_IMCImpl's subscriptions. Place, department and type must be
        // equal. Then an empty province on the item matches any subscription region, and a given
        // province with an empty city matches any city in that province, and so on down to
        // district. Example: item {province "P", city ""} matches subscription {province "P", city
        // "C"}, but item {province "P", city "C"} does not match {province "P", city "D"}. Only
        // the subscription's place, department and type are rewritten to "" here.
        String place = StringUtils.isEmpty(item.m_strPlace) ? "":item.m_strPlace;
        String type = StringUtils.isEmpty(item.m_strType)?"":item.m_strType;
        String department = StringUtils.isEmpty(item.m_strDepartment)?"":item.m_strDepartment;
        String province = StringUtils.isEmpty(item.m_strProvince)?"":item.m_strProvince;
        String city = StringUtils.isEmpty(item.m_strCity)?"":item.m_strCity;
        String district = StringUtils.isEmpty(item.m_strDistrict)?"":item.m_strDistrict;
        for (ImsNewsAlertMark alertMark:m_application.m_IMCImpl.GetNewsAlertMark()){
            alertMark.m_imsNewsAlert.m_strPlace = StringUtils.isEmpty( alertMark.m_imsNewsAlert.m_strPlace)?"": alertMark.m_imsNewsAlert.m_strPlace;
            alertMark.m_imsNewsAlert.m_strDepartment = StringUtils.isEmpty( alertMark.m_imsNewsAlert.m_strDepartment)?"": alertMark.m_imsNewsAlert.m_strDepartment;
            alertMark.m_imsNewsAlert.m_strType = StringUtils.isEmpty( alertMark.m_imsNewsAlert.m_strType)?"": alertMark.m_imsNewsAlert.m_strType;
            if(alertMark.m_imsNewsAlert.m_strPlace.equals(place)
                    &&alertMark.m_imsNewsAlert.m_strDepartment.equals(department)
                    &&alertMark.m_imsNewsAlert.m_strType.equals(type)){
                // An empty level on the item covers every value below it, so matching ends with
                // true at that level.
                if(StringUtils.isEmpty(province)){
                    return true;
                }else {
                    if(alertMark.m_imsNewsAlert.m_strProvince.equals(province)){
                        if(StringUtils.isEmpty(city)){
                            return true;
                        }else {
                            if(alertMark.m_imsNewsAlert.m_strCity.equals(city)){
                                if(StringUtils.isEmpty(district)){
                                    return true;
                                }else {
                                    if( alertMark.m_imsNewsAlert.m_strDistrict.equals(district)){
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    //订阅之前，判断是否已经订阅过了，已经订阅了则弹窗提示
    protected void CheckAndAddNewsAlert(ImsNewsAlert item) {
        // Runs the same hierarchical test as CheckISEqualNewsAlert, but compares the
        // subscription's fields as stored, without rewriting them to "". The first match shows the
        // already-subscribed dialog and returns; AddNewsAlert is called only when no subscription
        // matches.
        String place = StringUtils.isEmpty(item.m_strPlace) ? "":item.m_strPlace;
        String type = StringUtils.isEmpty(item.m_strType)?"":item.m_strType;
        String department = StringUtils.isEmpty(item.m_strDepartment)?"":item.m_strDepartment;
        String province = StringUtils.isEmpty(item.m_strProvince)?"":item.m_strProvince;
        String city = StringUtils.isEmpty(item.m_strCity)?"":item.m_strCity;
        String district = StringUtils.isEmpty(item.m_strDistrict)?"":item.m_strDistrict;
        for (ImsNewsAlertMark imsNewsAlert : m_application.m_IMCImpl.GetNewsAlertMark()) {
            if (imsNewsAlert.m_imsNewsAlert.m_strPlace.equals(place)
                    && imsNewsAlert.m_imsNewsAlert.m_strDepartment.equals(department)
                    && imsNewsAlert.m_imsNewsAlert.m_strType.equals(type)) {
                if (StringUtils.isEmpty(province)) {
                    UNSubScribeAlertDialog();
                    return;
                } else {
                    if (imsNewsAlert.m_imsNewsAlert.m_strProvince.equals(province)) {
                        if (StringUtils.isEmpty(city)) {
                            UNSubScribeAlertDialog();
                            return;
                        } else {
                            if (imsNewsAlert.m_imsNewsAlert.m_strCity.equals(city)) {
                                if (StringUtils.isEmpty(district)) {
                                    UNSubScribeAlertDialog();
                                    return;
                                } else {
                                    if (imsNewsAlert.m_imsNewsAlert.m_strDistrict.equals(district)) {
                                        UNSubScribeAlertDialog();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        AddNewsAlert(item);
    }

    //添加订阅
    public void AddNewsAlert(ImsNewsAlert item){
        // Sends the item's fields as stored, not the ""-normalized copies used for matching. On
        // success each returned alert is wrapped and appended to m_newsAlertList, the list is
        // sorted, and both lists are refreshed; failures are ignored.
        final String sessionid = MyApplication.m_szSessionId;
        final String type = item.m_strType;
        final String place = item.m_strPlace;
        final String department = item.m_strDepartment;
        final String province = item.m_strProvince;
        final String city = item.m_strCity;
        final String district = item.m_strDistrict;

        Call<List<ImsNewsAlert>> call = UtilHttpRequest.getINewsResources().AddNewsAlert(sessionid, type, place, department, province, city, district);
        PolicyViewModel.AddNewsAlertHome((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList mResultList) {
                List<ImsNewsAlertMark> tempAlertMarkList = new ArrayList<>();
                for (int i = 0; i < mResultList.size(); i++) {
                    ImsNewsAlertMark newsAlertMark = new ImsNewsAlertMark();
                    newsAlertMark.m_imsNewsAlert = (ImsNewsAlert) mResultList.get(i);
                    tempAlertMarkList.add(newsAlertMark);
                }
                m_newsAlertList.addAll(tempAlertMarkList);
                ImsNewsSubscribeComparator comparator = new ImsNewsSubscribeComparator();
                // Sorting before the refresh places the new entry in ImsNewsSubscribeComparator's
                // order rather than at the end of the list.
                Collections.sort(m_newsAlertList, comparator);
                RefreshSubscribeNewsList();
            }
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    //已经订阅弹窗
    public void UNSubScribeAlertDialog() {
        // Informational only: the confirm button's handler is empty, so it just dismisses the
        // dialog, and nothing is added.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());//定义一个builder
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);//设置点击返回按钮或者虚拟键盘时，Dialog不会消失。 因为默认是true  会消失
        builder.create();
        builder.show();

    }

    //历史订阅ListView
    private class MyNewsAlertViewAdapter extends BaseAdapter {
        /**
         * Reads m_newsAlertList directly, so any change to that list needs notifyDataSetChanged
         * before the ListView shows it.
         */
        @Override
        public int getCount() {
            return m_newsAlertList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_newsAlertList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are the server alert IDs rather than positions.
            return m_newsAlertList.get(position).m_imsNewsAlert.m_ulAlertID;
        }

        /**
         * Binds one subscription row. Listeners are set again on every call because a recycled
         * view would otherwise keep callbacks bound to an earlier index.
         */
        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.newsalert_list_item, null);
                holder.m_textPlace = convertView.findViewById(R.id.text_place);
                holder.m_textRegion = (TextView) convertView.findViewById(R.id.text_region);
                holder.m_textClass = (TextView) convertView.findViewById(R.id.text_class);
                holder.m_textNum = (TextView) convertView.findViewById(R.id.text_num);
                holder.m_layoutNum = (LinearLayout)convertView.findViewById(R.id.layout_num);
                holder.m_textStatus = convertView.findViewById(R.id.text_status);
                holder.m_cbDelete = convertView.findViewById(R.id.cb_delete);//删除多选框
                holder.m_layoutDel = convertView.findViewById(R.id.layout_del);//删除按钮
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checkbox writes m_bSelected on the entry at this index in m_IMCImpl's
            // GetNewsAlertMark list rather than in m_newsAlertList.
            holder.m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true) {
                        ImsNewsAlertMark newsAlertMark = m_application.m_IMCImpl.GetNewsAlertMark().get(index);
                        newsAlertMark.m_bSelected = true;
                    } else {
                        ImsNewsAlertMark newsAlertMark = m_application.m_IMCImpl.GetNewsAlertMark().get(index);
                        newsAlertMark.m_bSelected = false;
                    }
                }
            });
            final ImsNewsAlert imsNewsAlert = m_newsAlertList.get(index).m_imsNewsAlert;
            long matchNum = imsNewsAlert.m_ulMatchNum;
            // A row with new matches gets the subscribe selector as background and shows the count
            // badge, so a count of 3 reads 新增3. A count of 0 gets the plain rounded background and
            // hides the badge.
            convertView.setBackgroundDrawable(getResources().getDrawable((matchNum == 0)?R.drawable.selector_shape_round_sharp_no_border:R.drawable.selector_subscribe_new));
            // Place text: when place and department are both empty it shows 不限. When only
            // department is empty it shows the place followed by -不限, such as X-不限. Otherwise it
            // shows place-department.
            if (StringUtils.isEmpty(imsNewsAlert.m_strDepartment) && StringUtils.isEmpty(imsNewsAlert.m_strPlace)) {
                holder.m_textPlace.setText("不限");
            } else if (StringUtils.isEmpty(imsNewsAlert.m_strDepartment)) {
                holder.m_textPlace.setText(imsNewsAlert.m_strPlace + "-不限");
            } else {
                holder.m_textPlace.setText(imsNewsAlert.m_strPlace + "-" + imsNewsAlert.m_strDepartment);
            }
            holder.m_textStatus.setText("取消");
            holder.m_layoutNum.setVisibility(imsNewsAlert.m_ulMatchNum ==0 ?View.GONE:View.VISIBLE);
            holder.m_textNum.setText(String.format("新增%d", imsNewsAlert.m_ulMatchNum));
            if (StringUtils.isEmpty(imsNewsAlert.m_strType)) {
                holder.m_textClass.setVisibility(View.GONE);
            } else {
                holder.m_textClass.setVisibility(View.VISIBLE);
                holder.m_textClass.setText(imsNewsAlert.m_strType);
            }
            // Region text joins the filled levels without separators: province only, province plus
            // city, or all three. An empty province hides the region whatever the lower levels
            // hold.
            if (StringUtils.isEmpty(imsNewsAlert.m_strProvince)) {
                holder.m_textRegion.setVisibility(View.GONE);
            } else {
                if (StringUtils.isEmpty(imsNewsAlert.m_strCity)) {
                    holder.m_textRegion.setText(imsNewsAlert.m_strProvince);
                } else {
                    if (StringUtils.isEmpty(imsNewsAlert.m_strDistrict)) {
                        holder.m_textRegion.setText(imsNewsAlert.m_strProvince + imsNewsAlert.m_strCity);
                    } else {
                        holder.m_textRegion.setText(imsNewsAlert.m_strProvince + imsNewsAlert.m_strCity + imsNewsAlert.m_strDistrict);
                    }
                }
                holder.m_textRegion.setVisibility(View.VISIBLE);
            }

            holder.m_layoutDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored before the dialog opens, and the alert ID is read only
                    // when the user confirms. DeleteNewsAlert's callback later removes the entry
                    // at the stored index.
                    m_nPositionTemp = index;
                    AlertDialog.Builder builderFail = new AlertDialog.Builder(getActivity());
                    builderFail.setTitle("删除订阅");
                    builderFail.setMessage("删除该条订阅？");
                    builderFail.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            long id = m_newsAlertList.get(index).m_imsNewsAlert.m_ulAlertID;
                            DeleteNewsAlert(id);
                        }
                    });
                    builderFail.setNegativeButton("取消", null);
                    builderFail.create();
                    builderFail.show();
                }
            });
            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;//部门（地域）
            public TextView m_textRegion;//区域地址
            public TextView m_textClass;//类型
            public TextView m_textNum;//推送条数
            public LinearLayout m_layoutNum;//推送条数
            public TextView m_textStatus;//取消标记
            public CheckBox m_cbDelete;//是否选中
            public LinearLayout m_layoutDel;//删除按钮
        }
    }

    //订阅推荐ListView
    private class MyRecommendAlertViewAdapter extends BaseAdapter {
        /**
         * Follows the subscription adapter's pattern over m_recommendNewsList, with an add control
         * in place of the delete controls and no match badge.
         */
        @Override
        public int getCount() {
            return m_recommendNewsList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_recommendNewsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return m_recommendNewsList.get(position).m_ulAlertID;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.newsalert_recommend_list_item, null);
                holder.m_textPlace = convertView.findViewById(R.id.text_place);
                holder.m_textRegion = (TextView) convertView.findViewById(R.id.text_region);
                holder.m_textClass = (TextView) convertView.findViewById(R.id.text_class);
                holder.m_btnAdd = (ImageView)convertView.findViewById(R.id.button_add);
                holder.m_layoutAdd = (LinearLayout) convertView.findViewById(R.id.layout_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Place and region texts follow the same rules as the subscription rows.
            ImsNewsAlert imsNewsAlert = m_recommendNewsList.get(index);
            if (StringUtils.isEmpty(imsNewsAlert.m_strDepartment) && StringUtils.isEmpty(imsNewsAlert.m_strPlace)) {
                holder.m_textPlace.setText("不限");
            } else if (StringUtils.isEmpty(imsNewsAlert.m_strDepartment)) {
                holder.m_textPlace.setText(imsNewsAlert.m_strPlace + "-不限");
            } else {
                holder.m_textPlace.setText(imsNewsAlert.m_strPlace + "-" + imsNewsAlert.m_strDepartment);
            }
            if (StringUtils.isEmpty(imsNewsAlert.m_strType)) {
                holder.m_textClass.setVisibility(View.GONE);
            } else {
                holder.m_textClass.setVisibility(View.VISIBLE);
                holder.m_textClass.setText(imsNewsAlert.m_strType);
            }
            if (StringUtils.isEmpty(imsNewsAlert.m_strProvince)) {
                holder.m_textRegion.setVisibility(View.GONE);
            } else {
                if (StringUtils.isEmpty(imsNewsAlert.m_strCity)) {
                    holder.m_textRegion.setText(imsNewsAlert.m_strProvince);
                } else {
                    if (StringUtils.isEmpty(imsNewsAlert.m_strDistrict)) {
                        holder.m_textRegion.setText(imsNewsAlert.m_strProvince + imsNewsAlert.m_strCity);
                    } else {
                        holder.m_textRegion.setText(imsNewsAlert.m_strProvince + imsNewsAlert.m_strCity + imsNewsAlert.m_strDistrict);
                    }
                }
                holder.m_textRegion.setVisibility(View.VISIBLE);
            }
            holder.m_layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding requires a login and is capped at 10 subscriptions, counted in
                    // m_IMCImpl's list. The cap is checked before the duplicate test in
                    // CheckAndAddNewsAlert.
                    if (m_application.IsLogin()) {
                        if( m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10){
                            toast("最多可以订阅10条");
                            return;
                        }
                        // The item is looked up by the bound index at click time, so it is
                        // whichever recommendation sits at that position when clicked.
                        ImsNewsAlert item = m_recommendNewsList.get(index);
                        CheckAndAddNewsAlert(item);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActvity.class);
                        intent.putExtra("mark", "login");
                        startActivity(intent);
                        // Logged-out users are sent to the login screen, and the transition is
                        // applied through the parent of this fragment's activity.
                        getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            });
            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;//部门（地域）
            public TextView m_textRegion;//区域地址
            public TextView m_textClass;//类型
            public ImageView m_btnAdd;//添加按钮
            public LinearLayout m_layoutAdd;
        }
    }

}
