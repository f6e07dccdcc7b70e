/*
 * Lets the user pick contacts from two pages and then acts on the picked set in a mode chosen by
 * intent extras. The first page is a grouped friend list and the second a department tree that
 * loads its children from the server on demand. The modes are: forward a message to friends
 * (chat), invite to an existing group or create a new one (group), or pass the picks to
 * SendNoticeActivity as recipients. The picks live in m_listSelectMemberID and
 * m_mapSelectMemberName, which every click handler, select-all control and both adapters read and
 * write. The code needs initVariables to run before initViews, because the adapters built there
 * are attached to the list views in initViews. The department page draws from a flattened row list
 * that updateList rebuilds after each selection change or server reply.
 */
package cn.jalvira.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.interfaces.IGroupResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.model.ImsDepartMember;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsGroupMessage;
import cn.jalvira.model.ImsMessage;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.ImsUserItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.ImageLoadingDialog;
import cn.jalvira.viewModel.ContactsViewModel;
import cn.jalvira.viewModel.UtilModel;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SelectMemberActivity extends BaseActivity {

	/**
	 * True when the screen forwards a message to friends; this hides the department page, tab bar,
	 * footer and checkboxes, and makes a single friend tap forward at once.
	 */
	private boolean                         m_bIsChat;
	private boolean							m_bIsGroup;								// 是否是群聊
	private ExpandableListView				m_listFriend;
	private ListView						m_listDepart;
	/**
	 * Static, and set to this activity just before SendNoticeActivity is started in notice mode,
	 * so other classes can reach this screen through it.
	 */
	public static SelectMemberActivity					m_instance;
	private MyFriendAdapter					m_adapterFriend;
	private MyDepartAdapter      			m_adapterDepart;
	private MyApplication 					m_application;
	private ArrayList<View>					m_arrayViews;
	private ViewPager 						m_ViewPager;
	private PagerAdapter					m_pagerAdaper;
	private View							m_viewContact,m_viewDepart;
	private Button							m_btnContact,m_btnDepartment,m_btnNext;
	/**
	 * Picked user IDs in pick order, kept in step with m_mapSelectMemberName: every add or remove
	 * here is paired with the same change on the map. contains is a linear scan over the picks.
	 */
	private ArrayList<Long>					m_listSelectMemberID;
	/**
	 * Display name per picked ID: the nickname when picked on the friend page, the real name when
	 * picked on the department page. Used to name a new group and to fill the notice recipients'
	 * JSON.
	 */
	private HashMap<Long, String>			m_mapSelectMemberName;
	private ImsMessage						m_message;								// 消息包
	private String							m_szMsgTitle = "";						// 消息标题
	private String							m_szMsgIntro = "";						// 消息描述
	private String							m_szUrl = "";							// 消息url
	private ImsGroupMessage					m_groupMessage;							// 群组消息
	private boolean							m_bIsImage;								// 是否是图片
	private String							m_szTitle = "";							// 标题
	/**
	 * -1, the intent default, means there is no existing group; in group mode the confirm button
	 * then creates a new group instead of sending invites.
	 */
	private long							m_ulGroupID;							// 群ID
	private String							m_szGroupName = "";						// 群名
	/**
	 * Filled only when m_ulGroupID > -1; users listed here cannot be picked in group mode.
	 */
	private List<Long>						m_listMemberID;							// 群成员ID
	private List<ImsGroupMemberItem> 		m_listMemberItem;						// 群成员
	/**
	 * Parent rows of the friend list, after filtering and reordering in initVariables.
	 */
	private List<ImsGroupItem>				m_listUserGroupItems;					// 分组item集合
	private ImageLoadingDialog				m_dialog;
	/**
	 * Comma-joined names built in the confirm handler for a new group.
	 */
	private String							m_szUsenames = "";
	/**
	 * Comma-joined IDs built in the confirm handler, sent either as invites or as new group
	 * members.
	 */
	private String							m_szUserids = "";

	@Override
	public int getMainLayout() {
		return R.layout.activity_select_member;
	}

	/**
	 * Right-top clear action. It does nothing when there are no picks; otherwise it asks for
	 * confirmation, then empties both the ID list and the name map and redraws both pages.
	 */
	@Override
	public void action_Right1(View v) {
		if(m_listSelectMemberID.size() == 0){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (m_bIsGroup) {
			builder.setMessage("清空已选联系人？");
		} else {
			builder.setMessage("清空已选" + (m_bIsChat ? "好友" : "收件人") + "？");
		}
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_listSelectMemberID.clear();
				m_mapSelectMemberName.clear();
				GetRefresh();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws both pages on every return to the screen, so checkboxes match the current picks.
		GetRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses this instance when it is started again: a true or absent "type" extra shows the
		// friend page, false shows the department page.
		if (intent.getBooleanExtra("type", true)) {
			m_ViewPager.setCurrentItem(0, true);
		} else {
			m_ViewPager.setCurrentItem(1, true);
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * The friend list redraws at once; the department list goes through updateList, which first
	 * rebuilds its flattened rows.
	 */
	protected void GetRefresh() {
		if (m_adapterFriend != null) {
			m_adapterFriend.notifyDataSetChanged();
		}
		if(m_adapterDepart != null){
			m_adapterDepart.updateList();
		}
		
	}
	@Override
	protected void initVariables() {
		// Reads the mode flags and payload from the intent, then builds the data both adapters
		// read.
		m_bIsChat = getIntent().getBooleanExtra("ischat", false);
		m_bIsGroup = getIntent().getBooleanExtra("isGroup", false);
		m_bIsImage = getIntent().getBooleanExtra("isimage", false);
		m_message = getIntent().getParcelableExtra("message");
		m_groupMessage = getIntent().getParcelableExtra("groupmessage");
		m_szTitle = getIntent().getStringExtra("titleS");
		m_ulGroupID = getIntent().getLongExtra("groupid", -1L);
		m_szGroupName = getIntent().getStringExtra("groupname");
		if (StringUtils.isEmpty(m_szTitle)) {
			m_szTitle = "选择收件人";
		}
		// When only a group message is passed, it is wrapped in an ImsMessage so the forward paths
		// can always clone m_message.
		if (m_message == null && m_groupMessage != null) {
			m_message = new ImsMessage(m_groupMessage);
		}
		m_application = (MyApplication) getApplication();
		m_listSelectMemberID = new ArrayList<Long>();
		m_mapSelectMemberName = new HashMap<Long, String>();
		m_listMemberID = new ArrayList<Long>();
		
		// A friend passed in the intent starts out picked only when the ID is positive and the
		// name is non-empty; for example friendid 0 or an empty friendname picks nobody.
		long ulFriendID = getIntent().getLongExtra("friendid", 0L);
		String szFriendName = getIntent().getStringExtra("friendname");
		if (ulFriendID > 0 && !StringUtils.isEmpty(szFriendName)) {
			m_listSelectMemberID.add(ulFriendID);
			m_mapSelectMemberName.put(ulFriendID, szFriendName);
		}
		// Existing members are collected so every select path can skip them and the rows can mark
		// them as fixed.
		if (m_ulGroupID > -1L) {
			m_listMemberItem = new ArrayList<ImsGroupMemberItem>();
			m_listMemberItem = m_application.GetGroupMemberList(String.valueOf(m_ulGroupID));
			for (ImsGroupMemberItem item : m_listMemberItem) {
				m_listMemberID.add(item.m_imsUserInfo.m_ulUserID);
			}
		}
		ImsGroupItem imsGroupItem = null;
		m_listUserGroupItems = new ArrayList<ImsGroupItem>();
		List<ImsGroupItem> lists = m_application.GetUserGroupItem();
		int size = lists.size();
		for (int index = 0; index < size; index++) {
			ImsGroupItem item = lists.get(index);
			// Only groups with a non-negative ID become rows.
			if (item.m_ulGroupID > -1L) {
				m_listUserGroupItems.add(item);
			}
		}
		// 把第二个分组移到末尾
		if (m_listUserGroupItems.size() > 1) {
			// For example groups [A, B, C] become [A, C, B]; with a single group nothing moves.
			imsGroupItem = m_listUserGroupItems.get(1);
			m_listUserGroupItems.remove(1);
			m_listUserGroupItems.add(imsGroupItem);
		}
		// Both adapters exist before initViews attaches them to their lists.
		m_adapterFriend = new MyFriendAdapter(m_application, this);
		m_adapterDepart = new MyDepartAdapter(m_application, this);
		
		// Title and intro are read only when "msgtitle" is present; otherwise both stay "".
		if (getIntent().getStringExtra("msgtitle") != null) {
			m_szMsgTitle = getIntent().getStringExtra("msgtitle");
			m_szMsgIntro = getIntent().getStringExtra("msgintro");
		}
		// Without a "url" extra the url stays "", so the notice intent never receives null here.
		if (getIntent().getStringExtra("url") != null) {
			m_szUrl = getIntent().getStringExtra("url");
		}
	}

	/**
	 * 创建群组
	 *
	 */
	private  void FastCreateGroup (String ids,String names){
		// Sends the joined IDs and names with the session ID to the group service. On success,
		// each returned packet becomes an ImsGroupInfo that is filled in with local defaults and
		// appended to the app's group list.
		IGroupResource  groupResource = UtilHttpRequest.getIGroupResource();
		Call<Object> cmdPacketCall = groupResource.FastCreateGroup(ids, names, MyApplication.m_szSessionId);
		UtilModel.FetchList(this, cmdPacketCall, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList lists) {
				List<CmdPacket> array = CmdPacketToModel.onFetchCmdPacket(lists);
				ImsGroupInfo item = null;
				int size = array.size();
				// An empty reply shows nothing and leaves this screen open.
				if (size >0){
					toast("创建成功");
					for (int index = 0; index < size; index++) {
						CmdPacket cmdPacket = array.get(index);
						item = new ImsGroupInfo();
						m_application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(cmdPacket, item);
						item.m_ulCreatorID = m_application.GetLocalUserID();
						// Each created item takes the locally built name string rather than a name
						// from the reply.
						item.m_szGroupName =names;
						item.m_ulGroupType = CMTool.getGroupTypeID("");
						item.m_ulGroupHeader = 0;
						item.m_szBulletin = "";
						item.m_szTheme = "";
						item.m_szGroupProvince = "";
						item.m_szGroupCity = "";
						// File space is 100 MiB: 100 × 1024 × 1024 = 104,857,600 bytes.
						item.m_ulGroupFileSpace = 100L * 1024L * 1024L;
						item.m_ulGroupFileUsed = 0L * 1024L * 1024L;
						m_application.m_GroupMgrImpl.GetGroupItem().add(item);
					}
					// Only the last item built in the loop is used to open the conversation.
					CreateSuccessfinish(item);
				}
			}
			@Override
			public void onFailure(String string) {
				// Makes the right-top button clickable again so the user can retry.
				m_textRight1.setClickable(true);
				toast("系统异常，请重试！");
			}
		});
	}

	/**
	 * 成功方法
	 *
	 * @param item
	 */
	private void CreateSuccessfinish(ImsGroupInfo item){
		// Makes the right-top button clickable again, posts a "CreateGroupSuccess" event to
		// EventBus subscribers, then opens the new group's conversation and closes this screen.
		m_textRight1.setClickable(true);
		EventBus.getDefault().post(new EventBaseModel("CreateGroupSuccess"));
		// 跳转到房间
		Uri uri = Uri
				.parse("rong://" + getApplicationInfo().processName)
				.buildUpon()
				.appendPath("conversation")
				.appendPath(
						Conversation.ConversationType.GROUP.getName()
								.toLowerCase())
				.appendQueryParameter("targetId", item.m_ulGroupID + "")
				.appendQueryParameter("title", item.m_szGroupName).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("isGroup",true ); // true为多人聊
		jumpActivity(intent);
		finish();
	}


	private void inviteGroupMembers(String ids) {
		// Sends the joined IDs with the group ID, group name and the local user's nickname.
		// Success needs the reply map's "ret" to equal "ok", and then the screen closes. Any other
		// value, a missing "ret" (which ends in the catch block) or a failed call shows the same
		// retry toast and keeps the picks.
		IGroupResource groupResource = UtilHttpRequest.getIGroupResource();
		Call<Object> cmdPacketCall = groupResource.InviteMember(ids,m_ulGroupID, m_szGroupName, m_application.GetLocalUserInfo().m_szNickName, MyApplication.m_szSessionId);
		UtilModel.FetchMap(this, cmdPacketCall, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				try {
					String ret = map.get("ret");
					if (ret.equals("ok")) {
						toast("邀请已发送，等待好友验证通过...");
						finish();
					}else{
						toast("系统异常，请重试！");
					}
				} catch (Exception e) {
					toast("系统异常，请重试！");
				}
			}
			@Override
			public void onFailure(String msg) {
				toast("系统异常，请重试！");
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Finds the tab and next buttons and builds both pages from their own layouts. It then
		// wires every click handler, and sets the pager, its start page and mode-specific
		// visibility last.
		m_ViewPager = (ViewPager) findViewById(R.id.viewpager);
		m_btnContact = (Button) findViewById(R.id.btn_contact);
		m_btnDepartment = (Button) findViewById(R.id.btn_department);
		m_btnNext = (Button) findViewById(R.id.button_next);
		setTitle(m_szTitle);
		setTvRight1("清空");
		
		m_viewContact = getLayoutInflater().inflate(R.layout.view_notice_contact, null);
		m_listFriend = (ExpandableListView) m_viewContact.findViewById(R.id.list_friend);
		m_listFriend.setAdapter(m_adapterFriend);
		// The built-in arrow is removed because getGroupView draws its own expand arrow.
		m_listFriend.setGroupIndicator(null);
		m_listFriend.setDivider(null);
		
		m_viewDepart = getLayoutInflater().inflate(R.layout.view_notice_depart, null);
		m_listDepart = (ListView) m_viewDepart.findViewById(R.id.list_depart);
		m_listDepart.setAdapter(m_adapterDepart);
		
		// Shown while a department's children are fetched, and dismissed by the layout listener on
		// the department list.
		m_dialog = new ImageLoadingDialog(this);

		// 个人通讯录
		m_btnContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(0, true);
			}
		});

		// 部门通讯录
		m_btnDepartment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewPager.setCurrentItem(1, true);
			}
		});

		// 下一步
		m_btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm needs at least one pick; the toast names what is missing for the current
				// mode.
				if (m_listSelectMemberID.size() == 0) {
						if(m_bIsGroup){
							toast("请选择要添加的群成员");
						}else{
							toast("请选择要发送的" + (m_bIsChat ? "好友" : "收件人"));
						}
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(SelectMemberActivity.this);
				if (m_bIsGroup) {
					builder.setTitle("添加群成员");
					builder.setMessage("添加所选群成员？");
				} else {
					builder.setTitle("选择" + (m_bIsChat ? "好友" : "收件人"));
					builder.setMessage("共发送给" + m_listSelectMemberID.size() + "位" + (m_bIsChat ? "好友" : "收件人") + "？");
				}
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if(m_bIsGroup == true){ // 代表选择群成员
									// 邀请群成员 or 拉好友做群
									if (m_ulGroupID > -1) {
										// IDs are joined with a trailing comma that is then cut;
										// for example picks [5, 9] give "5,9," and then "5,9".
										m_szUserids = "";
										for (long ulUserID : m_listSelectMemberID) {
											m_szUserids += ulUserID + ",";
										}
										if (m_szUserids.length() > 0) {
											m_szUserids = m_szUserids.substring(0, m_szUserids.length() - 1);
										}
										inviteGroupMembers(m_szUserids);
									}else{
										//快速创建群
										m_szUsenames = m_application.GetLocalUserInfo().m_szNickName;
										// The local user leads both strings; for example local ID
										// 1 and picks [5, 9] give "1,5,9", with names in the same
										// order.
										m_szUserids = m_application.GetLocalUserID()+"";
										for (long ulUserID : m_listSelectMemberID) {
											m_szUserids += "," + ulUserID;
											m_szUsenames += "," + m_mapSelectMemberName.get(ulUserID);
										}
										// Names longer than 20 characters keep the first 20 plus
										// "...", so a 26-character string becomes 23 characters.
										if(m_szUsenames.length() > 20){
											m_szUsenames = m_szUsenames.substring(0, 20) + "...";
										}
										FastCreateGroup(m_szUserids,m_szUsenames);
									}
								}else{
									if (m_bIsChat) { // 转发给好友
										if (m_message == null || m_listSelectMemberID == null) {
		                                    toast("转发失败，请稍后重试！");
		                                    return;
		                                }
										// Each pick gets its own clone of the message with sender,
										// recipient and current Unix time set, and image messages
										// go through SendBmpMessage. Each clone is posted to
										// EventBus, and the screen closes after the loop.
										long ulFromUserID = m_application.GetLocalUserID();
										// 如果是多人转发的话
										if (m_listSelectMemberID != null) {
											for (long ulUserID : m_listSelectMemberID) {

												ImsMessage imsMessage = m_message.clone();
												imsMessage.m_ulFromUserID = ulFromUserID;
												imsMessage.m_ulToUserID = ulUserID;
												imsMessage.m_ulTime = CMTool.getUnixTime();
												if (m_bIsImage) {
													SendBmpMessage(imsMessage);
												} else {
													SendMessage(imsMessage);
												}
												EventBus.getDefault().post(imsMessage);
											}
										}
										finish();
									} else {
										// Notice mode turns the picks into a JSON array of
										// {"userid","username"} objects in pick order. It passes
										// this as the "member" extra, with title, intro and url,
										// to SendNoticeActivity, and this screen stays open behind
										// it.
										m_instance = SelectMemberActivity.this;
										Intent intent = new Intent(m_instance, SendNoticeActivity.class);
										JSONArray jsonArrays = new JSONArray();
										if (m_listSelectMemberID != null) {
											for (long ulUserID : m_listSelectMemberID) {
												try {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("userid", ulUserID);
													jsonObject.put("username", m_mapSelectMemberName.get(ulUserID));
													jsonArrays.put(jsonObject);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
										intent.putExtra("member", jsonArrays.toString());
										intent.putExtra("msgtitle", m_szMsgTitle);
										intent.putExtra("msgintro", m_szMsgIntro);
										intent.putExtra("url", m_szUrl);
										SelectMemberActivity.this.startActivity(intent);
										SelectMemberActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
									}
								}
							}
						});
		             builder.setNegativeButton("取消", null);
		             builder.create();
		             builder.show();
			}
		});

		/*****************************个人通讯录处理***************************************************/
		m_listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// In chat mode a tap forwards to that one friend and closes, ignoring other picks.
				// Otherwise it toggles the user in the picks; in group mode, existing members and
				// the local user are ignored.
				ImsUserInfo item = (ImsUserInfo) m_adapterFriend.getChild(groupPosition, childPosition);
				if (item != null) {
					if (m_bIsChat) { // 转发给好友
						if (m_message == null || m_listSelectMemberID == null) {
                            toast("转发失败，请稍后重试！");
                            return true;
                        }
						long ulFromUserID = m_application.GetLocalUserID();
						ImsMessage imsMessage = m_message.clone();
						imsMessage.m_ulFromUserID = ulFromUserID;
						imsMessage.m_ulToUserID = item.m_ulUserID;
						imsMessage.m_ulTime = CMTool.getUnixTime();
						if (m_bIsImage) {
							SendBmpMessage(imsMessage);
						} else {
							SendMessage(imsMessage);
						}
						toast("转发成功");
						EventBus.getDefault().post(imsMessage);
						finish();
						return true;
					}
					long ulUserID = item.m_ulUserID;
					String szNickName = item.m_szNickName;
					if (m_bIsGroup) {
						if (m_ulGroupID > -1 && m_listMemberID.contains(ulUserID)) {
							return true;
						}
						// 不能选择本机用户
						if (ulUserID == m_application.GetLocalUserID()) {
							return true;
						}
					}
					if (m_listSelectMemberID.contains(ulUserID)) {
						// ulUserID is a primitive long, so Java boxes it and calls remove(Object):
						// the ID is removed by value and is not used as an index.
						m_listSelectMemberID.remove(ulUserID);
						m_mapSelectMemberName.remove(ulUserID);
					} else {
						m_listSelectMemberID.add(ulUserID);
						m_mapSelectMemberName.put(ulUserID, szNickName);
					}
				}
				// Also runs when the child is null, which just redraws unchanged rows.
				m_adapterFriend.notifyDataSetChanged();
				return true;
			}
		});
		
		/*****************************部门通讯录处理***************************************************/
		m_listDepart.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
            		int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Dismisses the loading dialog whenever the department list lays out again, for
				// example after updateList has redrawn it with fetched rows.
				m_dialog.dismiss();
			}
		});
		m_listDepart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's flattened rows, which hold either departments
				// or members.
				Object object = m_adapterDepart.GetDepartItem(position);
				if(object instanceof ImsDepartItem){
					final ImsDepartItem imsDepartItem = (ImsDepartItem)object;
					// A collapsed department expands. If it holds neither child departments nor
					// members, they are fetched while the dialog shows; otherwise the rows are
					// rebuilt from what it holds. An expanded department collapses, and its rows
					// drop out on rebuild.
					if(imsDepartItem.m_bExpand == false){
						imsDepartItem.m_bExpand = true;
						if((imsDepartItem.m_listChildDepart == null || imsDepartItem.m_listChildDepart.size() == 0) &&
								(imsDepartItem.m_listChildMember == null || imsDepartItem.m_listChildMember.size() == 0)){
							m_dialog.show();
							imsDepartItem.m_listChildDepart.clear();
							getDepartList(imsDepartItem);
						}else{
							m_adapterDepart.updateList();
						}
					}else{
						imsDepartItem.m_bExpand = false;
						m_adapterDepart.updateList();
					}
	            } else if(object instanceof ImsDepartMember){
	            	ImsDepartMember imsDepartMember = (ImsDepartMember)object;
					if (imsDepartMember != null) {
						// A member tap toggles the pick under the member's real name, with the
						// same group-mode skips as the friend list.
						long ulUserID = imsDepartMember.m_ImsUserInfo.m_ulUserID;
						String szRealName = imsDepartMember.m_ImsUserInfo.m_szRealName;
						if (m_bIsGroup) {
							if (m_ulGroupID > -1 && m_listMemberID.contains(ulUserID)) {
								return;
							}
							// 不能选择本机用户
							if (ulUserID == m_application.GetLocalUserID()) {
								return;
							}
						}
						if (m_listSelectMemberID.contains(ulUserID)) {
							m_listSelectMemberID.remove(ulUserID);
							m_mapSelectMemberName.remove(ulUserID);
						} else {
							m_listSelectMemberID.add(ulUserID);
							m_mapSelectMemberName.put(ulUserID, szRealName);
						}
					}
					// Rebuilds the rows so the member's checkbox and its departments' select-all
					// state follow the change.
					m_adapterDepart.updateList();
	            }
			}
		});
		
		// 导入布局
		m_arrayViews = new ArrayList<View>();
		// In chat mode the department page is left out, so the pager has a single page.
		m_arrayViews.add(m_viewContact);
		if(!m_bIsChat)
			m_arrayViews.add(m_viewDepart);
		m_pagerAdaper = new MyPagerAdapter();
		m_ViewPager.setAdapter(m_pagerAdaper);
		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updatetTitle(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
		});
		
		// The start page follows the same "type" extra as onNewIntent, without animation, and the
		// tab highlight is set to match.
		if(getIntent().getBooleanExtra("type", true)){
			m_ViewPager.setCurrentItem(0, false);
			updatetTitle(0);
		}else{
			m_ViewPager.setCurrentItem(1, false);
			updatetTitle(1);
		}
		
		if(m_bIsChat){ // 如果是聊天
			// Hides the tab bar and footer, so picking happens only by tapping a friend.
			findViewById(R.id.tabar).setVisibility(View.GONE);
			setTitle("选择好友");
			findViewById(R.id.layout_foot).setVisibility(View.GONE);
		}else{
			// 打开右上角按钮
			setShowRight1(true);
			// 打开下一步
			m_btnNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 *            消息
	 */
	private void SendMessage(ImsMessage message) {
		// Status 1 is set before the message is stored in the local database under the local user
		// and then handed to the IM layer to send.
		message.m_ulMessageStatus = 1;
		DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);
		m_application.m_IMCImpl.SendMessage(message);
	}

	private void SendBmpMessage(ImsMessage message) {
		// The database insert and send run first; m_ulBmpCount is set to 1 afterward, before the
		// message is added to the IM layer's item list.
		SendMessage(message);
		message.m_ulBmpCount = 1;
		m_application.m_IMCImpl.AddImsMessageItem(message);
	}

	private void updatetTitle(int position){
		// Highlights the tab for the page: bg_related and red text on the chosen tab, transparent
		// and black on the other. Any other position changes nothing.
		if(position == 0){
			m_btnContact.setBackgroundResource(R.drawable.bg_related);
			m_btnDepartment.setBackgroundColor(Color.TRANSPARENT);
			m_btnContact.setTextColor(getResources().getColor(R.color.red));
			m_btnDepartment.setTextColor(getResources().getColor(R.color.black));
		}else if(position == 1){
			m_btnDepartment.setBackgroundResource(R.drawable.bg_related);
			m_btnContact.setBackgroundColor(Color.TRANSPARENT);
			m_btnDepartment.setTextColor(getResources().getColor(R.color.red));
			m_btnContact.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	/**
	 * Serves the page views built once in initViews; each view is its own key, so isViewFromObject
	 * compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return m_arrayViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(m_arrayViews.get(position));
			return m_arrayViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(m_arrayViews.get(position));
		}
	}

	/**
	 * Friend page adapter. Parent rows come from m_listUserGroupItems, and children come from the
	 * application's user list for each group's ID. Checkbox state is read from
	 * m_listSelectMemberID on every bind.
	 */
	public class MyFriendAdapter extends BaseExpandableListAdapter {

		public FriendGroupHolder groupHolder;
		private MyApplication m_application;
		private SelectMemberActivity m_context;
		
		public MyFriendAdapter(MyApplication application, SelectMemberActivity context) {
			m_application = application;
			m_context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Finds the group by position, then that group's users by group ID, and returns the
			// user's info, which callers null-check.
			ImsGroupItem groupItem = m_listUserGroupItems.get(groupPosition);
			ImsUserItem imsUserItem = m_application.GetUserItem(groupItem.m_ulGroupID).get(childPosition);
			return imsUserItem.m_ImsUserInfo;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions double as IDs, and hasStableIds returns false to match.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			FriendUserHolder userHolder = null;
			// A recycled row keeps its holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView == null){
				userHolder = new FriendUserHolder();
				convertView = m_context.getLayoutInflater().inflate(
						R.layout.invite_group_user_list, null);
				userHolder.m_cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				userHolder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
				userHolder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
				convertView.setTag(userHolder);
			} else {
				userHolder = (FriendUserHolder) convertView.getTag();
			}
			// Chat mode hides the checkbox but keeps its space.
			if(m_bIsChat){
				userHolder.m_cbSelect.setVisibility(View.INVISIBLE);
			}
			ImsGroupItem groupItem = m_listUserGroupItems.get(groupPosition);
			ImsUserItem imsUserItem = m_application.GetUserItem(groupItem.m_ulGroupID).get(childPosition);
			ImsUserInfo item = imsUserItem.m_ImsUserInfo;
			if (item != null) {
				userHolder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
				// In group mode the checkbox drawable is chosen by whether the user is an existing
				// group member or the local user.
				if(m_bIsGroup){
					if(m_ulGroupID > -1){
						if(m_listMemberID.contains(item.m_ulUserID)){
							userHolder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
						}else{
							userHolder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
						}
					}
					if(item.m_ulUserID == m_application.GetLocalUserID()){
						userHolder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
					}else{
						userHolder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
					}
				}
				// The check mark always mirrors the picks, so recycled rows never carry a stale
				// state.
				if(m_listSelectMemberID.contains(item.m_ulUserID)){
					userHolder.m_cbSelect.setChecked(true);
				} else {
					userHolder.m_cbSelect.setChecked(false);
				}
				ImageLoaderUtil.setHeader(userHolder.m_viewHeader, item);
				userHolder.m_textNickName.setText(item.m_szNickName);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ImsGroupItem groupItem = m_listUserGroupItems.get(groupPosition);
			// The count is read from the application each time, so it follows any change there on
			// the next redraw.
			return m_application.GetUserItem(groupItem.m_ulGroupID).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return m_listUserGroupItems.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return m_listUserGroupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The holder for the row being bound is also kept in the adapter's public field.
			groupHolder = null;
			if (convertView == null) {
				groupHolder = new FriendGroupHolder();
				convertView = m_context.getLayoutInflater().inflate(
						R.layout.select_group_list, null);
				groupHolder.m_textIcon = (ImageView) convertView.findViewById(R.id.image_icon);
				groupHolder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
				groupHolder.m_layoutSelect = (LinearLayout) convertView.findViewById(R.id.layout_select);
				groupHolder.m_cbAllSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (FriendGroupHolder) convertView.getTag();
			}
			if (m_bIsChat) {
				groupHolder.m_cbAllSelect.setVisibility(View.INVISIBLE);
			}

			if (isExpanded) {
				groupHolder.m_textIcon.setImageResource(R.mipmap.arrow_group_expand);
			} else {
				groupHolder.m_textIcon.setImageResource(R.mipmap.arrow_group);
			}
			ImsGroupItem groupItem = m_listUserGroupItems.get(groupPosition);
			groupHolder.m_textName.setText(groupItem.m_szGroupName);
			// Each bind starts as not all picked (unchecked, tag 1), then counts this group's
			// picked users.
			groupHolder.m_cbAllSelect.setChecked(false);
			groupHolder.m_layoutSelect.setTag(1);
			int size = getChildrenCount(groupPosition);
			int sum = 0 ;
			for (int index = 0; index < size; index++) {
				ImsUserInfo item = (ImsUserInfo) getChild(groupPosition, index);
				if (item != null) {
					long ulUserID = item.m_ulUserID;
					if(m_listSelectMemberID.contains(ulUserID)){
						sum ++;
					}
				}
			}
			
			//如果要是size不等于0并且和总数相同，则全选
			if(sum != 0 && sum == getChildrenCount(groupPosition)){
				// Tag 2 makes the click handler below deselect the group. For example, 3 users
				// with all 3 picked gives tag 2; an empty group has a sum of 0 and stays at tag 1.
				groupHolder.m_cbAllSelect.setChecked(true);
				groupHolder.m_layoutSelect.setTag(2);
			}
			
			// A fresh listener is set on every bind and captures this row's groupPosition.
			groupHolder.m_layoutSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int type = (Integer) v.getTag();
					// Tag 1 adds every user of the group who is not yet picked, skipping existing
					// members and the local user in group mode. Tag 2 removes every user of the
					// group from the picks.
					if(type == 1){
						int size = getChildrenCount(groupPosition);
						for (int index = 0; index < size; index++) {
							ImsUserInfo item = (ImsUserInfo) getChild(groupPosition, index);
							if (item != null) {
								long ulUserID = item.m_ulUserID;
								String szNickName = item.m_szNickName;
								if(m_bIsGroup){
									if(m_ulGroupID > -1 && m_listMemberID.contains(ulUserID)){
										continue;
									}
									// 不能选择本机用户
									if (ulUserID == m_application.GetLocalUserID()) {
										continue;
									}
								}
								if(!m_listSelectMemberID.contains(ulUserID)){
									m_listSelectMemberID.add(ulUserID);
									m_mapSelectMemberName.put(ulUserID, szNickName);
								}
							}
						}
					}else{
						int size = getChildrenCount(groupPosition);
						for (int index = 0; index < size; index++) {
							ImsUserInfo item = (ImsUserInfo) getChild(groupPosition, index);
							if (item != null) {
								long ulUserID = item.m_ulUserID;
								if(m_listSelectMemberID.contains(ulUserID)){
									m_listSelectMemberID.remove(ulUserID);
									m_mapSelectMemberName.remove(ulUserID);
								}
							}
						}
					}
					m_adapterFriend.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
		
		private final class FriendUserHolder {

			public CheckBox m_cbSelect;
			public ImageView m_viewHeader;
			public TextView m_textNickName;
		}
		
		private final class FriendGroupHolder {

			public CheckBox m_cbAllSelect;
			public LinearLayout m_layoutSelect;
			private ImageView m_textIcon;
			private TextView m_textName;
		}

	}
	
	@Override
	protected void loadData() {
		// Shows the content view directly; the lists are filled from data the application already
		// holds.
		updateSuccessView();
	}
	
	/*********************************************部门通讯录*****************************************************/
	// 重建部门列表数据
	private class mTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg) {
			return null;
		}

		/**
		 * The rebuild runs in onPostExecute on the main thread. It clears the flat rows, refills
		 * them with the top departments and their expanded children, appends root members at level
		 * 0, then redraws.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			m_adapterDepart.m_listObject.clear();
			m_adapterDepart.makeListObject(m_adapterDepart.m_application.GetImsDepartItem());
			m_adapterDepart.makeListObjectItem(m_adapterDepart.m_application.m_DepartMgrImpl.GetImsDepartMemberItem());
			m_adapterDepart.notifyDataSetChanged();
		}
	}
	/**
	 * Department page adapter over a flat list of ImsDepartItem and ImsDepartMember rows. The tree
	 * appears only through each row's m_ulLevel, which sets its indent.
	 */
	public class MyDepartAdapter extends BaseAdapter {

		private List<Object> m_listObject= null;
		private MyApplication m_application;
		private SelectMemberActivity m_context;
		
		public MyDepartAdapter(MyApplication application, SelectMemberActivity activity) {
			m_application = application;
			m_context = activity;
			m_listObject = new ArrayList<Object>();
		}
		
		/**
		 * 获取items
		 *
		 * @param position
		 * @return
		 */
		public Object GetDepartItem(int position) {
	        // The click handler uses this, because getItem returns null.
	        return m_listObject.get(position);
	    }

		 
		@Override
		public int getCount() {
			return m_listObject.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		/**
		 * 递归检查是否全选
		 * @param imsdepartitem
		 * @return
		 */

		private boolean checkSelect(ImsDepartItem imsdepartitem) {
			// A department is all picked when it has at least one member with user info and all
			// such members are picked, or when it has no members but has child departments; every
			// child department must then pass too. For example, 2 picked members plus a child with
			// 1 of 3 picked gives false, and no members with no children also gives false.
			int count = 0;
			int sum = 0;
			boolean flag = false;
			for (ImsDepartMember imsDepartMember : imsdepartitem.m_listChildMember) {
				if (imsDepartMember.m_ImsUserInfo != null) {
					count++;
					if(m_listSelectMemberID.contains(imsDepartMember.m_ImsUserInfo.m_ulUserID)){
						sum++;
					}
				}
			}
			if(count != 0 && count == sum){
				flag = true;
			}else{
				flag = false;
			}
			if(imsdepartitem.m_listChildMember.size() == 0 && imsdepartitem.m_listChildDepart.size() > 0){
				flag = true;
			}
			if (flag == true) {
				for (ImsDepartItem imsDepartItem : imsdepartitem.m_listChildDepart) {
					flag = checkSelect(imsDepartItem);
					if(flag == false){
						break;
					}
				}
			}
			return flag;
		}
		
		/**
		 * 递归选择
		 * @param imsDepartItem
		 */
		private void selectDepart(final ImsDepartItem imsDepartItem){
			// Picks a whole subtree. With children already held, it recurses into each child
			// department and picks this department's members; otherwise it fetches them, parses
			// each packet into this department, then does the same. A failed fetch picks nothing,
			// and each level calls updateList.
			if ((imsDepartItem.m_listChildDepart != null && imsDepartItem.m_listChildDepart.size() != 0) ||
					(imsDepartItem.m_listChildMember != null && imsDepartItem.m_listChildMember.size() != 0)) { // 本地有的话
				for (ImsDepartItem imsDepartItem2 : imsDepartItem.m_listChildDepart) {
					selectDepart(imsDepartItem2);
				}
				saveUserSelectMember(imsDepartItem.m_listChildMember);
				m_adapterDepart.updateList();
			} else { // 如果没有的话
				Call<Object> cmdPacketCall = UtilHttpRequest
						.getIContactsResource().FetchDepartMember(imsDepartItem.m_ulDepartID);
				ContactsViewModel.FetchDepartMember(SelectMemberActivity.this,cmdPacketCall, new ResultArrayCallBack() {
					@Override
					public void onSuccess(List lists) {
						int size = lists.size();
						for (int index = 0; index < size; index++) {
							CmdPacket cmdPacket = (CmdPacket) lists.get(index);
							OnC2SReceivedPacket(cmdPacket,imsDepartItem);
						}
						for (ImsDepartItem imsDepartItem2 : imsDepartItem.m_listChildDepart) {
							selectDepart(imsDepartItem2);
						}
						saveUserSelectMember(imsDepartItem.m_listChildMember);
						m_adapterDepart.updateList();
					}

					@Override
					public void onFailure(String string) {

					}
				});
			}
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Two row layouts share the list; a recycled view is reused only when its tag holds
			// the holder type for this row, otherwise a new one is inflated.
			DepartHolder holder = null;
			DepartItemHolder holderUser = null;
			View getvView;
			Object object = m_listObject.get(position);
			if (object instanceof ImsDepartItem) { // 是否是部门
				if (convertView == null) {
					holder = new DepartHolder();
					getvView = m_context.getLayoutInflater().inflate(R.layout.select_group_list, null);
					
					holder.textName = (TextView) getvView.findViewById(R.id.text_name);
					holder.textIcon = (ImageView) getvView.findViewById(R.id.image_icon);
					holder.m_cbAllSelect = (CheckBox) getvView.findViewById(R.id.cb_select);
					holder.m_layoutSelect = (LinearLayout) getvView.findViewById(R.id.layout_select);

					getvView.setTag(holder);
				} else {
					if (convertView.getTag() instanceof DepartHolder) {
						holder = (DepartHolder) convertView.getTag();
						getvView = convertView;
					} else {
						holder = new DepartHolder();
						getvView = m_context.getLayoutInflater().inflate(R.layout.select_group_list, null);
						
						holder.textName = (TextView) getvView.findViewById(R.id.text_name);
						holder.textIcon = (ImageView) getvView.findViewById(R.id.image_icon);
						holder.m_cbAllSelect = (CheckBox) getvView.findViewById(R.id.cb_select);
						holder.m_layoutSelect = (LinearLayout) getvView.findViewById(R.id.layout_select);

						getvView.setTag(holder);
					}
				}
				ImsDepartItem imsDepartItem = (ImsDepartItem) object;
				RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) holder.textIcon.getLayoutParams();
				// Departments indent 10 dp per level above 1: level 1 gets 0 dp and level 3 gets
				// 20 dp.
				mParams.leftMargin = CMTool.dip2px(10 * (imsDepartItem.m_ulLevel - 1));
				holder.textIcon.setLayoutParams(mParams);
				if (imsDepartItem.m_bExpand) {
					holder.textIcon.setImageResource(R.mipmap.arrow_group_expand);
				}else{
					holder.textIcon.setImageResource(R.mipmap.arrow_group);
				}
				holder.textName.setText(imsDepartItem.m_szDepartName);
				// Starts as not all picked (tag 1); checkSelect switches the row to selected and
				// tag 2.
				holder.m_cbAllSelect.setSelected(false);
				holder.m_layoutSelect.setTag(1);
				
				// 遍历查看是否全选
				if(checkSelect(imsDepartItem)){
					holder.m_cbAllSelect.setSelected(true);
					holder.m_layoutSelect.setTag(2);
				}
				holder.m_layoutSelect.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int type = (Integer) v.getTag();
						// 已全选，取消选择
						if(type == 2){
							// Deselecting clears the members of every descendant department and of
							// this department itself.
							if(imsDepartItem.m_ulLevel == 0){
								List<ImsDepartItem> childDepartList = imsDepartItem.m_listChildDepart;
								removeDepartSelectMember(childDepartList);
								List<ImsDepartMember> childMemberList = imsDepartItem.m_listChildMember;
								removeUserSelectMember(childMemberList);
							}else{
								List<ImsDepartItem> childDepartList = imsDepartItem.m_listChildDepart;
								removeDepartSelectMember(childDepartList);
								List<ImsDepartMember> childMemberList = imsDepartItem.m_listChildMember;
								removeUserSelectMember(childMemberList);
							}
						}else{
							// 递归增加选择
							selectDepart(imsDepartItem);
						}
						// Rebuilds rows after a deselect; after a select, selectDepart has already
						// queued its own rebuilds.
						m_adapterDepart.updateList();
					}
				});
		   	} else { // 成员
		   		if (convertView == null) {
		   			holderUser = new DepartItemHolder();
		   			getvView = m_context.getLayoutInflater().inflate(
										R.layout.invite_group_user_list, null);
		   			
		   			holderUser.viewHeader = (ImageView) getvView.findViewById(R.id.view_header);
		   			holderUser.textNickName = (TextView) getvView.findViewById(R.id.text_nickname);
		   			holderUser.cbSelect = (CheckBox) getvView.findViewById(R.id.cb_select);
		   			getvView.setTag(holderUser);
		   		} else {
		   			if (convertView.getTag() instanceof DepartItemHolder) {
		   				holderUser = (DepartItemHolder) convertView.getTag();
		   				getvView = convertView;
		   			} else {
		   				holderUser = new DepartItemHolder();
		   				getvView = m_context.getLayoutInflater().inflate(
		   							R.layout.invite_group_user_list, null);
		   				
		   				holderUser.viewHeader = (ImageView) getvView.findViewById(R.id.view_header);
		   				holderUser.textNickName = (TextView) getvView.findViewById(R.id.text_nickname);
		   				holderUser.cbSelect = (CheckBox) getvView.findViewById(R.id.cb_select);
		   				getvView.setTag(holderUser);
		   			}
		   		}
		   		ImsDepartMember imsDepartMember = (ImsDepartMember) object;
		   		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) holderUser.viewHeader.getLayoutParams();
		   		// Members indent 10 dp per level: a root member at level 0 has none, and a member
		   		// at level 2 gets 20 dp.
		   		lParams.leftMargin = CMTool.dip2px(10 * imsDepartMember.m_ulLevel);
		   		holderUser.viewHeader.setLayoutParams(lParams);
		   		// Group mode picks the checkbox drawable from the existing-member and local-user
		   		// checks, as in the friend list.
		   		if(m_bIsGroup){
		   			if(m_ulGroupID > -1){
		   				if(m_listMemberID.contains(imsDepartMember.m_ImsUserInfo.m_ulUserID)){
							holderUser.cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
						}else{
							holderUser.cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
						}
		   			}
		   			if(imsDepartMember.m_ImsUserInfo.m_ulUserID == m_application.GetLocalUserID()){
						holderUser.cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
					}else{
						holderUser.cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
					}
		   		}
		   		if(m_listSelectMemberID.contains(imsDepartMember.m_ImsUserInfo.m_ulUserID)){
		   			holderUser.cbSelect.setChecked(true);
				} else {
					holderUser.cbSelect.setChecked(false);
				}
		   		ImageLoaderUtil.setHeader(holderUser.viewHeader, imsDepartMember.m_ImsUserInfo);
		   		// Member rows show the real name, matching the name stored when a member is picked
		   		// here.
		   		String name = imsDepartMember.m_ImsUserInfo.m_szRealName;
		   		holderUser.textNickName.setText(name);
		    }
			return getvView;
		}
		
		public void updateList() {
			// The rebuild is asynchronous, so m_listObject changes only after the current call has
			// returned.
			new mTask().execute();
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * 处理部门item
		 *
		 * @param list 
		 */
		private void makeListObject(List<ImsDepartItem> list) {
			// Top departments keep their own level. When one is expanded, its child departments
			// are added from level 2, followed by its direct members.
			for (ImsDepartItem imsDepartItem : list) {// 遍历部门
				m_listObject.add(imsDepartItem);
				if (imsDepartItem.m_bExpand) { // 如果展开
					AddListObject(imsDepartItem.m_listChildDepart,1);
					m_listObject.addAll(imsDepartItem.m_listChildMember);
				}
			}
		}
		
		/**
		 * 添加详细item
		 *
		 * @param list    子部门list
		 * @param level 下层次的level
		 */
		private void AddListObject(List<ImsDepartItem> list,int level){
			ImsDepartItem imsDepartItem;
			ImsDepartMember imsDepartMember;
			// Children of a department at the given level get level + 1; called with 1, children
			// become level 2 and their expanded children level 3. Members take their parent
			// department's level.
			int tmpLevel = level + 1;
			for(int index = 0; index < list.size(); index ++){
				imsDepartItem = list.get(index);
				// 赋值level
				imsDepartItem.m_ulLevel = tmpLevel;
				m_listObject.add(imsDepartItem);
				if(imsDepartItem.m_bExpand){
					if(imsDepartItem.m_listChildDepart != null && imsDepartItem.m_listChildDepart.size() > 0){
						AddListObject(imsDepartItem.m_listChildDepart,tmpLevel);
					}
					for(int underIndex = 0; underIndex < imsDepartItem.m_listChildMember.size(); underIndex ++){
						imsDepartMember = imsDepartItem.m_listChildMember.get(underIndex);
						// 赋值level
						imsDepartMember.m_ulLevel = imsDepartItem.m_ulLevel;
						m_listObject.add(imsDepartMember);
					}
				}
			}
		}

		/**
		 * 处理成员item
		 *
		 * @param list
		 */
		private void makeListObjectItem(List<ImsDepartMember> list) {
			for (ImsDepartMember imsDepartMember : list) { // 遍历成员
				// Root members sit at level 0, so their rows have no indent.
				imsDepartMember.m_ulLevel = 0;
				m_listObject.add(imsDepartMember);
			}
		}
		
		private final class DepartHolder {

			private ImageView textIcon;
			private TextView textName;
			private CheckBox m_cbAllSelect;
			private LinearLayout m_layoutSelect;
		}
		
		private final class DepartItemHolder {
			public CheckBox cbSelect;
			public ImageView viewHeader;
			public TextView textNickName;
		}

	}
	
	/**
	 * 保存用户所选择的
	 * @param childMemberList
	 */
	private void saveUserSelectMember(List<ImsDepartMember> childMemberList){
		// Adds each member with user info who is not already picked, under the real name; a pick
		// is never added twice. In group mode, existing members and the local user are skipped.
		for(ImsDepartMember imsDepartMember : childMemberList){
			if (imsDepartMember.m_ImsUserInfo != null) {
				long ulUserID = imsDepartMember.m_ImsUserInfo.m_ulUserID;
				String szRealName = imsDepartMember.m_ImsUserInfo.m_szRealName;
				boolean bSelect = true;
				if(m_bIsGroup){
					if (m_ulGroupID > -1 && m_listMemberID.contains(ulUserID)) {
						bSelect = false;
					}
					// 不能选择本机用户
					if (ulUserID == m_application.GetLocalUserID()) {
						bSelect = false;
					}
				}
				if(m_listSelectMemberID.contains(ulUserID)){
					continue;
				}
				if (bSelect) {
					m_listSelectMemberID.add(ulUserID);
					m_mapSelectMemberName.put(ulUserID, szRealName);
				}
			}
		}
	}
	
	/**
	 * 递归保存所有
	 * @param childDepartList
	 */
	private void saveDepartSelectMember(List<ImsDepartItem> childDepartList){
		// This recurses like removeDepartSelectMember. Only members of departments without child
		// departments are added.
		for(ImsDepartItem imsDepartItem : childDepartList){
			// 如果该item有子部门
			if(imsDepartItem.m_listChildDepart != null && imsDepartItem.m_listChildDepart.size() > 0){
				saveDepartSelectMember(imsDepartItem.m_listChildDepart);
			}else{ // 如果该item没有子部门
				List<ImsDepartMember> childMemberList = imsDepartItem.m_listChildMember;
				saveUserSelectMember(childMemberList);
			}
		}
	}
	
	/**
	 * 移除用户所选择的
	 * @param childMemberList
	 */
	private void removeUserSelectMember(List<ImsDepartMember> childMemberList){
		// Removes each member with user info from both the ID list and the name map; IDs that are
		// not picked are left alone.
		for(ImsDepartMember imsDepartMember : childMemberList){
			if (imsDepartMember.m_ImsUserInfo != null) {
				long ulUserID = imsDepartMember.m_ImsUserInfo.m_ulUserID;
				if(m_listSelectMemberID.contains(ulUserID)){
					m_listSelectMemberID.remove(ulUserID);
					m_mapSelectMemberName.remove(ulUserID);
				}
			}
		}
	}
	
	/**
	 * 移除部门所选择的
	 * @param childDepartList
	 */
	private void removeDepartSelectMember(List<ImsDepartItem> childDepartList){
		// The method recurses down through all child departments and clears their members.
		// Members listed directly on a department that also has child departments are cleared
		// too.
		for(ImsDepartItem imsDepartItem : childDepartList){
			// 如果该item有子部门
			if(imsDepartItem.m_listChildDepart != null && imsDepartItem.m_listChildDepart.size() > 0){
				removeDepartSelectMember(imsDepartItem.m_listChildDepart);
				removeUserSelectMember(imsDepartItem.m_listChildMember);
			}else{ // 如果该item没有子部门
				List<ImsDepartMember> childMemberList = imsDepartItem.m_listChildMember;
				removeUserSelectMember(childMemberList);
			}
		}
	}
	
	/**
	 * 递归遍历部门及其成员
	 * @param imsdepartitem
	 * @param sum
	 * @param count
	 */
	private void CountSelectMember(ImsDepartItem imsdepartitem,int sum,int count){
		for(ImsDepartItem imsDepartItem2 : imsdepartitem.m_listChildDepart){
			if(imsDepartItem2.m_listChildDepart.size() > 0){
				CountSelectMember(imsDepartItem2,sum,count);
			}
		}
		for(ImsDepartMember imsDepartMember : imsdepartitem.m_listChildMember){
			if (imsDepartMember.m_ImsUserInfo != null) {
				long ulUserID = imsDepartMember.m_ImsUserInfo.m_ulUserID;
				m_listSelectMemberID.contains(ulUserID);
			}
		}
	}
	
	/**
	 * 部门ID List 手机端处理
	 *
	 * @param cmdPacket
	 * @param imsDepartItem
	 */
	public void OnC2SReceivedPacket(CmdPacket cmdPacket, ImsDepartItem imsDepartItem) {
		// Routes a packet from a department fetch by namespace and command: child-department and
		// member packets are appended to the given department, and all other packets are ignored.
		String strXns = cmdPacket.GetXns();
		String strCmd = cmdPacket.GetCmd();
        if (strXns.equals("XNS_DEPART")) {
        	if (strCmd.equals("DEPART_ITEM")) // 子部门
            {
                OnDepartItem(cmdPacket,imsDepartItem);
            }
        	else if (strCmd.equals("DEPART_MEMBER_ITEM")) // 部门成员
            {
                OnDepartMemberItem(cmdPacket,imsDepartItem);
            }
        }
	}
	
	/**
	 * 处理子部门
	 *
	 * @param cmdPacket
	 * @param imsDepartItem
	 */
	private void OnDepartItem(CmdPacket cmdPacket,ImsDepartItem imsDepartItem){
		ImsDepartItem newImsDepartItem = new ImsDepartItem();
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(cmdPacket, newImsDepartItem);
		// The parent is marked level 1 whenever a child department packet for it arrives.
		imsDepartItem.m_ulLevel = 1;
		// 增加item 的list
		imsDepartItem.m_listChildDepart.add(newImsDepartItem);
	}
	
	/**
	 * 处理子成员
	 *
	 * @param cmdPacket
	 * @param imsDepartItem 
	 */
	private void OnDepartMemberItem(CmdPacket cmdPacket,ImsDepartItem imsDepartItem){
		ImsDepartMember newImsDepartMember = new ImsDepartMember();
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartMember(cmdPacket,newImsDepartMember);
		// New members start at level 1; AddListObject reassigns the level for members of nested
		// departments.
		newImsDepartMember.m_ulLevel = 1;
		// 增加数据
		imsDepartItem.m_listChildMember.add(newImsDepartMember);
	}
	
	private void getAdapterDepartList(final ImsDepartItem imsDepartItem){
		Call<Object> cmdPacketCall = UtilHttpRequest
				.getIContactsResource().FetchDepartMember(imsDepartItem.m_ulDepartID);
		ContactsViewModel.FetchDepartMember(this,cmdPacketCall, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List lists) {
				int size = lists.size();
				for (int index = 0; index < size; index++) {
					CmdPacket cmdPacket = (CmdPacket) lists.get(index);
					OnC2SReceivedPacket(cmdPacket,imsDepartItem);
				}
				if (imsDepartItem.m_listChildDepart != null && imsDepartItem.m_listChildDepart.size() > 0) {
					for (ImsDepartItem childDepartItem : imsDepartItem.m_listChildDepart) {
						getDepartList(childDepartItem);
					}
				}
				saveDepartSelectMember(imsDepartItem.m_listChildDepart);
				saveUserSelectMember(imsDepartItem.m_listChildMember);
				m_adapterDepart.updateList();
			}

			@Override
			public void onFailure(String string) {

			}
		});
	}
	
	private void getDepartList(final ImsDepartItem imsDepartItem){
		// Fetches one department's direct children, appends them to it and rebuilds the rows.
		// Unlike selectDepart, it picks nobody and does not descend into the children.
		Call<Object> cmdPacketCall = UtilHttpRequest
				.getIContactsResource().FetchDepartMember(imsDepartItem.m_ulDepartID);
		ContactsViewModel.FetchDepartMember(this,cmdPacketCall, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List lists) {
				int size = lists.size();
				for (int index = 0; index < size; index++) {
					CmdPacket cmdPacket = (CmdPacket) lists.get(index);
					OnC2SReceivedPacket(cmdPacket,imsDepartItem);
				}
				m_adapterDepart.updateList();
			}

			@Override
			public void onFailure(String string) {

			}
		});
	}
}
