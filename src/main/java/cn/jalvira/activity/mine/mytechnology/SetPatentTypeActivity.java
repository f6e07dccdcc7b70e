/*
 * Shows a four-row picker for patent kind and returns the tapped choice to the activity that
 * started it. The caller's SET_TYPE extra, stored in m_sSetType by initVariables, chooses which
 * row initViews marks with the accept icon, so initVariables has to run first. Each of the four
 * rows gets a listener that marks itself, puts its code under SET_PATENT_TYPE, sets RESULT_OK and
 * finishes with a left-to-right exit animation.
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
 * Description: 设置专利类型
 */
public class SetPatentTypeActivity extends BaseActivity {

    /**
     * Codes 0 to 3 in row order are used both for the incoming SET_TYPE and the returned
     * SET_PATENT_TYPE. As shorts they select putExtra's short overload, so the result must be read
     * with getShortExtra.
     */
    public static final short SET_SOFTWARE_COPYRIGHT = 0;
    public static final short SET_INVENTION_PATENT = 1;
    public static final short SET_UTILITY_MODEL_PATENT = 2;
    public static final short SET_REGISTATION_OF_DESIGN = 3;

    /**
     * Row layout and status icon pairs, one per code; the icon shows accept for the selected kind
     * and mine_arrow otherwise.
     */
    private RelativeLayout m_layoutSoftwareCopyright;
    private ImageView m_setSoftwareCopyright;
    private RelativeLayout m_layoutInventionPatent;
    private ImageView m_setInventionPatent;
    private RelativeLayout m_layoutUtilityModelPatent;
    private ImageView m_setUtilityModelPatent;
    private RelativeLayout m_layoutRegistationOfDesign;
    private ImageView m_setRegistationOfDesign;

    /**
     * Holds the kind passed in by the caller; it is read by initViews and the click listeners and
     * written only in initVariables.
     */
    private short m_sSetType;

    @Override
    protected void initVariables() {
        // Defaults to -1 if SET_TYPE is absent, which matches none of the four codes.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("专利类型");
        // Each cast throws ClassCastException if the view under that id is not of the cast type.
        m_layoutSoftwareCopyright = (RelativeLayout) findViewById(R.id.layout_software_copyright);
        m_setSoftwareCopyright = (ImageView) findViewById(R.id.set_software_copyright);
        m_layoutInventionPatent = (RelativeLayout) findViewById(R.id.layout_invention_patent);
        m_setInventionPatent = (ImageView) findViewById(R.id.set_invention_patent);
        m_layoutUtilityModelPatent = (RelativeLayout) findViewById(R.id.layout_utility_model_patent);
        m_setUtilityModelPatent = (ImageView) findViewById(R.id.set_utility_model_patent);
        m_layoutRegistationOfDesign = (RelativeLayout) findViewById(R.id.layout_registation_of_design);
        m_setRegistationOfDesign = (ImageView) findViewById(R.id.set_registation_of_design);

        // Four branches, one per code, each write all four icons so that only the matching row
        // shows accept; SET_TYPE 1, for instance, marks only m_setInventionPatent.
        if (m_sSetType == SET_SOFTWARE_COPYRIGHT) {
            m_setSoftwareCopyright.setImageResource(R.mipmap.accept);
            m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
            m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
            m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_INVENTION_PATENT) {
            m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
            m_setInventionPatent.setImageResource(R.mipmap.accept);
            m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
            m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_UTILITY_MODEL_PATENT) {
            m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
            m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
            m_setUtilityModelPatent.setImageResource(R.mipmap.accept);
            m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_REGISTATION_OF_DESIGN) {
            m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
            m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
            m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
            m_setRegistationOfDesign.setImageResource(R.mipmap.accept);
        } else {
            // Any other value, including the -1 default, leaves all four rows on mine_arrow.
            m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
            m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
            m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
            m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
        }

        m_layoutSoftwareCopyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws only when the tapped row differs from the incoming kind; otherwise
                // initViews has already marked it accept.
                if (m_sSetType != SET_SOFTWARE_COPYRIGHT) {
                    m_setSoftwareCopyright.setImageResource(R.mipmap.accept);
                    m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                // The caller reads this from the result Intent under SET_PATENT_TYPE, not
                // SET_TYPE.
                intent.putExtra("SET_PATENT_TYPE", SET_SOFTWARE_COPYRIGHT);
                setResult(RESULT_OK, intent);
                // The result must be set before finish so that it travels with RESULT_OK back to
                // the starting activity.
                finish();
                // Called right after finish to replace the default exit transition with the slide
                // animations.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutInventionPatent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1: the second icon becomes accept and the rest become mine_arrow.
                if (m_sSetType != SET_INVENTION_PATENT) {
                    m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
                    m_setInventionPatent.setImageResource(R.mipmap.accept);
                    m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE", SET_INVENTION_PATENT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutUtilityModelPatent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2: the third icon becomes accept.
                if (m_sSetType != SET_UTILITY_MODEL_PATENT) {
                    m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
                    m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setUtilityModelPatent.setImageResource(R.mipmap.accept);
                    m_setRegistationOfDesign.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE", SET_UTILITY_MODEL_PATENT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutRegistationOfDesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3, the last row: the fourth icon becomes accept.
                if (m_sSetType != SET_REGISTATION_OF_DESIGN) {
                    m_setSoftwareCopyright.setImageResource(R.mipmap.mine_arrow);
                    m_setInventionPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setUtilityModelPatent.setImageResource(R.mipmap.mine_arrow);
                    m_setRegistationOfDesign.setImageResource(R.mipmap.accept);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE", SET_REGISTATION_OF_DESIGN);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {
        // No data is loaded here; the method only calls the base class's updateSuccessView.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        // This layout must contain the four layout and icon ids looked up in initViews.
        return R.layout.activity_set_patent_type;
    }

}
