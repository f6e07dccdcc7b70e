/*
 * Shows one service order and lets the user choose how to pay it, then sends a charge request for
 * the chosen option. initVariables reads the order and payment details from the launching Intent
 * and preselects option 3 with channel "alipay". initViews fills the order views and wires four
 * option rows that each set the numeric type, its channel string and the checked icons. loadData
 * fetches the balance shown on screen. The pay button locks itself, shows a progress dialog and
 * calls FetchIsPayPassword, which sends one of two requests depending on m_sSetType; their
 * callbacks dismiss the dialog and, on some outcomes, unlock the button.
 */
package cn.jalvira.activity.homePage.server;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.MyWealthEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.MyWealthViewModel;
import cn.jalvira.viewModel.UtilModel;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 描述：选择支付方式
 */
public class ServerPayTypeActivity extends BaseActivity {

    public static PopupWindow m_menuWindow;
    /**
     * Holds the sum of the first wealth entry and is set only by a successful FetchMoney, so it
     * stays null until then.
     */
    private Double m_szBalance;
    private TextView m_textCompany, m_textTitle, m_textType, m_textNumber, m_textMoney, m_textBalance;
    private RelativeLayout m_layoutRemainder, m_layoutBankCard, m_layoutWechat, m_layoutAlipay;
    private ImageView m_viewRemainder, m_viewBankCard, m_viewWechat, m_viewAlipay;
    private TextView m_btnPay;
    private ServerListEntity m_Entity;
    private MyApplication m_application;
    /**
     * Selected option: 0 balance, 1 bank card, 2 WeChat, 3 Alipay, matching the row comments
     * below; the click listeners always change it together with m_szChannel.
     */
    private short m_sSetType = 0;
    private String m_szChannel;

    private boolean m_isPayOK = false;
    /**
     * Decides where the amount comes from; it defaults to true when the Intent has no such extra.
     */
    private boolean m_isMyserverOrder = false;
    /**
     * Amount in yuan as text; both the pay click and FetchIsPayPassword parse it as a float.
     */
    private String m_szMoney;
    private String m_szRemark, m_szNickName;
    private int m_nCount;
    private boolean m_bIsgroup;
    /**
     * Both ids default to 0 when the extras are missing and are passed only to the balance charge
     * request.
     */
    private long m_ulFriendID, m_ulGroupID;
    private ImageView m_userHeader;

