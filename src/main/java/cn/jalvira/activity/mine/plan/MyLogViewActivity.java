/*
 * Shows one planned log using the values passed in the launching Intent. Unless its sub type is
 * "已提交", the user can edit today's load, the summary and the plan status, then save them.
 * initVariables keeps LogID and PWDID, and the save button passes these with the edited values to
 * PlanMgr.UpdateNormalLog. initViews fills both the read-only layout and the editable layout from
 * the same extras, then shows only one of them.
 */
package cn.jalvira.activity.mine.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.impl.PlanMgr;

public class MyLogViewActivity extends BaseActivity {

	private TextView m_textPlan, m_textContent, m_textPlanLoad, m_textTotalLoad;
	private EditText m_editTodayLoad, m_editSummary;
	
	private RadioGroup m_radioGroup;
	private TextView m_textTodayLoad, m_textSummary, m_textStatus;
	private Button m_btnSave, m_btnConfirm;

	private String m_szLogID, m_szPWDID;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initViews(Bundle savedInstanceState) {

		setTitle("查看普通日志");

		m_textPlan = (TextView) findViewById(R.id.text_plan);
		m_textContent = (TextView) findViewById(R.id.text_content);
		m_textPlanLoad = (TextView) findViewById(R.id.text_planload);
		m_textTotalLoad = (TextView) findViewById(R.id.text_totalload);

		m_editTodayLoad = (EditText) findViewById(R.id.edit_todayload);
		m_editSummary = (EditText) findViewById(R.id.edit_summary);
		m_radioGroup = (RadioGroup) findViewById(R.id.radio_status);
		m_btnSave = (Button) findViewById(R.id.btn_save);

		m_textTodayLoad = (TextView) findViewById(R.id.text_todayload);
		m_textSummary = (TextView) findViewById(R.id.text_summary);
		m_textStatus = (TextView) findViewById(R.id.text_status);
		m_btnConfirm = (Button) findViewById(R.id.btn_confirm);

		int nRadioID;

		m_textPlan.setText(getIntent().getStringExtra("Plan_Title"));
		m_textContent.setText(getIntent().getStringExtra("Plan_Content"));
		m_textPlanLoad.setText(getIntent().getStringExtra("Plan_Load"));
		m_textTotalLoad.setText(getIntent().getStringExtra("Total_Load"));

		m_editTodayLoad.setText(getIntent().getStringExtra("Real_Load"));
		m_editSummary.setText(getIntent().getStringExtra("LogSummary"));

		m_textTodayLoad.setText(getIntent().getStringExtra("Real_Load"));
		m_textSummary.setText(getIntent().getStringExtra("LogSummary"));
		m_textStatus.setText(getIntent().getStringExtra("Plan_Status"));

		String szSubType = getIntent().getStringExtra("SubType");
		String szPlanStatus = getIntent().getStringExtra("Plan_Status");
		// Submitted logs are read-only; others can still be edited
		if (szSubType.equals("已提交")) {
			findViewById(R.id.layout_edit).setVisibility(View.GONE);
			findViewById(R.id.layout_view).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_view).setVisibility(View.GONE);
			findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);

			// The status text is mapped onto a radio button. Any text other than "进行中" or "挂起"
			// selects the third button, so an unrecognised status is saved back as that button's
			// label.
			if (szPlanStatus.equals("进行中")) {
				nRadioID = R.id.radio_button1;
			} else if (szPlanStatus.equals("挂起")) {
				nRadioID = R.id.radio_button2;
			} else {
				nRadioID = R.id.radio_button3;
			}
			m_radioGroup.check(nRadioID);
		}

		// Confirm leaves the screen without saving anything.
		m_btnConfirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});

		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: empty load, then empty
				// summary, then summary length. Example: a 200-character summary passes, while a
				// 201-character one is rejected with a toast.
				if (m_editTodayLoad.getText().length() == 0) {
					toast("请输入当日投入时间");
					return;
				}

				if (m_editSummary.getText().length() == 0) {
					toast("请输入工作描述");
					return;
				}

				if (m_editSummary.getText().length() > 200) {
					toast("工作描述限制200字以内");
					return;
				}
				
				// The status sent is the checked button's displayed label, not its id, so the
				// label text must be a value PlanMgr.UpdateNormalLog accepts.
				int nSelectID = m_radioGroup.getCheckedRadioButtonId();
				RadioButton radio = (RadioButton) findViewById(nSelectID);
				String szStatus = radio.getText().toString();
				
				// On success, a non-cancelable dialog makes the user acknowledge the save before
				// the screen closes. On failure, a toast leaves the form open so the user can try
				// again.
				if (PlanMgr.UpdateNormalLog(m_szLogID, m_editSummary.getText()
						.toString(), m_editTodayLoad.getText().toString(),
						m_szPWDID, szStatus, MyLogViewActivity.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyLogViewActivity.this);
					builder.setMessage("日志已保存");
					builder.setTitle("提示");
					
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
									overridePendingTransition(
											R.anim.in_from_left,
											R.anim.out_to_right);
								}
							});
					
					builder.setCancelable(false);
					builder.create().show();
				} else {
					toast("日志保存时发生错误");
				}
			}
		});

	}

	protected void initVariables() {
		// These two values identify the log and its plan when saving; neither is shown on screen.
		m_szLogID = getIntent().getStringExtra("LogID");
		m_szPWDID = getIntent().getStringExtra("PWDID");
	}

	protected void loadData() {
		// Nothing is fetched here because all content comes from the Intent, so loading is
		// reported finished at once.
		updateSuccessView();
	}

	public int getMainLayout() {
		return R.layout.activity_my_log_view;
	}

}
