/*
 * Shows a paged, filterable list of service organizations that match a search key, and lets the
 * user send a notice to the ones they check. Loading always goes through setRefresh or the
 * pull-to-load callback into FetchFwtservice, which fills m_lists, the list the adapter was built
 * on, and then refreshes the adapter. The type and sort popups and the adapter's row actions all
 * report back through the single listener, which updates the filter fields and reloads. Names
 * arrive with the key highlighted, so plainName restores the raw name wherever a name leaves this
 * screen.
 */
package cn.jalvira.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.toDo.SendNoticeServerOrgActivity;
import cn.jalvira.adapter.ServerListServerOrgAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.popupwindow.PopupWindowServerSort;
import cn.jalvira.popupwindow.PopupWindowServerTypeSingle;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.EventBusKey;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 针对搜索结果的机构列表
public class ServerSearchOrgListActivity extends BaseActivity {

	private LinearLayout m_layoutType;
	private LinearLayout m_layoutSort;
	private TextView m_textType;
	private TextView m_textSort;
	private ImageView m_imageSend;
	private PullRefreshListView m_listview;
	private ServerListServerOrgAdapter m_adapter;
	/**
	 * Passed to the adapter at construction, so it must be changed in place (clear/addAll) and
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<ServerOrgEntity> m_lists;
	private ArrayList<ServerOrgEntity> m_listSel;
	/**
	 * Rebuilt on every send click together with m_listSel and m_listSelectName, keeping the same
	 * order, so index i of the IDs matches index i of the names.
	 */
	private ArrayList<String> m_listSelectID;
	private ArrayList<String> m_listSelectName;

