/*
 * Presents a single-choice list of eight meeting categories and hands the tapped one back to the
 * launching screen as an activity result. The category that arrives in the "SET_TYPE" short extra
 * is read first into m_sSetType. View setup then gives that row the accept icon and every other
 * row the arrow icon. Each row's click handler repeats the same icon pattern for its own category,
 * puts that category's short code into a new result Intent under "SET_PATENT_TYPE", reports
 * RESULT_OK and closes with a slide animation. m_sSetType is the only state shared between setup
 * and the handlers, and nothing in this class changes it after it is read.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

/**
 * Each category is represented by a pair of fields: a RelativeLayout row that receives the click,
 * and an ImageView inside it whose drawable shows whether the row is chosen (accept) or not
 * (mine_arrow).
 */
public class SetTypeActivity extends BaseActivity{

    /**
     * Category codes run from 1 to 8 and serve both as the values compared against the incoming
     * extra and as the values sent back. Because they are declared short, putExtra picks its short
     * overload, so the receiver has to read the result with getShortExtra; an int getter on that
     * key yields its default instead.
     */
    public static final short SET_INTERNET = 1;
    public static final short SET_INTELLECTUAL_PROPERTY = 2;
    public static final short SET_INTEGRATION = 3;
    public static final short SET_MANAGEMENT_SYSTEM = 4;
    public static final short SET_TALENTS_TRAINING = 5;
    public static final short SET_TAX_CONSULTING = 6;
    public static final short SET_TECHNOLOGY_SERVICE = 7;
    public static final short SET_OTHER = 8;

    /**
     * Category passed in by the caller, or -1 when the extra is absent; -1 matches none of the
     * eight codes.
     */
    private short m_sSetType;

    // layout
    private RelativeLayout m_layoutInternet;
    /**
     * Marker image for the internet row; it and the seven similar ImageView fields are each set
     * only to the accept or the mine_arrow mipmap in this class.
     */
    private ImageView m_setInternet;

    private RelativeLayout m_layoutIntellectualProperty;
    private ImageView m_setIntellectualProperty;

    private RelativeLayout m_layoutIntegration;
    private ImageView m_setIntegration;

    private RelativeLayout m_layoutManagementSystem;
    private ImageView m_setManagementSystem;

    private RelativeLayout m_layoutTalentsTraining;
    private ImageView m_setTalentsTraining;

    private RelativeLayout m_layoutTaxConsulting;
    private ImageView m_setTaxConsulting;

    private RelativeLayout m_layoutTechnologyService;
    private ImageView m_setTechnologyService;

    private RelativeLayout m_layoutOther;
    private ImageView m_setOther;

