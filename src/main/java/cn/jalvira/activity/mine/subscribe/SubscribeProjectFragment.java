/*
 * Shows two lists in one fragment: the tender projects the logged-in user follows, and recommended
 * projects the user does not yet follow. onResume picks the path. When logged in, it loads follows
 * from the local store (m_IMCImpl), falls back to the server when there are none, and then
 * rebuilds recommendations. When logged out, it hides the followed list and loads only
 * recommendations. Recommendations come from a local cache or the server and are filtered by
 * policy ID against m_policyList, so they depend on that list being current. Add and delete go
 * through server calls whose success callbacks update m_policyList and redraw the adapters.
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
import cn.jalvira.common.base.BaseActivity1;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsPolicy;
import cn.jalvira.model.ImsPolicyAlert;
import cn.jalvira.model.ImsPolicyAlertComparator;
import cn.jalvira.model.ImsPolicyAlertMark;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;
import cn.jalvira.view.MyListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * m_policyList is shared by the followed adapter, the recommendation filter and the add and delete
 * callbacks, so all of them see the same entries.
 */
public class SubscribeProjectFragment extends BaseFragment {

    private MyPolicyViewAdapter m_adapter;
    private MyRecommendProjectAdapter m_adapterRecommend;
    private MyApplication m_application;

    /**
     * Stays null until onResume runs while logged in; FetchProjectAlertRecommend checks for null
     * because the logged-out path never assigns it.
     */
    private List<ImsPolicyAlertMark> m_policyList; //订阅的招投标项目集合
    /**
     * Cleared and refilled each time recommendations are built, holding only the title and policy
     * ID of each recommended alert.
     */
    private List<ImsPolicy> m_recommendPolicyList; //推荐的招投标项目集合

    private MyListView m_listSubscribeProject; //订阅的列表
    private MyListView m_listSubscribeRecommend; //推荐的列表
    private TextView m_textMy;
    private TextView m_textRecommend;

    /**
     * Row position of the last tapped delete, set before the confirm dialog opens and read by the
     * delete success callback to pick the row to remove; -1 until a delete is tapped.
     */
    private int m_nPositionTemp = -1;

    @Override
    public int getMainLayout() {
        return R.layout.activity_subscribe_list;
    }

    @Override
    protected void initVariables() {
        // Created here so the recommendation adapter can report a count before any data arrives.
        m_recommendPolicyList = new ArrayList<>();
        m_application = (MyApplication) getActivity().getApplication();
        m_adapterRecommend=new MyRecommendProjectAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textMy = (TextView) getViewById(R.id.text_my);
        m_textRecommend = (TextView) getViewById(R.id.text_recommend);
        m_listSubscribeProject = (MyListView) getViewById(R.id.list_subscribe);
        m_listSubscribeRecommend = (MyListView) getViewById(R.id.list_subscribe_recommend);
        // Only the recommendation adapter is attached here; the followed list gets a fresh adapter
        // from SetSubscribeProject on each logged-in resume.
        m_listSubscribeRecommend.setAdapter(m_adapterRecommend);
        m_textMy.setText("我的关注");
        m_textRecommend.setText("推荐关注");
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        // The login state is checked on every resume, so logging in or out elsewhere switches this
        // screen between the two paths on return.
        if (m_application.IsLogin()) {
            //从本地获取关注的招投标列表
            m_policyList = m_application.m_IMCImpl.GetPolicyAlertMark();
            m_listSubscribeProject.setVisibility(View.VISIBLE);
            // Must run after m_policyList is assigned, because the new adapter's getCount reads
            // that list.
            SetSubscribeProject();
            //本地没有时从网络获取
            if (m_policyList.size() == 0) {
                // The server fetch fills the same list in place and then calls GetPolicyRecommend
                // itself once the reply arrives.
                GetMyProjectAlert();
            }
            RefreshSubscribeProjectList();
        } else {
            m_listSubscribeProject.setVisibility(View.GONE);
            m_recommendPolicyList.clear();
            m_adapterRecommend.notifyDataSetChanged();
            // The list was just cleared, so this check always passes and recommendations are
            // reloaded on every logged-out resume.
            if (m_recommendPolicyList.size() == 0) {
                GetPolicyRecommend();
            }
        }
        super.onResume();
    }

