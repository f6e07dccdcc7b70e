/*
 * Hosts the sign-in screen as two swipeable pages, MySignFragment at index 0 and MySignLogFragment
 * at index 1, with a tab header above them. Clicking a tab sets the ViewPager page, and page
 * changes come back through MyOnPageChangeListener to setPageSelected, which restyles the tabs.
 * loadData also asks the server through fetchAuth whether to show the right header icon; the
 * answer goes through a Handler, and the icon opens a one-item popup leading to
 * SignListCountActivity. An event-bus event of type 1 with message "success" switches to the log
 * page.
 */
package cn.jalvira.activity.mine.sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class MySignActivity extends BaseActivity {

    private LinearLayout m_layoutSign;
    private TextView m_textSign;
    private ImageView m_lineSign;

    private LinearLayout m_layoutSignLog;
    private TextView m_textSignLog;
    private ImageView m_lineSignLog;

    private ViewPager m_viewpager;
    private List<Fragment> m_listFragment = new ArrayList<Fragment>();
    /**
     * Index of the styled tab, written by setPageSelected.
     */
    private int m_nIndex = 0;

    public String m_szID = "";
    public String m_szName = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_sign;
    }

    @Override
    protected void initVariables() {
        // Missing extras are replaced by empty strings, so these public fields are never null once
        // initVariables has run.
        m_szID = getIntent().getStringExtra("id");
        m_szName = getIntent().getStringExtra("name");

        if (m_szID == null) {
            m_szID = "";
        }
        if (m_szName == null) {
            m_szName = "";
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("签到");

        m_layoutSign = (LinearLayout) findViewById(R.id.layout_sign);
        m_textSign = (TextView) findViewById(R.id.text_sign);
        m_lineSign = (ImageView) findViewById(R.id.line_sign);

        m_layoutSignLog = (LinearLayout) findViewById(R.id.layout_sign_log);
        m_textSignLog = (TextView) findViewById(R.id.text_sign_log);
        m_lineSignLog = (ImageView) findViewById(R.id.line_sign_log);

        m_viewpager = (ViewPager) getViewById(R.id.m_viewpager);

        m_layoutSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(0);
            }
        });

        m_layoutSignLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(1);
            }
        });

        // Insertion order fixes the page indexes used by the tab clicks and setPageSelected: 0 is
        // the sign page, 1 the log page.
        MySignFragment mySignFragment = new MySignFragment();
        m_listFragment.add(mySignFragment);

        MySignLogFragment mySignLogFragment = new MySignLogFragment();
        m_listFragment.add(mySignLogFragment);

        m_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewpager.setAdapter(myFragmentPagerAdapter);
    }

    @Override
    protected void loadData() {
        updateSuccessView();

        // The tabs are also styled directly, since selecting the page that is already current may
        // not fire onPageSelected.
        m_layoutSign.performClick();
        setPageSelected(0);

        fetchAuth();
    }

    /**
     * Shows the right header icon only when the server's map has "ret" equal to "1"; any other
     * value or a missing key hides it, and so does a failed request.
     */
    private void fetchAuth() {
        MyApplication m_application = (MyApplication) getApplication();

        UtilModel.FetchMap(MySignActivity.this, UtilHttpRequest.getISignResource().FetchAuth(m_application.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String szRet = map.get("ret");
                // The emptiness check runs first so a missing "ret" is treated as no permission
                // rather than dereferenced.
                if ((!StringUtils.isEmpty(szRet)) && szRet.equals("1")) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(String strResultMsg) {
                setShowRight1Image(false);
            }

        });
    }

    /**
     * Created with no explicit Looper, so it is bound to the thread that builds the activity and
     * runs the icon changes there; what 1 shows the icon and sets its image, any other value hides
     * it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                setShowRight1Image(true);

                setResourceRight1Image(R.mipmap.icon_more_info);
            } else {
                setShowRight1Image(false);
            }
        }
    };

    /**
     * Builds a popup with a single entry; only position 0 exists, and it opens
     * SignListCountActivity.
     */
    @Override
    public void action_Right1Image(View view) {
        List<BasePopUpWindowModel> data = new ArrayList<BasePopUpWindowModel>();
        BasePopUpWindowModel basePopUpWindowModel = new BasePopUpWindowModel();
        basePopUpWindowModel.m_nId = R.mipmap.icon_pop_ticket;
        basePopUpWindowModel.m_szName = "查看签到列表";
        data.add(basePopUpWindowModel);

        ShowPopupWindow(view, data, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(MySignActivity.this, SignListCountActivity.class);

                    jumpActivity(intent);
                }
            }
        });
    }

    /**
     * Pages come straight from m_listFragment, so the page count is the number of fragments added
     * in initViews.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }

    /**
     * Resets both tabs to grey text with a hidden underline, then highlights the given position in
     * red; a position other than 0 or 1 leaves both tabs unselected.
     */
    private void setPageSelected(int position) {
        m_nIndex = position;

        m_textSign.setSelected(false);
        m_textSign.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSign.setVisibility(View.INVISIBLE);
        m_lineSign.setBackgroundColor(getResources().getColor(R.color.red));

        m_textSignLog.setSelected(false);
        m_textSignLog.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSignLog.setVisibility(View.INVISIBLE);
        m_lineSignLog.setBackgroundColor(getResources().getColor(R.color.red));

        if (position == 0) {
            m_textSign.setSelected(true);
            m_textSign.setTextColor(getResources().getColor(R.color.red));
            m_lineSign.setVisibility(View.VISIBLE);
            m_lineSign.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textSignLog.setSelected(true);
            m_textSignLog.setTextColor(getResources().getColor(R.color.red));
            m_lineSignLog.setVisibility(View.VISIBLE);
            m_lineSignLog.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Only page selection matters here; scrolling callbacks are left empty.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            setPageSelected(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Switches to the log page only when the event has type 1 and message "success".
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {
        boolean bEquals = false;
        if (eventBaseModel.getType() == 1) {
            bEquals = true;
        }

        // The non-short-circuit & evaluates getMsg().equals even when the type is not 1.
        bEquals = bEquals & (eventBaseModel.getMsg().equals("success"));

        if (bEquals) {
            // Styled directly as well, since the click may land on the page already shown and then
            // no page-change callback runs.
            m_layoutSignLog.performClick();
            setPageSelected(1);
        }
    }
}
