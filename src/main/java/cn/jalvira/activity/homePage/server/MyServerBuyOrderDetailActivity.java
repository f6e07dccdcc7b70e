/*
 * Shows one bought service order, received as the "item" parcelable, and turns its three status
 * strings (order, pay, comment) into a state label and at most two footer buttons. initVariables
 * reads the entity. initViews binds the views and calls SetData, which renders the fields and
 * picks one status branch. A button either opens another screen with the same entity, or goes
 * through confirm and PutStatus to ask the server for a new status triple. After a successful
 * update PutStatus patches the local entity and calls SetData again, so the screen re-renders
 * without reloading the order.
 */
package cn.jalvira.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

/**
 * 我买到的服务订单详情（"item"为订单）：按订单、付款、评价状态显示状态和可做的操作——付款、取消订单、
 * 确认服务、确认收到退款、评价、查看评价；联系卖家。评价提交后EvaluateServerActivity结束本界面。
 */
public class MyServerBuyOrderDetailActivity extends BaseActivity {

    /**
     * Static reference assigned in initVariables; each new instance overwrites it and nothing in
     * this class clears it.
     */
    public static Activity m_activity;
    private TextView m_textNumber, m_textState, m_textCompany, m_textTitle, m_textType, m_textMoney, m_textTotalMoney,
            m_textBenefitType, m_textNeedPay, m_textTime, m_textRemain, m_textCancle, m_textPay;
    /**
     * Every method reads this entity. PutStatus changes its status fields in place, so a later
     * SetData always sees the latest local state.
     */
    private ServerListEntity m_entityDetail;
    private LinearLayout m_layoutContanct, m_layoutFoot;
    private RelativeLayout m_layoutOrg;
    private MyApplication m_application;
    private ImageView m_imageHead;


    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // All later code dereferences this entity without a null check, so callers must always
        // supply the "item" extra.
        m_entityDetail = getIntent().getParcelableExtra("item");
        m_activity = this;
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("订单详情");
        m_textNumber = getViewById(R.id.text_number);
        m_textState = getViewById(R.id.text_state);
        m_textCompany = getViewById(R.id.text_company);
        m_textTitle = getViewById(R.id.text_title);
        m_imageHead = getViewById(R.id.image_head);
        m_textType = getViewById(R.id.text_type);
        m_textMoney = getViewById(R.id.text_money);
        m_layoutContanct = getViewById(R.id.layout_contanct);
        m_textTotalMoney = getViewById(R.id.text_total_money);
        m_textBenefitType = getViewById(R.id.text_benefit_type);
        m_textNeedPay = getViewById(R.id.text_need_pay);
        m_textTime = getViewById(R.id.text_time);
        m_textRemain = getViewById(R.id.text_remain);
        m_textCancle = getViewById(R.id.text_cancle);
        m_textPay = getViewById(R.id.text_pay);
        m_layoutFoot = getViewById(R.id.layout_foot);
        m_layoutOrg = getViewById(R.id.layout_org);
        // Runs only after every view is bound, because SetData writes to all of them.
        SetData();