    @Override
    protected void initVariables() {
        setTitle("选择支付方式");
        m_application = (MyApplication) getApplication();
        // initViews reads this entity's fields, so the launching Intent must carry an "item"
        // extra.
        m_Entity = getIntent().getParcelableExtra("item");
        m_isMyserverOrder = getIntent().getBooleanExtra("isMyserverOrder", true);
        Intent intent = getIntent();
        if (m_isMyserverOrder) {
            // The entity amount is in cents, so 12345 becomes "123.45".
            m_szMoney = String.valueOf(m_Entity.m_dAmount / 100.0);
        } else {
            m_szMoney = intent.getStringExtra("money");
        }
        m_szRemark = intent.getStringExtra("remark");
        m_szNickName = intent.getStringExtra("nickname");
        m_nCount = intent.getIntExtra("count", 1);
        m_bIsgroup = intent.getBooleanExtra("isgroup", true);
        m_ulFriendID = intent.getLongExtra("friendid", 0);
        m_ulGroupID = intent.getLongExtra("groupid", 0);
        // Starts on the same type/channel pair that the Alipay row sets when clicked.
        m_sSetType = 3;
        m_szChannel = "alipay";
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textCompany = (TextView) findViewById(R.id.text_company);
        m_textTitle = (TextView) findViewById(R.id.text_title);
        m_textType = (TextView) findViewById(R.id.text_type);
        m_textNumber = (TextView) findViewById(R.id.text_number);
        m_textMoney = (TextView) findViewById(R.id.text_money);

        m_layoutRemainder = (RelativeLayout) findViewById(R.id.layout_remainder);
        m_layoutBankCard = (RelativeLayout) findViewById(R.id.layout_bank_card);
        m_layoutWechat = (RelativeLayout) findViewById(R.id.layout_wechat);
        m_layoutAlipay = (RelativeLayout) findViewById(R.id.layout_alipay);

        m_viewRemainder = (ImageView) findViewById(R.id.image_remainder);
        m_viewBankCard = (ImageView) findViewById(R.id.image_bank_card);
        m_viewWechat = (ImageView) findViewById(R.id.image_wechat);
        m_viewAlipay = (ImageView) findViewById(R.id.image_alipay);
        m_btnPay = (TextView) findViewById(R.id.btn_pay);
        m_textBalance = (TextView) getViewById(R.id.text_balance);

        m_userHeader = (ImageView) getViewById(R.id.image_head);
        ImageLoaderUtil.defaultImage(m_userHeader, m_Entity.image);

        m_textCompany.setText(m_Entity.agencyName);
        m_textTitle.setText(m_Entity.product_Name);
        // kindFirst may be absent, in which case the type label is cleared rather than left at its
        // layout text.
        if (m_Entity.kindFirst != null) {
            m_textType.setText(m_Entity.kindFirst.base_Name);
        } else {
            m_textType.setText("");
        }
        m_textNumber.setText("订单号：" + m_Entity.order_No);
        m_textMoney.setText("￥ " + m_szMoney);

        //余额支付
        m_layoutRemainder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row sets a type used for branching and a channel string that is sent only
                // with the balance charge request, then resets all four icons so that just one
                // shows as checked.
                m_sSetType = 0;
                m_szChannel = "remainder";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_checked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
            }
        });

        //银联支付
        m_layoutBankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_sSetType = 1;
                m_szChannel = "upacp";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_checked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
            }
        });

        //微信支付
        m_layoutWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_sSetType = 2;
                m_szChannel = "wx";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_checked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
            }
        });

        //支付宝支付
        m_layoutAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_sSetType = 3;
                m_szChannel = "alipay";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_checked);
            }
        });

        //确认支付
        m_btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Float fBalance = Float.parseFloat(m_textBalance.getText().toString().trim());
                Float fMoney = Float.parseFloat(m_szMoney);
                // Option 0 only shows a toast; every other option locks the button and shows the
                // progress dialog before the request is sent.
                if (m_sSetType == 0) {
                    toast("创业券支付暂时不能使用");
                } else {
                    // The button stays unclickable until a callback unlocks it, which blocks a
                    // second submission while a request is pending.
                    m_btnPay.setClickable(false);
                    m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn_ban);
                    CMTool.progressDialogShow(ServerPayTypeActivity.this, "正在付款，请稍等...", false);

                    FetchIsPayPassword();
                }
            }
        });
    }

    private void FetchIsPayPassword() {
        // Converts yuan to cents as an int; the cast truncates toward zero, so "12.5" becomes
        // 1250.
        int fMoney = (int) (Float.parseFloat(m_szMoney) * 100);
        // The millisecond timestamp followed by seven random base-32 characters forms the
        // identifier sent with the balance charge.
        String str = new Date().getTime() + randomString(7);

        if (m_sSetType == 0) {//余额
            UtilModel.FetchMap(this, UtilHttpRequest.getIRedbagResource().GetPayCharge(fMoney
                            , MyApplication.m_szSessionId
                            , "示例平台红包"
                            , 4, str, "示例平台红包", m_szChannel, m_szRemark, m_nCount, m_ulFriendID, m_ulGroupID, m_szNickName),
                    new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> resultMap) {
                            String ret = resultMap.get("ret");
                            // Only a ret of "ok" counts as success: the amount is posted with code
                            // 10 on EventBus and the screen closes. Any other value restores the
                            // button's click and look.
                            if (ret.equals("ok")) {
                                CMTool.progressDialogDismiss();
                                EventBus.getDefault().post(new EventBaseModel(m_szMoney, 10));
                                finish();
                                toast("支付成功！");
                            } else {
                                toast("支付失败！");
                                CMTool.progressDialogDismiss();
                                m_btnPay.setClickable(true);
                                m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            toast("支付失败！");
                            CMTool.progressDialogDismiss();
                            m_btnPay.setClickable(true);
                            m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);
                        }
                    });
        } else {//微信和支付宝
            // Picks a channel code from the selected type; type 1 matches neither branch and sends
            // an empty code.
            String channel = "";
            if (m_sSetType == 2) {//微信
                channel = "21";
            } else if (m_sSetType == 3) {//支付宝
                channel = "32";
            }

            // This request identifies the payment by the order number rather than by the amount,
            // together with the channel code and the fixed value "2".
            UtilModel.FetchMap(this, UtilHttpRequest.getIRedbagResource().GetMoneyCharge(m_Entity.order_No, channel, "2"), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> resultMap) {
                    String ret = resultMap.get("ret");
                    // A response without ret is serialized to JSON; both branches only dismiss the
                    // dialog and leave the button locked.
                    if (ret == null) {
                        try {
                            String jsonPingpp = new JSONObject(resultMap).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CMTool.progressDialogDismiss();
                    } else {
                        CMTool.progressDialogDismiss();
                    }
                }

                @Override
                public void onFailure(String error) {
                    CMTool.progressDialogDismiss();
                    // Restores clicking but keeps the disabled background set by the pay click.
                    m_btnPay.setClickable(true);
                }
            });

        }
    }

    /**
     * Only msg is applied; the title "提示" and the button text "确定" are fixed, and the button has
     * no listener.
     */
    public void showMsg(String msg, String title, String posiButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public int getMainLayout() {
        return R.layout.layout_server_paytype;
    }

    @Override
    protected void loadData() {
        //获取余额
        FetchMoney();
        //红包限制
        m_application.m_IMCImpl.GetRedbagLimite();
    }

    private void FetchMoney() {
        MyWealthViewModel.FetchMyMoney(this,
                UtilHttpRequest.getIMyWealth().FetchMyMoney(MyApplication.m_szSessionId),
                new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List resultEntity) {
                        // Only the first entry's sum is shown, with two decimals, e.g. 3.5 becomes
                        // "3.50". An empty list changes nothing and skips updateSuccessView, while
                        // a failure still calls it.
                        if (!StringUtils.isEmpty(resultEntity)) {
                            List<MyWealthEntity> list = new ArrayList<>();
                            list.addAll(resultEntity);
                            m_szBalance = list.get(0).sum;
                            DecimalFormat df2 = new DecimalFormat("######0.00");
                            m_textBalance.setText(df2.format(m_szBalance));
                            updateSuccessView();
                        }
                    }

                    @Override
                    public void onFailure(String failure) {
                        updateSuccessView();
                    }
                });
    }

    /**
     * A single generator shared by every randomString call.
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * 130 random bits printed in base 32 give at most 26 digits, or fewer when the leading bits
     * are zero. The first length characters are kept, so a length beyond the printed length
     * throws.
     */
    public static String randomString(int length) {
        return new BigInteger(130, random).toString(32).substring(0, length);
    }

}
