/*
 * Lets a user order one service item: it shows the item passed in the launching intent, lets the
 * user pick a quantity, sends a four-digit SMS verification code through a SOAP web service, and
 * submits the order over HTTP once the phone number and code match. To send a code, the activity
 * builds it locally and sends it on a background FutureTask. A second thread waits for that result
 * and then starts an AsyncTask that runs a 60-second countdown on the send button. A
 * ContentObserver on the SMS provider, registered in initViews and unregistered in onDestroy,
 * reads recent messages to fill in the code field. The order button checks the inputs against
 * m_szCode and m_szMobileTemp, which are set when a code is sent.
 */
package cn.jalvira.activity.homePage.server;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.NumberAddSubView;
import cn.jalvira.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServerOrderDetailActivity extends BaseActivity {
    // 定义服务命名空间，服务器空间，服务的方法
    private final String SERVICE_URL = cn.jalvira.utils.Cmd.HttpUrl + "SendMsg/SendMsgWebService.asmx";
    /**
     * The SOAP action used in CallSendCode is this namespace followed by the method name, so both
     * must match what the service declares.
     */
    private final String SERVICE_NS = "http://tempuri.org/";
    private final String SEND_CODE = "Send";
    /**
     * The observer is registered on this URI with descendants included, and getSmsFromPhone
     * queries the same URI.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");

    private SmsObserver m_receiver;
    private RelativeLayout m_layoutOrg;
    private TextView m_textOrg;
    private ImageView m_imageHeader;
    private TextView m_textServer;
    private TextView m_textType;
    private TextView m_textPrice;
    private RelativeLayout m_layoutMode;
    private TextView m_textMode;
    private EditText m_textCotent;
    private EditText m_textPhone;
    private EditText m_textCode;
    private TextView m_textSendCode;
    private TextView m_textMoney;
    private LinearLayout m_layoutOrder;
    private NumberAddSubView m_viewAddSub;
    private MyApplication m_application;
    private FutureTask<Object> m_futureTask;
    /**
     * Number the code was last sent to; CallSendCode reads it on its background thread when it
     * builds the payload.
     */
    private String m_szMobile = "";
    /**
     * Code generated locally in OnSendCode and compared as text against the code field; it stays
     * "" until a code has been sent.
     */
    private String m_szCode = "";
    /**
     * Copy of the number taken at send time; ordering is refused if the phone field no longer
     * equals it.
     */
    private String m_szMobileTemp = "";
    public Handler smsHandler;
    private ServerListEntity m_entityDetail;
    private String m_szPic = "";
    private String m_szExperttype = "无优惠";
    /**
     * Ordered quantity, updated by the add/sub buttons and sent with the order; it starts at 1 to
     * match the initial total of one unit price.
     */
    private int m_Value = 1;

    public ServerOrderDetailActivity() {
        // The handler is only passed to SmsObserver. Because it is created with the no-argument
        // constructor during activity construction, observer callbacks are dispatched on the main
        // thread.
        smsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        };
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_entityDetail = getIntent().getParcelableExtra("item");
        m_szPic = getIntent().getStringExtra("pic");
        // Falls back to the "pic" extra when the item has no image, so the header view and the
        // order payload both get an image.
        if (m_entityDetail.image == null || m_entityDetail.image.equals(""))
            m_entityDetail.image = m_szPic;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("订购详情");
        m_layoutOrg = getViewById(R.id.layout_org);
        m_textOrg = getViewById(R.id.text_org);
        m_imageHeader = getViewById(R.id.image);
        m_textServer = getViewById(R.id.text_server);
        m_textType = getViewById(R.id.text_type);
        m_textPrice = getViewById(R.id.text_price);
        m_layoutMode = getViewById(R.id.layout_mode);
        m_textMode = getViewById(R.id.text_mode);
        m_textCotent = getViewById(R.id.text_content);
        m_textPhone = getViewById(R.id.edit_phonel);
        m_textCode = getViewById(R.id.edit_code);
        m_textSendCode = getViewById(R.id.text_get_code);
        m_textMoney = getViewById(R.id.text_money);
        m_layoutOrder = getViewById(R.id.layout_order);
        m_viewAddSub = (NumberAddSubView) findViewById(R.id.nb_addsub_view);
        // Pre-fills the phone field with the signed-in user's mobile number, but a code must still
        // be sent before ordering.
        m_textPhone.setText(m_application.GetLocalUserInfo().m_szMobile);
        setData();

        // Both buttons recompute the total as unit price times quantity; for example, a price of
        // 12.5 and a value of 3 shows "￥37.5".
        m_viewAddSub.setOnButtonClickListenter(new NumberAddSubView.OnButtonClickListenter() {
            @Override
            public void onButtonSubClick(View view, int value) {
                m_Value = value;
                m_textMoney.setText("￥" + (float) (m_entityDetail.price * value));
            }

            @Override
            public void onButtonAddClick(View view, int value) {
                m_Value = value;
                m_textMoney.setText("￥" + (float) (m_entityDetail.price * value));
            }
        });

        m_layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ServerOrderDetailActivity.this, ServerOrgActivity.class);
                intent.putExtra("uid", m_entityDetail.authentication_Id);
                jumpActivity(intent);
            }
        });

        m_layoutOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled at once to block repeat taps; each early return below
                // turns it back on, and PostOrder turns it back on only when submission fails.
                m_layoutOrder.setEnabled(false);
                if (m_textPhone.getText().toString().trim().equals("")) {
                    toast("请填写手机号！");
                    m_layoutOrder.setEnabled(true);
                    return;
                }
                if (!CMTool.getIsMobile(m_textPhone.getText().toString().trim())) {
                    toast("手机号有误，请填写正确的手机号！");
                    m_layoutOrder.setEnabled(true);
                    return;
                }
                if (m_textCode != null) {
                    // Before any code is sent, m_szCode is "" and an empty field is rejected, so
                    // the user must request a code before ordering.
                    if (m_textCode.getText().toString().equals("") || !m_szCode.equals(m_textCode.getText().toString())) {
                        toast("请填写正确的验证码");
                        m_layoutOrder.setEnabled(true);
                        return;
                    }
                }
                // Blocks ordering if the number was edited after the code was sent, since the code
                // went to m_szMobileTemp.
                if (!m_textPhone.getText().toString().trim().equals(m_szMobileTemp)) {
                    toast("手机号改变，请重新填写手机号和验证码");
                    m_layoutOrder.setEnabled(true);
                    return;
                }
                // A negative creator id is treated as having no provider, and the order is not
                // sent.
                if (m_entityDetail.id_Creator < 0) {
                    toast("暂无服务商信息");
                    m_layoutOrder.setEnabled(true);
                    return;
                }
                PostOrder();
            }
        });

        m_textSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CMTool.CheckNetwork(ServerOrderDetailActivity.this)) {
                    toast("当前网络不可用，请检查网络设置");
                    return;
                }
                OnSendCode(SEND_CODE);
            }
        });

        // Passing true for descendants makes changes anywhere under the SMS URI trigger onChange.
        m_receiver = new SmsObserver(this, smsHandler);
        getContentResolver().registerContentObserver(SMS_INBOX, true, m_receiver);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void setData() {
        m_textServer.setText(m_entityDetail.base_Name);
        ImageLoaderUtil.defaultImage(m_imageHeader, m_entityDetail.image, R.mipmap.image_header);
        if (m_entityDetail.kindFirst != null)
            m_textType.setText(m_entityDetail.kindFirst.base_Name);
        else
            m_textType.setText("");
        // Unit price and total start equal because the quantity starts at 1.
        m_textPrice.setText("￥" + String.valueOf(m_entityDetail.price));
        m_textMoney.setText("￥" + String.valueOf(m_entityDetail.price));

        if (m_entityDetail.agencyName != null && !m_entityDetail.agencyName.equals("")) {
            m_textOrg.setText(m_entityDetail.agencyName);
        } else {
            m_textOrg.setText("暂无服务商");
        }
    }

    public void PostOrder() {
        if (m_entityDetail == null) {
            return;
        }
        // Uses the real name when it is not empty, otherwise the nickname.
        String Name = StringUtils.isEmpty(m_application.GetLocalUserInfo().m_szRealName) ? m_application.GetLocalUserInfo().m_szNickName : m_application.GetLocalUserInfo().m_szRealName;
        CMTool.progressDialogShow(this, "请稍候...", false);

        // The price is sent in cents and truncated to a long, so 12.5 becomes 1250; the quantity
        // is sent separately as m_Value.
        UtilModel.FetchMap(this, UtilHttpRequest.getIServerResource().FetchOrder(MyApplication.m_szSessionId,
                Name, m_textPhone.getText().toString().trim(),
                m_entityDetail.base_Id, m_entityDetail.base_Name,
                m_entityDetail.image,
                m_textCotent.getText().toString().trim(),
                m_entityDetail.id_Creator, m_entityDetail.authentication_Id,
                "FwService",
                (long) (m_entityDetail.price * 100), m_Value, "Android"),
                new ResultStringCallBack() {
                             @Override
                             public void onSuccess(Map<String, String> map) {
                                 if (map != null) {
                                     String statue = map.get("statue");
                                     String orderNo = map.get("orderNo");
                                     if (statue.equals("ok")) {
                                         CMTool.progressDialogDismiss();
                                         toast("提交成功，请到我订购的服务订单中查看");
                                         // A free order simply closes this screen. A paid order
                                         // closes it and opens the payment screen with the
                                         // returned order number and the total price.
                                         if (m_entityDetail.price == 0) {
                                             finish();
                                         } else {
                                             finish();

                                             Intent intent = new Intent(ServerOrderDetailActivity.this, ServerPayTypeActivity.class);
                                             m_entityDetail.order_No = orderNo;
                                             m_entityDetail.product_Name = m_entityDetail.base_Name;
                                             // The amount is unit price times quantity; for
                                             // example, 12.5 × 3 gives "37.5".
                                             intent.putExtra("money", "" + (Double.valueOf(m_entityDetail.price) * m_Value));
                                             intent.putExtra("item", m_entityDetail);
                                             intent.putExtra("isMyserverOrder", false);
                                             jumpActivity(intent);
                                         }
                                     } else if (statue.equals("exist")) {
                                         CMTool.progressDialogDismiss();
                                         toast("已经提交，请到我订购的服务订单中查看");
                                         finish();
                                     } else {
                                         CMTool.progressDialogDismiss();
                                         toast("提交失败");
                                         m_layoutOrder.setEnabled(true);
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(String message) {
                                 // On transport failure the dialog is dismissed and the button
                                 // turned back on so the user can retry.
                                 CMTool.progressDialogDismiss();
                                 m_layoutOrder.setEnabled(true);
                             }
                         }

                );
    }

    /**
     * 发送请求验证码
     *
     * @param sendCode
     */
    private void OnSendCode(String sendCode) {
        m_szMobile = m_textPhone.getText().toString().trim();
        // The number is validated before any state changes, so an invalid entry leaves the earlier
        // code and number intact.
        if (!CMTool.getIsMobile(m_szMobile)) {
            toast("请填写正确的手机号");
            return;
        }
        m_szMobileTemp = m_szMobile;
        // Produces a zero-padded value from 0000 to 9999; for example, 42 becomes "0042". It is
        // stored before the task starts so CallSendCode sends this same code.
        m_szCode = String.format("%04d", new SecureRandom().nextInt(10000));
        m_futureTask = new FutureTask<Object>(new CallSendCode(sendCode));
        new Thread(m_futureTask).start();
        // The button stays unclickable until sending fails or the countdown ends.
        m_textSendCode.setClickable(false);
        // 请求接收短信权限
        PermissionRequest.getPermissionUtil().requestReceiveSms(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful(List grantedList) {
            }

            @Override
            public void onFailure(List deniedList) {
            }
        });
        // The waiter thread spins until the future completes, then prepares a Looper so toast can
        // run on this background thread; Looper.loop in finally keeps the thread processing its
        // messages.
        new Thread() {
            @Override
            public void run() {
                while (!m_futureTask.isDone()) {
                    ;
                }
                try {
                    Looper.prepare();
                    String result = (String) m_futureTask.get();
                    // The result is the first property of the SOAP response, or "0" when there was
                    // no response, so only a reply containing "success" starts the countdown.
                    if (result.contains("success")) {
                        toast("验证码已发送至您的手机，请注意查收");
                        new UpdateUITask().execute();
                    } else {
                        toast("发送失败");
                        m_textSendCode.setClickable(true);
                    }
                } catch (Exception e) {
                    toast("发送失败");
                    m_textSendCode.setClickable(true);
                    e.printStackTrace();
                } finally {
                    Looper.loop();
                }
            }
        }.start();
    }

    // 通过子线程操作UI
    private class UpdateUITask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Counts from 60 down to 1, sleeping one second before each step, so the button shows
            // 60 through 1 and onPostExecute then restores its label.
            for (int i = 60; i != 0; i--) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(String.valueOf(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs after the last tick and makes the send button usable again.
            m_textSendCode.setClickable(true);
            m_textSendCode.setText("获取验证码");
            m_textCode.invalidate();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            m_textSendCode.setText(String.format("重新获取(%s)", values[0]));
            // When the countdown reaches 9, the code field is redrawn.
            if (values[0].equals("9")) {
                m_textCode.invalidate();
            }
            super.onProgressUpdate(values);
        }
    }

    /**
     * 获取短信
     */
    public void getSmsFromPhone() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"body"};
        // Only messages dated within the last ten minutes (600000 ms) are selected, newest first,
        // and only the first row is read.
        String where = "date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        if (null == cur)
            return;
        if (cur.moveToNext()) {
            String body = cur.getString(cur.getColumnIndex("body"));
            // The body must contain the same signature text that CallSendCode puts in the message
            // content; the field is then set to what CMTool.getNum returns for it.
            if (body != null && body.contains("济宁新动能") && m_textCode != null) {
                m_textCode.setText(CMTool.getNum(body));
            }
        }
        // 关闭游标
        cur.close();
    }

    /**
     * The context argument is not used; onChange runs through the handler given to the superclass.
     */
    class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Messages are read only when READ_SMS is granted, so without it the code must be
            // typed by hand.
            if (AndPermission.hasPermission(ServerOrderDetailActivity.this, Manifest.permission.READ_SMS)) {
                getSmsFromPhone();
            }
        }
    }

    /**
     * Runs on the FutureTask's thread: it wraps the send details in JSON, calls the service, and
     * returns its reply as text.
     */
    private class CallSendCode implements Callable<Object> {// 访问 WebService 的线程类
        String m_szSendCode = "";

        public CallSendCode(String szSendCode) {
            this.m_szSendCode = szSendCode;
        }

        @Override
        public Object call() throws Exception {
            String szJsonObject = "";
            HttpTransportSE httpTrans = new HttpTransportSE(SERVICE_URL);
            // With debug on, the transport keeps request and response dumps.
            httpTrans.debug = true;
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER12);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("UserType", 0);
                jsonObject.put("SendUserId", m_application.m_IMCImpl.GetLocalUserID());
                // SendTime is sent as an empty string.
                jsonObject.put("SendTime", "");
                jsonObject.put("ReceivePhoneNumber", m_szMobile);
                jsonObject.put("PlatForm", "Android");
                // The message text carries the locally generated code and the same signature that
                // getSmsFromPhone looks for.
                jsonObject.put("Content", "验证码：" + m_szCode + "【济宁新动能】");
                szJsonObject = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SoapObject soapObject = new SoapObject(SERVICE_NS, m_szSendCode);
            soapObject.addProperty("jsonString", szJsonObject);
            soapEnvelope.bodyOut = soapObject;
            // Serializes the envelope in the .NET style that ASMX services expect.
            soapEnvelope.dotNet = true;
            httpTrans.call(SERVICE_NS + m_szSendCode, soapEnvelope);
            if (soapEnvelope.getResponse() != null) {
                // Returns the first response property as a string; when there is no response, "0"
                // is returned, which fails the "success" check.
                return ((SoapObject) soapEnvelope.bodyIn).getProperty(0).toString();
            }
            return "0";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews so the provider stops notifying after this
        // activity is gone.
        getContentResolver().unregisterContentObserver(m_receiver);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_order;
    }
}
