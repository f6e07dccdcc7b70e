/*
 * Shows one technology-demand record taken from the launching intent and offers edit and commit
 * buttons whose visibility, label and effect depend on the record's status string. initVariables
 * reads the model and status, initViews sets up the status-specific layout and click handlers, and
 * loadData then fills the text fields through OnFetchPatentView. When the server replies ok, the
 * commit handler posts the updated model on the default EventBus. The @Subscribe handler here
 * takes any such model, redraws the fields from it and closes the screen.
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
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyRequireTechViewActivity extends BaseActivity {
    private TextView m_textName;
    private RelativeLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private RelativeLayout m_layoutWay;
    private TextView m_textWay;
    private RelativeLayout m_layoutInvestmentAmounts;
    private TextView m_textInvestmentAmounts;
    private RelativeLayout m_layoutTime;
    private TextView m_textTime;
    private TextView m_textDetailHint;
    private TextView m_textDetail;
    private TextView m_textCommit;
    private ImageView m_imgCommit;
    private LinearLayout m_layoutUpdate;
    private LinearLayout m_layoutCommit;
    /**
     * Record shown, edited and committed here; it is filled from the "model" extra and replaced
     * whole when a TechnologyModel event arrives, so later clicks act on the newest copy.
     */
    private TechnologyModel m_model;
    /**
     * Used only to read the session id sent with the cancel-review request.
     */
    private MyApplication m_application;
    /**
     * Status from the "status" extra: draft, check, approve or return. It must be non-null,
     * because every branch calls equals on it.
     */
    private String m_szStatus;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_model = getIntent().getParcelableExtra("model");
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我找技术");
        m_textName = (TextView) findViewById(R.id.text_name);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
        m_textWay = (TextView) findViewById(R.id.text_way);
        m_layoutInvestmentAmounts = (RelativeLayout) findViewById(R.id.layout_investment_amounts);
        m_textInvestmentAmounts = (TextView) findViewById(R.id.text_investment_amounts);
        m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textDetailHint = (TextView) findViewById(R.id.text_detail_hint);
        m_textDetail = (TextView) findViewById(R.id.text_detail);
        m_textCommit = (TextView) findViewById(R.id.text_commit);
        m_imgCommit = (ImageView) getViewById(R.id.img_commit);
        m_layoutUpdate = (LinearLayout) getViewById(R.id.layout_update);
        m_layoutCommit = (LinearLayout) getViewById(R.id.layout_commit);

        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutWay.setVisibility(View.VISIBLE);
        m_layoutInvestmentAmounts.setVisibility(View.VISIBLE);
        m_layoutTime.setVisibility(View.VISIBLE);
        m_textDetailHint.setText("详细描述");

        // Draft keeps both buttons and gives commit its label and icon. Check hides both buttons,
        // and approve and return hide only commit. Any other status leaves both buttons visible
        // with the layout's own commit label.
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

        //编辑
        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "draft" flag is true for draft and return and false for check and approve.
                // Only approve also sets "approve", and an unrecognised status sends neither flag.
                // The model travels under the same "model" key this screen reads.
                Intent intent = new Intent(MyRequireTechViewActivity.this, FindTechnologyActivity.class);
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

                Bundle bundle = new Bundle();
                bundle.putParcelable("model", m_model);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //提交
        m_layoutCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Draft: the publish type is set to "02" locally before the request, so the model
                // posted on success carries it. The request itself sends only the record id.
                if (m_szStatus.equals("draft")) {//草稿
                    m_model.m_szPublishType = "02";
                    Call<Object> projectDraft = UtilHttpRequest.getITechnologyResources().updateDraftProject(m_model.m_szID);
                    UtilModel.FetchMap(MyRequireTechViewActivity.this, projectDraft, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            // Only a "ret" value of "ok" counts as success; any other reply is
                            // dropped without a toast.
                            if (map.get("ret").equals("ok")) {
                                // This reaches every registered TechnologyModel subscriber: this
                                // screen redraws and finishes, and MySupplyActivity maps "02" to
                                // its page index 1.
                                EventBus.getDefault().post(m_model);
                                toast("提交成功");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            toast("网络请求异常，请稍后重试！");
                        }
                    });
                } else if (m_szStatus.equals("check")) {//审核
                    // Check: "01" is stored on the model and also sent as the last argument. The
                    // six text arguments between the ids go as empty strings.
                    m_model.m_szPublishType = "01";
                    Call<Object> projectDraft = UtilHttpRequest.getITechnologyResources().updateXQTechnology(m_application.m_szSessionId,
                            m_model.m_szID,"",
                            "", "", "", "", "", m_model.m_szPublishType);
                    UtilModel.FetchMap(MyRequireTechViewActivity.this, projectDraft, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            if (map.get("ret").equals("ok")) {
                                // Same post as the draft path, but with "01", which
                                // MySupplyActivity maps to page index 0.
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

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_view;
    }

    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        this.m_model = model;
        OnFetchPatentView();
        finish();
    }


    private void OnFetchPatentView() {
        m_textName.setText(m_model.m_szTitle);
        m_textIndustry.setText(m_model.m_szIndustry);
        m_textWay.setText(m_model.m_szCooperationType);
        if (!StringUtils.isEmpty(m_model.m_szInvestment)) {
            // The dot check guards the trimming: without it a whole number such as "100" would
            // lose its zeros and read "1". A dot at index 0 also skips trimming.
            if (m_model.m_szInvestment.indexOf(".") > 0) {
                //正则表达
                m_model.m_szInvestment = m_model.m_szInvestment.replaceAll("0+?$", "");//去掉后面无用的零
                // Example: the first replace turns "12.500" into "12.5", which this replace leaves
                // alone; "12.000" becomes "12." and this replace drops the dot, giving "12". The
                // trimmed value is written back into the model, so the edit screen and later
                // events see it too.
                m_model.m_szInvestment = m_model.m_szInvestment.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
            }
            // An empty or null amount leaves the text as the layout set it.
            m_textInvestmentAmounts.setText(m_model.m_szInvestment);
        }
        // The deadline is multiplied by 1000 before formatting, and the long literal keeps the
        // product in long arithmetic, so it cannot overflow int.
        m_textTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000L));
        m_textDetail.setText(m_model.m_szContent);
    }


}
