/*
 * Shows one service-seeking requirement from the intent's "model" Parcelable, with the "status"
 * extra deciding which action rows are visible. The update row passes the model to
 * FindServiceActivity with draft and approve flags. The commit row submits a draft through
 * updateDraftProject or withdraws a pending one through updateXQService. An "ok" reply posts the
 * changed model on the default EventBus. A TechnologyModel event arriving here swaps in the new
 * model, refreshes the fields and closes the screen.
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
import cn.jalvira.utils.CMTool;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * @Title: MyRequireServiceViewActivity<br>
 * @Description: 服务查看页面<br>
 */
public class MyRequireServiceViewActivity extends BaseActivity {

    private MyApplication m_application;
    private TechnologyModel m_model;
    /**
     * Compared with equals in every branch, so the "status" extra must be present; a missing extra
     * throws NullPointerException in initViews.
     */
    private String m_szStatus;


    private TextView m_textName, m_textIndustry, m_textServiceType, m_textTime,
            m_textDetail, m_textDetailHint,m_textCommit;
    private ImageView m_imgCommit;

    private RelativeLayout m_layoutIndustry, m_layoutServiceType, m_layoutTime;
    private LinearLayout m_layoutUpdate,m_layoutCommit;


    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_model = getIntent().getParcelableExtra("model");
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {


        setTitle("我找服务");

        m_textName = (TextView) findViewById(R.id.text_name);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_layoutServiceType = (RelativeLayout) findViewById(R.id.layout_service_type);
        m_textServiceType = (TextView) findViewById(R.id.text_service_type);
        m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textDetailHint = (TextView) findViewById(R.id.text_detail_hint);
        m_textDetail = (TextView) findViewById(R.id.text_detail);
        m_textCommit = (TextView) findViewById(R.id.text_commit);
        m_imgCommit = getViewById(R.id.img_commit);
        m_layoutUpdate = getViewById(R.id.layout_update);
        m_layoutCommit = getViewById(R.id.layout_commit);

        // The layout is shared with the patent screen. Here the service-type row is shown in place
        // of the cooperation row, and the detail hint is relabelled.
        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutServiceType.setVisibility(View.VISIBLE);
        m_layoutTime.setVisibility(View.VISIBLE);
        m_textDetailHint.setText("详细描述");


        // "draft" keeps both rows and labels the commit row as submit. "check" hides both rows.
        // "approve" and "return" hide only the commit row. Any other status leaves the layout
        // defaults.
        if (m_szStatus.equals("draft")) {
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        } else if (m_szStatus.equals("check")) {
            m_layoutCommit.setVisibility(View.GONE);
            m_layoutUpdate.setVisibility(View.GONE);
            m_textCommit.setText("撤销审核");
            m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
        } else if (m_szStatus.equals("approve")) {
            m_layoutCommit.setVisibility(View.GONE);
        } else if (m_szStatus.equals("return")) {
            m_layoutCommit.setVisibility(View.GONE);
        }


        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRequireServiceViewActivity.this, FindServiceActivity.class);
                // "draft" and "return" open the editor as a draft, and "check" and "approve" as
                // non-draft. Only "approve" also sets approve=true, and an unknown status sends
                // neither flag.
                if (m_szStatus.equals("draft")) {
                    intent.putExtra("draft", true);
                } else if (m_szStatus.equals("check")) {
                    intent.putExtra("draft", false);
                } else if (m_szStatus.equals("approve")) {
                    intent.putExtra("draft", false);
                    intent.putExtra("approve", true);
                } else if (m_szStatus.equals("return")) {
                    intent.putExtra("draft", true);
                }
                Bundle b = new Bundle();
                b.putParcelable("model", m_model);
                intent.putExtras(b);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_szStatus.equals("draft")) {
                    // The patent screen marks a submitted draft "02", but this screen marks it
                    // "01" before the request. MyRequireReturnListFragment removes entries with
                    // either value once the event arrives.
                    m_model.m_szPublishType = "01";

                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftProject(m_model.m_szID);
                    UtilModel.FetchMap(MyRequireServiceViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> result) {

                            if (result.get("ret").equals("ok")) {
                                EventBus.getDefault().post(m_model);
                                toast("提交成功");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });


                } else if (m_szStatus.equals("check")) {
                    m_model.m_szPublishType = "01";

                    // Sends the session ID, the requirement ID, five empty strings and the model's
                    // publish type, which the line above has just set to "01".
                    Call<Object> call = UtilHttpRequest.getITechnologyResources().updateXQService(m_application.m_szSessionId, m_model.m_szID, "", "", "", "", "", m_model.m_szPublishType);
                    UtilModel.FetchMap(MyRequireServiceViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> result) {

                            // Only a "ret" of "ok" posts the model and toasts. Any other reply
                            // changes nothing on screen, though the model keeps its new publish
                            // type.
                            if (result.get("ret").equals("ok")) {
                                EventBus.getDefault().post(m_model);
                                toast("撤销成功");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Fields are filled from the intent model before the base class's updateSuccessView is
        // called.
        OnFetchPatentView();
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_view;
    }

    /**
     * Any TechnologyModel delivered while registered, including the one this screen's commit
     * posts, refreshes the fields and then finishes the activity.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel entity) {
        m_model = entity;
        OnFetchPatentView();
        finish();
    }

    private void OnFetchPatentView() {
        m_textName.setText(m_model.m_szTitle);
        m_textIndustry.setText(m_model.m_szIndustry);
        // The deadline is multiplied by 1000L before formatting, so for example 60 becomes 60000
        // in long arithmetic.
        m_textTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000L));
        m_textDetail.setText(m_model.m_szContent);
        // The service-type row shows m_szInfoType; unlike the patent screen, no cooperation type
        // is set here.
        m_textServiceType.setText(m_model.m_szInfoType);
    }

}
