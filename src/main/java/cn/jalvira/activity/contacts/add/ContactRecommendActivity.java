/*
 * Reads the phone's mobile-type contacts on a background thread, cleans each number and sends the
 * numbers to the server in quoted, comma-separated batches through FetchAddressBookFriend. Server
 * replies come back as packets through OnC2SReceivedPacket. Each FETCH_ADDRESS_BOOK_FRIEND reply
 * is matched by number to a list entry, which gets the user info attached before the adapter
 * refreshes. The adapter shows a registered contact with an add or added state based on friend
 * status, and an unregistered one with an invite button that asks for SMS permission, calls the
 * invite HTTP endpoint and texts an invite. The screen listens for packets from initVariables
 * until onDestroy removes the listener.
 */
package cn.jalvira.activity.contacts.add;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.MobileFriendModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @description 通讯录推荐
 */
public class ContactRecommendActivity extends BaseActivity implements IPacketNotify {

  /**
   * Shared by the contact task, the packet handler and the adapter; each entry is one row, in the
   * order the contacts cursor returned them.
   */
  private List<MobileFriendModel> m_list;
  private ListView m_listView;
  private MyApplication m_application;
  private RecommendResultAdapter m_adapter;
  private Map<String, String> m_mapName;
  /**
   * m_mobileFriend, szNumber and szName are scratch values written by doInBackground for each
   * contact row.
   */
  private MobileFriendModel m_mobileFriend;
  private String szNumber;
  private String szName;
  private List<ImsUserInfo> m_listUserInfo;
  /**
   * Stays null, so every entry doInBackground creates starts without user info and shows as an
   * invite row until a server reply fills it in.
   */
  private ImsUserInfo userInfo = null;
  String SENT_SMS_ACTION = "SENT_SMS_ACTION";
  String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
  private boolean m_bSmsReceiver = false;

