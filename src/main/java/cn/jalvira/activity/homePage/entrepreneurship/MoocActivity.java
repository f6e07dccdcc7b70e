/*
 * Shows the detail page of one course: it reads an id from the launching Intent, fetches the
 * course over HTTP, fills the header views and builds a two-page ViewPager of brief and outline
 * fragments. Favorite toggling is reached from both the favorite button and the share dialog and
 * goes through AddFavorite or DeleteFavorite. Those methods update m_bIsCollection, the count
 * string held in m_model and the favorite icon. m_model stays null until the fetch succeeds, so
 * each click handler returns early before then. On cancel, the model is posted on EventBus if the
 * favorite count changed, and the collection flag is handed back as the activity result.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IEntrepreneurResource;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EntrepreneurMoocsListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Mooc详情
 */

public class MoocActivity extends BaseActivity {

    /**
     * Banner image; initViews resizes it to the 330 by 220 dip ratio.
     */
    protected ImageView m_imageHead; // 头部图片
    private TextView
            m_textName, // Mooc名称
            m_textMoney, // Mooc价格
            m_textFavorite, // 收藏数量
            m_textStudyNum, // 学习人数
            m_textType; // 课程状态

    private LinearLayout
            m_layoutIntro,  // 课程概述
            m_layoutOutline;    // 课程大纲
    private TextView
            m_textIntro,
            m_textOutline;
    private ImageView   // 横线
            m_lineIntro,
            m_lineOutline;
    private ViewPager m_viewPager;
    private List<Fragment> m_listFragment = new ArrayList<>();

    /**
     * Holds the fetched course; favorited_Count is kept as a string and rewritten in place by
     * AddFavorite and DeleteFavorite, and the whole object is posted on EventBus in onBtnCancel.
     */
    private EntrepreneurMoocsListEntity m_model; // 详情数据
    private ImageView   m_imageFavorite;            // 收藏logo
    /**
     * Seeded from isCollection in updateUI, flipped by the favorite calls and returned to the
     * caller through the result Intent.
     */
    private boolean     m_bIsCollection;            // 是否收藏

    /**
     * Course id from the "id" extra; it is sent with the fetch and the favorite requests and
     * passed on to the outline fragment.
     */
    private String  m_szId;                         // id
    private MyApplication m_application;

    /**
     * Set only when the server answers "ok" to an add or delete, so an "exist" answer does not
     * trigger the EventBus post.
     */
    private boolean m_bIsChanged = false;           // 是否改变收藏数量

