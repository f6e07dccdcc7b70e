/*
 * Lists a user's subscriptions, each with a short label and a "region-type" line. Tapping the more
 * area opens a panel inside the card, and its delete action asks for confirmation in an
 * AlertDialog before calling delSubscription. That method sends a delete request through
 * PolicyViewModel.DeleteNewsAlert. On success it closes the panel with HidePopEntity("-1"),
 * removes the item and refreshes the list, and it posts the string "刷新我的订阅" once the list is
 * empty. As in the to-do adapter, the adapter registers on EventBus in its constructor and keeps
 * the one open panel in m_content for onEventMainThread to hide.
 */
package cn.jalvira.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.UserSubscription;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/** 
 * 我的订阅-List适配器
 */
public class MySubscribeNewAdapter extends BaseAdapter {
	private BaseActivity m_Context;// 运行上下文
	private LayoutInflater m_listContainer;// 视图容器
	private int m_itemViewResource;// 自定义项视图源
	private List<UserSubscription> m_lists;
	private View m_content;

	public MySubscribeNewAdapter(Context context, List<UserSubscription> list, int resource){
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		this.m_Context = (BaseActivity) context;
		m_listContainer = LayoutInflater.from(context);
		this.m_itemViewResource = resource;
		this.m_lists = list;

		// EventBus rejects a second registration of the same subscriber, so the check guards
		// against rebuilding on the same instance.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	/**
	 * The default thread mode delivers the event on the posting thread. The method name has no
	 * effect on that.
	 */
	@Subscribe
	public void onEventMainThread(HidePopEntity event) {
		if (m_content == null || m_content.getParent() == null)
			return;

		if ("-1".equals(event.getId()))
			CMTool.hideToolsFast(m_Context, m_content);
		else
			CMTool.hideTools(m_Context, m_content);
	}

	/**
	 * 注销事件总线
	 */
	public void unregistEventBus(){
		EventBus.getDefault().unregister(this);
	}

	public int getCount() {
		return m_lists.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
		}

		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_1 = (TextView) ViewHolder.get(convertView, R.id.tv_1);
		LinearLayout ll_more = (LinearLayout) ViewHolder.get(convertView, R.id.ll_more);
		final CardView card_view = (CardView) ViewHolder.get(convertView, R.id.card_view);

		final UserSubscription result = m_lists.get(position);

		// An empty type or "全部" uses the region as the label. For example, region "A" gives the
		// line "A-全部类型". Otherwise the label keeps the first two characters of the type, so "政策文件"
		// shows "政策" and the line becomes "A-政策文件".
		if(StringUtils.isEmpty(result.typeName) || result.typeName.equals("全部")){
			tv_name.setText(result.regionName);
			tv_1.setText(result.regionName + "-全部类型");
		} else{
			if(result.typeName.length() > 2)
				tv_name.setText(result.typeName.substring(0, 2));
			else
				tv_name.setText(result.typeName);
			tv_1.setText(result.regionName + "-" + result.typeName);
		}

		ll_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// card_view is a CardView, which is a ViewGroup, so showMore's cast to ViewGroup
				// holds.
				showMore(card_view, result, position);
			}
		});

		return convertView;
	}

	/**
	 * 显示更多操作
	 *
	 * @param anchorView    承载弹出内容的view
	 * @param result	实体类
	 * @param position	所在列表位置
	 */
	public void showMore(View anchorView, final UserSubscription result, final int position) {
		// The previous panel is closed before m_content is replaced.
		EventBus.getDefault().post(new HidePopEntity());
		m_content = m_listContainer.inflate(R.layout.item_more, null);
		// Sets the width to the screen width minus 10dp. For example, if Dp2Px returns 30 on a
		// 1080px-wide screen, the panel is 1050px wide.
		m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool
				.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 10), ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) anchorView).addView(m_content);
		CMTool.showTools1(m_Context, m_content);

		LinearLayout ll_cancel = (LinearLayout) ViewHolder.get(m_content, R.id.ll_cancel);
		LinearLayout layout_none = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);

		// Tapping layout_none only closes the panel.
		layout_none.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new HidePopEntity());
			}
		});

		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
				builder.setTitle("删除订阅");
				builder.setMessage("删除该条订阅？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id and position were captured when this row was bound. The deletion
						// runs only after the user confirms.
						String id = result.id;
						delSubscription(id, position);
					}
				});

				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}
		});
	}

	/**
	 * 调用接口删除订阅
	 *
	 * @param id    订阅信息id
	 * @param position 所在列表位置
	 */
	public void delSubscription(String id, final int position){
		// The user id comes from SetMgr and falls back to 0, so a missing value is sent as "0".
		String uid = "" + SetMgr.GetInt("user_id", 0);

		Call<Object> req = UtilHttpRequest.getINewsResources().delSubscription(id, uid);
		// The item is captured before the asynchronous call. Removal then goes by object through
		// List.remove(Object), not by a position that may have shifted before the callback.
		final UserSubscription item = m_lists.get(position);
		PolicyViewModel.DeleteNewsAlert(m_Context, req, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List entityArrayList) {
				// An id of "-1" sends onEventMainThread down the hideToolsFast path.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				m_lists.remove(item);
				// Only an empty list triggers the refresh string event. Other deletions just
				// rebind through notifyDataSetChanged.
				if(m_lists.size() <= 0)
					EventBus.getDefault().post("刷新我的订阅");
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(String dterr) {

			}
		});
	}
}
