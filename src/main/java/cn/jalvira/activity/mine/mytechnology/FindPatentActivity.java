/*
 * Runs a form screen for creating or editing a "find patent" request and submitting it as a draft
 * or as a published entry. initViews relies on initVariables having read the optional "model"
 * extra. With a model, the fields are filled from it and edit handlers are installed; without one,
 * create handlers are installed. Tapping a row opens a child screen or a date picker, and
 * onActivityResult or the picker stores the returned value in an m_szSet* field and its label.
 * Save and Post copy those fields into a TechnologyModel, validate it and call the updateXQProject
 * endpoint. On an "ok" reply the model is posted on EventBus and the screen closes.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import cn.jalvira.utils.CMTool;
import cn.jalvira.vendor.timeutils.ScreenInfo;
import cn.jalvira.vendor.timeutils.WheelMain;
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

/**我找专利
 */

public class FindPatentActivity extends BaseActivity {
    private MyApplication m_application;
    private RelativeLayout m_layoutName,m_layoutIndustry,m_layoutWay,m_layoutTime;
    private TextView m_TextName,m_TextIndustry,m_TextWay,m_TextTime;
    private LinearLayout m_LayoutSave,m_LayoutPost;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult. Each child
     * screen's reply is told apart only by its value (1, 3, 4, 6, 7), so the values must stay
     * distinct.
     */
    private static final int FLAG_CHOOSE_NAME = 1;// 名称
    private static final int FLAG_CHOOSE_TECHNOLOGY_OVERVIEW = 3;// 技术概况
    private static final int FLAG_CHOOSE_WAY = 4;// 合作方式
    /**
     * Replaced each time getTime opens the picker; the dialog's confirm button reads from
     * whichever instance was built last.
     */
    private WheelMain m_wheelMain;
    /**
     * Matched in onActivityResult, where the returned status code is turned into a label.
     */
    private static final int FLAG_CHOOSE_STATE = 6;// 状态
    /**
     * The current form values start empty rather than null, so the split and length calls in the
     * Save and Post handlers work before the user has chosen anything. In edit mode
     * UpdatePatentInfo overwrites them from the model.
     */
    private String m_szSetName = "";
    private TechnologyModel m_model;
    private RelativeLayout m_layoutTechnicalOverview;
    private TextView m_textTechnicalOverview;
    private String m_szSetTechOverview = "";
    private String m_szSetWay = "";
    private String m_szSetTime = "";
    /**
     * Holds the last status code returned under SET_STATUS_TYPE; it is -1 when the extra is
     * absent.
     */
    private short m_sSetState = 0;

    private static final int FLAG_CHOOSE_INDUSTRY = 7;// 行业
    private String m_szSetIndustry = "";
    /**
     * Stays empty until addXQProject gets an "ok" reply. After that it holds the server id, and
     * any later add is routed to the update path with that id.
     */
    private String m_szId = "";


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getMainLayout() {
        // Layout inflated by the base class; it must contain every view id looked up in initViews.
        return R.layout.activity_find_patent;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getApplication();
        Intent intent = getIntent();
        m_model = intent.getParcelableExtra("model");
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我找专利");
        m_layoutName = findViewById(R.id.layout_name);
        m_layoutIndustry = findViewById(R.id.layout_industry);
        m_layoutWay = findViewById(R.id.layout_way);
        m_layoutTime = findViewById(R.id.layout_time);
        m_layoutTechnicalOverview = findViewById(R.id.layout_technical_overview);

        m_TextName = findViewById(R.id.text_name);
        m_TextIndustry = findViewById(R.id.text_industry);
        m_TextWay = findViewById(R.id.text_way);
        m_TextTime = findViewById(R.id.text_time);
        m_LayoutSave = getViewById(R.id.layout_save);
        m_LayoutPost = getViewById(R.id.layout_post);
        m_textTechnicalOverview = findViewById(R.id.text_technical_overview);
        // Only one of the two listener sets is installed. In edit mode the Save and Post buttons
        // change m_model in place instead of building a new model.
        if (m_model != null){
            UpdatePatentInfo();
        }else {
            InitListeners();
        }
    }

