/*
 * Shows the policy subscription screen, gated on login through MyApplication.IsLogin. When logged
 * out it shows a prompt whose button starts LoginActvity with request code 1000. When logged in it
 * shows a ViewPager with one SubscribePolicyFragment. The pager is rebuilt in onResume and after a
 * successful login result, each time with a fresh fragment list and adapter. SelectTab records the
 * chosen tab in m_nPosition, and the add icon reads it to pick which subscribe screen to open.
 */
package cn.jalvira.activity.mine.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.impl.SetMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订阅
 */
public class MySubscribePolicyActivity extends BaseActivity {
    private LinearLayout m_layoutArrow;
    private TextView m_textMenu1;
    private TextView m_textMenu2;
    private ViewPager m_viewPager;

    private int m_nLeftMargin;    // 左边距
    private int m_nTextWidth;    // 标题宽度
    /**
     * Last tab chosen through SelectTab; 0 sends the add icon to SubscribeNewsActivity, and any
     * other value sends it to SubscribeProjectActivity.
     */
    private int m_nPosition;

    private LinearLayout m_layoutUnlogin;        // 未登录
    private LinearLayout m_layoutLogin;        // 已登录
    private TextView m_textLogin;

    /**
     * Static, so shared by every instance; rewritten by MenusList on each initViews.
     */
    static String m_szMenus;
    static String[] m_szMenusPolicyList;

    private MainFragmentPagerAdapter m_adapter;
    private List<Fragment> m_fragmentsList;
    private TextView title;
    private ImageView right1_image;

