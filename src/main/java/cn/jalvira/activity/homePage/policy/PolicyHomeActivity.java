/*
 * Shows a policy home screen: a title bar whose back button and top view depend on how the screen
 * was opened, two header actions (a usage-explanation dialog and a login-gated subscription page),
 * and a grid of policy categories. initData builds the category list once from two parallel
 * arrays. The grid adapter and its click listener both read that same list, so it must exist
 * before initViews binds the grid. Tapping a category opens PolicyListActivity with the category
 * text as its title.
 */
package cn.jalvira.activity.homePage.policy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.jnsubscribe.MySubscribeNewActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.UseExplainDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* @description: 政策首页
*/
public class PolicyHomeActivity extends BaseActivity {


    private Context mContext;
    private MyApplication m_application;

    //为1时表示Tab过去的，为0时表示界面跳转过来的
    private int isMain = 1;

    private GridView mGridView;
    private SimpleAdapter mAdapter;
    /**
     * Shared by the adapter and the grid click listener; the click position indexes straight into
     * it.
     */
    private List<Map<String, Object>> mList;


    //搜索布局
    private RelativeLayout inTitleLayout;
    private View title_top_view;
    @Override
    protected void initVariables() {
        mContext = this;
        m_application = (MyApplication) getApplication();

        // Falls back to 1 when the extra is absent, so a launch without it is treated as the Tab
        // case.
        isMain= getIntent().getIntExtra("isMain",1);

        initData();
    }






    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        updateSuccessView();

        //搜索标题布局
        inTitleLayout = (RelativeLayout)getViewById(R.id.in_title_layout);

        title_top_view =  findViewById(R.id.title_top_view);
        //返回
        m_textBack = (TextView) getViewById(R.id.text_back);
        m_textBack.setOnClickListener(view -> onBtnCancel());

        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("政策通");

        // Only exactly 1 shows the top view and hides back; any other value, not just 0, shows the
        // back button instead.
        if(isMain==1){
            title_top_view.setVisibility(View.VISIBLE);
            m_textBack.setVisibility(View.GONE);
        }else{
            m_textBack.setVisibility(View.VISIBLE);
            title_top_view.setVisibility(View.GONE);
        }

        inTitleLayout.setVisibility(View.VISIBLE);

        // The field and id names are crossed: m_textRight1 is bound to m_right2text and holds
        // "说明", while m_textRight2 is bound to m_right1text and holds "订阅".
        m_textRight1 = (TextView) getViewById(R.id.m_right2text);
        m_textRight1.setVisibility(View.VISIBLE);
        m_textRight1.setText("说明");

        m_textRight2 = (TextView) getViewById(R.id.m_right1text);
        m_textRight2.setVisibility(View.VISIBLE);
        m_textRight2.setText("订阅");

        Drawable drawableImage = getResources().getDrawable(R.mipmap.ic_explain);
        // setCompoundDrawables draws with the drawable's own bounds, so without this 50x50 box the
        // icon would have no size.
        drawableImage.setBounds(0, 0, 50, 50);
        m_textRight1.setCompoundDrawables(drawableImage, null, null, null);
        m_textRight1.setCompoundDrawablePadding(5);

        Drawable drawabledImage2 = getResources().getDrawable(R.mipmap.ic_alert);
        drawabledImage2.setBounds(0, 0, 50, 50);
        m_textRight2.setCompoundDrawables(drawabledImage2, null, null, null);
        m_textRight2.setCompoundDrawablePadding(5);


        m_textRight1.setOnClickListener(view -> {
            UseExplainDialogUtils.showDialog(mContext, "zhengce", "政策通", "展示新旧动能转换相关的最新快讯、动态，在线了解招商资讯、企业风采。", true);
        });
        m_textRight2.setOnClickListener(view -> {

            // Without a login the subscription page is never opened; only a toast is shown.
            if (m_application.IsLogin()) {
                jumpActivity(new Intent(mContext, MySubscribeNewActivity.class));
            } else {
                toast("您还未登录，无法查看此功能！");
            }
        });



        //九宫格菜单
        mGridView = (GridView)getViewById(R.id.gridview);
        // These keys must match the map keys written in initData. The Integer under "img" is
        // treated by SimpleAdapter as an image resource for R.id.img.
        String[] mFrom = new String[] {"img","text"};
        int[] mTo = new int[] {R.id.img,R.id.text};
        mAdapter = new SimpleAdapter(mContext, mList, R.layout.item_huiqi_policy, mFrom, mTo);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The label becomes the list title; for example, tapping position 1 sends "税收政策".
            String state = mList.get(i).get("text").toString();
            Intent intent = new Intent(mContext, PolicyListActivity.class);
            //隐藏TopView
            intent.putExtra("isHideTopView",true);

            intent.putExtra("showShare",false);
            intent.putExtra("title",state);
            jumpActivity(intent);
        });

    }

    @Override
    protected void loadData() {
        // No fetch happens here; the grid is built entirely from local arrays.
        updateSuccessView();

    }


    private void initData() {

        // icons and news_text are parallel, ten entries each. The loop runs to icons.length, so
        // news_text must be at least as long or indexing fails.
        int[] icons = new int[] {R.mipmap.news_qb, R.mipmap.news_ss, R.mipmap.news_td, R.mipmap.news_kj, R.mipmap.news_rc, R.mipmap.news_cz, R.mipmap.news_xy, R.mipmap.news_sc, R.mipmap.news_cy, R.mipmap.news_qt};
        String[] news_text = new String[] {"全部", "税收政策", "土地政策", "科技政策", "人才政策","财政金融政策", "信用政策", "双创政策", "产业政策", "其他政策"};

        mList = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            Map<String,Object> map = new HashMap<>();
            map.put("img",icons[i]);
            map.put("text",news_text[i]);
            mList.add(map);
        }
    }




    @Override
    public int getMainLayout() {
        return R.layout.activity_policy_home;
    }
}
