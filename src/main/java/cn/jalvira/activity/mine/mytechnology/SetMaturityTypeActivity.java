/*
 * Shows a five-row maturity picker and returns the tapped stage to the activity that started it.
 * initVariables stores the caller's SET_TYPE extra in m_sSetType, which initViews then reads, so
 * initVariables must run first. initViews binds each row layout to its status icon, marks the row
 * matching m_sSetType with the accept icon and the rest with mine_arrow, then gives every row a
 * listener. Each listener puts its constant under SET_MATURITY_TYPE, sets RESULT_OK, finishes and
 * plays a left-to-right exit animation.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

/**
 * Description: 设置项目/成果成熟度类型
 */
public class SetMaturityTypeActivity extends BaseActivity {

    /**
     * Codes 0 to 4 follow the same order as the rows and serve both as the incoming SET_TYPE value
     * and as the returned SET_MATURITY_TYPE value. Because they are short, they go through
     * Intent's short overload of putExtra, so a caller must read them back with getShortExtra.
     */
    public static final short SET_IS_DEVELOPING = 0;
    public static final short SET_FOR_SAMPLE = 1;
    public static final short SET_THROUGH_UNDERBRUSH = 2;
    public static final short SET_THROUGH_PILOT = 3;
    public static final short SET_MASS_PRODUCTION = 4;

    /**
     * Each tappable row layout is paired with the ImageView beside it, which shows accept when
     * that stage is selected and mine_arrow otherwise.
     */
    private RelativeLayout m_layoutIsDeveloping;
    private ImageView m_setIsDeveloping;
    private RelativeLayout m_layoutForSample;
    private ImageView m_setForSample;
    private RelativeLayout m_layoutThroughUnderbrush;
    private ImageView m_setThroughUnderbrush;
    private RelativeLayout m_layoutThroughPilot;
    private ImageView m_setThroughPilot;
    private RelativeLayout m_layoutMassProduction;
    private ImageView m_setMassProduction;

    /**
     * Holds the stage the caller reported as current. It only picks the initial icons and lets the
     * matching row's click handler skip its redraw, and it is never reassigned after
     * initVariables.
     */
    private short m_sSetType;

    @Override
    protected void initVariables() {
        // -1 is the fallback when SET_TYPE is missing; it matches no code, so the screen opens
        // with nothing selected.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("项目/成果成熟度类型");
        // These ids are looked up in the current content view; if a view of another class sits
        // under one of the ids, its cast throws ClassCastException.
        m_layoutIsDeveloping = (RelativeLayout) findViewById(R.id.layout_is_developing);
        m_setIsDeveloping = (ImageView) findViewById(R.id.set_is_developing);
        m_layoutForSample = (RelativeLayout) findViewById(R.id.layout_for_sample);
        m_setForSample = (ImageView) findViewById(R.id.set_for_sample);
        m_layoutThroughUnderbrush = (RelativeLayout) findViewById(R.id.layout_through_underbrush);
        m_setThroughUnderbrush = (ImageView) findViewById(R.id.set_through_underbrush);
        m_layoutThroughPilot = (RelativeLayout) findViewById(R.id.layout_through_pilot);
        m_setThroughPilot = (ImageView) findViewById(R.id.set_through_pilot);
        m_layoutMassProduction = (RelativeLayout) findViewById(R.id.layout_mass_production);
        m_setMassProduction = (ImageView) findViewById(R.id.set_mass_production);

        // A chain of five branches, one per code, each setting all five icons so that exactly one
        // shows accept; for example, SET_TYPE 2 marks only m_setThroughUnderbrush.
        if (m_sSetType == SET_IS_DEVELOPING) {
            m_setIsDeveloping.setImageResource(R.mipmap.accept);
            m_setForSample.setImageResource(R.mipmap.mine_arrow);
            m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
            m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
            m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_FOR_SAMPLE) {
            m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
            m_setForSample.setImageResource(R.mipmap.accept);
            m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
            m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
            m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_THROUGH_UNDERBRUSH) {
            m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
            m_setForSample.setImageResource(R.mipmap.mine_arrow);
            m_setThroughUnderbrush.setImageResource(R.mipmap.accept);
            m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
            m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_THROUGH_PILOT) {
            m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
            m_setForSample.setImageResource(R.mipmap.mine_arrow);
            m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
            m_setThroughPilot.setImageResource(R.mipmap.accept);
            m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_MASS_PRODUCTION) {
            m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
            m_setForSample.setImageResource(R.mipmap.mine_arrow);
            m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
            m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
            m_setMassProduction.setImageResource(R.mipmap.accept);
        } else {
            m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
            m_setForSample.setImageResource(R.mipmap.mine_arrow);
            m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
            m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
            m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
        }

        // The five listeners share one pattern: redraw the icons so the tapped row shows accept
        // unless it already does, then return that row's code and close.
        m_layoutIsDeveloping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redraw is skipped when the tapped row is the one passed in, since initViews
                // already marked it.
                if (m_sSetType != SET_IS_DEVELOPING) {
                    m_setIsDeveloping.setImageResource(R.mipmap.accept);
                    m_setForSample.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
                    m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                // The result key SET_MATURITY_TYPE differs from the incoming SET_TYPE key, so the
                // caller reads its answer from the onActivityResult data under this name.
                intent.putExtra("SET_MATURITY_TYPE", SET_IS_DEVELOPING);
                setResult(RESULT_OK, intent);
                // setResult comes before finish so that the code and RESULT_OK are in place when
                // the activity ends.
                finish();
                // Placed right after finish so the closing screen uses the in_from_left and
                // out_to_right animations rather than the default transition.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutForSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first listener but for code 1; picking the stage that is already
                // selected still returns it with RESULT_OK.
                if (m_sSetType != SET_FOR_SAMPLE) {
                    m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
                    m_setForSample.setImageResource(R.mipmap.accept);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
                    m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_MATURITY_TYPE", SET_FOR_SAMPLE);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutThroughUnderbrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For code 2, only the third icon becomes accept.
                if (m_sSetType != SET_THROUGH_UNDERBRUSH) {
                    m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
                    m_setForSample.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.accept);
                    m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
                    m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_MATURITY_TYPE", SET_THROUGH_UNDERBRUSH);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutThroughPilot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3: the fourth icon is set to accept and the others to mine_arrow.
                if (m_sSetType != SET_THROUGH_PILOT) {
                    m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
                    m_setForSample.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughPilot.setImageResource(R.mipmap.accept);
                    m_setMassProduction.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_MATURITY_TYPE", SET_THROUGH_PILOT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutMassProduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 4 belongs to the last row; its result is read back the same way as the
                // others.
                if (m_sSetType != SET_MASS_PRODUCTION) {
                    m_setIsDeveloping.setImageResource(R.mipmap.mine_arrow);
                    m_setForSample.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughUnderbrush.setImageResource(R.mipmap.mine_arrow);
                    m_setThroughPilot.setImageResource(R.mipmap.mine_arrow);
                    m_setMassProduction.setImageResource(R.mipmap.accept);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_MATURITY_TYPE", SET_MASS_PRODUCTION);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched for this screen, so loading goes straight to the base class's
        // updateSuccessView.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        // This layout holds the five row layouts and icons that initViews looks up.
        return R.layout.activity_set_maturity_type;
    }

}
