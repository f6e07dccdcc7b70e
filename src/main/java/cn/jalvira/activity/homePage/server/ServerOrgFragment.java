/*
 * Shows one organization's profile from the "id" argument: loadData sends a detail request and a
 * qualification request, and their replies arrive in either order. The detail reply replaces
 * m_orgModel, and UpdateUI then writes the collection flag, name and avatar into the host
 * activity's views, renders the brief as HTML in the WebView and sets up the contact button. A
 * non-empty qualification list is shown as a gallery added to a layout. The class is also a
 * geocoder listener that turns a successful result's location into marker options. initVariables
 * must run before loadData, because both requests read m_szOrgId and m_Context.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.model.ServerOrgZizhiEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.MyGridViewGallery;
import cn.jalvira.viewModel.UtilModel;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ServerOrgFragment extends BaseFragment implements OnGetGeoCoderResultListener
{
	/**
	 * Cast from getActivity() in initVariables, so this fragment only works inside
	 * ServerOrgActivity; UpdateUI writes that activity's public fields and views directly.
	 */
	private ServerOrgActivity m_Context;                                            //上下文
	
	//1、计算、格式
	private String m_szOrgId = "";                                                  //发过来的公司Id
	private MyApplication m_application;
	//2、控件
	private LinearLayout m_Layout;                                                  //布局下面广告
	private WebView m_textBasicInformation;                                         //公司基本介绍
	private MyGridViewGallery m_Gallery;                                            //广告组建
	
	//—————————————————————————————————————Model（带处理值的对象）—————————————————————————————————————
	private ServerOrgEntity m_orgModel;
	
	//—————————————————————————————————————— Init ——————————————————————————————————————
	/**
	 * 初始化
	 */
	@Override
	public int getMainLayout()
	{
		return R.layout.activity_server_company_org;
	}
	
	/**
	 * 初始化变量
	 */
	@Override
	protected void initVariables()
	{
		// Empty model used until FetchOrgDetail's reply replaces it, so UpdateUI never sees null
		// before the reply arrives.
		m_orgModel = new ServerOrgEntity();
		// getArguments() returns null when no Bundle was set, so the fragment must be created with
		// arguments holding "id".
		m_szOrgId = getArguments().getString("id");
		m_Context = (ServerOrgActivity) getActivity();
		m_application = (MyApplication) m_Context.getApplication();
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		m_textBasicInformation = (WebView) getViewById(R.id.text_basic_information);
	}
	
	/**
	 * 加载数据
	 */
	@Override
	protected void loadData()
	{
		updateSuccessView();
		// The two requests are independent: detail fills the header and brief, qualifications fill
		// the gallery.
		FetchOrgDetail();
		FetchOrgQualification();
	}
	
	/**********************************************************************/
	private ICustomListener listener = new ICustomListener()
	{
		@Override
		public void onCustomListener(int type, Object object, int position)
		{
		}
	};
	
	/**
	 * 根据数据填充信息
	 */
	private void UpdateUI()
	{
		//判空
		if (null == m_orgModel)
		{
			return;
		}
		
		/********************** 1、收藏信息 **********************/
		boolean blIsCollection = "1".equals(m_orgModel.m_nIsCollection);
		// Only the exact string "1" counts as collected; null or any other value gives false, and
		// the literal-first equals avoids a null dereference.
		m_Context.m_bIsCollection = blIsCollection;
		m_Context.updateFavorite();
		
		/********************** 2、公司基本信息（WebView） **********************/
		if (null == m_orgModel.exp_Brief)
			m_orgModel.exp_Brief = "";
		// Wraps the trimmed brief in a span with 180% line height and forced word breaking, and
		// makes embedded images and tables fit the width, e.g. "<img src=a>" becomes "<img
		// style=\"max-width:100%;height:auto;\" src=a>".
		String szHtml = "<span style=\"line-height:180%;word-break:break-all;\">" + m_orgModel.exp_Brief.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\"") + "</span>";
		// Plain newlines would collapse in HTML, so each becomes a <br/> after wrapping.
		szHtml = szHtml.replace("\n", "<br/>");
		// No base URL and no history URL; the HTML string is loaded as UTF-8 text/html.
		m_textBasicInformation.loadDataWithBaseURL(null, szHtml, "text/html", "UTF-8", null);
		
		/********************** 3、公司的基本信息（图片，名称等） **********************/
		//3.1、名字
		m_Context.m_textOrgName.setText(m_orgModel.base_Name);
		//3.2、头像
		ImageLoaderUtil.defaultImage(m_Context.m_imageHead, m_orgModel.image);
		//3.3、地址
		String szAddress = m_orgModel.org_LegalAdress;
		if (null == szAddress)
			szAddress = "";
		// Keeps the text before the first 市, otherwise before 县, otherwise before 区, e.g. "杭州市西湖区"
		// gives "杭州"; an address with none of these stays whole.
		if (szAddress.contains("市"))
			szAddress = szAddress.substring(0, szAddress.indexOf("市"));
		else if (szAddress.contains("县"))
			szAddress = szAddress.substring(0, szAddress.indexOf("县"));
		else if (szAddress.contains("区"))
			szAddress = szAddress.substring(0, szAddress.indexOf("区"));
		m_Context.updateSuccessView();
		
		//3.4、联系对方点击事件
		m_Context.layoutContact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//跳转至登录
				boolean blIsLogin = ((MyApplication) getActivity().getApplication()).IsLogin();
				// Login is checked on each click, not when the listener is set, so logging in
				// later takes effect without reloading.
				if (!blIsLogin)
				{
					jumpActivity(new Intent(m_Context, LoginActvity.class));
					return;
				}
				else
				{
					long lCreatorId = 0;
					try
					{
						// createUser is read at click time from whatever m_orgModel holds then;
						// any exception leaves the click without opening the contact screen.
						lCreatorId = m_orgModel.createUser;
					}
					catch (Exception e)
					{
						return;
					}
					CMTool.jumpContact(m_Context, lCreatorId);
				}
			}
		});
	}
	
	/**********************************************************************/
	private void FetchOrgQualification()
	{
		IServerResource iClassResource = UtilHttpRequest.getIServerResource();
		Call<List<ServerOrgZizhiEntity>> listomCall = iClassResource.FetchFwtQualification(m_szOrgId);
		UtilModel.FetchList(m_Context, listomCall, new ResultArrayCallBackNew()
		{
			@Override
			public void onSuccess(ArrayList ListModel)
			{
				// The gallery is only built when StringUtils.isEmpty rejects the list; otherwise
				// ll_gallery is left unchanged.
				if (!StringUtils.isEmpty(ListModel))
				{
					m_Gallery = new MyGridViewGallery(m_Context, ListModel);
					m_Layout = (LinearLayout) getViewById(R.id.ll_gallery);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					// A new gallery view is added on each successful reply; loadData requests
					// once, so one gallery is added per load.
					m_Layout.addView(m_Gallery, params);
				}
			}
			
			@Override
			public void onFailure(String errorMsg)
			{
			}
		});
	}
	
	/**
	 * 获取网络数据（公司详情）
	 */
	private void FetchOrgDetail()
	{
		IServerResource iClassResource = UtilHttpRequest.getIServerResource();
		// Sends the org id together with the application's static session id.
		Call<ServerOrgEntity> mCallOrg = iClassResource.FetchFwtOrgDetail(m_szOrgId, MyApplication.m_szSessionId);
		UtilModel.FetchObject((BaseActivity) getActivity(), mCallOrg, new ResultObjectCallBack()
		{
			@Override
			public void onSuccess(Object ObjectModel)
			{
				// The reply is cast to ServerOrgEntity, then the whole UI is refilled from it.
				m_orgModel = (ServerOrgEntity) ObjectModel;
				UpdateUI();
			}
			
			@Override
			public void onFailure(String errorMsg)
			{
			}
			
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result)
	{
		// A null result or any error code is ignored, so no marker data is built.
		if (null == result || result.error != SearchResult.ERRORNO.NO_ERROR)
		{
			return;
		}
		else
		{
			setData(result.getLocation().latitude, result.getLocation().longitude);
		}
	}
	
	private void setData(double dLatitude, double dLongitude)
	{
		try
		{
			// The marker icon is decoded from a resource; any exception in building the options is
			// swallowed.
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.server_map_tip));
			LatLng llA = new LatLng(dLatitude, dLongitude);
			Bundle bundle1 = new Bundle();
			// Marker at the result location with an empty Bundle as extra info.
			OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).extraInfo(bundle1);
			List<OverlayOptions> options;
			options = new ArrayList<OverlayOptions>();
			options.add(ooA);
			
		}
		catch (Exception e)
		{
		}
		
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
	{
	}
	
}
