/*
 * Shows one patent supply record handed over in the launching Intent and offers only the actions
 * its status allows. initVariables reads the Parcelable model and the status string. initViews
 * wires the views and uses the status to choose the footer buttons, their label and their icon.
 * loadData copies the model's fields into the text views. The update button opens
 * PostPatentActivity with the model and flags derived from the status. The commit button sends a
 * submit or withdraw request, and on an "ok" reply it posts the changed model on the default
 * EventBus. A TechnologyModel event delivered back here redraws the fields and closes the screen.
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
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.TechnologyModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MySupplyPatentViewActivity extends BaseActivity {
    private TextView m_textName;
    private RelativeLayout m_layoutPatentID;
    private TextView m_textPatentID;
    private RelativeLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private RelativeLayout m_layoutWay;
    private TextView m_textWay;
    private RelativeLayout m_layoutPatentType;
    private TextView m_textPatentType;
    private RelativeLayout m_layoutTransactionStatus;
    private TextView m_textTransactionStatus;
    private TextView m_textDetailHint;
    private TextView m_textDetail;
    private TextView m_textCommit;
    private ImageView m_imgCommit;
    private LinearLayout m_layoutUpdate;
    private LinearLayout m_layoutCommit;

    private MyApplication m_application;

    /**
     * The record being shown. The commit handlers change its publish type in place, and a
     * TechnologyModel event replaces it.
     */
    private TechnologyModel m_model;

    /**
     * The status key from the Intent: "draft", "check", "approve" or "return". It is dereferenced
     * with equals and no null check, so the launcher must always supply it.
     */
    private String m_szStatus;

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getApplication();
        // The record must arrive as the "model" Parcelable extra, because OnFetchPatentView reads
        // its fields with no null check.
        m_model = getIntent().getParcelableExtra("model");
        m_szStatus = getIntent().getStringExtra("status");
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        //标题
        setTitle("我有专利");

        m_textName = (TextView)findViewById(R.id.text_name);
        //专利编号
        m_layoutPatentID = (RelativeLayout)findViewById(R.id.layout_patentid);
        m_textPatentID = (TextView)findViewById(R.id.text_patentid);
        //适用领域
        m_layoutIndustry = (RelativeLayout)findViewById(R.id.layout_industry);
        m_textIndustry = (TextView)findViewById(R.id.text_industry);
        //合作方式
        m_layoutWay = (RelativeLayout)findViewById(R.id.layout_way);
        m_textWay = (TextView)findViewById(R.id.text_way);
        //技术类型
        m_layoutPatentType = (RelativeLayout)findViewById(R.id.layout_patent_type);
        m_textPatentType = (TextView)findViewById(R.id.text_patent_type);
        //交易状态
        m_layoutTransactionStatus = (RelativeLayout)findViewById(R.id.layout_transaction_status);
        m_textTransactionStatus = (TextView)findViewById(R.id.text_transaction_status);
        //技术概况
        m_textDetailHint = (TextView)findViewById(R.id.text_detail_hint);
        //技术概况内容
        m_textDetail = (TextView)findViewById(R.id.text_detail);

        //上架
        m_textCommit = (TextView)findViewById(R.id.text_commit);
        //更改底部按钮图片
        m_imgCommit = (ImageView)getViewById(R.id.img_commit);
        //更改发布按钮
        m_layoutUpdate = (LinearLayout)getViewById(R.id.layout_update);
        //发布/修改按钮
        m_layoutCommit = (LinearLayout)getViewById(R.id.layout_commit);

        //以下字段均可见
        m_layoutPatentID.setVisibility(View.VISIBLE);//专利编号
        // activity_my_technology_view is shared with the service screen, which turns on only the
        // industry row; this screen makes all five rows visible.
        m_layoutIndustry.setVisibility(View.VISIBLE);//适用领域
        m_layoutWay.setVisibility(View.VISIBLE);//合作方式
        m_layoutPatentType.setVisibility(View.VISIBLE);//技术类型
        m_layoutTransactionStatus.setVisibility(View.VISIBLE);//交易状态
        m_textDetailHint.setText("技术概况");//说明

        // Draft keeps both buttons and relabels commit as submit. Check hides both buttons,
        // although it still sets the withdraw label and icon. Approve and return hide only commit,
        // so the record can still be edited. Any other status leaves the layout as it is.
        if(m_szStatus.equals("draft")){
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        }else if(m_szStatus.equals("check")){
            m_layoutCommit.setVisibility(View.GONE);
            m_layoutUpdate.setVisibility(View.GONE);
            m_textCommit.setText("撤销审核");
            m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
        }else if(m_szStatus.equals("approve")){
            m_layoutCommit.setVisibility(View.GONE);
        }else if(m_szStatus.equals("return")){
            m_layoutCommit.setVisibility(View.GONE);
        }

        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySupplyPatentViewActivity.this, PostPatentActivity.class);
                // Draft and return both open the editor with draft=true. Check and approve pass
                // draft=false, and approve also adds approve=true. An unrecognised status sends
                // neither flag.
                if(m_szStatus.equals("draft")){
                    intent.putExtra("draft", true);
                }
                else if(m_szStatus.equals("check")){
                    intent.putExtra("draft", false);
                }
                else if(m_szStatus.equals("approve")){
                    intent.putExtra("draft", false);
                    intent.putExtra("approve", true);
                }
                else if(m_szStatus.equals("return")){
                    intent.putExtra("draft", true);
                }
                // The editor receives the same record under the "model" key that this screen was
                // given.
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
                // Only draft and check have a commit action; for any other status this click does
                // nothing.
                if (m_szStatus.equals("draft")) {
                    // The publish type is changed on the local model before the request is sent,
                    // so it stays changed even if the request fails. The list fragment removes a
                    // posted model whose type is "02" or "01".
                    m_model.m_szPublishType = "02";
                    ITechnologyResource resource = UtilHttpRequest.getITechnologyResources();
                    Call<Object> call1 = resource.updateDraftSupply(m_model.m_szID);
                    UtilModel.FetchMap(MySupplyPatentViewActivity.this, call1, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            // Only an explicit "ok" under "ret" posts the model and shows a toast;
                            // any other reply gives no feedback.
                            if (map.get("ret").equals("ok")) {
                                // Posting m_model reaches every registered TechnologyModel
                                // subscriber, such as this activity's onEventMainThread and the
                                // list fragment, which matches the record by m_szID.
                                EventBus.getDefault().post(m_model);
                                toast("提交成功");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });
                }else if (m_szStatus.equals("check")) {
                    // Withdrawing from review marks the model with publish type "01" before the
                    // request.
                    m_model.m_szPublishType = "01";
                    ITechnologyResource resource = UtilHttpRequest.getITechnologyResources();
                    // Sends the session id, the record id and seven empty strings for the other
                    // fields, so the publish type is the only field that carries a value.
                    Call<Object> call = resource.updateCGPatent(MyApplication.m_szSessionId, m_model.m_szID, "", "", "", "", "", "", "", m_model.m_szPublishType);
                    UtilModel.FetchMap(MySupplyPatentViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            if(map.get("ret").equals("ok")){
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
     * Receives any posted TechnologyModel, including the one this screen posts after a successful
     * commit. It redraws from the new model and then closes the screen, returning the user to the
     * previous one.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel patentInfoModel){
        m_model = patentInfoModel;
        OnFetchPatentView();
        finish();
    }

    /**
     * Fills the seven text views straight from m_model's fields. It runs from loadData and again
     * from the event handler.
     */
    private void OnFetchPatentView() {
        m_textName.setText(m_model.m_szTitle);//名称
        m_textPatentID.setText(m_model.m_szPatentnum);//专利编号
        m_textIndustry.setText(m_model.m_szIndustry);//适用领域
        m_textWay.setText(m_model.m_szCooperationType);//合作方式

        m_textPatentType.setText(m_model.m_szTradeType);//交易类型
        m_textTransactionStatus.setText(m_model.m_szInfoType);//交易状态

        m_textDetail.setText(m_model.m_szContent);//发明专利等的概况内容
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_view;
    }
}
