/*
 * Shows one expert's profile, fetched by the "expertid" extra, and offers calling, texting,
 * chatting and saving the expert as a favorite. loadData runs GetExpertInfo; on success the
 * fetched ImsExpertInfo replaces the placeholder built in initVariables, and OnFetchExpertInfo
 * fills the views. Contact details are blanked unless IsMyFriend reports the expert's user as a
 * friend, and the inline buttons and popup menu both check those blank fields to refuse or skip
 * call and SMS actions. Favorite state lives in m_bIsCollection, seeded from the server and
 * toggled locally by the right-hand icon.
 */
package cn.jalvira.activity.homePage.technology;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsExpertInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.TechnologyViewModel;

public class ExpertViewActivity extends BaseActivity {

  private MyApplication m_application;
  private TextView m_textName;
  private WebView m_textBrief;
  private TextView m_textFstCompany;
  private TextView m_textField;
  private TextView m_textTitle;
  private TextView m_textContactTelephone;
  private TextView m_textContactMobile;
  private TextView m_textContactEmail;
  private TextView m_textContactAddress;
  private LinearLayout m_layoutCall;
  private LinearLayout m_layoutSMS;
  private LinearLayout m_layoutIM;
  /**
   * Starts as a placeholder holding only the user and expert IDs from the intent, then is replaced
   * wholesale by the fetched record; handlers read whichever instance is current.
   */
  private ImsExpertInfo m_expertInfo;
  private PopupWindow m_popupMore;
  private boolean m_bIsCollection = false;

