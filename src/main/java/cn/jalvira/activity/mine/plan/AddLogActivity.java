/*
 * Lets the user write a log entry against one of their plans. loadData starts a background task
 * that fetches the plan list and fills the spinner with a prompt entry followed by plan titles.
 * Choosing a plan shows its content and loads. On save, the form is checked, a non-cancelable
 * progress dialog appears, and PlanMgr.AddNormalLog runs on a worker thread, which reports back
 * through the handler with a message whose what is 1 and whose boolean "b" is the result. Spinner
 * positions run one ahead of m_listData indices because position 0 is always the prompt.
 */
package cn.jalvira.activity.mine.plan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsSimplePlan;
import cn.jalvira.utils.impl.PlanMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * summary: 填写日志（计划）
 */
public class AddLogActivity extends BaseActivity {

    /**
     * Position 0 is a prompt ("loading" at first, later "choose a plan"), so spinner position n
     * maps to m_listData index n - 1.
     */
    private Spinner m_spinnerPlan;
    private ArrayAdapter<String> m_adapter;
    /**
     * Starts empty and is replaced as a whole by GetPlanListTask only when the plan list is
     * fetched.
     */
    private List<ImsSimplePlan> m_listData;
    private TextView m_textContent;
    private TextView m_textPlanLoad;
    private TextView m_textRealLoad;
    private EditText m_editTodayLoad;
    private EditText m_editSummary;
    private Button m_btnSave;
    private RadioGroup m_radioGroup;
    /**
     * Non-null only while a submission is pending, which also blocks a second submission until the
     * handler clears it.
     */
    private ProgressDialog m_progressDialog;
    private TextView m_textPlanWord;

    /**
     * Plan id from the "PWDID" intent extra, used to preselect that plan after loading; null when
     * the extra is absent.
     */
    private String m_szPWDID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("填写普通日志");

        m_spinnerPlan = (Spinner) findViewById(R.id.spinner_plan);
        m_textContent = (TextView) findViewById(R.id.text_content);
        m_textPlanLoad = (TextView) findViewById(R.id.text_planload);
        m_textRealLoad = (TextView) findViewById(R.id.text_realload);
        m_textPlanWord = (TextView) findViewById(R.id.text_word);
        m_editTodayLoad = (EditText) findViewById(R.id.edit_todayload);
        m_editSummary = (EditText) findViewById(R.id.edit_summary);
        m_radioGroup = (RadioGroup) findViewById(R.id.radio_status);
        m_btnSave= (Button) findViewById(R.id.btn_save);


        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 is the prompt entry, so this also rejects saving while the list is
                // still loading.
                if(m_spinnerPlan.getSelectedItemPosition() == 0) {
                    toast("请选择计划");
                    return;
                }

                if(m_radioGroup.getCheckedRadioButtonId() == -1) {
                    toast("请选择计划状态");
                    return;
                }

                if(m_editTodayLoad.getText().length() == 0) {
                    toast("请输入当日投入时间");
                    return;
                }

                if(m_editSummary.getText().length() == 0) {
                    toast("请输入工作描述");
                    return;
                }

                // The description is capped at 200 characters here, although the counter below
                // counts down from 800.
                if (m_editSummary.getText().length() > 200) {
                    toast("工作描述限制200字以内");
                    return;
                }

