/*
 * Shows a paged, filterable list that holds either experts or companies, chosen by m_bCompany, and
 * lets the user tick experts and send them a notice. The four filter bars (field, title, type,
 * area) each open a popup whose SelectType override updates one filter field. It then saves all
 * six filters as one dash-joined string under the key "expert" and restarts paging through
 * refreshList. FetchExpertist pages the server with m_nStartRow and m_nRowCount and appends each
 * page to m_data or m_dataCompany, which the inner adapter reads directly. getLoacal restores the
 * saved filters at the end of initViews, and the adapter's EventBus registration from
 * initVariables is released in onDestroy.
 */
package cn.jalvira.activity.homePage.technology;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.CompanyActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.toDo.SendNoticeActivity;
import cn.jalvira.adapter.MyExpertRegionAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsCompany;
import cn.jalvira.model.ImsExpertInfo;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.popupwindow.PopupWindowArea;
import cn.jalvira.popupwindow.PopupWindowExpert;
import cn.jalvira.popupwindow.PopupWindowRegionExpert;
import cn.jalvira.popupwindow.PopupWindowType;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.TechnologyViewModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**专家
 */

public class ExpertFragment extends BaseFragment
{
	/**
	 * Tracks setUserVisibleHint; the empty-result failure handlers clear the list only while this
	 * is true.
	 */
	private boolean m_isVisible;
	private TextView m_textRegion;
	private ImageView m_imageSend;
	private ListView m_listRegion;
	private MyApplication m_application;
	private PopupWindow m_popupRegion;
	private PullRefreshListView m_listIndex;
	private TextView m_textExpert,m_textType,m_textArea;
	private LinearLayout m_layoutRegion,m_layoutExpert,m_layoutType,m_layoutArea;

	/**
	 * Offset of the next page to request. A successful fetch advances it by the rows received, and
	 * refreshList sets it back to 0.
	 */
	private int m_nStartRow = 0;
	/**
	 * Page size. A page that returns fewer rows than this ends paging.
	 */
	private int m_nRowCount = 10;
	private List<ImsExpertInfo> m_data;               //专家列表
	private List<ImsCompany> m_dataCompany;               //企业列表
	private MyExpertAdapter m_adapter;
	private View m_viewMore;                         // 点击更多
	private String m_szOrganizeType = "";            //领域
	private String m_szProfessionaltitle = "";       //专家职称
	/**
	 * Public search keyword. A non-empty value hides the filter header in initViews, is sent with
	 * both requests, and is highlighted in returned names.
	 */
	public String m_szKey = "";
	/**
	 * Public switch between company mode (m_dataCompany, company request, no checkboxes) and
	 * expert mode (m_data).
	 */
	public boolean m_bCompany = false;
	private String m_szType = "";
	/**
	 * Area filter fields. They are sent to both requests, except that the company request leaves
	 * out the district.
	 */
	private String m_szProvince = "", m_szCity = "", m_szDistrict="";
	/**
	 * Parallel lists filled in the send handler. Index i in both lists refers to the same checked
	 * expert.
	 */
	private ArrayList<Long> m_listSelectID;
	private ArrayList<String> m_listSelectName;

