/*
 * Splits a list into pages of three items, shows each page as a swipeable grid in a ViewPager, and
 * marks the current page with a row of dots. The list constructor has to call initView, initDots
 * and setAdapter in that order, because initDots computes the page count that setAdapter needs to
 * build one grid per page. The attribute constructor only inflates the layout and leaves the list
 * null, so it shows no pages. Swiping calls setCurDot, which keeps exactly one dot focused.
 */
package cn.jalvira.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalvira.R;
import cn.jalvira.adapter.ViewPagerGridviewAdapter;
import cn.jalvira.adapter.ViewPagerGridviewItemAdapter;
import cn.jalvira.model.ServerOrgZizhiEntity;
import cn.jalvira.utils.CMTool;

import java.util.ArrayList;
import java.util.List;

public class MyGridViewGallery extends LinearLayout {

    public static final String TAG = "GridViewGallery";
    private ViewPager viewPager;
    private LinearLayout ll_dot;
    /**
     * Items per page; both the page count and each page's adapter use this value.
     */
    private int pageItemCount = 3;
    private List<ServerOrgZizhiEntity> list;
    private int viewPager_size;
    private List<View> list_Views;
    private ImageView[] dots; // 记录小圆点
    // 当前页的下标（位置），默认显示第一页
    private int currentIndex;
    private Context context;

    public MyGridViewGallery(Context context,List<?> list) {
        super(context);
        Log.e(TAG, "进入list的构造方法");
        this.context = context;
        // Unchecked cast: the elements are assumed to be ServerOrgZizhiEntity, and a wrong type
        // fails only when an element is read as one.
        this.list = (List<ServerOrgZizhiEntity>) list;
        // 初始化Gridview控件 和 ViewPager控件
        initView();
        // 初始化ViewPager控件底部的小圆点
        initDots();
        // 设置适配器
        setAdapter();
    }

    public MyGridViewGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.e(TAG, "进入默认的构造方法");
        this.context = context;
        this.list = null;
        // 初始化Gridview控件 和 ViewPager控件
        initView();
        Log.e(TAG, "initView()方法完成");
    }

    private void initView() {
        Log.e(TAG, "初始化View");
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_server_company_org_view,null);
        // 1:初始化控件
        viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
        ll_dot = (LinearLayout) rootView.findViewById(R.id.ll_channel_dots);

        // 设置ViewPager的高度
        int height = CMTool.getHeightRelativeLayout(context, viewPager, 100, 75, 3,
                40);
        // The ViewPager's parent in the inflated layout has to be a LinearLayout, since its layout
        // params are cast to LinearLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) viewPager
                .getLayoutParams();
        lp.height = height;
        viewPager.setLayoutParams(lp);

        // Gap between pages, converted from 10 dp to pixels.
        viewPager.setPageMargin(CMTool.dip2px(10));
        Log.e(TAG, "添加View");
        addView(rootView);
    }

    /**
     * 初始化ViewPager控件底部的小圆点 1:计算viewpager的大小 2:添加小圆点到linearlayout
     */
    private void initDots() {
        // 1:返回viewpager_size
        viewPager_size = list.size()
                / pageItemCount
                + ((list.size() % pageItemCount > 0) ? 1 : 0);
        // The page count rounds up: 7 items give 7/3 = 2 plus 1 for the remainder, so 3 pages; 6
        // items give 2; an empty list gives 0, so there are no dots and no pages.
        System.out.println("viewPager_size:" + viewPager_size);
        // 2:创建小圆点
        if (viewPager_size > 0) {
            ll_dot.removeAllViews();

            // A single page hides the dot row; more than one page adds one 10 by 10 pixel dot per
            // page with 3 pixel side margins.
            if (1 == viewPager_size) {
                ll_dot.setVisibility(View.GONE);
            } else if (1 < viewPager_size) {
                ll_dot.setVisibility(View.VISIBLE);
                for (int i = 0; i < viewPager_size; i++) {
                    ImageView dot = new ImageView(context);
                    LinearLayout.LayoutParams p_ = new LinearLayout.LayoutParams(
                            10, 10);
                    p_.setMargins(3, 0, 3, 0);
                    dot.setBackgroundResource(R.drawable.dot_normal);
                    ll_dot.addView(dot, p_);
                }
            }
        }

        if (1 < viewPager_size) {
            // dots[i] is the i-th child of ll_dot, and the row was cleared first, so it holds only
            // the dots added above.
            dots = new ImageView[viewPager_size];
            for (int i = 0; i < viewPager_size; i++) {
                dots[i] = (ImageView) ll_dot.getChildAt(i);
            }
            // The first page starts focused, and the listener keeps the focused dot in step with
            // swipes; with one page or fewer no listener is set and dots stays null.
            currentIndex = 0;
            dots[currentIndex].setBackgroundResource(R.drawable.dot_focused);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    // 2:设置当前页的圆点取得高亮 其他页的圆点取得普通
                    setCurDot(arg0);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // One view per page, built in page order, so a list index matches its ViewPager position.
        list_Views = new ArrayList<View>();
        // 添加View
        for (int i = 0; i < viewPager_size; i++) {
            list_Views.add(getViewPagerItem(i));
        }

        viewPager.setAdapter(new ViewPagerGridviewAdapter(list_Views));
        System.out
                .println(" viewPager.getChildCount():" + viewPager.getChildCount());
    }

    /**
     * 当前页的圆点取得高亮 其他页的圆点取得普通
     *
     * @param position
     */
    private void setCurDot(int position) {
        // Ignores out-of-range positions and the page that is already focused, then resets every
        // dot and focuses the chosen one.
        if (position < 0 || position > viewPager_size - 1
                || currentIndex == position) {
            return;
        }
        for (int i = 0; i < dots.length; i++) {
            dots[i].setBackgroundResource(R.drawable.dot_normal);
        }
        dots[position].setBackgroundResource(R.drawable.dot_focused);
        currentIndex = position;
    }

    /**
     * 获取每页GridView
     *
     * @param position 第几页
     * @return 每页GridView
     */
    private View getViewPagerItem(int position) {
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each page gets its own GridView, whose adapter receives the whole list, this page index
        // and pageItemCount.
        View view_gridview = factory.inflate(
                R.layout.listitem_server_org_gridview, null);
        GridView grid_item = (GridView) view_gridview
                .findViewById(R.id.grid_view);

        grid_item.setAdapter(new ViewPagerGridviewItemAdapter(context, list,
                position, pageItemCount));

        grid_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

            }
        });
        return grid_item;
    }

}
