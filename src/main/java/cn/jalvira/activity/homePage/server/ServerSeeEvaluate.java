/*
 * Shows the evaluation of one order. The order comes from the "item" extra, and its base_Id and
 * the session id are used to fetch the evaluation detail. On success, setData fills the order
 * number, date and category from the passed order, and the name, image, amount and ratings from
 * the fetched result. setPlatformData then adds the platform rating. Both read the first element
 * of their comment lists, so they need at least one entry. On failure, only the loading state is
 * cleared.
 */
package cn.jalvira.activity.homePage.server;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

/**
 * 服务--买家端-- 服务明细-- 评价详情查看
 */
public class ServerSeeEvaluate extends BaseActivity {
    /**
     * m_Entity holds the fetched evaluation and is replaced on success. m_model is the order
     * passed in.
     */
    private ServerListEntity m_Entity;
    private ServerListEntity m_model;
    private TextView m_textName, m_textNumber, m_textOrderTime, m_textCommentTime, m_textType, m_textMoney, m_textCommentOrder, m_textCommentPlatform;
    private ImageView m_imageHead;
    private RatingBar m_mRetingbar1, m_mRetingbar2,m_mRetingbar3;
    @Override
    protected void initVariables() {
        m_Entity = new ServerListEntity();
        // FetchDetail dereferences m_model, so this screen must be started with an "item" extra.
        m_model = getIntent().getParcelableExtra("item");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("评价详情");
        m_textName = (TextView) findViewById(R.id.text_title);
        m_mRetingbar1 = (RatingBar) findViewById(R.id.m_retingbar1);
        m_mRetingbar2 = (RatingBar) findViewById(R.id.m_retingbar2);
        m_mRetingbar3 = (RatingBar) findViewById(R.id.m_retingbar3);
        m_textNumber = (TextView) getViewById(R.id.text_number);
        m_textOrderTime = (TextView) getViewById(R.id.text_order_time);
        m_textCommentTime = (TextView) getViewById(R.id.text_comment_time);
        m_imageHead = (ImageView) getViewById(R.id.image_head);
        m_textType = (TextView) getViewById(R.id.text_type);
        m_textMoney = (TextView) getViewById(R.id.text_money);
        m_textCommentOrder = (TextView) getViewById(R.id.text_comment_order);
        m_textCommentPlatform = (TextView) getViewById(R.id.text_comment_platform);
    }

    @Override
    protected void loadData() {
        FetchDetail();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_see_evaluate;
    }

    public void FetchDetail() {
        MyApplication finalApplication = (MyApplication) getApplication();
        String szSessionId = finalApplication.m_szSessionId;
        // The passed order's base_Id is the key for the evaluation request.
        UtilModel.FetchObject(this, UtilHttpRequest.getIServerResource().FetchEvaluationDetail(m_model.base_Id,szSessionId), new ResultObjectCallBack<ServerListEntity>() {
            @Override
            public void onSuccess(ServerListEntity result) {
                m_Entity = result;
                setData();
                setPlatformData();
                updateSuccessView();
            }

            @Override
            public void onFailure(String e) {
                updateSuccessView();
            }
        });
    }

    private void setData() {
        m_textNumber.setText("订单编号：" + m_model.order_No);
        m_textOrderTime.setText("下单日期：" + CMTool.getAllTime(CMTool.getFormatedTimes(m_model.create_Date) / 1000L));
        ImageLoaderUtil.defaultImage(m_imageHead,m_Entity.orderComment.get(0).product_Pic);
        m_textName.setText(m_Entity.orderComment.get(0).service_Name);
        // The label is empty when the order has no first-level kind.
        m_textType.setText(m_model.fwService.kindFirst!=null?m_model.fwService.kindFirst.base_Name:"");
        // Amount is divided by 100.0, so 12345 shows "￥ 123.45" and 1000 shows "￥ 10.0".
        m_textMoney.setText("￥ "+m_Entity.amount/100.0+"");
        m_textCommentTime.setText("评价日期：" +CMTool.getAllTime(CMTool.getFormatedTimes(m_Entity.orderComment.get(0).comment_Date) / 1000L));

        // Bars 1 and 2 take rank1 and rank2 of the first order comment. Bar 3 is set separately
        // from the platform comments.
        m_mRetingbar1.setRating(m_Entity.orderComment.get(0).rank1);//服务
        m_mRetingbar2.setRating(m_Entity.orderComment.get(0).rank2);//买家
        m_textCommentOrder.setText(m_Entity.orderComment.get(0).note);
    }
    private void setPlatformData() {
        // The platform rating and note come from the first platformComments entry.
        m_mRetingbar3.setRating(m_Entity.platformComments.get(0).rank);//平台
        m_textCommentPlatform.setText(m_Entity.platformComments.get(0).note);
    }
}
