/*
 * Shows a screen with a list of policy categories beside the policies of the selected category,
 * and lets the user subscribe to or cancel a subscription for each policy. Server replies arrive
 * as command packets, either through the FetchList callbacks or through OnC2SReceivedPacket, and
 * the same On* handlers turn them into model rows appended to shared lists before notifying the
 * matching adapter. Subscription state is not stored here: the policy adapter reads the
 * application's m_IMCImpl alert marks on every getView, so the add, delete and alert-end handlers
 * only need to refresh adapters. Search opens a dialog that starts as a header-height strip and
 * grows to near full screen height once results arrive. The first category received automatically
 * loads its policies.
 */
package cn.jalvira.activity.mine.subscribe;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsPolicy;
import cn.jalvira.model.ImsPolicyAlertMark;
import cn.jalvira.model.ImsPolicyType;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 项目关注
 */
public class SubscribeProjectActivity extends BaseActivity {

    /**
     * Holds the session id sent with every request and m_IMCImpl, which converts packets into
     * models and owns the subscription alert marks.
     */
    private MyApplication m_application;
    /**
     * Set only when the search dialog opens; OnFetchSearchPolicyList resizes through it, so search
     * results are expected only after action_Right1Image has run.
     */
    private Window m_dialogWindow;

    private Dialog m_dialogSearchPolicy;
    private ListView m_listPolicyType;
    private ListView m_listPolicy;

    private ListView m_listSearchPolicy;
    private TextView m_textDialogSearch;
    private EditText m_editSearch;

    /**
     * Top of the activity's visible display frame, measured each time the dialog opens and
     * subtracted from the screen height for the expanded dialog.
     */
    private int m_nStatusBarHeight;
    /**
     * 44dp converted to pixels by CMTool.dip2px; the collapsed dialog shows only this much, enough
     * for the search bar.
     */
    private int m_nDialogHeader;
    /**
     * Index into m_policyTypeData of the highlighted category; starting at 0 matches
     * OnFetchPolicyType, which auto-loads the first category received.
     */
    private int m_nSelPolicyType;

    /**
     * These lists are handed to the adapters by reference, so they must be cleared and refilled in
     * place, never reassigned, or the adapters would keep showing the old lists.
     */
    private List<ImsPolicyType> m_policyTypeData;
    private List<ImsPolicy> m_policyData;
    private List<ImsPolicy> m_policySearchData;

    /**
     * Both policy adapters share one class but wrap different lists: one for the category pane,
     * one for the search dialog.
     */
    private MyPolicyTypeAdatper m_adapterPolicyType;
    private MyPolicyAdatper m_adapterPolicy;
    private MyPolicyAdatper m_adapterSearchPolicy;

    @Override
    public int getMainLayout() {
        return R.layout.activity_subscribe_project;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_nSelPolicyType = 0;
        m_policyTypeData = new ArrayList<ImsPolicyType>();
        m_policyData = new ArrayList<ImsPolicy>();
        m_policySearchData = new ArrayList<ImsPolicy>();
        m_adapterPolicyType = new MyPolicyTypeAdatper();
        m_adapterPolicy = new MyPolicyAdatper(m_policyData);
        m_adapterSearchPolicy = new MyPolicyAdatper(m_policySearchData);

        // Computed once here because DisplayAll reuses it on every collapse.
        m_nDialogHeader = CMTool.dip2px(this, 44);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("项目关注");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_search);
        m_listPolicyType = (ListView) findViewById(R.id.list_policy_type);
        m_listPolicy = (ListView) this.findViewById(R.id.list_policy);

        m_listPolicyType.setAdapter(m_adapterPolicyType);
        m_listPolicy.setAdapter(m_adapterPolicy);
        // Switching category empties the policy pane before requesting, so rows of the previous
        // category never mix with the new ones.
        m_listPolicyType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_policyData.clear();
                m_adapterPolicy.notifyDataSetChanged();
                ImsPolicyType policyType = m_policyTypeData.get(position);
                // The selection index changes before the type adapter is notified, so getView
                // repaints the new row red and the old one grey.
                m_nSelPolicyType = position;
                m_adapterPolicyType.notifyDataSetChanged();

