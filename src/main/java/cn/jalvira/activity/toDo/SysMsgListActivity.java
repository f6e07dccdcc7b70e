/*
 * Shows the local user's stored system push messages in a paged list, reading pages from DBMgr and
 * putting new messages on top as FETCH_NEW_SYSMSG packets arrive through the application's
 * packet-listener registry. The one m_data list backs MyAdapter. Paging, the packet handler,
 * long-press delete and the bulk-delete popup all change it, and each change is followed by
 * notifyDataSetChanged. Opening the screen and each new packet reset the shared system-message
 * item's unread count to zero. The title-bar delete icon opens a bottom popup, and while it shows,
 * each row exposes a checkbox bound to that row's m_bSelected flag.
 */
package cn.jalvira.activity.toDo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.db.DBMgr;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.model.ImsSysMsgItem;
import cn.jalvira.model.ImsSysMsgMark;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class SysMsgListActivity extends BaseActivity implements IPacketNotify {
	/**
	 * Static reference to this activity, set just before SelectMemberActivity is started from a
	 * row's forward action.
	 */
	public static SysMsgListActivity m_instance;
	/**
	 * A full match marks a message URL as a detail link: its row's "more" label changes and
	 * clicking it does nothing, and forwarding passes the URL along.
	 */
	private static String m_szReg = "^(?:http://)?(www\\.newsportal\\.example/xwzx/zxDetail\\.aspx\\?id=)(\\d+)$";
	private PullRefreshListView m_listIndex;
	/**
	 * Row offset of the next page to read; refresh resets it to 0 and each fetch advances it by
	 * the rows returned.
	 */
	private long m_ulStartRow = 0;
	/**
	 * Page size; a page shorter than this marks the end of the stored messages.
	 */
	private long m_ulRowCount = 10;
	private ImsSysMsgItem m_sysMsgItem;
	private List<ImsSysMsgMark> m_data;
	private PopupWindow m_popupWindow;
	private MyAdapter m_adapter;
	private MyApplication m_app;

	/**
	 * Rows and their click handlers read m_data directly by position; getItem and getItemId carry
	 * no data.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return m_data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled row views keep their child views in a ViewHolder tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sys_msg_list, null);
				holder.m_textTitle = (TextView) convertView.findViewById(R.id.text_title);
				holder.m_textIntro = (TextView) convertView.findViewById(R.id.text_intro);
				holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.m_textSender = (TextView) convertView.findViewById(R.id.text_sender);
				holder.m_textForward = (TextView) convertView.findViewById(R.id.text_forward);
				holder.m_textMore = (TextView) convertView.findViewById(R.id.text_more);
				holder.m_cbDelete = (CheckBox) convertView.findViewById(R.id.cb_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is replaced on every bind because the view may be recycled for another
			// position. Since it is set before setChecked below, unchecking a box that was checked
			// while the popup is hidden also clears that row's m_bSelected.
			holder.m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						m_data.get(position).m_bSelected = true;
					} else {
						m_data.get(position).m_bSelected = false;
					}
				}
			});
			// Checkboxes show only while the delete popup is up; opening and closing it calls
			// notifyDataSetChanged so rows rebind into the right state.
			if ((m_popupWindow != null) && (m_popupWindow.isShowing())) {
				holder.m_cbDelete.setVisibility(View.VISIBLE);
				holder.m_cbDelete.setChecked(m_data.get(position).m_bSelected);
			} else {
				holder.m_cbDelete.setChecked(false);
				holder.m_cbDelete.setVisibility(View.GONE);
			}
			ImsSysMsgMark imsSysMsgMark = m_data.get(position);
			holder.m_textTitle.setText(imsSysMsgMark.m_imsSysMsg.m_szMsgTitle);
			holder.m_textIntro.setText(imsSysMsgMark.m_imsSysMsg.m_szMsgIntro);
			holder.m_textSender.setText("来源：" + imsSysMsgMark.m_imsSysMsg.m_szSendUser);
			// The raw message time is turned into display text by CMTool.getFormatedTime.
			holder.m_textTime.setText(CMTool.getFormatedTime(imsSysMsgMark.m_imsSysMsg.m_ulMsgTime));
			holder.m_textMore.setVisibility(View.VISIBLE);
			holder.m_textForward.setVisibility(View.GONE);

			// The pattern is compiled again on each bind and each click below.
			if (Pattern.compile(m_szReg).matcher(imsSysMsgMark.m_imsSysMsg.m_szMsgURL).matches())
				holder.m_textMore.setText("查看详情");
			else {
				holder.m_textMore.setVisibility(View.VISIBLE);
			}
			// Title and intro are always passed on; the URL is added only when it matches m_szReg.
			holder.m_textForward.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SysMsgListActivity.m_instance = SysMsgListActivity.this;
					Intent intent = new Intent(SysMsgListActivity.this, SelectMemberActivity.class);
					String szMsgURL = m_data.get(position).m_imsSysMsg.m_szMsgURL;
					if (Pattern.compile(m_szReg).matcher(szMsgURL).matches()) {
						intent.putExtra("url", szMsgURL);
					}
					intent.putExtra("msgtitle", m_data.get(position).m_imsSysMsg.m_szMsgTitle);
					intent.putExtra("msgintro", m_data.get(position).m_imsSysMsg.m_szMsgIntro);

					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			// Detail-link messages are ignored here; otherwise the sender's contact page is opened
			// unless the sender is the local user, which only shows a toast.
			holder.m_textMore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImsSysMsgMark sysMsg = m_data.get(position);
					if (Pattern.compile(m_szReg).matcher(sysMsg.m_imsSysMsg.m_szMsgURL).matches()) {
						return;
					}
					if (sysMsg.m_imsSysMsg.m_ulSendUserID == m_app.GetLocalUserID()) {
						toast("不能与自己聊天");
						return;
					}
					CMTool.jumpContact(SysMsgListActivity.this, sysMsg.m_imsSysMsg.m_ulSendUserID);
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			public TextView m_textTitle;
			public TextView m_textIntro;
			public TextView m_textTime;
			public TextView m_textSender;
			public TextView m_textForward;
			public TextView m_textMore;
			public CheckBox m_cbDelete;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Undoes the listener registration made in initVariables, so packets stop reaching this
	 * activity after it is destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		this.m_app.RemovePacketNotifyListener(this);
	}

	/**
	 * initViews attaches the adapter created here, so it relies on this having run first.
	 */
	protected void initVariables() {
		this.m_app = ((MyApplication) getApplication());
		this.m_app.AddPacketNotifyListener(this);

		this.m_sysMsgItem = this.m_app.m_IMCImpl.GetSysMsgItem();
		// Opening the list counts as reading it, so the shared unread counter is reset to zero.
		this.m_sysMsgItem.m_nMsgCount = 0;

		this.m_data = new ArrayList<ImsSysMsgMark>();
		this.m_adapter = new MyAdapter(this);
	}

	protected void initViews(Bundle savedInstanceState) {
		this.m_listIndex = ((PullRefreshListView) getViewById(R.id.msg_list));
		this.m_listIndex.setAdapter(this.m_adapter);

		setTitle("系统推送");
		this.setShowRight1Image(true);
		this.setResourceRight1Image(R.mipmap.title_delete);
		// Opening the popup first and then rebinding makes every row show its checkbox.
		this.m_right1Image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SysMsgListActivity.this.InitPopWindow();
				SysMsgListActivity.this.m_adapter.notifyDataSetChanged();
			}
		});
		// Long press offers delete, which removes the message from the database and then from
		// m_data at the same position, or copy to clipboard.
		this.m_listIndex.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SysMsgListActivity.this);
				builder.setTitle("选择操作");
				builder.setCancelable(true);
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DBMgr.DelSysMsg(((MyApplication) SysMsgListActivity.this.getApplication()).GetLocalUserID(),
								SysMsgListActivity.this.m_data.get(position).m_imsSysMsg.m_ulMsgID);

						SysMsgListActivity.this.m_data.remove(position);
						SysMsgListActivity.this.m_adapter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton("复制内容", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The copied text is title, a full-width colon, then intro, trimmed before
						// it goes to the clipboard.
						String strData = SysMsgListActivity.this.m_data.get(position).m_imsSysMsg.m_szMsgTitle
								+ "："
								+ SysMsgListActivity.this.m_data.get(position).m_imsSysMsg.m_szMsgIntro;
						((ClipboardManager) SysMsgListActivity.this.getSystemService(Context.CLIPBOARD_SERVICE)).setText(strData.trim());
						SysMsgListActivity.this.toast("已复制至剪贴板");
					}
				});
				builder.create();
				builder.show();
				return true;
			}
		});
		// onRefresh is still wired, but the first page comes from loadData, and further pages come
		// through onLoad.
		this.m_listIndex.setPullRefreshEnable(false);
		this.m_listIndex.setOnPullListener(new PullRefreshListView.OnPullListener() {
			public void onRefresh() {
				SysMsgListActivity.this.refresh();
			}

			public void onLoad() {
				SysMsgListActivity.this.load();
			}
		});
	}

	/**
	 * Starting again from row 0 with an empty list makes the next fetch rebuild the first page.
	 */
	private void refresh() {
		this.m_data.clear();
		this.m_ulStartRow = 0L;

		FetchSysMsg();
	}

	private void load() {
		FetchSysMsg();
	}

	/**
	 * Worked case: with offset 0 and 10 rows returned, the offset becomes 10; if the next call
	 * returns 4 rows, 4 < 10 turns off further loading and the offset becomes 14.
	 */
	private void FetchSysMsg() {
		List<ImsSysMsgMark> listSysMsg = DBMgr.GetSysMsgRecord(this.m_app.GetLocalUserID(), "msg", this.m_ulStartRow,
				this.m_ulRowCount);
		this.m_data.addAll(listSysMsg);

		if (listSysMsg.size() < this.m_ulRowCount) {
			this.m_listIndex.setHasMoreData(false);
		}
		this.m_adapter.notifyDataSetChanged();

		// Each fetched page posts the string "msg" on the default EventBus, after the adapter has
		// been notified.
		EventBus.getDefault().post("msg");
		updateSuccessView();
		this.m_listIndex.onComplete();

		// The offset advances only after the list UI is updated, so the count used is the size of
		// the page just read.
		this.m_ulStartRow += listSysMsg.size();
	}

	/**
	 * Initial load goes through refresh, so it always starts at row 0 with an empty list.
	 */
	protected void loadData() {
		refresh();
	}

	/**
	 * Each new packet is filled into a fresh ImsSysMsgMark and put at index 0, so the newest
	 * message is on top; the unread count is reset again because the list is on screen.
	 */
	private void OnFetchNewSysMsg(CmdPacket packet) {
		this.m_sysMsgItem = this.m_app.m_IMCImpl.GetSysMsgItem();
		this.m_sysMsgItem.m_nMsgCount = 0;

		ImsSysMsgMark sysMsgMark = new ImsSysMsgMark();
		this.m_app.m_IMCImpl.PopCmdPacketToImsSysMsg(packet, sysMsgMark.m_imsSysMsg);

		this.m_data.add(0, sysMsgMark);
		this.m_adapter.notifyDataSetChanged();
	}

	/**
	 * Only the XNS_IM namespace with the FETCH_NEW_SYSMSG command is handled; every other packet
	 * is ignored.
	 */
	public void OnC2SReceivedPacket(CmdPacket cmdPkt) {
		String szXns = cmdPkt.GetXns();
		String szCmd = cmdPkt.GetCmd();

		if ((szXns.equals("XNS_IM")) && (szCmd.equals("FETCH_NEW_SYSMSG")))
			OnFetchNewSysMsg(cmdPkt);
	}

	/**
	 * Any popup already showing is dismissed before a new one is built, so only one is on screen.
	 */
	private void InitPopWindow() {
		if (this.m_popupWindow != null) {
			this.m_popupWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_news_list_del, null);
		TextView btnCancel = (TextView) contentView.findViewById(R.id.button_cancle);
		TextView btnDel = (TextView) contentView.findViewById(R.id.button_delete);
		TextView btnAllDel = (TextView) contentView.findViewById(R.id.button_all_delete);
		// Clearing the list is refused with a toast when m_data is empty. Once confirmed, it wipes
		// the "msg" records in the database, empties the list, closes the popup and resets the
		// shared item's message and count.
		btnAllDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SysMsgListActivity.this.m_data.size() == 0) {
					SysMsgListActivity.this.toast("没有要清空的系统推送");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(SysMsgListActivity.this);
				builder.setTitle("清空系统推送");
				builder.setMessage("清空全部系统推送？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DBMgr.ClearSysMsg(((MyApplication) SysMsgListActivity.this.getApplication()).GetLocalUserID(),
								"msg");

						SysMsgListActivity.this.m_data.clear();
						SysMsgListActivity.this.m_adapter.notifyDataSetChanged();

						SysMsgListActivity.this.m_popupWindow.dismiss();

						SysMsgListActivity.this.m_app.m_IMCImpl.GetSysMsgItem().m_imsSysMsg = null;
						SysMsgListActivity.this.m_app.m_IMCImpl.GetSysMsgItem().m_nMsgCount = 0;
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}
		});

		// Selected rows are counted first so that an empty selection gets a toast instead of a
		// dialog.
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int selectCount = 0;
				for (int j = 0; j < SysMsgListActivity.this.m_data.size(); j++) {
					if (SysMsgListActivity.this.m_data.get(j).m_bSelected) {
						selectCount++;
					}
				}
				if (selectCount == 0) {
					SysMsgListActivity.this.toast("至少选择一条系统推送进行删除");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(SysMsgListActivity.this);
				builder.setTitle("删除系统推送");
				builder.setMessage("删除所选系统推送？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Database deletes run for every selected row before the list is touched,
						// so the indexes still match.
						for (int j = 0; j < SysMsgListActivity.this.m_data.size(); j++) {
							if (SysMsgListActivity.this.m_data.get(j).m_bSelected) {
								DBMgr.DelSysMsg(
										((MyApplication) SysMsgListActivity.this.getApplication()).GetLocalUserID(),
										SysMsgListActivity.this.m_data.get(j).m_imsSysMsg.m_ulMsgID);
							}
						}
						// Stepping i back after a removal re-checks the element that moved into
						// that slot; with rows 1 and 2 selected, row 1 is removed, i drops to 0
						// and then to 1, and the former row 2 is removed there.
						for (int i = 0; i < SysMsgListActivity.this.m_data.size(); i++) {
							if (SysMsgListActivity.this.m_data.get(i).m_bSelected) {
								SysMsgListActivity.this.m_data.remove(i);
								i--;
							}
						}
						SysMsgListActivity.this.m_adapter.notifyDataSetChanged();
						SysMsgListActivity.this.m_popupWindow.dismiss();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}
		});
		// Cancel rebinds the rows and closes the popup, leaving m_bSelected flags as they are.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SysMsgListActivity.this.m_adapter.notifyDataSetChanged();
				SysMsgListActivity.this.m_popupWindow.dismiss();
			}
		});
		// Full-width popup whose height wraps its buttons; the transparent background gives it a
		// drawable behind the buttons.
		this.m_popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.m_popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.m_popupWindow.setAnimationStyle(R.style.AnimBottom);

		// Display height minus 125dp converted to pixels by CMTool.dip2px; for example a 1920px
		// display with dip2px(125) = 375 gives 1545.
		int windowOffset = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()
				- CMTool.dip2px(125.0F);
		// On API 24 the popup is placed by absolute coordinates, measured from the top-left,
		// and the y value is the list's bottom plus windowOffset.
		if (Build.VERSION.SDK_INT == 24) {
			int[] location = new int[2];
			findViewById(R.id.msg_list).getLocationOnScreen(location);
			if (Build.VERSION.SDK_INT == 25) {
				WindowManager windowManager = (WindowManager) this.m_popupWindow.getContentView().getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				int height = windowManager.getDefaultDisplay().getHeight()
						- location[1] - findViewById(R.id.msg_list).getHeight() - windowOffset;
				this.m_popupWindow.setHeight(height);
			}
			this.m_popupWindow.showAtLocation((View) findViewById(R.id.msg_list), Gravity.NO_GRAVITY, 0, location[1]
					+ findViewById(R.id.msg_list).getHeight() + windowOffset);
		} else {
			// Every API level except 24 anchors the popup at the bottom centre of the window.
			this.m_popupWindow.showAtLocation((View) findViewById(R.id.msg_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		// Applies the size and position set above to the popup now on screen.
		this.m_popupWindow.update();
	}

	/**
	 * Layout resource BaseActivity inflates for this screen.
	 */
	public int getMainLayout() {
		return R.layout.sys_msg;
	}
}
