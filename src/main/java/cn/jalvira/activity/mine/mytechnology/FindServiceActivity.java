/*
 * Drives a form where the user composes a service request with a name, a type, industries, a
 * deadline and a detail text, then either saves it as a draft or publishes it. Each row opens a
 * child activity, or a date-wheel dialog for the deadline, and the chosen value is copied into an
 * m_sz field and its TextView; those fields are the state that Save and Post read. When a
 * TechnologyModel arrives in the "model" extra, the form is prefilled and Save/Post edit that same
 * object; otherwise they build a fresh one. Either way the fields are validated locally, sent
 * through ITechnologyResource.updateXQService via UtilModel.FetchMap, and an "ok" reply broadcasts
 * the model on EventBus and closes the screen.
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

public class FindServiceActivity extends BaseActivity {
    /**
     * Request codes for the child editors; onActivityResult tells the rows apart by these, so the
     * values only need to differ from each other.
     */
    private final static int FLAG_CHOOSE_NAME = 1;
    private final static int FLAG_CHOOSE_TYPE = 4;
    private final static int FLAG_CHOOSE_DETAIL = 3;
    private final static int FLAG_CHOOSE_INDUSTRY = 8;
    private RelativeLayout m_layoutName;
    private RelativeLayout m_layoutType;
    private RelativeLayout m_layoutDetail;
    private RelativeLayout m_layoutTime;
    private RelativeLayout m_layoutIndustry;
    private TextView m_TextName;
    private TextView m_TextType;
    private TextView m_TextIndustry;
    private TextView m_TextTime;
    private TextView m_textDetail;

    private MyApplication m_application;
    private WheelMain m_wheelMain;
    /**
     * Type index shared with SetServiceTypeActivity: -1 means nothing chosen, 0 means 找专家 and 1
     * means 找服务; m_szSetType holds the matching text.
     */
    private short m_sSetType = -1;
    /**
     * Form values start as empty strings so the length checks in addXQService and updateXQService
     * reject an untouched field instead of failing on null.
     */
    private String m_szSetName = "";
    private String m_szSetDetail = "";
    private String m_szSetType = "";
    private String m_szSetTime = "";
    private String m_szSetIndustry = "";
    /**
     * Server id from the first successful add; once it is non-empty, addXQService sends the record
     * as an update of that id.
     */
    private String m_szId = "";
    /**
     * Non-null only in edit mode, when the caller passed an existing record.
     */
    private TechnologyModel m_model;
    /**
     * Save and Post rows; both are made unclickable while a request is in flight.
     */
    private LinearLayout m_layoutSave;
    private LinearLayout m_layoutPost;

    @Override
    public int getMainLayout() {
        return R.layout.activity_find_service;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        // Null when the intent carries no "model" extra, which makes initViews choose the
        // create-mode listeners.
        m_model = getIntent().getParcelableExtra("model");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我找服务");
        m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
        m_layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
        m_TextName = (TextView) findViewById(R.id.text_name);
        m_TextType = (TextView) findViewById(R.id.text_type);
        m_TextIndustry = (TextView) findViewById(R.id.text_industry);
        m_TextTime = (TextView) findViewById(R.id.text_time);
        m_layoutSave = (LinearLayout) getViewById(R.id.layout_save);
        m_layoutPost = (LinearLayout) getViewById(R.id.layout_post);
        m_textDetail = (TextView) findViewById(R.id.text_detail);

        // Exactly one listener set is installed: edit mode goes through UpdatePatentInfo to
        // InitUpdateListeners, create mode to InitListeners. This relies on initVariables having
        // already read m_model.
        if (m_model != null) {
            UpdatePatentInfo();
        } else {
            InitListeners();
        }

    }

    @Override
    protected void loadData() {
        // No data is fetched here; the form's content comes only from the intent and from the
        // child editors.
        updateSuccessView();
    }

    /**
     * Create-mode listeners. Each row passes its current value to its editor so the editor opens
     * prefilled, and the result returns through onActivityResult under that row's flag.
     */
    private void InitListeners() {
        // 名称
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        FindServiceActivity.this,
                        TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_SERVICE_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 类型
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        FindServiceActivity.this,
                        SetServiceTypeActivity.class);
                // m_sSetType is a short, so it travels as a short extra; the reply is read back
                // with getShortExtra.
                intent.putExtra("SET_TYPE", m_sSetType);
                startActivityForResult(intent, FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        // 详细描述
        m_layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        FindServiceActivity.this,
                        TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_DETAIL);
                intent.putExtra("SET_TEXT", m_szSetDetail);
                startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 截至时间
        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The deadline is picked in a dialog on this screen rather than in a child
                // activity, so it never goes through onActivityResult.
                getTime(m_TextTime);
            }
        });
        //行业领域
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        FindServiceActivity.this,
                        SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        //保存
        m_layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new model is built on every tap, so a rejected attempt leaves nothing behind.
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我找服务";
                model.m_szTitle = m_szSetName;
                // The industry text is comma-joined; each piece becomes one {"industry1": piece}
                // object. For example, "A,B" becomes [{"industry1":"A"},{"industry1":"B"}], while
                // the plain text is also kept in m_szIndustry.
                String[] strings=m_szSetIndustry.split(",");
                JSONArray industryarray=new JSONArray();
                for(String s:strings) {
                    JSONObject object = new JSONObject();
                    // JSONObject.put declares the checked JSONException, so the catch is needed
                    // for the code to compile; the error is only logged and the object is still
                    // added.
                    try {
                        object.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    industryarray.put(object);
                }
                model.m_szIndustryJson=industryarray.toString();
                model.m_szIndustry = m_szSetIndustry;
                model.m_szInfoType = m_szSetType;
                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetDetail;
                // "01" marks a draft; addXQService picks its toast from this value.
                model.m_szPublishType = "01";
                addXQService(model);
            }
        });
        //发布
        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same assembly as Save, differing only in publish type "02".
                TechnologyModel model = new TechnologyModel();
                model.m_szType = "我找服务";
                model.m_szTitle = m_szSetName;
                String[] strings=m_szSetIndustry.split(",");
                JSONArray industryarray=new JSONArray();
                for(String s:strings) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    industryarray.put(object);
                }
                model.m_szIndustryJson=industryarray.toString();
                model.m_szIndustry = m_szSetIndustry;
                model.m_szInfoType = m_szSetType;
                model.m_ulDeadlineTime = m_szSetTime;
                model.m_szContent = m_szSetDetail;
                model.m_szPublishType="02";
                addXQService(model);
            }
        });

    }

    /**
     * Copies the loaded record into the form fields, so validation and the child editors start
     * from the stored values. It then maps the type text to its index and renders the deadline.
     */
    private void UpdatePatentInfo() {
        m_szSetName = m_model.m_szTitle;
        m_szSetDetail = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_szSetType = m_model.m_szInfoType;
        // A type text other than the two known ones leaves m_sSetType at -1, so the type editor
        // opens with nothing selected.
        if (m_szSetType.equals("找专家")) {
            m_sSetType = 0;
        } else if (m_szSetType.equals("找服务")) {
            m_sSetType = 1;
        }
        // postEvent stores m_ulDeadlinedate in seconds, so multiplying by 1000 turns it back into
        // milliseconds before formatting. The formatted string becomes m_szSetTime, which
        // Save/Post send and postEvent parses again.
        m_szSetTime = CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000);
        if (m_szSetType.equals("找专家")) {
            m_sSetType = 0;
        } else if (m_szSetType.equals("找服务")) {
            m_sSetType = 1;
        }

        m_TextName.setText(m_model.m_szTitle);
        m_textDetail.setText(m_model.m_szContent);
        m_TextIndustry.setText(m_model.m_szIndustry);
        m_TextType.setText(m_model.m_szInfoType);
        m_TextTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000));
        // Listeners are installed only after the fields are filled, because the edit-mode
        // Save/Post read them.
        InitUpdateListeners();
    }

    /**
     * Edit-mode listeners. The rows behave as in InitListeners, but Save/Post write into m_model
     * itself and call updateXQService directly, sending the id that came with the loaded record.
     */
    private void InitUpdateListeners() {
        // 名称
        m_layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        FindServiceActivity.this,
                        TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_SERVICE_NAME);
                intent.putExtra("SET_TEXT", m_szSetName);
                startActivityForResult(intent, FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 类型
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        FindServiceActivity.this,
                        SetServiceTypeActivity.class);
                intent.putExtra("SET_TYPE", m_sSetType);
                startActivityForResult(intent, FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        // 详细描述
        m_layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        FindServiceActivity.this,
                        TechSetTextActivity.class);
                intent.putExtra("SET_TYPE", TechSetTextActivity.SET_SERVICE_DETAIL);
                intent.putExtra("SET_TEXT", m_szSetDetail);
                startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        // 截至时间
        m_layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getTime(m_TextTime);
            }
        });
        //行业领域
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(
                        FindServiceActivity.this,
                        SetIndustryTopActivity.class);
                intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
                startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        //保存
        m_layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_model is changed before validation runs, so a rejected submit still leaves the
                // edited values on it; the next tap overwrites them all again.
                m_model.m_szType = "我找服务";
                m_model.m_szTitle = m_szSetName;
                String[] strings=m_szSetIndustry.split(",");
                JSONArray industryarray=new JSONArray();
                for(String s:strings) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    industryarray.put(object);
                }
                m_model.m_szIndustryJson=industryarray.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                m_model.m_szInfoType = m_szSetType;
                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetDetail;
                m_model.m_szPublishType = "01";
                // Edit mode skips addXQService, so the m_szId redirect does not apply here.
                updateXQService(m_model);
            }
        });
        //发布
        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_model.m_szType = "我找服务";
                m_model.m_szTitle = m_szSetName;
                String[] strings=m_szSetIndustry.split(",");
                JSONArray industryarray=new JSONArray();
                for(String s:strings) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("industry1", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    industryarray.put(object);
                }
                m_model.m_szIndustryJson=industryarray.toString();
                m_model.m_szIndustry = m_szSetIndustry;
                m_model.m_szInfoType = m_szSetType;
                m_model.m_ulDeadlineTime = m_szSetTime;
                m_model.m_szContent = m_szSetDetail;
                m_model.m_szPublishType="02";
                updateXQService(m_model);
            }
        });
    }


    /**
     * Converts the yyyy-MM-dd deadline string to epoch seconds before broadcasting the model.
     * If it does not parse, the current time is used, so m_ulDeadlinedate is always set when the
     * event goes out.
     */
    private void postEvent(TechnologyModel model){
        try {
            model.m_ulDeadlinedate=(new SimpleDateFormat("yyyy-MM-dd").parse(model.m_ulDeadlineTime)).getTime() / 1000;
        } catch (ParseException e) {
            model.m_ulDeadlinedate=(new Date()).getTime() / 1000;
            e.printStackTrace();
        }
        // Subscribers receive this same model instance, with m_szID and m_ulDeadlinedate already
        // filled in.
        EventBus.getDefault().post(model);
    }
    /**
     * Checks run in a fixed order and the first failure shows its toast and returns before any
     * request is sent. The title must be 1 to 25 characters and the detail at least 20, so a
     * 19-character detail is rejected and a 20-character one passes.
     */
    private void updateXQService(final TechnologyModel model){
        if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
            toast("请正确填写名称！");
            return;
        }
        if (model.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        }
        if (model.m_szInfoType.length() == 0) {
            toast("请选择分类！");
            return;
        }
        if (model.m_ulDeadlineTime.length() == 0) {
            toast("请选择截止时间！");
            return;
        }
        if (model.m_szContent.length() < 20) {
            toast("详细描述最少输入20字以上！");
            return;
        }
        // Disabling both rows before the call stops a second tap from sending the same form twice;
        // each callback turns them back on.
        m_layoutSave.setClickable(false);
        m_layoutPost.setClickable(false);
        ITechnologyResource mITechnologyResource = UtilHttpRequest.getITechnologyResources();
        UtilModel.FetchMap(this, mITechnologyResource.updateXQService(MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson, model.m_szInfoType, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_layoutSave.setClickable(true);
                m_layoutPost.setClickable(true);
                // Any reply other than "ok" only re-enables the rows, leaving the screen open with
                // no message.
                if (map.get("ret").equals("ok")){
                    postEvent(model);
                    toast("更新成功");
                    finish();
                }

            }

            @Override
            public void onFailure(String errorDesc) {
                m_layoutSave.setClickable(true);
                m_layoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });

    }

    /**
     * Create path. If an id is already known, the model is routed to updateXQService, which
     * repeats the same checks; otherwise the checks run here and the request is sent with the
     * model's own m_szID. The reply supplies the new id.
     */
    private void addXQService(final TechnologyModel model) {
        if(m_szId.length()>0){
            model.m_szID=m_szId;
            updateXQService(model);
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
        if (model.m_szInfoType.length() == 0) {
            toast("请选择分类！");
            return;
        }
        if (model.m_ulDeadlineTime.length() == 0) {
            toast("请选择截止时间！");
            return;
        }
        if (model.m_szContent.length() < 20) {
            toast("详细描述最少输入20字以上！");
            return;
        }
        m_layoutSave.setClickable(false);
        m_layoutPost.setClickable(false);
        ITechnologyResource mITechnologyResource = UtilHttpRequest.getITechnologyResources();
        UtilModel.FetchMap(this, mITechnologyResource.updateXQService(MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szIndustryJson, model.m_szInfoType, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_layoutSave.setClickable(true);
                m_layoutPost.setClickable(true);
                if (map.get("ret").equals("ok")){

                    // Keeping the returned id in m_szId makes any later addXQService call from
                    // this screen update the same record.
                    m_szId=map.get("id");
                    model.m_szID=m_szId;
                    postEvent(model);
                    // Any publish type other than "01" is reported as published.
                    if(model.m_szPublishType.equals("01")){
                        toast("已保存为草稿");
                    }else{
                        toast("发布成功");
                    }
                    finish();
                }

            }

            @Override
            public void onFailure(String errorDesc) {
                m_layoutSave.setClickable(true);
                m_layoutPost.setClickable(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    /**
     * A result code of 100 from any child takes priority: it opens the login screen and closes
     * this form. Every other result is applied only when it is RESULT_OK with non-null data, so a
     * cancelled editor leaves the field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 100) {
            Intent intent = new Intent(FindServiceActivity.this, LoginActvity.class);
            startActivity(intent);
            finish();
        } else {
            if (requestCode == FLAG_CHOOSE_NAME
                    && resultCode == RESULT_OK) {
                if (data != null) {
                    m_szSetName = data.getStringExtra("SET_TEXT");
                    m_TextName.setText(m_szSetName);
                }
            } else if (requestCode == FLAG_CHOOSE_DETAIL
                    && resultCode == RESULT_OK) {
                if (data != null) {
                    m_szSetDetail = data.getStringExtra("SET_TEXT");
                    m_textDetail.setText(m_szSetDetail);
                }
            } else if (requestCode == FLAG_CHOOSE_INDUSTRY
                    && resultCode == RESULT_OK) {
                if (data != null) {
                    // The industry editor replies under "SET_INDUSTRY_TOP", a different key from
                    // the one used to send the current value.
                    m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
                    m_TextIndustry.setText(m_szSetIndustry);
                }
            } else if (requestCode == FLAG_CHOOSE_TYPE
                    && resultCode == RESULT_OK) {
                if (data != null) {
                    // A missing extra yields -1. Any value other than 0 or 1 is still stored in
                    // m_sSetType but leaves m_szSetType and the label as they were.
                    m_sSetType = data.getShortExtra("SET_SERVICE_TYPE", (short) -1);
                        if (m_sSetType==0){
                            m_szSetType="找专家";
                            m_TextType.setText("找专家");
                        }else if (m_sSetType==1){
                            m_szSetType="找服务";
                            m_TextType.setText("找服务");
                        }
                }
            }
        }
    }

    /**
     * Builds a fresh wheel picker on each call, seeded with the current date and time. Only the
     * positive button writes the choice into m_szSetTime and the given TextView, so cancelling
     * keeps the previous deadline.
     */
    private void getTime(final TextView view) {
        // 时间选择对话框的View
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        // Held in a field so the positive-button callback can read the wheel created for this
        // dialog.
        m_wheelMain = new WheelMain(timepickerview, false);
        m_wheelMain.screenheight = screenInfo.getHeight();
        // An exception while seeding the wheel is only logged; the dialog still opens.
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hours = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            m_wheelMain.initDateTimePicker(year, month, day, hours, minute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // This string is the deadline sent to the server; postEvent later parses it as
                // yyyy-MM-dd and falls back to the current time if it does not match.
                m_szSetTime = m_wheelMain.getTime();
                view.setText(m_szSetTime);
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Does nothing, so the dialog just closes and the previous deadline stays.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }
}