                GetPolicyList(policyType);
            }
        });
    }

    @Override
    protected void loadData() {
        // Only categories are requested here; policies follow from OnFetchPolicyType once the
        // first category arrives.
        GetPolicyType();
        updateSuccessView();
    }

    /**
     * 获取政策类别
     */
    private void GetPolicyType() {
        // Each element of the reply is converted into a CmdPacket and handled as one category.
        // onFailure does nothing, so on failure both panes stay empty.
        UtilModel.FetchList(this, UtilHttpRequest.getINewsResource().GetPolicyType(m_application.m_szSessionId), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                List<CmdPacket> cmdPackets = CmdPacketToModel.onFetchCmdPacket(list);
                for (int i = 0; i < cmdPackets.size(); i++) {
                    OnFetchPolicyType(cmdPackets.get(i));
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * 获取政策列表
     */
    private void GetPolicyList(ImsPolicyType policyType) {
        // A category is identified to the server by its central and local ids together.
        UtilModel.FetchList(this, UtilHttpRequest.getINewsResource().GetPolicyList(
                m_application.m_szSessionId, policyType.m_szCentralID, policyType.m_szLocalID),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        List<CmdPacket> cmdPackets = CmdPacketToModel.onFetchCmdPacket(list);
                        for (int i = 0; i < cmdPackets.size(); i++) {
                            OnFetchPolicyList(cmdPackets.get(i));
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * 取消订阅
     */
    private void DeletePolicyAlert(ImsPolicyAlertMark policyAlertMark) {
        // The policy id is turned into a string with + "". In each packet, m_IMCImpl handles the
        // packet before the adapters are notified, so rows redrawn by getView read the alert list
        // as it stands after that call.
        UtilModel.FetchList(this, UtilHttpRequest.getINewsResource().DeletePolicyAlert(
                policyAlertMark.m_ImsPolicyAlert.m_ulPolicyID + "",
                m_application.m_szSessionId),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        List<CmdPacket> cmdPackets = CmdPacketToModel.onFetchCmdPacket(list);
                        for (int i = 0; i < cmdPackets.size(); i++) {
                            m_application.m_IMCImpl.OnDeletePolicyAlert(cmdPackets.get(i));
                            OnDeletePolicyAlert(cmdPackets.get(i));
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * 添加订阅
     */
    private void AddPolicyAlert(ImsPolicy policy) {
        // Unlike DeletePolicyAlert, the session id comes first here, followed by the title and the
        // policy id; the order follows the INewsResource method being called.
        UtilModel.FetchList(this, UtilHttpRequest.getINewsResource().AddPolicyAlert(
                m_application.m_szSessionId,
                policy.m_szTitle,
                policy.m_ulPolicyID + ""),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        List<CmdPacket> cmdPackets = CmdPacketToModel.onFetchCmdPacket(list);
                        for (int i = 0; i < cmdPackets.size(); i++) {
                            // The packet goes to m_IMCImpl's alert handling first, so the refresh
                            // in OnAddPolicyAlert redraws rows against the updated alert marks.
                            m_application.m_IMCImpl.OnFetchPolicyAlert(cmdPackets.get(i));
                            OnAddPolicyAlert();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * 查询政策
     */
    private void SearchPolicyList(String keyWord) {
        // The keyword is sent as typed; emptiness is checked by the dialog's search button before
        // this is called.
        UtilModel.FetchList(this, UtilHttpRequest.getINewsResource().GetSearchPolicyList(m_application.m_szSessionId, keyWord), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                List<CmdPacket> cmdPackets = CmdPacketToModel.onFetchCmdPacket(list);
                for (int i = 0; i < cmdPackets.size(); i++) {
                    OnFetchSearchPolicyList(cmdPackets.get(i));
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }


    /**
     * Renders a list of ImsPolicy rows whose subscribe or cancel state is derived on every bind
     * from the application's alert marks.
     */
    private class MyPolicyAdatper extends BaseAdapter {
        private List<ImsPolicy> m_policyList;

        public MyPolicyAdatper(List<ImsPolicy> policyList) {
            m_policyList = policyList;
        }

        @Override
        public int getCount() {
            return m_policyList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_policyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because rows have no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImsPolicy policy = m_policyList.get(position);
            PolicyViewHolder holder = null;
            if (convertView == null) {
                holder = new PolicyViewHolder();
                // Inflated without a parent, so the row's root layout parameters from the XML are
                // not applied.
                convertView = LayoutInflater.from(SubscribeProjectActivity.this).inflate(R.layout.view_policy_list, null);
                holder.m_textTitle = (TextView) convertView.findViewById(R.id.text_news);
                holder.m_btnSubscribe = (Button) convertView.findViewById(R.id.btn_subscribe);
                holder.m_btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);

                convertView.setTag(holder);
            } else {
                holder = (PolicyViewHolder) convertView.getTag();
            }
            holder.m_textTitle.setText(policy.m_szTitle);
            // The policy rides on the button's tag so the click listener reads the row currently
            // bound to this recycled view rather than a captured variable.
            holder.m_btnSubscribe.setTag(policy);

            // Each bind scans every alert mark, so cost grows with rows times alerts. If several
            // marks share the policy id, the last one becomes the cancel button's tag.
            boolean bExist = false;
            List<ImsPolicyAlertMark> listPolicyAlert = m_application.m_IMCImpl.GetPolicyAlertMark();
            for (ImsPolicyAlertMark searchPolicyAlertMark : listPolicyAlert) {
                if (searchPolicyAlertMark.m_ImsPolicyAlert.m_ulPolicyID == policy.m_ulPolicyID) {
                    bExist = true;
                    holder.m_btnCancel.setTag(searchPolicyAlertMark);
                }
            }
            // A subscribed row is greyed with only Cancel visible; otherwise only Subscribe shows,
            // so the cancel tag left over from a recycled view is never clicked.
            if (bExist) {
                holder.m_textTitle.setTextColor(getResources().getColor(R.color.tvc9));
                holder.m_btnCancel.setVisibility(View.VISIBLE);
                holder.m_btnSubscribe.setVisibility(View.GONE);
            } else {
                holder.m_textTitle.setTextColor(getResources().getColor(R.color.tvc3));
                holder.m_btnCancel.setVisibility(View.GONE);
                holder.m_btnSubscribe.setVisibility(View.VISIBLE);
            }

            // Listeners are recreated on every bind; both read their tag at click time instead of
            // using the local policy variable.
            holder.m_btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImsPolicy policy = (ImsPolicy) v.getTag();
                    AddPolicyAlert(policy);
                }
            });

            holder.m_btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImsPolicyAlertMark policyAlertMark = (ImsPolicyAlertMark) v.getTag();
                    DeletePolicyAlert(policyAlertMark);
                }
            });

            return convertView;
        }

        private class PolicyViewHolder {
            public TextView m_textTitle;
            public Button m_btnSubscribe;
            public Button m_btnCancel;
        }
    }

    /**
     * Reads the activity's m_policyTypeData directly instead of taking a list, so it always
     * reflects that field.
     */
    private class MyPolicyTypeAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return m_policyTypeData.size();
        }

        @Override
        public Object getItem(int position) {
            return m_policyTypeData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImsPolicyType policyType = m_policyTypeData.get(position);
            PolicyTypeHolder holder = null;
            if (convertView == null) {
                holder = new PolicyTypeHolder();
                convertView = LayoutInflater.from(SubscribeProjectActivity.this).inflate(R.layout.view_policy_type_list, null);
                holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);

                convertView.setTag(holder);
            } else {
                holder = (PolicyTypeHolder) convertView.getTag();
            }
            holder.m_textName.setText(policyType.m_szTypeName);
            // Only the row equal to m_nSelPolicyType is red; every other row is reset to grey
            // because recycled views keep their old color.
            if (position == m_nSelPolicyType) {
                holder.m_textName.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.m_textName.setTextColor(getResources().getColor(R.color.tvc3));
            }
            return convertView;
        }

        private class PolicyTypeHolder {
            public TextView m_textName;
        }
    }


    @Override
    public void action_Right1Image(View v) {
        // A new dialog is built on every tap of the search icon; views are looked up only after
        // setContentView, which comes after show.
        m_dialogSearchPolicy = new Dialog(this, R.style.myDialogTheme);
        m_dialogSearchPolicy.show();
        m_dialogSearchPolicy.setContentView(R.layout.activity_subscribe_search_policy);
        m_listSearchPolicy = (ListView) m_dialogSearchPolicy.findViewById(R.id.list_policy);
        m_textDialogSearch = (TextView) m_dialogSearchPolicy.findViewById(R.id.text_right);
        m_editSearch = (EditText) m_dialogSearchPolicy.findViewById(R.id.edit_search);

        m_dialogSearchPolicy.setCanceledOnTouchOutside(true);
        // The search adapter outlives each dialog, so results from an earlier search are cleared
        // before it is attached to the new list.
        if (m_policySearchData.size() > 0) {
            m_policySearchData.clear();
            m_adapterSearchPolicy.notifyDataSetChanged();
        }
        m_listSearchPolicy.setAdapter(m_adapterSearchPolicy);

        m_dialogWindow = m_dialogSearchPolicy.getWindow();
        WindowManager.LayoutParams lp = m_dialogWindow.getAttributes();
        // Anchored at the top-left so that resizing only changes how far the dialog extends
        // downward.
        m_dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        m_dialogWindow.setAttributes(lp);

        // Example: if the visible frame starts at y=72, m_nStatusBarHeight is 72 and the expanded
        // dialog on a 1920-pixel-high screen is 1848 pixels tall.
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        m_nStatusBarHeight = rect.top;
        // The dialog starts collapsed to header height until a search returns rows.
        m_dialogWindow.setAttributes(DisplayAll(false));

        m_textDialogSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szKeyword = m_editSearch.getText().toString();
                // Only an exactly empty string is rejected; a keyword of spaces is still sent.
                if (szKeyword.equals("")) {
                    toast("查询条件不能为空");
                    return;
                }
                // Old results are removed before the request because each reply packet appends one
                // row.
                m_policySearchData.clear();
                m_adapterSearchPolicy.notifyDataSetChanged();
                SearchPolicyList(szKeyword);
            }
        });
    }

    /**
     * Routes packets by namespace and command to the same handlers the FetchList callbacks use;
     * packets outside XNS_IM or with other commands are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        String szXns = cmdPacket.GetXns();
        String szCmd = cmdPacket.GetCmd();
        if (szXns.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_POLICY_TYPE")) {
                OnFetchPolicyType(cmdPacket);
            } else if (szCmd.equals("FETCH_POLICY_LIST")) {
                OnFetchPolicyList(cmdPacket);
            } else if (szCmd.equals("ADD_POLICY_ALERT")) {
                OnAddPolicyAlert();
            } else if (szCmd.equals("DELETE_POLICY_ALERT")) {
                OnDeletePolicyAlert(cmdPacket);
            } else if (szCmd.equals("FETCH_POLICY_ALERT_END")) {
                OnFetchPolicyAlertEnd();
            } else if (szCmd.equals("SEARCH_POLICY_LIST")) {
                OnFetchSearchPolicyList(cmdPacket);
            }
        }
    }

    /**
     * Each category packet adds one row. The size check fires only for the first category added,
     * and loads its policies to match the default selection at index 0.
     */
    private void OnFetchPolicyType(CmdPacket cmdPacket) {
        ImsPolicyType policyType = new ImsPolicyType();
        m_application.m_IMCImpl.PopCmdPacketToImsPolicyType(cmdPacket, policyType);
        m_policyTypeData.add(policyType);
        m_adapterPolicyType.notifyDataSetChanged();
        if (m_policyTypeData.size() == 1) {
            GetPolicyList(policyType);
        }
    }

    /**
     * A reply with ret equal to "empty" collapses the dialog, clears results and shows a toast;
     * any other packet expands the dialog and appends one result, so a multi-row reply resets the
     * size once per row.
     */
    private void OnFetchSearchPolicyList(CmdPacket cmdPacket) {
        String ret = cmdPacket.GetAttrib("ret");
        if (ret.equals("empty")) {
            m_dialogWindow.setAttributes(DisplayAll(false));
            m_policySearchData.clear();
            m_adapterSearchPolicy.notifyDataSetChanged();
            toast("未查询到");
        } else {
            m_dialogWindow.setAttributes(DisplayAll(true));
            ImsPolicy policy = new ImsPolicy();
            m_application.m_IMCImpl.PopCmdPacketToImsPolicy(cmdPacket, policy);
            m_policySearchData.add(policy);
            m_adapterSearchPolicy.notifyDataSetChanged();
        }
    }

    /**
     * Appends rather than replaces, relying on the category click handler to clear the list first.
     */
    private void OnFetchPolicyList(CmdPacket cmdPacket) {
        ImsPolicy policy = new ImsPolicy();
        m_application.m_IMCImpl.PopCmdPacketToImsPolicy(cmdPacket, policy);
        m_policyData.add(policy);
        m_adapterPolicy.notifyDataSetChanged();
    }

    /**
     * Sent when the alert list has finished loading; redrawing both lists lets getView pick up the
     * now-known subscriptions.
     */
    private void OnFetchPolicyAlertEnd() {
        m_adapterPolicy.notifyDataSetChanged();
        m_adapterSearchPolicy.notifyDataSetChanged();
    }

    /**
     * Both lists are redrawn because the same policy may appear in the category pane and in search
     * results.
     */
    private void OnAddPolicyAlert() {
        m_adapterPolicy.notifyDataSetChanged();
        m_adapterSearchPolicy.notifyDataSetChanged();
    }

    /**
     * ret "err_db" shows a failure toast, "ok" redraws both lists, and any other value does
     * nothing.
     */
    private void OnDeletePolicyAlert(CmdPacket cmdPacket) {

        if (cmdPacket.GetAttrib("ret").equals("err_db")) {
            toast("取消订阅失败");
        } else if (cmdPacket.GetAttrib("ret").equals("ok")) {
            m_adapterPolicy.notifyDataSetChanged();
            m_adapterSearchPolicy.notifyDataSetChanged();
        }
    }


    /**
     * Changes the dialog window's own attribute object and returns it; callers must pass it to
     * setAttributes for the size to apply. Width is always the full screen width. Example: on a
     * 1080x1920 screen with a 72-pixel status bar, true gives 1080x1848 and false gives 1080 by
     * the 44dp header height.
     */
    public WindowManager.LayoutParams DisplayAll(boolean bAll) {
        Window window = m_dialogSearchPolicy.getWindow();

        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕窗口
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = d.getWidth();
        if (bAll) {
            // 高度设置为屏幕高度减去状态栏高度
            lp.height = d.getHeight() - m_nStatusBarHeight;
        } else {
            lp.height = m_nDialogHeader;
        }

        return lp;
    }
}
