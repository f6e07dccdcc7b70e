/*
 * Binds each organization record in the list to a row showing its space name, its
 * incubated-project count, its joined-organization count and its picture. The constructor
 * registers the adapter on the EventBus and needs a BaseActivity context. unregisterEventBus must
 * be called when the adapter is discarded.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.EntrepreneurOrgJoinListEntity;
import cn.jalvira.model.HidePopEntity;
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
public class EntrepreneurOrgManageAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context m_Context;
	private LayoutInflater m_listContainer;
	/**
	 * 项目资源ID
	 */
	private int m_itemViewResource;
	/**
	 * 加载数据
	 */
	private List<?> m_listItems;
	private MyApplication m_application;
	private View m_content;
	
	/**
	 * The context must be a BaseActivity, since the cast throws ClassCastException otherwise; the
	 * list is kept by reference.
	 */
	public EntrepreneurOrgManageAdapter(Context c, List<?> items, int r) {
		m_Context = c;
		m_listContainer = LayoutInflater.from(m_Context);
		m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
		m_itemViewResource = r;
		m_listItems = items;
		
		/** 注册总线 **/
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	/** 隐藏已展开的更多菜单 **/
	@Subscribe
	public void onEventMainThread(HidePopEntity event){
		// Acts only when a menu view exists and is still attached; an id of "-1" selects the fast
		// hide.
		if(m_content != null && m_content.getParent() != null){
			if("-1".equals(event.getId())){
				CMTool.hideToolsFast(m_Context, m_content);
			}else{
				CMTool.hideTools(m_Context, m_content);
			}
		}
	}
	/** 注销总线 **/
	public void unregisterEventBus(){
		// Call when the adapter is discarded, because the bus keeps a reference to every
		// registered subscriber.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getCount() {
		// The count follows the backing list passed to the constructor.
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so row data is reached only through the backing list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused, so every field below is set again for the current item.
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		ImageView image 			= ViewHolder.get(convertView, R.id.image);
		TextView text_name 			= ViewHolder.get(convertView, R.id.text_name);
		TextView text_fh_num		= ViewHolder.get(convertView, R.id.text_fh_num);
		TextView text_join_num 		= ViewHolder.get(convertView, R.id.text_join_num);
		
		// Every item must be an EntrepreneurOrgJoinListEntity; any other type throws
		// ClassCastException here.
		EntrepreneurOrgJoinListEntity result = (EntrepreneurOrgJoinListEntity) m_listItems.get(position);
		text_name.setText(result.m_szSpaceName);
		text_fh_num.setText("项目孵化个数：" + result.m_ulFhNum);
		text_join_num.setText("入驻机构个数：" + result.m_ulJoinNum);
		// An empty image name sets the placeholder, so a recycled row never keeps the previous
		// item's picture.
		if (StringUtils.isEmpty(result.m_img)) {
			image.setImageResource(R.mipmap.image_load);
		}else{
			ImageLoaderUtil.defaultImage(image, result.m_img);
		}
		// Posted on every bind, so any open menu listening on the bus is closed whenever rows are
		// rebound.
		EventBus.getDefault().post(new HidePopEntity());
		return convertView;
	}
}
