/*
 * Collects the fields of a "我有技术" technology listing through child picker screens and sends them
 * to the server, either as a draft ("01") or as a published entry ("02"). Each tappable row starts
 * a picker with startActivityForResult and its own request code. onActivityResult writes the
 * returned value into a string field and, for enumerated choices, into a matching short code, then
 * refreshes the row's TextView. If the launching Intent carries a "model", initViews pre-fills
 * every field from it and installs listeners that edit that model in place; otherwise the
 * listeners build a new model on each click. After validation, updateCGProject submits the model,
 * and on an "ok" reply the model is posted on EventBus with a one-year deadline before the
 * activity finishes.
 */
package cn.jalvira.activity.mine.mytechnology;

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
 * 发布技术成果
 */

public class PostTechnologyActivity extends BaseActivity
{
    /**
     * Request codes, one per picker screen, so that onActivityResult can tell which field a
     * returned Intent fills. The values only need to differ from one another.
     */
    private static final int FLAG_CHOOSE_NAME = 0x1;
    private static final int FLAG_CHOOSE_TECHNOLOGY_OVERVIEW = 0x3;
    private static final int FLAG_CHOOSE_WAY = 4;
    private static final int FLAG_CHOOSE_TYPE = 5;
    private static final int FLAG_CHOOSE_STATE = 6;
    private static final int FLAG_CHOOSE_MATURITY_TYPE = 0x7;
    private static final int FLAG_CHOOSE_INDUSTRY = 0x8;

    /**
     * Tappable rows. Each one opens the picker screen for its field.
     */
    private RelativeLayout m_layoutName;
    private RelativeLayout m_layoutMaturityType;
    private RelativeLayout m_layoutIndustry;
    private RelativeLayout m_layoutWay;
    private RelativeLayout m_layoutType;
    private RelativeLayout m_layoutState;
    private RelativeLayout m_layoutTechnicalOverview;

    /**
     * Labels that show the current value of each field. They are updated from onActivityResult or
     * from the pre-filled model.
     */
    private TextView m_TextName;
    private TextView m_TextMaturityType;
    private TextView m_textTechnicalOverview;
    private TextView m_TextIndustry;
    private TextView m_TextWay;
    private TextView m_TextType;
    private TextView m_TextState;

    /**
     * Save and publish buttons. Both are made unclickable while a request is in flight and made
     * clickable again in both network callbacks.
     */
    private LinearLayout m_LayoutSave;
    private LinearLayout m_LayoutPost;

    /**
     * These start as "" rather than null, so that the split and length calls in the click handlers
     * and in validation work before the user has picked anything.
     */
    private String m_szSetName = "";
    private String m_szSetWay = "";
    private String m_szSetTechOverview = "";

    // 值：成果/项目
    private String m_szSetType = "";
    // 值：技术正在推广/转让技术成果/技术过期/技术终止转让
    private String m_szSetState = "";
    // 值：正在研发/已有样品/通过小试/通过中试/可以量产
    private String m_szSetMaturityType = "";

    private MyApplication m_application;
    private TechnologyModel m_model;

