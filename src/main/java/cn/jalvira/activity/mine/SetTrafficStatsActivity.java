/*
 * Shows this app's received and sent data for today and in total, each passed through
 * CMTool.GetFormatTraffic before display. loadData writes to the four TextViews that initViews
 * binds, so it throws NullPointerException if it runs before initViews.
 */
package cn.jalvira.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;

/**
 * 流量统计（设置 → 流量统计）：本程序今日与累计的接收、发送数据量（CMTool按应用UID统计，
 * 每日的起点由CMTool.SaveTrafficStats记录）。
 */
public class SetTrafficStatsActivity extends BaseActivity {

    private TextView m_textTodayRx;
    private TextView m_textTodayTx;
    private TextView m_textAllRx;
    private TextView m_textAllTx;

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_traffic_stats;
    }

    @Override
    protected void initVariables() {
        // Records traffic through CMTool, which also supplies the today figures read in loadData.
        CMTool.SaveTrafficStats(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("流量统计");
        m_textTodayRx = (TextView) findViewById(R.id.text_today_rx);
        m_textTodayTx = (TextView) findViewById(R.id.text_today_tx);
        m_textAllRx = (TextView) findViewById(R.id.text_all_rx);
        m_textAllTx = (TextView) findViewById(R.id.text_all_tx);
    }

    @Override
    protected void loadData() {
        m_textTodayRx.setText(CMTool.GetFormatTraffic(CMTool.GetTodayTrafficRxBytes(this)));
        m_textTodayTx.setText(CMTool.GetFormatTraffic(CMTool.GetTodayTrafficTxBytes(this)));
        m_textAllRx.setText(CMTool.GetFormatTraffic(CMTool.GetAllTrafficRxBytes(this)));
        m_textAllTx.setText(CMTool.GetFormatTraffic(CMTool.GetAllTrafficTxBytes(this)));
        // Called only after all four fields are set, so the success view appears with every figure
        // already filled in.
        updateSuccessView();
    }
}
