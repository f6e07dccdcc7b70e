/*
 * Shows the industry categories in a grid and opens news filtered by the tapped category. mList is
 * shared by the adapter, the fetch callbacks and the item-click handler. FetchIndustry replaces
 * its contents from a server request, and a tap reads the same list by position to pass that
 * item's category name to NewsActivity.
 */
package cn.jalvira.activity.homePage.industry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.news.NewsActivity;
import cn.jalvira.adapter.IndustryAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ColumnInfo;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

public class IndustryActivity extends BaseActivity {

    private Context      mContext;
    private GridView     mMyGridView;
    /**
     * Starts empty and is refilled in place by FetchIndustry, so the adapter and the click handler
     * see the same data.
     */
    private List<ColumnInfo> mList;
    private IndustryAdapter mAdapter;

    private String m_nameI[] =
            {"新一代信息技术","高端装备","新能源新材料","节能环保","医疗健康","高端化工","纺织服装","高端农业","文化旅游","现金金融"};

    private String m_imageI[] =
            {"icon_it","icon_equip","icon_material","icon_ep","icon_healthy","icon_ci","icon_clothing","icon_agriculture","icon_tourism","icon_cash"};

    @Override
    protected void initVariables() {
        mContext = this;
        mList = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("十大产业领域");
        mMyGridView = (GridView) getViewById(R.id.gridview_industry);
        mAdapter = new IndustryAdapter(mContext,mList,R.layout.item_gridview_industry);
        mMyGridView.setAdapter(mAdapter);
        //界面加载成功
        updateSuccessView();
        mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly, so mList must match what the adapter is
                // showing.
                ColumnInfo info = mList.get(position);
                Intent intent = new Intent(IndustryActivity.this, NewsActivity.class);
                intent.putExtra("category",info.getCategoryName());
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
         FetchIndustry();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_industry;
    }

    private void FetchIndustry() {
        PolicyViewModel.FetchTypeNewses(this, UtilHttpRequest.getINewsResources().getIndustry(""), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Clearing before adding replaces the data, so repeated loads do not duplicate
                // cells.
                mList.clear();
                mList.addAll(list);
                mMyGridView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String err) {
                // On failure the grid is emptied, yet the success view is still shown, so no
                // separate error state appears.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                updateSuccessView();
            }
        });
    }
}
