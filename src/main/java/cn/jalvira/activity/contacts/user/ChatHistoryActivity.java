/*
 * Shows the locally stored messages of one conversation, named by the "TargetId" and "type" intent
 * extras, in pages of reqCount, and fetches older pages when the list is pulled from its start. An
 * empty key pages plain history, anchored at the message id of the top row; a non-empty key pages
 * keyword search results, anchored at the sent time of the last message of the previous result.
 * Every edit of the search box bumps mSearchGeneration, empties the list and reloads, and
 * callbacks from requests started before that edit are dropped. EventBus is registered in
 * initVariables and unregistered in onDestroy, and delete and clear events edit the adapter in
 * place.
 */
package cn.jalvira.activity.contacts.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ChatHistoryActivity extends BaseActivity {

	private EditText m_editSearch;
	private AutoRefreshListView mList;
	private MessageListAdapter mListAdapter;
	/**
	 * Page size for both history and search requests; a reply of exactly this many messages is
	 * taken to mean more may exist.
	 */
	private int reqCount = 30;
	/**
	 * When above zero, the next successful load scrolls to this message instead of applying the
	 * normal selection, then resets it to 0.
	 */
	private int mLastMentionMsgId;
	private String m_szTargetId;
	private Conversation.ConversationType conversationType;
	/**
	 * Anchor for search paging: its sent time starts the next search page, and null (sent time 0)
	 * starts a fresh search.
	 */
	private Message m_lastMessage;
	private boolean mHasMoreLocalMessages;
	private boolean mHasSearchMoreLocalMessages;
	private String m_strKey = "";
	/**
	 * Bumped on every search text change; each request captures it and ignores its reply if it has
	 * changed since.
	 */
	private int mSearchGeneration;

	@Override
	protected void initVariables() {
		mListAdapter = new MessageListAdapter(this);
		// The optional "key" extra preselects a search; null becomes "" so the length() and
		// equals() checks on the key never meet null.
		m_strKey = getIntent().getStringExtra("key");
		if (m_strKey == null)
			m_strKey = "";
		m_szTargetId = getIntent().getStringExtra("TargetId");
		conversationType = (Conversation.ConversationType) getIntent().getSerializableExtra("type");
		// finish() does not end this method, so registration below still runs even here and is
		// undone in onDestroy.
		if (m_szTargetId == null || m_szTargetId.length() == 0 || conversationType == null) {
			toast("系统异常，请重试！");
			finish();
		}
		// The guard keeps a second call from registering this activity twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_chat_history;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void action_Right1(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清空聊天记录");
		builder.setMessage("清空与该联系人的所有聊天记录？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both callbacks are empty, so the rows shown here are not changed by this call
				// itself.
				RongIM.getInstance().clearMessages(conversationType, m_szTargetId, new RongIMClient.ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean bl) {
					}

					@Override
					public void onError(RongIMClient.ErrorCode ec) {
					}
				});

			}
		});
		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();
	}

	@Subscribe
	public void onEventMainThread(Event.MessageDeleteEvent deleteEvent) {
		// Ids with no matching row (findPosition below zero) are skipped, and the list is redrawn
		// once after all removals.
		if (deleteEvent.getMessageIds() != null) {
			for (Integer messageId : deleteEvent.getMessageIds()) {
				long id = messageId.intValue();
				int index = mListAdapter.findPosition(id);
				if (index >= 0) {
					mListAdapter.remove(index);
				}
			}
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onEventMainThread(Event.MessagesClearEvent clear) {
		// Only a clear of this same conversation, matched by both target id and type, empties the
		// list.
		if (clear.getTargetId().equals(m_szTargetId) && clear.getType().equals(conversationType)) {
			mListAdapter.clear();
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On success the matching row's content is replaced by the recall notice; a failed recall only
	 * shows a toast.
	 */
	public final void onEventMainThread(Event.MessageRecallEvent event) {
		if (event.isRecallSuccess()) {
			RecallNotificationMessage recallNotificationMessage = event.getRecallNotificationMessage();
			int index = mListAdapter.findPosition(event.getMessageId());
			if (index != -1) {
				mListAdapter.getItem(index).setContent(recallNotificationMessage);
				int first = this.mList.getFirstVisiblePosition();
				int last = this.mList.getLastVisiblePosition();
				// Adapter index plus header rows gives the list position, e.g. index 4 with one
				// header is position 5.
				int position = this.getPositionInListView(index);
				// Only redraw the row if it is currently on screen
				if (position < first || position > last) {
					return;
				}
				// Rebinding the existing child view redraws just this row instead of notifying the
				// whole adapter.
				this.mListAdapter.getView(index, this.getListViewChildAt(index), this.mList);
			}
		} else {
			CMTool.toast(this.getResources().getString(R.string.rc_recall_failed));
		}
	}

	private View getListViewChildAt(int index) {
		// Children exist only for visible rows, so the index is shifted by headers then by the
		// first visible position, e.g. index 10, one header, first visible 8 gives child 3.
		int realIndex = index + this.mList.getHeaderViewsCount();
		int mFirst = this.mList.getFirstVisiblePosition();
		realIndex -= mFirst;
		return this.mList.getChildAt(realIndex);
	}

	private int getPositionInListView(int index) {
		return index + this.mList.getHeaderViewsCount();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("聊天记录");
		setShowRight1(true);
		setTvRight1("清空");
		m_editSearch = (EditText) findViewById(R.id.edit_search_history);
		mList = (AutoRefreshListView) findViewById(R.id.chat_list);
		mList.requestDisallowInterceptTouchEvent(true);
		mList.requestDisallowInterceptTouchEvent(true);
		// Refresh is triggered only from the start (top) of the list, which is where older
		// messages are loaded.
		mList.setMode(AutoRefreshListView.Mode.START);
		mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mList.setAdapter(mListAdapter);
		mList.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
			@Override
			public void onRefreshFromStart() {
				// When the last reply was short no request is made, and the refresh is closed at
				// once with zero loaded.
				if (m_strKey.length() == 0) {
					if (mHasMoreLocalMessages)
						ChatHistoryActivity.this.getHistoryMessage(1);
					else
						mList.onRefreshComplete(0, reqCount, false);
				} else {
					if (mHasSearchMoreLocalMessages)
						ChatHistoryActivity.this.getHistoryMessage(1, m_strKey);
					else
						mList.onRefreshComplete(0, reqCount, false);
				}
			}

			@Override
			public void onRefreshFromEnd() {
			}
		});
		m_editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The generation bump must come before clearing, so any reply still in flight for
				// the old key is discarded rather than mixed in.
				m_strKey = m_editSearch.getText().toString();
				mSearchGeneration++;
				mListAdapter.clear();
				mListAdapter.notifyDataSetChanged();
				m_lastMessage = null;
				// Type 3 is the first page of a new listing, which ends selected at the bottom.
				if (m_strKey.equals(""))
					ChatHistoryActivity.this.getHistoryMessage(3);
				else
					ChatHistoryActivity.this.getHistoryMessage(3, m_strKey);
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
		// With a preset key the search starts first; setText then fires afterTextChanged, which
		// bumps the generation and searches again, so a first reply arriving after that is dropped
		// as stale.
		if (m_strKey.equals(""))
			ChatHistoryActivity.this.getHistoryMessage(3);
		else {
			ChatHistoryActivity.this.getHistoryMessage(3, m_strKey);
			m_editSearch.setText(m_strKey);
		}
	}

	/**
	 * reqType 3 is a first page scrolled to the bottom, 1 is an older page from a pull, and 2
	 * selects the top row.
	 */
	private void getHistoryMessage(int reqType, String key) {
		this.mList.onRefreshStart(AutoRefreshListView.Mode.START);
		final int generation = mSearchGeneration;
		long sentTime = m_lastMessage == null ? 0 : m_lastMessage.getSentTime();
		RongIMClient.getInstance().searchMessages(conversationType, m_szTargetId, key, reqCount, sentTime, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> data) {
				if (generation != mSearchGeneration)
					return;
				// A null reply counts as zero messages, which ends search paging.
				mHasSearchMoreLocalMessages = (data != null ? data.size() : 0) == ChatHistoryActivity.this.reqCount;
				mList.onRefreshComplete(ChatHistoryActivity.this.reqCount, ChatHistoryActivity.this.reqCount, false);
				if (data != null && data.size() > 0) {
					// The last message of this reply becomes the anchor the next search page
					// continues from.
					m_lastMessage = data.get(data.size() - 1);
					boolean exist;
					// Messages already shown are skipped by id; each new one is inserted at index
					// 0, so a reply [a, b, c] appears as c, b, a above the existing rows.
					for (Message d : data) {
						exist = false;
						for (int i = 0; i < mListAdapter.getCount(); i++) {
							exist = (mListAdapter.getItem(i)).getMessageId() == d.getMessageId();
							if (exist)
								break;
						}
						if (!exist) {
							UIMessage m = UIMessage.obtain(d);
							mListAdapter.add(m, 0);
						}
					}
					// After an older page is prepended, auto-scroll is turned off so the list does
					// not jump to the bottom.
					if (reqType == 3)
						mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					else
						mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
					mListAdapter.notifyDataSetChanged();
					if (mLastMentionMsgId > 0) {
						int position = mListAdapter.findPosition(mLastMentionMsgId);
						mList.smoothScrollToPosition(position);
						mLastMentionMsgId = 0;
					} else {
						// Type 1 selects data.size() + 1, just past the rows just prepended, e.g.
						// 30 new rows selects 31, keeping the previously viewed rows in place.
						if (2 == reqType)
							mList.setSelection(0);
						else if (3 == reqType)
							mList.setSelection(mList.getCount());
						else
							mList.setSelection(data.size() + 1);
					}
				} else {
					mList.onRefreshComplete(ChatHistoryActivity.this.reqCount, ChatHistoryActivity.this.reqCount, false);
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				mList.onRefreshComplete(ChatHistoryActivity.this.reqCount, ChatHistoryActivity.this.reqCount, false);
			}
		});
	}

	/**
	 * Plain history paging anchored at the message id of the top row, the oldest shown; -1 is
	 * passed when the list is empty.
	 */
	private void getHistoryMessage(int reqType) {
		this.mList.onRefreshStart(AutoRefreshListView.Mode.START);
		final int generation = mSearchGeneration;
		int last = mListAdapter.getCount() == 0 ? -1 : mListAdapter.getItem(0).getMessageId();
		RongIM.getInstance().getHistoryMessages(conversationType, m_szTargetId, last, reqCount, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> data) {
				if (generation != mSearchGeneration)
					return;
				// As in search paging, only a full page of reqCount messages leaves more history
				// to load.
				mHasMoreLocalMessages = (data != null ? data.size() : 0) == ChatHistoryActivity.this.reqCount;
				mList.onRefreshComplete(ChatHistoryActivity.this.reqCount, ChatHistoryActivity.this.reqCount, false);
				if (data != null && data.size() > 0) {
					boolean exist;
					for (Message d : data) {
						exist = false;
						for (int i = 0; i < mListAdapter.getCount(); i++) {
							exist = (mListAdapter.getItem(i)).getMessageId() == d.getMessageId();
							if (exist)
								break;
						}
						if (!exist) {
							UIMessage m = UIMessage.obtain(d);
							mListAdapter.add(m, 0);
						}
					}
					if (reqType == 3)
						mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					else
						mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
					mListAdapter.notifyDataSetChanged();
					if (mLastMentionMsgId > 0) {
						int position = mListAdapter.findPosition(mLastMentionMsgId);
						mList.smoothScrollToPosition(position);
						mLastMentionMsgId = 0;
					} else {
						if (2 == reqType)
							mList.setSelection(0);
						else if (3 == reqType)
							mList.setSelection(mList.getCount());
						else
							mList.setSelection(data.size() + 1);
					}
				} else {
					mList.onRefreshComplete(ChatHistoryActivity.this.reqCount, ChatHistoryActivity.this.reqCount, false);
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				mList.onRefreshComplete(ChatHistoryActivity.this.reqCount, ChatHistoryActivity.this.reqCount, false);
			}
		});
	}
}
