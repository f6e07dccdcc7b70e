/*
 * Lets the user write a log that is not tied to any plan, with only hours and a description. Save
 * checks both fields, shows a non-cancelable progress dialog and runs PlanMgr.AddOutPlanLog on a
 * worker thread. The thread posts a message whose what is 1 and whose boolean "b" holds the
 * result, and handleMessage dismisses the dialog and shows success or failure. There is nothing to
 * fetch, so loadData only calls updateSuccessView.
 */
package cn.jalvira.activity.mine.plan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.impl.PlanMgr;

/**
 * summary: 填写计划外日志
 */
public class AddOutPlanLogActivity extends BaseActivity {

    private EditText m_editTodayLoad;
    private EditText m_editSummary;
    private TextView m_textPlanWord;
    private Button m_btnSave;
    /**
     * Non-null only while a submission is pending, which also blocks repeated taps on save.
     */
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("填写计划外日志");

        m_editTodayLoad = (EditText) findViewById(R.id.edit_todayload);
        m_editSummary = (EditText) findViewById(R.id.edit_summary);
        m_btnSave= (Button) findViewById(R.id.btn_save);
        m_textPlanWord = (TextView) findViewById(R.id.text_word);

        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only emptiness is checked here; the description has no length cap at save time.
                if(m_editTodayLoad.getText().length() == 0) {
                    toast("请输入当日投入时间");
                    return;
                }

                if(m_editSummary.getText().length() == 0) {
                    toast("请输入工作描述");
                    return;
                }

                // A dialog already present means a submission is running, so the tap is ignored.
                if(m_progressDialog == null) {

                    m_progressDialog = new ProgressDialog(AddOutPlanLogActivity.this);
                    m_progressDialog.setMessage("正在提交日志，请等待...");
                    m_progressDialog.setCancelable(false);
                    m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    m_progressDialog.show();


                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {


                            // The worker thread reads both fields' text itself, then passes the
                            // strings and the activity to PlanMgr.
                            boolean b = PlanMgr.AddOutPlanLog(m_editSummary.getText().toString(),
                                    m_editTodayLoad.getText().toString(),
                                    AddOutPlanLogActivity.this);

                            // The result is sent to the handler, which dismisses the dialog and
                            // shows the outcome.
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

            private int editStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher saves the cursor, detaches itself while it updates the counter, then
                // restores the cursor and reattaches, so its own changes do not re-trigger it.
                editStart = m_editSummary.getSelectionStart();
                m_editSummary.removeTextChangedListener(this);
                if (s.toString().length() >= 800){
                    toast("计划内容已达到最大字数800");
                }
                // Shows 800 minus the current length: 300 characters give "500个字", and the number
                // goes negative beyond 800.
                m_textPlanWord.setText(String.format("%s%s", 800 - s.toString().length(), "个字"));
                m_editSummary.setSelection(editStart);
                m_editSummary.addTextChangedListener(this);
            }
        });

        // Phone input type brings up a numeric keypad for the hours field.
        m_editTodayLoad.setInputType(InputType.TYPE_CLASS_PHONE);

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void loadData() {
        // There is no remote data, so the form is shown as loaded right away.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_out_plan_log;
    }




    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                Bundle bundle = msg.getData();
                final boolean b = bundle.getBoolean("b");

                // Clearing the field to null allows a new submission.
                if(m_progressDialog != null) {
                    m_progressDialog.dismiss();
                    m_progressDialog = null;
                }
                // On success, a non-cancelable confirm dialog closes the activity with a slide
                // animation; on failure, a toast leaves the entered text in place for another try.
                if(b) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddOutPlanLogActivity.this);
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