                // If a dialog already exists, a submission is in flight and the tap is ignored.
                if(m_progressDialog == null) {

                    m_progressDialog = new ProgressDialog(AddLogActivity.this);
                    m_progressDialog.setMessage("正在提交日志，请等待...");
                    m_progressDialog.setCancelable(false);
                    m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    m_progressDialog.show();


                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Subtract one to skip the prompt entry: spinner position 3 reads
                            // m_listData index 2.
                            String PWDID = m_listData.get(m_spinnerPlan.getSelectedItemPosition() - 1).m_szPWDID;

                            int radioButtonId = m_radioGroup.getCheckedRadioButtonId();
                            RadioButton rb = (RadioButton)findViewById(radioButtonId);
                            // The status is sent as the visible label of the checked radio button,
                            // not as its id.
                            String szStatus = rb.getText().toString();

                            boolean b = PlanMgr.AddNormalLog(m_editSummary.getText().toString(),
                                    m_editTodayLoad.getText().toString(),
                                    PWDID,
                                    szStatus,
                                    AddLogActivity.this);

                            // The result goes to the handler, whose handleMessage dismisses the
                            // dialog and shows the outcome.
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("b", b);
                            message.setData(bundle);
                            message.what = 1;

                            handler.sendMessage(message);
                        }
                    });

                    thread.start();
                }
            }
        });

        m_editSummary.addTextChangedListener(new TextWatcher() {

            // Cursor position saved before the listener updates the counter, then restored after
            // it.
            private int editStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = m_editSummary.getSelectionStart();
                // The watcher detaches itself while it updates views and the cursor and reattaches
                // at the end, so these changes do not re-trigger it.
                m_editSummary.removeTextChangedListener(this);
                if (s.toString().length() >= 800){
                    toast("计划内容已达到最大字数800");
                }
                // Remaining count is 800 minus the current length: 150 characters show "650个字"; it
                // goes negative past 800.
                m_textPlanWord.setText(String.format("%s%s", 800 - s.toString().length(), "个字"));
                m_editSummary.setSelection(editStart);
                m_editSummary.addTextChangedListener(this);
            }
        });

        // Phone input type brings up a numeric keypad for the hours field.
        m_editTodayLoad.setInputType(InputType.TYPE_CLASS_PHONE);

        // m_adapter must already exist here, so initVariables has to run before initViews; this
        // entry stays until the task rebuilds the adapter.
        m_adapter.add("正在加载计划...");
        m_spinnerPlan.setAdapter(m_adapter);

        m_spinnerPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While m_listData is empty, such as during loading or after a failed fetch,
                // selections change nothing.
                if(m_listData.size() > 0) {

                    if(position == 0) {
                        m_textContent.setText("");
                        m_textPlanLoad.setText("");
                        m_textRealLoad.setText("");
                    }else {
                        // Same one-position offset as on save.
                        ImsSimplePlan plan = m_listData.get(position - 1);

                        m_textContent.setText(plan.m_szContent);
                        m_textPlanLoad.setText(plan.m_szPlanLoad);
                        m_textRealLoad.setText(plan.m_szRealLoad);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void initVariables() {
        // Created here because initViews adds the loading entry to this adapter.
        m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        m_listData = new ArrayList<ImsSimplePlan>();
        Intent intent = this.getIntent();
        m_szPWDID = intent.getStringExtra("PWDID");

        m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    protected void loadData() {
        // The fetch runs in doInBackground; the spinner is rebuilt in onPostExecute on the main
        // thread.
        GetPlanListTask task = new GetPlanListTask();
        task.execute();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_log;
    }


    /** 获取计划列表异步 */
    private class GetPlanListTask extends AsyncTask<String, String, String> {

        /**
         * Set on the background thread and read in onPostExecute to decide whether to show the
         * failure toast.
         */
        protected boolean bError;


        @Override
        protected String doInBackground(String... params) {

            List<ImsSimplePlan> simplePlanList = PlanMgr.GetPlanList(AddLogActivity.this);
            // A null list means failure; m_listData keeps its previous value, so the spinner is
            // still rebuilt, with just the prompt if nothing was loaded before.
            if(simplePlanList == null) {
                bError = true;
            }else {
                bError = false;
                m_listData = simplePlanList;
            }

            // The returned string is a constant; the outcome travels through bError and
            // m_listData.
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
            if(bError)
                toast("获取计划失败");

            // Replaces the loading entry with the prompt, then adds one title per plan, in list
            // order.
            m_adapter.clear();
            m_adapter.add("请选择计划");
            for (ImsSimplePlan plan : m_listData) {

                m_adapter.add(plan.m_szTitle);
            }

            m_adapter.notifyDataSetChanged();

            updateSuccessView();

            // List index nPos maps to spinner position nPos + 1; the loop does not stop at a
            // match, so if several plans share the id, the last one is selected.
            if(m_szPWDID != null) {
                for (int nPos = 0; nPos < m_listData.size(); nPos++) {
                    if(m_szPWDID.equals(m_listData.get(nPos).m_szPWDID)) {
                        m_spinnerPlan.setSelection(nPos + 1);
                    }
                }
            }

            super.onPostExecute(result);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 1, sent by the save thread, are handled.
            if(msg.what == 1) {
                Bundle bundle = msg.getData();
                final boolean b = bundle.getBoolean("b");

                // Clearing the field to null lets the save button start a new submission.
                if(m_progressDialog != null) {
                    m_progressDialog.dismiss();
                    m_progressDialog = null;
                }
                // On success, a non-cancelable dialog whose confirm button closes the activity
                // with a slide animation; on failure, a toast leaves the form filled for another
                // try.
                if(b) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddLogActivity.this);
                    builder.setMessage("日志已保存");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    toast("日志保存时发生错误");
                }
            }
        }
    };
}
