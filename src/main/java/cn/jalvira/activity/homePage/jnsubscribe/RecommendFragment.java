/*
 * Shows recommended policy alerts as a gallery of SubscribeItemFragment pages with a horizontal
 * strip of short department labels, and keeps the two in step. loadData calls GetNewsRecommend,
 * whose success callback fills mlists and sets m_endPos to the last index, then builds the pager
 * and the label strip in that order. Swiping the pager rotates the labels by one place, and
 * tapping a label jumps the pager to a matching alert and rotates the labels so the tapped one
 * sits at index 2. mlists, mlistBottom, m_currentItem and m_endPos are the state these listeners
 * share.
 */
package cn.jalvira.activity.homePage.jnsubscribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.SubscribeAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.view.circlepager.DepthPageTransformer;
import cn.jalvira.view.circlepager.GalleryViewPager;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * @description：政策订阅——推荐
 */

public class RecommendFragment extends BaseFragment {

    private BaseActivity m_context;
    private MyApplication m_application;

    /**
     * Alerts from the recommend request; GalleryAdapter builds one page per entry.
     */
    private List<ImsNewsAlert> mlists=new ArrayList<>();
    /**
     * One label per alert, first in the order of mlists, later rotated in place by the pager and
     * click listeners; the strip's adapter is given this same list.
     */
    private List<String> mlistBottom=new ArrayList<>();

    private GalleryViewPager m_viewPager;
    private GalleryAdapter mGalleryAdapter;
    private RecyclerView m_recyclerView;
    private SubscribeAdapter m_adapter;
    /**
     * m_currentItem is the last selected page, starting at 2, and is compared with each new
     * selection to tell the swipe direction. m_endPos is the last label index, used as the far end
     * of every rotation.
     */
    private int m_currentItem=2, m_endPos;

    public int getMainLayout() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected void initVariables() {
        this.m_context=(BaseActivity)this.getActivity();
        this.m_application=(MyApplication)m_context.getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_viewPager=(GalleryViewPager)getViewById(R.id.view_pager);
        m_recyclerView=(RecyclerView)getViewById(R.id.recycler_view);
    }

