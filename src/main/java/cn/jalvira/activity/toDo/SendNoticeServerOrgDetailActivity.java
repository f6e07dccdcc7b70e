/*
 * Shows a consultation screen in one of two modes chosen by the "isPost" extra: composing a
 * message to a list of service organizations, or viewing a received consultation read-only with a
 * call button. initVariables reads the intent extras. initViews parses the member JSON into an ID
 * string and a name string, and wires the touch and click listeners. loadData then switches the
 * footer between send and call. In send mode, the post button runs validate and then Sendmsg,
 * which submits the ID string built in initViews together with the form text.
 */
package cn.jalvira.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发通知
 */
public class SendNoticeServerOrgDetailActivity extends BaseActivity {
    private LinearLayout m_layoutCount;
    private TextView m_textCount;
    private TextView m_textMember;
    private TextView m_textTitleHint;
    private EditText m_textNoticeTitle;
    private TextView m_textContextHint;
    private EditText m_textNoticeContext;
    private TextView m_textNameHint;
    private EditText m_textName;
    private TextView m_textPhoneHint;
    private EditText m_textPhone;
    private LinearLayout m_layoutFoot;
    private LinearLayout m_layoutPost;
    private ImageView m_imgPost;
    private TextView m_textPost;
    private LinearLayout m_layoutContact;

    private MyApplication m_application;

    //传入的变量
    private String m_szMember = "";//消息发送的用户信息,要发给哪个或几个用户
    private String m_szUrl = "";

    private ToDoModel m_model;
    private JSONArray m_jsonArray;

    /**
     * IDs are joined with "|" and the local user's ID is placed first; Sendmsg sends this string
     * as the recipient list.
     */
    private String m_szMemberID = "";//选择的联系人id
    private String m_szMemberName = "";
    private int m_nMemberCount = 0;

    /**
     * When true, the screen is a send form; when false, it displays m_model read-only. It is read
     * in initViews, so initVariables must have set it before then.
     */
    private boolean isPost;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();

