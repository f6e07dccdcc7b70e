/*
 * Mirrors four boolean preferences onto four switches. bind loads each one and writes it back on
 * every toggle, so there is no separate save step. loadData makes no request and only shows the
 * content.
 */
package cn.jalvira.activity.mine;

import android.os.Bundle;
import android.widget.CompoundButton;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.SwitchButton;

/**
 * 消息接收设置（设置 → 消息接收）：聊天消息与公告通知的声音、振动开关，
 * 存于SetMgr的msg_sound、msg_vibrate、news_sound、news_vibrate（默认开启），MyApplication通知时读取。
 */
public class MySettingNoticeActivity extends BaseActivity {

    private SwitchButton m_checkMsgSound;
    private SwitchButton m_checkMsgVibrate;
    private SwitchButton m_checkNewsSound;
    private SwitchButton m_checkNewsVibrate;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_setting_notice;
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("消息接收");
        m_checkMsgSound = (SwitchButton) findViewById(R.id.check_msg_sound);
        m_checkMsgVibrate = (SwitchButton) findViewById(R.id.check_msg_vibrate);
        m_checkNewsSound = (SwitchButton) findViewById(R.id.check_news_sound);
        m_checkNewsVibrate = (SwitchButton) findViewById(R.id.check_news_vibrate);
        bind(m_checkMsgSound, "msg_sound");
        bind(m_checkMsgVibrate, "msg_vibrate");
        bind(m_checkNewsSound, "news_sound");
        bind(m_checkNewsVibrate, "news_vibrate");
    }

    /**
     * A missing key reads as true. setChecked runs before the listener is attached, so loading the
     * switch does not write the default back into SetMgr.
     */
    private void bind(SwitchButton button, final String key) {
        button.setChecked(SetMgr.GetBoolean(key, true));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SetMgr.PutBoolean(key, isChecked);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
}