	private boolean m_isLoad;
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		m_data = new ArrayList<>();
		m_dataCompany = new ArrayList<>();
		// The adapter registers itself with EventBus in its constructor, so onDestroy must call
		// unregistEventbus on this same instance.
		m_adapter = new MyExpertAdapter(getActivity());
		m_isLoad = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the adapter's EventBus registration made in its constructor, so the bus no
		// longer delivers HidePopEntity events to this adapter.
		m_adapter.unregistEventbus();
	}

	@Override
	protected void loadData() {
		// Starts from the first page so the success handler replaces, rather than appends to, the
		// current list.
		refreshList();
	}

	@Override
	protected void initViews(Bundle savedInstanceState){
		// With a search keyword the fragment shows results only, so the filter bar is hidden.
		if (m_szKey.length() > 0) {
			getViewById(R.id.layout_head).setVisibility(View.GONE);
		}
		m_listIndex = (PullRefreshListView) getViewById(R.id.list_expert);
		// Pull-down restarts from offset 0; pull-up fetches the next page at the current
		// m_nStartRow.
		m_listIndex.setOnPullListener(new PullRefreshListView.OnPullListener() {
			public void onRefresh() {
				refreshList();
			}

			public void onLoad() {
				FetchExpertist();
			}
		});
		m_viewMore = getActivity().getLayoutInflater().inflate(R.layout.get_more, null);
		m_layoutRegion = (LinearLayout) getViewById(R.id.layout_region);
		m_textRegion = (TextView) getViewById(R.id.text_region);
		m_layoutExpert = (LinearLayout) getViewById(R.id.layout_expert);
		m_textExpert = (TextView) getViewById(R.id.text_expert);
		m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
		m_textType = (TextView) getViewById(R.id.text_type);
		m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
		m_textArea = (TextView) getViewById(R.id.text_area);
		m_imageSend = (ImageView) getViewById(R.id.image_send);
		// 列表数据
		m_listIndex.setAdapter(m_adapter);
		m_listIndex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is used to index the list of the current mode directly.
				if (m_bCompany) {
					ImsCompany company = m_dataCompany.get(position);
					Intent intent = new Intent(getActivity(), CompanyActivity.class);
					intent.putExtra("userid", company.m_ulUserID);
					jumpActivity(intent);
				} else {
					// The "-1" id makes any open row overlay close through hideToolsFast before
					// the detail screen opens.
					EventBus.getDefault().post(new HidePopEntity("-1"));
					ImsExpertInfo info = m_data.get(position);
					Intent intent = new Intent(getActivity(), ExpertViewActivity.class);
					intent.putExtra("userid", info.m_ulUserID);
					intent.putExtra("expertid", info.m_strExpertID);
					jumpActivity(intent);
				}
			}
		});

		m_layoutRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PopupWindowRegionExpert popup = new PopupWindowRegionExpert(getActivity(), v, v.getWidth(),
						null, m_szOrganizeType) {
					// The chosen field name becomes the filter. "全部" (all) clears it and restores
					// the default label "领域".
					public void SelectType(String strTypeName, String strAreaID, String strAreaName, String strFiled1, String strFiled2, String strFiled3) {
						m_szOrganizeType = strAreaName;
						m_textRegion.setText(m_szOrganizeType);
						if ("全部".equals(m_szOrganizeType)) {
							m_szOrganizeType = "";
							m_textRegion.setText("领域");
						}
						// Saved format is six values, each followed by " -" except the last, for
						// example "A -B -P -C -D -T ". getLoacal splits this on "-" and trims each
						// part.
						SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle
										+" -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");
						refreshList();
						// The base-class handling runs last, after the fragment state has been
						// updated and the refresh has started.
						super.SelectType(strTypeName, strAreaID, strAreaName, strFiled1, strFiled2, strFiled3);
					}
				};
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(popup, m_layoutRegion);
			}
		});

		m_layoutExpert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowExpert popup = new PopupWindowExpert(getActivity(), v, v.getWidth(),
						null, m_szProfessionaltitle) {
					public void SelectType(String strTypeName, String strAreaID, String strAreaName, String strFiled1, String strFiled2, String strFiled3) {
						// Same pattern as the field filter. "全部" clears the title filter and
						// restores the label "职称".
						m_szProfessionaltitle = strAreaName;
						m_textExpert.setText(m_szProfessionaltitle);
						if ("全部".equals(m_szProfessionaltitle)) {
							m_szProfessionaltitle = "";
							m_textExpert.setText("职称");
						}
						SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle
								+" -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");
						refreshList();
						super.SelectType(strTypeName, strAreaID, strAreaName, strFiled1, strFiled2, strFiled3);
					}
				};
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(popup, m_layoutExpert);
			}
		});
		m_layoutType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowType popup = new PopupWindowType(getActivity(), v,
						v.getWidth(),null, m_szType) {
					public void SelectType(String strTypeName, String strAreaID, String strAreaName, String strFiled1, String strFiled2, String strFiled3) {

						// Same pattern. "全部" clears the type filter and restores the label "类型".
						m_szType = strAreaName;
						m_textType.setText(m_szType);
						if ("全部".equals(m_szType)) {
							m_szType = "";
							m_textType.setText("类型");
						}
						SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle
								+" -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");
						refreshList();
						super.SelectType(strTypeName, strAreaID, strAreaName, strFiled1, strFiled2, strFiled3);
					}
				};
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(popup, m_layoutType);
			}
		});


		m_layoutArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowArea popup = new PopupWindowArea(getActivity(), v,
						v.getWidth(),null,"expert",false) {
					// The area popup delivers province, city and district in strFiled1 to
					// strFiled3 rather than in strAreaName.
					public void SelectType(String strTypeName, String strAreaID, String strAreaName, String strFiled1, String strFiled2, String strFiled3) {

						m_szProvince = strFiled1;
						m_szCity = strFiled2;
						m_szDistrict = strFiled3;
						// "全部" at any level clears that level and every level below it. For
						// example, province "P" with city "全部" leaves province P and empty city
						// and district.
						if("全部".equals(m_szProvince)){
							m_szProvince = "";
							m_szCity = "";
							m_szDistrict = "";
							m_textArea.setText("地域");
						}
						if("全部".equals(m_szCity)){
							m_szCity = "";
							m_szDistrict = "";
						}
						if("全部".equals(m_szDistrict)){
							m_szDistrict = "";
						}

						// Each later check overwrites the label, so it ends up showing the most
						// specific non-empty level: the district if set, else the city, else the
						// province.
						if(!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)){
							m_textArea.setText(m_szProvince);
						}
						if(!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)){
							m_textArea.setText(m_szCity);
						}
						if(!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)){
							m_textArea.setText(m_szDistrict);
						}
						SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle
								+" -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");
						refreshList();
						super.SelectType(strTypeName, strAreaID, strAreaName, strFiled1, strFiled2, strFiled3);
					}
				};
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(popup, m_layoutArea);
			}
		});

		//发送消息给选择的收件人
		m_imageSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MyApplication application = (MyApplication)getActivity().getApplication();
				// Sending requires a logged-in user. Otherwise the login screen opens and nothing
				// is collected.
				if (!application.IsLogin()) {
					Intent intent = new Intent(getActivity(),LoginActvity.class);
					jumpActivity(intent);
					return;
				} else {
					// The lists are rebuilt on each press from the isCheck flags in m_data.
					// Company rows are never included.
					m_listSelectID = new ArrayList<>();
					m_listSelectName = new ArrayList<>();
					for (int i = 0; i < m_data.size(); i++) {
						if (m_data.get(i).isCheck) {
							m_listSelectID.add(m_data.get(i).m_ulUserID);
							m_listSelectName.add(m_data.get(i).m_strExpertName);
						}
					}
					// With no checked expert, a prompt asks the user to choose recipients and no
					// dialog is shown.
					if (StringUtils.isEmpty(m_listSelectID)) {
						toast("请选择要发送的收件人");
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("选择收件人");
					// The dialog message shows the recipient count, for example three checked
					// experts produce "共发送给3位收件人？".
					builder.setMessage("共发送给"+ m_listSelectID.size() +"位收件人？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Builds a JSON array of {"userid","username"} objects from the two
							// parallel lists and hands it as the "member" extra to the notice
							// screen, with empty title, intro and url.
							JSONArray array = new JSONArray();
							JSONObject jsonObject;
							if(m_listSelectID != null){
								for(int i=0; i< m_listSelectID.size(); i++) {
									try {
										jsonObject = new JSONObject();
										jsonObject.put("userid", m_listSelectID.get(i));
										jsonObject.put("username", m_listSelectName.get(i));
										array.put(jsonObject);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							Intent intent = new Intent(getActivity(), SendNoticeActivity.class);
							intent.putExtra("member", array.toString());
							intent.putExtra("msgtitle", "");
							intent.putExtra("msgintro", "");
							intent.putExtra("url", "");
							jumpActivity(intent);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			}
		});
		InitPopupWindow();
		getLoacal();
	}

	private void RefreshComplete() {
		// Clears both the pull-down refresh state and the pull-up load state, since a fetch may
		// come from either gesture.
		m_listIndex.setRefreshing(false);
		m_listIndex.onRefreshComplete();
		m_listIndex.onLoadComplete();
	}

	/**
	 * 获取专家动态
	 */
	private void FetchExpertist() {
		// Company mode calls a different endpoint and callback type than expert mode and passes an
		// empty string in place of a field filter.
		if(m_bCompany){
			Call<Object> call = UtilHttpRequest.getITechnologyResource().
					FetchCompany(m_nStartRow,m_nRowCount,m_szKey,"",m_szProvince,m_szCity);
			UtilModel.FetchList((BaseActivity)getActivity(),call, new ResultArrayCallBackNew() {
				@Override
				public void onSuccess(ArrayList listCompany) {
					List<ImsCompany> listResult = ImsCompany.parse(listCompany);
					ImsCompany companyInfo;
					// 刷新数据
					if (m_nStartRow == 0) {
						// Offset 0 means a new query, so old rows are dropped before the page is
						// added.
						m_dataCompany.clear();
					}
					// 设置红色关键字
					if (!StringUtils.isEmpty(m_szKey)) {
						// Each occurrence of the keyword in a company name is replaced with the
						// CMTool.SetRedText text. The row later passes this name through
						// Html.fromHtml.
						for (int i = 0; i < listResult.size(); i++) {
							companyInfo = listResult.get(i);
							companyInfo.m_strCorpname = companyInfo.m_strCorpname
									.replace(m_szKey, CMTool.SetRedText(m_szKey));
						}
					}
					m_dataCompany.addAll(listResult);
					RefreshComplete();

					// 是否有更多数据
					if (listCompany.size() >= m_nRowCount) {
						// 显示更多
						m_listIndex.setHasMoreData(true);
					} else {
						m_listIndex.setHasMoreData(false);
					}
					// Example with m_nRowCount 10: a first page of 10 sets more-data on and the
					// offset to 10; a next page of 4 sets it off and the offset to 14.
					m_nStartRow += listCompany.size();

					m_adapter.notifyDataSetChanged();
					updateSuccessView();
				}

				@Override
				public void onFailure(String error) {
					updateSuccessView();
					RefreshComplete();
					// Only the server's empty-result code clears the list, and only when the
					// fragment is visible and the request was for the first page. Other errors
					// leave the current rows in place.
					if (error != null && error.equals(String.valueOf(Cmd.HttpResultEmpty))) {
						if (m_isVisible && m_nStartRow == 0) {
							m_dataCompany.clear();
							m_adapter.notifyDataSetChanged();
						}
						// 数据为空
						RefreshComplete();

					}
				}
			});
		}else {
			// The expert request carries every filter, including field, title, type and all three
			// area levels.
			Call<List<ImsExpertInfo>> call = UtilHttpRequest.getITechnologyResources().
					FetchExpert(m_nStartRow, m_nRowCount, m_szOrganizeType, m_szKey, m_szProfessionaltitle, m_szType, m_szProvince, m_szCity, m_szDistrict);
			TechnologyViewModel.FetchExpert((BaseActivity)getActivity(),call, new ResultArrayCallBack() {
				@Override
				public void onSuccess(List result) {
					RefreshComplete();
					// The first page replaces the list. The refresh state is reset before the data
					// changes.
					if (m_nStartRow == 0) {
						m_data.clear();
					}

					if (result.size() >= m_nRowCount) {
						// 显示更多
						m_listIndex.setHasMoreData(true);
					} else {
						m_listIndex.setHasMoreData(false);
					}
					m_data.addAll(result);
					// 设置红色关键字
					if (!StringUtils.isEmpty(m_szKey)) {
						// Only the newly appended slice is highlighted, so earlier rows are not
						// wrapped again. With 10 old rows and 4 new ones, i runs from 10 to 13.
						// Rows with a null name are skipped.
						for (int i = m_data.size() - result.size(); i < m_data.size(); i++) {
							if (m_data.get(i).m_strExpertName == null) continue;
							m_data.get(i).m_strExpertName= m_data.get(i).m_strExpertName
									.replace(m_szKey, CMTool.SetRedText(m_szKey));
						}
					}
					m_nStartRow = m_nStartRow + result.size();
					m_adapter.notifyDataSetChanged();
					updateSuccessView();
					// Re-evaluates the send button, because a refresh may have removed every
					// checked expert.
					setSendVis();
				}

				@Override
				public void onFailure(String error) {
					updateSuccessView();
					RefreshComplete();
					if (error != null && error.equals(String.valueOf(Cmd.HttpResultEmpty))) {
						if (m_isVisible && m_nStartRow == 0) {
							m_data.clear();
							m_adapter.notifyDataSetChanged();
						}
						// 数据为空
						RefreshComplete();

					}
					// Runs on every failure, so the send button follows m_data even when the list
					// was cleared.
					setSendVis();
				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);

		// Records whether the fragment is currently shown to the user.
		if (isVisibleToUser) {
			m_isVisible = true;

			// 每次切换fragment时调用的方法

		} else {
			m_isVisible = false;
		}

	}

	private void refreshList() {
		// Every filter change and pull-down goes through here, so paging always restarts at offset
		// 0.
		m_nStartRow = 0;
		FetchExpertist();
	}

	/**
	 * Reads the fragment's lists directly and picks the list by m_bCompany on each call. It also
	 * manages one slide-in action overlay at a time, stored in content and closed through
	 * HidePopEntity events.
	 */
	private class MyExpertAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater listContainer;
		private View content;
		private ImsExpertInfo lastItemInfo = null;

		MyExpertAdapter(Context context) {
			mContext = context;
			listContainer = LayoutInflater.from(mContext); // 创建视图容器并设置上下文
			// The registration lasts until unregistEventbus is called from the fragment's
			// onDestroy.
			EventBus.getDefault().register(this);
		}
		@Subscribe
		public void onEventMainThread(HidePopEntity id) {
			if (content != null && content.getParent() != null) {
				if("-1".equals(id.getId())){
					CMTool.hideToolsFast(mContext, content);
				}else {
					CMTool.hideTools(mContext, content);
				}
			}
		}

		public void unregistEventbus() {
			EventBus.getDefault().unregister(this);
		}

		/**
		 * The count must follow the same list that getItem and getView read, or the rows would
		 * index past the end.
		 */
		public int getCount() {
			if (m_bCompany)
				return m_dataCompany.size();
			else
				return m_data.size();
		}

		public Object getItem(int position) {
			if (m_bCompany)
				return m_dataCompany.get(position);
			else
				return m_data.get(position);
		}
		/**
		 * The position doubles as the row id.
		 */
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// 自定义视图
			if (convertView == null) {
				// Both modes share one row layout, so company rows hide the expert-only views
				// below.
				convertView = listContainer.inflate(R.layout.list_item_experts_select, null);
			}
			ImageView imageViewCheck = (ImageView) ViewHolder.get(convertView, R.id.image_check);
			TextView textViewTitle = (TextView) ViewHolder.get(convertView, R.id.text_name);
			TextView textViewDesc = (TextView) ViewHolder.get(convertView, R.id.text_type);
			TextView textViewOther = (TextView) ViewHolder.get(convertView, R.id.text_product);
			ImageView imageViewImg = (ImageView) ViewHolder.get(convertView, R.id.img_expert_header);
			LinearLayout layoutMore = (LinearLayout) ViewHolder.get(convertView, R.id.layout_more);
			// Company names may contain highlight markup, so they go through Html.fromHtml. The
			// header image, the more button and the checkbox are hidden.
			if (m_bCompany) {
				final ImsCompany companyInfo = m_dataCompany.get(position);
				textViewTitle.setText(Html.fromHtml(companyInfo.m_strCorpname));
				textViewDesc.setText("所属行业：" + companyInfo.m_strIndustry);
				textViewOther.setEllipsize(TextUtils.TruncateAt.END);
				textViewOther.setSingleLine();
				textViewOther.setText("技术领域：" + companyInfo.m_strTechfield);
				imageViewImg.setVisibility(View.GONE);
				layoutMore.setVisibility(View.GONE);
				imageViewCheck.setVisibility(View.GONE);
			} else {
				final ImsExpertInfo result = m_data.get(position);
				 /*将数据显示到ListItem中*/
				imageViewCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the flag on the data object itself, so the checked state
						// survives view recycling and is read by the send handler and setSendVis.
						changeState(result);
						setSendVis();
					}
				});

				// The selected state is set on every bind because a recycled view may carry
				// another row's state.
				if (result.isCheck) {
					imageViewCheck.setSelected(result.isCheck);
				} else {
					imageViewCheck.setSelected(result.isCheck);
				}

				// Posts a hide event on each expert row bind, so scrolling or any list refresh
				// closes an open overlay.
				EventBus.getDefault().post(new HidePopEntity());
				final View finalConvertView = convertView;
				layoutMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row view is captured so the overlay is added inside the row that was
						// tapped.
						showMore(finalConvertView, result, position);
					}
				});

				// Uses the user header when there is no logo, and the logo otherwise.
				if (TextUtils.isEmpty(result.m_strLogo)) {
					ImageLoaderUtil.setHeader(imageViewImg, result.m_ulUserHeader);
				} else {
					ImageLoaderUtil.defaultImage(imageViewImg, result.m_strLogo);
				}

				//专家名称为空时显示空字符串
				textViewTitle.setText(Html.fromHtml(result.m_strExpertName == null ? "" : result.m_strExpertName));
				// A null expert name is shown as an empty string, since Html.fromHtml is given ""
				// instead.
				textViewDesc.setText("类\t\t   型：" + result.m_strExpertType);
				textViewOther.setEllipsize(TextUtils.TruncateAt.END);
				textViewOther.setSingleLine();

				// A second field is appended after "、" only when it is non-empty. For example, "A"
				// and "B" give "擅长领域：A、B".
				if (result.m_strField2 == null || result.m_strField2.equals("")) {

					textViewOther.setText("擅长领域：" + result.m_strField1);
				} else {
					textViewOther.setText("擅长领域：" + result.m_strField1 + "、" + result.m_strField2);
				}
			}
			return convertView;
		}

		private void showMore(View parentView, final ImsExpertInfo result, final int position) {
			// Closes any overlay already open before a new one replaces content, so at most one
			// overlay is tracked.
			EventBus.getDefault().post(new HidePopEntity());
			content = listContainer.inflate(R.layout.list_item_server_need_more, null);
			// Overlay width is the screen width minus 90dp. On a 1080px screen at density 3, that
			// is 1080 − 270 = 810px.
			content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(mContext) - CMTool.Dp2Px(mContext, 90), ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup) parentView).addView(content);
			CMTool.showTools(mContext, content);
			LinearLayout layoutNone = (LinearLayout) ViewHolder.get(content, R.id.layout_none);
			TextView m_textViewContactMe = (TextView) ViewHolder.get(content, R.id.text_contact);
			TextView textCollect = (TextView) ViewHolder.get(content, R.id.text_collect);
			m_textViewContactMe.setText("联系我");
			textCollect.setVisibility(View.GONE);
			// Tapping the empty area of the overlay just closes it.
			layoutNone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
				}
			});

			m_textViewContactMe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					// Contacting needs a logged-in user, and tapping one's own entry does nothing.
					if (m_application.IsLogin()) {
						long userid = result.m_ulUserID;
						if (userid == m_application.GetLocalUserID())
							return;

						CMTool.jumpContact(getActivity(), userid);
					} else {
						Intent intent;
						intent = new Intent(getActivity(), LoginActvity.class);
						jumpActivity(intent);
					}
				}
			});
		}

		public void changeState(ImsExpertInfo currentItem) {
			// Flips the item's checked flag and notifies the list so the checkbox redraws. The
			// item is also remembered in lastItemInfo.
			currentItem.isCheck = !currentItem.isCheck;
			lastItemInfo = currentItem;
			notifyDataSetChanged();
		}
	}

	private void InitPopupWindow() {
		// Builds a full-screen popup with a single field list; the second list in the layout is
		// hidden. A background drawable is set together with outside-touch so a tap outside the
		// popup dismisses it.
		View popupWindow = getActivity().getLayoutInflater().inflate(R.layout.index_news_place, null);
		m_popupRegion = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置点击窗口外边窗口消失
		m_popupRegion.setBackgroundDrawable(new BitmapDrawable());
		// 设置让popupwindow外部可点击
		m_popupRegion.setOutsideTouchable(true);

		m_listRegion = (ListView) popupWindow.findViewById(R.id.list_place);
		final ListView listDepartment = (ListView) popupWindow.findViewById(R.id.list_department);
		listDepartment.setVisibility(View.GONE);
		final MyExpertRegionAdapter adapterExpert = new MyExpertRegionAdapter(getActivity());
		m_listRegion.setAdapter(adapterExpert);
		m_listRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterExpert.setSelectedPos(position);
				adapterExpert.notifyDataSetInvalidated();
				// Position 0 means all fields. It clears the field filter and restores the default
				// label, while any other position uses the adapter item's text as the filter. Both
				// paths save the filters and refresh.
				if (position == 0) {
					m_szOrganizeType = "";
					m_textRegion.setText("领域");
					m_popupRegion.dismiss();
					adapterExpert.setSelectedPos(0);
					SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle
							+" -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");
					refreshList();
				} else {
					m_szOrganizeType = adapterExpert.getItem(position).toString();
					SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle
							+" -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");
					m_textRegion.setText(m_szOrganizeType);
					m_popupRegion.dismiss();
					adapterExpert.setSelectedPos(position);
					refreshList();

				}
			}
		});
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_expert_list;
	}

	//检查保存本地数据
	private void getLoacal() {
		// Restores the filters saved by the SelectType handlers. With nothing saved, the defaults
		// stay and the labels are not touched.
		String localValue = SetMgr.GetString("expert", "");
		if (localValue == null || localValue.equals("")) {
			return;
		}
		// Example: "A -B -P -C -D -T " splits into "A ", "B ", "P ", "C ", "D ", "T ", and each
		// part is trimmed before use.
		String[] tmpValue = localValue.split("-");
		m_szOrganizeType = tmpValue[0].trim();
		m_szProfessionaltitle = tmpValue[1].trim();
		// Province and city are passed through PoliticalMap lookups, with the city looked up under
		// the restored province, while the other four values are used as stored.
		m_szProvince = PoliticalMap.getProvinceName(getResources(), tmpValue[2].trim());
		m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince, tmpValue[3].trim());
		m_szDistrict = tmpValue[4].trim();
		m_szType = tmpValue[5].trim();
		// Only non-empty filters replace the default labels. The area label ends on the most
		// specific non-empty level, as in the area handler.
		if(!StringUtils.isEmpty(m_szOrganizeType))
			m_textRegion.setText(m_szOrganizeType);
		if(!StringUtils.isEmpty(m_szProfessionaltitle))
			m_textExpert.setText(m_szProfessionaltitle);
		if(!StringUtils.isEmpty(m_szType))
			m_textType.setText(m_szType);
		if(!StringUtils.isEmpty(m_szProvince)){
			m_textArea.setText(m_szProvince);
		}
		if(!StringUtils.isEmpty(m_szCity)){
			m_textArea.setText(m_szCity);
		}
		if(!StringUtils.isEmpty(m_szDistrict)){
			m_textArea.setText(m_szDistrict);
		}
	}
	private void setSendVis() {
		// The send button is shown when at least one expert in m_data is checked and hidden
		// otherwise. The scan stops at the first checked row.
		boolean isVis = false;
		for (int i = 0; i < m_data.size(); i++) {
			if (m_data.get(i).isCheck) {
				isVis = true;
				break;
			}
		}
		if (isVis) {
			m_imageSend.setVisibility(View.VISIBLE);
		} else {
			m_imageSend.setVisibility(View.GONE);
		}

	}

}