    /**
     * 设置订阅的项目
     */
    private void SetSubscribeProject() {
        // A new adapter and new click listeners are bound on each call, so the list always
        // reflects the current m_policyList reference.
        m_adapter = new MyPolicyViewAdapter();
        m_listSubscribeProject.setAdapter(m_adapter);
        m_listSubscribeProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsPolicyAlertMark ibp = (ImsPolicyAlertMark) m_adapter.getItem(position);
                Intent intent = new Intent(getActivity(), SubscribeProjectListActivity.class);   //招投标列表
                // Policy ID, title and the new-match count are handed to the list screen.
                intent.putExtra("policyid", ibp.m_ImsPolicyAlert.m_ulPolicyID);
                intent.putExtra("title", "项目关注");
                intent.putExtra("matchnum", ibp.m_ImsPolicyAlert.m_ulMatchNum);

                // When there are new matches, the count on the entry in m_policyList with the same
                // server ID is zeroed so the highlight is gone on return. The same ID is then
                // passed to the store's UpdatePolicyAlertMatchNum.
                if (ibp.m_ImsPolicyAlert.m_ulMatchNum > 0) {
                    for (ImsPolicyAlertMark ownAlert : m_policyList) {
                        if (ownAlert.m_ImsPolicyAlert.m_ulID == ibp.m_ImsPolicyAlert.m_ulID) {
                            ownAlert.m_ImsPolicyAlert.m_ulMatchNum = 0;
                            break;
                        }
                    }
                    //更新新增匹配数
                    m_application.m_IMCImpl.UpdatePolicyAlertMatchNum(ibp.m_ImsPolicyAlert.m_ulID);
                }
                jumpActivity(intent);
            }
        });
        m_listSubscribeRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recommended rows pass only the policy ID and title, with no match count.
                ImsPolicy policy = (ImsPolicy) m_adapterRecommend.getItem(position);
                Intent intent = new Intent(getActivity(), SubscribeProjectListActivity.class);
                intent.putExtra("policyid", policy.m_ulPolicyID);
                intent.putExtra("title", "项目关注");
                jumpActivity(intent);
            }
        });
    }

    /**
     * FetchProjectAlert 获取个人关注项目
     */
    public void GetMyProjectAlert() {
        Call<Object> call = UtilHttpRequest.getINewsResource().FetchProjectAlert(MyApplication.m_szSessionId);
        PolicyViewModel.FetchProjectAlert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List data) {
                // Cleared and refilled in place so the adapter, which holds the same list, sees
                // the new rows; each returned alert is wrapped in a new ImsPolicyAlertMark.
                m_policyList.clear();
                List<ImsPolicyAlertMark> newAleats = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    ImsPolicyAlertMark ownAlert = new ImsPolicyAlertMark();
                    ownAlert.m_ImsPolicyAlert = (ImsPolicyAlert) data.get(i);
                    newAleats.add(ownAlert);
                }
                m_policyList.addAll(newAleats); //添加数组到集合的尾部
                m_adapter.notifyDataSetChanged();
                // Recommendations are fetched only after follows are loaded, so the filter sees
                // the new follows.
                GetPolicyRecommend();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * FetchProjectAlertRecommend 获取推荐招投标
     */
    public void GetPolicyRecommend() {
        //如果推荐招投标数组有数据,就不网络请求,直接使用本地数据
        if (m_application.m_IMCImpl.GetRecommendPolicyList().size() > 0) {
            // When the cached list is non-empty, filtering runs at once on the calling thread with
            // no network request.
            FetchProjectAlertRecommend(m_application.m_IMCImpl.GetRecommendPolicyList());
        } else {
            // On failure nothing is changed, so recommendations keep whatever they held before.
            Call<Object> call = UtilHttpRequest.getINewsResource().FetchProjectAlertRecommend();
            PolicyViewModel.FetchProjectAlertRecommend((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
                @Override
                public void onSuccess(List data) {
                    FetchProjectAlertRecommend(data);
                }
                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }

    /**
     * For each alert, adds it unless a followed mark has the same policy ID. Example: the source
     * has IDs 5, 7 and 9 and the user follows 7, so the list becomes 5 and 9 in source order.
     * Duplicate IDs in the source are kept, and a null m_policyList keeps every alert.
     */
    private void FetchProjectAlertRecommend(List<ImsPolicyAlert> list) {
        m_recommendPolicyList.clear();
        for (ImsPolicyAlert alert : list) {
            boolean flag = true;
            //未登录时没有已关注列表
            if (m_policyList != null) {
                for (ImsPolicyAlertMark ownAlert : m_policyList) {
                    if (alert.m_ulPolicyID == ownAlert.m_ImsPolicyAlert.m_ulPolicyID) {
                        flag = false;
                    }
                }
            }
            if (flag) {
                ImsPolicy policy = new ImsPolicy();
                policy.m_szTitle = alert.m_szTitle;
                policy.m_ulPolicyID = alert.m_ulPolicyID;
                m_recommendPolicyList.add(policy);
            }
        }
        m_adapterRecommend.notifyDataSetChanged();
        updateSuccessView();
    }

    /**
     * DeletePolicyAlert 删除订阅关键词或招投标
     * @param ibp 关键词或招投标对象
     */
    private void DeletePolicyAlert(final ImsPolicyAlertMark ibp) {
        // The policy ID, not the server ID, is sent as the alert ID, turned into a decimal string
        // by concatenation.
        String alertId = "" + ibp.m_ImsPolicyAlert.m_ulPolicyID; //ALERT_ID
        Call<Object> call = UtilHttpRequest.getINewsResource().DeletePolicyAlert(alertId, MyApplication.m_szSessionId);
        PolicyViewModel.DeleteNewsAlert((BaseActivity1) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List data) {
                // Removes by the stored position, so the list must not change between the tap and
                // the server reply for the intended row to be the one removed.
                m_policyList.remove(m_nPositionTemp);
                m_adapter.notifyDataSetChanged();
                // Rebuilt from the cached recommendations, so the deleted project can reappear
                // there if the cache holds it.
                FetchProjectAlertRecommend(m_application.m_IMCImpl.GetRecommendPolicyList());
            }
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    private void AddPolicyAlert(ImsPolicy policy) {
        String m_szSessionId = MyApplication.m_szSessionId;   //会话ID
        // The title and the policy ID, as a decimal string, are sent with the session ID.
        Call<Object> call = UtilHttpRequest.getINewsResource().AddPolicyAlert(m_szSessionId,policy.m_szTitle, ""+ policy.m_ulPolicyID);
        PolicyViewModel.AddPolicyAlert((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList data) {
                // The first parsed alert is taken as the one just added, so the reply must hold at
                // least one alert for get(0) to succeed.
                List<ImsPolicyAlert> apiPolicyAlert = ImsPolicyAlert.parse(data);      //招投标公告订阅数据  返回组织成列表
                long id = apiPolicyAlert.get(0).m_ulID;
                ImsPolicyAlertMark ownAlertSel = null;
                // Looks for an existing mark with the same server ID so that a repeated add
                // updates it rather than adding a duplicate; if several match, the last one wins.
                for (ImsPolicyAlertMark ownAlert : m_policyList) {
                    if (ownAlert.m_ImsPolicyAlert.m_ulID == id) {
                        ownAlertSel = ownAlert; //根据公告订阅的服务器ID设置对应数据对象
                    }
                }
                if (ownAlertSel == null) {
                    ownAlertSel = new ImsPolicyAlertMark();
                    ownAlertSel.m_ImsPolicyAlert = apiPolicyAlert.get(0);
                    m_policyList.add(ownAlertSel);
                }
                //表头信息
                List<CmdPacket> headpackets = CmdPacketToModel.onFetchCmdPacket(data);
                //条件信息
                for (int i = 0; i < headpackets.size(); i++) {
                    m_application.m_IMCImpl.PopCmdPacketToImsPolicyAlert(headpackets.get(i), ownAlertSel.m_ImsPolicyAlert);
                }
                ImsPolicyAlertComparator comparator = new ImsPolicyAlertComparator();
                // Sorting after each add keeps m_policyList in the order ImsPolicyAlertComparator
                // defines, whatever order the adds happened in.
                Collections.sort(m_policyList, comparator);
                RefreshSubscribeProjectList();
            }
            @Override
            public void onFailure(String msg) {
            }
        });
    }


    /**
     * CheckAndAddPolicyAlert 添加项目关注,已关注时给出提示
     */
    private void CheckAndAddPolicyAlert(ImsPolicy ibp) {

        // The duplicate check reads the local store's list, not m_policyList, so a follow counts
        // only once it is present there.
        List<ImsPolicyAlertMark> list = m_application.m_IMCImpl.GetPolicyAlertMark();
        boolean select = false; //是否选择标志（默认没选择）
        for (ImsPolicyAlertMark ownAlert : list) {
            //如果传来的对象ID与招投标公告订阅集合的ID相同，就显示已添加
            if (ownAlert.m_ImsPolicyAlert.m_ulPolicyID == ibp.m_ulPolicyID) {
                // On a match, the dialog is shown and the server add is skipped.
                UNSubScribeAlertDialog();  //订阅提示框
                select = true;
                break;
            }
        }
        if (!select) {
            AddPolicyAlert(ibp);
        }
    }

    /**
     * 已经关注过,提示已关注该项目
     */
    public void UNSubScribeAlertDialog() {
        // The single button does nothing beyond closing the dialog; because the dialog cannot be
        // cancelled, the user must tap it.
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setMessage("已经关注了该项目");
        build.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        build.setCancelable(false);
        build.create();
        build.show();//创建/显示 订阅提示框
    }


    /**
     * RefreshNewsAlertList 刷新招投标推荐订阅列表
     */
    private void RefreshSubscribeProjectList() {
        // After the clear, GetPolicyRecommend refills the list through FetchProjectAlertRecommend.
        // This happens immediately when the local cache is non-empty; otherwise it happens only
        // after the network reply, by which time this method has returned.
        m_recommendPolicyList.clear();
        if (m_recommendPolicyList.size() == 0) {
            GetPolicyRecommend();
        }
        if (m_recommendPolicyList.size() > 0) {

            //从推荐中剔除已经订阅的
            for (ImsPolicy policy : m_recommendPolicyList) {
                for (ImsPolicyAlertMark ownAlert : m_application.m_IMCImpl.GetPolicyAlertMark()) {
                    if (ownAlert.m_ImsPolicyAlert.m_ulPolicyID == policy.m_ulPolicyID) {
                        m_recommendPolicyList.remove(ownAlert);
                    }
                }
            }
        }

        // Both adapters are redrawn, which keeps the followed list and recommendations in sync
        // after an add.
        m_adapter.notifyDataSetChanged();
        m_adapterRecommend.notifyDataSetChanged();
    }


    //推荐项目适配器
    private class MyRecommendProjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the shared list directly, so any clear or refill shows on the next
            // notifyDataSetChanged.
            return m_recommendPolicyList.size();
        }
        @Override
        public Object getItem(int position) {
            return m_recommendPolicyList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID, since recommendations have no stable local
            // key.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are inflated only when none is recycled; recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.newsalert_recommend_list_item, null);
                holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
                holder.m_btnAdd = (ImageView) convertView.findViewById(R.id.button_add);
                holder.m_layoutAdd = (LinearLayout) convertView.findViewById(R.id.layout_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImsPolicy policy = m_recommendPolicyList.get(position);
            holder.m_textPlace.setText(policy.m_szTitle);
            // Rebound on every bind so a recycled row's listener uses the policy now shown in that
            // row.
            holder.m_layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users go through the duplicate check; others are sent to the login
                    // screen with mark "login".
                    if (m_application.IsLogin()) {
                        CheckAndAddPolicyAlert(policy);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActvity.class);
                        intent.putExtra("mark", "login");
                        startActivity(intent);
                        // The slide animation is applied through the parent of the hosting
                        // activity.
                        getActivity().getParent().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                    }
                }
            });
            return convertView;
        }
        public final class ViewHolder {
            public TextView m_textPlace;
            public ImageView m_btnAdd;
            public LinearLayout m_layoutAdd;
        }
    }


    //我的项目关注适配器
    private class MyPolicyViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Needs m_policyList to be non-null, which holds only because this adapter is created
            // after the list is assigned in onResume.
            return m_policyList.size();
        }
        @Override
        public Object getItem(int position) {
            return m_policyList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.newsalert_list_item, null);
                holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
                holder.m_textRegion = (TextView) convertView.findViewById(R.id.text_region);
                holder.m_textClass = (TextView) convertView.findViewById(R.id.text_class);
                holder.m_textNum = (TextView) convertView.findViewById(R.id.text_num);
                holder.m_layoutNum = (LinearLayout) convertView.findViewById(R.id.layout_num);
                holder.m_textStatus = (TextView) convertView.findViewById(R.id.text_status);
                holder.m_cbDelete = (CheckBox) convertView.findViewById(R.id.cb_delete);
                holder.m_layoutDel = (LinearLayout) convertView.findViewById(R.id.layout_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rebound on every bind with the current position, so a recycled checkbox writes
            // m_bSelected to the row it now shows.
            holder.m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        m_policyList.get(position).m_bSelected = true;
                    } else {
                        m_policyList.get(position).m_bSelected = false;
                    }
                }
            });
            // The status label is the same fixed text for every row.
            holder.m_textStatus.setText("取消");

            ImsPolicyAlert policyAlert = m_policyList.get(position).m_ImsPolicyAlert;
            long matchNum = policyAlert.m_ulMatchNum;
            // Rows with new matches get the highlighted background. Example: a count of 3 shows
            // the highlight, makes the count layout visible and formats the text as "新增3条"; a
            // count of 0 hides the layout.
            convertView.setBackgroundDrawable(getResources().getDrawable(matchNum==0 ? R.drawable.selector_shape_round_sharp_no_border : R.drawable.selector_subscribe_new));
            holder.m_textPlace.setText(policyAlert.m_szTitle);
            holder.m_textRegion.setVisibility(View.GONE);
            // The add time is shown in the class field through CMTool's formatter, and the region
            // field is hidden.
            holder.m_textClass.setText(CMTool.getFormatedTime(policyAlert.m_ulAddTime));
            holder.m_layoutNum.setVisibility(policyAlert.m_ulMatchNum == 0 ? View.GONE : View.VISIBLE);
            holder.m_textNum.setText(String.format("新增%d条", policyAlert.m_ulMatchNum));
            holder.m_layoutDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored before the dialog opens because the delete success
                    // callback removes that stored position, while the confirm handler reads the
                    // item at the same position.
                    m_nPositionTemp = position;
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                    dlg.setTitle("删除订阅");
                    dlg.setMessage("删除该条关注？");
                    dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ImsPolicyAlertMark alert = (ImsPolicyAlertMark) m_adapter.getItem(position);
                            DeletePolicyAlert(alert);
                        }
                    });
                    // A null listener lets the cancel button just close the dialog and leave the
                    // list unchanged.
                    dlg.setNegativeButton("取消", null);
                    dlg.create();
                    dlg.show();
                }
            });
            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
            public TextView m_textRegion;
            public TextView m_textClass;
            public TextView m_textNum;
            public LinearLayout m_layoutNum;
            public TextView m_textStatus;
            public CheckBox m_cbDelete;
            public LinearLayout m_layoutDel;
        }
    }
}
