/*
 * Lets the user create or edit a service listing with a name, industry fields and a detail text,
 * then either save it as a draft or publish it. Each field is edited in a separate screen started
 * for a result, and onActivityResult writes the returned text into the matching m_szSet* string
 * and its label. A Save or Post tap copies those strings into a TechnologyModel, turns the
 * comma-separated industries into a JSON array, validates the model and sends it through
 * updateCGService. On an "ok" reply the model gets a deadline stamp, is posted on the default
 * EventBus and the screen closes.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.TechnologyModel;
import cn.jalvira.viewModel.UtilModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostServiceActivity extends BaseActivity {

    private LinearLayout m_LayoutSave, m_LayoutPost;
    private RelativeLayout m_layoutName, m_layoutIndustry, m_layoutDetail;
    private TextView m_TextName, m_TextIndustry, m_textDetail;

    /**
     * Working values shown in the labels and read on submit. They start empty rather than null, so
     * the split and length checks on submit work before anything is chosen.
     */
    private String m_szSetIndustry = "", m_szSetName = "", m_szSetDetail = "";
    /**
     * Server id returned by the first successful create. Once it is non-empty, addCGPatent routes
     * further submits to updateCGPatent with this id.
     */
    private String m_szId = "";

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell which editor
     * returned.
     */
    private final static int FLAG_CHOOSE_NAME = 1;
    private final static int FLAG_CHOOSE_DETAIL = 3;
    private final static int FLAG_CHOOSE_INDUSTRY = 7;
    private TechnologyModel m_model;
    private MyApplication m_application;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        Intent intent = getIntent();
        // Non-null only when an existing listing is opened for editing; initViews relies on it
        // having been read here.
        m_model = intent.getParcelableExtra("model");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我有服务");

        m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
        m_TextName = (TextView) findViewById(R.id.text_name);
        m_TextIndustry = (TextView) findViewById(R.id.text_industry);
        m_textDetail = (TextView) findViewById(R.id.text_detail);
        m_LayoutSave = (LinearLayout) getViewById(R.id.layout_save);
        m_LayoutPost = (LinearLayout) getViewById(R.id.layout_post);

        // With a model, the screen runs in edit mode: fields are prefilled and submits mutate
        // m_model and keep its id. Without one, it builds fresh models and creates a new listing.
        if (m_model != null)
            UpdatePatentInfo();
        else
            InitListeners();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void InitListeners() {
        m_layoutName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PostServiceActivity.this,
                        TechSetTextActivity.class);
                // SET_TEXT passes the current value so the editor opens prefilled, and the edited
                // value comes back under the same key.
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this,
                        TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_DETAIL);
                intent.putExtra("SET_TEXT", m_szSetDetail);
                startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutIndustry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this,
                        SetIndustryTopActivity.class);
                // Passes the current comma-separated selection so the picker can show it
                // preselected.
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TechnologyModel mod = new TechnologyModel();
                mod.m_szType = "我有服务";
                mod.m_szTitle = m_szSetName;
                // For example, "A,B" becomes [{"industry1":"A"},{"industry1":"B"}]. An empty
                // selection would give a single entry with an empty name, but addCGPatent rejects
                // an empty industry before sending.
                String[] arrIndus = m_szSetIndustry.split(",");
                JSONArray jsonArrayIndu = new JSONArray();
                for (String temp : arrIndus) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("industry1", temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayIndu.put(jsonObject);
                }
                mod.m_szIndustryJson = jsonArrayIndu.toString();
                mod.m_szIndustry = m_szSetIndustry;
                mod.m_szContent = m_szSetDetail;
                // "01" marks a draft and "02" a publish; addCGPatent chooses its success toast by
                // this value.
                mod.m_szPublishType = "01";
                addCGPatent(mod);
            }
        });

        m_LayoutPost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TechnologyModel mod1 = new TechnologyModel();
                mod1.m_szType = "我有服务";
                mod1.m_szTitle = m_szSetName;
                String[] arrIndus = m_szSetIndustry.split(",");
                JSONArray jsonArrayIndu = new JSONArray();
                for (String temp : arrIndus) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("industry1", temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayIndu.put(jsonObject);
                }
                mod1.m_szIndustryJson = jsonArrayIndu.toString();
                mod1.m_szIndustry = m_szSetIndustry;
                mod1.m_szContent = m_szSetDetail;
                mod1.m_szPublishType = "02";
                addCGPatent(mod1);
            }
        });
    }

    /**
     * Creates a listing unless a server id is already known. In that case it delegates to
     * updateCGPatent, so a repeated submit updates the same listing instead of creating another.
     */
    private void addCGPatent(final TechnologyModel model) {
        if (m_szId.length() > 0) {
            model.m_szID = m_szId;
            updateCGPatent(model);
            return;
        }
        // Checks run in order and stop at the first failure with a toast. The title must be 1 to
        // 25 chars (String.length counts UTF-16 units), the industry must be non-empty, and the
        // detail must be at least 20 chars, so 19 is rejected and 20 passes.
        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
            return;
        }
        if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        }
        if (model.m_szContent.length() < 20) {
            toast("详细描述最少输入20字以上！");
            return;
        }
        // Both buttons are disabled while the request runs so a double tap cannot send twice; each
        // callback re-enables them.
        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);

        UtilModel.FetchMap(
                this,
                UtilHttpRequest
                        .getITechnologyResources()
                        .updateCGService(
                                MyApplication.m_szSessionId,
                                model.m_szID,
                                model.m_szTitle,
                                model.m_szIndustryJson,
                                model.m_szContent,
                                model.m_szPublishType
                        ),new ResultStringCallBack() {

                    @Override
                    public void onSuccess(Map<String, String> resultModel) {
                        m_LayoutSave.setClickable(true);
                        m_LayoutPost.setClickable(true);
                        // Only an "ok" ret closes the screen. Any other ret leaves it open with
                        // the buttons usable again and no message shown.
                        if (resultModel.get("ret").equals("ok")) {
                            // Keeps the returned id both in the field and in the model, so the
                            // posted event carries it and later submits update instead of create.
                            m_szId = resultModel.get("id");
                            model.m_szID = m_szId;
                            postEvent(model);
                            if (model.m_szPublishType.equals("01"))
                                toast("已保存为草稿");
                            else
                                toast("发布成功");

                            // Closing here happens after the event is posted, so subscribers see
                            // the model before this screen goes away.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        m_LayoutSave.setClickable(true);
                        m_LayoutPost.setClickable(true);
                        toast("网络请求异常，请稍后重试！");
                    }
                }
        );
    }

    private void postEvent(TechnologyModel model) {
        try {
            // Formats one year from now as a date and parses it back, which drops the time of day.
            // The deadline is therefore local midnight of that day, in Unix seconds. If parsing
            // fails, the current time in seconds is used instead.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            model.m_ulDeadlinedate = df.parse(df.format(cal.getTime())).getTime() / 1000;
        } catch (ParseException e) {
            model.m_ulDeadlinedate = new Date().getTime() / 1000;
            e.printStackTrace();
        }
        // Subscribers elsewhere receive the saved model, including its id and deadline.
        EventBus.getDefault().post(model);
    }

    /**
     * Copies the passed model into the working strings and labels before installing the edit-mode
     * listeners, so the editors open with the stored values.
     */
    private void UpdatePatentInfo() {
        // 填充页面数据
        m_szSetName = m_model.m_szTitle;
        m_szSetDetail = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_TextName.setText(m_model.m_szTitle);
        m_textDetail.setText(m_model.m_szContent);
        m_TextIndustry.setText(m_model.m_szIndustry);
        InitUpdateListeners();
    }

    private void InitUpdateListeners() {
        m_layoutName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PostServiceActivity.this,
                        TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this,
                        TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_DETAIL);
                intent.putExtra("SET_TEXT", m_szSetDetail);
                startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutIndustry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostServiceActivity.this,
                        SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode writes into m_model itself rather than a new object, so its existing
                // m_szID goes to the server unchanged.
                m_model.m_szType = "我有服务";
                m_model.m_szTitle = m_szSetName;
                String[] arrIndus = m_szSetIndustry.split(",");
                JSONArray jsonArrayIndu = new JSONArray();
                for (String temp : arrIndus) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("industry1", temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayIndu.put(jsonObject);
                }
                m_model.m_szIndustryJson = jsonArrayIndu.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                m_model.m_szContent = m_szSetDetail;
                m_model.m_szPublishType = "01";
                updateCGPatent(m_model);
            }
        });

        m_LayoutPost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_model.m_szType = "我有服务";
                m_model.m_szTitle = m_szSetName;
                String[] arrIndus = m_szSetIndustry.split(",");
                JSONArray jsonArrayIndu = new JSONArray();
                for (String temp : arrIndus) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("industry1", temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayIndu.put(jsonObject);
                }
                m_model.m_szIndustryJson = jsonArrayIndu.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                m_model.m_szContent = m_szSetDetail;
                m_model.m_szPublishType = "02";
                updateCGPatent(m_model);
            }
        });
    }

    /**
     * Uses the same validation rules and endpoint as addCGPatent. It does not store a returned id
     * and shows one update message for both draft and publish.
     */
    private void updateCGPatent(final TechnologyModel model) {
        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
            return;
        }
        if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        }
        if (model.m_szContent.length() < 20) {
            toast("详细描述最少输入20字以上！");
            return;
        }
        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);

        UtilModel.FetchMap(
                this,
                UtilHttpRequest
                .getITechnologyResources()
                .updateCGService(
                        MyApplication.m_szSessionId,
                        model.m_szID,
                        model.m_szTitle,
                        model.m_szIndustryJson,
                        model.m_szContent,
                        model.m_szPublishType
                ),new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> stringStringMap) {
                        m_LayoutSave.setClickable(true);
                        m_LayoutPost.setClickable(true);
                        // As with create, a non-"ok" ret keeps the screen open without a message.
                        if (stringStringMap.get("ret").equals("ok")) {
                            postEvent(model);

                            toast("更新成功");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        m_LayoutSave.setClickable(true);
                        m_LayoutPost.setClickable(true);
                        toast("网络请求异常，请稍后重试！");
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result code 100 from any child screen sends the user to login and closes this screen. It
        // is checked before the request code, so it applies to all three editors.
        if (resultCode == 100) {
            Intent intentLogin = new Intent(PostServiceActivity.this, LoginActvity.class);
            startActivity(intentLogin);
            finish();
            return;
        }
        if (requestCode == FLAG_CHOOSE_NAME) {
            // A cancelled or otherwise non-OK result returns early, leaving the previous value and
            // label unchanged.
            if (resultCode != RESULT_OK) {
                return;
            }
            if (intent != null) {
                m_szSetName = intent.getStringExtra("SET_TEXT");
                m_TextName.setText(m_szSetName);
            }
        }
        if (requestCode == FLAG_CHOOSE_DETAIL) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (intent != null) {
                m_szSetDetail = intent.getStringExtra("SET_TEXT");
                m_textDetail.setText(m_szSetDetail);
            }
        }
        if (requestCode == FLAG_CHOOSE_INDUSTRY) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (intent != null) {
                // The picker returns names joined by commas, for example "A,B", which the submit
                // handlers split again.
                m_szSetIndustry = intent.getStringExtra("SET_INDUSTRY_TOP");
                m_TextIndustry.setText(m_szSetIndustry);
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_post_service;
    }
}
