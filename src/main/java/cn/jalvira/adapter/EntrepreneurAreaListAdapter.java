/*
 * Binds a mixed list of space, finance, investment-organization, course, meeting, news and
 * service-organization records to one row layout, choosing the field mapping by each item's exact
 * runtime class. Each row's more button calls showMore, which inflates a pop-up menu into that
 * row, keeps it in m_content, and wires its buttons to send an action code and a payload to the
 * ICustomListener given at construction. Open menus are closed through the EventBus: any
 * HidePopEntity post reaches onEventMainThread, which hides the menu held in m_content. The
 * constructor registers the adapter on the bus, so the owner must call unregistEventBus when the
 * adapter is no longer used.
 */
package cn.jalvira.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.EntrepreneurAreaListEntity;
import cn.jalvira.model.EntrepreneurFinanceListEntity;
import cn.jalvira.model.EntrepreneurInvestOrgListEntity;
import cn.jalvira.model.EntrepreneurMoocsListEntity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 
 * Listview Adapter适配器
 */
public class EntrepreneurAreaListAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context m_Context;
	/**
	 * Inflates both the list rows and the pop-up menu built in showMore.
	 */
	private LayoutInflater m_listContainer;
	/**
	 * 项目资源ID
	 */
	private int m_itemViewResource;
	/**
	 * 加载数据
	 */
	private List<?> m_listItems;
	/**
	 * Taken from the hosting activity and used to build sized image URLs for meeting and
	 * service-organization pictures.
	 */
	private MyApplication m_application;
	private String m_type;
	/**
	 * The most recently inflated more menu; only this one reference is kept, so hide events act on
	 * the latest menu alone.
	 */
	private View m_content;
	/**
	 * Receives the action codes sent by the menu buttons, together with a payload and the row
	 * position.
	 */
	private ICustomListener m_listener;
	
	/**
	 * The context must be a BaseActivity, since the cast to it throws ClassCastException
	 * otherwise; the item list is kept by reference, so later changes to it show up on the next
	 * notify.
	 */
	public EntrepreneurAreaListAdapter(Context c, List<?> items, int r, ICustomListener listener, String type) {
		m_Context = c;
		m_listContainer = LayoutInflater.from(m_Context);
		m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
		m_itemViewResource = r;
		m_listItems = items;
		m_listener = listener;
		m_type = type;
		
		/** 注册总线 **/
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	/** 隐藏已展开的更多菜单 **/
	@Subscribe
	public void onEventMainThread(HidePopEntity event){
		// Acts only when a menu was created and is still attached to a row; an id of "-1" selects
		// the fast hide, any other id the normal hide.
		if(m_content != null && m_content.getParent() != null){
			if("-1".equals(event.getId())){
				CMTool.hideToolsFast(m_Context, m_content);
			}else{
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}
	/** 注销总线 **/
	public void unregistEventBus(){
		// Call when the owning screen is done with the adapter, because the bus keeps a reference
		// to every registered subscriber.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		// The count follows the backing list, which may hold any mix of the supported classes.
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so row data is reached only through the list given to
		// the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Reuses a recycled row when the list offers one, so every field below must be set again
		// for the current item.
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		// A final copy so the click listeners can hand this row to showMore as the menu's parent.
		final View finalConvertView = convertView;
		ImageView image 				= ViewHolder.get(convertView, R.id.image);
		final TextView text_name 		= ViewHolder.get(convertView, R.id.text_name);
		final TextView text_type 		= ViewHolder.get(convertView, R.id.text_type);
		final TextView text_company 	= ViewHolder.get(convertView, R.id.text_company);
		final TextView text_price 		= ViewHolder.get(convertView, R.id.text_price);
		ImageView image_more 			= ViewHolder.get(convertView, R.id.image_more);
		RelativeLayout layout_nopic 	= ViewHolder.get(convertView, R.id.layout_nopic);
		
		// Runs before the type branches because a recycled row may carry the settings of another
		// type: news rows get multi-line titles and show their date in text_price, every other
		// type shows text_company instead.
		if (m_listItems.get(position).getClass().equals(ImsNews.class)) {
			text_name.setSingleLine(false);
			text_price.setVisibility(View.VISIBLE);
			text_company.setVisibility(View.GONE);
		}else{
			text_name.setSingleLine(true);
			text_price.setVisibility(View.GONE);
			text_company.setVisibility(View.VISIBLE);
		}
		// Matching uses getClass().equals, so a subclass of any of these classes matches no branch
		// and the row keeps the texts it already had.
		if (m_listItems.get(position).getClass().equals(EntrepreneurAreaListEntity.class)) {
			final EntrepreneurAreaListEntity result = (EntrepreneurAreaListEntity) m_listItems.get(position);
			text_type.setVisibility(View.VISIBLE);
			text_name.setText(result.m_szSpaceName);
			text_type.setText(result.m_szSpaceType);
			// Location text: with province "北京市" and city "北京市" both reduce to "北京", so the city
			// is shown alone; with "广东省" and "深圳市" the result is "广东·深圳", placed after the size
			// and a full-width space.
			if(result.m_szProvince.replace("市", "").equals(result.m_szCity.replace("市", ""))){
				text_company.setText(result.m_szSpaceSize + "　" + result.m_szCity.replace("市", ""));
			}else{
				text_company.setText(result.m_szSpaceSize + "　" + result.m_szProvince.replace("省", "") + "·" + result.m_szCity.replace("市", ""));
			}
			image.setVisibility(View.VISIBLE);
			ImageLoaderUtil.defaultImage(image, result.m_szSpacePicture);
			// Posting on every bind closes any open menu whenever rows are rebound, for example
			// while the list scrolls or refreshes.
			EventBus.getDefault().post(new HidePopEntity());
			image_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Spaces use type code "3" and pass no entity to the menu.
					showMore(finalConvertView, result.m_ulUserId, result.m_szSpaceId, "3", result.m_szSpaceName, position, null);
				}
			});
		}else if (m_listItems.get(position).getClass().equals(EntrepreneurFinanceListEntity.class)) {
			final EntrepreneurFinanceListEntity result = (EntrepreneurFinanceListEntity) m_listItems.get(position);
			text_type.setVisibility(View.VISIBLE);
			text_name.setText(result.title);
			text_type.setText(result.industry);
			if(result.province.replace("市", "").equals(result.city.replace("市", ""))){
				text_company.setText(result.city.replace("市", ""));
			}else{
				text_company.setText(result.province.replace("省", "") + "·" + result.city.replace("市", ""));
			}
			image.setVisibility(View.VISIBLE);
			ImageLoaderUtil.defaultImage(image, result.image);
			EventBus.getDefault().post(new HidePopEntity());
			image_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finance items use type code "2" and pass no entity.
					showMore(finalConvertView, result.id_Creator, result.base_Id, "2", result.title, position, null);
				}
			});
		}else if (m_listItems.get(position).getClass().equals(EntrepreneurInvestOrgListEntity.class)) {
			final EntrepreneurInvestOrgListEntity result = (EntrepreneurInvestOrgListEntity) m_listItems.get(position);
			text_type.setVisibility(View.VISIBLE);
			text_name.setText(result.baseName);
			text_type.setText(result.industry);
			// Unlike the other types, the province, city and district are joined as they are, with
			// no suffix removal or separator.
			text_company.setText(result.province + result.city + result.district);
			image.setVisibility(View.VISIBLE);
			ImageLoaderUtil.defaultImage(image, result.pic);
			EventBus.getDefault().post(new HidePopEntity());
			image_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Investment organizations use type code "1" and pass the entity, so the
					// contact action can check whether a user id exists.
					showMore(finalConvertView, result.nUserid, result.baseId, "1", result.baseName, position, result);
				}
			});
		}else if (m_listItems.get(position).getClass().equals(EntrepreneurMoocsListEntity.class)) {
			final EntrepreneurMoocsListEntity result = (EntrepreneurMoocsListEntity) m_listItems.get(position);
			text_type.setVisibility(View.VISIBLE);
			text_name.setText(result.title);
			// A typeCost of "1" shows the free label and "2" the paid label; any other value
			// leaves text_type as it was on the recycled row.
			if (result.typeCost.equals("1")) {
				text_type.setText("免费");
			} else if (result.typeCost.equals("2")) {
				text_type.setText("付费");
			}
			image.setVisibility(View.VISIBLE);
			// Shows the favourite count and the learner count, separated by a full-width space.
			text_company.setText(result.favorited_Count+"人收藏　"+ result.user_Count+"人已学");
			ImageLoaderUtil.defaultImage(image, result.pics);
			EventBus.getDefault().post(new HidePopEntity());
			image_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Courses use type code "4", which gives their menu share and go-to-class
					// buttons.
					showMore(finalConvertView, result.m_ulUid, result.base_Id, "4", result.title, position, result);
				}
			});
		}else if (m_listItems.get(position).getClass().equals(ImsMeeting.class)) {//会议
			final ImsMeeting result = (ImsMeeting) m_listItems.get(position);
			text_name.setText(result.base_Name);
			// INVISIBLE rather than GONE keeps the space the type label would take, so the row
			// layout does not shift.
			text_type.setVisibility(View.INVISIBLE);
			if(result.province.replace("市", "").equals(result.city.replace("市", ""))){
				text_company.setText(result.city.replace("市", "") + "　" + CMTool.getUnyearTime(CMTool.getFormatedTimes(result.startTime) / 1000));
			}else{
				text_company.setText(result.province.replace("省", "") + "·" + result.city.replace("市", "") + "　" + CMTool.getUnyearTime(CMTool.getFormatedTimes(result.startTime) / 1000));
			}
			image.setVisibility(View.VISIBLE);
			// An empty banner falls back to the placeholder image; otherwise an image sized to 120
			// by 80 dp, converted to pixels, is requested through the application.
			String image_url = result.banner.trim();
			if(!"".equals(image_url)){
				String m_szUrl = m_application.GetUrlImage(image_url, CMTool.dip2px(120), CMTool.dip2px(80));
				ImageLoaderUtil.defaultImage(image, m_szUrl);
			}else{
				image.setImageResource(R.mipmap.image_load);
			}
			
			EventBus.getDefault().post(new HidePopEntity());
			image_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Meetings pass no user id (0) and turn their base_Id into a string; type "5"
					// makes showMore read the entity's ticket and status fields.
					showMore(finalConvertView, 0l, result.base_Id + "", "5", result.base_Name, position, result);
				}
			});
		}else if (m_listItems.get(position).getClass().equals(ImsNews.class)) {
			// Only news rows set this colour and the padding; setPadding takes pixel values.
			text_price.setTextColor(m_Context.getResources().getColor(R.color.tvc9));
			layout_nopic.setPadding(10, 10, 0, 0);
			final ImsNews result = (ImsNews) m_listItems.get(position);
			text_name.setText(result.m_szTitle);
			text_type.setVisibility(View.INVISIBLE);
			// The same formatted date goes to both fields, but only text_price is visible for
			// news, following the check at the top of getView.
			text_company.setText(CMTool.getNewsFormatedTime(result.m_ulDate));
			text_price.setText(CMTool.getNewsFormatedTime(result.m_ulDate));
			image.setVisibility(View.GONE);
			
			EventBus.getDefault().post(new HidePopEntity());
			image_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// News uses type code "6", whose menu has no contact button.
					showMore(finalConvertView, 0l, result.m_szNewsID + "", "6", result.m_szTitle, position, null);
				}
			});
		}else if (m_listItems.get(position).getClass().equals(ServerOrgEntity.class)) {
			text_type.setVisibility(View.VISIBLE);
			final ServerOrgEntity result = (ServerOrgEntity) m_listItems.get(position);
			text_name.setText(result.base_Name);
			// The main-business text gets a "等" suffix when present; when empty the label is shown
			// alone.
			if(!StringUtils.isEmpty(result.org_ScopeBussiness)){
				text_type.setText("主营："+result.org_ScopeBussiness+"等");
			}else{
				text_type.setText("主营：");
			}
			// The rate is scaled to a percentage and truncated by the int cast: a rate of 0.875
			// becomes (int)87.5 = 87 and is shown as "87%".
			text_company.setText("好评率：" + ((int)(result.rate_Reputation *100))+"%");
			
			image.setVisibility(View.VISIBLE);
			// A null or blank image falls back to the placeholder; otherwise the trimmed name is
			// turned into a sized URL as for meetings.
			if(result.image!=null&&!"".equals(result.image.trim())){
				String m_szUrl = m_application.GetUrlImage(result.image.trim(), CMTool.dip2px(120), CMTool.dip2px(80));
				ImageLoaderUtil.defaultImage(image, m_szUrl);
			}else{
				image.setImageResource(R.mipmap.image_load);
			}
			EventBus.getDefault().post(new HidePopEntity());
			image_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Service organizations use type code "0", whose contact and collect actions
					// send codes 2 and 7.
					showMore(finalConvertView, result.idCreator, result.base_Id, "0", result.base_Name, position, null);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Builds the more menu for one row. It is appended as a child of convertView, so the row view
	 * must be a ViewGroup. The type code selects which buttons appear and which action code each
	 * sends to m_listener. result is read only for courses ("4"), meetings ("5") and investment
	 * organizations ("1").
	 */
	private void showMore(View convertView, final long userid, final String id, String type, final String title, final int position, final Object result){
		// Posted before m_content is replaced, because the handler hides whatever m_content points
		// to; the default EventBus delivery runs it right away on this thread, so the previous
		// menu is hidden first.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.list_item_entrepreneur_more, null);
		// Width is the screen width minus 90 dp: if Dp2Px gives 270 for 90, a 1080 px screen
		// yields an 810 px wide menu that fills the row's height.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)convertView).addView(m_content);
		CMTool.showTools(m_Context, m_content);
		
		// Tapping the empty part of the menu closes it without sending any action.
		LinearLayout layout_none = ViewHolder.get(m_content, R.id.layout_none);
		final TextView text_contact = ViewHolder.get(m_content, R.id.text_contact);
		TextView text_collect = ViewHolder.get(m_content, R.id.text_collect);
		TextView text_other = ViewHolder.get(m_content, R.id.text_other);
		text_collect.setText("收藏");
		layout_none.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});
		// Courses: share sends action code 1 and go-to-class sends code 0, both with the course
		// entity.
		if (type.equals("4")) {
			text_contact.setText("分享");
			text_other.setText("去上课");
			text_other.setVisibility(View.VISIBLE);
			text_contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(1, result, position);
				}
			});
			text_other.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(0, result, position);
				}
			});
		} else {
			// Every type except courses hides the third button.
			text_other.setVisibility(View.GONE);
			if(type.equals("6")){
				text_contact.setVisibility(View.GONE);
			}else if(type.equals("5")){
				// For type "5" result is always the ImsMeeting passed from getView.
				ImsMeeting result2 = (ImsMeeting) result;
				// The sign-up button is hidden when getCompareToTime returns true for the ticket
				// end time, when the status is 0 or -1, or when the show-join flag is 0; otherwise
				// it sends code 8 with the meeting.
				if(CMTool.getCompareToTime(result2.m_ulTicketOverTime) || result2.m_ulStatus==0 || result2.m_ulStatus==-1 || result2.m_ulIsShowJoinBtn==0){
					text_contact.setVisibility(View.GONE);
				}else{
					text_contact.setText("报名");
					text_contact.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EventBus.getDefault().post(new HidePopEntity());
							m_listener.onCustomListener(8, result, position);
						}
					});
				}
			}else{
				// Types "0" to "3" get a contact button.
				text_contact.setText("联系");
				text_contact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new HidePopEntity());
						// Service organizations send code 2 with the creator id as a string; every
						// other contact sends code 3.
						if (type.equals("0")) {
							m_listener.onCustomListener(2, userid + "", position);
						} else if (type.equals("1")) {
							EntrepreneurInvestOrgListEntity result2 = (EntrepreneurInvestOrgListEntity) result;
							// An investment organization with no user id (for example nUserid 0)
							// asks in a dialog before contacting the platform; confirming sends
							// code 3 with the fixed string "102" in place of a user id, and
							// cancelling sends nothing.
							if(userid<=0){
								AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
								builder.setTitle("联系客服？");
								builder.setMessage("对方不在线，将为您转到平台客服？");
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										m_listener.onCustomListener(3, "102", position);
									}
								});
								builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
									}
								});
								builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										dialog.dismiss();
									}
								});
								builder.create();
								builder.show();
							}else{
								m_listener.onCustomListener(3, userid + "", position);
							}
						} else {
							m_listener.onCustomListener(3, userid + "", position);
						}
					}
				});
			}
		}
		
		// Types "1" to "4" send code 4 with one joined string: id "a1", type "3" and title "X"
		// give "a1,3,X".
		if (type.equals("1") || type.equals("2") || type.equals("3") || type.equals("4")) {
			final String addCollect = id + "," + type + "," + title;
			text_collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					m_listener.onCustomListener(4, addCollect, position);
				}
			});
		} else {
			// The other types send only the id: meetings with code 5, news with code 6 and service
			// organizations with code 7.
			text_collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					if(type.equals("5")){
						m_listener.onCustomListener(5, id, position);
					}else if(type.equals("6")){
						m_listener.onCustomListener(6, id, position);
					}else if (type.equals("0")) {
						m_listener.onCustomListener(7, id, position);
					}
				}
			});
		}
	}
}