  /**
   * Receives the sent-result broadcast from the PendingIntent built in sendSMS, whose action is
   * the phone number. RESULT_OK means the SMS was sent and any other result code is shown as a
   * failure.
   */
  private BroadcastReceiver sendMessage = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (getResultCode()) {
        case Activity.RESULT_OK:
          CMTool.toast("短信发送成功");
          break;
        default:
          toast("短信发送失败");
          break;
      }
    }
  };

  @Override
  protected void initVariables() {
    m_application = (MyApplication) getApplication();
    // Must be paired with RemovePacketNotifyListener in onDestroy, or the application keeps
    // calling this finished screen.
    m_application.AddPacketNotifyListener(this);
    m_listUserInfo = new ArrayList<>();
    m_adapter = new RecommendResultAdapter();
    // Filled by GetPhoneTask in the background while the replies to its batches read it.
    m_list = new CopyOnWriteArrayList<>();
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    m_listView = findViewById(R.id.listView);
    setTitle("通讯录好友");
    m_listView.setAdapter(m_adapter);
  }

  @Override
  protected void loadData() {
    // Returns at once; rows appear as the task adds them and gain user info as server replies
    // arrive.
    new GetPhoneTask().execute();
  }

  @Override
  public void onBackPressed() {
    finish();
    // Plays the slide-out animation after finishing, so it must follow finish().
    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ((MyApplication) getApplication()).RemovePacketNotifyListener(this);
    // The SMS result receiver, registered by the invites sent from here, goes with the screen.
    if (m_bSmsReceiver) {
      unregisterReceiver(sendMessage);
    }
  }

  /**
   * Compares the cleaned number with the reply's mobile field using exact string equality and
   * stops at the first match. If the same number was listed twice, only its first entry gets the
   * user info, and a reply with no matching number changes nothing.
   */
  private void OnFetchAddressBookFriend(CmdPacket packet) {
    // Shows the list here too because replies can arrive before the task's onPostExecute makes it
    // visible.
    m_listView.setVisibility(View.VISIBLE);
    ImsUserInfo imsUserInfo = new ImsUserInfo(packet);
    for (MobileFriendModel mobileFriendModel : m_list) {
      if (mobileFriendModel.m_szNumber.equals(imsUserInfo.m_szMobile)) {
        mobileFriendModel.m_szUserInfo = imsUserInfo;
        m_adapter.notifyDataSetChanged();
        break;
      }
    }
  }

  @Override
  public void OnC2SReceivedPacket(CmdPacket cp) {
    // Every other namespace and command is ignored.
    String szXns = cp.GetXns();
    String szCmd = cp.GetCmd();
    if (szXns.equals("XNS_IM") && szCmd.equals("FETCH_ADDRESS_BOOK_FRIEND")) {
      OnFetchAddressBookFriend(cp);
    }
  }

  private class RecommendResultAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return m_list.size();
    }

    @Override
    public Object getItem(int position) {
      return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    private void invite(String phoneNumber) {
      // The success toast appears only when "ret" is "ok", and failures are dropped without a
      // message.
      UtilModel.FetchMap(ContactRecommendActivity.this, UtilHttpRequest.getIContactsResource().InviteFriend(MyApplication.m_szSessionId,phoneNumber), new ResultStringCallBack() {
        @Override
        public void onSuccess(Map<String, String> jsonMap) {
          if (jsonMap.get("ret").equals("ok")) {
            toast("邀请成功");
          }
        }
        @Override
        public void onFailure(String szFailInfo) {}
      });
    }

    private void sendSMS(String phone, String body) {

      // Numbers that fail the mobile check are refused before any HTTP call or SMS.
      if (!CMTool.getIsMobile(phone)) {
        toast("暂不支持邀请非手机号码！");
        return;
      }
      invite(phone);
      SmsManager smsManager = SmsManager.getDefault();
      // Using the phone number as the action ties this intent to the IntentFilter registered
      // below, so sendMessage receives the sent result.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(ContactRecommendActivity.this, 0, new Intent(phone), 0);
      PendingIntent deliverPI = PendingIntent.getBroadcast(ContactRecommendActivity.this, 0, new Intent(DELIVERED_SMS_ACTION), 0);
      // 70 characters is the size of one SMS in 16-bit encoding. Longer bodies are split by
      // divideMessage and each part is sent with the same pending intents.
      if (body.length() > 70) {
        List<String> contents = smsManager.divideMessage(body);
        for (String sms : contents) {
          smsManager.sendTextMessage(phone, null, sms, pendingIntent, deliverPI);
        }
      } else {
        smsManager.sendTextMessage(phone, null, body, pendingIntent, deliverPI);
      }
      // Registration happens after sending, and the flag tells onDestroy to unregister.
      registerReceiver(sendMessage, new IntentFilter(phone));
      m_bSmsReceiver = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only once
      // per inflated view.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.list_item_contact_recommend, null);
        holder = new ViewHolder();
        holder.m_layoutContactItem = convertView.findViewById(R.id.layout_contact_item);
        holder.m_header = convertView.findViewById(R.id.view_header);
        holder.m_textNickname = convertView.findViewById(R.id.text_nickname);
        holder.m_textUsername = convertView.findViewById(R.id.text_username);
        holder.m_textPhone = convertView.findViewById(R.id.text_phonenumber);
        holder.m_textAdd = convertView.findViewById(R.id.text_add);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      /* 设置 item 布局状态 */
      final MobileFriendModel m_mobileFriend = m_list.get(position);
      final ImsUserInfo userInfo = m_mobileFriend.m_szUserInfo;
      if (userInfo != null) {
        ImageLoaderUtil.setHeader(holder.m_header,userInfo);
        holder.m_textNickname.setText(userInfo.m_szNickName);
        String localName = m_mobileFriend.m_szName;
        if (localName != null) {
          holder.m_textUsername.setVisibility(View.VISIBLE);
          holder.m_textUsername.setText(String.format("手机联系人: %s", localName));
        } else {
          holder.m_textUsername.setVisibility(View.GONE);
        }
        holder.m_textPhone.setText(m_mobileFriend.m_szNumber);
        holder.m_layoutContactItem.setEnabled(true);
        // The friend check runs each time the row is bound. Both branches open the same profile
        // screen and differ only in how the button looks.
        if (m_application.m_IMCImpl.IsMyFriend(userInfo.m_ulUserID)) {
          holder.m_textAdd.setBackgroundResource(R.drawable.transparent);
          holder.m_textAdd.setText("已添加");
          holder.m_textAdd.setTextColor(getResources().getColor(R.color.tvc9));
          holder.m_layoutContactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(ContactRecommendActivity.this, SearchUserInfoActivity.class);
              intent.putExtra("userid", userInfo.m_ulUserID);
              jumpActivity(intent);
            }
          });
        } else {
          holder.m_textAdd.setBackgroundResource(R.drawable.shape_logout_btn);
          holder.m_textAdd.setText("添加");
          holder.m_textAdd.setTextColor(getResources().getColor(R.color.white));
          holder.m_layoutContactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(ContactRecommendActivity.this, SearchUserInfoActivity.class);
              intent.putExtra("userid", userInfo.m_ulUserID);
              jumpActivity(intent);
            }
          });
        }

      } else {
        // An unregistered contact gets the default avatar and its local name, and the row is
        // disabled so only the invite button reacts.
        ImageLoaderUtil.setHeader(holder.m_header,0L);
        holder.m_textNickname.setText(m_mobileFriend.m_szName);
        // INVISIBLE rather than GONE keeps the line's space, so invite rows keep their height.
        holder.m_textUsername.setVisibility(View.INVISIBLE);
        holder.m_textPhone.setText(m_mobileFriend.m_szNumber);
        holder.m_textAdd.setText("邀请");
        holder.m_textAdd.setTextColor(getResources().getColor(R.color.white));
        holder.m_textAdd.setBackgroundResource(R.drawable.shape_invite_btn);
        holder.m_layoutContactItem.setEnabled(false);
      }

      // The handler acts on the button's current text, so the labels set above also act as state.
      // "已添加" matches no case and does nothing, and renaming a label means changing its case here
      // as well.
      holder.m_textAdd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switch (((TextView) v).getText().toString()) {
            case "添加":
              if (userInfo != null) {
                // Adding yourself and adding an existing friend are both refused before the
                // add-friend screen opens.
                if (userInfo.m_ulUserID == m_application.GetLocalUserID()) {
                  toast("不能加自己为好友！");
                  return;
                }
                if (m_application.m_IMCImpl.IsMyFriend(userInfo.m_ulUserID)) {
                  toast("你与对方已是好友");
                  return;
                }
                Intent recommend = new Intent(ContactRecommendActivity.this, AddFriendInfoActivity.class);
                Bundle contactBundle = new Bundle();
                contactBundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", userInfo);
                recommend.putExtra("type", "user");
                recommend.putExtras(contactBundle);
                jumpActivity(recommend);
              }
              break;
            case "邀请":
              final String szLocalNickName;
              // Uses the real name when it is set and not empty, otherwise the nickname, as the
              // sender's name in the invite text.
              if (m_application.m_IMCImpl.GetLocalUserInfo().m_szRealName != null && m_application.m_IMCImpl.GetLocalUserInfo().m_szRealName.length() != 0) {
                szLocalNickName = m_application.m_IMCImpl.GetLocalUserInfo().m_szRealName;
              } else {
                szLocalNickName = m_application.m_IMCImpl.GetLocalUserInfo().m_szNickName;
              }
              // Both callbacks check the real SEND_SMS permission instead of trusting which one
              // fired. When it is granted the SMS is sent, when it is permanently denied a
              // settings dialog opens, and otherwise a toast appears.
              PermissionRequest.getPermissionUtil().requestSendSms(ContactRecommendActivity.this, new PermissionRequest.PermissionCallback() {
                @Override
                public void onSuccessful(List grantedPermissions) {
                  if (AndPermission.hasPermission(ContactRecommendActivity.this, Manifest.permission.SEND_SMS)) {
                    sendSMS(m_mobileFriend.m_szNumber, Cmd.GetInviteSMS(szLocalNickName));
                  } else if (AndPermission.hasAlwaysDeniedPermission(ContactRecommendActivity.this, grantedPermissions)) {
                    AndPermission.defaultSettingDialog(ContactRecommendActivity.this).setTitle("权限申请失败").setMessage("您拒绝了发送短信的权限,无法邀请好友,请开启发送短信的权限!").setPositiveButton("去设置").show();
                  } else {
                    CMTool.toast("您拒绝了发送短信的权限");
                  }
                }
                @Override
                public void onFailure(List deniedPermissions) {
                  if (AndPermission.hasPermission(ContactRecommendActivity.this, Manifest.permission.SEND_SMS)) {
                    sendSMS(m_mobileFriend.m_szNumber, Cmd.GetInviteSMS(szLocalNickName));
                  } else if (AndPermission.hasAlwaysDeniedPermission(ContactRecommendActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(ContactRecommendActivity.this).setTitle("权限申请失败").setMessage("您拒绝了发送短信的权限,无法邀请好友,请开启发送短信的权限!").setPositiveButton("去设置").show();
                  } else {
                    CMTool.toast("您拒绝了发送短信的权限");
                  }
                }
              });
              break;
          }
        }
      });
      return convertView;
    }

    private final class ViewHolder {
      public LinearLayout m_layoutContactItem;
      public ImageView m_header;
      public TextView m_textNickname;
      public TextView m_textUsername;
      public TextView m_textPhone;
      public TextView m_textAdd;
    }
  }

  private class GetPhoneTask extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() {
      m_listView.setVisibility(View.GONE);
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
      m_mapName = new HashMap<>();
      // The query asks only for numbers of type mobile, with the display name in column 0 and the
      // number in column 1.
      Cursor cursorCommon = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.TYPE + "=" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, null);
      if (cursorCommon != null) {
        StringBuilder mSb = new StringBuilder();
        int validNumber = 0;
        while (cursorCommon.moveToNext()) {
          // 取得電話號碼(可能存在重复)
          szNumber = cursorCommon.getString(1);
          // Cleaning example: "+86 123 4567" loses its spaces to become "+861234567", then its
          // prefix to become "1234567", which passes the digits-only check. A number such as
          // "010-1234" fails the check and is skipped.
          if (szNumber.contains(" ")) {
            szNumber = szNumber.replace(" ", "");
          }
          if (szNumber.equals("")) {
            continue;
          }
          if (szNumber.startsWith("+86")) {
            szNumber = szNumber.substring(3);
          }
          if (!szNumber.matches("^\\d+$")) {
            continue;
          }
          // 取得联系人名字
          szName = cursorCommon.getString(0);
          // A repeated number overwrites its name in the map, but m_list still gains one entry for
          // each occurrence.
          m_mapName.put(szNumber, szName);
          mSb.append("'");
          mSb.append(szNumber);
          mSb.append("'");
          mSb.append(",");
          validNumber++;
          // 将手机联系人信息保存至 model
          m_mobileFriend = new MobileFriendModel(szNumber, szName, userInfo);
          m_list.add(m_mobileFriend);
          // Numbers go to the server in batches of 30, each once all of its contacts are in
          // m_list, so that the reply finds them.
          if (validNumber >= 30) {
            //每次获取30个
            mSb.deleteCharAt(mSb.length() - 1);
            String szPhoneNumberList = mSb.toString();
            m_application.m_IMCImpl.FetchAddressBookFriend(szPhoneNumberList);
            mSb = new StringBuilder();
            validNumber = 0;
          }
        }
        // Sends the last batch of fewer than 30 numbers. When the count is an exact multiple of 30
        // the builder is already empty and no extra call is made.
        if (mSb.length() > 0) {
          mSb.deleteCharAt(mSb.length() - 1);
          String szPhoneNumberList = mSb.toString();
          m_application.m_IMCImpl.FetchAddressBookFriend(szPhoneNumberList);
        }
        cursorCommon.close();
        return "ok";
      } else {
        // A null cursor adds nothing to the list and sends no request.
        return "error";
      }
    }

    @Override
    protected void onPostExecute(String result) {
      // Runs on the main thread after the contacts are read, which can happen before or after the
      // server replies.
      updateSuccessView();
      m_listView.setVisibility(View.VISIBLE);
      if (result.equals("error")) {
      }
      super.onPostExecute(result);
    }
  }

  @Override
  public int getMainLayout() {
    // Layout that holds the R.id.listView looked up in initViews.
    return R.layout.activity_contact_recommend;
  }
}