	private ServerTypeListEntity m_entity;

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_server_list_org;
	}

	@Override
	protected void initVariables() {
		// The optional "item" category preselects the type filter in initViews, and "key" is both
		// the search term sent to the server and the text highlighted in names.
		m_entity = (ServerTypeListEntity) getIntent().getParcelableExtra("item");
		m_szKey = getIntent().getStringExtra("key");
		m_lists = new ArrayList<ServerOrgEntity>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("服务机构");
		m_layoutType = getViewById(R.id.layout_type);
		m_textType = getViewById(R.id.text_type);
		m_layoutSort = getViewById(R.id.layout_sort);
		m_textSort = getViewById(R.id.text_sort);
		m_imageSend = (ImageView) findViewById(R.id.image_send);
		m_listview = getViewById(R.id.list_view);
		m_adapter = new ServerListServerOrgAdapter(this, m_lists, R.layout.list_item_server_org, true, listener);
		m_listview.setAdapter(m_adapter);

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			public void onRefresh() {
				setRefresh();
			}

			public void onLoad() {
				// A load-more keeps m_index and the current rows, so the next page is appended
				// rather than replacing the list.
				m_isRefresh = false;
				FetchFwtservice();
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Names in m_lists carry highlight markup, so the org name is passed through
				// plainName; isCollect is true only when the entity's flag is exactly "1".
				EventBus.getDefault().post(new HidePopEntity("-1"));
				ServerOrgEntity en = m_lists.get(position);
				Intent intent = new Intent(ServerSearchOrgListActivity.this, ServerOrgActivity.class);
				intent.putExtra("orgname", plainName(en.base_Name));
				intent.putExtra("uid", en.base_Id);
				intent.putExtra("isCollect", "1".equals(en.m_nIsCollection));
				jumpActivity(intent);
			}
		});

		m_layoutType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup gets the current kind values to show the selection and reports the
				// choice through listener case 0.
				PopupWindowServerTypeSingle popup = new PopupWindowServerTypeSingle(ServerSearchOrgListActivity.this, v, v.getWidth(), listener, m_kind1, m_kind2);
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(popup, m_layoutType);
			}
		});

		m_layoutSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current m_sort is handed over so the popup can mark it, and the pick comes
				// back as listener case 1.
				PopupWindowServerSort cPopupWindow = new PopupWindowServerSort(ServerSearchOrgListActivity.this, v, v.getWidth(), listener, m_sort, "org");

				cPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));

				cPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(cPopupWindow, m_layoutSort);
			}
		});

		m_imageSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!((MyApplication) getApplication()).IsLogin()) {
					Intent intent = new Intent(ServerSearchOrgListActivity.this, LoginActvity.class);
					jumpActivity(intent);
					return;
				}
				// Only rows whose isCheck is set are collected, and every collected row requires a
				// login first.
				m_listSel = new ArrayList<ServerOrgEntity>();
				m_listSelectID = new ArrayList<String>();
				m_listSelectName = new ArrayList<String>();
				for (int i = 0; i < m_lists.size(); i++) {
					if (m_lists.get(i).isCheck) {
						m_listSel.add(m_lists.get(i));
						m_listSelectID.add(m_lists.get(i).base_Id);
						m_listSelectName.add(plainName(m_lists.get(i).base_Name));
					}
				}
				if (StringUtils.isEmpty(m_listSelectID)) {
					toast("请选择要发送的服务机构");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ServerSearchOrgListActivity.this);
				builder.setTitle("选择服务机构");
				builder.setMessage("您选择了" + m_listSelectID.size() + "个服务机构");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The JSON member list pairs each selected ID with its plain name, e.g.
						// two checked rows give
						// [{"userid":id1,"username":name1},{"userid":id2,"username":name2}].
						JSONArray jsArray = new JSONArray();
						if (m_listSelectID != null) {
							for (int i = 0; i < m_listSelectID.size(); i++) {
								try {
									JSONObject object = new JSONObject();
									object.put("userid", m_listSelectID.get(i));
									object.put("username", m_listSelectName.get(i));
									jsArray.put(object);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						Intent intent = new Intent(ServerSearchOrgListActivity.this, SendNoticeServerOrgActivity.class);
						intent.putExtra("list", m_listSel);
						intent.putExtra("member", jsArray.toString());
						intent.putExtra("msgtitle", "");
						intent.putExtra("msgintro", "");
						intent.putExtra("url", "");
						intent.putExtra("isPost", true);
						jumpActivity(intent);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}
		});

		// Preselects the category from the intent only when it has a name, so later fetches filter
		// by its ID.
		if (m_entity != null) {
			if (!StringUtils.isEmpty(m_entity.base_Name)) {
				m_kind1 = m_entity.base_Id;
				m_textType.setText(m_entity.base_Name);
			}
		}
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	/**
	 * Count of items loaded so far, sent as the first paging argument; after a full first page of
	 * 10 it becomes 10 and the next load asks from 10.
	 */
	private int m_index = 0;
	/**
	 * True means the next response replaces the list; it is cleared when the response arrives, so
	 * old rows stay visible until then.
	 */
	private boolean m_isRefresh = true;
	private String m_type = "";
	private String m_kind1 = "";
	private String m_kind2 = "";
	private String m_sort = "";
	private String m_szKey = "";

	/**
	 * Resets paging to the start and marks the next response to replace the current rows.
	 */
	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchFwtservice();
	}

	/**
	 * Undoes the highlighting done in FetchFwtservice by turning each CMTool.SetRedText(key) back
	 * into the key; with no key or a null name it returns the name as is.
	 */
	private String plainName(String name) {
		if (name == null || StringUtils.isEmpty(m_szKey)) {
			return name;
		}
		return name.replace(CMTool.SetRedText(m_szKey), m_szKey);
	}

	/**
	 * Ends both the pull-to-refresh and the load-more indicators, since either gesture may have
	 * started the request.
	 */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * A page of 10 or more means another page may exist; fewer turns off load-more, and a null
	 * list only marks more data without changing pull-load.
	 */
	private void setMore(List<ServerOrgEntity> list) {
		if (list == null) {
			m_listview.setHasMoreData(true);
			return;
		}
		if (list.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	/**
	 * Central callback for the popups and adapter rows: 0 type choice, 1 sort choice, 3 contact
	 * the creator, 4 add to favorites, 5 checkbox change; 2 and other codes do nothing.
	 */
	private ICustomListener listener = new ICustomListener() {
		public void onCustomListener(int wParam, Object lParam, int setMsgSuccess) {
			switch (wParam) {
			case 0:
				ServerTypeListEntity serverTypeListEntity = (ServerTypeListEntity) lParam;
				// Choosing "全部" with an empty parent ID clears both kind filters; any other type
				// sets kind1 and clears kind2.
				if ("全部".equals(serverTypeListEntity.base_Name) && "".equals(serverTypeListEntity.base_ParentId)) {
					m_kind1 = m_kind2 = "";
					m_type = "全部";
					m_textType.setText("全部分类");
				} else {
					m_kind1 = serverTypeListEntity.base_Id;
					m_kind2 = "";
					m_type = serverTypeListEntity.base_Name;
					m_textType.setText(m_type);
				}
				// Stores the current filter as "kind1:kind2:sort " with a trailing space, e.g.
				// kind1 "12" and sort "1" gives "12::1 ".
				SetMgr.PutString("serverOrg", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
				setRefresh();
				break;
			case 1:
				m_sort = lParam.toString();
				String sort = "";
				// "2" is rating low to high, "1" rating high to low; anything else is the default
				// order and m_sort is reset to empty so no sort is sent.
				if ("2".equals(m_sort)) {
					sort = "好评率从低到高";
				} else if ("1".equals(m_sort)) {
					sort = "好评率从高到低";
				} else {
					sort = "综合排序";
				}
				m_textSort.setText(sort);
				if ("综合排序".equals(sort)) {
					m_sort = "";
					m_textSort.setText("综合排序");
				}
				SetMgr.PutString("serverOrg", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
				setRefresh();
				break;
			case 2:
				break;
			case 3:
				// Contacting an organization needs a login; if reading idCreator throws, nothing
				// happens.
				if (!((MyApplication) getApplication()).IsLogin()) {
					Intent intent = new Intent(ServerSearchOrgListActivity.this, LoginActvity.class);
					jumpActivity(intent);
					return;
				}
				ServerOrgEntity entity = (ServerOrgEntity) lParam;
				long idCreator;
				try {
					idCreator = entity.idCreator;
				} catch (Exception e) {
					return;
				}
				CMTool.jumpContact(ServerSearchOrgListActivity.this, idCreator);
				break;
			case 4:
				ServerOrgEntity entity2 = (ServerOrgEntity) lParam;
				AddFavorite(entity2.base_Id);
				break;
			case 5:
				setSendVis();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the send button only while at least one row is checked, hiding it otherwise.
	 */
	private void setSendVis() {
		boolean isCheck = false;
		for (int i = 0; i < m_lists.size(); i++) {
			boolean check = m_lists.get(i).isCheck;
			if (check) {
				isCheck = true;
				break;
			}
		}
		if (isCheck) {
			m_imageSend.setVisibility(View.VISIBLE);
		} else {
			m_imageSend.setVisibility(View.GONE);
		}
	}

	// 服务机构列表
	public void FetchFwtservice() {
		String countyText = "";
		if (!StringUtils.isEmpty(ServerActivity.m_City) && !"全国".equals(ServerActivity.m_City)) {
			countyText = ServerActivity.m_City;
		}
		// Requests 10 items from offset m_index; the city filter is sent only when a city is set
		// and is not "全国".
		UtilModel.FetchList(this, UtilHttpRequest.getIServerResource().FetchFwtagency(m_index, 10, m_sort, "", countyText, "", m_kind1, m_szKey), new ResultArrayCallBackNew() {
			public void onSuccess(ArrayList result) {
				final List<ServerOrgEntity> list = (List<ServerOrgEntity>) result;
				// Clearing happens before the page is added, so a refresh swaps the whole list
				// while a load-more appends.
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(list);
				if (!StringUtils.isEmpty(list)) {
					if (!StringUtils.isEmpty(m_szKey)) {
						for (int i = 0; i < list.size(); i++) {
							// Wraps every occurrence of the search key in the name with
							// CMTool.SetRedText. This overwrites base_Name, so the item click and
							// the send list restore the plain name with plainName.
							list.get(i).base_Name = list.get(i).base_Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
						}
					}
					m_lists.addAll(list);
					// The offset grows by the actual count received, not by a fixed page size.
					m_index += list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}

			// A failed request is handled as an empty page: a pending refresh still clears the
			// rows and load-more is switched off.
			public void onFailure(String string) {
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				final List<ServerOrgEntity> list = new ArrayList<ServerOrgEntity>();
				onRefreshComplete();
				setMore(list);
				if (!StringUtils.isEmpty(list)) {
					m_lists.addAll(list);
					m_index += list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}
		});
	}

	/**
	 * Without a login it opens the login screen and sends nothing; the entity is saved with the
	 * type "agency".
	 */
	private void AddFavorite(String idFwtService) {
		if (!((MyApplication) getApplication()).IsLogin()) {
			Intent i = new Intent(ServerSearchOrgListActivity.this, LoginActvity.class);
			jumpActivity(i);
			return;
		}
		IServerResource unitService = UtilHttpRequest.getIServerResource();
		MyApplication wApp = (MyApplication) getApplication();
		UtilModel.FetchMap(this, unitService.AddFavorite(idFwtService, "agency", MyApplication.m_szSessionId), new ResultStringCallBack() {
			public void onSuccess(Map<String, String> map) {
				if (map != null) {
					// Only the replies "ok" and "exist" give feedback; any other reply, and a
					// failed request, show nothing.
					String strRet = map.get("ret");
					if (strRet.equals("ok"))
						toast("收藏成功");
					else if (strRet.equals("exist"))
						toast("已经收藏");
				}
			}

			public void onFailure(String string) {

			}
		});
	}

	/**
	 * After a notice is sent successfully, every row is unchecked so the send button hides again.
	 */
	@Subscribe
	public void onEventMainThread(String event) {
		if (EventBusKey.SENDMSGSUCCESS.equals(event) && !StringUtils.isEmpty(m_lists)) {
			for (int i = 0; i < m_lists.size(); i++) {
				m_lists.get(i).isCheck = false;
			}
			m_adapter.notifyDataSetChanged();
			setSendVis();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter holds its own EventBus registration, which is released when the screen is
		// destroyed.
		m_adapter.unregisterEventBus();
	}

}
