/*
 * Shows a single, unpaged block of demand rows for the city and kind held in ServerActivity's
 * static fields, built as inflated views inside a plain LinearLayout rather than an adapter-backed
 * list. loadData triggers FetchFwtdemand, whose success callback clears the old rows, parses the
 * response, adds one row plus a 1-pixel divider per entry, and switches between the list and the
 * no-data layout. The fragment must be hosted by ServerActivity, because its activity is cast to
 * that type and used for inflation, navigation and setHeaderHeight. Tapping a row opens
 * ServerNeedDetailActivity with the entity as the "item" extra.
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
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 需求列表
 *
 */
public class ServerHomeNeedListFragment extends BaseFragment {
    private ServerActivity m_Context;
    private LinearLayout m_listview, m_listNodata;
    private ArrayList<ServerNeedListEntity> m_lists = new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_home_need;
    }

    @Override
    protected void initVariables() {
        // This cast throws ClassCastException if the fragment is attached to any other activity.
        m_Context = (ServerActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (LinearLayout) getViewById(R.id.layout_view);
        m_listNodata = (LinearLayout) getViewById(R.id.layout_nodata);
    }

    /**
     * Builds one row for result; the returned view is not yet attached, so the caller adds it to
     * m_listview.
     */
    private View getData(final ServerNeedListEntity result) {
        View view = LayoutInflater.from(m_Context).inflate(R.layout.list_item_server_home_need, null);
        TextView textName = ViewHolder.get(view, R.id.text_name);
        TextView textType = ViewHolder.get(view, R.id.text_type);
        TextView textCompany = ViewHolder.get(view, R.id.text_company);
        TextView textPrice = ViewHolder.get(view, R.id.text_price);
        LinearLayout layoutTag = ViewHolder.get(view, R.id.layout_tag);
        TextView textTime = ViewHolder.get(view, R.id.text_time);
        // INVISIBLE rather than GONE keeps the tag's space in the row layout when the entry is not
        // urgent.
        if ("1".equals(result.m_szIsurgent)) {
            layoutTag.setVisibility(View.VISIBLE);
        } else {
            layoutTag.setVisibility(View.INVISIBLE);
        }
        textName.setText(result.m_szTitle);
        // When there is no second kind only the first is shown; otherwise both are joined with a
        // full-width colon.
        if (StringUtils.isEmpty(result.m_szKind2)) {
            textType.setText(result.m_szKind1);
        } else {
            textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
        }
        // Remaining milliseconds are divided by 86,400,000 with truncation toward zero.
        // 129,600,000 ms (1.5 days) gives 1 and shows 1天后截止, while -43,200,000 ms (minus half a
        // day) gives 0 and still shows 今天截止; only at minus one full day or more does it show 已截止.
        long day = result.m_ulResttime / (1000 * 60 * 60 * 24);
        if (0 == day) {
            textTime.setText("今天截止");
        } else if (day < 0) {
            textTime.setText("已截止");
        } else {
            textTime.setText(day + "天后截止");
        }
        textCompany.setText("");
        textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, ServerNeedDetailActivity.class);
                // The whole entity travels as the extra, so its type must be one an Intent can
                // carry.
                intent.putExtra("item", result);
                jumpActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected void loadData() {
        FetchFwtdemand();
    }

    // 服务需求列表
    @SuppressWarnings("rawtypes")
    public void FetchFwtdemand() {
        // A detached fragment has no activity to cast to BaseActivity or to inflate rows with, so
        // the request is skipped.
        if (getActivity() == null) {
            return;
        }
        String szCity = "";
        // A trailing 市 is dropped from the city name before it is sent; other names are passed
        // unchanged.
        if (ServerActivity.m_City.endsWith("市")) {
            szCity = ServerActivity.m_City.substring(0, (ServerActivity.m_City.length() - 1));
        } else {
            szCity = ServerActivity.m_City;
        }
        // Every call uses the same fixed leading arguments, so a reload fetches from scratch and
        // replaces every row instead of paging.
        final Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtdemand(0, 10, "5", szCity, ServerActivity.m_kind1, "", "");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList dataMap) {
                updateSuccessView();
                // Both the data list and the child views are cleared first, so a repeated load
                // does not duplicate rows.
                m_lists.clear();
                m_listview.removeAllViews();
                List<ServerNeedListEntity> lists = ServerNeedListEntity.parse(dataMap);
                if (!StringUtils.isEmpty(lists)) {
                    m_lists.addAll(lists);
                }
                for (int i = 0; i < m_lists.size(); i++) {
                    m_listview.addView(getData(m_lists.get(i)));
                    // A divider follows every row, the last one included.
                    ImageView image = new ImageView(getActivity());
                    image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    image.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
                    m_listview.addView(image);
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
            public void onFailure(String errorNo) {
                updateSuccessView();
                if (errorNo == null) {
                    return;
                }
                // Only the empty-result error clears the rows and shows the no-data layout; other
                // errors keep whatever was shown before. setHeaderHeight is called only here, not
                // on the success path.
                if (errorNo.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_lists.clear();
                    m_listview.removeAllViews();
                    m_listview.setVisibility(View.GONE);
                    m_listNodata.setVisibility(View.VISIBLE);
                    m_Context.setHeaderHeight();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
