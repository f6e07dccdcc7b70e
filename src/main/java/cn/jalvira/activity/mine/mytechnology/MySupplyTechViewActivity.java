/*
 * Shows one technology supply record handed over by the previous screen and offers actions that
 * depend on its status. initVariables reads a TechnologyModel and a status string from the
 * launching intent. initViews uses the status to decide which of the edit and commit buttons stay
 * visible, and loadData copies the model's fields into the text views. The edit button forwards
 * the model to PostTechnologyActivity with flags derived from the status. The commit button sends
 * a network request, and on success posts the model on the default EventBus, where any
 * TechnologyModel subscriber receives it.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.TechnologyModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MySupplyTechViewActivity extends BaseActivity
{

    private TextView m_textName,m_textCommit,m_textIndustry,m_textWay,
            m_textMaturityType,m_textTransactionStatus,m_textInfoType,
            m_textDetailHint,m_textDetail;
    private RelativeLayout m_layoutInfoType,m_layoutIndustry,
            m_layoutWay,m_layoutMaturityType,m_layoutTransactionStatus;
    private LinearLayout m_layoutUpdate,m_layoutCommit;
    private ImageView m_imgCommit;
    private MyApplication m_application;
    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_view;
    }

    /**
     * Holds one of "draft", "check", "approve" or "return", the values compared in initViews and
     * in both click handlers; it is assigned only in initVariables.
     */
    private String m_szStatus;//草稿 草稿   审核中  审核中   审核通过 审核通过   审核失败  审核失败
    private TechnologyModel m_model;

    @Override
    protected void initVariables() {

        m_application = (MyApplication) getApplication();
        // Both extras must be supplied by the caller: m_szStatus is dereferenced with equals in
        // initViews, and m_model's fields are read in OnFetchPatentView.
        m_model = (TechnologyModel) getIntent().getParcelableExtra("model");
        m_szStatus = getIntent().getStringExtra("status");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("我有技术");
        m_textName = (TextView) findViewById(R.id.text_name);
        m_layoutInfoType = (RelativeLayout) findViewById(R.id.layout_info_type);
        m_textInfoType = (TextView) findViewById(R.id.text_info_type);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
        m_textWay = (TextView) findViewById(R.id.text_way);
        m_layoutMaturityType = (RelativeLayout) findViewById(R.id.layout_maturity_type);
        m_textMaturityType = (TextView) findViewById(R.id.text_maturity_type);
        m_layoutTransactionStatus = (RelativeLayout) findViewById(R.id.layout_transaction_status);
        m_textTransactionStatus = (TextView) findViewById(R.id.text_transaction_status);
        m_textDetailHint = (TextView) findViewById(R.id.text_detail_hint);
        m_textDetail = (TextView) findViewById(R.id.text_detail);

        m_textCommit = (TextView) findViewById(R.id.text_commit);
        m_imgCommit = (ImageView) getViewById(R.id.img_commit);

        m_layoutUpdate = (LinearLayout) getViewById(R.id.layout_update);
        m_layoutCommit = (LinearLayout) getViewById(R.id.layout_commit);

        // These rows are made visible here whatever the layout declares, so this screen always
        // shows the info type, industry, cooperation, maturity and trade rows.
        m_layoutInfoType.setVisibility(View.VISIBLE);
        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutWay.setVisibility(View.VISIBLE);
        m_layoutMaturityType.setVisibility(View.VISIBLE);
        m_layoutTransactionStatus.setVisibility(View.VISIBLE);


        m_textDetailHint.setText("技术概况");

        // With draft, both buttons stay and the commit button is labelled as submit; check hides
        // both buttons; approve and return hide only the commit button and leave editing
        // available. A status outside these four leaves both buttons as the layout defines them.
        if (m_szStatus.equals("draft")) {
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        }else if (m_szStatus.equals("check"))
        {
            m_layoutCommit.setVisibility(View.GONE);
            m_layoutUpdate.setVisibility(View.GONE);
            m_textCommit.setText("撤销审核");
            m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
        }else if (m_szStatus.equals("approve"))
        {
            m_layoutCommit.setVisibility(View.GONE);
        }else if (m_szStatus.equals("return"))
        {
            //驳回
            m_layoutCommit.setVisibility(View.GONE);

        }

        //我有技术编辑
        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySupplyTechViewActivity.this,
                        PostTechnologyActivity.class);

                // For example, approve gives draft=false and approve=true, while return gives
                // draft=true just like a draft; an unrecognised status adds neither extra.
                if (m_szStatus.equals("draft")) {
                    intent.putExtra("draft",true);
                }else if (m_szStatus.equals("check"))//审核中 编辑
                {
                    intent.putExtra("draft",false);

                }else if (m_szStatus.equals("approve"))//审核通过 编辑
                {
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                }else if (m_szStatus.equals("return"))//被驳回
                {
                    intent.putExtra("draft",true);
                }

                // The model goes under the "model" key so the editor starts from the fields shown
                // here.
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", m_model);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });


        m_layoutCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only draft and check send a request; for approve or return this click does
                // nothing.
                if (m_szStatus.equals("draft"))
                {
                    //草稿提交
                    m_model.m_szPublishType = "02";

                    // The request sends only the record id, so the publish type set just above
                    // reaches other code only through the model posted on success.
                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftSupply(
                            m_model.m_szID);

                    UtilModel.FetchMap(MySupplyTechViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {

                            // A reply whose "ret" is anything other than ok produces no toast and
                            // no post.
                            if (map.get("ret").equals("ok")) {
                                EventBus.getDefault().post(m_model);
                                toast("提交成功");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });

                } else if (m_szStatus.equals("check")) //撤销审查 更新我有技术
                {
                    //更新我有技术状态 更新为草稿
                    m_model.m_szPublishType = "01";
                    //技术通
                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateCGProject(
                            MyApplication.m_szSessionId,m_model.m_szID,
                            "",
                            "",
                            "","",
                            "","",
                            "",m_model.m_szPublishType);

                    // The update call above passes the session id, the record id and the new
                    // publish type, with empty strings in every other field; on an ok reply the
                    // model carrying publish type "01" is posted.
                    UtilModel.FetchMap(MySupplyTechViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {

                            if (map.get("ret").equals("ok")) {
                                EventBus.getDefault().post(m_model);
                                toast("撤销成功");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {

        OnFetchPatentView();



        updateSuccessView();
    }

    /**
     * Replaces the held model with the posted one, redraws the fields and then closes the screen.
     * Any TechnologyModel post that reaches this activity therefore ends it, including the post
     * its own commit handlers make after a successful request.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        m_model = model;
        OnFetchPatentView();
        finish();
    }

    /**
     * Reads seven fields of m_model into their views and changes no visibility, so loadData and
     * the event handler can both call it repeatedly.
     */
    private void OnFetchPatentView()
    {
        m_textName.setText(m_model.m_szTitle);

        m_textInfoType.setText(m_model.m_szInfoType);

        m_textIndustry.setText(m_model.m_szIndustry);

        m_textWay.setText(m_model.m_szCooperationType);

        m_textMaturityType.setText(m_model.m_szMaturitytype);

        m_textTransactionStatus.setText(m_model.m_szTradeType);



        m_textDetail.setText(m_model.m_szContent);
    }



}
