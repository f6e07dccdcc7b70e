/*
 * Shows the details of one meeting registration handed in through the "meetingticket" intent
 * extra: meeting name, price, creation time, the registrant's contact data, extra fields from a
 * JSON string, and a hint that depends on the audit status. On each resume, onResume reads the
 * ticket into the static field and InitMeetingTicketDetil fills the views. It also tags the ticket
 * button "1" when the ticket may be opened and "0" when it may not. The ticket layout's click
 * handler reads that tag to open the ticket detail screen or show a toast. Tapping the mobile
 * number opens a popup that dials or texts that same number.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMeetingSigninDeatilActivity extends BaseActivity {

	/**
	 * Static, so it holds the ticket shown most recently for the whole process; onResume
	 * overwrites the empty object set in initVariables.
	 */
	public static  ImsMeetingTicket m_imsMeetingTicket;
	private TextView  m_textMeetingName,m_textTicketPrice,m_textMobile,m_textName,m_textTime,m_textEmail,m_textHint;
	private  LinearLayout m_LayoutOther;
	private TextView m_btnTicket;
	private ImageView m_imgTicket;
	@Override
	protected void initVariables() {
		m_imsMeetingTicket=new ImsMeetingTicket();
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_textHint=(TextView) findViewById(R.id.text_hint);
		
		m_textMeetingName=(TextView) findViewById(R.id.text_meeting_name);
		m_textTicketPrice=(TextView) findViewById(R.id.text_ticket_price);
		m_textTime=(TextView) findViewById(R.id.text_time);
		m_textName=(TextView) findViewById(R.id.text_name);
		m_textEmail=(TextView) findViewById(R.id.text_email);
		m_textMobile=(TextView) findViewById(R.id.text_mobile);
		m_LayoutOther=(LinearLayout) findViewById(R.id.layout_other);
		m_btnTicket=(TextView) getViewById(R.id.button_ticket);
		m_imgTicket=(ImageView) getViewById(R.id.img_ticket);
		// The field is declared near the end of the class.
		m_layoutTicket = (LinearLayout) getViewById(R.id.layout_ticket);
		setTitle("报名详情");
		m_layoutTicket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is a string set by InitMeetingTicketDetil, which onResume runs before
				// any click can arrive; "1" means approved. With tag "0" only statuses 0 and 2
				// give a toast, so any other status does nothing.
				if(m_btnTicket.getTag().equals("1")){
					Intent intent=new Intent(MyMeetingSigninDeatilActivity.this,MeetingTicketDetailActivity.class);
					Bundle bundle = new Bundle();  		          
					bundle.putParcelable("meetingticket", m_imsMeetingTicket);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else{
					if(m_imsMeetingTicket.audit_Status==0){
						toast("还未审核通过");
					}else if(m_imsMeetingTicket.audit_Status==2){
						toast("审核未通过");
					}
					
				}			
			}
		});
  
	}

	@Override
	protected void loadData() {
	}
	
	@Override
	protected void onResume() {
		// The ticket is re-read and re-rendered on every resume, not only on first creation, and
		// this happens before super.onResume.
		m_imsMeetingTicket = getIntent().getParcelableExtra("meetingticket");
		InitMeetingTicketDetil();
		super.onResume();
	}
	
	private void InitMeetingTicketDetil() {
		updateSuccessView();
		m_textMeetingName.setText(m_imsMeetingTicket.meeting.base_Name);
		String tprice=m_imsMeetingTicket.meeting.ticketPrice;
		// Both an empty price and the exact string "0" show the free label; any other value, such
		// as "0.00", is shown as is.
		if(StringUtils.isEmpty(tprice)||tprice.equals("0")){
			m_textTicketPrice.setText("免费");
		}else{
			m_textTicketPrice.setText(""+tprice);
		}
		// The value from getFormatedTimes is divided by 1000 before getAllTime formats it.
		m_textTime.setText(CMTool.getAllTime(CMTool.getFormatedTimes(m_imsMeetingTicket.base_CreateTime)/1000));
		m_textName.setText(m_imsMeetingTicket.base_Name);
		m_textEmail.setText(m_imsMeetingTicket.email);
		m_textMobile.setText(m_imsMeetingTicket.mobile);
		m_textMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InitMenuPopWindow();
						
			}
		});
		//其他
		m_LayoutOther.removeAllViews();
		try {
			if(!StringUtils.isEmpty(m_imsMeetingTicket.other)){
				// Each key of the JSON object becomes one row, for example {"company":"X"} gives
				// "company：X". Rows follow the object's key order. A JSONException is caught
				// below, and rows added before it stay.
				JSONObject mapOther=new JSONObject(m_imsMeetingTicket.other);
				
				//遍历json
				for(Iterator iter=mapOther.keys();iter.hasNext();){
				    String key=(String)iter.next();
				    String value=mapOther.getString(key);
					m_LayoutOther.addView(createView(key+"："+value));
				    
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		long status=m_imsMeetingTicket.audit_Status;
		// Starts from the greyed, not openable state, so a status other than 0, 1 or 2 keeps it.
		m_btnTicket.setTag("0");
		m_btnTicket.setTextColor(getResources().getColor(R.color.gray));
		m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_over);
		if(status==0){
			m_textHint.setText("申请已提交，请等待审核！");
			m_btnTicket.setTag("0");
		}else if(status==1){
			m_textHint.setText("审核通过！");
			m_btnTicket.setTag("1");
			m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_on);
			m_btnTicket.setTextColor(getResources().getColor(R.color.red));
		    if(m_imsMeetingTicket.isSignin == 1){
		    	m_btnTicket.setText("查看票券");
		    	if(CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime))){
		    		m_textHint.setText("会议已经完成！");
		    	}
		    }
		}else if(status==2){
			m_textHint.setText("审核未通过，请核实并修改参报名信息！");
			m_btnTicket.setTag("0");
		}
	
		// Runs after the status branch, so for an ended meeting the expired hint replaces
		// whichever hint was set above. An approved ticket stays openable in red; every other
		// status is forced back to grey with tag "0".
		if(CMTool.getCompareToTime(CMTool.getFormatedTimes(m_imsMeetingTicket.meeting.endTime))){
			m_textHint.setText("票券已过期！");
			if(status==1){
				m_btnTicket.setTag("1");
				m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_on);
				m_btnTicket.setTextColor(getResources().getColor(R.color.red));
			}else{
				m_imgTicket.setImageResource(R.mipmap.icon_meeting_ticket_over);
				m_btnTicket.setTextColor(getResources().getColor(R.color.gray));
				m_btnTicket.setTag("0");
			}
		}
	}
	
	
    /**
     * Holds the popup built most recently, so the click handlers below can dismiss it; each tap on
     * the mobile number builds a new one.
     */
    private  PopupWindow m_popupMore ;
    private void InitMenuPopWindow() {
    	
        // 获取自定义布局文件的视图
        View popupMenu = LayoutInflater.from(getApplication())
                .inflate(R.layout.view_userinfo_menu, null);
        LinearLayout layoutSave = (LinearLayout) popupMenu.findViewById(R.id.layout_save);
        LinearLayout layoutImport = (LinearLayout) popupMenu.findViewById(R.id.layout_import);
        LinearLayout layoutCancel = (LinearLayout) popupMenu.findViewById(R.id.layout_cancel);  
        TextView CopyinfoText = (TextView) popupMenu.findViewById(R.id.text_copyinfo);  
        TextView ImportinfoText = (TextView) popupMenu.findViewById(R.id.text_importinfo);  
        CopyinfoText.setText("打电话");
        ImportinfoText.setText("发短信");
        // The root view fills the screen, so a tap on the backdrop outside the menu rows closes
        // the popup.
        popupMenu.setOnClickListener(new View.OnClickListener() {

     
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });
        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_imsMeetingTicket.mobile)); //跳转到拨号界面
                startActivity(phone);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        layoutImport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
               // The smsto: URI sets the recipient and the "sms_body" extra fills in the message
               // text.
               Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + m_imsMeetingTicket.mobile));
               sms.putExtra("sms_body", "您报名的会议尚未参加，请参加。");
               startActivity(sms);
               overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
          
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	m_popupMore.dismiss();
            }
        });

        // 创建PopupWindow实例
        m_popupMore = new PopupWindow(popupMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // This drawable replaces the transparent one set two lines above.
        m_popupMore.setBackgroundDrawable(dw);
        // The popup is anchored to the ticket layout's window at the bottom centre. Focus and
        // outside touch are set after it is shown, and update() then applies them to the visible
        // popup.
        m_popupMore.showAtLocation((View) findViewById(R.id.layout_ticket), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        m_popupMore.setFocusable(true);
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }
    
	/**
	 * Each call inflates a new row with no parent, so the caller must add it to a layout itself.
	 */
	private View createView(String other) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view =inflater.inflate(R.layout.view_meeting_other, null);
		TextView textView = (TextView) view
				.findViewById(R.id.text_other);
		textView.setText(other);
		return view;
	}
	private LinearLayout m_layoutTicket;

	@Override
	public int getMainLayout() {
		// Supplies the layout that holds every id initViews looks up.
		return R.layout.activity_my_meeting_sign_detail;
	}
	
	
}
