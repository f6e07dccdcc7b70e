/*
 * Lets the user choose keywords, grouped under parent categories, and return the choices to the
 * caller, or submit a new keyword for approval. The intent supplies the already chosen list, the
 * parent categories and an id string. GetKeys fetches keywords for that id string and files each
 * one under the parent whose id matches its parent id. The adapter is built in initViews over the
 * same group, child and selection lists, so GetKeys only fills those lists and calls
 * notifyDataSetChanged. The confirm button returns m_selectList as the result.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.OrgKeywordAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.MyConcernModel;
import cn.jalvira.view.EditTextWithDel;
import cn.jalvira.view.PinnedHeaderExpandableListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrgKeywordListActivity extends BaseActivity{

	private MyApplication m_application;
	
	private PinnedHeaderExpandableListView m_listView;
	private OrgKeywordAdapter m_headerAdapter;
	private List<MyConcernModel> m_listId = new ArrayList<>();
	private ArrayList<MyConcernModel> m_selectList = new ArrayList<>();
	private String m_szIds = "";
	
	private RelativeLayout m_relativeSearch;
	private EditTextWithDel m_editSearch;
	private Button m_buttonSearch;
	
	private ArrayList<String> m_groupData = new ArrayList<>();
	private ArrayList<ArrayList<MyConcernModel>> m_childrenData = new ArrayList<>();
	
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		// Replaced by the caller's list; the null check below swaps in an empty list when the
		// extra is missing.
		m_selectList = getIntent().getParcelableArrayListExtra("list");
		m_listId = getIntent().getParcelableArrayListExtra("idlist");
		m_szIds = getIntent().getStringExtra("ids");
		if (m_selectList == null)
			m_selectList = new ArrayList<>();
	}
	
	@Override
	public void action_Right1(View v) {
		OnBtnOK();
	}
	
	private void OnBtnOK() {
		Intent intent  = new Intent();
		// The "ids" result extra carries the selected model objects, not the id string that was
		// received under the same key.
		intent.putParcelableArrayListExtra("ids", m_selectList);
		setResult(RESULT_OK, intent);
		finish();
		// The transition animation is set after finish so that it applies to this screen's exit.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("选择关键词(可多选)");
		setShowRight1(true);
		setTvRight1("确认");
		
		// The shared layout also holds a plain list, which is hidden here in favour of the
		// expandable one.
		findViewById(R.id.list_view).setVisibility(View.GONE);
		m_listView = (PinnedHeaderExpandableListView)findViewById(R.id.expandablelistview);
		m_listView.setVisibility(View.VISIBLE);
		m_listView.setHeaderView(getLayoutInflater().inflate(
				R.layout.list_item_org_detail_group_head, m_listView, false));
		
		// The adapter receives m_selectList itself, so the list that OnBtnOK returns is the one
		// the adapter was given.
		m_headerAdapter = new OrgKeywordAdapter(
				m_childrenData, m_groupData, this, m_listView,m_listener,m_selectList);
		m_listView.setAdapter(m_headerAdapter);
		
		m_listView.setSelectPosition(new ICustomListener() {
			@Override
			public void onCustomListener(int type, Object data, int position) {
				
			}
		});
		
		m_relativeSearch = (RelativeLayout)findViewById(R.id.relative_search);
		m_editSearch = (EditTextWithDel)findViewById(R.id.edit_search);
		m_buttonSearch = (Button)findViewById(R.id.btn_search);
		
		m_relativeSearch.setVisibility(View.VISIBLE);
		
		m_buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addKeyWord();
			}
		});
	}
	
	private void addKeyWord() {
		// The input is trimmed, so whitespace-only input only shows the prompt toast.
		String szValue = m_editSearch.getText().toString().trim();
		if (szValue.length() == 0) {
			toast("请输入关键词");
			return ;
		}
		
		UtilModel.FetchMap(null, 
				UtilHttpRequest.getIOrgResource()
				.AddKeyWord(MyApplication.m_szSessionId, szValue), 
				new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						try {
							// Success requires "ret" to equal "ok". A missing key throws and is
							// caught below, which gives the same failure toast.
							if (map.get("ret").equals("ok")) {
								m_editSearch.setText("");
								m_editSearch.clearFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(
										Context.INPUT_METHOD_SERVICE);
				                imm.hideSoftInputFromWindow(m_editSearch.getWindowToken(), 0);
				                // The dialog only says the submission is pending review. Both
				                // buttons just close it, and the keyword list is not reloaded.
				                AlertDialog.Builder builder = new AlertDialog.Builder(OrgKeywordListActivity.this);
				    	  	    builder.setTitle("提示");
				    	  	    builder.setMessage("提交成功，客服将在5个工作日内处理，通过后新增关键词将直接显示到默认关键词中！"); 
				    	  	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
				    	  	     {
				    	  	         @Override
				    	  	         public void onClick(DialogInterface dialog, int which) 
				    	  	         {
				    	  	        	 dialog.dismiss();
				    	  	         }
				    	  	     });
				    	  	    
				    	  	    builder.setNegativeButton("取消", null);
				    	  	     
				    	  	    builder.create();
				    	  	    builder.show();
							}else {
								toast("添加失败");
							}
						} catch (Exception e) {
							toast("添加失败");
						}
					}
					
					@Override
					public void onFailure(String error) {
						toast("添加失败");
					}
		});
	}
	
	private ICustomListener m_listener = new ICustomListener() {
		@Override
		public void onCustomListener(int type, Object data, int position) {
			
		}
	};

	@Override
	protected void loadData() {
		GetKeys();
	}
	
	private void GetKeys() {
		UtilModel.FetchList(this, 
				UtilHttpRequest.getIOrgResource().FetchConcernKeyword(m_szIds), 
				new ResultArrayCallBackNew() {
					@Override
					public void onSuccess(ArrayList array) {
						List<MyConcernModel> listMulti = MyConcernModel.parse(array);
						// Groups follow the order of the parent list from the intent, and each
						// pass scans every fetched keyword. With parents A (id 1) and B (id 2) and
						// keywords whose parent ids are 1, 2 and 1, A gets two rows and B gets
						// one. Keywords matching no parent are dropped, and a parent with no
						// matches still gets an empty group.
						for (int i = 0; i < m_listId.size(); i++) {
							MyConcernModel pModel = m_listId.get(i);
							ArrayList<MyConcernModel> listChild = new ArrayList<>();
							for (MyConcernModel model:listMulti) {
								if (model.getM_szParId().equals(
										pModel.getM_szID())) {
									listChild.add(model);
								}
							}
							
							m_groupData.add(pModel.getM_szName());
							m_childrenData.add(listChild);
						}
						m_headerAdapter.notifyDataSetChanged();
						
						// All groups are expanded once the adapter has been told about the new
						// data.
						for (int i = 0; i < m_groupData.size(); i++) {
							m_listView.expandGroup(i);
						}
						updateSuccessView();
					}
					
					@Override
					public void onFailure(String error) {
						// On failure the loading state still ends, leaving the list empty.
						updateSuccessView();
					}
		});	
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_set_org;
	}
}
