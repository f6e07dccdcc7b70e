/*
 * Shows the details of one service order and lets the user choose how to pay for it, then asks the
 * server to charge it. initVariables reads the order and the red-packet parameters from the
 * launching Intent, with Alipay preselected; initViews fills in the order text and wires the four
 * payment rows and the pay button. loadData then loads the wallet balance into m_textBalance.
 * Pressing pay disables the button, shows a progress dialog and calls FetchIsPayPassword, whose
 * callbacks close the dialog and may re-enable the button.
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
import cn.jalvira.interfaces.IMyWealth;
import cn.jalvira.interfaces.IRedbagResource;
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

public class MyServerPayTypeActivity extends BaseActivity {

    private MyApplication m_application;
    /**
     * One generator shared by every instance; it feeds randomString when building order codes.
     */
    private static SecureRandom random = new SecureRandom();
    public static PopupWindow m_menuWindow;
    /**
     * Holds the selected payment method as one of the four constants below (0 to 3). The click
     * handlers keep it in step with m_szChannel and the check-mark images.
     */
    private short m_sSetType = 0;
    private TextView m_textCompany, m_textTitle, m_textType, m_textNumber, m_textMoney, m_textBalance;
    private RelativeLayout m_layoutRemainder, m_layoutBankCard, m_layoutWechat, m_layoutAlipay;
    private ImageView m_viewRemainder, m_viewBankCard, m_viewWechat, m_viewAlipay, m_userHeader;
    private String m_szChannel;
    private TextView m_btnPay;
    private boolean m_isPayOK = false;//是否支付成功
    /**
     * Payment method codes stored in m_sSetType: 0 wallet balance, 1 bank card, 2 WeChat, 3
     * Alipay.
     */
    final int REMAINDER_MONEY = 0;
    final int BANK_MONEY = 1;
    final int WX_MONEY = 2;
    final int ALIPAY_MONEY = 3;
    private ServerListEntity m_Entity;
    private String m_szMoney, m_szRemark, m_szNickName;
    private int m_nCount;
    private boolean m_bIsgroup;
    private long m_ulFriendID, m_ulGroupID;
    /**
     * Wallet balance from the last successful FetchMoney call; it stays null until that call
     * returns a non-empty list.
     */
    private Double m_szBalance;

    @Override
    protected void initVariables() {
        setTitle("选择支付方式");

        m_application = (MyApplication) getApplication();
        m_Entity = getIntent().getParcelableExtra("item");
        Intent intent = getIntent();
        // The entity amount is in fen, so dividing by 100.0 gives yuan as text, e.g. amount 1250
        // gives "12.5".
        m_szMoney = String.valueOf(m_Entity.amount / 100.0);
        m_szRemark = intent.getStringExtra("remark");
        m_szNickName = intent.getStringExtra("nickname");
        // Missing extras fall back to one item, a group target and ids of 0.
        m_nCount = intent.getIntExtra("count", 1);
        m_bIsgroup = intent.getBooleanExtra("isgroup", true);
        m_ulFriendID = intent.getLongExtra("friendid", 0);
        m_ulGroupID = intent.getLongExtra("groupid", 0);
        // Alipay is the starting choice, matching the channel string set on the next line.
        m_sSetType = ALIPAY_MONEY;//默认支付宝支付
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
        m_textBalance =  getViewById(R.id.text_balance);
        m_userHeader = getViewById(R.id.image_head);
        // The header image, company name and type all come from the parcelable order read in
        // initVariables.
        ImageLoaderUtil.defaultImage(m_userHeader, m_Entity.fwService.image);//设置头像
        // When no authentication record is attached, a placeholder is shown instead of the company
        // name.
        if (m_Entity.sysAuthentication != null)
            m_textCompany.setText(m_Entity.sysAuthentication.base_Name);
        else
            m_textCompany.setText("暂无");
        m_textTitle.setText(m_Entity.product_Name);
        if (m_Entity.fwService.kindFirst != null)
            m_textType.setText(m_Entity.fwService.kindFirst.base_Name);
        else
            m_textType.setText("");
        m_textNumber.setText("订单号：" + m_Entity.order_No);
        m_textMoney.setText("￥ " + m_szMoney);
        // Each payment row sets both the method code and the channel string sent to the server,
        // then checks its own image and unchecks the other three.
        m_layoutRemainder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_sSetType = REMAINDER_MONEY;
                m_szChannel = "remainder";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_checked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
            }
        });
        m_layoutBankCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_sSetType = BANK_MONEY;
                m_szChannel = "upacp";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_checked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
            }
        });
        m_layoutWechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_sSetType = WX_MONEY;
                m_szChannel = "wx";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_checked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_unchecked);
            }
        });
        m_layoutAlipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_sSetType = ALIPAY_MONEY;
                m_szChannel = "alipay";
                m_viewRemainder.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewBankCard.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewWechat.setImageResource(R.mipmap.ic_pay_unchecked);
                m_viewAlipay.setImageResource(R.mipmap.ic_pay_checked);
            }
        });
        m_btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The balance is read back from the text FetchMoney wrote; fbalance and fmoney are
                // parsed here but not compared.
                Float fbalance = Float.parseFloat(m_textBalance.getText().toString().trim());//余额
                Float fmoney = Float.parseFloat(m_szMoney);
                // Choosing the wallet balance only shows a notice, so no request is sent for that
                // method from this button.
                if (m_sSetType == REMAINDER_MONEY) {
                    toast("创业券支付暂时不能使用");
                } else {
                    // The button is disabled and greyed before the request starts, which blocks a
                    // second tap; the failure callbacks below restore it.
                    m_btnPay.setClickable(false);
                    m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn_ban);
                    CMTool.progressDialogShow(MyServerPayTypeActivity.this, "正在付款，请稍等...", false);
                    FetchIsPayPassword();
                }


            }
        });

    }

    /**
     * Sends the charge request for the selected method. The wallet branch uses GetPayCharge with
     * the amount, channel and red-packet fields; every other method uses GetMoneyCharge with the
     * existing order number.
     */
    private void FetchIsPayPassword() {
        // Converts the yuan string back to fen by multiplying by 100 and truncating, e.g. "12.5"
        // becomes 1250.
        int nMoney = (int) (Float.parseFloat(m_szMoney) * 100);//转成分单位
        long time = new Date().getTime();
        // Order code is the current time in milliseconds followed by seven random base-32
        // characters.
        String szOrderCode = time + randomString(7);
        if (m_sSetType == REMAINDER_MONEY) {
            IRedbagResource service = UtilHttpRequest.getIRedbagResource();
            // The fixed integer 4 and the two fixed text labels go into the request together with
            // the amount, session, channel and red-packet details.
            UtilModel.FetchMap(this, service.GetPayCharge(nMoney, m_application.m_szSessionId, "济宁新动能红包", 4, szOrderCode, "济宁新动能红包"
                    , m_szChannel, m_szRemark, m_nCount, m_ulFriendID, m_ulGroupID, m_szNickName), new ResultStringCallBack() {

                @Override
                public void onSuccess(Map<String, String> parems) {
                    String info = parems.get("ret");
                    // Only a "ret" value of "ok" counts as success. That case closes the dialog,
                    // notifies subscribers and closes this screen; any other value shows a failure
                    // notice and re-enables the button.
                    if (info.equals("ok")) {
                        CMTool.progressDialogDismiss();
                        // Posts the paid amount with code 10 on the default EventBus for
                        // subscribers elsewhere in the app.
                        EventBus.getDefault().post(new EventBaseModel(m_szMoney,10));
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
                public void onFailure(String errorMessage) {
                    toast("支付失败！");
                    CMTool.progressDialogDismiss();
                    m_btnPay.setClickable(true);
                    m_btnPay.setBackgroundResource(R.drawable.shape_logout_btn);
                }
            });
        } else {
            //获取支付宝和微信支付订单号
            String szType = "";
            // Only WeChat and Alipay set a type code; any other selection leaves szType as an
            // empty string.
            if (m_sSetType == WX_MONEY) {
                szType = "21";//支付宝和微信支付类型不一样
            } else if (m_sSetType == ALIPAY_MONEY) {
                szType = "32";
            }
            IRedbagResource service = UtilHttpRequest.getIRedbagResource();
            // The "2" and the type code are passed with the order number shown on screen.
            UtilModel.FetchMap(this, service.GetMoneyCharge(m_Entity.order_No, szType, "2"), new ResultStringCallBack() {

                @Override
                public void onSuccess(Map<String, String> parems) {
                    String info = parems.get("ret");

                    // Both outcomes of a successful reply close the progress dialog. When "ret" is
                    // absent, the whole map is first converted to JSON text.
                    if (info == null) {
                        try {
                            String data = new JSONObject(parems).toString();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        CMTool.progressDialogDismiss();
                    } else {
                        CMTool.progressDialogDismiss();

                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    // A failed request closes the dialog and makes the button clickable again,
                    // without restoring its normal background.
                    CMTool.progressDialogDismiss();
                    m_btnPay.setClickable(true);
                }
            });

        }
    }

    /**
     * Shows a one-button alert titled with a fixed prompt, using msg as its message.
     */
    public void showMsg(String msg, String first, String content) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MyServerPayTypeActivity.this);
        dialog.setMessage(msg);
        dialog.setTitle("提示");
        dialog.setPositiveButton("确定", null);
        dialog.create().show();
    }

    @Override
    protected void loadData() {
        // Loads the balance shown next to the wallet option, then calls GetRedbagLimite on the
        // application's m_IMCImpl.
        FetchMoney();

        m_application.m_IMCImpl.GetRedbagLimite();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    // 获取当前余额
    private void FetchMoney() {
        IMyWealth service = UtilHttpRequest.getIMyWealth();
        // Takes the sum from the first wallet entity returned. An empty result leaves the balance
        // text and view state unchanged.
        MyWealthViewModel.FetchMyMoney(this, service.FetchMyMoney(m_application.m_szSessionId), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List objects) {
                if (!StringUtils.isEmpty(objects)) {
                    List<MyWealthEntity> listEntity = new ArrayList<MyWealthEntity>();
                    listEntity.addAll(objects);
                    m_szBalance = listEntity.get(0).sum;
                    // Formats with exactly two decimals, e.g. 3.5 becomes "3.50".
                    DecimalFormat df = new DecimalFormat("######0.00");
                    m_textBalance.setText(df.format(m_szBalance));
                    updateSuccessView();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // The success view is shown even when the balance request fails, so the screen is
                // not left in its loading state.
                updateSuccessView();
            }
        });
    }


    //    生成字符串
    public static String randomString(int length) {
        // 130 random bits written in base 32 give at most 26 characters, and the first length of
        // them are kept.
        return new BigInteger(130, random).toString(32).substring(0, length);
    }

    @Override
    public int getMainLayout() {
        return R.layout.layout_server_paytype;
    }
}