        m_layoutContanct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 联系卖家需要登录
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(MyServerBuyOrderDetailActivity.this, LoginActvity.class));
                } else {
                    // The order's id_Creator is the contact target, reached only after the login
                    // check above.
                    CMTool.jumpContact(MyServerBuyOrderDetailActivity.this, m_entityDetail.id_Creator);
                }
            }
        });
        // 点服务一栏打开所订服务的详情
        m_layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates only when the order carries a nested service with a non-empty base_Id;
                // otherwise the tap does nothing.
                if (m_entityDetail.fwService != null && !StringUtils.isEmpty(m_entityDetail.fwService.base_Id)) {
                    Intent intent = new Intent(MyServerBuyOrderDetailActivity.this, ServerDetailActivity.class);
                    intent.putExtra("serverid", m_entityDetail.fwService.base_Id);
                    jumpActivity(intent);
                }
            }
        });
    }

    /**
     * Writes the entity into the views and rebuilds the footer. It is called again after each
     * status change, so it must not assume the buttons are in their layout defaults.
     */
    private void SetData() {
        m_textNumber.setText("订单号：" + m_entityDetail.order_No);
        // Seller name prefers the authentication record's base_Name and falls back to agencyName.
        if (m_entityDetail.sysAuthentication != null && !StringUtils.isEmpty(m_entityDetail.sysAuthentication.base_Name)) {
            m_textCompany.setText(m_entityDetail.sysAuthentication.base_Name);
        } else {
            m_textCompany.setText(m_entityDetail.agencyName);
        }
        if (m_entityDetail.fwService != null) {
            ImageLoaderUtil.defaultImage(m_imageHead, m_entityDetail.fwService.image);
        }
        m_textTitle.setText(m_entityDetail.product_Name);
        // Type label order: the nested service's first-level kind name, then kind1, else an empty
        // string.
        if (m_entityDetail.fwService != null && m_entityDetail.fwService.kindFirst != null
                && !StringUtils.isEmpty(m_entityDetail.fwService.kindFirst.base_Name)) {
            m_textType.setText(m_entityDetail.fwService.kindFirst.base_Name);
        } else if (!StringUtils.isEmpty(m_entityDetail.kind1)) {
            m_textType.setText(m_entityDetail.kind1);
        } else {
            m_textType.setText("");
        }
        m_textBenefitType.setText(m_entityDetail.prefer_Info);
        // 价格、金额以分为单位
        m_textMoney.setText("￥ " + m_entityDetail.price / 100.0 + "");
        // Division by 100.0 yields a double, so a stored 1990 shows as "￥ 19.9" and 2000 as "￥
        // 20.0".
        m_textTotalMoney.setText("￥ " + m_entityDetail.amount / 100.0 + "");
        // The amount to pay repeats amount; prefer_Info is only shown as text and is never
        // subtracted.
        m_textNeedPay.setText("￥ " + m_entityDetail.amount / 100.0 + "");
        // The parsed creation time is divided by 1000 before it is formatted.
        m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_entityDetail.create_Date) / 1000));

        // Hides both buttons and shows the footer before branching, so nothing from a previous
        // render remains. Each branch then re-shows what it needs, and the final states hide the
        // footer again.
        m_textPay.setVisibility(View.GONE);
        m_textCancle.setVisibility(View.GONE);
        m_layoutFoot.setVisibility(View.VISIBLE);
        // Exact triples are tested before the broader order_Status checks. For example, 3/5/1 must
        // reach "查看评价" before the plain "3" branch would hide the footer. Triple 1/1/0 means
        // awaiting payment.
        if (status("1", "1", "0")) {
            m_textState.setText("待付款");
            showButton(m_textPay, "立即付款", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyServerBuyOrderDetailActivity.this, MyServerPayTypeActivity.class);
                    intent.putExtra("item", m_entityDetail);
                    jumpActivity(intent);
                }
            });
            // After confirmation this requests 4/1/0. On success the re-render misses 4/4/0 and
            // lands in the order_Status "4" branch, "交易关闭".
            showButton(m_textCancle, "取消订单", confirm("确定取消付款？", "4", "1", "0"));
        } else if (status("2", "2", "0")) {
            m_textState.setText("待确认服务");
            // Confirming service requests 3/5/0, which re-renders as "订单成功" with the evaluate
            // button.
            showButton(m_textPay, "确认服务", confirm("确认已收到服务？", "3", "5", "0"));
        } else if (status("2", "3", "0")) {
            m_textState.setText("已申请退款");
            // Acknowledging the refund requests 4/4/0, which re-renders as "退款成功" with no footer.
            showButton(m_textPay, "已收到退款", confirm("确认已收到退款？", "4", "4", "0"));
        } else if (status("3", "5", "0")) {
            m_textState.setText("订单成功");
            // The evaluation is done on the other screen; comment_Status is not changed by this
            // class.
            showButton(m_textPay, "评价订单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyServerBuyOrderDetailActivity.this, EvaluateServerActivity.class);
                    intent.putExtra("item", m_entityDetail);
                    jumpActivity(intent);
                }
            });
        } else if (status("3", "5", "1")) {
            m_textState.setText("交易完成");
            showButton(m_textPay, "查看评价", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyServerBuyOrderDetailActivity.this, ServerSeeEvaluate.class);
                    intent.putExtra("item", m_entityDetail);
                    jumpActivity(intent);
                }
            });
        } else if ("3".equals(m_entityDetail.order_Status)) {
            m_textState.setText("交易完成");
            m_layoutFoot.setVisibility(View.GONE);
        } else if (status("4", "4", "0")) {
            m_textState.setText("退款成功");
            m_layoutFoot.setVisibility(View.GONE);
        } else if ("4".equals(m_entityDetail.order_Status)) {
            m_textState.setText("交易关闭");
            m_layoutFoot.setVisibility(View.GONE);
        } else {
            m_layoutFoot.setVisibility(View.GONE);
        }
    }

    /**
     * Calls equals on the expected literal, so a null status field fails the match instead of
     * throwing.
     */
    private boolean status(String order, String pay, String comment) {
        return order.equals(m_entityDetail.order_Status) && pay.equals(m_entityDetail.pay_Status)
                && comment.equals(m_entityDetail.comment_Status);
    }

    /**
     * The same two TextViews are reused on every render; setOnClickListener replaces any listener
     * from the previous render.
     */
    private void showButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    /**
     * 先确认，再把订单改成给定的订单、付款、评价状态
     */
    private View.OnClickListener confirm(final String title, final String orderStatus, final String payStatus,
                                         final String commentStatus) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyServerBuyOrderDetailActivity.this);
                builder.setTitle(title);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The order id is read from the entity when the user taps; the status
                        // triple was fixed when the button was built. The negative button has no
                        // listener and only closes the dialog.
                        PutStatus(m_entityDetail.base_Id, orderStatus, payStatus, commentStatus);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        };
    }

    @Override
    protected void loadData() {
        // No request is made: the screen works only from the passed entity, so loading just
        // switches to the content view.
        updateSuccessView();

    }

    private void PutStatus(String id, final String orderStatus, final String payStatus, final String commentStatus) {
        // The progress dialog cannot be cancelled; the success path with a map and onFailure both
        // dismiss it.
        CMTool.progressDialogShow(this, "请稍候...", false);
        IServerResource resource = UtilHttpRequest.getIServerResource();
        UtilModel.FetchMap(this, resource.PutStatus(id, orderStatus, payStatus, commentStatus, m_application.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (null != map) {
                    String value = map.get("ret");
                    CMTool.progressDialogDismiss();
                    if (value.equals("ok")) {
                        // The local triple is patched only for the four known transitions. For
                        // example, requesting 3/5/0 sets the entity to 3/5/0, and SetData then
                        // shows "订单成功". Any other triple gets no toast and no field change,
                        // although SetData still runs.
                        if (orderStatus.equals("4") && "1".equals(payStatus) && "0".equals(commentStatus)) {
                            toast("取消成功");
                            m_entityDetail.order_Status = "4";//状态
                            m_entityDetail.pay_Status = "1";
                            m_entityDetail.comment_Status = "0";
                        } else if (orderStatus.equals("2") && "3".equals(payStatus) && "0".equals(commentStatus)) {
                            toast("申请成功");
                            m_entityDetail.order_Status = "2";//状态
                            m_entityDetail.pay_Status = "3";
                            m_entityDetail.comment_Status = "0";
                        } else if (orderStatus.equals("3") && "5".equals(payStatus) && "0".equals(commentStatus)) {
                            toast("确认成功");
                            m_entityDetail.order_Status = "3";//状态
                            m_entityDetail.pay_Status = "5";
                            m_entityDetail.comment_Status = "0";
                        } else if (orderStatus.equals("4") && "4".equals(payStatus) && "0".equals(commentStatus)) {
                            toast("确认成功");
                            m_entityDetail.order_Status = "4";//状态
                            m_entityDetail.pay_Status = "4";
                            m_entityDetail.comment_Status = "0";
                        }
                        // Re-renders from the patched entity so the state label and buttons follow
                        // the new status.
                        SetData();
                    } else {
                        // When ret is not "ok" the entity is left unchanged and only the failure
                        // toast for the matching transition is shown.
                        if (orderStatus.equals("4") && "1".equals(payStatus) && "0".equals(commentStatus)) {
                            toast("取消失败");
                        } else if (orderStatus.equals("2") && "3".equals(payStatus) && "0".equals(commentStatus)) {
                            toast("申请失败");
                        } else if (orderStatus.equals("3") && "5".equals(payStatus) && "0".equals(commentStatus)) {
                            toast("确认失败");
                        } else if (orderStatus.equals("4") && "4".equals(payStatus) && "0".equals(commentStatus)) {
                            toast("确认失败");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A network failure only closes the dialog: no message is shown and the order is
                // unchanged.
                CMTool.progressDialogDismiss();
            }
        });
    }
}
