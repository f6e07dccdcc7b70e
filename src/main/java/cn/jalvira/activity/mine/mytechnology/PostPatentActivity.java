/*
 * Screen for entering a patent listing and sending it to the server, either as a new record or as
 * an edit of the TechnologyModel passed in under the "model" extra. Each row opens a picker or
 * text editor with startActivityForResult, and onActivityResult copies the returned value into a
 * working field and its TextView. The Save and Post buttons build a model from those working
 * fields; they differ only in m_szPublishType, "01" or "02". The model goes to addCGPatent for a
 * new record or to updateCGPatent for an edit. Both methods validate it, disable both buttons
 * while the request runs and, on "ok", broadcast the model on EventBus and finish. Type and state
 * are kept twice, as display text and as a short code, and UpdatePatentInfo and onActivityResult
 * keep each pair in step.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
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

/**
 * Runs in one of two modes, chosen once in initViews. With no model extra it is in create mode;
 * with a model extra it is in edit mode. The mode decides which set of listeners is installed, and
 * so which request path Save and Post take.
 */
public class PostPatentActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult compares them with requestCode to
     * send each returned value to the right field, so they must stay distinct.
     */
    private static final int FLAG_CHOOSE_NAME = 1;
    private static final int FLAG_CHOOSE_PATENT_ID = 2;
    private static final int FLAG_CHOOSE_TECHNOLOGY_OVERVIEW = 3;
    private static final int FLAG_CHOOSE_WAY = 4;
    private static final int FLAG_CHOOSE_TYPE = 5;
    private static final int FLAG_CHOOSE_STATE = 6;
    private static final int FLAG_CHOOSE_INDUSTRY = 7;

    /**
     * Tappable rows, one per form field, and each one opens its own picker or editor when tapped.
     */
    private RelativeLayout m_layoutName;

    private RelativeLayout m_layoutPatentId;

    private RelativeLayout m_layoutTechnicalOverview;

    private RelativeLayout m_layoutWay;

    private RelativeLayout m_layoutType;

    private RelativeLayout m_layoutState;

    private RelativeLayout m_layoutIndustry;

    /**
     * Show the current value of each field; onActivityResult and UpdatePatentInfo set them.
     */
    private TextView m_TextName;

    private TextView m_TextPatentId;

    private TextView m_textTechnicalOverview;

    private TextView m_TextIndustry;

    private TextView m_TextWay;

    private TextView m_TextType;

    private TextView m_TextState;

    /**
     * Working values read by the Save and Post listeners. They start empty, so a fresh form fails
     * validation until filled. Industry and way hold comma-separated text, and type and state hold
     * the display label.
     */
    private String m_szSetName = "";
    private String m_szSetPatentID = "";
    private String m_szSetTechOverview = "";
    private String m_szSetWay = "";
    private String m_szSetType = "";
    private String m_szSetState = "";
    /**
     * Short codes for type and state, sent to their pickers. They stay -1 until a picker returns a
     * code or UpdatePatentInfo matches the stored label. -1 is also the value getShortExtra falls
     * back to when the result lacks the key.
     */
    private short m_sSetType = -1;
    private short m_sSetState = -1;
    private String m_szSetIndustry = "";

    /**
     * Server id of a record created on this screen; it stays empty until addCGPatent gets one
     * back.
     */
    private String m_szId = "";

    private LinearLayout m_LayoutSave;
    private LinearLayout m_LayoutPost;
    /**
     * Record being edited; it stays null in create mode.
     */
    private TechnologyModel m_model;

    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_post_patent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // getParcelableExtra returns null when the caller sent no "model", and that null selects
        // create mode in initViews.
        m_model = (TechnologyModel) getIntent().getParcelableExtra("model");
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        setTitle("我有专利");
        m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        m_layoutPatentId = (RelativeLayout) findViewById(R.id.layout_patent_id);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
        m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
        m_layoutState = (RelativeLayout) findViewById(R.id.layout_state);
        m_layoutTechnicalOverview = (RelativeLayout) findViewById(R.id.layout_technical_overview);
        m_TextName = (TextView) findViewById(R.id.text_name);
        m_TextPatentId = (TextView) findViewById(R.id.text_patent_id);
        m_TextIndustry = (TextView) findViewById(R.id.text_industry);
        m_TextWay = (TextView) findViewById(R.id.text_way);
        m_TextType = (TextView) findViewById(R.id.text_type);
        m_TextState = (TextView) findViewById(R.id.text_state);
        m_LayoutSave = (LinearLayout) getViewById(R.id.layout_save);
        m_LayoutPost = (LinearLayout) getViewById(R.id.layout_post);
        m_textTechnicalOverview = (TextView) findViewById(R.id.text_technical_overview);
        // Edit mode first copies m_model into the fields and views and then installs the update
        // listeners. Create mode installs listeners at once. Both paths wire every row, so each
        // row works in either mode.
        if (m_model != null) {
            UpdatePatentInfo();
        } else {
            InitListeners();
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Create-mode wiring. The seven row listeners match the ones in InitUpdateListeners exactly.
     * Only Save and Post differ: each tap builds a fresh TechnologyModel and goes through
     * addCGPatent.
     */
    private void InitListeners() {

        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                // The short SET_TYPE tells the text editor which field it edits. The text comes
                // back as SET_TEXT.
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutPatentId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_ID);
                intent.putExtra("SET_TEXT", m_szSetPatentID);
                startActivityForResult(intent, FLAG_CHOOSE_PATENT_ID);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_OVERVIEW);
                intent.putExtra("SET_TEXT", m_szSetTechOverview);
                startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, SetPatentTypeActivity.class);
                // Type sends its short code, not its label, under SET_TYPE; the reply comes back
                // under SET_PATENT_TYPE.
                intent.putExtra("SET_TYPE", m_sSetType);
                startActivityForResult(intent, FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, SetTransactionStatusActivity.class);
                // State likewise sends its short code; the reply comes back under SET_STATUS_TYPE.
                intent.putExtra("SET_TYPE", m_sSetState);
                startActivityForResult(intent, FLAG_CHOOSE_STATE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, SetIndustryTopActivity.class);
                // Industry is sent under GET_INDUSTRY but read back under SET_INDUSTRY_TOP.
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, SetWayActivity.class);
                // The way is sent as text, reusing the SET_TYPE key; the reply comes back under
                // SET_WAY_TYPE.
                intent.putExtra("SET_TYPE", m_szSetWay);
                startActivityForResult(intent, FLAG_CHOOSE_WAY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new model on every tap, so a tap that fails validation changes nothing but
                // what the toast shows.
                final TechnologyModel model = new TechnologyModel();
                model.m_szType = "我有专利";
                model.m_szTitle = m_szSetName;
                model.m_szPatentnum = m_szSetPatentID;
                // Builds one JSON object per comma-separated piece. For example, "A-B,C" becomes
                // [{"industry1":"A","industry2":"B"},{"industry1":"C"}]. An empty m_szSetIndustry
                // splits to [""], which the length check skips, giving "[]".
                String[] szIndustry = m_szSetIndustry.split(",");
                JSONArray jsonArrayIndustry = new JSONArray();
                for (String s : szIndustry) {
                    if (s.length() > 0) {
                        // split drops trailing empty strings, so "A-" gives ["A"] and takes the
                        // one-part branch. "A-B-C" keeps only A and B.
                        String[] szAnnexationRealtions = s.split("-");
                        JSONObject jsonObjectIndustry = new JSONObject();
                        try {
                            if (szAnnexationRealtions.length == 1) {
                                jsonObjectIndustry.put("industry1", szAnnexationRealtions[0]);
                            } else {
                                jsonObjectIndustry.put("industry1", szAnnexationRealtions[0]);
                                jsonObjectIndustry.put("industry2", szAnnexationRealtions[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArrayIndustry.put(jsonObjectIndustry);
                    }
                }
                model.m_szIndustryJson = jsonArrayIndustry.toString();
                model.m_szIndustry = m_szSetIndustry;

                // Unlike the industry loop, empty pieces are not skipped. "x,y" gives
                // [{"type":"x"},{"type":"y"}], while an empty way gives [{"type":""}]. Validation
                // then rejects that empty way through m_szCooperationType.
                String[] szCooperationType = m_szSetWay.split(",");
                JSONArray jsonArrayCooperationType = new JSONArray();
                for (String cooperationType : szCooperationType) {
                    JSONObject jsonObjectCooperationType = new JSONObject();
                    try {
                        jsonObjectCooperationType.put("type", cooperationType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayCooperationType.put(jsonObjectCooperationType);
                }
                model.m_szCooperationTypeJson = jsonArrayCooperationType.toString();
                model.m_szCooperationType = m_szSetWay;
                // Type and state go into the model as their display labels, not as the short
                // codes.
                model.m_szTradeType = m_szSetType;
                model.m_szInfoType = m_szSetState;
                model.m_szContent = m_szSetTechOverview;
                // Save sends "01", while Post below is the same except for "02". addCGPatent picks
                // its success toast by this value.
                model.m_szPublishType = "01";
                addCGPatent(model);
            }
        });

        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TechnologyModel model = new TechnologyModel();
                model.m_szType = "我有专利";
                model.m_szTitle = m_szSetName;
                model.m_szPatentnum = m_szSetPatentID;
                String[] szIndustry = m_szSetIndustry.split(",");
                JSONArray jsonArrayIndustry = new JSONArray();
                for (String s : szIndustry) {
                    if (s.length() > 0) {
                        String[] szAnnexationRealtions = s.split("-");
                        JSONObject jsonObjectIndustry = new JSONObject();
                        try {
                            if (szAnnexationRealtions.length == 1) {
                                jsonObjectIndustry.put("industry1", szAnnexationRealtions[0]);
                            } else {
                                jsonObjectIndustry.put("industry1", szAnnexationRealtions[0]);
                                jsonObjectIndustry.put("industry2", szAnnexationRealtions[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArrayIndustry.put(jsonObjectIndustry);
                    }
                }
                model.m_szIndustryJson = jsonArrayIndustry.toString();
                model.m_szIndustry = m_szSetIndustry;

                String[] szCooperationType = m_szSetWay.split(",");
                JSONArray jsonArrayCooperationType = new JSONArray();
                for (String cooperationType : szCooperationType) {
                    JSONObject jsonObjectCooperationType = new JSONObject();
                    try {
                        jsonObjectCooperationType.put("type", cooperationType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayCooperationType.put(jsonObjectCooperationType);
                }
                model.m_szCooperationTypeJson = jsonArrayCooperationType.toString();
                model.m_szCooperationType = m_szSetWay;
                model.m_szTradeType = m_szSetType;
                model.m_szInfoType = m_szSetState;
                model.m_szContent = m_szSetTechOverview;
                model.m_szPublishType = "02";
                // The Post path goes through the same addCGPatent call as Save.
                addCGPatent(model);
            }
        });
    }

    /**
     * Sets a deadline on the model and posts it on the default EventBus, so subscribers to
     * TechnologyModel receive it. Both request methods call it only after an "ok" response.
     */
    private void postEvent(TechnologyModel model) {
        try {
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day. A call at 15:30
            // gives local midnight of the same calendar day one year later.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            Date date = formatter.parse(formatter.format(calendar.getTime()));
            // The value is in milliseconds, and integer division turns it into whole seconds;
            // 1,700,000,999 ms becomes 1,700,000 s.
            model.m_ulDeadlinedate = date.getTime() / 1000;
        } catch (ParseException e1) {
            // On a parse failure the deadline falls back to the current moment, not to one year
            // ahead.
            model.m_ulDeadlinedate = new Date().getTime() / 1000;
            e1.printStackTrace();
        }
        EventBus.getDefault().post(model);
    }

    /**
     * Sends an edit of an existing record, using model.m_szID as its id. The checks run in a fixed
     * order and stop at the first failure, so the user sees one toast at a time.
     */
    private void updateCGPatent(final TechnologyModel model){
        // The title must be 1 to 25 chars as counted by String.length, which counts UTF-16 units.
        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
            return;
        }
        if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        }
        if (model.m_szCooperationType.length() == 0) {
            toast("请选择合作方式！");
            return;
        }
        if (model.m_szInfoType.length() == 0) {
            toast("请选择交易状态！");
            return;
        }
        if (model.m_szTradeType.length() == 0) {
            toast("请选择专利类型！");
            return;
        }
        // Content under 20 chars is rejected, and so is empty content.
        if (model.m_szContent.length() < 20) {
            toast("技术概况最少输入20字以上！");
            return;
        }
        if (model.m_szPatentnum.length() == 0) {
            toast("请正确填写专利号！");
            return;
        }
        // Both buttons stop taking taps until a callback runs, so a second tap cannot start
        // another request meanwhile. Both callbacks turn them back on.
        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // Industry is sent in its JSON form, while the cooperation way is sent as raw
        // comma-separated text. Type and state are sent as their labels.
        UtilModel.FetchMap(this, iTechnologyResources.updateCGPatent(MyApplication.m_szSessionId,
                model.m_szID, model.m_szTitle, model.m_szPatentnum,
                model.m_szIndustryJson, model.m_szCooperationType,
                model.m_szTradeType, model.m_szInfoType, model.m_szContent, model.m_szPublishType), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                // Any ret other than "ok" leaves the screen open with the buttons enabled and
                // shows no toast.
                if (map.get("ret").equals("ok")) {
                    // The event is posted before finish. In edit mode the model is m_model itself,
                    // already holding the form values.
                    postEvent(model);
                    toast("更新成功");
                    finish();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    /**
     * Creates a record unless this screen already got an id back. It uses the same validation, in
     * the same order, as updateCGPatent.
     */
    private void addCGPatent(final TechnologyModel model) {
        // Once the record has an id from the server, further saves update it
        if (m_szId.length() > 0) {
            model.m_szID = m_szId;
            updateCGPatent(model);
            return;
        }
        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
            return;
        }
        if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        }
        if (model.m_szCooperationType.length() == 0) {
            toast("请选择合作方式！");
            return;
        }
        if (model.m_szInfoType.length() == 0) {
            toast("请选择交易状态！");
            return;
        }
        if (model.m_szTradeType.length() == 0) {
            toast("请选择专利类型！");
            return;
        }
        if (model.m_szContent.length() < 20) {
            toast("技术概况最少输入20字以上！");
            return;
        }
        if (model.m_szPatentnum.length() == 0) {
            toast("请正确填写专利号！");
            return;
        }
        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        UtilModel.FetchMap(this, iTechnologyResources.updateCGPatent(MyApplication.m_szSessionId,
                model.m_szID, model.m_szTitle, model.m_szPatentnum,
                model.m_szIndustryJson, model.m_szCooperationType,
                model.m_szTradeType, model.m_szInfoType, model.m_szContent, model.m_szPublishType), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                if (map.get("ret").equals("ok")) {
                    // Stores the returned id in m_szId, so a later addCGPatent on this screen
                    // takes the update branch. It also sets the id on the model before that model
                    // is broadcast.
                    m_szId = map.get("id");
                    model.m_szID = m_szId;
                    postEvent(model);
                    // "01", which Save sets, gets one message, and any other publish type gets the
                    // other.
                    if (model.m_szPublishType.equals("01")) {
                        toast("已保存为草稿");
                    } else {
                        toast("发布成功");
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    /**
     * Copies the incoming record into the working fields and TextViews, then derives the short
     * codes from the stored labels. The copy must happen before the update listeners read these
     * fields.
     */
    private void UpdatePatentInfo(){
        m_szSetName = m_model.m_szTitle;
        m_szSetPatentID = m_model.m_szPatentnum;
        m_szSetTechOverview = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_szSetWay = m_model.m_szCooperationType;
        m_szSetState = m_model.m_szInfoType;
        m_szSetType = m_model.m_szTradeType;

        // A stored type equal to one of the four labels gets the matching constant. Any other text
        // leaves m_sSetType at -1, and the type picker is then sent -1.
        if (m_szSetType.equals("计算机软件著作权"))
            m_sSetType = SetPatentTypeActivity.SET_SOFTWARE_COPYRIGHT;
        else if (m_szSetType.equals("发明专利"))
            m_sSetType = SetPatentTypeActivity.SET_INVENTION_PATENT;
        else if (m_szSetType.equals("实用新型专利"))
            m_sSetType = SetPatentTypeActivity.SET_UTILITY_MODEL_PATENT;
        else if (m_szSetType.equals("外观设计专利"))
            m_sSetType = SetPatentTypeActivity.SET_REGISTATION_OF_DESIGN;

        // State follows the same rule: one of four labels maps to its constant, and any other text
        // leaves -1.
        if (m_szSetState.equals("技术正在推广"))
            m_sSetState = SetTransactionStatusActivity.SET_TECHNOLOGY_PROMOTING;
        else if (m_szSetState.equals("转让技术成果"))
            m_sSetState = SetTransactionStatusActivity.SET_TRANSFER_TECHNOLOGY;
        else if (m_szSetState.equals("技术过期"))
            m_sSetState = SetTransactionStatusActivity.SET_TECHNICAL_DATE;
        else if (m_szSetState.equals("技术终止转让"))
            m_sSetState = SetTransactionStatusActivity.SET_TECHNOLOGY_END_TRANSFER;

        m_TextName.setText(m_model.m_szTitle);
        m_TextPatentId.setText(m_model.m_szPatentnum);
        m_textTechnicalOverview.setText(m_model.m_szContent);
        m_TextIndustry.setText(m_model.m_szIndustry);
        m_TextWay.setText(m_model.m_szCooperationType);
        m_TextState.setText(m_model.m_szInfoType);
        m_TextType.setText(m_model.m_szTradeType);
        // The listeners are installed last, once every field holds the record's values.
        InitUpdateListeners();
    }

    /**
     * Edit-mode wiring. Save and Post write the form into m_model itself before validation runs,
     * so even a rejected tap leaves m_model holding the form values. Both then call
     * updateCGPatent, which uses the m_szID that came with the intent.
     */
    private void InitUpdateListeners() {

        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutPatentId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_ID);
                intent.putExtra("SET_TEXT", m_szSetPatentID);
                startActivityForResult(intent, FLAG_CHOOSE_PATENT_ID);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_PATENT_OVERVIEW);
                intent.putExtra("SET_TEXT", m_szSetTechOverview);
                startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, SetPatentTypeActivity.class);
                intent.putExtra("SET_TYPE", m_sSetType);
                startActivityForResult(intent, FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, SetTransactionStatusActivity.class);
                intent.putExtra("SET_TYPE", m_sSetState);
                startActivityForResult(intent, FLAG_CHOOSE_STATE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostPatentActivity.this, SetWayActivity.class);
                intent.putExtra("SET_TYPE", m_szSetWay);
                startActivityForResult(intent, FLAG_CHOOSE_WAY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_model.m_szType = "我有专利";
                m_model.m_szTitle = m_szSetName;
                m_model.m_szPatentnum = m_szSetPatentID;
                // Same industry conversion as in create mode; "A-B,C" becomes two objects, and an
                // empty value becomes "[]".
                String[] szIndustry = m_szSetIndustry.split(",");
                JSONArray jsonArrayIndustry = new JSONArray();
                for (String s : szIndustry) {
                    if (s.length() > 0) {
                        String[] szAnnexationRealtions = s.split("-");
                        JSONObject jsonObjectIndustry = new JSONObject();
                        try {
                            if (szAnnexationRealtions.length == 1) {
                                jsonObjectIndustry.put("industry1", szAnnexationRealtions[0]);
                            } else {
                                jsonObjectIndustry.put("industry1", szAnnexationRealtions[0]);
                                jsonObjectIndustry.put("industry2", szAnnexationRealtions[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArrayIndustry.put(jsonObjectIndustry);
                    }
                }
                m_model.m_szIndustryJson = jsonArrayIndustry.toString();
                m_model.m_szIndustry = m_szSetIndustry;

                // Same cooperation conversion; empty pieces are kept as {"type":""}.
                String[] szCooperationType = m_szSetWay.split(",");
                JSONArray jsonArrayCooperationType = new JSONArray();
                for (String cooperationType : szCooperationType) {
                    JSONObject jsonObjectCooperationType = new JSONObject();
                    try {
                        jsonObjectCooperationType.put("type", cooperationType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayCooperationType.put(jsonObjectCooperationType);
                }
                m_model.m_szCooperationTypeJson = jsonArrayCooperationType.toString();
                m_model.m_szCooperationType = m_szSetWay;
                m_model.m_szTradeType = m_szSetType;
                m_model.m_szInfoType = m_szSetState;
                m_model.m_szContent = m_szSetTechOverview;
                // "01" for Save, as in create mode. In edit mode, though, the publish type only
                // changes what is sent, because updateCGPatent shows one toast for either value.
                m_model.m_szPublishType = "01";
                updateCGPatent(m_model);
            }
        });

        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_model.m_szType = "我有专利";
                m_model.m_szTitle = m_szSetName;
                m_model.m_szPatentnum = m_szSetPatentID;
                String[] szIndustry = m_szSetIndustry.split(",");
                JSONArray jsonArrayIndustry = new JSONArray();
                for (String s : szIndustry) {
                    if (s.length() > 0) {
                        String[] szAnnexationRealtions = s.split("-");
                        JSONObject jsonObjectIndustry = new JSONObject();
                        try {
                            if (szAnnexationRealtions.length == 1) {
                                jsonObjectIndustry.put("industry1", szAnnexationRealtions[0]);
                            } else {
                                jsonObjectIndustry.put("industry1", szAnnexationRealtions[0]);
                                jsonObjectIndustry.put("industry2", szAnnexationRealtions[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArrayIndustry.put(jsonObjectIndustry);
                    }
                }
                m_model.m_szIndustryJson = jsonArrayIndustry.toString();
                m_model.m_szIndustry = m_szSetIndustry;

                String[] szCooperationType = m_szSetWay.split(",");
                JSONArray jsonArrayCooperationType = new JSONArray();
                for (String cooperationType : szCooperationType) {
                    JSONObject jsonObjectCooperationType = new JSONObject();
                    try {
                        jsonObjectCooperationType.put("type", cooperationType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayCooperationType.put(jsonObjectCooperationType);
                }
                m_model.m_szCooperationTypeJson = jsonArrayCooperationType.toString();
                m_model.m_szCooperationType = m_szSetWay;
                m_model.m_szTradeType = m_szSetType;
                m_model.m_szInfoType = m_szSetState;
                m_model.m_szContent = m_szSetTechOverview;
                // "02" for Post; apart from this value, the listener is the same as Save.
                m_model.m_szPublishType = "02";
                updateCGPatent(m_model);
            }
        });
    }

    /**
     * The resultCode of 100 is checked before requestCode, so it applies whichever picker
     * returned. Every other branch also needs RESULT_OK, so a cancelled picker leaves its field
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: session expired, go back to login
        if (resultCode == 100) {
            startActivity(new Intent(PostPatentActivity.this, LoginActvity.class));
            finish();
            return;
        } else if (requestCode == FLAG_CHOOSE_NAME && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // getStringExtra returns null when the result lacks the key; that null then goes
                // into both the field and its view.
                m_szSetName = data.getStringExtra("SET_TEXT");
                m_TextName.setText(m_szSetName);
            }
        } else if (requestCode == FLAG_CHOOSE_PATENT_ID && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                m_szSetPatentID = data.getStringExtra("SET_TEXT");
                m_TextPatentId.setText(m_szSetPatentID);
            }
        } else if (requestCode == FLAG_CHOOSE_TECHNOLOGY_OVERVIEW && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                m_szSetTechOverview = data.getStringExtra("SET_TEXT");
                m_textTechnicalOverview.setText(m_szSetTechOverview);
            }
        } else if (requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Industry returns under a different key than it was sent with.
                m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
                m_TextIndustry.setText(m_szSetIndustry);
            }
        } else if (requestCode == FLAG_CHOOSE_WAY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                m_szSetWay = data.getStringExtra("SET_WAY_TYPE");
                m_TextWay.setText(m_szSetWay);
            }
        } else if (requestCode == FLAG_CHOOSE_TYPE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The returned code is stored even if it matches no constant. In that case the
                // label and m_szSetType keep their previous values.
                m_sSetType = data.getShortExtra("SET_PATENT_TYPE", (short) -1);
                if (m_sSetType == SetPatentTypeActivity.SET_SOFTWARE_COPYRIGHT) {
                    m_TextType.setText("计算机软件著作权");
                    m_szSetType = "计算机软件著作权";
                } else if (m_sSetType == SetPatentTypeActivity.SET_INVENTION_PATENT) {
                    m_TextType.setText("发明专利");
                    m_szSetType = "发明专利";
                } else if (m_sSetType == SetPatentTypeActivity.SET_UTILITY_MODEL_PATENT) {
                    m_TextType.setText("实用新型专利");
                    m_szSetType = "实用新型专利";
                } else if (m_sSetType == SetPatentTypeActivity.SET_REGISTATION_OF_DESIGN) {
                    m_TextType.setText("外观设计专利");
                    m_szSetType = "外观设计专利";
                }
            }
        } else if (requestCode == FLAG_CHOOSE_STATE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Same rule for state: an unmatched code is stored, but the label and m_szSetState
                // stay as they were.
                m_sSetState = data.getShortExtra("SET_STATUS_TYPE", (short) -1);
                if (m_sSetState == SetTransactionStatusActivity.SET_TECHNOLOGY_PROMOTING) {
                    m_TextState.setText("技术正在推广");
                    m_szSetState = "技术正在推广";
                } else if (m_sSetState == SetTransactionStatusActivity.SET_TRANSFER_TECHNOLOGY) {
                    m_TextState.setText("转让技术成果");
                    m_szSetState = "转让技术成果";
                } else if (m_sSetState == SetTransactionStatusActivity.SET_TECHNICAL_DATE) {
                    m_TextState.setText("技术过期");
                    m_szSetState = "技术过期";
                } else if (m_sSetState == SetTransactionStatusActivity.SET_TECHNOLOGY_END_TRANSFER) {
                    m_TextState.setText("技术终止转让");
                    m_szSetState = "技术终止转让";
                }
            }
        }
    }
}
