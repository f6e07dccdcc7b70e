/*
 * Shows one service order, handed in as a ServerListEntity under the "item" Intent extra, as a
 * read-only detail screen. initVariables takes the entity, initViews binds every view and then
 * calls SetData, and SetData writes the order fields into the views and picks the status label,
 * action texts and footer visibility from the entity's three status strings. PutStatus sends a
 * status change to the server. On an "ok" reply it copies the new status codes into the same
 * entity and calls SetData again, so the screen follows the entity without a reload. The static
 * m_activity field holds the latest instance.
 */
package cn.jalvira.activity.homePage.server;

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

public class MyServerReceiveOrderDetailActivity extends BaseActivity {

    /**
     * Assigned in initVariables, so it points at whichever instance of this screen was initialised
     * last.
     */
    public static MyServerReceiveOrderDetailActivity m_activity;
    private TextView m_textNumber, m_textState, m_textCompany, m_textTitle, m_textType, m_textMoney, m_textTotalMoney,
            m_textBenefitType, m_textNeedPay, m_textTime, m_textRemain, m_textCancle, m_textPay;
    /**
     * Set once from the Intent and changed only by PutStatus. SetData and the click handlers read
     * it, so the "item" extra must be present or they throw NullPointerException.
     */
    private ServerListEntity m_entityDetail;
    private LinearLayout m_layoutContanct, m_layoutFoot;
    private RelativeLayout m_layoutOrg;
    private MyApplication m_application;
    private ImageView m_imageHead;


    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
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
        // SetData writes into the views found above, so it has to run after every getViewById
        // assignment.
        SetData();