    @Override
    public int getMainLayout() {
        return R.layout.activity_subcribe_policy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The base title view is hidden, so the title and add icon are looked up with findViewById
        // and set directly here.
        setHiddenTitleView();
        setShowRight1Image(true);
        title = (TextView) findViewById(R.id.title);
        right1_image = (ImageView) findViewById(R.id.right1_image);
        title.setText("政策订阅");
        right1_image.setImageResource(R.mipmap.icon_add);
        m_textMenu1 = (TextView) getViewById(R.id.text_menu_declare);
        m_textMenu2 = (TextView) getViewById(R.id.text_menu_policy);
        m_layoutUnlogin = (LinearLayout) getViewById(R.id.layout_unlogin);
        m_layoutLogin = (LinearLayout) getViewById(R.id.layout_login);
        m_textLogin = (TextView) getViewById(R.id.btn_login);
        m_viewPager = (ViewPager) getViewById(R.id.vPager);
        m_layoutArrow = (LinearLayout) getViewById(R.id.layout_arrow);
        MenusList();

        // Only the first tab takes a stored label; the second keeps the text from the layout.
        m_textMenu1.setText(m_szMenusPolicyList[0].toString().trim());

        // When logged in, hides the prompt and builds the one-page pager; when logged out, the
        // pager gets no adapter and only the prompt shows.
        if (((MyApplication) getApplication()).IsLogin()) {
            m_layoutUnlogin.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
            FragmentList();
            InitViewPager();
        } else {
            m_layoutUnlogin.setVisibility(View.VISIBLE);
            m_layoutLogin.setVisibility(View.GONE);
        }

        // Posted to run on the UI thread after this setup; m_nTextWidth stays 0 until it sets half
        // the window width and styles tab 0.
        m_textMenu2.post(new Runnable() {
            public void run() {
                m_viewPager.setCurrentItem(0);
                m_nTextWidth = CMTool.getWindowWidth() / 2;
                SelectTab(0);
            }
        });

        m_textMenu1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
                SelectTab(0);
            }
        });

        // The adapter has only one page, so ViewPager clamps item 1 to 0, yet SelectTab(1) still
        // highlights this tab and sets m_nPosition to 1.
        m_textMenu2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
                SelectTab(1);
            }
        });

        m_textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySubscribePolicyActivity.this, LoginActvity.class);
                intent.putExtra("mark", "login");
                // Request code 1000 is what onActivityResult checks before showing the pager after
                // login.
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        right1_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time because the login state can change while this screen
                // stays open.
                if (((MyApplication) getApplication()).IsLogin()) {
                    if (m_nPosition == 0) {
                        Intent jump1 = new Intent(MySubscribePolicyActivity.this, SubscribeNewsActivity.class);
                        jumpActivity(jump1);
                    } else {
                        Intent jump1 = new Intent(MySubscribePolicyActivity.this, SubscribeProjectActivity.class);
                        jumpActivity(jump1);
                    }
                } else {
                    Intent intent = new Intent(MySubscribePolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    startActivityForResult(intent, 1000);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the screen as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A successful return from the login screen swaps the prompt for the pager and builds a
        // new fragment and adapter.
        if (requestCode == 1000) {
            m_layoutUnlogin.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
            FragmentList();
            InitViewPager();
        }
    }

    @Override
    protected void initVariables() {
        // Sets the 15 dp left margin of the arrow under the first tab; MenusList runs from
        // initViews, not from here.
        m_nLeftMargin = CMTool.dip2px(this, 15);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the fragment list and adapter on every resume while logged in, so each return
        // to this screen starts with a new SubscribePolicyFragment.
        if (((MyApplication) getApplication()).IsLogin()) {
            m_layoutUnlogin.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
            FragmentList();
            InitViewPager();
        } else {
            m_layoutUnlogin.setVisibility(View.VISIBLE);
            m_layoutLogin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }


    private void MenusList() {
        // For example, a stored "[政策订阅]" becomes "政策订阅", which is four characters, so it is kept
        // and splits into a single label.
        m_szMenus = SetMgr.GetString("subscribePolicy", "");
        m_szMenus = m_szMenus.replace("[", "");
        m_szMenus = m_szMenus.replace("]", "");
        m_szMenus = m_szMenus.replace(" ", "");
        // Anything empty or of another length falls back to the default label, which is saved
        // under the "menus" key.
        if (m_szMenus.equals("") || m_szMenus.length() != 4) {
            m_szMenus = "政策订阅";
            SetMgr.PutString("menus", m_szMenus);
        }

        m_szMenusPolicyList = m_szMenus.split(",");
    }

    private void FragmentList() {
        m_fragmentsList = new ArrayList<>();
        SubscribePolicyFragment policy = new SubscribePolicyFragment();
        m_fragmentsList.add(policy);
    }

    private void InitViewPager() {
        m_adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), m_fragmentsList);
        m_viewPager.setAdapter(m_adapter);
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentsList;

        public MainFragmentPagerAdapter(FragmentManager fm,
                                        List<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and recreate its page whenever the adapter is
            // notified.
            return POSITION_NONE;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            SelectTab(arg0);
        }
    }

    /**
     * Resets the add icon, greys both tabs with tvc3, stores the position and moves the arrow,
     * then colours the chosen tab red; any position other than 0 or 1 leaves both tabs grey.
     */
    private void SelectTab(int position) {
        setResourceRight1Image(R.mipmap.icon_add);
        m_textMenu1.setSelected(false);
        m_textMenu2.setSelected(false);
        m_textMenu1.setTextColor(getResources().getColor(R.color.tvc3));
        m_textMenu2.setTextColor(getResources().getColor(R.color.tvc3));
        m_nPosition = position;
        MoveArrow(m_nPosition);
        if (m_nPosition == 0) {
            m_textMenu1.setSelected(true);
            m_textMenu1.setTextColor(getResources().getColor(R.color.red));
        } else if (m_nPosition == 1) {
            m_textMenu2.setSelected(true);
            m_textMenu2.setTextColor(getResources().getColor(R.color.red));
        }
    }

    private void MoveArrow(int position) {
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) m_layoutArrow.getLayoutParams();
        // The arrow is one tab width less 30 dp: for a 1080 px window at 3 px per dp that is 450
        // px, placed at 45 px for tab 0 or 585 px for tab 1.
        Params.width = m_nTextWidth - CMTool.dip2px(this, 30);
        if (position == 0) {
            Params.leftMargin = m_nLeftMargin;
            m_layoutArrow.setLayoutParams(Params);
        } else if (position == 1) {
            Params.leftMargin = m_nLeftMargin + m_nTextWidth;
            m_layoutArrow.setLayoutParams(Params);
        }
    }
}