    @Override
    protected void initVariables() {
        // Read with getShortExtra, so the caller must have stored SET_TYPE as a short; a value
        // stored as an int, or no value at all, leaves -1 here. initViews depends on this field
        // already being filled when it runs.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState){
        setTitle("会议类型");

        // The lookups cast their results to RelativeLayout and ImageView, so each id in
        // activity_mymeeting_set_type must resolve to a view of that type or the cast throws
        // ClassCastException. An id missing from the layout returns null, and the first use of
        // that field below throws NullPointerException.
        m_layoutInternet = (RelativeLayout) findViewById(R.id.layout_internet);
        m_setInternet = (ImageView)findViewById(R.id.set_internet) ;

        m_layoutIntellectualProperty = (RelativeLayout) findViewById(R.id.layout_intellectual_proper);
        m_setIntellectualProperty = (ImageView)findViewById(R.id.set_intellectual_proper) ;

        m_layoutIntegration = (RelativeLayout) findViewById(R.id.layout_integration);
        m_setIntegration = (ImageView)findViewById(R.id.set_integration) ;

        m_layoutManagementSystem = (RelativeLayout) findViewById(R.id.layout_management_system);
        m_setManagementSystem = (ImageView)findViewById(R.id.set_management_system) ;

        m_layoutTalentsTraining = (RelativeLayout) findViewById(R.id.layout_talents_training);
        m_setTalentsTraining = (ImageView)findViewById(R.id.set_talents_training) ;

        m_layoutTaxConsulting = (RelativeLayout) findViewById(R.id.layout_tax_consulting);
        m_setTaxConsulting = (ImageView)findViewById(R.id.set_tax_consulting) ;

        m_layoutTechnologyService = (RelativeLayout) findViewById(R.id.layout_technology_service);
        m_setTechnologyService = (ImageView)findViewById(R.id.set_technology_service) ;

        m_layoutOther = (RelativeLayout) findViewById(R.id.layout_other);
        m_setOther = (ImageView)findViewById(R.id.set_other) ;

        // Pre-mark the incoming category: exactly one row gets the accept icon and the other seven
        // get mine_arrow. For example, SET_TYPE 3 reaches the SET_INTEGRATION branch, and only
        // m_setIntegration shows accept. A value outside 1..8, including the -1 default, matches
        // no branch because there is no final else, so every row keeps whatever drawable the
        // layout assigns.
        if (m_sSetType == SET_INTERNET){
            m_setInternet.setImageResource(R.mipmap.accept);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
            m_setOther.setImageResource(R.mipmap.mine_arrow);
        }else if (m_sSetType == SET_INTELLECTUAL_PROPERTY){
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.accept);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
            m_setOther.setImageResource(R.mipmap.mine_arrow);
        }else if (m_sSetType == SET_INTEGRATION){
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.accept);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
            m_setOther.setImageResource(R.mipmap.mine_arrow);
        }else if (m_sSetType == SET_MANAGEMENT_SYSTEM){
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.accept);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
            m_setOther.setImageResource(R.mipmap.mine_arrow);
        }else if (m_sSetType == SET_TALENTS_TRAINING){
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.accept);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
            m_setOther.setImageResource(R.mipmap.mine_arrow);
        }else if (m_sSetType == SET_TAX_CONSULTING){
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.accept);
            m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
            m_setOther.setImageResource(R.mipmap.mine_arrow);
        }else if (m_sSetType == SET_TECHNOLOGY_SERVICE){
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyService.setImageResource(R.mipmap.accept);
            m_setOther.setImageResource(R.mipmap.mine_arrow);
        }else if (m_sSetType == SET_OTHER){
            m_setInternet.setImageResource(R.mipmap.mine_arrow);
            m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
            m_setIntegration.setImageResource(R.mipmap.mine_arrow);
            m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
            m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
            m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
            m_setOther.setImageResource(R.mipmap.accept);
        }

        // Every row handler follows the same steps: repaint the markers for its category, build
        // the result Intent, set RESULT_OK, then finish with the in_from_left/out_to_right
        // animation. Tapping the row that was already selected skips the repaint but still returns
        // its code.
        m_layoutInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is against the category passed in, not the last tap; m_sSetType
                // is not updated here, so the guard only skips the repaint when the tapped row
                // equals the starting category.
                if (m_sSetType != SET_INTERNET){
                    m_setInternet.setImageResource(R.mipmap.accept);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
                    m_setOther.setImageResource(R.mipmap.mine_arrow);
                }
                // A fresh Intent carries only the chosen code; the incoming extras are not copied
                // into it.
                Intent intent = new Intent();
                // This result key differs from the incoming SET_TYPE key, so the caller has to
                // read SET_PATENT_TYPE from the returned Intent.
                intent.putExtra("SET_PATENT_TYPE",SET_INTERNET);
                // setResult comes before finish so the result is already set when the activity
                // closes; the launching activity receives it with RESULT_OK in onActivityResult.
                setResult(RESULT_OK, intent);
                finish();
                // Called immediately after finish so the platform applies this slide pair to the
                // closing transition instead of the default animation.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same flow as the internet row, returning SET_INTELLECTUAL_PROPERTY (2).
        m_layoutIntellectualProperty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_sSetType != SET_INTELLECTUAL_PROPERTY) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.accept);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
                    m_setOther.setImageResource(R.mipmap.mine_arrow);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE", SET_INTELLECTUAL_PROPERTY);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same flow, returning SET_INTEGRATION (3).
        m_layoutIntegration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_sSetType != SET_INTEGRATION)
                {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.accept);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
                    m_setOther.setImageResource(R.mipmap.mine_arrow);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE",SET_INTEGRATION);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same flow, returning SET_MANAGEMENT_SYSTEM (4).
        m_layoutManagementSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_sSetType != SET_MANAGEMENT_SYSTEM) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.accept);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
                    m_setOther.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE",SET_MANAGEMENT_SYSTEM);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same flow, returning SET_TALENTS_TRAINING (5).
        m_layoutTalentsTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_sSetType != SET_TALENTS_TRAINING) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.accept);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
                    m_setOther.setImageResource(R.mipmap.mine_arrow);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE",SET_TALENTS_TRAINING);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same flow, returning SET_TAX_CONSULTING (6).
        m_layoutTaxConsulting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_sSetType != SET_TAX_CONSULTING) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.accept);
                    m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
                    m_setOther.setImageResource(R.mipmap.mine_arrow);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE",SET_TAX_CONSULTING);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Same flow, returning SET_TECHNOLOGY_SERVICE (7).
        m_layoutTechnologyService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_sSetType != SET_TECHNOLOGY_SERVICE) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyService.setImageResource(R.mipmap.accept);
                    m_setOther.setImageResource(R.mipmap.mine_arrow);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE",SET_TECHNOLOGY_SERVICE);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Last of the eight handlers, returning SET_OTHER (8). Adding a category means adding its
        // constant, field pair, lookups, initial branch and handler, plus one more
        // setImageResource line in every existing branch and handler so that only one row ever
        // shows accept.
        m_layoutOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_sSetType != SET_OTHER) {
                    m_setInternet.setImageResource(R.mipmap.mine_arrow);
                    m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
                    m_setIntegration.setImageResource(R.mipmap.mine_arrow);
                    m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
                    m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
                    m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
                    m_setOther.setImageResource(R.mipmap.accept);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_PATENT_TYPE",SET_OTHER);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData(){
        // No data is fetched for this screen because the list is fixed in the layout, so loading
        // calls updateSuccessView at once.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        // This layout must contain all sixteen ids looked up in initViews: eight rows and eight
        // marker images.
        return R.layout.activity_mymeeting_set_type;
    }
}