        // A user who is not logged in goes to the login screen. Otherwise the contact screen opens
        // for the order's create_id.
        m_layoutContanct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(MyServerReceiveOrderDetailActivity.this, LoginActvity.class));
                } else {
                    CMTool.jumpContact(MyServerReceiveOrderDetailActivity.this, m_entityDetail.create_id);
                }
            }
        });
        m_layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void SetData() {
        m_textNumber.setText("订单号：" + m_entityDetail.order_No);
        m_textCompany.setText(m_entityDetail.agencyName);
        // fwService is dereferenced here, so every entity shown needs a non-null fwService.
        ImageLoaderUtil.defaultImage(m_imageHead, m_entityDetail.fwService.image);
        m_textTitle.setText(m_entityDetail.product_Name);
        // An empty or null kind1 is written as an empty string, so a re-run of SetData never
        // leaves an older value in place.
        if (!StringUtils.isEmpty(m_entityDetail.kind1)) {
            m_textType.setText(m_entityDetail.kind1);
        } else {
            m_textType.setText("");
        }
        m_textBenefitType.setText(m_entityDetail.prefer_Info);
        // price and amount are held in hundredths and divided by 100.0 into a double. For example,
        // 12345 shows as "￥ 123.45" and 100 shows as "￥ 1.0".
        m_textMoney.setText("￥ " + m_entityDetail.price / 100.0 + "");
        m_textTotalMoney.setText("￥ " + m_entityDetail.amount / 100.0 + "");
        // The amount to pay shows the same value as the total amount.
        m_textNeedPay.setText("￥ " + m_entityDetail.amount / 100.0 + "");
        // The value from getFormatedTimes is divided by 1000 before getAllTime formats it for
        // display.
        m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_entityDetail.create_Date) / 1000));
        // Branches are chosen by order/pay/comment status: 1/1/0, 2/2/0, 2/3/0, then any order
        // "3", then any order "4". The non-short-circuit & runs all three equals calls, so none of
        // the three status fields may be null. A combination that matches no branch leaves the
        // state text and button visibility as they were before.
        if (m_entityDetail.order_Status.equals("1") & m_entityDetail.pay_Status.equals("1") & m_entityDetail.comment_Status.equals("0")) {
            m_textState.setText("等待买家付款");
            m_textPay.setText("提醒买家付款");
            // The action text is set, but this branch hides the button, the cancel text and the
            // whole footer.
            m_textPay.setVisibility(View.GONE);
            m_textCancle.setVisibility(View.GONE);
            m_layoutFoot.setVisibility(View.GONE);
            m_textPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } else if (m_entityDetail.order_Status.equals("2") & m_entityDetail.pay_Status.equals("2") & m_entityDetail.comment_Status.equals("0")) {
            m_textState.setText("等待买家确认");
            m_textPay.setText("提醒确认服务");
            m_textPay.setVisibility(View.GONE);
            m_textCancle.setVisibility(View.GONE);
            m_layoutFoot.setVisibility(View.GONE);
            m_textPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (m_entityDetail.order_Status.equals("2") & m_entityDetail.pay_Status.equals("3") & m_entityDetail.comment_Status.equals("0")) {
            m_textState.setText("待退款");
            m_textPay.setVisibility(View.GONE);
            m_textCancle.setVisibility(View.GONE);
            m_layoutFoot.setVisibility(View.GONE);
            m_textPay.setText("拒绝退款");
            m_textCancle.setText("同意退款");
            m_textPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            m_textCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (m_entityDetail.order_Status.equals("3")) {
            if (m_entityDetail.order_Status.equals("3") & m_entityDetail.pay_Status.equals("5") & m_entityDetail.comment_Status.equals("0")) {
                m_textState.setText("等待买家评价");
                m_textPay.setText("提醒买家评价");
                m_textPay.setVisibility(View.GONE);
                m_layoutFoot.setVisibility(View.GONE);
                m_textCancle.setVisibility(View.GONE);
                m_textPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (m_entityDetail.order_Status.equals("3") & m_entityDetail.pay_Status.equals("5") & m_entityDetail.comment_Status.equals("1")) {
                m_textState.setText("交易完成");
                m_textPay.setText("查看评价");
                m_textPay.setVisibility(View.GONE);
                // This is the only branch that makes the footer visible.
                m_layoutFoot.setVisibility(View.VISIBLE);
                m_textCancle.setVisibility(View.GONE);
                m_textPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the whole entity on under the same "item" key this screen reads.
                        Intent intent = new Intent(MyServerReceiveOrderDetailActivity.this, ServerSeeEvaluate.class);
                        intent.putExtra("item", m_entityDetail);
                        jumpActivity(intent);
                    }
                });
            } else {
                m_textState.setText("交易完成");
                m_textPay.setVisibility(View.GONE);
                m_layoutFoot.setVisibility(View.GONE);
                m_textCancle.setVisibility(View.GONE);
                m_textPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } else if (m_entityDetail.order_Status.equals("4")) {
            m_textState.setText("交易关闭");
            m_textPay.setText("删除订单");
            m_textPay.setVisibility(View.GONE);
            m_layoutFoot.setVisibility(View.GONE);
            m_textCancle.setVisibility(View.GONE);
            m_textPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


    }

    @Override
    protected void loadData() {
        // There is nothing to fetch, because the data arrives in the Intent, so this only switches
        // to the loaded view.
        updateSuccessView();

    }

    /**
     * Shows a non-cancelable progress dialog, then sends the order id, the three status codes and
     * the session id. Both callbacks dismiss the dialog on their paths.
     */
    private void PutStatus(String id, final String orderStatus, final String payStatus, final String commentStatus) {
        CMTool.progressDialogShow(this, "请稍候...", false);
        IServerResource resource = UtilHttpRequest.getIServerResource();
        UtilModel.FetchMap(this, resource.PutStatus(id, orderStatus, payStatus, commentStatus, m_application.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (null != map) {
                    String value = map.get("ret");
                    CMTool.progressDialogDismiss();
                    // On "ok", four status combinations are recognised and each copies its codes
                    // into the entity. For example, "4","1","0" makes the entity 4/1/0, and
                    // SetData then takes the order "4" branch. Any other combination leaves the
                    // entity unchanged, but SetData still runs.
                    if (value.equals("ok")) {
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
                        SetData();
                    } else {
                        // A reply other than "ok" shows a message only for the same four
                        // combinations and leaves the entity and the screen unchanged.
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
                CMTool.progressDialogDismiss();
            }
        });
    }
}
