/*
 * Lets the user pick a province and then a city for a group from two popup lists, saving each pick
 * to the server as soon as it is made. The starting choices come from the intent extras and live
 * in m_szProvince and m_szCity, and UpdateUI shows them, with an empty value shown as "全部". Each
 * list tap updates these fields, may refill the next level's adapter, and calls SetGroupInfo. When
 * the server replies "ok", SetGroupInfo copies the value into the group info and posts it on
 * EventBus. The city popup cannot be built until a province is set, and picking a different
 * province clears the city both locally and on the server.
 */
package cn.jalvira.activity.contacts.group;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IGroupResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.CMTool;
import cn.jalvira.viewModel.UtilModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

//设置群所在地区
public class SetGroupRegionActivity extends BaseActivity{

    private MyApplication m_application;

    /**
     * Local user profile from the application; the OK handler writes the chosen region into it.
     */
    private ImsUserInfo m_userInfo;

    /**
     * An empty string means no choice and matches the "全部" row at index 0 of every list.
     */
    private String m_szProvince="";               //省
    private String m_szCity="";                   //市

    private RelativeLayout m_layoutProvince;    //省
    private RelativeLayout m_layoutCity;        //市

    private ImsGroupInfo m_imsGroupInfo;
    private Button m_btnOK;                 //确认按钮

    private TextView m_textProvince;            //省地区的文本内容
    private TextView m_textCity;                //市地区的文本内容

    /**
     * Each popup is built on its first tap and then kept and reused.
     */
    private PopupWindow m_popupProvince;
    private PopupWindow m_popupCity;

    /**
     * The city adapter is shared between the city popup and the province handler, which refills it
     * when the province changes.
     */
    private MyRegionAdapter m_adapterProvince;
    private MyRegionAdapter m_adapterCity;
    private MyRegionAdapter m_adapterDistrict;

    /**
     * Read from the "groupid" extra, defaulting to 0; it is sent to the server as a decimal
     * string.
     */
    private long m_ulGroupID;

    @Override
    protected void initVariables() {
        m_application=(MyApplication)getApplication();
        m_userInfo=m_application.GetLocalUserInfo();
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            // Seeds the current selection so the lists and labels open on the group's existing
            // region.
            m_szProvince=bundle.getString("province");
            m_szCity=bundle.getString("city");
        }

        m_adapterProvince=new MyRegionAdapter();
        m_adapterCity=new MyRegionAdapter();
        m_adapterDistrict=new MyRegionAdapter();
        m_ulGroupID=getIntent().getLongExtra("groupid",0);
        // Group record whose province and city fields SetGroupInfo updates after the server
        // confirms.
        m_imsGroupInfo=getIntent().getParcelableExtra("cn.jnxdnenghe.ImsGroupInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("地区");

        m_btnOK=(Button)findViewById(R.id.btn_ok);
        m_layoutProvince=(RelativeLayout)findViewById(R.id.layout_province);
        m_layoutCity=(RelativeLayout)findViewById(R.id.layout_city);

        m_textProvince=(TextView)findViewById(R.id.text_province);
        m_textCity=(TextView)findViewById(R.id.text_city);

        //隐藏区县
        getViewById(R.id.layout_area).setVisibility(View.GONE);

        // The button stays hidden, so the region is saved by the list taps instead.
        m_btnOK.setVisibility(View.GONE);
        m_btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both levels must be chosen before the region is copied into the user profile.
                if (m_szProvince.equals("") || m_szCity.equals("")) {
                    toast("请选选择群所在地");
                } else {
                    //确认后自动赋值
                    m_userInfo.m_szProvince = m_szProvince;
                    m_userInfo.m_szCity = m_szCity;

                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        });