    @Override
    protected void initVariables() {
        m_szId = getIntent().getStringExtra("id");

        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("慕课详情");

        m_imageHead = (ImageView)findViewById(R.id.image_bander);
        m_textName = (TextView)findViewById(R.id.mooc_name);
        m_textMoney = (TextView)findViewById(R.id.mooc_money);
        m_textFavorite = (TextView)findViewById(R.id.favorite_num);
        m_textStudyNum = (TextView)findViewById(R.id.study_num);
        m_textType = (TextView)findViewById(R.id.mooc_type);
        m_layoutIntro = (LinearLayout)findViewById(R.id.layout_intro);
        m_textIntro = (TextView)findViewById(R.id.text_intro);
        m_lineIntro = (ImageView)findViewById(R.id.line_intro);
        m_layoutOutline = (LinearLayout)findViewById(R.id.layout_outline);
        m_textOutline = (TextView)findViewById(R.id.text_outline);
        m_lineOutline = (ImageView)findViewById(R.id.line_outline);
        m_viewPager = getViewById(R.id.m_viewpager);
        m_imageFavorite = (ImageView)findViewById(R.id.image_favorite);

        // The share dialog gets its own click listener, which toggles the favorite exactly like
        // the layout_favorite button.
        findViewById(R.id.layout_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == m_model) {
                    return;
                }
                // The shared link is moocUrl with base_Id appended as plain text, e.g. "a/" and
                // "7" give "a/7".
                CMTool.showShare(m_model.title, m_model.moocUrl + m_model.base_Id, m_model.brief, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users who are not logged in are sent to the login screen instead of
                        // toggling the favorite.
                        if (!m_application.IsLogin()) { // 未登录
                            jumpActivity(new Intent(MoocActivity.this, LoginActvity.class));
                        } else {
                            if (m_bIsCollection) {
                                DeleteFavorite();
                            } else {
                                AddFavorite();
                            }
                        }
                    }
                }, null, null ,m_model.pics);
            }
        });

        // 启动浏览器
        findViewById(R.id.layout_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == m_model) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                // Opens the same link that is shared in the dialog.
                Uri uri = Uri.parse(m_model.moocUrl + m_model.base_Id);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == m_model) {
                    return;
                }
                if (!m_application.IsLogin()) { // 未登录
                    jumpActivity(new Intent(MoocActivity.this, LoginActvity.class));
                } else {
                    if (m_bIsCollection) {
                        DeleteFavorite();
                    } else {
                        AddFavorite();
                    }
                }
            }
        });

        // 设置图片大小
        CMTool.setHeightLinearLayout(this, m_imageHead, CMTool.dip2px(330), CMTool.dip2px(220),
                1f, 0f);
    }

    /**
     * 删除收藏
     */
    private void DeleteFavorite() {
        // Sends the course id with the session id; only a "ret" of "ok" changes state, and
        // failures are ignored, so the icon and count stay as they were.
        UtilModel.FetchMap(this,
                UtilHttpRequest.getIEntrepreneurResource().DelFavorite(m_szId,
                        m_application.m_szSessionId), new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        if (null != map) {
                            if (map.get("ret").equals("ok")) {
                                m_bIsCollection = false;
                                // The count string is parsed, decremented and turned back into a
                                // string, e.g. "5" becomes "4".
                                m_model.favorited_Count = Integer.parseInt(m_model.favorited_Count) - 1 + "";

                                updateFavorite();
                                m_bIsChanged = true;
                                m_textFavorite.setText(m_model.favorited_Count);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String content) {

                    }
                });
    }

    /**
     * Registers the course with type "mooc"; an "ok" answer marks it collected and increments the
     * count, while "exist" only syncs the flag and icon because the server already had it.
     */
    private void AddFavorite() {
        UtilModel.FetchMap(this,
                    UtilHttpRequest.getIEntrepreneurResource().AddFavorite(m_szId, "mooc",
                    m_application.m_szSessionId), new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            if (null != map) {
                                String szRet = map.get("ret");
                                if (szRet.equals("ok")) {
                                    m_bIsCollection = true;

                                    updateFavorite();
                                    m_bIsChanged = true;
                                    m_model.favorited_Count = Integer.parseInt(m_model.favorited_Count) + 1 + "";
                                    m_textFavorite.setText(m_model.favorited_Count);
                                } else if (szRet.equals("exist")) {
                                    m_bIsCollection = true;

                                    updateFavorite();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String content) {

                        }
                    });
    }

    /**
     * Chooses the filled or empty icon from m_bIsCollection and shows m_model's count; it needs
     * m_model to be set.
     */
    public void updateFavorite() {
        if (m_bIsCollection) {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect_true);
        } else {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect);
        }
        m_textFavorite.setText(m_model.favorited_Count);
    }

    @Override
    protected void loadData() {
        FetchMooc();
    }

    private void FetchMooc() {
        // On success the response is cast to the course entity and shown before the success view
        // is revealed; on failure only the error view is shown.
        UtilModel.FetchObject(this, UtilHttpRequest.getIEntrepreneurResource().FetchMoc(m_szId,
                m_application.m_szSessionId), new ResultObjectCallBack() {
                    @Override
                    public void onSuccess(Object objContent) {
                        updateUI((EntrepreneurMoocsListEntity)objContent);

                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String content) {
                        updateErrorView();
                    }
                }
        );
    }

    private void updateUI(EntrepreneurMoocsListEntity entity) {
        m_textName.setText(entity.title);
        // "1" shows free and "2" shows paid; any other value leaves the price text as it was.
        if (entity.typeCost.equals("1")) {
            m_textMoney.setText("免费");
        } else if (entity.typeCost.equals("2")) {
            m_textMoney.setText("付费");
        }
        m_textFavorite.setText(entity.favorited_Count);
        m_textStudyNum.setText(entity.user_Count + "");
        // For example, a chapterCount of 12 is shown as "更新至第12章".
        m_textType.setText("更新至第" + entity.chapterCount + "章");
        // m_model must be stored before setFragment and updateFavorite, because both read it.
        m_model = entity;

        ImageLoaderUtil.defaultImage(m_imageHead, entity.pics);

        setFragment();

        // Only a value of 1 counts as collected; any other value leaves the course uncollected.
        m_bIsCollection = m_model.isCollection == 1;
        updateFavorite();
    }

    /**
     * Wires the two tab headers to pages 0 and 1, then appends the brief fragment at index 0 and
     * the outline fragment at index 1. Each call adds two more entries to m_listFragment.
     */
    private void setFragment() {
        m_layoutIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutOutline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });

        // 课程概述
        Fragment fragment1 = new SpaceFragment();
        Bundle bundle1 = new Bundle();
        // The brief fragment gets the course summary text under the key "brief", while the outline
        // fragment gets only the id under "id".
        bundle1.putString("brief", m_model.brief);
        fragment1.setArguments(bundle1);
        m_listFragment.add(fragment1);
        // 课程大纲
        Fragment fragment2 = new MoocOutlineFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("id", m_szId);
        fragment2.setArguments(bundle2);
        m_listFragment.add(fragment2);

        // The page listener is attached before the adapter, so tab styling follows every page
        // change after the adapter is set.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(adapter);
    }

    /**
     * ViewPager适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages come straight from the activity's shared fragment list, in the order setFragment
         * added them.
         */
        @Override
        public Fragment getItem(int arg0) {
            return m_listFragment.get(arg0);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }

    /**
     * ViewPager切换监听方法
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Restyles the tabs, then scrolls the outer ScrollView to the top so the new page starts
         * from its beginning.
         */
        @Override
        public void onPageSelected(int index) {
            setPageSelected(index);
            ScrollView scrollView = (ScrollView)findViewById(R.id.scrollview);
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Both tabs are first reset to gray text with hidden underlines, then only index 0 or 1 is
     * highlighted in red; any other index leaves both tabs unselected.
     */
    private void setPageSelected(int index) {
        // 课程概述
        m_textIntro.setSelected(false);
        m_textIntro.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineIntro.setVisibility(View.INVISIBLE);
        m_lineIntro.setBackgroundColor(getResources().getColor(R.color.red));
        // 课程大纲
        m_textOutline.setSelected(false);
        m_textOutline.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOutline.setVisibility(View.INVISIBLE);
        m_lineOutline.setBackgroundColor(getResources().getColor(R.color.red));

        if (0 == index) {
            m_textIntro.setSelected(true);
            m_textIntro.setTextColor(getResources().getColor(R.color.red));
            m_lineIntro.setVisibility(View.VISIBLE);
            m_lineIntro.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (1 == index) {
            m_textOutline.setSelected(true);
            m_textOutline.setTextColor(getResources().getColor(R.color.red));
            m_lineOutline.setVisibility(View.VISIBLE);
            m_lineOutline.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onBtnCancel() {
        // Listeners get the updated model, including the new count, only when an add or delete
        // actually succeeded.
        if (m_bIsChanged) {
            EventBus.getDefault().post(m_model);
        }

        Intent intent = new Intent();
        // The collection flag is always returned with RESULT_OK, even when nothing changed.
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);

        super.onBtnCancel();
    }

    @Override
    public int getMainLayout() {
        // Layout that holds all the views looked up in initViews, including the scrollview used by
        // the page listener.
        return R.layout.activity_mooc;
    }
}