    @Override
    protected void loadData() {
        // No request is made when the screen opens; the form is shown straight away from the
        // values already held in the fields.
        updateSuccessView();
    }

    /**
     * Create-mode handlers. The row handlers here are the same as in InitUpdateListeners; only
     * Save and Post differ, because each tap builds a fresh TechnologyModel.
     */
    private void InitListeners() {
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SET_TEXT carries the current name so the editor opens prefilled; the edited text
                // comes back under the same key in onActivityResult.
                Intent openTechSetText = new Intent(FindPatentActivity.this,TechSetTextActivity.class);
                // The constant is a short, so the extra stays one. An int extra would not be found
                // by a getShortExtra lookup on the receiving side.
                openTechSetText.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_PATENT_NAME);
                openTechSetText.putExtra("SET_TEXT",m_szSetName);
                startActivityForResult(openTechSetText, FLAG_CHOOSE_NAME);
                // Called right after the launch so the slide-in animation applies to the screen
                // just started.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openTechSetText = new Intent(FindPatentActivity.this,TechSetTextActivity.class);
                openTechSetText.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_PATENT_OVERVIEW);
                openTechSetText.putExtra("SET_TEXT",m_szSetTechOverview);
                startActivityForResult(openTechSetText, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes its result into both m_szSetTime and this label.
                getTime(m_TextTime);
            }
        });
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSetIndustryTop = new Intent(FindPatentActivity.this,SetIndustryTopActivity.class);
                // The current comma-joined industry list is passed so the chooser can show the
                // existing selection; the new list comes back under SET_INDUSTRY_TOP.
                openSetIndustryTop.putExtra("GET_INDUSTRY",m_szSetIndustry);
                startActivityForResult(openSetIndustryTop, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setWayActivity = new Intent(FindPatentActivity.this,SetWayActivity.class);
                // The current way text is sent under the key "SET_TYPE"; the reply comes back
                // under SET_WAY_TYPE.
                setWayActivity.putExtra("SET_TYPE",m_szSetWay);
                startActivityForResult(setWayActivity, FLAG_CHOOSE_WAY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh model on each tap, so a failed or rejected attempt leaves nothing
                // behind except the form fields.
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我找专利";
                model.m_szTitle = m_szSetName;

                // The industry text is split on commas. For example, "A,B" gives two entries, and
                // an empty string gives one empty entry, which validation rejects before sending.
                String[] szGetIndustry = m_szSetIndustry.split(",");

                // Produces one object per industry. For example, "A,B" becomes
                // [{"industry1":"A"},{"industry1":"B"}].
                JSONArray array = new JSONArray();
                JSONObject obj1;
                for (String s : szGetIndustry) {
                    obj1 = new JSONObject();
                    try {
                        obj1.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj1);
                }

                model.m_szIndustryJson = array.toString();
                model.m_szIndustry = m_szSetIndustry;


                // When no way has been chosen, both cooperation fields keep the values the new
                // model starts with, and validation decides whether the request goes ahead.
                if (m_szSetWay.length() > 0){
                    String[] szGetWay = m_szSetWay.split(",");

                    JSONArray array1 = new JSONArray();
                    JSONObject obj2;
                    // Each comma-separated way becomes one {"type": ...} object, in the order the
                    // text lists them.
                    for (String s : szGetWay) {
                        obj2 = new JSONObject();
                        try {
                            obj2.put("type", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array1.put(obj2);
                    }

                    model.m_szCooperationTypeJson = array1.toString();
                    model.m_szCooperationType = m_szSetWay;
                }

                // The deadline is stored as the picker's text. postEvent later parses it as
                // "yyyy-MM-dd" to compute seconds.
                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetTechOverview;
                // "01" marks a draft; addXQProject shows the "saved as draft" toast only for this
                // value.
                model.m_szPublishType = "01";
                addXQProject(model);
            }
        });

        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identical to the Save handler except that the publish type is "02".
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我找专利";
                model.m_szTitle = m_szSetName;

                String[] szGetIndustry = m_szSetIndustry.split(",");

                JSONArray array = new JSONArray();
                JSONObject obj1;
                for (String s : szGetIndustry) {
                    obj1 = new JSONObject();
                    try {
                        obj1.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj1);
                }

                model.m_szIndustryJson = array.toString();
                model.m_szIndustry = m_szSetIndustry;


                if (m_szSetWay.length() > 0){
                    String[] szGetWay = m_szSetWay.split(",");

                    JSONArray array1 = new JSONArray();
                    JSONObject obj2;
                    for (String s : szGetWay) {
                        obj2 = new JSONObject();
                        try {
                            obj2.put("type", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array1.put(obj2);
                    }

                    model.m_szCooperationTypeJson = array1.toString();
                    model.m_szCooperationType = m_szSetWay;
                }

                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetTechOverview;
                // Any publish type other than "01" makes addXQProject show the published toast.
                model.m_szPublishType = "02";
                addXQProject(model);
            }
        });
    }

    /**
     * Copies the model into the form fields, so each editor opens prefilled and fields the user
     * leaves alone are sent back unchanged.
     */
    private void UpdatePatentInfo() {
        m_szSetName = m_model.m_szTitle;
        m_szSetTechOverview = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_szSetWay = m_model.m_szCooperationType;
        // m_ulDeadlinedate is in seconds and is multiplied by 1000 into milliseconds before
        // formatting. For example, 86400 becomes 86,400,000.
        m_szSetTime = CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000);

        m_TextName.setText(m_model.m_szTitle); //名称
        m_textTechnicalOverview.setText(m_model.m_szContent); //技术概况
        m_TextIndustry.setText(m_model.m_szIndustry); //行业领域
        m_TextWay.setText(m_model.m_szCooperationType); //合作方式
        // The label shows the same formatted text that was just stored in m_szSetTime.
        m_TextTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000)); //截止时间

        // Listeners are attached only after the fields are filled, so a tap can never open an
        // editor with stale values.
        InitUpdateListeners();
    }

    /**
     * Edit-mode handlers. Save and Post write into m_model itself, so its server id carries
     * through to the update call.
     */
    private void InitUpdateListeners() {
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openTechSetText = new Intent(FindPatentActivity.this,TechSetTextActivity.class);
                openTechSetText.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_PATENT_NAME);
                openTechSetText.putExtra("SET_TEXT",m_szSetName);
                startActivityForResult(openTechSetText, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openTechSetText = new Intent(FindPatentActivity.this,TechSetTextActivity.class);
                openTechSetText.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_PATENT_OVERVIEW);
                openTechSetText.putExtra("SET_TEXT",m_szSetTechOverview);
                startActivityForResult(openTechSetText, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime(m_TextTime);
            }
        });
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSetIndustryTop = new Intent(FindPatentActivity.this,SetIndustryTopActivity.class);
                openSetIndustryTop.putExtra("GET_INDUSTRY",m_szSetIndustry);
                startActivityForResult(openSetIndustryTop, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setWayActivity = new Intent(FindPatentActivity.this,SetWayActivity.class);
                setWayActivity.putExtra("SET_TYPE",m_szSetWay);
                startActivityForResult(setWayActivity, FLAG_CHOOSE_WAY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes are written straight into m_model. If validation or the request fails,
                // the model still holds the edited values.
                m_model.m_szType = "我找专利";
                m_model.m_szTitle = m_szSetName;

                String[] szGetIndustry = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                JSONObject obj1;
                for (String s : szGetIndustry) {
                    obj1 = new JSONObject();
                    try {
                        obj1.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj1);
                }

                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;


                // If the way text is empty, m_model keeps the cooperation type it already had and
                // validation checks that value.
                if (m_szSetWay.length() > 0){
                    String[] szGetWay = m_szSetWay.split(",");

                    JSONArray array1 = new JSONArray();
                    JSONObject obj2;
                    for (String s : szGetWay) {
                        obj2 = new JSONObject();
                        try {
                            obj2.put("type", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array1.put(obj2);
                    }

                    m_model.m_szCooperationTypeJson = array1.toString();
                    m_model.m_szCooperationType = m_szSetWay;
                }

                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetTechOverview;
                m_model.m_szPublishType = "01";
                // Goes directly to updateXQProject and skips the id check that addXQProject
                // performs.
                updateXQProject(m_model);
            }
        });

        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_model.m_szType = "我找专利";
                m_model.m_szTitle = m_szSetName;

                String[] szGetIndustry = m_szSetIndustry.split(",");

                JSONArray array = new JSONArray();
                JSONObject obj1;
                for (String s : szGetIndustry) {
                    obj1 = new JSONObject();
                    try {
                        obj1.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj1);
                }

                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;


                if (m_szSetWay.length() > 0){
                    String[] szGetWay = m_szSetWay.split(",");

                    JSONArray array1 = new JSONArray();
                    JSONObject obj2;
                    for (String s : szGetWay) {
                        obj2 = new JSONObject();
                        try {
                            obj2.put("type", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array1.put(obj2);
                    }

                    m_model.m_szCooperationTypeJson = array1.toString();
                    m_model.m_szCooperationType = m_szSetWay;
                }

                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetTechOverview;
                m_model.m_szPublishType = "02";
                updateXQProject(m_model);
            }
        });
    }

    /**
     * Validation runs in a fixed order, and the first check that fails shows its toast and returns
     * without a request. The title must be 1 to 25 characters, so 26 is rejected. The overview
     * must be at least 20 characters, so 19 fails and 20 passes.
     */
    private void updateXQProject(final TechnologyModel model) {

        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25){
            toast("请正确填写名称！");
            return;
        }  else if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        } else if (model.m_szCooperationType.length() == 0) {
            toast("请选择合作方式！");
            return;
        }  else if (model.m_ulDeadlineTime.length() == 0) {
            toast("请选择截止时间！");
            return;
        }  else if (model.m_szContent.length() < 20) {
            toast("技术概况最少输入20字以上！");
            return;
        }

        // Both buttons are disabled while the request is in flight so that a second tap cannot
        // send a duplicate. Both callbacks turn them back on.
        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // The industry is sent as the JSON array string, while the cooperation type is sent as the
        // plain comma-joined text.
        UtilModel.FetchMap(this, iTechnologyResources.updateXQProject(MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson,
                model.m_szCooperationType, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                // The buttons are re-enabled before the result is checked, so any reply unlocks
                // the form.
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                // Only a ret of "ok" counts as success. Any other value leaves the screen open
                // with no message.
                if (resultMap.get("ret").equals("ok")) {

                    postEvent(model);
                    toast("更新成功");
                    // The screen closes only after the event has been posted with the updated
                    // deadline seconds.
                    finish();
                }
            }

            @Override
            public void onFailure(String error) {
                // The form keeps every value on failure, so the user can retry at once.
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    /**
     * Turns the "yyyy-MM-dd" deadline string into epoch seconds at local midnight before
     * broadcasting the model. If the text does not parse, the current time is used instead, so
     * subscribers always receive a deadline.
     */
    private void postEvent(TechnologyModel model) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = simpleDateFormat.parse(model.m_ulDeadlineTime);
            // getTime is in milliseconds and integer division truncates to whole seconds. For
            // example, 1,500 ms becomes 1 second.
            model.m_ulDeadlinedate = date.getTime() / 1000;
        } catch (ParseException e) {
            model.m_ulDeadlinedate = new Date().getTime() / 1000;
            e.printStackTrace();

        }
        // Subscribers receive this same model instance, now carrying both the deadline text and
        // its value in seconds.
        EventBus.getDefault().post(model);
    }

    /**
     * Create path. Once an earlier add has returned an id, this method stamps that id on the model
     * and delegates to updateXQProject instead of validating and sending here.
     */
    private void addXQProject(final TechnologyModel model) {
        if (m_szId.length() > 0){
            model.m_szID = m_szId;
            updateXQProject(model);
            return;
        }

        // These are the same checks and messages as in updateXQProject, in the same order.
        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25){
            toast("请正确填写名称！");
            return;
        }
        if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        } else if (model.m_szCooperationType.length() == 0) {
            toast("请选择合作方式！");
            return;
        }  else if (model.m_ulDeadlineTime.length() == 0) {
            toast("请选择截止时间！");
            return;
        }  else if (model.m_szContent.length() < 20) {
            toast("技术概况最少输入20字以上！");
            return;
        }

        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // Uses the same updateXQProject endpoint as the edit path, sending whatever id the model
        // holds at this point.
        UtilModel.FetchMap(this, iTechnologyResources.updateXQProject(MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson,
                model.m_szCooperationType, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                if (resultMap.get("ret").equals("ok")) {
                    // The returned id is stored before postEvent runs, so subscribers see the new
                    // entry's id.
                    m_szId = resultMap.get("id");
                    model.m_szID = m_szId;
                    postEvent(model);
                    // The toast depends on the publish type: "01" reports a saved draft and
                    // anything else reports a publish.
                    if (model.m_szPublishType.equals("01")) {
                        toast("已保存为草稿");
                    }else
                        toast("发布成功");
                    finish();
                }
            }

            @Override
            public void onFailure(String error) {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 is checked before the request code, so a 100 from any child screen opens
        // login and closes this form.
        if (resultCode == 100){
            startActivity(new Intent(this, LoginActvity.class));
            finish();
        }else if (requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK) {

            // A reply with no data leaves the field and its label unchanged.
            if (data == null)
                return;
            m_szSetName = data.getStringExtra("SET_TEXT");
            m_TextName.setText(m_szSetName);
        }else if (requestCode == FLAG_CHOOSE_TECHNOLOGY_OVERVIEW && resultCode == RESULT_OK) {
            if (data == null)
                return;
            m_szSetTechOverview = data.getStringExtra("SET_TEXT");
            m_textTechnicalOverview.setText(m_szSetTechOverview);
        }else if (requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK) {
            if (data == null)
                return;
            // The industry chooser returns its comma-joined list under SET_INDUSTRY_TOP, which is
            // the same format the Save and Post handlers split.
            m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
            m_TextIndustry.setText(m_szSetIndustry);
        }else if (requestCode == FLAG_CHOOSE_WAY && resultCode == RESULT_OK) {
            if (data == null)
                return;
            // The way chooser returns its comma-joined text under SET_WAY_TYPE.
            m_szSetWay = data.getStringExtra("SET_WAY_TYPE");
            m_TextWay.setText(m_szSetWay);
        }else if (requestCode == FLAG_CHOOSE_STATE && resultCode == RESULT_OK) {
            if (data == null)
                return;
            // Codes 0 to 3 each map to one label, written into the time label. The -1 default
            // matches no branch and leaves the label as it was.
            m_sSetState = data.getShortExtra("SET_STATUS_TYPE",(short)-1);
            if (m_sSetState == 0)
            {
                m_TextTime.setText("技术正在推广");
            }else if (m_sSetState == 1) {
                m_TextTime.setText("转让技术成果");
            }else if (m_sSetState == 2) {
                m_TextTime.setText("技术过期");
            }else if (m_sSetState == 3) {
                m_TextTime.setText("技术终止转让");
            }
        }
    }

    /**
     * Builds a fresh date picker dialog on each call. Confirming writes the picker's text into
     * m_szSetTime and the given label; cancelling changes nothing.
     */
    private void getTime(final TextView textView) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        m_wheelMain = new WheelMain(timepickerview,false);
        // The wheel is given the screen height measured by ScreenInfo before it is initialised.
        m_wheelMain.screenheight = screenInfo.getHeight();
        try {
            // The wheel starts at the current moment. Calendar.MONTH is zero-based and is passed
            // on unchanged.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            m_wheelMain.initDateTimePicker(year, month , day , hour, minute);


        } catch (Exception e) {
            // If initialising the wheel throws, the exception is printed and the dialog is still
            // shown.
            e.printStackTrace();
        }
        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This text is later parsed by postEvent as "yyyy-MM-dd". Text in any
                        // other form makes postEvent fall back to the current time.
                        m_szSetTime = m_wheelMain.getTime();
                        textView.setText(m_szSetTime);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            // Cancel leaves m_szSetTime and the label unchanged.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }
}
