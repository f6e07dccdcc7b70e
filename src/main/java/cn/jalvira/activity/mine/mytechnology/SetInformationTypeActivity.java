/*
 * Shows a two-row picker, achievement or project, and returns the tapped choice to the activity
 * that started it. The incoming SET_TYPE extra is read into m_sSetType in initVariables and
 * decides which row starts with the accept icon, so initVariables must run before initViews. Each
 * row's click listener sends its constant back under SET_INFORMATION_TYPE with RESULT_OK and
 * closes the screen.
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
 * Description: 设置信息分类
 */
public class SetInformationTypeActivity extends BaseActivity {

    /**
     * These codes are shared by the incoming SET_TYPE extra and the returned SET_INFORMATION_TYPE
     * extra. Because they are short, putExtra picks its short overload, and callers must read the
     * result with getShortExtra.
     */
    public static final short SET_ACHIEVEMENT = 0;
    public static final short SET_PROJECT = 1;

    private RelativeLayout m_layoutAchievement;
    private ImageView m_setAchievement;
    private RelativeLayout m_layoutProject;
    private ImageView m_setProject;

    private short m_sSetType;

    @Override
    protected void initVariables() {
        // Falls back to -1 when the caller passes no SET_TYPE; -1 matches neither code, so no row
        // is marked.
        m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("信息分类");
        m_layoutAchievement = (RelativeLayout) findViewById(R.id.layout_achievement);
        m_setAchievement = (ImageView) findViewById(R.id.set_achievement);
        m_layoutProject = (RelativeLayout) findViewById(R.id.layout_project);
        m_setProject = (ImageView) findViewById(R.id.set_project);

        // Exactly one row gets accept and the other gets mine_arrow; for -1 or any other unknown
        // value, both get mine_arrow.
        if (m_sSetType == SET_ACHIEVEMENT) {
            m_setAchievement.setImageResource(R.mipmap.accept);
            m_setProject.setImageResource(R.mipmap.mine_arrow);
        } else if (m_sSetType == SET_PROJECT) {
            m_setAchievement.setImageResource(R.mipmap.mine_arrow);
            m_setProject.setImageResource(R.mipmap.accept);
        } else {
            m_setAchievement.setImageResource(R.mipmap.mine_arrow);
            m_setProject.setImageResource(R.mipmap.mine_arrow);
        }

        m_layoutAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons are redrawn only when the tapped row is not the one passed in, because
                // initViews already marked that one.
                if (m_sSetType != SET_ACHIEVEMENT) {
                    m_setAchievement.setImageResource(R.mipmap.accept);
                    m_setProject.setImageResource(R.mipmap.mine_arrow);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_INFORMATION_TYPE", SET_ACHIEVEMENT);
                setResult(RESULT_OK, intent);
                finish();
                // Called right after finish so the closing screen slides out to the right instead
                // of using the default exit animation.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_sSetType != SET_PROJECT) {
                    m_setAchievement.setImageResource(R.mipmap.mine_arrow);
                    m_setProject.setImageResource(R.mipmap.accept);
                }

                Intent intent = new Intent();
                intent.putExtra("SET_INFORMATION_TYPE", SET_PROJECT);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_information_type;
    }

}