    /**
     * Short codes that mirror the three enumerated strings above. -1 means nothing has been chosen
     * yet. They are passed to the pickers under "SET_TYPE" and are updated together with their
     * string partners in onActivityResult and UpdatePatentInfo.
     */
    private short m_sSetType = -1;
    private short m_sSetState = -1;
    private short m_sSetMaturityType = -1;
    /**
     * Comma-separated industry selection. Each entry is either "top" or "top-sub", and the save
     * and publish handlers split it in that format.
     */
    private String m_szSetIndustry = "";
    /**
     * Server id returned by the first successful create in this activity. While it is empty,
     * addCGPatent sends a new record; once it is set, later submissions go through updateCGPatent
     * carrying this id.
     */
    private String m_szId = "";

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void initVariables()
    {
        // m_model is null when the screen is opened to create a listing; that choice selects the
        // listener set in initViews.
        m_application = (MyApplication)getApplication();
        m_model = getIntent().getParcelableExtra("model");
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("我有技术");

        m_layoutName = (RelativeLayout)findViewById(R.id.layout_name);
        m_layoutMaturityType = (RelativeLayout)findViewById(R.id.layout_maturity_type);
        m_layoutIndustry = (RelativeLayout)findViewById(R.id.layout_industry);
        m_layoutWay = (RelativeLayout)findViewById(R.id.layout_way);
        m_layoutType = (RelativeLayout)findViewById(R.id.layout_type);
        m_layoutState = (RelativeLayout)findViewById(R.id.layout_state);
        m_layoutTechnicalOverview = (RelativeLayout)findViewById(R.id.layout_technical_overview);

        m_TextName = (TextView)findViewById(R.id.text_name);
        m_TextMaturityType = (TextView)findViewById(R.id.text_maturity_type);
        m_TextIndustry = (TextView)findViewById(R.id.text_industry);
        m_TextWay = (TextView)findViewById(R.id.text_way);
        m_TextType = (TextView)findViewById(R.id.text_type);
        m_TextState = (TextView)findViewById(R.id.text_state);

        m_LayoutSave = getViewById(R.id.layout_save);
        m_LayoutPost = getViewById(R.id.layout_post);

        m_textTechnicalOverview = (TextView)findViewById(R.id.text_technical_overview);


        // Only one of the two listener sets is ever installed. With a model, the fields are
        // pre-filled and the update listeners are attached; without one, the create listeners are
        // attached.
        if(m_model != null)
        {
            UpdatePatentInfo();
        }
        else
        {
            InitListeners();
        }
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_post_technology;
    }

    @Override
    protected void loadData()
    {
        // Nothing is fetched before updateSuccessView is called; all data comes from the Intent or
        // from the pickers.
        updateSuccessView();
    }

