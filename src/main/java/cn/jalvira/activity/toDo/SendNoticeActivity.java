/*
 * Screen for sending a notice with a title and body to a list of members passed in as a JSON array
 * string under the "member" extra. initVariables reads that string, and initViews parses it into a
 * "|"-joined ID string and a comma-joined name string, then shows the member count. The checkbox
 * adds the local user to the front of both strings or removes them from it, and the Tag (0 or 1)
 * records whether the user is currently included. The send button posts title, body and IDs
 * through IToDoResource.sendnotice. On an "ok" reply a dialog closes both this screen and any open
 * SelectMemberActivity.
 */
package cn.jalvira.activity.toDo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IToDoResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 发送通知页面
 */
public class SendNoticeActivity extends BaseActivity {
    private EditText m_textNoticeContext;// 信息内容
    private EditText m_textNoticeTitle;// 信息标题
    private TextView m_textCount;// 可发送信息人数
    private TextView m_textMember;// 可发送信息人员
    private Button m_btnSend;// 发送
    private String m_szMember = "";
    /**
     * Parsed form of m_szMember. Its length is the starting recipient count and is used for the
     * initial count text.
     */
    private JSONArray m_jsonArray;
    private CheckBox m_cbSelect;
    /**
     * Recipient IDs joined with "|", with the local user's ID, when included, always at the front
     * so the checkbox can strip it as a prefix.
     */
    private String m_szMemberID = "";
    /**
     * Display names joined with commas. The local user's name, when included, is kept at the front
     * to match m_szMemberID.
     */
    private String m_szMemberName = "";
    private String m_szUrl = "";// 消息外链接
    /**
     * Starts at the JSON array length and then moves by one with each checkbox toggle.
     */
    private int m_nMemberCount = 0;// 已选择的人数
    private MyApplication m_application;

