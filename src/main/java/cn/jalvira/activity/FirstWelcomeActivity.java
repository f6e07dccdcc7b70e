/*
 * Runs the first-launch guide: a ViewPager swipes through the guide images and shows the start
 * text only on the last page. Tapping that text sets the "firstboot" setting to false through
 * SetMgr, opens MainActivity and closes this screen with a slide animation.
 */
package cn.jalvira.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.main.MainActivity;
import cn.jalvira.utils.impl.SetMgr;

/**
 * 首次启动的引导页：左右滑动浏览，最后一页点击“立即体验”后清除firstboot标志并进入主界面。
 */
public class FirstWelcomeActivity extends Activity {

    /**
     * The last index of this array decides when the start text is visible, so adding an image
     * moves the button to the new last page.
     */
    private static final int[] GUIDE_IMAGES = {R.mipmap.welcome_pic_1, R.mipmap.startup};

    private ViewPager m_viewPager;
    private TextView m_textStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_welcome);
        m_viewPager = (ViewPager) findViewById(R.id.viewpager);
        m_textStart = (TextView) findViewById(R.id.text_start);
        // Each page is a new ImageView built on demand, and no view is reused between pages.
        m_viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison works because instantiateItem returns the ImageView itself
                // as the page key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(FirstWelcomeActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(GUIDE_IMAGES[position]);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed here, so the container holds only the views
                // the pager still keeps.
                container.removeView((View) object);
            }
        });
        m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With two images only position 1 shows the text. The listener does not fire for
                // the starting page, so the text's first visibility comes from the layout.
                m_textStart.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        m_textStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before MainActivity starts. Calling
                // overridePendingTransition right after finish() applies the slide animation to
                // this switch of screens.
                SetMgr.PutBoolean("firstboot", false);
                startActivity(new Intent(FirstWelcomeActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }
}