    /**
     * Listeners for creating a new listing. The save and publish handlers build a fresh
     * TechnologyModel from the current field values on every click.
     */
    private void InitListeners()
    {
        // 名称
        m_layoutName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // SET_TYPE tells TechSetTextActivity which field it is editing. The current text
                // is sent under SET_TEXT, and the edited text comes back under the same key in
                // onActivityResult.
                Intent _intent = new Intent(PostTechnologyActivity.this,TechSetTextActivity.class);
                _intent.putExtra("SET_TYPE",TechSetTextActivity.SET_TECHNOLOGY_NAME);
                _intent.putExtra("SET_TEXT",m_szSetName);
                startActivityForResult(_intent,FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 行业领域
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetIndustryTopActivity.class);
                // Sends the current comma-separated selection under GET_INDUSTRY. The picker's
                // result is read back under SET_INDUSTRY_TOP.
                _intent.putExtra("GET_INDUSTRY",m_szSetIndustry);
                startActivityForResult(_intent,FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 合作方式
        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetWayActivity.class);
                // Unlike the type, maturity and state pickers, which receive short codes, the
                // cooperation-way picker receives the raw string. Its result returns under
                // SET_WAY_TYPE.
                _intent.putExtra("SET_TYPE",m_szSetWay);
                startActivityForResult(_intent,FLAG_CHOOSE_WAY);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 类型
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetInformationTypeActivity.class);
                // Passes the short code, which is -1 when no type has been chosen yet. The result
                // returns as a short under SET_INFORMATION_TYPE.
                _intent.putExtra("SET_TYPE",m_sSetType);
                startActivityForResult(_intent,FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 成熟度
        m_layoutMaturityType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetMaturityTypeActivity.class);
                _intent.putExtra("SET_TYPE",m_sSetMaturityType);
                startActivityForResult(_intent,FLAG_CHOOSE_MATURITY_TYPE);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 交易状态
        m_layoutState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetTransactionStatusActivity.class);
                _intent.putExtra("SET_TYPE",m_sSetState);
                startActivityForResult(_intent,FLAG_CHOOSE_STATE);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 技术概况
        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(PostTechnologyActivity.this,TechSetTextActivity.class);
                _intent.putExtra("SET_TYPE",TechSetTextActivity.SET_TECH_OVERVIEW);
                _intent.putExtra("SET_TEXT",m_szSetTechOverview);
                startActivityForResult(_intent,FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 保存
        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A new model is built on every click. Its m_szID is not assigned here;
                // addCGPatent fills it from m_szId when an id already exists.
                final TechnologyModel _m = new TechnologyModel();

                _m.m_szType = "我有技术";
                _m.m_szTitle = m_szSetName;

                // Converts the industry string to JSON. For example, "A-B,C" becomes
                // [{"industry1":"A","industry2":"B"},{"industry1":"C"}]. An empty selection splits
                // to [""], which the length check skips, giving "[]". For "A-B-C", only A and B
                // are kept.
                String industry[] = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                JSONObject object;
                for (String s : industry) {
                    if (s.length() > 0) {
                        String temp[] = s.split("-");
                        object = new JSONObject();
                        try {
                            if (temp.length == 1)
                                object.put("industry1", temp[0]);
                            else {
                                object.put("industry1", temp[0]);
                                object.put("industry2", temp[1]);
                            }
                        } catch (JSONException e) {
                            // The exception is only logged. The object, possibly partly filled, is
                            // still appended to the array.
                            e.printStackTrace();
                        }
                        array.put(object);
                    }
                }
                _m.m_szIndustryJson = array.toString();
                _m.m_szIndustry = m_szSetIndustry;

                // There is no empty-entry check here, so "" yields [{"type":""}]; validation then
                // rejects the empty m_szCooperationType. "X,Y" becomes
                // [{"type":"X"},{"type":"Y"}].
                String type[] = m_szSetWay.split(",");
                array = new JSONArray();
                for (String s : type) {
                    object = new JSONObject();
                    try {
                        object.put("type", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                // The shown request passes the plain m_szCooperationType string to
                // updateCGProject; this JSON is only stored on the model, which then goes to
                // EventBus subscribers.
                _m.m_szCooperationTypeJson = array.toString();
                _m.m_szCooperationType = m_szSetWay;


                _m.m_szMaturitytype = m_szSetMaturityType;

                _m.m_szTradeType = m_szSetState;

                _m.m_szInfoType = m_szSetType;

                // 技术概况
                _m.m_szContent = m_szSetTechOverview;

                // "01" marks a draft. On success, addCGPatent shows "已保存为草稿" for this value and
                // "发布成功" for anything else.
                _m.m_szPublishType = "01";

                addCGPatent(_m);
            }
        });

        // 发布
        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Publish handler. It is identical to the save handler except that the publish
                // type is "02".
                final TechnologyModel _m = new TechnologyModel();

                _m.m_szType = "我有技术";
                _m.m_szTitle = m_szSetName;

                // Same industry-to-JSON conversion as in the save handler: entries split on "-"
                // into industry1 and optionally industry2, and empty entries are skipped.
                String industry[] = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                JSONObject object;
                for (String s : industry) {
                    if (s.length() > 0) {
                        String temp[] = s.split("-");
                        object = new JSONObject();
                        try {
                            if (temp.length == 1)
                                object.put("industry1", temp[0]);
                            else {
                                object.put("industry1", temp[0]);
                                object.put("industry2", temp[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(object);
                    }
                }
                _m.m_szIndustryJson = array.toString();
                _m.m_szIndustry = m_szSetIndustry;

                // Same cooperation-way conversion as in the save handler. Every comma-separated
                // piece, empty ones included, becomes a {"type":...} object.
                String type[] = m_szSetWay.split(",");
                array = new JSONArray();
                for (String s : type) {
                    object = new JSONObject();
                    try {
                        object.put("type", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                _m.m_szCooperationTypeJson = array.toString();
                _m.m_szCooperationType = m_szSetWay;


                _m.m_szMaturitytype = m_szSetMaturityType;

                _m.m_szTradeType = m_szSetState;

                _m.m_szInfoType = m_szSetType;

                // 技术概况
                _m.m_szContent = m_szSetTechOverview;

                // "02" selects the "发布成功" toast on success.
                _m.m_szPublishType = "02";

                addCGPatent(_m);
            }
        });
    }

    /**
     * Create path. If no server id is known yet, the model is validated and sent; otherwise it is
     * given m_szId and handed to updateCGPatent, which repeats the same validation.
     */
    private void addCGPatent(final TechnologyModel _m)
    {
        if(m_szId.length() <= 0)
        {
            // 验证
            // 标题不能为空
            if(_m.m_szTitle.length() == 0 || _m.m_szTitle.length() > 25)
            {
                toast("请正确填写名称！");
                return;
            }

            // 必须选择行业领域
            if (_m.m_szIndustry.length() == 0) {
                toast("请选择行业领域！");
                return;
            }

            // 最少选择一个合作方式
            if (_m.m_szCooperationType.length() == 0) {
                toast("请选择合作方式！");
                return;
            }

            // 必须选择一个成熟度
            if (_m.m_szMaturitytype.length() == 0) {
                toast("请选择成熟度！");
                return;
            }

            // 交易状态
            if (_m.m_szTradeType.length() == 0) {
                toast("请选择交易状态！");
                return;
            }

            // 简介不能为空，最少20个字
            if (_m.m_szContent.length() < 20) {
                toast("技术概况最少输入20字以上！");
                return;
            }

            // 必须选择信息分类
            if (_m.m_szInfoType.length() == 0) {
                toast("请选择信息分类！");
                return;
            }

            // Turning both buttons off prevents a second request from being started by a repeated
            // tap before this one answers.
            m_LayoutSave.setClickable(false);
            m_LayoutPost.setClickable(false);

            ITechnologyResource iaRes = UtilHttpRequest.getITechnologyResources();

            // The same updateCGProject endpoint is used for create and update; the two differ in
            // whether _m.m_szID carries an id. The session id comes from the application object.
            UtilModel.FetchMap(PostTechnologyActivity.this,
                    iaRes.updateCGProject(m_application.m_szSessionId,_m.m_szID,_m.m_szTitle,_m.m_szMaturitytype,
                            _m.m_szIndustryJson,_m.m_szCooperationType,_m.m_szTradeType,_m.m_szInfoType,_m.m_szContent,_m.m_szPublishType), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map)
                {
                    m_LayoutSave.setClickable(true);
                    m_LayoutPost.setClickable(true);

                    // Only a "ok" reply is acted on. Any other ret value leaves the screen open,
                    // with the buttons enabled again and no message shown.
                    String ret = map.get("ret");
                    if(ret.equals("ok"))
                    {
                        // The id from the reply is stored both in the activity and on the model,
                        // so EventBus subscribers receive the record with its server id.
                        m_szId = map.get("id");
                        _m.m_szID = m_szId;

                        postEvent(_m);

                        if(_m.m_szPublishType.equals("01"))
                        {
                            toast("已保存为草稿");
                        }
                        else
                        {
                            toast("发布成功");
                        }

                        // The activity closes after the event has been posted and the toast shown.
                        finish();
                    }
                }

                @Override
                public void onFailure(String t)
                {
                    m_LayoutSave.setClickable(true);
                    m_LayoutPost.setClickable(true);
                    // The buttons are enabled again so that the user can retry with the same field
                    // values.
                    toast("网络请求异常，请稍后重试！");
                }
            });
        }
        else
        {
            _m.m_szID = m_szId;
            updateCGPatent(_m);
        }
    }

    /**
     * Sets the model's deadline to one year from now, truncated to local midnight, in Unix
     * seconds, and then posts it. For example, a call at 15:30 gives midnight of the same calendar
     * day one year later. Formatting and then parsing with "yyyy-MM-dd" is what drops the time of
     * day.
     */
    private void postEvent(TechnologyModel _m)
    {
        try
        {
            SimpleDateFormat _sf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar currentDate = Calendar.getInstance();
            currentDate.add(Calendar.YEAR,1);
            String _dateNow = _sf.format(currentDate.getTime());
            Date _d = _sf.parse(_dateNow);
            _m.m_ulDeadlinedate = _d.getTime() / 1000;
        } catch (ParseException e) {
            // The fallback uses the current moment, without the added year and without truncation.
            _m.m_ulDeadlinedate = new Date().getTime() / 1000;
            e.printStackTrace();
        }

        // Subscribers on the default EventBus receive this same model instance.
        EventBus.getDefault().post(_m);
    }

    /**
     * Pre-fills the screen from the model passed in. It copies each value into the string fields
     * and maps the enumerated strings back to short codes, so the pickers open with the current
     * choice. A string that matches no label leaves its code at -1.
     */
    private void UpdatePatentInfo()
    {
        m_szSetName = m_model.m_szTitle;
        m_szSetMaturityType = m_model.m_szMaturitytype;
        m_szSetTechOverview = m_model.m_szContent;
        m_szSetIndustry = m_model.m_szIndustry;
        m_szSetWay = m_model.m_szCooperationType;
        m_szSetState = m_model.m_szTradeType;
        m_szSetType = m_model.m_szInfoType;

        // The info-type string is null-checked inside the comparison only; the field itself keeps
        // whatever value the model held.
        if(m_szSetType != null && m_szSetType.equals("成果"))
        {
            m_sSetType = SetInformationTypeActivity.SET_ACHIEVEMENT;
        }
        else if(m_szSetType != null && m_szSetType.equals("项目"))
        {
            m_sSetType = SetInformationTypeActivity.SET_PROJECT;
        }

        // A null maturity becomes "", so that the equals calls below and the length check in
        // validation can run.
        m_szSetMaturityType = m_szSetMaturityType == null ? "" : m_szSetMaturityType;
        if(m_szSetMaturityType.equals("正在研发"))
        {
            m_sSetMaturityType = SetMaturityTypeActivity.SET_IS_DEVELOPING;
        }
        else if(m_szSetMaturityType.equals("已有样品"))
        {
            m_sSetMaturityType = SetMaturityTypeActivity.SET_FOR_SAMPLE;
        }
        else if(m_szSetMaturityType.equals("通过小试"))
        {
            m_sSetMaturityType = SetMaturityTypeActivity.SET_THROUGH_UNDERBRUSH;
        }
        else if(m_szSetMaturityType.equals("通过中试"))
        {
            m_sSetMaturityType = SetMaturityTypeActivity.SET_THROUGH_PILOT;
        }
        else if(m_szSetMaturityType.equals("可以量产"))
        {
            m_sSetMaturityType = SetMaturityTypeActivity.SET_MASS_PRODUCTION;
        }

        // A null trade state becomes "" for the same reason. Matching is by exact label: for
        // example, "技术过期" maps to SET_TECHNICAL_DATE.
        m_szSetState = m_szSetState == null ? "" : m_szSetState;
        if(m_szSetState.equals("技术正在推广"))
        {
            m_sSetState = SetTransactionStatusActivity.SET_TECHNOLOGY_PROMOTING;
        }
        else if(m_szSetState.equals("转让技术成果"))
        {
            m_sSetState = SetTransactionStatusActivity.SET_TRANSFER_TECHNOLOGY;
        }
        else if(m_szSetState.equals("技术过期"))
        {
            m_sSetState = SetTransactionStatusActivity.SET_TECHNICAL_DATE;
        }
        else if(m_szSetState.equals("技术终止转让"))
        {
            m_sSetState = SetTransactionStatusActivity.SET_TECHNOLOGY_END_TRANSFER;
        }

        // The labels show the model's raw strings, so an unrecognised enum label is still
        // displayed even though its short code stays -1.
        m_TextName.setText(m_model.m_szTitle);
        m_TextMaturityType.setText(m_model.m_szMaturitytype);
        m_textTechnicalOverview.setText(m_model.m_szContent);
        m_TextIndustry.setText(m_model.m_szIndustry);
        m_TextWay.setText(m_model.m_szCooperationType);
        m_TextState.setText(m_model.m_szTradeType);
        m_TextType.setText(m_model.m_szInfoType);

        // The update listeners are attached only after the fields are filled, because their
        // handlers read these fields.
        InitUpdateListeners();
    }

    /**
     * Listeners for editing an existing listing. The picker rows behave exactly as in
     * InitListeners. Save and publish write into m_model itself, keeping its existing m_szID, and
     * call updateCGPatent directly, without going through addCGPatent.
     */
    private void InitUpdateListeners()
    {
        // 名称
        m_layoutName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent _intent = new Intent(PostTechnologyActivity.this,TechSetTextActivity.class);
                _intent.putExtra("SET_TYPE",TechSetTextActivity.SET_TECHNOLOGY_NAME);
                _intent.putExtra("SET_TEXT",m_szSetName);
                startActivityForResult(_intent,FLAG_CHOOSE_NAME);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 成熟度
        m_layoutMaturityType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetMaturityTypeActivity.class);
                _intent.putExtra("SET_TYPE",m_sSetMaturityType);
                startActivityForResult(_intent,FLAG_CHOOSE_MATURITY_TYPE);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 技术概况
        m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(PostTechnologyActivity.this,TechSetTextActivity.class);
                _intent.putExtra("SET_TYPE",TechSetTextActivity.SET_TECH_OVERVIEW);
                _intent.putExtra("SET_TEXT",m_szSetTechOverview);
                startActivityForResult(_intent,FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 类型
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetInformationTypeActivity.class);
                _intent.putExtra("SET_TYPE",m_sSetType);
                startActivityForResult(_intent,FLAG_CHOOSE_TYPE);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 交易状态
        m_layoutState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetTransactionStatusActivity.class);
                _intent.putExtra("SET_TYPE",m_sSetState);
                startActivityForResult(_intent,FLAG_CHOOSE_STATE);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 行业领域
        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetIndustryTopActivity.class);
                _intent.putExtra("GET_INDUSTRY",m_szSetIndustry);
                startActivityForResult(_intent,FLAG_CHOOSE_INDUSTRY);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 合作方式
        m_layoutWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent _intent = new Intent(PostTechnologyActivity.this,SetWayActivity.class);
                _intent.putExtra("SET_TYPE",m_szSetWay);
                startActivityForResult(_intent,FLAG_CHOOSE_WAY);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // 保存
        m_LayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The passed-in model is changed in place, so the instance later posted on
                // EventBus is this same object.
                m_model.m_szType = "我有技术";
                m_model.m_szTitle = m_szSetName;

                // Same industry conversion as in the create path: "A-B,C" gives two objects, and
                // empty entries are skipped.
                String industry[] = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                JSONObject object;
                for (String s : industry) {
                    if (s.length() > 0) {
                        String temp[] = s.split("-");
                        object = new JSONObject();
                        try {
                            if (temp.length == 1)
                                object.put("industry1", temp[0]);
                            else {
                                object.put("industry1", temp[0]);
                                object.put("industry2", temp[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(object);
                    }
                }
                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;

                // Same cooperation-way conversion as in the create path; empty pieces still
                // produce a {"type":""} entry.
                String type[] = m_szSetWay.split(",");
                array = new JSONArray();
                for (String s : type) {
                    object = new JSONObject();
                    try {
                        object.put("type", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                m_model.m_szCooperationTypeJson = array.toString();
                m_model.m_szCooperationType = m_szSetWay;

                m_model.m_szMaturitytype = m_szSetMaturityType;

                m_model.m_szTradeType = m_szSetState;

                m_model.m_szInfoType = m_szSetType;

                // 技术概况
                m_model.m_szContent = m_szSetTechOverview;

                // Draft marker. Unlike addCGPatent, updateCGPatent shows "更新成功" whatever this
                // value is.
                m_model.m_szPublishType = "01";

                updateCGPatent(m_model);
            }
        });

        // 发布
        m_LayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                m_model.m_szType = "我有技术";
                m_model.m_szTitle = m_szSetName;

                // Publish variant of the update save. It differs only in the publish type "02".
                String industry[] = m_szSetIndustry.split(",");
                JSONArray array = new JSONArray();
                JSONObject object;
                for (String s : industry) {
                    if (s.length() > 0) {
                        String temp[] = s.split("-");
                        object = new JSONObject();
                        try {
                            if (temp.length == 1)
                                object.put("industry1", temp[0]);
                            else {
                                object.put("industry1", temp[0]);
                                object.put("industry2", temp[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(object);
                    }
                }
                m_model.m_szIndustryJson = array.toString();
                m_model.m_szIndustry = m_szSetIndustry;

                // Every comma-separated cooperation way becomes one {"type":...} object.
                String type[] = m_szSetWay.split(",");
                array = new JSONArray();
                for (String s : type) {
                    object = new JSONObject();
                    try {
                        object.put("type", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                m_model.m_szCooperationTypeJson = array.toString();
                m_model.m_szCooperationType = m_szSetWay;

                m_model.m_szMaturitytype = m_szSetMaturityType;

                m_model.m_szTradeType = m_szSetState;

                m_model.m_szInfoType = m_szSetType;

                // 技术概况
                m_model.m_szContent = m_szSetTechOverview;

                // "02" marks publication. The request still goes through updateCGPatent with the
                // model's existing id.
                m_model.m_szPublishType = "02";

                updateCGPatent(m_model);
            }
        });
    }

    /**
     * Update path. It applies the same validation rules, in the same order, as addCGPatent and
     * sends the same updateCGProject request, this time with an id on the model. On an "ok" reply,
     * the model gets its deadline and is posted, and the activity finishes; no id is read from the
     * reply.
     */
    private void updateCGPatent(final TechnologyModel _m)
    {
        // 验证
        // 标题不能为空
        if(_m.m_szTitle.length() == 0 || _m.m_szTitle.length() > 25)
        {
            toast("请正确填写名称！");
            return;
        }

        // 必须选择行业领域
        if (_m.m_szIndustry.length() == 0) {
            toast("请选择行业领域！");
            return;
        }

        // 最少选择一个合作方式
        if (_m.m_szCooperationType.length() == 0) {
            toast("请选择合作方式！");
            return;
        }

        // 必须选择一个成熟度
        if (_m.m_szMaturitytype.length() == 0) {
            toast("请选择成熟度！");
            return;
        }

        // 交易状态
        if (_m.m_szTradeType.length() == 0) {
            toast("请选择交易状态！");
            return;
        }

        // 简介不能为空，最少20个字
        if (_m.m_szContent.length() < 20) {
            toast("技术概况最少输入20字以上！");
            return;
        }

        // 必须选择信息分类
        if (_m.m_szInfoType.length() == 0) {
            toast("请选择信息分类！");
            return;
        }

        // Both buttons are disabled until one of the callbacks below runs.
        m_LayoutSave.setClickable(false);
        m_LayoutPost.setClickable(false);

        ITechnologyResource iaRes = UtilHttpRequest.getITechnologyResources();

        UtilModel.FetchMap(PostTechnologyActivity.this,
                iaRes.updateCGProject(m_application.m_szSessionId,_m.m_szID,_m.m_szTitle,_m.m_szMaturitytype,
                        _m.m_szIndustryJson,_m.m_szCooperationType,_m.m_szTradeType,_m.m_szInfoType,_m.m_szContent,_m.m_szPublishType), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map)
            {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);

                String ret = map.get("ret");
                // Any ret value other than "ok" leaves the screen open with the buttons enabled
                // again and no toast.
                if(ret.equals("ok"))
                {
                    postEvent(_m);
                    toast("更新成功");

                    finish();
                }
            }

            @Override
            public void onFailure(String t)
            {
                m_LayoutSave.setClickable(true);
                m_LayoutPost.setClickable(true);
                // The buttons are enabled again so that the same update can be retried.
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 100 from any picker opens the login screen and closes this one. It is
        // checked before the request code, so it overrides every field update.
        if(resultCode == 100)
        {
            Intent _i = new Intent(PostTechnologyActivity.this,LoginActvity.class);
            startActivity(_i);
            finish();
        }
        else if(requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK)
        {
            if(data != null)
            {
                m_szSetName = data.getStringExtra("SET_TEXT");
                m_TextName.setText(m_szSetName);
            }
        }
        else if(requestCode == FLAG_CHOOSE_TECHNOLOGY_OVERVIEW && resultCode == RESULT_OK)
        {
            if(data != null)
            {
                m_szSetTechOverview = data.getStringExtra("SET_TEXT");
                m_textTechnicalOverview.setText(m_szSetTechOverview);
            }
        }
        else if(requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK)
        {
            if(data != null)
            {
                // The industry picker returns its comma-separated selection under
                // SET_INDUSTRY_TOP, which later feeds the industry JSON conversion.
                m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
                m_TextIndustry.setText(m_szSetIndustry);
            }
        }
        else if(requestCode == FLAG_CHOOSE_WAY && resultCode == RESULT_OK)
        {
            if(data != null)
            {
                // The cooperation ways come back as one comma-separated string under SET_WAY_TYPE.
                m_szSetWay = data.getStringExtra("SET_WAY_TYPE");
                m_TextWay.setText(m_szSetWay);
            }
        }
        else if(requestCode == FLAG_CHOOSE_TYPE && resultCode == RESULT_OK)
        {
            if(data != null)
            {
                // The short code is stored before it is checked. A missing extra gives -1 and
                // matches neither branch, so m_sSetType becomes -1 while m_szSetType and the label
                // keep their previous values.
                m_sSetType = data.getShortExtra("SET_INFORMATION_TYPE",(short)-1);
                if(m_sSetType == SetInformationTypeActivity.SET_ACHIEVEMENT)
                {
                    m_szSetType = "成果";
                    m_TextType.setText("成果");
                }
                else if(m_sSetType == SetInformationTypeActivity.SET_PROJECT)
                {
                    m_szSetType = "项目";
                    m_TextType.setText("项目");
                }
            }
        }
        else if(requestCode == FLAG_CHOOSE_STATE && resultCode == RESULT_OK)
        {
            if(data != null)
            {
                // The code maps to a fixed label that is used both as the sent value and as the
                // displayed text. For example, SET_TRANSFER_TECHNOLOGY becomes "转让技术成果". Unknown
                // codes change only m_sSetState.
                m_sSetState = data.getShortExtra("SET_STATUS_TYPE",(short)-1);
                if(m_sSetState == SetTransactionStatusActivity.SET_TECHNOLOGY_PROMOTING)
                {
                    m_szSetState = "技术正在推广";
                    m_TextState.setText("技术正在推广");
                }
                else if(m_sSetState == SetTransactionStatusActivity.SET_TRANSFER_TECHNOLOGY)
                {
                    m_szSetState = "转让技术成果";
                    m_TextState.setText("转让技术成果");
                }
                else if(m_sSetState == SetTransactionStatusActivity.SET_TECHNICAL_DATE)
                {
                    m_szSetState = "技术过期";
                    m_TextState.setText("技术过期");
                }
                else if(m_sSetState == SetTransactionStatusActivity.SET_TECHNOLOGY_END_TRANSFER)
                {
                    m_szSetState = "技术终止转让";
                    m_TextState.setText("技术终止转让");
                }
            }
        }
        else if(requestCode == FLAG_CHOOSE_MATURITY_TYPE && resultCode == RESULT_OK)
        {
            if(data != null)
            {
                // Each of the five maturity codes maps to a fixed label that is stored for sending
                // and shown in the row. For example, SET_THROUGH_PILOT becomes "通过中试". An
                // unmatched code leaves the previous string in place.
                m_sSetMaturityType = data.getShortExtra("SET_MATURITY_TYPE",(short)-1);
                if(m_sSetMaturityType == SetMaturityTypeActivity.SET_IS_DEVELOPING)
                {
                    m_TextMaturityType.setText("正在研发");
                    m_szSetMaturityType = "正在研发";
                }
                else if(m_sSetMaturityType == SetMaturityTypeActivity.SET_FOR_SAMPLE)
                {
                    m_TextMaturityType.setText("已有样品");
                    m_szSetMaturityType = "已有样品";
                }
                else if(m_sSetMaturityType == SetMaturityTypeActivity.SET_THROUGH_UNDERBRUSH)
                {
                    m_TextMaturityType.setText("通过小试");
                    m_szSetMaturityType = "通过小试";
                }
                else if(m_sSetMaturityType == SetMaturityTypeActivity.SET_THROUGH_PILOT)
                {
                    m_TextMaturityType.setText("通过中试");
                    m_szSetMaturityType = "通过中试";
                }
                else if(m_sSetMaturityType == SetMaturityTypeActivity.SET_MASS_PRODUCTION)
                {
                    m_TextMaturityType.setText("可以量产");
                    m_szSetMaturityType = "可以量产";
                }
            }
        }
    }
}
