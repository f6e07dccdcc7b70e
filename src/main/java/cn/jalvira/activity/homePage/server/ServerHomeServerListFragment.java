/*
 * Shows the services fetched from the server inside ServerActivity as a read-only list. loadData
 * calls FetchFwtservice, whose callback refills m_lists and rebuilds one inflated row per service,
 * each followed by a 1px divider. Unlike the organization list, rows have no check icon and show
 * the first-level kind, the authentication name and a starting price. Tapping a row opens
 * ServerDetailActivity with that service. m_Context must be set in initVariables before rows are
 * built.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ServerHomeServerListFragment extends BaseFragment {
    private LinearLayout m_listview;
    private LinearLayout m_listNodata;
    /**
     * Host activity, cast without a check; used for inflating rows, starting activities and
     * setHeaderHeight.
     */
    private ServerActivity m_Context;
    /**
     * Entry i is child 2i of m_listview, with its divider at 2i+1.
     */
    private ArrayList<ServerListEntity> m_lists = new ArrayList<>();


    @Override
    protected void initVariables() {
        m_Context = (ServerActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.layout_view);
        m_listNodata = getViewById(R.id.layout_nodata);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_home_need;
    }

    /**
     * The shared row layout also holds a check icon, which is hidden because services are not
     * selectable here.
     */
    private View getData(final ServerListEntity result) {
        View view = LayoutInflater.from(m_Context).inflate(R.layout.list_item_server_home_org, null);
        ImageView m_imageCheck = ViewHolder.get(view, R.id.image_check);
        ImageView image = ViewHolder.get(view, R.id.image);
        TextView text_name = ViewHolder.get(view, R.id.text_name);
        TextView text_type = ViewHolder.get(view, R.id.text_type);
        TextView text_company = ViewHolder.get(view, R.id.text_company);
        TextView text_price = ViewHolder.get(view, R.id.text_price);
        m_imageCheck.setVisibility(View.GONE);

        text_name.setText(result.base_Name);
        // A missing kind shows empty text, and a missing authentication shows "暂无".
        if (result.kindFirst != null)
            text_type.setText(result.kindFirst.base_Name);
        else
            text_type.setText("");
        if (result.sysAuthentication != null)
            text_company.setText(result.sysAuthentication.base_Name);
        else
            text_company.setText("暂无");
        // The price's String.valueOf form is placed between "￥" and "起".
        text_price.setText("￥" + String.valueOf(result.price) + "起");

        ImageLoaderUtil.defaultImage(image, result.image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, ServerDetailActivity.class);
                // The whole entity is handed to the detail screen as an extra.
                intent.putExtra("item", result);
                jumpActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected void loadData() {
        FetchFwtservice();
    }

    /**
     * Requests the first page of 10 services filtered by ServerActivity.m_City (none for "全国")
     * and ServerActivity.m_kind1. It does nothing
     * once the fragment is detached from its activity.
     */
    public void FetchFwtservice() {
        if (getActivity() == null) return;
        String city = null;
        // An empty city or "全国" sends an empty city, so no city filter is applied.
        if (StringUtils.isEmpty(ServerActivity.m_City) || "全国".equals(ServerActivity.m_City)) {
            city = "";
        } else {
            city = ServerActivity.m_City;
        }
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        // Requests the first page of 10 with the same fixed arguments as the organization fetch,
        // plus four more empty filters.
        Call<List<ServerListEntity>> call = iServerResource.FetchFwtservice(0, 10, "8",
                "", city, "", ServerActivity.m_kind1, "", "", "", "");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                // Replaces the list wholesale; unlike the organization list, the success path does
                // not call setHeaderHeight.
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
                updateSuccessView();
                // Only the empty-result code clears the rows and shows the no-data view; other
                // failures keep the previous rows.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_lists.clear();
                    m_listview.removeAllViews();
                    m_listview.setVisibility(View.GONE);
                    m_listNodata.setVisibility(View.VISIBLE);
                    m_Context.setHeaderHeight();
                }
                return;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
