/*
 * Shows one meeting's details and lets the viewer sign up, message the creator, open the venue
 * map, open its groups and save or unsave the meeting. initVariables reads the meeting id and a
 * "manage" flag from the launching Intent. initViews binds the views and their click handlers.
 * Meeting data reaches the screen through the EventBus handler, which stores it in m_imsMeeting
 * and calls OnFetchMeeting to fill every view and work out the sign-up and saved state. In manage
 * mode the toolbar's right icon opens an edit menu and the sign-up status is hidden; otherwise it
 * toggles the saved state on the server.
 */
package cn.jalvira.activity.homePage.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.server.MapDetailActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.mymeeting.MeetingPlaceManagerActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IMeetingResource;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeetingNewDetailActivity extends BaseActivity
{
    /**
     * Application object, used for the login check, the local user id and the meeting-ticket
     * lookup.
     */
    private MyApplication m_application;
    /**
     * Meeting being shown; starts as an empty ImsMeeting and is replaced by each changed meeting
     * that arrives through onEventMainThread.
     */
    private ImsMeeting m_imsMeeting;
    private long m_ulMeetingID;
    /**
     * Ticket id passed to the sign-up screen to continue an existing sign-up; 0 means the user has
     * no ticket for this meeting, and then no continue extras are sent.
     */
    private long m_ulMajorTicketID = 0;
    /**
     * Mirrors m_imsMeeting.m_ulIsCollection as a boolean; it decides whether the toolbar icon adds
     * or removes the saved state.
     */
    private boolean m_bIsCollection = false;
    /**
     * Set from the "manage" extra; true switches the toolbar to the edit menu and hides the
     * sign-up status row.
     */
    private boolean m_bIsManage = false;

    private ImageView m_imageBander;
    private TextView m_textTitle;
    private TextView m_textCreatTime;
    private RelativeLayout m_layoutSignupState;
    private RelativeLayout m_layoutCheck;
    private TextView m_textStartTime;
    private TextView m_textEndTime;
    private LinearLayout m_layoutAddress;
    private LinearLayout m_layoutGroup;
    private TextView m_textAddress;
    private TextView m_textCreater;
    private ImageView m_viewHeader;
    private RelativeLayout m_LayoutMessage;
    private TextView m_textSponsor;
    private TextView m_textOrganizer;
    private WebView m_webContent;
    private TextView m_textContent;
    private TextView m_btnEnter;
    private ImageView m_imgSignUp;
    private LinearLayout m_layoutEnter;
    private LinearLayout m_layoutMsg;
    private LinearLayout m_LayoutDetailWeb;
    private TextView m_textPrice;

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        // m_bIsManage must already be read from the Intent for this check to leave the save icon
        // off in manage mode.
        if (!m_bIsManage)
            setResourceRight1Image(R.mipmap.icon_news_save);
        setTitle("会议详情");

        m_imageBander = (ImageView) findViewById(R.id.image_bander);
        m_textTitle = (TextView) findViewById(R.id.text_title);
        m_textCreatTime = (TextView) findViewById(R.id.text_create_time);
        m_layoutSignupState = (RelativeLayout) findViewById(R.id.layout_signup_state);
        m_layoutCheck = (RelativeLayout) findViewById(R.id.layout_check);
        m_textStartTime = (TextView) findViewById(R.id.text_start_time);
        m_textEndTime = (TextView) findViewById(R.id.text_end_time);
        m_layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
        m_layoutGroup = (LinearLayout) findViewById(R.id.layout_group);
        m_textAddress = (TextView) findViewById(R.id.text_address);
        m_textCreater = (TextView) findViewById(R.id.text_creater);
        m_viewHeader = (ImageView) getViewById(R.id.view_header);
        m_LayoutMessage = (RelativeLayout) getViewById(R.id.layout_message);
        m_textSponsor = (TextView) findViewById(R.id.text_sponsor);
        m_textOrganizer = (TextView) findViewById(R.id.text_organizer);
        m_webContent = (WebView) findViewById(R.id.web_content);
        m_textContent = (TextView) findViewById(R.id.text_content);
        m_btnEnter = (TextView) findViewById(R.id.button_enter);
        m_imgSignUp = (ImageView) getViewById(R.id.image_signup);
        m_layoutEnter = (LinearLayout) findViewById(R.id.layout_enter);
        m_layoutMsg = (LinearLayout) findViewById(R.id.layout_msg);
        m_LayoutDetailWeb = (LinearLayout) findViewById(R.id.layout_detail_web);
        m_textPrice = (TextView) findViewById(R.id.text_price);

        // Opens the ticket list with no extras.
        m_layoutCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MeetingNewDetailActivity.this, MeetingTicketActivity.class);
                jumpActivity(intent);
            }
        });
        m_LayoutMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends logged-out users to the login screen with mark "login" instead of opening
                // a chat.
                if (!m_application.IsLogin())
                {
                    Intent intent = new Intent(MeetingNewDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                    return;
                }
                // Stops the user chatting with themselves when they created the meeting.
                if (m_imsMeeting.m_ulCreatorID == m_application.GetLocalUserID())
                {
                    toast("不能与自己聊天");
                    return;
                }

                CMTool.jumpContact(MeetingNewDetailActivity.this, m_imsMeeting.m_ulCreatorID);
            }
        });
        // Same login and self-chat checks as the message row above, written as if/else instead of
        // an early return.
        m_layoutMsg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!m_application.IsLogin())
                {
                    Intent intent = new Intent(MeetingNewDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
                else
                {
                    if (m_imsMeeting.m_ulCreatorID == m_application.GetLocalUserID())
                    {
                        toast("不能与自己聊天");
                        return;
                    }
                    CMTool.jumpContact(MeetingNewDetailActivity.this, m_imsMeeting.m_ulCreatorID);
                }
            }
        });
        // The map screen gets the address and city text, not coordinates.
        m_layoutAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MeetingNewDetailActivity.this, MapDetailActivity.class);
                intent.putExtra("address", m_imsMeeting.m_szAddress);
                intent.putExtra("city", m_imsMeeting.m_szCity);
                jumpActivity(intent);
            }
        });
        m_layoutGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MeetingNewDetailActivity.this, MeetingAddGroupActivity.class);
                intent.putExtra("groupid", m_imsMeeting.m_ulGroupID);
                intent.putExtra("grouplist", m_imsMeeting.m_szGroupList);
                jumpActivity(intent);
            }
        });
        // Sign-up opens only while registration is open and seats remain. For example, quota 50
        // with 49 people and an open deadline launches MeetingSignUpActivity, but 50 people does
        // nothing on click.
        m_layoutEnter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_imsMeeting != null)
                {
                    boolean bIsTicketOverTime = CMTool.getCompareToTime(m_imsMeeting.m_ulTicketOverTime);
                    if (!bIsTicketOverTime && m_imsMeeting.m_ulQuota > m_imsMeeting.m_ulPeople)
                    {
                        Intent intent = new Intent(MeetingNewDetailActivity.this, MeetingSignUpActivity.class);
                        intent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);
                        intent.putExtra("meeting_name", m_imsMeeting.m_szName);
                        intent.putExtra("quota", m_imsMeeting.m_ulQuota);
                        intent.putExtra("people", m_imsMeeting.m_ulPeople);
                        intent.putExtra("ticket_price", m_imsMeeting.m_szTicketPrice);
                        intent.putExtra("ticket_overtime", m_imsMeeting.m_ulTicketOverTime);
                        intent.putExtra("ticket_setting", m_imsMeeting.m_szTicketSetting);
                        // A nonzero major ticket id, set in OnFetchMeeting when a ticket exists,
                        // turns this into a "continue" sign-up for that ticket group.
                        if (m_ulMajorTicketID != 0)
                        {
                            intent.putExtra("mark", "continue");
                            intent.putExtra("ticket_majorticketid", m_ulMajorTicketID);
                        }
                        // Uses startActivity plus an explicit slide animation rather than
                        // jumpActivity.
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            }
        });
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_meeting_new_detail;
    }

    @Override
    public void onBtnCancel()
    {
        // On back, a meeting that is not saved is posted on EventBus before the base cancel
        // handling runs, so listeners get its current state.
        if (!m_bIsCollection)
        {
            EventBus.getDefault().post(m_imsMeeting);
        }
        super.onBtnCancel();
    }

    @Override
    public void action_Right1Image(View view)
    {
        // Manage mode shows the edit menu; otherwise the icon toggles the saved state, which needs
        // a login.
        if (m_bIsManage)
        {
            ShowPopupWindow(view);

        }
        else
        {
            if (!m_application.IsLogin())
            {
                Intent intent = new Intent(this, LoginActvity.class);
                intent.putExtra("mark", "login");
                jumpActivity(intent);
                // This return also skips the super call at the end for logged-out users.
                return;
            }
            if (m_bIsCollection)
                DeleteFavourite();
            else
                OnAddFavorite();
        }

        super.action_Right1Image(view);
    }

    /**
     * Builds a two-entry menu whose order matches the switch below: position 0 edits the meeting,
     * position 1 manages venues.
     */
    private void ShowPopupWindow(View view)
    {
        List<BasePopUpWindowModel> modelList = new ArrayList<>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__find_technology;
        model.m_szName = "修改会议";
        modelList.add(model);
        BasePopUpWindowModel model2 = new BasePopUpWindowModel();
        model2.m_nId = R.mipmap.icon__have_technology;
        model2.m_szName = "编辑会场";
        modelList.add(model2);
        ShowPopupWindow(view, modelList, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                        Intent intent = new Intent(MeetingNewDetailActivity.this, MyMeetingPostMeetingActivity.class);
                        Bundle bundle = new Bundle();
                        // The edit screen gets the whole meeting as a Parcelable, while the venue
                        // screen gets only the id.
                        bundle.putParcelable("model", m_imsMeeting);
                        intent.putExtras(bundle);
                        jumpActivity(intent);
                        break;
                    case 1:
                        Intent mIntent = new Intent(MeetingNewDetailActivity.this, MeetingPlaceManagerActivity.class);
                        mIntent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);
                        jumpActivity(mIntent);
                        break;
                }
            }
        });
    }

    @Override
    public void action_Right1(View view)
    {

    }

    /**
     * Sets the toolbar icon to filled or empty to match m_bIsCollection; in manage mode it returns
     * at once, so the icon is left unchanged.
     */
    private void UpdateCollection()
    {
        if (m_bIsManage)
            return;
        Intent intent = new Intent();
        intent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);
        if (m_bIsCollection)
        {
            intent.putExtra("isCollection", true);
            setResourceRight1Image(R.mipmap.icon_news_save_on);
        }
        else
        {
            intent.putExtra("isCollection", false);
            setResourceRight1Image(R.mipmap.icon_news_save);
        }
    }

    @Override
    protected void initVariables()
    {
        m_application = ((MyApplication) this.getApplication());
        m_imsMeeting = new ImsMeeting();
        // Defaults to 0 when the launcher sends no "meetingid".
        m_ulMeetingID = getIntent().getLongExtra("meetingid", 0);
        m_bIsManage = getIntent().getBooleanExtra("manage", false);
    }

    @Override
    protected void loadData()
    {
        FetchMeeting();
    }

    @Subscribe
    public void onEventMainThread(ImsMeeting event)
    {
        // 只在会议信息有变化时刷新界面
        if (!event.m_bIsChange)
            return;
        m_imsMeeting = event;
        OnFetchMeeting();
    }

    /**
     * Fills every view from m_imsMeeting, then sets the sign-up button, the saved state and the
     * footer visibility in that order; later steps overwrite earlier text.
     */
    private void OnFetchMeeting()
    {
        setShowRight1Image(true);
        m_imageBander.setImageResource(R.mipmap.image_load);
        String szImageBander = m_imsMeeting.m_szBanner;
        if (!TextUtils.isEmpty(szImageBander))
            ImageLoaderUtil.defaultImage(m_imageBander, szImageBander);
        m_textTitle.setText(m_imsMeeting.m_szName);
        m_textCreatTime.setText(CMTool.getDayTime(m_imsMeeting.m_ulAddTime));
        m_textStartTime.setText(CMTool.getDayTime(m_imsMeeting.m_ulStartTime));
        m_textEndTime.setText(CMTool.getDayTime(m_imsMeeting.m_ulEndTime));
        m_textAddress.setText(m_imsMeeting.m_szAddress);
        m_textSponsor.setText(m_imsMeeting.m_szSponsor);
        m_textOrganizer.setText(m_imsMeeting.m_szOrganizer);
        // An empty ticket price is shown as free.
        m_textPrice.setText(StringUtils.isEmpty(m_imsMeeting.m_szTicketPrice) ? "免费" : m_imsMeeting.m_szTicketPrice);
        m_textContent.setVisibility(View.GONE);
        m_webContent.setVisibility(View.VISIBLE);
        // The detail row opens the full brief in a separate web screen; m_szBrief must be non-null
        // here and below, since trim is called on it.
        m_LayoutDetailWeb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MeetingNewDetailActivity.this, MeetingDetailWebActivity.class);
                intent.putExtra("content", m_imsMeeting.m_szBrief.trim());
                jumpActivity(intent);
            }
        });
        String content = m_imsMeeting.m_szBrief.trim();
        // Wraps the brief in a span with wider line height and word breaking, and makes images and
        // tables fit the screen width. For example "<img src=a>" becomes "<img
        // style=\"max-width:100%;height:auto;\" src=a>".
        content = "<span style=\"line-height:180%;word-break:break-all;\">" +
                content.replace("<img", "<img style=\"max-width:100%;height:auto;\"")
                        .replace("<table", "<table width=\"100%\"").toString()
                + "</span>";
        m_webContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        m_webContent.getSettings().setDefaultFontSize(16);

        // A locally stored ticket for this meeting means the user has already signed up, so the
        // button offers to continue instead.
        ImsMeetingTicket ticket = m_application.m_IMCImpl.GetMeetingTicketExist(m_imsMeeting.m_ulMeetingID);
        if (ticket != null)
        {
            m_layoutSignupState.setVisibility(View.VISIBLE);
            m_btnEnter.setText("继续报名");
            m_imgSignUp.setImageResource(R.mipmap.icon_signup_continue);
            // Continuing always targets the main ticket. A ticket with id 12 and major id 0 gives
            // 12; a ticket with major id 7 gives 7.
            if (ticket.m_ulMajorTicketID == 0)
                m_ulMajorTicketID = ticket.m_ulTicketID;
            else
                m_ulMajorTicketID = ticket.m_ulMajorTicketID;
        }
        else
        {
            // 没有报名信息  隐藏小组
            getViewById(R.id.layout_meetgroup).setVisibility(View.GONE);
            // With no ticket, both group sections are hidden.
            getViewById(R.id.layout_meetinggroup).setVisibility(View.GONE);
        }

        // 报名是否结束
        boolean bIsTicketOverTime = CMTool.getCompareToTime(m_imsMeeting.m_ulTicketOverTime);
        // The code treats a true result as registration closed. This check runs after the ticket
        // check, so "closed" or "full" replaces "continue" on the button.
        if (bIsTicketOverTime)
        {
            m_btnEnter.setText("报名结束");
            m_btnEnter.setTextColor(getResources().getColor(R.color.gray));
            m_imgSignUp.setImageResource(R.mipmap.icon_signup_over);
        }
        else
        {
            // Full when people reach or pass the quota; quota 50 and people 50 shows "报名已满".
            if (m_imsMeeting.m_ulQuota <= m_imsMeeting.m_ulPeople)  //报名是否满了
            {
                m_btnEnter.setText("报名已满");
                m_btnEnter.setTextColor(getResources().getColor(R.color.gray));
                m_imgSignUp.setImageResource(R.mipmap.icon_signup_full);
            }
        }

        // Only the value 1 counts as saved; 0 or any other value shows the empty icon.
        m_bIsCollection = (m_imsMeeting.m_ulIsCollection == 1) ? true : false;
        UpdateCollection();

        // Hiding this row after the ticket check overrides the VISIBLE set there for managers.
        if (m_bIsManage)
            m_layoutSignupState.setVisibility(View.GONE);

        // Status 0 or -1 hides the sign-up footer and its divider line.
        if (m_imsMeeting.m_ulStatus == 0 || m_imsMeeting.m_ulStatus == -1)
        {
            m_layoutEnter.setVisibility(View.GONE);
            findViewById(R.id.layout_foot_line).setVisibility(View.GONE);
        }
        // The footer is also hidden when the meeting says not to show the join button; either
        // condition alone is enough.
        if (m_imsMeeting.m_ulIsShowJoinBtn == 0)
        {
            m_layoutEnter.setVisibility(View.GONE);
            findViewById(R.id.layout_foot_line).setVisibility(View.GONE);
        }
    }

    /**
     * Puts the creator's avatar and nickname in the header.
     */
    private void OnFetchUserBaseInfo(ImsUserInfo userInfo)
    {
        ImageLoaderUtil.setHeader(m_viewHeader, userInfo);
        m_textCreater.setText(userInfo.m_szNickName);
    }

    //添加收藏
    private void OnAddFavorite()
    {
        // The add request sends the session id and the meeting's base_Id, in that order.
        IMeetingResource res = UtilHttpRequest.getIMeetingResources();
        MeetingViewModel.AddFavorite(MeetingNewDetailActivity.this,
                res.AddFavorite(MyApplication.m_szSessionId, m_imsMeeting.base_Id),
                new ResultStringCallBack()
        {
            @Override
            public void onSuccess(Map<String, String> map)
            {
                // Local state and the icon change only after the server reports success; on
                // failure the flag and icon stay as they were.
                m_bIsCollection = true;
                m_imsMeeting.m_ulIsCollection = 1;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg)
            {

            }
        });
    }

    private void DeleteFavourite()
    {
        // The delete request sends the meeting id first and the session id second, the reverse
        // order of the add request.
        IMeetingResource res = UtilHttpRequest.getIMeetingResource();
        MeetingViewModel.DeleteFavourite(this,
                res.DeleteFavourite(m_imsMeeting.m_ulMeetingID, MyApplication.m_szSessionId),
                new ResultMapCallBack()
        {
            @Override
            public void onSuccess(Map<String, Object> map)
            {
                // Clears the local saved flag on the meeting too, so a meeting posted from
                // onBtnCancel reports it as not saved.
                m_bIsCollection = false;
                m_imsMeeting.m_ulIsCollection = 0;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg)
            {

            }
        });
    }

    private void FetchMeeting()
    {
    }
}
