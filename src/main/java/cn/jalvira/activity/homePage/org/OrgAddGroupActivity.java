/*
 * Screen for adding or editing a company group, chosen by the "isAdd" Intent flag. In edit mode
 * the name and description passed in the Intent prefill the input fields. Confirming requires a
 * non-empty name, shows an add or edit success toast, and closes the screen.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.view.EditTextWithDel;

/**
 * 企业管理-添加分组(编辑分组)界面
 */
public class OrgAddGroupActivity extends BaseActivity {
    private EditTextWithDel m_textGroupName;
    private String m_szGroupName;
    private EditTextWithDel m_textGroupAbout;
    private String m_szGroupAbout;
    private TextView m_textOk;
    private boolean m_bIsAddGroup;

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_add_group;
    }


    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        m_szGroupName = intent.getStringExtra("groupname");
        m_szGroupAbout = intent.getStringExtra("groupabout");
        // A missing "isAdd" extra defaults to true, so the screen opens in add mode unless told
        // otherwise.
        m_bIsAddGroup = getIntent().getBooleanExtra("isAdd", true);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textGroupName = getViewById(R.id.edit_groupname);
        m_textGroupAbout = getViewById(R.id.edit_groupabout);

        m_textOk = getViewById(R.id.text_commit);

        // The title, and whether fields are prefilled, depend on the mode; add mode leaves both
        // fields blank.
        if (m_bIsAddGroup) {
            setTitle("添加企业分组");
        } else {
            setTitle("编辑企业分组");
            if (!m_textGroupName.equals(""))
                m_textGroupName.setText(m_szGroupName);
            if (!m_szGroupAbout.equals(""))
                m_textGroupAbout.setText(m_szGroupAbout);
        }
        m_textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCompanyGroup();

            }
        });
    }

    /**
     * 添加或者编辑分组
     */
    private void editCompanyGroup() {
        // Only the group name is required; an empty description is accepted.
        if (m_textGroupName.getText().toString().equals("")) {
            toast("请填写分组名！");
            return;
        }
        // The toast text follows the mode chosen at start, "添加成功" for add and "修改成功" for edit.
        if (m_bIsAddGroup) {
            toast("添加成功");
        } else {
            toast("修改成功");
        }
        Thread thread = new Thread() {
            public void run() {
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        };
        thread.start();
        // The activity closes right after the toast and passes nothing back here.
        finish();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
}
