/*
 * Shows the service organizations fetched from the server inside ServerActivity and lets the user
 * tick several of them and send them on. loadData calls FetchFwtagency, whose callback refills
 * m_lists and rebuilds one inflated row per entry, each followed by a 1px divider. A row's check
 * icon flips the entity's isCheck flag and calls setSendVis, which shows the host's shared
 * m_imageSend button while at least one entry is checked. Clicking that button collects the
 * checked entries, asks for confirmation and opens SendNoticeServerOrgActivity. A SENDMSGSUCCESS
 * bus event clears all checks and rebuilds the rows. The code needs m_Context set in initVariables
 * before initViews or the fetch callbacks use it.
 */
package cn.jalvira.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.toDo.SendNoticeServerOrgActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.EventBusKey;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ServerHomeOrgListFragment extends BaseFragment {
    private LinearLayout m_listview;
    private LinearLayout m_listNodata;
    /**
     * Host activity, cast without a check, so hosting this fragment elsewhere throws
     * ClassCastException; it owns the send button and setHeaderHeight used below.
     */
    private ServerActivity m_Context;
    /**
     * Holds the rows and their check state: entry i is drawn as child 2i of m_listview, with its
     * divider at 2i+1.
     */
    private ArrayList<ServerOrgEntity> m_lists = new ArrayList<>();

    @Override
    protected void initVariables() {
        m_Context = (ServerActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.layout_view);
        m_listNodata = getViewById(R.id.layout_nodata);
        // Any exception while wiring the send button is swallowed here, leaving the button without
        // a click handler.
        try {
            m_Context.m_imageSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user who is not logged in goes to the login screen, and no selection is
                    // built.
                    if (!((MyApplication) m_Context.getApplication()).IsLogin()) {
                        jumpActivity(new Intent(m_Context, LoginActvity.class));
                    } else {
                        // The three lists are rebuilt on every click and filled in parallel, so
                        // index i of the IDs and names belongs to the same checked entity; the
                        // dialog's confirm handler reads these fields when it runs.
                        m_listSel = new ArrayList<>();
                        m_listSelectID = new ArrayList<>();
                        m_listSelectName = new ArrayList<>();
                        for (int i = 0; i < m_lists.size(); i++) {
                            if (m_lists.get(i).isCheck) {
                                m_listSel.add(m_lists.get(i));
                                m_listSelectID.add(m_lists.get(i).base_Id);
                                m_listSelectName.add(m_lists.get(i).base_Name);
                            }
                        }
                        // With nothing checked, a toast asks the user to pick organizations and no
                        // dialog opens.
                        if (StringUtils.isEmpty(m_listSelectID)) {
                            toast("请选择要发送的服务机构");
                            return;
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(m_Context);
                        dialog.setTitle("选择服务机构");
                        // The message carries the count, e.g. three checked entries give
                        // "您选择了3个服务机构".
                        dialog.setMessage("您选择了" + m_listSelectID.size() + "个服务机构");
                        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Builds one {"userid","username"} object per selected entry, e.g.
                                // two entries give a two-element array; a JSONException drops only
                                // that entry.
                                JSONArray jsonArray = new JSONArray();
                                if (m_listSelectID != null) {
                                    for (int i = 0; i < m_listSelectID.size(); i++) {
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject();
                                            jsonObject.put("userid", m_listSelectID.get(i));
                                            jsonObject.put("username", m_listSelectName.get(i));
                                            jsonArray.put(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                Intent intent = new Intent(m_Context, SendNoticeServerOrgActivity.class);
                                // The target receives both the entity list and its JSON member
                                // string; title, intro and url are empty and isPost is true.
                                intent.putExtra("list", m_listSel);
                                intent.putExtra("member", jsonArray.toString());
                                intent.putExtra("msgtitle", "");
                                intent.putExtra("msgintro", "");
                                intent.putExtra("url", "");
                                intent.putExtra("isPost", true);

                                jumpActivity(intent);
                            }
                        });
                        dialog.setNegativeButton("取消", null);
                        dialog.create();
                        dialog.show();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_home_need;
    }

    /**
     * Inflates and binds one row; the click handlers capture this entity, so toggling writes
     * straight into the object held by m_lists.
     */
    private View getData(final ServerOrgEntity result) {
        View view = LayoutInflater.from(m_Context).inflate(R.layout.list_item_server_home_org, null);
        final ImageView m_imageCheck = ViewHolder.get(view, R.id.image_check);
        ImageView image = ViewHolder.get(view, R.id.image);
        TextView text_name = ViewHolder.get(view, R.id.text_name);
        TextView text_type = ViewHolder.get(view, R.id.text_type);
        TextView text_company = ViewHolder.get(view, R.id.text_company);
        TextView text_price = ViewHolder.get(view, R.id.text_price);
        m_imageCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the icon's selected state are flipped together so model and view
                // agree, then the send button is re-evaluated.
                if (result.isCheck) {
                    result.isCheck = false;
                    m_imageCheck.setSelected(false);
                } else {
                    result.isCheck = true;
                    m_imageCheck.setSelected(true);
                }
                setSendVis();
            }
        });
        text_name.setText(result.base_Name);
        // An empty scope shows only the label; otherwise scope "X" renders as "主营：X等".
        if (StringUtils.isEmpty(result.org_ScopeBussiness)) {
            text_type.setText("主营：");
        } else {
            text_type.setText("主营：" + result.org_ScopeBussiness + "等");
        }

        // Organization rows carry no price, so that field is hidden.
        text_price.setVisibility(View.GONE);
        ImageLoaderUtil.defaultImage(image, result.image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, ServerOrgActivity.class);
                intent.putExtra("orgname", result.base_Name);
                // base_Id is turned into a String by concatenation before it is passed on.
                intent.putExtra("uid", result.base_Id + "");
                // isCollect is true only when m_nIsCollection is exactly "1"; null or any other
                // value gives false.
                intent.putExtra("isCollect", "1".equals(result.m_nIsCollection));//判断面是否被收藏
                jumpActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected void loadData() {
        FetchFwtagency();
    }

    /**
     * Selection built by the send button; these stay null until the first logged-in click, which
     * is why the confirm handler checks for null.
     */
    private ArrayList<String> m_listSelectID;
    private ArrayList<String> m_listSelectName;
    private ArrayList<ServerOrgEntity> m_listSel;

    /**
     * Requests the first page of 10 organizations filtered by ServerActivity.m_City (none for
     * "全国") and ServerActivity.m_kind1. It does
     * nothing once the fragment is detached from its activity.
     */
    public void FetchFwtagency() {
        if (getActivity() == null) return;
        String city = null;
        // An empty city or "全国" sends an empty city, so no city filter is applied.
        if (StringUtils.isEmpty(ServerActivity.m_City) || "全国".equals(ServerActivity.m_City)) {
            city = "";
        } else {
            city = ServerActivity.m_City;
        }
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        Call<List<ServerOrgEntity>> call = iServerResource.FetchFwtagency(0, 10, "8",
                "", city, "", ServerActivity.m_kind1, "");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                // The list is replaced wholesale, never appended; an empty result leaves m_lists
                // empty.
                updateSuccessView();
                m_lists.clear();
                m_listview.removeAllViews();
                if (!StringUtils.isEmpty(result)) {
                    m_lists.addAll(result);
                }
                for (int i = 0; i < m_lists.size(); i++) {
                    m_listview.addView(getData(m_lists.get(i)));
                    ImageView lineView = new ImageView(getActivity());
                    lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    lineView.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
                    m_listview.addView(lineView);
                }
                // Freshly fetched rows normally arrive unchecked, so this usually hides the send
                // button.
                setSendVis();
                m_Context.setHeaderHeight();
                // Exactly one of the list and the no-data view is visible after a load.
                if (StringUtils.isEmpty(m_lists)) {
                    m_listview.setVisibility(View.GONE);
                    m_listNodata.setVisibility(View.VISIBLE);
                } else {
                    m_listview.setVisibility(View.VISIBLE);
                    m_listNodata.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                m_Context.setHeaderHeight();
                updateSuccessView();
                // Only the empty-result code clears the rows and shows the no-data view; any other
                // failure keeps the rows already shown.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_lists.clear();
                    m_listview.removeAllViews();
                    m_listview.setVisibility(View.GONE);
                    m_listNodata.setVisibility(View.VISIBLE);
                    setSendVis();
                    m_Context.setHeaderHeight();
                }
                setSendVis();
                return;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Stops at the first checked entry; with no entries or none checked the button is hidden.
     */
    private void setSendVis() {
        boolean isSe = false;
        for (int i = 0; i < m_lists.size(); i++) {
            if (m_lists.get(i).isCheck) {
                isSe = true;
                break;
            }
        }
        if (isSe) {
            m_Context.m_imageSend.setVisibility(View.VISIBLE);
        } else {
            m_Context.m_imageSend.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts only to the SENDMSGSUCCESS string; any other string event is ignored.
     */
    @Subscribe
    public void onEventMainThread(String ev) {
        if (EventBusKey.SENDMSGSUCCESS.equals(ev)) {
            if (!StringUtils.isEmpty(m_lists)) {
                for (int i = 0; i < m_lists.size(); i++) {
                    // Checks are cleared before rebuilding so that every new row's icon, which
                    // starts unselected, matches its entity, and setSendVis then hides the button.
                    m_lists.get(i).isCheck = false;
                }
                m_listview.removeAllViews();
                for (int i = 0; i < m_lists.size(); i++) {
                    m_listview.addView(getData(m_lists.get(i)));
                    ImageView lineView = new ImageView(getActivity());
                    lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    lineView.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
                    m_listview.addView(lineView);
                }
                setSendVis();
            }
        }
    }
}
