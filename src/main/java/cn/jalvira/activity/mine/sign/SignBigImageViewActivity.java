/*
 * Shows one image full screen on black, with the URL taken from the "image" extra that
 * MySignLogFragment sends. The image is loaded in loadData with a placeholder, and tapping it
 * closes the screen.
 */
package cn.jalvira.activity.mine.sign;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

/**
 * 展示大图的界面
 */
public class SignBigImageViewActivity extends BaseActivity {

    private ImageView m_imageBig;
    private String m_imageUrl;

    @Override
    public int getMainLayout() {
        return R.layout.ac_sign_big_image;
    }

    @Override
    protected void initVariables() {
        m_imageUrl = getIntent().getStringExtra("image");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        setBackgroundColor(R.color.black);
        m_imageBig = (ImageView) getViewById(R.id.image_big);
        m_imageBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void loadData() {
        ImageLoaderUtil.defaultImage(m_imageBig, m_imageUrl,
                R.mipmap.image_load);
        updateSuccessView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity are consumed, so they are never passed on to the default
        // handling.
        return true;
    }
}
