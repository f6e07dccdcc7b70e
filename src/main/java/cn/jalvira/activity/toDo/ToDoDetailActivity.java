/*
 * Shows one to-do item passed in through the launching Intent and, when the item carries an order
 * id, asks the server for that order's status so the user can confirm it. initVariables reads the
 * model and the server flag. initViews and loadData both read m_model, so it must be set before
 * either runs. initViews fills the views and wires the chat and confirm buttons. loadData stores
 * the order status as an integer tag on the confirm layout, and the confirm click handler switches
 * on that tag, sending a confirmation through updateStatus only for an order still in "submit".
 */
package cn.jalvira.activity.toDo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

public class ToDoDetailActivity extends BaseActivity {

    private ImageView m_imageTodo;
    private TextView m_textToDoTitle;
    private TextView m_textContent;
    private ImageView m_imageConfirm;
    private TextView m_textConfirm;
    private LinearLayout m_layoutServer;
    private LinearLayout m_layoutChat;
    private LinearLayout m_layoutConfirm;

    /**
     * Item from the "model" extra: type picks the icon and layout, title and message fill the
     * text, fromuid is the chat target, and data holds the order id (empty when there is no
     * order).
     */
    private ToDoModel m_model;
    /**
     * From the "isServer" extra, default false; when true the server layout is shown whatever the
     * item type.
     */
    private boolean m_bIsServer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateSuccessView();
        m_imageTodo         = (ImageView) findViewById(R.id.image_to_do);
        m_textToDoTitle     = (TextView) findViewById(R.id.text_to_do_title);
        m_textContent       = (TextView) findViewById(R.id.text_content);
        m_imageConfirm      = (ImageView) findViewById(R.id.image_confirm);
        m_textConfirm       = (TextView) findViewById(R.id.text_confirm);
        m_layoutServer      = (LinearLayout) findViewById(R.id.layout_server);
        m_layoutChat        = (LinearLayout) findViewById(R.id.layout_chat);
        m_layoutConfirm     = (LinearLayout) findViewById(R.id.layout_confirm);

        // Type 6 gets the contract icon and every other type the inform icon; type 17 replaces
        // this icon again below.
        if (m_model.type == 6) {
            m_imageTodo.setImageResource(R.mipmap.icon_contract);
        }else {
            m_imageTodo.setImageResource(R.mipmap.icon_inform);
        }
        m_textToDoTitle.setText(m_model.title);
        m_textContent.setText(m_model.message);

        // Default heading, replaced further down for type 17.
        m_textTitle.setText("待办详情");

        // Type 17 shows the server and chat layouts and hides confirm; a GONE view takes no
        // clicks, so its tag is never acted on.
        if (m_model.type == 17) {
            m_layoutServer.setVisibility(View.VISIBLE);
            m_textTitle.setText("政府通知");
            m_layoutChat.setVisibility(View.VISIBLE);
            m_layoutConfirm.setVisibility(View.GONE);
            m_imageTodo.setImageResource(R.mipmap.icon_inform_org_msg);
        }
        if (m_bIsServer) {
            m_layoutServer.setVisibility(View.VISIBLE);
        }


        m_layoutChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication myApplication = (MyApplication) getApplication();
                // Chat needs a session: a logged-out user is sent to the login screen, otherwise
                // the contact for fromuid is opened.
                if (!myApplication.IsLogin()){
                    jumpActivity(new Intent(ToDoDetailActivity.this,LoginActvity.class));
                }else {
                    CMTool.jumpContact(ToDoDetailActivity.this,m_model.fromuid);
                }
            }
        });

        m_layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the status code written by loadData: 0 no order id, 5 request
                // pending, 1 "submit", 2 "done", 3 "deal", 4 failed or unexpected reply, 6
                // "error". Only 1 sends a confirmation; the rest just show a message, e.g. a tap
                // before the reply arrives hits 5.
                switch ((Integer)view.getTag()) {
                    case 0:
                        toast("订单信息缺失，请重试！");
                        break;
                    case 1:
                        updateStatus();
                        break;
                    case 2:
                        toast("订单已完成！");
                        break;
                    case 3:
                        toast("订单已确认！");
                        break;
                    case 4:
                        toast("获取订单数据异常，请重试！");
                        break;
                    case 5:
                        toast("正在确认订单状态，请稍候！");
                        break;
                    case 6:
                        toast("该订单不存在！");
                        break;
                }
            }
        });

    }

    @Override
    protected void initVariables() {
        Intent intent = getIntent();

        m_model = intent.getParcelableExtra("model");
        m_bIsServer = intent.getBooleanExtra("isServer",false);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_to_do_detail;
    }

    @Override
    protected void loadData() {

        // An empty order id means there is nothing to query, so the tag is set to 0 and no request
        // is made.
        if (m_model.data.length() ==0) {
            m_layoutConfirm.setTag(0);
        }else {
            // Tag 5 marks the request as in flight until the callback overwrites it.
            m_layoutConfirm.setTag(5);

            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            MyApplication app = (MyApplication) getApplication();

            UtilModel.FetchMap(this, iServerResource.GetOrderStatus(app.m_szSessionId,m_model.data), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // ret "ok" maps the status: "submit" to 1, "done" to 2 and "deal" to 3, the
                    // last two also greying the button. Any other status leaves the tag at 5. ret
                    // "error" gives 6, any other ret or a null map gives 4.
                    if (map != null){
                        String s = map.get("ret");
                        if (s.equals("ok")) {
                            String status = map.get("status");
                            if (status.equals("submit")){
                                m_layoutConfirm.setTag(1);
                            }else if (status.equals("done")){
                                m_layoutConfirm.setTag(2);
                                m_textConfirm.setText("已完成");
                                m_textConfirm.setTextColor(getResources().getColor(R.color.tvc9));
                                m_imageConfirm.setImageResource(R.mipmap.icon_confirm_gray);
                            }else if (status.equals("deal")) {
                                m_layoutConfirm.setTag(3);
                                m_textConfirm.setText("已确认");
                                m_textConfirm.setTextColor(getResources().getColor(R.color.tvc9));
                                m_imageConfirm.setImageResource(R.mipmap.icon_confirm_gray);
                            }
                        }else if (s.equals("error")){
                            m_layoutConfirm.setTag(6);
                        }else {
                            m_layoutConfirm.setTag(4);
                        }
                    }else {
                        m_layoutConfirm.setTag(4);
                    }

                }

                @Override
                public void onFailure(String s) {
                    // A transport failure also ends in 4, so a tap asks the user to retry.
                    m_layoutConfirm.setTag(4);
                }
            });
        }



    }

    /**
     * Sends the order id with status "deal" and empty comment fields. On ret "ok" it toasts and
     * closes the screen, "exist" reports an earlier confirmation, and any other ret reports
     * failure; a null map or onFailure shows nothing.
     */
    private void updateStatus() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        String orderId = m_model.data;
        // "deal" is the status loadData maps to tag 3, so a later load that receives it shows the
        // greyed confirmed state.
        String stauts = "deal";
        String commentTime = "";
        String comment = "";
        MyApplication myApplication = (MyApplication) this.getApplication();
        String sessionID = myApplication.m_szSessionId;

        UtilModel.FetchMap(this, iServerResource.PutStatus(orderId,stauts,commentTime,comment,sessionID), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String s = map.get("ret");
                    if (s.equals("ok")){
                        toast("确认成功");
                        finish();
                    }else if (s.equals("exist")){
                        toast("已经确认过");
                    }else {
                        toast("确认失败");
                    }
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }
}