  @Override
  public int getMainLayout() {
    return R.layout.activity_expert_view;
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    m_textBack.setVisibility(View.VISIBLE);
    setTitle("专家详情");
    setResourceRight1Image(R.mipmap.icon_news_save);

    m_textName = (TextView) findViewById(R.id.text_name);
    m_textBrief = (WebView) findViewById(R.id.text_brief);
    m_textFstCompany = (TextView) findViewById(R.id.text_firstcompany);
    m_textField = (TextView) findViewById(R.id.text_field);
    m_textTitle = (TextView) findViewById(R.id.text_title_expert);
    m_textContactTelephone = (TextView) findViewById(R.id.text_telephone);
    m_textContactMobile = (TextView) findViewById(R.id.text_mobile);
    m_textContactEmail = (TextView) findViewById(R.id.text_email);
    m_textContactAddress = (TextView) findViewById(R.id.text_address);
    m_layoutCall = (LinearLayout) findViewById(R.id.layout_call);
    m_layoutSMS = (LinearLayout) findViewById(R.id.layout_sms);
    m_layoutIM = (LinearLayout) findViewById(R.id.layout_im);

    m_layoutCall.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both numbers are empty when OnFetchExpertInfo blanked them for a non-friend, or when
        // none was given, so a prompt to add the expert as a friend is shown instead of dialing.
        if(StringUtils.isEmpty(m_expertInfo.m_strTelephone) && StringUtils.isEmpty(m_expertInfo.m_strMobile)){
          toast("添加好友后才可以给对方打电话");
          return;
        }
        String strPhone = "";
        // The landline wins over the mobile when both are present.
        if(!m_expertInfo.m_strTelephone.equals("")){
          strPhone = m_expertInfo.m_strTelephone;
        }else if(!m_expertInfo.m_strMobile.equals("")){
          strPhone = m_expertInfo.m_strMobile;
        }
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent myIntentDial = new Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:" + strPhone));
        startActivity(myIntentDial);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
      }
    });
    m_layoutSMS.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Texting needs the mobile number specifically; a landline alone does not allow it.
        if(StringUtils.isEmpty(m_expertInfo.m_strMobile) || m_expertInfo.m_strMobile.equals("")){
          toast("添加好友后才可以给对方发短信");
          return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", "");
        // The "address" and "sms_body" extras prefill the recipient and an empty message in the
        // messaging app.
        intent.putExtra("address", m_expertInfo.m_strMobile);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
      }
    });
    m_layoutIM.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (m_application.IsLogin()) {
          long ulUserID = m_expertInfo.m_ulUserID;
          // Trying to chat with the local user's own account does nothing.
          if (ulUserID == m_application.GetLocalUserID()) {
            return;
          }
          CMTool.jumpContact(ExpertViewActivity.this, ulUserID);
        } else {
          Intent intent = new Intent(ExpertViewActivity.this, LoginActvity.class);
          jumpActivity(intent);
        }
      }
    });
  }

  @Override
  public void action_Right1Image(View v) {
    // When not logged in, the user is sent to login and the favorite state is left unchanged.
    if (m_application.IsLogin()) {
      if (m_bIsCollection) {
        deleteFavorite();
      } else {
        addFavorite();
      }
      // The flag flips as soon as the request is sent; add and delete pass no callback, so the
      // icon does not wait for the server's answer.
      m_bIsCollection = !m_bIsCollection;
      UpdateCollection();
    } else {
      Intent intent = new Intent(this, LoginActvity.class);
      jumpActivity(intent);
    }
  }

  private void UpdateCollection() {
    if (m_bIsCollection) {
      setResourceRight1Image(R.mipmap.icon_news_save_on);
    } else {
      setResourceRight1Image(R.mipmap.icon_news_save);
    }
  }

  private void addFavorite() {
    // Uses the numeric m_ulExpertID, which only the fetched record fills; the placeholder carries
    // just the string ID.
    TechnologyViewModel.AddFavorite(this, UtilHttpRequest.getITechnologyResource().AddFavoriteExpert(MyApplication.m_szSessionId, m_expertInfo.m_ulExpertID),null);
  }

  private void deleteFavorite() {
    // Argument order differs from AddFavoriteExpert: expert ID first, then session ID.
    TechnologyViewModel.DeleteFavorite(this, UtilHttpRequest.getITechnologyResource().DeleteFavoriteExpert(m_expertInfo.m_ulExpertID,MyApplication.m_szSessionId), null);
  }

  @Override
  public void action_Right2Image(View v) {
    InitMenuPopWindow();
  }

  @Override
  protected void initVariables() {
    m_application = (MyApplication) getApplication();
    m_expertInfo = new ImsExpertInfo();
    // Defaults to 0 when the caller sends no "userid", as the search list does.
    m_expertInfo.m_ulUserID = getIntent().getLongExtra("userid", 0);
    m_expertInfo.m_strExpertID = getIntent().getStringExtra("expertid");
  }

  @Override
  protected void loadData() {
    GetExpertInfo();
  }

  private void GetExpertInfo() {
    TechnologyViewModel.FetchExpertInfo(this, UtilHttpRequest.getITechnologyResources().FetchExpertInfo(m_expertInfo.m_strExpertID, MyApplication.m_szSessionId), new ResultObjectCallBack() {

      @Override
      public void onFailure(String strMsg) {
        // Shows the error view; the placeholder record stays in m_expertInfo.
        updateErrorView();
      }

      @Override
      public void onSuccess(Object object) {
        // Replacing the placeholder also replaces the intent's user ID with the server's.
        m_expertInfo = (ImsExpertInfo) object;
        OnFetchExpertInfo();
        // After loading, the menu icon is shown and the favorite icon is hidden.
        setShowRight2Image(true);
        setShowRight1Image(false);
      }
    });
  }

  private void OnFetchExpertInfo() {
    updateSuccessView();
    // Strangers' contact fields are emptied in memory; this drives both the friends-only labels
    // below and the empty-number checks in the call and SMS handlers.
    if (!m_application.m_IMCImpl.IsMyFriend(m_expertInfo.m_ulUserID)) {
      m_expertInfo.m_strMobile = "";
      m_expertInfo.m_strTelephone = "";
      m_expertInfo.m_strEmail = "";
      m_expertInfo.m_strAddress = "";
    }

    m_textName.setText(m_expertInfo.m_strExpertName);
    // The intro is HTML, rendered in a WebView with no base URL.
    m_textBrief.loadDataWithBaseURL(null, m_expertInfo.m_strIntro, "text/html", "UTF-8", null);
    // The job goes on a second line under the company only when non-empty; e.g. company "A" and
    // job "B" shows "A\nB".
    if (m_expertInfo.m_strFirstJob != null && m_expertInfo.m_strFirstJob.length() > 0) {
      m_textFstCompany.setText(String.format("%s\n%s", m_expertInfo.m_strFirstCompany, m_expertInfo.m_strFirstJob));
    } else {
      m_textFstCompany.setText(m_expertInfo.m_strFirstCompany);
    }
    // A second field is joined with "、"; e.g. "X" and "Y" shows "X、Y".
    if (m_expertInfo.m_strField2 == null || m_expertInfo.m_strField2.equals("")) {
      m_textField.setText(m_expertInfo.m_strField1);
    } else
      m_textField.setText(m_expertInfo.m_strField1 + "、" + m_expertInfo.m_strField2);
    m_textTitle.setText(m_expertInfo.m_strProfessionalTitle);
    // Empty values, including the ones blanked for non-friends, show "仅好友可见", meaning visible to
    // friends only.
    m_textContactTelephone.setText(m_expertInfo.m_strTelephone.equals("") ? "仅好友可见" : m_expertInfo.m_strTelephone);
    m_textContactMobile.setText(m_expertInfo.m_strMobile.equals("") ? "仅好友可见" : m_expertInfo.m_strMobile);
    m_textContactEmail.setText(m_expertInfo.m_strEmail.equals("") ? "仅好友可见" : m_expertInfo.m_strEmail);
    m_textContactAddress.setText(m_expertInfo.m_strAddress.equals("") ? "仅好友可见" : m_expertInfo.m_strAddress);

    // The server sends 1 for an expert already saved; any other value counts as not saved.
    m_bIsCollection = (m_expertInfo.m_ulIsCollection == 1);
    UpdateCollection();
  }

  /**
   * Builds a new full-screen popup each time the menu icon is tapped; m_popupMore always points at
   * the latest one, which each handler dismisses.
   */
  private void InitMenuPopWindow() {
    View view = LayoutInflater.from(getApplication()).inflate(R.layout.popup_view_expert_menu, null);
    LinearLayout layout_sendmsg = (LinearLayout) view.findViewById(R.id.layout_sendmsg);
    LinearLayout layout_call = (LinearLayout) view.findViewById(R.id.layout_call);
    LinearLayout layout_chat = (LinearLayout) view.findViewById(R.id.layout_chat);
    LinearLayout layout_cancel = (LinearLayout) view.findViewById(R.id.layout_cancel);
    // Taps on the dimmed area outside the menu items reach the root view and close the popup.
    view.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        m_popupMore.dismiss();
      }
    });
    // 发短信
    layout_sendmsg.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        m_popupMore.dismiss();
        // Unlike the inline SMS button, this returns silently with no toast.
        if (m_expertInfo.m_strMobile == null || m_expertInfo.m_strMobile.equals("")) {
          return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", "");
        intent.putExtra("address", m_expertInfo.m_strMobile);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
      }
    });
    // 打电话
    layout_call.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        m_popupMore.dismiss();
        // Same landline-first rule as the inline call button, but with no prompt when neither
        // number exists.
        if (StringUtils.isEmpty(m_expertInfo.m_strTelephone) && StringUtils.isEmpty(m_expertInfo.m_strMobile))
          return;
        String telephone = "";
        if (!m_expertInfo.m_strTelephone.equals("")) {
          telephone = m_expertInfo.m_strTelephone;
        } else {
          if (!m_expertInfo.m_strMobile.equals("")) {
            telephone = m_expertInfo.m_strMobile;
          }
        }
        Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
        startActivity(myIntentDial);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
      }
    });
    // 发即时消息
    layout_chat.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        m_popupMore.dismiss();
        if (m_application.IsLogin()) {
          long ulUserID = m_expertInfo.m_ulUserID;
          if (ulUserID == m_application.GetLocalUserID()) {
            return;
          }
          CMTool.jumpContact(ExpertViewActivity.this, ulUserID);
        } else {
          Intent intent = new Intent(ExpertViewActivity.this, LoginActvity.class);
          jumpActivity(intent);
        }
      }
    });
    // 取消
    layout_cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        m_popupMore.dismiss();
      }
    });
    m_popupMore = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    m_popupMore.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    m_popupMore.setAnimationStyle(R.style.AnimBottom);
    // Semi-transparent black fills the full-screen popup, dimming the screen behind the menu.
    ColorDrawable dw = new ColorDrawable(0xb0000000);
    m_popupMore.setBackgroundDrawable(dw);
    // Anchored on the root layout at bottom center, entering with the AnimBottom style.
    m_popupMore.showAtLocation((View) findViewById(R.id.layout_expert_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    // Focus and outside touch are set after showing, so update() is called to apply them to the
    // visible window.
    m_popupMore.setFocusable(true);
    m_popupMore.setOutsideTouchable(true);
    m_popupMore.update();
  }
}
