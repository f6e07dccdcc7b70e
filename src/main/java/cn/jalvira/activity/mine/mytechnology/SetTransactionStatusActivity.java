/*
 * Lets the user pick one of four transaction states, marks the current state with a check-mark
 * icon and returns the tapped state to the caller. initVariables stores the incoming SET_TYPE
 * short in m_sSetType, and initViews relies on it to choose the starting icons before it wires up
 * the four rows. Every row handler follows the same path: it marks its own icon, puts its constant
 * under SET_STATUS_TYPE, sets RESULT_OK, finishes the screen and plays the slide animation.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

public class SetTransactionStatusActivity extends BaseActivity {


    /**
     * These are the result codes 0 to 3, one for each row. They are shorts, so the result extra is
     * stored as a short and must be read back with getShortExtra.
     */
    public static final short SET_TECHNOLOGY_PROMOTING = 0;
    public static final short SET_TRANSFER_TECHNOLOGY = 1;
    public static final short SET_TECHNICAL_DATE = 2;
    public static final short SET_TECHNOLOGY_END_TRANSFER = 3;

    /**
     * This is the state passed in by the caller. It stays fixed while the screen is open, and the
     * click handlers only read it.
     */
    private short m_sSetType;
    private RelativeLayout m_layoutTechnologyPromoting;
    private ImageView m_setTechnologyPromoting;
    private RelativeLayout m_layoutTransferTechnology;
    private ImageView m_setTransferTechnology;
    private RelativeLayout m_layoutTechnicalDate;
    private ImageView m_setTechnicalDate;
    private RelativeLayout m_layoutTechnologyEndTransfer;
    private ImageView m_setTechnologyEndTransfer;

    @Override
    protected void initVariables() {
        // This gives -1 when the caller sends no SET_TYPE, so no row starts out checked.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("交易状态");
        m_layoutTechnologyPromoting = (RelativeLayout) findViewById(R.id.layout_technology_promoting);
        m_setTechnologyPromoting = (ImageView) findViewById(R.id.set_technology_promoting);
        m_layoutTransferTechnology = (RelativeLayout) findViewById(R.id.layout_transfer_technology);
        m_setTransferTechnology = (ImageView) findViewById(R.id.set_transfer_technology);
        m_layoutTechnicalDate = (RelativeLayout) findViewById(R.id.layout_technical_date);
        m_setTechnicalDate = (ImageView) findViewById(R.id.set_technical_date);
        m_layoutTechnologyEndTransfer = (RelativeLayout) findViewById(R.id.layout_technology_end_transfer);
        m_setTechnologyEndTransfer = (ImageView) findViewById(R.id.set_technology_end_transfer);

        // Each branch gives the accept image to exactly one of the four icons and the arrow to the
        // other three. For example, SET_TYPE 2 checks only the technical-date row.
        if (m_sSetType == SET_TECHNOLOGY_PROMOTING) {
            m_setTechnologyPromoting.setImageResource(R.mipmap.accept);
            m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
            m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_TRANSFER_TECHNOLOGY) {
            m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
            m_setTransferTechnology.setImageResource(R.mipmap.accept);
            m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_TECHNICAL_DATE) {
            m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
            m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
            m_setTechnicalDate.setImageResource(R.mipmap.accept);
            m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_TECHNOLOGY_END_TRANSFER) {
            m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
            m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
            m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyEndTransfer.setImageResource(R.mipmap.accept);
        } else {
            // Any value outside 0 to 3, including the -1 default, shows all four rows with arrows.
            m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
            m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
            m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
            m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
        }
        // The four handlers differ only in which icon they check and which constant they return.
        // Adding a state takes a new constant, a new branch above and a new matching handler here.
        m_layoutTechnologyPromoting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing against the starting state skips the redraw when this row was already
                // the checked one.
                if (m_sSetType != SET_TECHNOLOGY_PROMOTING) {
                    m_setTechnologyPromoting.setImageResource(R.mipmap.accept);
                    m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
                }
                Intent intent = new Intent();
                // Because the constant is a short, this calls the short overload of putExtra.
                intent.putExtra("SET_STATUS_TYPE", SET_TECHNOLOGY_PROMOTING);
                // setResult must come before finish, or the caller will not receive this intent.
                setResult(RESULT_OK, intent);
                finish();
                // This goes after finish so that it replaces the default closing transition.
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });
        m_layoutTransferTechnology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same guard as in the first handler, keyed to the transfer row's
                // constant.
                if (m_sSetType != SET_TRANSFER_TECHNOLOGY) {
                    m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
                    m_setTransferTechnology.setImageResource(R.mipmap.accept);
                    m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_STATUS_TYPE", SET_TRANSFER_TECHNOLOGY);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });
        m_layoutTechnicalDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard is keyed to the technical-date constant, value 2.
                if (m_sSetType != SET_TECHNICAL_DATE) {
                    m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
                    m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnicalDate.setImageResource(R.mipmap.accept);
                    m_setTechnologyEndTransfer.setImageResource(R.mipmap.mine_arrow);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_STATUS_TYPE", SET_TECHNICAL_DATE);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });
        m_layoutTechnologyEndTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard is keyed to the end-transfer constant, value 3, which is the last of
                // the four states.
                if (m_sSetType != SET_TECHNOLOGY_END_TRANSFER) {
                    m_setTechnologyPromoting.setImageResource(R.mipmap.mine_arrow);
                    m_setTransferTechnology.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnicalDate.setImageResource(R.mipmap.mine_arrow);
                    m_setTechnologyEndTransfer.setImageResource(R.mipmap.accept);
                }
                Intent intent = new Intent();
                intent.putExtra("SET_STATUS_TYPE", SET_TECHNOLOGY_END_TRANSFER);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here; everything the screen shows comes from the intent extra, so
        // loadData only calls updateSuccessView.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_transaction_status;
    }
}