        m_layoutProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is built and filled once, so later province changes reach the popup
                // only through the adapter contents.
                if(m_popupProvince==null) {
                    View viewPopup = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

                    m_popupProvince = new PopupWindow(viewPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A background drawable together with outside-touchable lets a tap outside the
                    // popup dismiss it.
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProvince.setOutsideTouchable(true);
                    m_popupProvince.setAnimationStyle(R.style.popup_style);

                    ListView listOptions = (ListView) viewPopup.findViewById(R.id.list_options);
                    m_adapterProvince.setProvince();
                    listOptions.setAdapter(m_adapterProvince);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_adapterProvince.setSelectedPos(position);

                            // Row 0 is the "全部" row that setProvince inserts, so choosing it
                            // clears both levels and sends an empty city.
                            if(position==0) {
                                m_szProvince = "";
                                m_szCity = "";

                                m_adapterCity.clearData();
                                m_adapterDistrict.clearData();
                                SetGroupInfo("groupcity", m_szCity);
                            }
                            else {
                                // A city is reset only when the province actually changes. For
                                // example, with province A and city X, tapping A again keeps X,
                                // while tapping B clears the city, loads B's cities and sends an
                                // empty "groupcity".
                                if(!m_szProvince.equals((String)m_adapterProvince.getItem(position))) {
                                    m_szProvince=(String)m_adapterProvince.getItem(position);
                                    m_szCity = "";

                                    m_adapterCity.setCity(m_szProvince);
                                    m_adapterDistrict.clearData();
                                    SetGroupInfo("groupcity", m_szCity);
                                }
                            }
                            // The province is sent on every tap, even when it is unchanged.
                            SetGroupInfo("groupprovince", m_szProvince);


                            UpdateUI();

                            m_popupProvince.dismiss();
                        }
                    });
                }

                // A second tap on the row closes the popup if it is already open.
                if (m_popupProvince.isShowing()) {
                    m_popupProvince.dismiss();
                } else {
                    m_popupProvince.setFocusable(true);
                    m_popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });

        m_layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_popupCity==null) {
                    //未选省份时不创建城市弹窗
                    if (m_szProvince == null || m_szProvince.equals("")) {
                        // Without a province there is no city list to show, so the tap does
                        // nothing and the popup is built later.
                        return;
                    }

                    View viewPopup = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

                    m_popupCity = new PopupWindow(viewPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupCity.setBackgroundDrawable(new BitmapDrawable());
                    m_popupCity.setOutsideTouchable(true);
                    m_popupCity.setAnimationStyle(R.style.popup_style);

                    ListView listOptions = (ListView) viewPopup.findViewById(R.id.list_options);

                    // m_szCity is read inside setCity, so the existing city is highlighted when it
                    // belongs to this province.
                    m_adapterCity.setCity(m_szProvince);
                    listOptions.setAdapter(m_adapterCity);
                    listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_adapterCity.setSelectedPos(position);

                            // Row 0 is "全部", so the city is cleared and the district list is
                            // emptied.
                            if(position==0) {
                                m_szCity = "";

                                m_adapterDistrict.clearData();
                            }
                            else {
                                // The district list is reloaded only for a new city, but the city
                                // is still sent to the server below.
                                if(!m_szCity.equals((String) m_adapterCity.getItem(position))) {
                                    m_szCity=(String)m_adapterCity.getItem(position);

                                    m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                                }
                            }
                            SetGroupInfo("groupcity", m_szCity);

                            UpdateUI();

                            m_popupCity.dismiss();
                        }
                    });
                }

                if (m_popupCity.isShowing()) {
                    m_popupCity.dismiss();
                } else {
                    m_popupCity.setFocusable(true);
                    m_popupCity.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });


        // Fills the labels from the values taken from the intent.
        UpdateUI();
    }

    @Override
    protected void loadData() {
        // No data is fetched here; the screen shows its content right away.
        updateSuccessView();
    }

    private void UpdateUI() {
        m_textProvince.setText(m_szProvince.equals("") ? "全部" : m_szProvince);
        m_textCity.setText(m_szCity.equals("") ? "全部" : m_szCity);


    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_region;
    }

    /**
     * Holds one level of region names with "全部" at index 0, so a real entry's row index is its
     * position in the source list plus one. It also tracks which row is highlighted.
     */
    private class MyRegionAdapter extends BaseAdapter {
        private List<String> m_listRegion;
        private int m_nSelectedPos;

        public MyRegionAdapter() {
            m_nSelectedPos=0;
        }

        public void setProvince() {
            // The add below needs the returned list to accept insertion.
            m_listRegion = PoliticalMap.getProvinceList(getResources());
            m_listRegion.add(0, "全部");

            // If the current province is not listed (for example, when it is empty), the highlight
            // falls back to row 0, "全部".
            if(m_listRegion.contains(m_szProvince)) {
                m_nSelectedPos = m_listRegion.indexOf(m_szProvince);
            }
            else {
                m_nSelectedPos =0;
            }
        }

        public void setCity(String province) {
            // When called from the province handler, m_szCity has just been cleared, so the
            // highlight lands on row 0.
            m_listRegion = PoliticalMap.getCityList(getResources(), province);
            m_listRegion.add(0, "全部");

            if(m_listRegion.contains(m_szCity)) {
                m_nSelectedPos = m_listRegion.indexOf(m_szCity);
            }
            else {
                m_nSelectedPos =0;
            }
        }

        public void setDistrict(String province, String city) {
            // The district highlight always starts on "全部" because no district choice is kept.
            m_listRegion = PoliticalMap.getCountyList(getResources(), province, city);
            m_listRegion.add(0, "全部");

            m_nSelectedPos =0;
        }

        public void setSelectedPos(int nPos) {
            m_nSelectedPos=nPos;
        }

        public void clearData() {
            // A null list makes getCount return 0, so the ListView shows no rows.
            m_listRegion = null;
            m_nSelectedPos =0;
        }

        @Override
        public int getCount() {
            return m_listRegion==null? 0:m_listRegion.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listRegion.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Rows are inflated once and then recycled, with the TextView cached in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                viewHolder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.m_textPlace.setText(m_listRegion.get(position));
            //设置背景
            if (position == m_nSelectedPos) {
                // Only the row at m_nSelectedPos gets the highlighted background; every other
                // recycled row is reset to the normal one.
                viewHolder.m_textPlace.setBackgroundResource(R.drawable.bg_place_liston);
            } else {
                viewHolder.m_textPlace.setBackgroundResource(R.drawable.bg_place_list);
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }
    }

    /**
     * Sends one group field (key and value) with the group id and session id. On an "ok" reply it
     * updates the matching field of m_imsGroupInfo and broadcasts it.
     */
    private void SetGroupInfo(final String key, final String value){
        IGroupResource iGroupResource= UtilHttpRequest.getIGroupResource();
        String groupId=""+m_ulGroupID;

        UtilModel.FetchMap(this, iGroupResource.SetGroupInfo(key, value, groupId, MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> data) {
                try {
                    // A reply without "ret" makes get return null, and the exception this causes
                    // is caught below and shown as the same error toast.
                    if(data.get("ret").equals("ok")){
                        if(key.equals("groupprovince")) {
                            m_imsGroupInfo.m_szGroupProvince = value;
                        }
                        if(key.equals("groupcity")) {
                            m_imsGroupInfo.m_szGroupCity = value;
                        }
                        // The whole updated group object is posted, so listeners receive both
                        // fields even though only one of them changed.
                        EventBus.getDefault().post(m_imsGroupInfo);
                    }else{
                        CMTool.toast("系统异常，请重试！");
                    }
                }catch (Exception ex){
                    CMTool.toast("系统异常，请重试！");
                }
            }

            @Override
            public void onFailure(String error) {
                // Request failures show the same message as a server rejection.
                CMTool.toast("系统异常，请重试！");
            }
        });
    }


}