    @Override
    protected void initVariables() {
        // 初始化全局变量
        m_application = (MyApplication) getApplication();
        // Raw JSON array text. Each element must carry a numeric "userid" and a string "username".
        m_szMember = getIntent().getStringExtra("member");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnSend = (Button) findViewById(R.id.button_send);
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_cbSelect = (CheckBox) findViewById(R.id.cb_select);
        m_textMember = (TextView) findViewById(R.id.text_member);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        setTitle("发送通知");// 设置标题
        // 设置点击Tag
        m_cbSelect.setTag(0);
        // 首先获取焦点
        m_textNoticeContext.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard as the screen opens, so the body field can take input straight
        // away.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // 设置联系人
        try {
            m_jsonArray = new JSONArray(m_szMember);
            JSONObject object;
            for (int i = 0; i < m_jsonArray.length(); i++) {
                object = m_jsonArray.getJSONObject(i);
                // The local user is put first rather than appended, so the toggle below can find
                // them by prefix.
                if (object.getLong("userid") == m_application.GetLocalUserID()) {
                    m_cbSelect.setChecked(true);
                    m_cbSelect.setTag(1);
                    m_szMemberID = object.getLong("userid") + "|" + m_szMemberID;
                    m_szMemberName = object.getString("username") + "," + m_szMemberName;
                } else {
                    // Other members are appended in array order. For example, the array [7, 5]
                    // with local user 5 gives "7|" and then "5|7|".
                    m_szMemberID = m_szMemberID + object.getLong("userid") + "|";
                    m_szMemberName = m_szMemberName + object.getString("username") + ", ";
                }
            }
            // Cuts off the trailing separator: "5|7|" becomes "5|7", and names "Me,Bob, " become
            // "Me,Bob" at the last comma.
            m_szMemberID = m_szMemberID.substring(0, m_szMemberID.lastIndexOf("|"));
            m_szMemberName = m_szMemberName.substring(0, m_szMemberName.lastIndexOf(","));
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error leaves the screen without its count, member text or click handlers.
            return;
        }
        // Prefill used when the screen is opened with an existing message. The body and link are
        // read only when a title is present.
        if (getIntent().getStringExtra("msgtitle") != null) {
            m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
            m_textNoticeContext.setText(getIntent().getStringExtra("msgintro"));
            m_szUrl = getIntent().getStringExtra("url");
        }
        m_nMemberCount = m_jsonArray.length();
        m_textCount.setText("您将发通知给" + m_jsonArray.length() + "位联系人");
        m_textMember.setText(m_szMemberName);
        m_cbSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long userid = m_application.GetLocalUserID();
                String nickname = m_application.GetLocalUserInfo().m_szNickName;
                // Tag 1 means the local user is currently a recipient, so this tap removes them;
                // otherwise it adds them.
                if (m_cbSelect.getTag().equals(1)) {
                    // 去掉当前用户
                    String szPrefix = userid + "|";
                    // With ID 5, "5|7" loses its prefix and becomes "7". A lone "5" becomes empty.
                    // Any other string is left as it is.
                    if (m_szMemberID.startsWith(szPrefix)) {
                        m_szMemberID = m_szMemberID.substring(szPrefix.length());
                    } else if (m_szMemberID.equals(String.valueOf(userid))) {
                        m_szMemberID = "";
                    }
                    // Matches on the nickname from local user info followed by a comma, or on that
                    // nickname alone. The count below still drops by one either way.
                    if (m_szMemberName.startsWith(nickname + ",")) {
                        m_szMemberName = m_szMemberName.substring(nickname.length() + 1);
                    } else if (m_szMemberName.equals(nickname)) {
                        m_szMemberName = "";
                    }
                    m_nMemberCount--;
                    m_textCount.setText("您将发通知给" + m_nMemberCount + "位联系人");
                    m_textMember.setText(m_szMemberName);
                    m_cbSelect.setChecked(false);
                    m_cbSelect.setTag(0);
                } else {
                    // 增加当前用户
                    m_szMemberID = m_szMemberID.isEmpty() ? String.valueOf(userid) : userid + "|" + m_szMemberID;
                    m_szMemberName = m_szMemberName.isEmpty() ? nickname : nickname + "," + m_szMemberName;
                    m_nMemberCount++;
                    m_textCount.setText("您将发通知给" + m_nMemberCount + "位联系人");
                    m_textMember.setText(m_szMemberName);
                    m_cbSelect.setChecked(true);
                    m_cbSelect.setTag(1);
                }
            }
        });

        // 当输入框中输入内容超过长度一屏，此时滑动可以出现滚动条。
        m_textNoticeContext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only bodies longer than 127 characters take over scrolling from the enclosing
                // scroll container.
                if (m_textNoticeContext.getText().length() > 127) {
                    if (v.getId() == R.id.text_notice_context) {
                        // 解决scrollview中嵌套edittext 上下滑动冲突问题
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                }
                // Returning false lets the text field still handle the touch normally.
                return false;
            }
        });
        m_btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled while the request runs so repeated taps don't send twice. Every outcome
                // path below turns it back on.
                m_btnSend.setClickable(false);
                String szTitle = m_textNoticeTitle.getText().toString().trim();
                String szContext = m_textNoticeContext.getText().toString().trim();
                if (!szTitle.equals("") && !szContext.equals("")) {
                    if (m_szMemberID != null) {
                        IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                        // The sender's nickname comes from m_IMCImpl's user info, and the
                        // recipient field is the "|"-joined ID string.
                        Call<Object> call = iToDoResource.sendnotice(szTitle, szContext, m_szMemberID,
                                m_application.m_IMCImpl.GetLocalUserInfo().m_szNickName, MyApplication.m_szSessionId);
                        UtilModel.FetchMap(SendNoticeActivity.this, call, new ResultStringCallBack() {

                            @Override
                            public void onSuccess(Map<String, String> map) {
                                try {
                                    // A reply without "ret" throws inside this try, and the catch
                                    // shows the same failure toast.
                                    if (map.get("ret").equals("ok")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeActivity.this);// 自定义对话框
                                        builder.setMessage("您已成功发送通知");
                                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Closes the member picker through its static handle
                                                // and clears that handle, so both screens leave
                                                // together.
                                                if (SelectMemberActivity.m_instance != null) {
                                                    SelectMemberActivity.m_instance.finish();
                                                    SelectMemberActivity.m_instance = null;
                                                }
                                                finish();
                                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                            }
                                        });

                                        builder.create();
                                        builder.show();
                                    } else {
                                        toast("发送失败，请重试！");
                                    }
                                } catch (Exception e) {
                                    toast("发送失败，请重试！");
                                }
                                m_btnSend.setClickable(true);
                            }

                            @Override
                            public void onFailure(String msg) {
                                toast("发送失败，请重试！");
                                m_btnSend.setClickable(true);
                            }
                        });
                    }
                } else {
                    m_btnSend.setClickable(true);
                    toast("通知标题和内容不能为空");
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_send_notice;
    }
}
