/*
 * Screen for a one-step inquiry sent to several service organisations. It receives a serialized
 * ArrayList of ServerOrgEntity under the "list" extra and shows it in a list through
 * ServerListServerOrgSelAdapter. When the adapter calls back with tag 0, the shown organisation
 * count is recomputed from each entry's isCheck flag. Tapping the submit layout runs validate,
 * which checks the form fields and builds a "|"-joined idCreator string from checked entries. Only
 * then does Sendmsg call IServerResource.Sendmsg; on an "ok" reply it posts an EventBus event and
 * shows a dialog that closes the screen.
 */
package cn.jalvira.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.ServerListServerOrgSelAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.EventBusKey;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.MyListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/***
 *@description：一键咨询提交咨询界面
 */
public class SendNoticeServerOrgActivity extends BaseActivity {
    private EditText m_textNoticeContext;// 信息内容
    private EditText m_textNoticeTitle;// 信息标题
    private EditText m_textName;// 联系人姓名
    private EditText m_textPhone;// 联系人电话号码
    private LinearLayout m_layoutPost;// 提交按钮
    private TextView m_textCount;// 可发送信息人数
    private MyListView m_listView;
    private ServerListServerOrgSelAdapter m_adapter;
    /**
     * List shared with the adapter. Each entry's isCheck flag is read here to count selections and
     * pick recipients.
     */
    private ArrayList<ServerOrgEntity> m_listSel;
    private MyApplication m_application;
    /**
     * idCreator values of checked organisations joined with "|". It is rebuilt on each validate
     * call and then sent.
     */
    private String m_szMemberID = "";

    @Override
    protected void initVariables() {
        // 初始化全局变量
        m_application = (MyApplication) getApplication();
        // This list must be present, since initViews reads its size right away.
        m_listSel = (ArrayList<ServerOrgEntity>) getIntent().getSerializableExtra("list");// 获取选择机构
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_textName = (EditText) findViewById(R.id.text_name);
        m_textPhone = (EditText) findViewById(R.id.text_phone);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_listView = (MyListView) findViewById(R.id.list_view);

        setTitle("一键咨询");// 设置标题

        if (getIntent().getStringExtra("msgtitle") != null) {
            m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
            m_textNoticeContext.setText(getIntent().getStringExtra("msgintro"));
        }
        // The first count uses every passed entry, checked or not. Later updates count only
        // checked entries.
        m_textCount.setText("您将咨询" + m_listSel.size() + "个服务机构");

        m_adapter = new ServerListServerOrgSelAdapter(SendNoticeServerOrgActivity.this, m_listSel, R.layout.list_item_server_org_sel, listener);// 用适配器绑定这个数组
        m_listView.setAdapter(m_adapter);

        // 当输入框中输入内容超过长度一屏，此时滑动可以出现滚动条。
        m_textNoticeContext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Takes over scrolling from the enclosing scroll container only once the body
                // exceeds 127 characters, and releases it on ACTION_UP.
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
                // Returning false keeps the text field's own touch handling.
                return false;
            }
        });
        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();// 提交
            }
        });
    }

    /**
     * 提交数据
     */
    private void post() {
        // The request is sent only if every check passes and m_szMemberID has been built.
        if (!validate())
            return;
        Sendmsg();
    }

    /**
     * 数据校验
     */
    private boolean validate() {
        // Checks run in form order, and the first failure shows its own toast and stops the rest.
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
        String mobile = StringUtils.getEditText(m_textPhone);
        // The phone must pass CMTool's mobile format check, in addition to being non-empty.
        if (!CMTool.getIsMobile(mobile)) {
            toast("请填写正确格式手机号");
            return false;
        }
        // Covers an empty list. The loop below separately covers a list in which nothing is
        // checked.
        if (StringUtils.isEmpty(m_listSel)) {
            toast("请选择服务机构");
            return false;
        }
        // 拼接idCreator;
        m_szMemberID = "";
        for (int i = 0; i < m_listSel.size(); i++) {
            if (m_listSel.get(i).isCheck)
                m_szMemberID = m_szMemberID + m_listSel.get(i).idCreator + "|";
        }
        if (StringUtils.isEmpty(m_szMemberID)) {
            toast("请选择服务机构");
            return false;
        }
        // 去掉末尾多余的|
        m_szMemberID = m_szMemberID.substring(0, m_szMemberID.lastIndexOf("|"));
        return true;
    }

    // 接收回调结果（ListView）
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int tag, Object obj, int position) {
            // Tag 0 is the only case handled. It is treated as a change in selection and triggers
            // a full recount of checked entries.
            switch (tag) {
                case 0:
                    int num = 0;
                    for (int i = 0; i < m_listSel.size(); i++) {
                        if (m_listSel.get(i).isCheck)
                            num++;
                    }
                    m_textCount.setText("您将咨询" + num + "个服务机构");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * 服务机构信息发送
     */
    private void Sendmsg() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        // Arguments go in the order session, recipient IDs, title, body, phone and name.
        Call<Object> call = iServerResource.Sendmsg(MyApplication.m_szSessionId, m_szMemberID,
                StringUtils.getEditText(m_textNoticeTitle), StringUtils.getEditText(m_textNoticeContext),
                StringUtils.getEditText(m_textPhone), StringUtils.getEditText(m_textName));
        UtilModel.FetchMap(SendNoticeServerOrgActivity.this, call, new ResultStringCallBack() {

            @Override
            public void onFailure(String msg) {
                toast("网络请求异常，请稍后重试！");
            }

            @Override
            public void onSuccess(Map<String, String> map) {
                if (map.get("ret").equalsIgnoreCase("ok")) {
                    // Lets other subscribers on the default bus know a message was sent.
                    EventBus.getDefault().post(EventBusKey.SENDMSGSUCCESS);// 发送消息
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeServerOrgActivity.this);// 自定义对话框
                    builder.setMessage("您已成功发送消息");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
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
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_send_notice_server_org;
    }
}
