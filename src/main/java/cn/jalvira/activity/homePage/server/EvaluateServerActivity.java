/*
 * Shows an order passed in through the intent under "item" and lets the user rate it with three
 * rating bars and two text comments, then submits them to the server. initVariables reads the
 * entity, initViews fills the header from it and wires the submit button, and a click runs
 * viladate before AddFwtEvaluation. On an "ok" reply it also finishes the activity held in the
 * static MyServerBuyOrderDetailActivity.m_activity, clears that reference and then closes itself.
 */
package cn.jalvira.activity.homePage.server;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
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

import retrofit2.Call;

public class EvaluateServerActivity extends BaseActivity {
    /**
     * Order being rated, read from the intent in initVariables; initViews dereferences it and its
     * fwService without a null check, so it must be set by then.
     */
    private ServerListEntity m_Entity;
    private TextView m_textNumber;
    private TextView m_textTime;
    private ImageView m_imageHead;
    private TextView m_textType;
    private TextView m_textMoney;
    private TextView m_textName;
    private RatingBar m_mRetingbar1;
    private RatingBar m_mRetingbar2;
    private RatingBar m_mRetingbar3;
    private EditText m_editServerComment;
    private EditText m_editPlatformComment;
    private LinearLayout m_layoutSubmit;

    @Override
    protected void initVariables() {
        m_Entity = getIntent().getParcelableExtra("item");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("订单评价");
        updateSuccessView();

        m_textNumber = (TextView) getViewById(R.id.text_number);
        m_textTime = (TextView) getViewById(R.id.text_time);
        m_imageHead = (ImageView) getViewById(R.id.image_head);
        m_textType = (TextView) getViewById(R.id.text_type);
        m_textMoney = (TextView) getViewById(R.id.text_money);
        m_textName = (TextView) findViewById(R.id.text_title);
        m_mRetingbar1 = (RatingBar) findViewById(R.id.m_retingbar1);
        m_mRetingbar2 = (RatingBar) findViewById(R.id.m_retingbar2);
        m_mRetingbar3 = (RatingBar) findViewById(R.id.m_retingbar3);
        m_editServerComment = (EditText) findViewById(R.id.edit_server_comment);
        m_editPlatformComment = (EditText) findViewById(R.id.edit_platform_comment);
        m_layoutSubmit = (LinearLayout) findViewById(R.id.layout_submit);

        m_textNumber.setText("订单编号：" + m_Entity.order_No);
        ImageLoaderUtil.defaultImage(m_imageHead, m_Entity.fwService.image);
        m_textName.setText(m_Entity.product_Name);
        // kindFirst may be absent, so the type label is set to an empty string instead of keeping
        // whatever text the layout holds.
        if(m_Entity.fwService.kindFirst != null){
            m_textType.setText(m_Entity.fwService.kindFirst.base_Name);
        }else{
            m_textType.setText("");
        }

        m_textTime.setText(CMTool.getNewsFormatedTimeNo(CMTool.getFormatedTimes(m_Entity.create_Date)));
        // amount is divided by 100.0, so it is held in hundredths: 1999 shows as "￥ 19.99" and
        // 1990 as "￥ 19.9", with no trailing zero added.
        m_textMoney.setText("￥ " + String.valueOf(m_Entity.amount / 100.0));
        m_layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viladate()){
                    AddFwtEvaluation();
                }
            }
        });
    }

    /**
     * Returns false with the same prompt if either comment box is empty, checking the service
     * comment first; the rating bars are not checked, so a rating of 0 can still be submitted.
     */
    private boolean viladate(){
        if(StringUtils.isEmpty(m_editServerComment)){
            toast("请输入评价内容");
            return false;
        }else if(StringUtils.isEmpty(m_editPlatformComment)){
            toast("请输入评价内容");
            return false;
        }
        return true;
    }

    /**
     * Nothing is fetched here; every field shown comes from the intent entity.
     */
    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 提交订单评价
     */
    private void AddFwtEvaluation(){
        MyApplication localApp = (MyApplication) getApplication();
        String m_szSessionId = localApp.m_szSessionId;

        String szServerComment = StringUtils.getEditText(m_editServerComment);
        String szPlatformComment = StringUtils.getEditText(m_editPlatformComment);
        // Ratings are truncated to whole numbers before sending, so 3.5 stars is sent as "3".
        String szRetingbar1 = ((int) m_mRetingbar1.getRating()) + "";
        String szRetingbar2 = ((int) m_mRetingbar2.getRating()) + "";
        String szRetingbar3 = ((int) m_mRetingbar3.getRating()) + "";

        // The dialog opened here is dismissed on each path below: null map, any "ret" value, and
        // onFailure.
        CMTool.progressDialogShow(this, "请稍候...", false);

        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        // Arguments interleave ratings and comments in the order bar1, bar2, service comment,
        // bar3, platform comment.
        Call<Object> result = iServerResource.EvaluateOrder(m_szSessionId, m_Entity.base_Id, szRetingbar1,szRetingbar2,szServerComment,szRetingbar3,szPlatformComment);
        UtilModel.FetchMap(this, result, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> mapData) {
                if (mapData == null) {
                    CMTool.progressDialogDismiss();
                    toast("提交失败");
                } else {
                    // The "ret" value picks the outcome: "ok" closes the screens, "exist" means
                    // this order was already evaluated, and any other value is shown as a failed
                    // submit.
                    String szResult = mapData.get("ret");
                    CMTool.progressDialogDismiss();
                    if (szResult.equals("ok")) {
                        toast("评论成功");
                        // The static reference is set to null after finishing, so later checks of
                        // it here see null.
                        if (MyServerBuyOrderDetailActivity.m_activity != null) {
                            MyServerBuyOrderDetailActivity.m_activity.finish();
                            MyServerBuyOrderDetailActivity.m_activity = null;
                        }
                        finish();
                    } else if (szResult.equals("exist")) {
                        toast("您已评论，不能再次评论");
                    } else {
                        toast("提交失败");
                    }
                }
            }

            @Override
            public void onFailure(String strErrorMsg) {
                // A failure only closes the dialog; the form stays filled so the user can submit
                // again.
                CMTool.progressDialogDismiss();
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_evaluate_server;
    }
}
