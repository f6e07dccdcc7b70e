/*
 * Lets the user write a notice title and body and send it to the companies passed in the "list"
 * extra, while removing companies from that list before sending. Posting runs validate, which
 * checks the inputs and builds a pipe-joined member ID string, then Sendmsg, which calls the org
 * resource endpoint behind a blocking progress dialog. On an "ok" reply the selection is cleared,
 * broadcast as an ImsCompanyEventList over EventBus, and a confirmation dialog closes the screen.
 * Removals reported by the adapter set a change flag, and the cancel button broadcasts the trimmed
 * list only when that flag is set.
 */
package cn.jalvira.activity.homePage.org;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.OrgSendNoticeSelAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IOrgResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsCompany;
import cn.jalvira.model.ImsCompanyEventList;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.MyListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OrgSendNoticeActivity extends BaseActivity {
    private MyApplication m_application;

    private EditText m_textNoticeTitle; //通知标题
    private EditText m_textNoticeContext;   //通知内容
    private LinearLayout m_layoutPost;  //发布确认
    private MyListView m_listView;  //企业列表
    private TextView m_textCount;

    private OrgSendNoticeSelAdapter m_adapter;

    private String m_szMemberID = "";   //成员ID
    /**
     * The same list object is handed to the adapter and posted in events, so removing or clearing
     * entries here changes what the adapter shows and what subscribers receive.
     */
    private ArrayList<ImsCompany> m_listSel;

    /**
     * Set when the adapter reports a removal; read and reset by onBtnCancel.
     */
    private boolean m_isChange = false;

    private ProgressDialog m_progressDialog;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();

        // Unchecked cast of the serialized extra; initViews reads its size at once, so callers
        // must supply "list".
        m_listSel = (ArrayList<ImsCompany>) getIntent().getSerializableExtra("list");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_listView = (MyListView) findViewById(R.id.list_view);

        setTitle("发送通知");
        // Prefills both fields only when a "msgtitle" extra exists; "msgintro" is read on that
        // same condition.
        if (getIntent().getStringExtra("msgtitle") != null) {
            m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
            m_textNoticeContext.setText(getIntent().getStringExtra("msgintro"));
        }

        m_textCount.setText("您将发通知给" + m_listSel.size() + "个企业");
        m_adapter = new OrgSendNoticeSelAdapter(this, m_listSel, R.layout.list_item_org_notice_sel, listener);
        m_listView.setAdapter(m_adapter);

        m_textNoticeContext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once the content passes 127 characters, the parent is kept from stealing the
                // gesture so the text box can scroll its own content; returning false still lets
                // the EditText handle the touch.
                if (m_textNoticeContext.getText().length() > 127 && v.getId() == R.id.text_notice_context) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);     // 1 > disallow
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false); // 0 > allow
                    }
                }
                return false;
            }
        });

        setListeners();
    }

    private void setListeners() {
        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });
    }

    private void post() {
        // validate shows its own toast before returning false, so nothing more is needed here.
        if (!validate()) return;

        Sendmsg();
    }

    private boolean validate() {
        if (StringUtils.isEmpty(m_listSel)) {
            toast("请选择企业");
            return false;
        }

        if (StringUtils.isEmpty(m_textNoticeTitle)) {
            toast("请填写通知标题");
            return false;
        }

        if (StringUtils.isEmpty(m_textNoticeContext)) {
            toast("请填写通知内容");
            return false;
        }

        // Reset first so a repeated post after a failure does not append the IDs a second time.
        m_szMemberID = "";
        for (int i = 0; i < m_listSel.size(); i++) {
            // For user IDs 11 and 42 this builds "11|42|".
            m_szMemberID += m_listSel.get(i).m_ulUserID + "|";
        }

        if (StringUtils.isEmpty(m_szMemberID)) {
            toast("请选择企业");
            return false;
        }

        // Drops the trailing separator, turning "11|42|" into "11|42".
        m_szMemberID = m_szMemberID.substring(0, m_szMemberID.lastIndexOf("|"));
        return true;
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_send_notice;
    }

    /**
     * 发通知
     */
    private void Sendmsg() {
        // The dialog cannot be dismissed and the post button is disabled, so a second tap cannot
        // send twice; both callbacks dismiss the dialog and re-enable the button.
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage("提交中...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
        m_layoutPost.setEnabled(false);

        IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
        // Sends the session ID, the joined member IDs and the current title and content text.
        UtilModel.FetchMap(OrgSendNoticeActivity.this, iOrgResource.Sendmsg(MyApplication.m_szSessionId, m_szMemberID, StringUtils.getEditText(m_textNoticeTitle), StringUtils.getEditText(m_textNoticeContext)), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                // Success is an "ret" value of "ok" in any letter case.
                if (result.get("ret").equalsIgnoreCase("ok")) {
                    // Clearing before posting tells subscribers the selection is now empty.
                    m_listSel.clear();
                    EventBus.getDefault().post(new ImsCompanyEventList(m_listSel));

                    AlertDialog.Builder builder = new AlertDialog.Builder(OrgSendNoticeActivity.this);
                    builder.setMessage("您已成功发送通知");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The screen closes only after the user confirms the success dialog.
                            finish();
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    // An "Error" result with "Auth Error" asks the user to log in again; any other
                    // reply is a generic failure.
                    if (result.get("ret").equals("Error") && result.get("error").equals("Auth Error")) {
                        toast("请重新登录");
                    } else {
                        toast("提交失败");
                    }
                }
            }

            @Override
            public void onFailure(String reason) {
                // Transport failure gets the same cleanup as a reply, then a network error toast.
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    private void setSendVis() {
        m_textCount.setText("您将发通知给" + m_listSel.size() + "个企业");
    }

    /**
     * Adapter callback: type 0 only refreshes the count, type 4 removes the entry at position;
     * other types are ignored.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object data, int position) {
            switch (type) {
                case 0: {
                    setSendVis();
                    break;
                }

                case 4: {
                    m_isChange = true;
                    // Removing by index shifts later entries down, so the adapter is refreshed
                    // right away.
                    m_listSel.remove(position);
                    m_adapter.notifyDataSetChanged();

                    setSendVis();
                    break;
                }
            }
        }
    };

    @Override
    public void onBtnCancel() {
        // Resetting the flag keeps a repeated cancel from posting the same list again.
        if (m_isChange) {
            m_isChange = false;
            EventBus.getDefault().post(new ImsCompanyEventList(m_listSel));
        }
        super.onBtnCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the adapter to drop its EventBus registration once the activity is destroyed.
        m_adapter.unregisterEventBus();
    }
}
