/*
 * Shows a usage-explanation dialog on entry and presents a grid of six credit-information
 * features, each an icon with a label. initData fills mList with one map per feature, and the
 * grid's SimpleAdapter then binds to that list. Tapping an item reads its label, picks the
 * matching web page and opens EnterpriseCreditWebActivity with that page and the label as its
 * title. The right-hand title button reopens the same explanation dialog.
 */
package cn.jalvira.activity.homePage.credit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.EnterpriseCreditWebActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.UseExplainDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企信通
 */

public class EnterpriseCreditActivity extends BaseActivity {

    private Context mContext;
    private GridView mGridView;
    private List<Map<String, Object>> mList;
    private SimpleAdapter mAdapter;

    @Override
    protected void initVariables() {
        mContext = this;

        // The last argument is false here and true in the title-button handler. The key, heading
        // and text are otherwise identical, so a wording change must be made in both calls.
        UseExplainDialogUtils.showDialog(mContext, "qixin", "企信通", "提供市内企业、个体工商户等市场主体信用信息的公示、查询等功能，推送全国范围企业信用新闻动态。", false);

        // The adapter built in initViews reads mList, so the list has to be filled before the grid
        // is set up.
        initData();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("企信通");
        setShowRight1(true);
        setRight1TvDrawableLeft("说明", R.mipmap.ic_explain);
        m_textRight1.setOnClickListener(new View.OnClickListener() {//说明事件
            @Override
            public void onClick(View v) {
                UseExplainDialogUtils.showDialog(mContext, "qixin", "企信通", "提供市内企业、个体工商户等市场主体信用信息的公示、查询等功能，推送全国范围企业信用新闻动态。", true);
            }
        });

        mGridView = (GridView) getViewById(R.id.gridview);
        // These keys must match the map keys written in initData. They bind, in order, to R.id.img
        // and R.id.text in each grid cell.
        String[] str = {"img", "text"};
        mAdapter = new SimpleAdapter(mContext, mList, R.layout.item_enterprise_credit_grid, str, new int[]{R.id.img, R.id.text});
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String str = "";
                String weburl = "";

                // The label, not the position, selects the page, so reordering initData keeps each
                // item tied to its page. For example, position 1 holds "红黑名单" and opens the
                // red/black list page.
                str = mList.get(position).get("text").toString();

                //双公示
                if (str.equals("双公示")) {
                    // Each branch also sets this screen's own title to the chosen label before the
                    // next screen opens.
                    setTitle("双公示");
                    weburl = "http://credit.jining.gov.cn/wx/toQuerySgsPage?type=1&fromPage=main";
                }

                //红黑名单
                if (str.equals("红黑名单")) {
                    setTitle("红黑名单");
                    weburl = "http://credit.jining.gov.cn/wx/toQueryhhbByPage";
                }
                //信用查询
                if (str.equals("信用查询")) {
                    setTitle("信用查询");
                    weburl = "http://credit.jining.gov.cn/wx/xycx";
                }
                //信用宣传
                if (str.equals("信用宣传")) {
                    setTitle("信用宣传");
                    weburl = "http://credit.jining.gov.cn/wx/toArticleList?searchText=xyxc";
                }
                //信用动态
                if (str.equals("信用动态")) {
                    setTitle("信用动态");
                    weburl = "http://credit.jining.gov.cn/wx/toArticleList?searchText=xydt";
                }
                //政策法规
                if (str.equals("政策法规")) {
                    setTitle("政策法规");
                    weburl = "http://credit.jining.gov.cn/wx/toArticleList?searchText=zcfg";
                }

                // The label becomes the web page's title, and sharing is turned off. Every label
                // from initData matches one branch above, so any grid tap sets weburl.
                Intent intent = new Intent(mContext, EnterpriseCreditWebActivity.class);
                intent.putExtra("showShare", false);
                intent.putExtra("weburl", weburl);
                intent.putExtra("title", str);
                jumpActivity(intent);

            }
        });

    }

    @Override
    protected void loadData() {
        // The grid data is built locally, so nothing is fetched and the page goes straight to its
        // loaded view.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_enterprise_credit;
    }

    private void initData() {
        // img and text are parallel arrays: index i of each forms one grid item, so both must keep
        // the same length and order.
        int[] img = {R.mipmap.ic_sgs, R.mipmap.ic_hhmd, R.mipmap.ic_xycx, R.mipmap.ic_xyxc, R.mipmap.ic_xydt, R.mipmap.ic_zcfg};
        String[] text = {"双公示", "红黑名单", "信用查询", "信用宣传", "信用动态", "政策法规"};
        mList = new ArrayList<>();
        for (int i = 0; i < img.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("img", img[i]);
            map.put("text", text[i]);
            mList.add(map);
        }
    }
}
