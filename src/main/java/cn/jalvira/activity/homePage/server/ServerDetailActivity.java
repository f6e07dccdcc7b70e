/*
 * Shows the full record of one service and lets the user order it, view its organisation and
 * evaluations, favourite it or contact its creator. Intent extras read in initVariables decide
 * which id loadData passes to FetchFwtserviceId, together with the session id. On success the
 * record is stored in m_entityDetail and setData fills the views. On failure the screen shows a
 * toast and closes. The click handlers read m_entityDetail, and the favourite flag m_bIsCollection
 * is kept in step with the server and handed back to the caller in onBtnCancel.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.UtilModel;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ServerDetailActivity extends BaseActivity implements OnGetGeoCoderResultListener
{

	/**
	 * Tapping this row toggles the favourite: it deletes or adds depending on m_bIsCollection.
	 */
	private LinearLayout m_layoutMsg;
	/**
	 * Tapping this row opens a contact screen with the service's creator, for logged-in users
	 * only.
	 */
	private LinearLayout m_layoutEnter;
	// 内容区域
	private ImageView m_image;
	private TextView m_textName;
	private TextView m_textPrice;
	private TextView m_textGood;
	private TextView m_textCount;

	/**
	 * Order button; it sends users who are not logged in to the login screen.
	 */
	private LinearLayout m_layoutOrder;

	/**
	 * Footer row, hidden in visitor mode.
	 */
	private LinearLayout m_layoutFoot;

	/**
	 * Favourite icon; updateFavorite sets its image from m_bIsCollection.
	 */
	private ImageView m_imageMsg;
	/**
	 * Evaluation block; setData hides it when the record carries no quality rank, no attitude rank
	 * and no note.
	 */
	private LinearLayout layoutAllComment;
	private RatingBar m_mRetingbar1;
	private RatingBar m_mRetingbar2;

	private TextView m_textComment;// 评价明细

	/**
	 * Renders the service description as HTML rather than plain text.
	 */
	private WebView m_textDetail;

	private LinearLayout m_layoutComment;

	// 服务机构
	private LinearLayout m_layoutOrg;
	private TextView m_textAddr;
	private TextView m_textContact;
	private TextView m_textOrg;
	private TextView m_textGoodTip;
	/**
	 * The list item passed as the "item" extra; only its base_Id is read, and only when neither
	 * serverid nor the favourites path applies.
	 */
	private ServerListEntity m_entity;

	/**
	 * True when the screen is opened from favourites; the "id" extra is then used in place of the
	 * item's base_Id.
	 */
	private boolean m_isCollect;
	// 服务id
	private String m_id = "";
	// true表示游客看到页面
	private boolean m_inVis = false;
	/**
	 * The record returned by the server, null until FetchFwtserviceId succeeds; every click
	 * handler and setData read it.
	 */
	private ServerListEntity m_entityDetail;
	/**
	 * When non-empty, this id is fetched in preference to both other sources.
	 */
	private String m_strServerId;

	/**
	 * 当前页面是否被收藏
	 */
	public boolean m_bIsCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		// These extras only pick the id to request; the displayed data all comes from the fetch.
		m_entity = getIntent().getParcelableExtra("item");
		m_id = getIntent().getStringExtra("id");
		m_isCollect = getIntent().getBooleanExtra("isCollect", false);
		m_inVis = getIntent().getBooleanExtra("inVis", false);
		m_strServerId = getIntent().getStringExtra("serverid");
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_server_detail;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("服务详情");
		m_image = (ImageView) findViewById(R.id.image);
		m_textName = (TextView) findViewById(R.id.text_name);
		m_textPrice = (TextView) findViewById(R.id.text_price);

		m_textGood = (TextView) findViewById(R.id.text_good);
		m_textCount = (TextView) findViewById(R.id.text_count);

		m_layoutOrder = (LinearLayout) findViewById(R.id.layout_order);

		m_textGoodTip = (TextView) findViewById(R.id.text_good_tip);

		layoutAllComment = (LinearLayout) findViewById(R.id.layout_all_comment);
		m_mRetingbar1 = (RatingBar) findViewById(R.id.m_retingbar1);
		m_mRetingbar2 = (RatingBar) findViewById(R.id.m_retingbar2);

		m_textComment = (TextView) findViewById(R.id.text_comment);
		m_layoutComment = (LinearLayout) findViewById(R.id.layout_comment);

		m_textDetail = (WebView) findViewById(R.id.text_detail);

		m_layoutOrg = (LinearLayout) findViewById(R.id.layout_org);

		m_textAddr = (TextView) findViewById(R.id.text_addr);
		m_textContact = (TextView) findViewById(R.id.text_contact);
		m_textOrg = (TextView) findViewById(R.id.text_org);

		m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
		m_layoutMsg = (LinearLayout) findViewById(R.id.layout_msg);
		m_imageMsg = (ImageView) findViewById(R.id.image_msg);

		m_layoutEnter = (LinearLayout) findViewById(R.id.layout_enter);

		CMTool.setHeightLinearLayout(this, m_image, 227, 207, 1, 0);

		// Visitor mode hides the whole footer row.
		if (m_inVis) {
			m_layoutFoot.setVisibility(View.GONE);
		}

		m_layoutOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user goes to the order form with the full record and its image. Any
				// other user goes to the login screen with mark "login".
				if(((MyApplication)ServerDetailActivity.this.getApplication()).IsLogin()){
					// Appending "" turns both ids into strings, so they are compared as text.
					if((((MyApplication) getApplication()).GetLocalUserID()+"").equals(m_entityDetail.id_Creator+"")){
						toast("不能订购自己的服务");
						return;
					}
					Intent intent = new Intent(ServerDetailActivity.this, ServerOrderDetailActivity.class);
					intent.putExtra("item", m_entityDetail);
					intent.putExtra("pic", m_entityDetail.image);
					jumpActivity(intent);
				}else{
					Intent intent = new Intent(ServerDetailActivity.this,
							LoginActvity.class);
					intent.putExtra("mark", "login");
					jumpActivity(intent);
				}
				
			}
		});

		// Passes the service record's base_Name and authentication_Id to ServerOrgActivity.
		m_layoutOrg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServerDetailActivity.this, ServerOrgActivity.class);
				intent.putExtra("orgname", m_entityDetail.base_Name);
				intent.putExtra("uid", m_entityDetail.authentication_Id);
				jumpActivity(intent);
			}
		});

		m_layoutComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServerDetailActivity.this, ServerEvaluationActivity.class);
				intent.putExtra("id", m_entityDetail.base_Id);
				jumpActivity(intent);
			}
		});

		// The icon does not change here; it changes only when the add or delete call answers "ok"
		// (or "exist" for add).
		m_layoutMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!((MyApplication)ServerDetailActivity.this.getApplication()).IsLogin()){
					jumpActivity(new Intent(ServerDetailActivity.this, LoginActvity.class));
					return;
				}

				if (m_bIsCollection) {
					DeleteFavorite(m_entityDetail.base_Id);
				} else {
					AddFavorite(m_entityDetail.base_Id);
				}
			}
		});

		m_layoutEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断用户是否登陆
				if (!((MyApplication) ServerDetailActivity.this.getApplication()).IsLogin()) {
					Intent intent = new Intent(ServerDetailActivity.this, LoginActvity.class);
					jumpActivity(intent);
					return;
				}
				CMTool.jumpContact(ServerDetailActivity.this,Long.valueOf(m_entityDetail.id_Creator));
			}
		});

	}

	@Override
	protected void loadData() {
		FetchFwtserviceId();

	}

	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int cmdId, Object obj, int isOK) {
		}
	};

	/**
	 * Id choice, traced: serverid "" with m_isCollect false sends m_entity.base_Id; serverid ""
	 * with m_isCollect true sends the "id" extra; any non-empty serverid is sent as is.
	 */
	public void FetchFwtserviceId() {
		// 网络请求
		Call<ServerListEntity> call;
		if(TextUtils.isEmpty(m_strServerId)){
			call=UtilHttpRequest.getIServerResource().FetchFwtserviceId(m_isCollect?m_id:m_entity.base_Id,((MyApplication)getApplication()).m_szSessionId);
		}else{
			call=UtilHttpRequest.getIServerResource().FetchFwtserviceId(m_strServerId,((MyApplication)getApplication()).m_szSessionId);
		}
		UtilModel.FetchObject(this, call, new ResultObjectCallBack() {

			@Override
			public void onSuccess(Object obj) {
				// updateSuccessView runs first in both callbacks, so the loading state ends
				// whatever the outcome.
				updateSuccessView();
				m_entityDetail = (ServerListEntity) obj;
				setData();
			}

			@Override
			public void onFailure(String error) {
				updateSuccessView();
				// An empty result (Cmd.HttpResultEmpty, compared as text) and every other error
				// both close the screen; only the toast differs.
				if (error!=null&&error.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					toast("获取数据为空");
					finish();
				}else{
					toast("该服务不存在");
					finish();
				}
			}
		});
	}

	/**
	 * Fills every view from m_entityDetail and does nothing while it is null.
	 */
	private void setData() {
		if (m_entityDetail == null) {
			return;
		}

		m_textName.setText(m_entityDetail.base_Name);

		ImageLoaderUtil.defaultImage(m_image, m_entityDetail.image);

		// Building the BigDecimal from the value's string form keeps short text such as 12.5 and
		// shows "￥12.5起". A BigDecimal built from a double directly would show the long binary
		// expansion.
		BigDecimal b = new BigDecimal(String.valueOf(m_entityDetail.price));
		m_textPrice.setText("￥" + b.toString()+"起");
		// The reputation is divided by 100.0 before formatting; for example, 9850 becomes 98.5,
		// which is then formatted and given a "%" suffix.
		m_textGood.setText(StringUtils.getFormatDouble100(m_entityDetail.rate_Reputation / 100.0) + "%");
		m_textCount.setText(m_entityDetail.exchange + "次");
		m_textOrg.setText("服务机构：" + m_entityDetail.agencyName);

		// Copies the attached comment's two ranks into the display fields. The note is copied only
		// when non-null, so an existing m_szEvaluationcontent is otherwise kept.
		if (m_entityDetail.sysOrderComment != null) {
			m_entityDetail.m_ulQuality=m_entityDetail.sysOrderComment.rank1;
			m_entityDetail.m_ulAttitude=m_entityDetail.sysOrderComment.rank2;
			if (m_entityDetail.sysOrderComment.note != null) {
				m_entityDetail.m_szEvaluationcontent=m_entityDetail.sysOrderComment.note;
			}
		}
		

		// Rank 2 maps to 中评 and rank 3 to 差评. Rank 1, and any value other than 2 or 3, keeps 好评.
		String szRank = "好评";
		if (!"1".equals(m_entityDetail.rank + "")) {
			if ("2".equals(m_entityDetail.rank + "")) {
				szRank = "中评";
			} else if ("3".equals(m_entityDetail.rank + "")) {
				szRank = "差评";
			}
		}
		m_textGoodTip.setText("综合评价：" + szRank);

		m_mRetingbar1.setRating(m_entityDetail.m_ulQuality);
		m_mRetingbar2.setRating(m_entityDetail.m_ulAttitude);
		m_textComment.setText("详细评价：" + m_entityDetail.m_szEvaluationcontent);
		
		// With no quality rank, no attitude rank and no note, this replaces the rank text set
		// above with 暂无评价 and hides the evaluation block.
		if (m_entityDetail.m_ulQuality == 0 && m_entityDetail.m_ulAttitude == 0
				&& StringUtils.isEmpty( m_entityDetail.m_szEvaluationcontent )) {
			m_textGoodTip.setText("综合评价：暂无评价");
			layoutAllComment.setVisibility(View.GONE);
		}

		// Swaps a null description for an empty string so the trim and replace calls below do not
		// fail.
		if (m_entityDetail.content == null) {
			m_entityDetail.content = "";
		}
		
		// Wraps the description in a span with 180% line height and break-all wrapping. Images are
		// limited to the view's width, and tables are stretched to full width.
		String htmlData = "<span style=\"line-height:180%;word-break:break-all;\">"
				+ m_entityDetail.content.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\"") + "</span>";
		// Plain newlines are ignored by HTML, so each one becomes a line break.
		htmlData=htmlData.replace("\n","<br/>");
		m_textDetail.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);

		if (!StringUtils.isEmpty(m_entityDetail.address)) {
			m_textAddr.setText("地址：" + m_entityDetail.address);
		} else {
			m_textAddr.setText("地址：无");
		}

		if (!StringUtils.isEmpty(m_entityDetail.mobile)) {
			m_textContact.setText("联系方式：" + m_entityDetail.mobile);
		} else {
			m_textContact.setText("联系方式：无");
		}

		// Only the exact string "1" counts as favourited; null or any other value clears the flag.
		m_bIsCollection = "1".equals(m_entityDetail.isCollection);

		updateFavorite();
		// Both coordinates must be non-zero; a latitude of 0.0 alone sends the record to the
		// address branch.
		if (0.0 != m_entityDetail.latitude && 0.0 != m_entityDetail.longitude) {
			setData(m_entityDetail.latitude, m_entityDetail.longitude);

			return;
		} else if (!StringUtils.isEmpty(m_entityDetail.address)) {
			String address = m_entityDetail.address;
			if (address.contains("市")) {
				address.substring(0, address.indexOf("市"));
			} else if (address.contains("县")) {
				address.substring(0, address.indexOf("县"));
			} else if (address.contains("区")) {
				address.substring(0, address.indexOf("区"));
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 更新收藏
	 */
	public void updateFavorite() {
		// Picks the filled or the empty favourite icon to match m_bIsCollection.
		if (m_bIsCollection) {
			m_imageMsg.setImageResource(R.mipmap.icon_collect_true);
		} else {
			m_imageMsg.setImageResource(R.mipmap.icon_collect);
		}
	}

	/**
	 * 取消按钮
	 */
	@Override
	public void onBtnCancel() {
		// Returns the current favourite flag to the calling screen under the key m_bIsCollection,
		// with RESULT_OK, before the base class's cancel handling.
		Intent intent = new Intent();
		intent.putExtra("m_bIsCollection", m_bIsCollection);
		setResult(RESULT_OK, intent);
		super.onBtnCancel();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		// A null result or any result with an error code is ignored.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

			return;
		}
		// Passes the geocoded point on to the coordinate overload of setData.
		setData(result.getLocation().latitude, result.getLocation().longitude);

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

	}

	/**
	 * Builds a marker option at the given point with the server_map_tip icon. Any exception thrown
	 * while decoding or building is swallowed.
	 */
	private void setData(double latitude, double longitude) {

		try {
			BitmapDescriptor bMap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
					R.mipmap.server_map_tip));

			List<MarkerOptions> overlayOptions = new ArrayList<MarkerOptions>();
			LatLng ll = new LatLng(latitude, longitude);

			Bundle bundle = new Bundle();
			overlayOptions.add(new MarkerOptions().position(ll).icon(bMap).extraInfo(bundle));
		} catch (Exception e) {
		}
	}
	
	// 取消收藏
	private void DeleteFavorite(String id) {
		// Repeats the login check, so this method also guards calls that do not come through the
		// click handler.
		if(!((MyApplication)ServerDetailActivity.this.getApplication()).IsLogin()){
			jumpActivity(new Intent(this, LoginActvity.class));
			return;
		}
		UtilModel.FetchMap(this, UtilHttpRequest.getIServerResource().DeleteFavorite(id,((MyApplication)getApplication()).m_szSessionId),
				new ResultStringCallBack() {

					@Override
					public void onSuccess(Map<String, String> obj) {
						// Only a reply of "ok" clears the flag and refreshes the icon; any other
						// reply, or a failure, leaves both as they were.
						if (obj != null) {
							String ret = obj.get("ret");
							if (ret.equals("ok")) {
								m_bIsCollection = false;
								updateFavorite();
							}
						}
					}

					@Override
					public void onFailure(String error) {

					}
				});
	}
	
	// 收藏
	private void AddFavorite(String id) {
		if(!((MyApplication)ServerDetailActivity.this.getApplication()).IsLogin()){
			jumpActivity(new Intent(this, LoginActvity.class));
			return;
		}
		UtilModel.FetchMap(this, UtilHttpRequest.getIServerResource().AddFavorite(id, "service",((MyApplication)getApplication()).m_szSessionId),
				new ResultStringCallBack() {

					@Override
					public void onSuccess(Map<String, String> obj) {
						// "ok" and "exist" both mark the service as favourited; only the toast
						// differs. Any other reply leaves the flag unchanged.
						if (obj != null) {
							String ret = obj.get("ret");
							if (ret.equals("ok")) {
								toast("收藏成功");
								m_bIsCollection = true;
								updateFavorite();
							} else if (ret.equals("exist")) {
								toast("已经收藏");
								m_bIsCollection = true;
								updateFavorite();
							}
						}
					}

					@Override
					public void onFailure(String error) {

					}
				});
	}
}