        //获取传入的变量信息
        m_szMember = getIntent().getStringExtra("member");
        m_model = getIntent().getParcelableExtra("model");
        isPost = getIntent().getBooleanExtra("isPost", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutCount = (LinearLayout) findViewById(R.id.layout_count);
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_textMember = (TextView) findViewById(R.id.text_member);
        m_textTitleHint = (TextView) findViewById(R.id.text_title_hint);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textContextHint = (TextView) findViewById(R.id.text_context_hint);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_textNameHint = (TextView) findViewById(R.id.text_name_hint);
        m_textName = (EditText) findViewById(R.id.text_name);
        m_textPhoneHint = (TextView) findViewById(R.id.text_phone_hint);
        m_textPhone = (EditText) findViewById(R.id.text_phone);
        m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
        m_layoutContact = (LinearLayout) findViewById(R.id.layout_contact);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_imgPost = (ImageView) findViewById(R.id.img_post);
        m_textPost = (TextView) findViewById(R.id.text_post);

        if (isPost) {
            setTitle("一键咨询");
        } else {
            setTitle("用户咨询");
        }


        if (isPost) {
            try {
                m_jsonArray = new JSONArray(m_szMember);
                for (int i = 0; i < m_jsonArray.length(); i++) {
                    JSONObject object = m_jsonArray.getJSONObject(i);
                    // The local user's entry is prepended and every other entry is appended. For
                    // example, with local ID 5 and the array [3(B), 5(A)], the IDs go "3|" then
                    // "5|3|", and the names go "B, " then "A,B, ".
                    if (object.getLong("userid") == m_application.GetLocalUserID()) {
                        m_szMemberID = object.getLong("userid") + "|" + m_szMemberID;
                        m_szMemberName = object.getString("username") + "," + m_szMemberName;
                    } else {
                        m_szMemberID = m_szMemberID + object.getLong("userid") + "|";
                        m_szMemberName = m_szMemberName + object.getString("username") + ", ";
                    }
                }
                // An empty member array leaves no "|" to trim, so the trim is skipped. Otherwise this
                // trims the trailing separator, e.g. "1|2|" becomes "1|2" and "A,B, " becomes "A,B".
                if (m_jsonArray.length() > 0) {
                    m_szMemberID = m_szMemberID.substring(0, m_szMemberID.lastIndexOf("|"));
                    m_szMemberName = m_szMemberName.substring(0, m_szMemberName.lastIndexOf(","));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here also skips attaching the touch, contact and post listeners below.
                return;
            }

            // The title, intro and URL extras are only taken over when a "msgtitle" extra is
            // present.
            if (getIntent().getStringExtra("msgtitle") != null) {
                m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
                m_textNoticeContext.setText(getIntent().getStringExtra("msgintro"));
                m_szUrl = getIntent().getStringExtra("url");
            }

            m_nMemberCount = m_jsonArray.length();

            // The count shown is the number of array entries, including the local user if they are
            // in the array.
            m_textCount.setText("您将发消息给" + m_jsonArray.length() + "个服务机构");

            m_textMember.setText(m_szMemberName);
        }


        m_textNoticeContext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once the content passes 127 characters, the field stops the parent from
                // intercepting touches so the text can scroll inside it. The lock is released on
                // ACTION_UP. Returning false lets the EditText still handle the event itself.
                if (m_textNoticeContext.getText().length() > 127) {
                    if (v.getId() == R.id.text_notice_context) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                }
                return false;
            }
        });

        m_layoutContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contacting the sender requires a session, so a user who is not logged in is sent
                // to the login screen instead.
                if (!((MyApplication) getApplication()).IsLogin()) {
                    //用户未登录
                    jumpActivity(new Intent(SendNoticeServerOrgDetailActivity.this, LoginActvity.class));
                    return;
                }

                // loadData only makes this layout visible in view mode, where m_model supplies the
                // sender's user ID.
                CMTool.jumpContact(SendNoticeServerOrgDetailActivity.this, m_model.fromuid);
            }
        });

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPost) {
                    post();
                } else {
                    try {
                        // The data field is read as "name,phone". Without a comma nothing happens.
                        // For "Li," the split drops the trailing empty part, so index 1 throws and
                        // the catch below swallows it without a toast.
                        String m_szData = m_model.data;

                        if (!m_szData.contains(",")) return;
                        String phone = m_szData.split(",")[1];
                        if (StringUtils.isEmpty(phone)) {
                            CMTool.toast("该用户未留电话");
                        } else {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            jumpActivity(intent);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }


    /**
     * Fills the form from the received model and disables all four fields so the view mode is
     * read-only. It uses the same "name,phone" split as the call button, so name and phone stay
     * blank when data has no comma or is malformed.
     */
    private void setData() {
        if (m_model == null) return;
        m_textNoticeTitle.setEnabled(false);
        m_textNoticeContext.setEnabled(false);
        m_textName.setEnabled(false);
        m_textPhone.setEnabled(false);

        m_textNoticeTitle.setText(m_model.title);
        m_textNoticeContext.setText(m_model.message);

        try {
            String m_szData = m_model.data;

            if (!m_szData.contains(",")) return;
            String name = m_szData.split(",")[0];
            String phone = m_szData.split(",")[1];
            m_textName.setText(name);
            m_textPhone.setText(phone);
        } catch (Exception e) {

        }
    }

    /**
     * 发送通知
     */
    private void post() {
        // Sendmsg is only reached once every form check passes.
        if (!validate()) {
            return;
        }
        Sendmsg();
    }

    /**
     * The checks run in field order: title, content, name, phone, then phone format via
     * CMTool.getIsMobile. The first one that fails shows its toast and returns false, so only one
     * message appears per tap.
     */
    private boolean validate() {
        if (StringUtils.isEmpty(m_textNoticeTitle)) {
            toast("请填写消息标题");
            return false;
        }

        if (StringUtils.isEmpty(m_textNoticeContext)) {
            toast("请填写消息内容");
            return false;
        }
        if (StringUtils.isEmpty(m_textName)) {
            toast("请填写姓名");
            return false;
        }

        if (StringUtils.isEmpty(m_textPhone)) {
            toast("请填写手机号");
            return false;
        }

        if (!CMTool.getIsMobile(StringUtils.getEditText(m_textPhone))) {
            toast("请填写正确格式手机号");
            return false;
        }
        return true;
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_send_notice_server_org_detail;
    }

    @Override
    protected void loadData() {
        // In send mode the contact link is hidden and the footer keeps its send button.
        if (isPost) {
            updateSuccessView();
            m_layoutContact.setVisibility(View.GONE);
        } else {
            updateSuccessView();
            // In view mode the recipient count is hidden and the post button is relabelled as a
            // call button; its click handler dials instead of posting because isPost is false.
            m_layoutCount.setVisibility(View.GONE);
            m_layoutContact.setVisibility(View.VISIBLE);
            m_imgPost.setImageResource(R.mipmap.icon_call);
            m_textPost.setText("打电话");
            setData();
        }
    }

    /**
     * Submits the message with the session ID, the "|"-joined recipient IDs, the title and
     * content, then the phone before the name. The response arrives as a string map through
     * ResultStringCallBack.
     */
    private void Sendmsg() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        UtilModel.FetchMap(SendNoticeServerOrgDetailActivity.this,
                iServerResource.Sendmsg(
                        MyApplication.m_szSessionId,
                        m_szMemberID,
                        StringUtils.getEditText(m_textNoticeTitle),
                        StringUtils.getEditText(m_textNoticeContext),
                        StringUtils.getEditText(m_textPhone),
                        StringUtils.getEditText(m_textName)),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        // Any casing of "ok" counts as success. A confirmation dialog is shown,
                        // and its button closes the screen with a slide-out animation.
                        if (map.get("ret").equalsIgnoreCase("ok")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeServerOrgDetailActivity.this);
                            builder.setMessage("您已成功发送消息");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }
                            });
                            builder.create();
                            builder.show();
                        } else if (map.get("ret").equals("Error") && map.get("error").equals("Auth Error")) {
                            toast("请重新登录");
                        } else {
                            toast("提交失败");
                        }
                    }

                    @Override
                    public void onFailure(String error_msg) {
                        // Called when the request itself fails rather than when the server rejects
                        // it, so the user is told to retry later.
                        toast("网络请求异常，请稍后重试！");
                    }
                });
    }
}
