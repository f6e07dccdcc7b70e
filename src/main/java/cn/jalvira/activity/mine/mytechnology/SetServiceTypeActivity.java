/*
 * Shows two rows with a check-mark icon on the service type currently set, and returns the row the
 * user taps to the caller. initVariables reads the incoming type into m_sSetType, and initViews
 * uses it to choose the starting icons, so the extra must be read before the views are set up.
 * Each row's click handler puts its constant under SET_SERVICE_TYPE, sets RESULT_OK and closes the
 * screen with a slide animation.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

public class SetServiceTypeActivity extends BaseActivity {

    /**
     * These values are sent back under SET_SERVICE_TYPE; because they are shorts, putExtra stores
     * a short, so the receiver has to read it with getShortExtra.
     */
    public static final short SET_EXPERT = 0;
    public static final short SET_PROJECT = 1;

    private short m_sSetType;
    private RelativeLayout m_layoutExpert;
    private ImageView m_setExpert;
    private RelativeLayout m_layoutService;
    private ImageView m_setService;

    @Override
    protected void initVariables() {
        // When the extra is missing this gives -1, which matches neither constant and leaves both
        // rows unchecked.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("分类");
        m_layoutExpert = (RelativeLayout) findViewById(R.id.layout_expert);
        m_setExpert = (ImageView) findViewById(R.id.set_expert);
        m_layoutService = (RelativeLayout) findViewById(R.id.layout_service);
        m_setService = (ImageView) findViewById(R.id.set_service);

        // For example, SET_TYPE 1 puts the check mark on the service row and the arrow on the
        // expert row.
        if (m_sSetType == SET_EXPERT) {
            m_setExpert.setImageResource(R.mipmap.accept);
            m_setService.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_PROJECT) {
            m_setExpert.setImageResource(R.mipmap.mine_arrow);
            m_setService.setImageResource(R.mipmap.accept);
        } else {
            m_setExpert.setImageResource(R.mipmap.mine_arrow);
            m_setService.setImageResource(R.mipmap.mine_arrow);
        }
        m_layoutExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon swap is skipped when this row was already the starting choice;
                // m_sSetType is compared but never changed here.
                if (m_sSetType != SET_EXPERT) {
                    m_setExpert.setImageResource(R.mipmap.accept);
                    m_setService.setImageResource(R.mipmap.mine_arrow);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_SERVICE_TYPE", SET_EXPERT);
                // The result is set before finish so that the caller receives RESULT_OK together
                // with this intent.
                setResult(RESULT_OK, intent);
                finish();
                // This is called after finish so that the closing screen uses these animations
                // instead of the default transition.
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });
        m_layoutService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_sSetType != SET_PROJECT) {
                    m_setExpert.setImageResource(R.mipmap.mine_arrow);
                    m_setService.setImageResource(R.mipmap.accept);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_SERVICE_TYPE", SET_PROJECT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_service_type;
    }
}
