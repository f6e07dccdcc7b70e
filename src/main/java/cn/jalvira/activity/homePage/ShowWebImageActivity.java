/*
 * Full-screen viewer for a web page's images: "image_urls" is parsed into a list of URLs and
 * "position" picks the first page shown. A ViewPager loads each URL into an ImageView, and the
 * index label tracks the selected page. Tapping any image calls onBtnCancel.
 */
package cn.jalvira.activity.homePage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页图片浏览：image_urls为网页中全部图片地址（JSON数组，或单个地址），position为点中的那张；
 * 左右滑动切换，顶部显示“第几张/共几张”，点图片返回。
 */
public class ShowWebImageActivity extends BaseActivity {
    /**
     * Starts empty, so a missing or unparsable extra gives an empty pager and a blank label.
     */
    private List<String> m_listUrls = new ArrayList<String>();
    private int m_nPosition;
    private ViewPager m_viewPager;
    private TextView m_textIndex;

    @Override
    public int getMainLayout() {
        return R.layout.activity_show_web_image;
    }

    @Override
    protected void initVariables() {
        String urls = getIntent().getStringExtra("image_urls");
        if (!StringUtils.isEmpty(urls)) {
            urls = urls.trim();
            // A leading "[" after trimming means a JSON string array; anything else is taken as
            // one URL. A null parse result leaves the list empty.
            if (urls.startsWith("[")) {
                List<String> list = JsonUtil.convertJsonToList(urls, new TypeToken<List<String>>() {
                }.getType());
                if (list != null) {
                    m_listUrls.addAll(list);
                }
            } else {
                m_listUrls.add(urls);
            }
        }
        m_nPosition = getIntent().getIntExtra("position", 0);
        // Out-of-range positions fall back to 0. Position 5 with 3 URLs becomes 0, and any
        // position with an empty list becomes 0.
        if (m_nPosition < 0 || m_nPosition >= m_listUrls.size()) {
            m_nPosition = 0;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        m_viewPager = getViewById(R.id.view_pager);
        m_textIndex = getViewById(R.id.text_index);
        m_viewPager.setAdapter(new ImagePagerAdapter());
        m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        m_viewPager.setCurrentItem(m_nPosition);
        // showIndex is called directly because selecting the starting item does not reliably
        // trigger onPageSelected, and the label must be set at once.
        showIndex(m_nPosition);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void showIndex(int position) {
        // The position is 0-based, so position 2 of 5 images shows "3/5".
        m_textIndex.setText(m_listUrls.isEmpty() ? "" : (position + 1) + "/" + m_listUrls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return m_listUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(ShowWebImageActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoaderUtil.defaultImage(image, m_listUrls.get(position));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any image tap closes the viewer through onBtnCancel.
                    onBtnCancel();
                }
            });
            // Added with MATCH_PARENT in both directions so FIT_CENTER scales the image to the
            // whole page.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