    /**
     * 初始化RecyclerView（底部栏）
     */
    private void initRecycler(){
        // Maps each alert's department to a short label by exact match, with any unlisted
        // department labelled 其他; labels are appended, so the strip gets one label per alert.
        for (int i=0;i<mlists.size();i++){
            if (mlists.get(i).m_strDepartment.equals("发改委")){
                mlistBottom.add("发改");
            }else if (mlists.get(i).m_strDepartment.equals("人社部")){
                mlistBottom.add("人社");
            }else if (mlists.get(i).m_strDepartment.equals("科技部")){
                mlistBottom.add("科技");
            }else if (mlists.get(i).m_strDepartment.equals("税务总局")){
                mlistBottom.add("税务");
            }else if(mlists.get(i).m_strDepartment.equals("工信部")){
                mlistBottom.add("工信");
            }else {
                mlistBottom.add("其他");
            }
        }
        if (m_recyclerView != null) {
            //该设置可以提高性能 因为改变内容 不会改变RecVclerview的布局参数 因此布局大小会保持不变
            m_recyclerView.setHasFixedSize(true);
        }

        //LinearLayoutManager 水平的线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(m_context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        m_recyclerView.setLayoutManager(layoutManager);
        m_adapter =new SubscribeAdapter(mlistBottom,m_context);
        //设置动画效果
        m_recyclerView.setItemAnimator(new DefaultItemAnimator());
        m_recyclerView.setAdapter(m_adapter);
        m_adapter.setClick(new SubscribeAdapter.Click() {
            @Override
            public void click(String a) {

                // Falls back to page 2 when no alert's department contains the tapped label.
                int index= 2;
                // No break, so with several matches the last one wins; e.g. 发改委 alerts at 1 and 3
                // give index 3.
                for (int i=0;i<mlists.size();i++){
                    if (mlists.get(i).m_strDepartment.contains(a)){
                        index=i;
                    }
                }
                // When this changes the page, the onPageSelected listener registered in
                // initViewPager also runs.
                m_viewPager.setCurrentItem(index);

                // Rotates the strip so the tapped label ends at index 2, based on where indexOf
                // first finds it. Index 0 moves the last label to the front twice, 1 does so once,
                // 3 moves the first label to the end once, 4 does so twice, and 2 or any other
                // index leaves the strip alone. E.g. with [A,B,C,D,E] and m_endPos 4, tapping A
                // gives [E,A,B,C,D], then [D,E,A,B,C].
                switch (mlistBottom.indexOf(a)){
                    case 0:
                        // The label is removed by its index, so the removed one is always the
                        // label at m_endPos.
                        String a1= mlistBottom.get(m_endPos);
                        mlistBottom.remove(m_endPos);
                        mlistBottom.add(0,a1);
                        m_adapter.notifyItemMoved(m_endPos,0);
                        String a2= mlistBottom.get(m_endPos);
                        mlistBottom.remove(m_endPos);
                        mlistBottom.add(0,a2);
                        m_adapter.notifyItemMoved(m_endPos,0);
                        m_adapter.notifyItemRangeChanged(0,m_endPos);
                        break;
                    case 1:
                        String a7= mlistBottom.get(m_endPos);
                        mlistBottom.remove(m_endPos);
                        mlistBottom.add(0,a7);
                        m_adapter.notifyItemMoved(m_endPos,0);
                        m_adapter.notifyItemRangeChanged(0,m_endPos);
                        break;
                    case 2:
                        break;
                    case 3:
                        // remove(Object) drops the first equal label, which is this one at index 0
                        // since it was read from there. Once the list is one shorter, m_endPos is
                        // its end, so e.g. tapping D in [A,B,C,D,E] gives [B,C,D,E,A].
                        String a4= mlistBottom.get(0);
                        mlistBottom.remove(a4);
                        mlistBottom.add(m_endPos,a4);
                        m_adapter.notifyItemMoved(0,m_endPos);
                        m_adapter.notifyItemRangeChanged(0,m_endPos);
                        break;
                    case 4:
                        // Two left rotations; e.g. tapping E in [A,B,C,D,E] gives [B,C,D,E,A],
                        // then [C,D,E,A,B], leaving E at index 2.
                        String a3= mlistBottom.get(0);
                        mlistBottom.remove(a3);
                        mlistBottom.add(m_endPos,a3);
                        m_adapter.notifyItemMoved(0,m_endPos);
                        String a5= mlistBottom.get(0);
                        mlistBottom.remove(a5);
                        mlistBottom.add(m_endPos,a5);
                        m_adapter.notifyItemMoved(0,m_endPos);
                        m_adapter.notifyItemRangeChanged(0,m_endPos);
                        break;
                }
            }
        });

    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager(){
        mGalleryAdapter = new GalleryAdapter(getChildFragmentManager());
        m_viewPager.setAdapter(mGalleryAdapter);
        // 设置左右边距
        m_viewPager.setPageMargin(20);
        // Keeps up to two pages on each side of the current one created.
        m_viewPager.setOffscreenPageLimit(2);
        // Selects page 2 before the change listener is added, so this first selection rotates no
        // labels and matches the initial m_currentItem.
        m_viewPager.setCurrentItem(m_currentItem);
        m_viewPager.setPageTransformer(true, new DepthPageTransformer());
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Direction comes from the previous selection: a move forward rotates the labels
                // left (first to end) and a move back rotates them right (last to front), by one
                // place whatever the jump size. E.g. [A,B,C,D,E] going from page 2 to 3 gives
                // [B,C,D,E,A].
                if(m_currentItem < position){
                    //向→滑动

                    String left= mlistBottom.get(0);
                    mlistBottom.remove(left);
                    mlistBottom.add(m_endPos,left);
                    m_adapter.notifyItemMoved(0,m_endPos);
                    m_adapter.notifyItemRangeChanged(0,m_endPos);

                }else if(m_currentItem > position){
                    //向←滑动

                    String right= mlistBottom.get(m_endPos);
                    mlistBottom.remove(m_endPos);
                    mlistBottom.add(0,right);
                    m_adapter.notifyItemMoved(m_endPos,0);
                    m_adapter.notifyItemRangeChanged(0,m_endPos);

                }

                // Stored after rotating, so the next selection is compared against this page.
                m_currentItem = position;

            }
        });

    }
    /**
     * 内部类：ViewPager适配器
     */
    class GalleryAdapter extends FragmentPagerAdapter{

        public GalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new SubscribeItemFragment for the alert at that position;
            // FragmentPagerAdapter calls this only when it holds no fragment for that position
            // yet.
            return SubscribeItemFragment.create(mlists.get(position));
        }

        @Override
        public int getCount() {
            return mlists.size();
        }

        /**
         * Returns the same count as getCount.
         */
        public int getRealCount(){
            return mlists.size();
        }
    }

    @Override
    protected void loadData() {
        // The success view is shown before the request starts, and each callback calls it again
        // once the request ends.
        updateSuccessView();
        GetNewsRecommend();
    }

    /**
     * 获取推荐接口
     */
    private void GetNewsRecommend(){
        // The request is keyed by the session id held on MyApplication.
        Call<List<ImsNewsAlert>> call= UtilHttpRequest.getINewsResources().FetchNewsAlertRecommend(MyApplication.m_szSessionId);

        PolicyViewModel.FetchNewsAlertRecommend((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List mList) {
                mlists.clear();
                mlists.addAll(mList);
                // With no alerts m_endPos falls back to 4, the last index of a five-label strip.
                if (mlists.size()>=1){
                    m_endPos=mlists.size()-1;
                }else {
                    m_endPos=4;
                }
                // Both builders read the just-filled mlists and m_endPos, so they must follow the
                // assignments above; the pager is built first so that label clicks have a pager to
                // move.
                initViewPager();
                initRecycler();
                updateSuccessView();
            }

            @Override
            public void onFailure(String model) {
                // On failure the pager and labels are not built, so only the success view is
                // updated.
                updateSuccessView();
            }
        });
    }
}
