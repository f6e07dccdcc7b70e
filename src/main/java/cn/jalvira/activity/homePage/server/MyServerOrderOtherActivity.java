/*
 * Shows an order menu with two rows that each open a separate order screen via jumpActivity. The
 * application's m_bIsService flag is read in initViews: when it is true, the received-orders row
 * and the right-hand title action are shown. The title action opens a one-item popup that leads to
 * the service publishing screen. Nothing is fetched, so loadData only switches to the loaded view.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

public class MyServerOrderOtherActivity extends BaseActivity{

	private RelativeLayout	m_layoutServerOrder;
	private RelativeLayout	m_layoutServer;

	@Override
	protected void initVariables(){
		
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState){

		setTitle("我的订单");
		// The same flag controls both the title action here and the row visibility below; if it is
		// false, the popup is never offered.
		if(((MyApplication)getApplication()).m_bIsService){
			setShowRight1(true);
			setTvRight1("发布");
		}
		
		m_layoutServerOrder = (RelativeLayout)findViewById(R.id.layout_server_order);
		m_layoutServer = (RelativeLayout)findViewById(R.id.layout_server);
		if(((MyApplication)getApplication()).m_bIsService){
			m_layoutServer.setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so the hidden row leaves no empty gap in the layout.
			m_layoutServer.setVisibility(View.GONE);
		}
		
		m_layoutServerOrder.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				Intent intent = new Intent(MyServerOrderOtherActivity.this,MyServerOrderBuyActivity.class);
				jumpActivity(intent);
			}
		});
		
		m_layoutServer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				Intent intent = new Intent(MyServerOrderOtherActivity.this,MyServerOrderReceiveActivity.class);
				jumpActivity(intent);
			}
		});
	}

	@Override
	protected void loadData(){
		
		// No request is made, so the screen is marked loaded straight away.
		updateSuccessView();
	}
	
	@Override
	public void action_Right1(View view){
		
		ShowPopupWindow(view);
	}
	
	/**
	 * Positions in the popup follow the order in which models are added to listModel.
	 */
	private void ShowPopupWindow(View view){
		
		List<BasePopUpWindowModel> listModel = new ArrayList<BasePopUpWindowModel>();
		BasePopUpWindowModel model;
		
		model = new BasePopUpWindowModel();
		model.m_nId = R.mipmap.icon__find_service;
		model.m_szName = "发布服务";
		listModel.add(model);
		
		ShowPopupWindow(view, listModel, new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				
				// Only one item is added, so position 0 is the only position that can match.
				if(position==0){
					Intent intent = new Intent(MyServerOrderOtherActivity.this,MyServerIssueServerActivity.class);
					jumpActivity(intent);
				}
			}
		});
	}

	@Override
	public int getMainLayout(){

		return R.layout.activity_my_server_order;
	}
}
