/*
 * Lets the user change their sign-up for a meeting ticket that is already held in the
 * application's ticket cache. initVariables must run before initViews, and AddData before
 * AddOtherData, because AddOtherData only seeds answers for the indexes that AddData created.
 * loadData then builds one input row per extra field. m_hashMap is shared by the rows' text
 * watchers and the submit handler. On submit, the handler validates the answers and sends them as
 * JSON to ReJoinMeeting; on success it moves the updated ticket to the front of the cache and
 * returns it as the activity result.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingEditActivity extends BaseActivity {

    private MyApplication m_application;
    /**
     * The cached ticket being edited. Its meeting supplies the name, price, deadline and field
     * settings, and its other field supplies the earlier answers.
     */
    private ImsMeetingTicket m_imsMeetingTicket;

    private TextView m_textMeetingName;
    private TextView m_textTicketPrice;
    private TextView m_textSellTime;
    private EditText m_editName;
    private EditText m_editMobile;
    private EditText m_editEmail;

    private String m_szTicketPrice;
    private String m_szTicketOther;
    /**
     * JSON object that maps each extra field's title to its required flag, where "y" means
     * required.
     */
    private String m_szTicketSetting;
    /**
     * The meeting's ticket deadline, parsed by CMTool.getFormatedTimes and divided by 1000 into
     * the unit that CMTool.getAllTime formats.
     */
    private long m_ulTicketSellTime;
    private String m_szMeetingName;

    private String m_imsMajorId;
    private String m_imsBaseId;

    private String m_ulMeetingID;
    private String m_ulMeetingTicketID;
    private LinearLayout m_layoutOther;

    // Each entry is "title,isRequired" for one extra sign-up field
    private List<String> m_dataList;
    /**
     * Each entry is "title,previousValue", built from the ticket's saved answers in that JSON's
     * key order.
     */
    private List<String> m_dataOtherList;
    // Current value of each extra field, keyed by its index in m_dataList
    private HashMap<Integer, String> m_hashMap;
    private Button m_btnEnter;

    /**
     * The ticket returned by the server on a successful re-join, which replaces the cached copy.
     */
    private ImsMeetingTicket m_ImsMeetingTicket;


    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        m_ulMeetingTicketID = getIntent().getStringExtra("meetingticketid");
        // The same extra serves as both the ticket id sent to the server and the key for the cache
        // lookup.
        m_imsBaseId = getIntent().getStringExtra("meetingticketid");
        m_imsMajorId = getIntent().getStringExtra("major");
        m_ImsMeetingTicket = new ImsMeetingTicket();
        m_dataList = new ArrayList<>();
        m_dataOtherList = new ArrayList<>();
        m_hashMap = new HashMap<>();

        // All of the meeting fields below are read from this cached ticket, so it and its meeting
        // must already be present in the cache.
        m_imsMeetingTicket = m_application.m_IMCImpl.GetMeetingTicketInfo(m_imsBaseId);
        m_ulMeetingID = m_imsMeetingTicket.meeting.base_Id;
        m_szMeetingName = m_imsMeetingTicket.meeting.base_Name;
        m_szTicketPrice = m_imsMeetingTicket.meeting.ticketPrice;
        m_ulTicketSellTime = CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.ticketOvertime) / 1000L;
        m_szTicketSetting = m_imsMeetingTicket.meeting.ticketSetting;
        m_szTicketOther = m_imsMeetingTicket.other;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnEnter = findViewById(R.id.button_enter);
        m_textMeetingName = findViewById(R.id.text_meeting_name);
        m_textTicketPrice = findViewById(R.id.text_ticket_price);
        m_textSellTime = findViewById(R.id.text_sell_time);
        m_editName = findViewById(R.id.edit_name);
        m_editMobile = findViewById(R.id.edit_mobile);
        m_editEmail = findViewById(R.id.edit_email);
        m_layoutOther = findViewById(R.id.layout_other);
        setTitle("修改报名信息");

        m_textMeetingName.setText(m_szMeetingName);
        m_textTicketPrice.setText(m_szTicketPrice);
        m_textSellTime.setText(CMTool.getAllTime(m_ulTicketSellTime));
        m_editMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        m_editEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        m_editName.setText(m_imsMeetingTicket.base_Name);
        m_editMobile.setText(m_imsMeetingTicket.mobile);
        m_editEmail.setText(m_imsMeetingTicket.email);

        // AddData must run first, because it sizes m_dataList and puts an empty value for each
        // index. AddOtherData then overwrites those empty values with saved answers.
        m_dataList = AddData();
        m_dataOtherList = AddOtherData();

        m_btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = m_editName.getText().toString().trim();
                String mobile = m_editMobile.getText().toString().trim();
                String email = m_editEmail.getText().toString().trim();

                // The three fixed fields are checked in order and only the first empty one is
                // reported, so empty name and mobile give just the name message.
                if (name.equals("")) {
                    toast("姓名不能为空，请填写");
                } else {
                    if (mobile.equals("")) {
                        toast("手机号不能为空，请填写");
                    } else {
                        if (email.equals("")) {
                            toast("邮箱不能为空，请填写");
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            // Required extra fields are checked from m_hashMap rather than from
                            // the views, so the values are whatever the text watchers last
                            // recorded. One empty required field stops the whole submit without
                            // sending anything.
                            Iterator<Map.Entry<Integer, String>> iterator =
                                    m_hashMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, String> entry = iterator.next();
                                int key = entry.getKey();
                                String value = entry.getValue().toString();
                                // The key is the field's index in m_dataList. Its title becomes
                                // the JSON key, so {0:"X"} with row "公司,y" yields {"公司":"X"}.
                                String row = m_dataList.get(key);
                                String[] split = row.split(",");
                                String title = split[0].toString();
                                String isRequire = split[1].toString();

                                if (isRequire.equals("y") && value.isEmpty()) {
                                    toast(title + "不能为空，请填写");
                                    return;
                                } else {
                                    try {
                                        jsonObject.put(title, value);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            String other = jsonObject.toString();
                            RejoinMeeting(m_ulMeetingTicketID, name, mobile, email, other, m_ulMeetingID, m_imsMajorId);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_edit;
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        initMeetingDetil();
    }

    private void RejoinMeeting(String base_ID, String name, String mobile, String email, String other, String meeting_id, String majorID) {
        UtilModel.FetchObject(this,
                UtilHttpRequest.getIMeetingResources().ReJoinMeeting(MyApplication.m_szSessionId, name, mobile, email, other, meeting_id, majorID, base_ID),
                new ResultObjectCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        m_ImsMeetingTicket = (ImsMeetingTicket) obj;
                        if (m_ImsMeetingTicket.ret != null) {
                            if (m_ImsMeetingTicket.ret.equals("Already Join")) {
                                toast("该手机号已报名！");
                                m_btnEnter.setEnabled(true);
                                return;
                            } else if (m_ImsMeetingTicket.ret.equals("Time Out")) {
                                toast("会议报名已截止！");
                                m_btnEnter.setEnabled(true);
                                return;
                            }
                        }
                        // The updated ticket keeps the same base id, so the cache lookup below
                        // finds the old copy by it.
                        m_ulMeetingTicketID = m_ImsMeetingTicket.base_Id;
                        // Replace the cached ticket with the updated one and move it to the front
                        List<ImsMeetingTicket> ticketList = m_application.m_IMCImpl.GetMeetingTicket();
                        Iterator<ImsMeetingTicket> iterator = ticketList.iterator();
                        while (iterator.hasNext()) {
                            ImsMeetingTicket item = iterator.next();
                            // The matching ticket is removed and the new one is put at index 0.
                            // The loop must break at once, because advancing a standard list's
                            // iterator after the list changes can throw
                            // ConcurrentModificationException. If no ticket matches, the cache is
                            // left as it was.
                            if (item.base_Id.equals(m_ulMeetingTicketID)) {
                                m_application.m_IMCImpl.GetMeetingTicket().remove(item);
                                m_application.m_IMCImpl.GetMeetingTicket().add(0, m_ImsMeetingTicket);
                                break;
                            }
                        }

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The caller receives the updated ticket under "meetingticket" together
                        // with RESULT_OK.
                        bundle.putParcelable("meetingticket", m_ImsMeetingTicket);
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
    }

    /**
     * Turns the ticket settings into "title,flag" rows, for example {"公司":"y","职位":"n"} gives
     * ["公司,y","职位,n"] and the map {0:"",1:""}. Empty settings give no rows and no map entries. If
     * the JSON is malformed, any rows parsed before the error are kept and still seeded in the
     * map.
     */
    private List<String> AddData() {
        List<String> listData = new ArrayList<>();
        if (StringUtils.isEmpty(m_szTicketSetting)) {
            return listData;
        } else {
            try {
                JSONObject json = new JSONObject(m_szTicketSetting);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.getString(key);
                    listData.add(key + "," + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < listData.size(); i++) {
                m_hashMap.put(i, "");
            }

            return listData;
        }
    }

    /**
     * Turns the saved answers into "title,value" rows and copies each value into m_hashMap at the
     * same position. Values are paired with fields by position, not by title, and positions beyond
     * m_dataList are kept in the list but not in the map. With the settings example above,
     * {"公司":"X"} changes the map to {0:"X",1:""}.
     */
    private List<String> AddOtherData() {
        List<String> listData = new ArrayList<>();
        if (m_szTicketOther.isEmpty()) {
            return listData;
        } else {
            try {
                JSONObject json = new JSONObject(m_szTicketOther);
                Iterator<String> keys = json.keys();
                int i = 0;
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.getString(key);
                    listData.add(key + "," + value);

                    if (i < m_dataList.size()) {
                        m_hashMap.put(i, value);
                    }
                    i++;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return listData;
        }
    }


    /**
     * Builds one row per entry of m_dataList. The title and a required or optional label come from
     * the entry's "title,flag" text.
     */
    private void initMeetingDetil() {
        int size = m_dataList.size();
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(getApplication()).inflate(R.layout.view_meeting_sign_up_other, null);
            TextView titleText = view.findViewById(R.id.text_title);
            TextView gradeText = view.findViewById(R.id.text_grade);
            EditText contentEdit = view.findViewById(R.id.edit_title);

            String row = m_dataList.get(i);
            String[] split = row.split(",");
            String title = split[0].toString();
            titleText.setText(title);
            String isrequire = split[1].toString();
            if (isrequire.equals("y")) {
                gradeText.setText("（必填）");
            } else {
                gradeText.setText("（选填）");
            }
            if (title.equals("手机")) {
                contentEdit.setHint("请填写手机号");
            } else {
                contentEdit.setHint("请填写" + title);
            }

            // Prefills the field from the saved answer at the same position, but only when that
            // answer is not empty.
            if (!StringUtils.isEmpty(m_dataOtherList) && i < m_dataOtherList.size()) {
                String row2 = m_dataOtherList.get(i);
                String[] split2 = row2.split(",");
                if (split2.length > 1) {
                    String value = split2[1].toString();
                    if (!value.equals("")) {
                        contentEdit.setText(value);
                    }
                }
            }

            // Copying i into a final local lets each watcher write to its own field's index in
            // m_hashMap.
            final int index = i;
            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    m_hashMap.put(index, text);
                }
            });

            // The watcher is already attached, so this setText also writes the value back into
            // m_hashMap at this index. That keeps the map and the field in step before the user
            // types.
            if (m_hashMap.get(i) != null) {
                contentEdit.setText(m_hashMap.get(i));
            }
            m_layoutOther.addView(view);
        }
    }


}
