/*
 * Binds TechnologyModel entries to rows whose action panel offers an edit entry and a "撤销审核"
 * entry. getView fills each row but sets the more icon INVISIBLE, while still wiring it to
 * showMore. showMore's edit entry opens a Post* activity with draft=false. Its second entry sends
 * an update request chosen by the entry's type through UtilHttpRequest and UtilModel.FetchMap. On
 * a reply whose ret is "ok", that handler removes the entry from the list, redraws, and calls
 * updateData on the hosting MySupplyActivity's fragmentDraf when it is set. The constructor
 * registers on the default EventBus so HidePopEntity events can hide the panel, and the owner must
 * call unregisterEventBus.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.mine.mytechnology.MySupplyActivity;
import cn.jalvira.activity.mine.mytechnology.PostPatentActivity;
import cn.jalvira.activity.mine.mytechnology.PostServiceActivity;
import cn.jalvira.activity.mine.mytechnology.PostTechnologyActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.TechnologyModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.viewModel.UtilModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechMySupplyCheckAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;
    private List<TechnologyModel> m_listItems;// 数据集合
    private Context m_Context;
    /**
     * Panel created by the latest showMore. One field covers all rows, so only the newest panel is
     * hidden by events.
     */
    private View m_Content;
    private int m_itemViewResource;

    public TechMySupplyCheckAdapter(Context context, List<TechnologyModel> data,
                                    int resource) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = resource;
        m_listItems = data;
        // Skips registering when already registered, since EventBus throws on a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the posting thread, because no threadMode is given. The posts in this class all come
     * from the UI thread.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        // Needs an existing, attached panel. The id "-1" hides it with hideToolsFast, and other
        // ids use hideTools.
        if (m_Content != null) {
            if (m_Content.getParent() != null) {
                if ("-1".equals(event.getId())) {
                    CMTool.hideToolsFast(m_Context,m_Content);
                } else {
                    CMTool.hideTools(m_Context,m_Content);
                }
            }
        }
    }

    /**
     * Must be called by the owner, or the default EventBus keeps referencing this adapter.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        // Size of the shared list, which the revoke handler below also shrinks.
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Adapter lookups return null and 0; rows are read from m_listItems by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a missing row view is inflated; recycled ones are refilled.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final TechnologyModel result = m_listItems.get(position);
        //获取list_item布局文件的每一个子项
        TextView textName = ViewHolder.get(convertView, R.id.text_name);
        TextView textType = ViewHolder.get(convertView, R.id.text_type);
        TextView textTrading = ViewHolder.get(convertView, R.id.text_trading);
        TextView textTime = ViewHolder.get(convertView, R.id.text_time);
        ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);
        //给list_item布局文件的每个子项按实体类传值
        textName.setText(result.m_szTitle);
        textType.setText(result.m_szTradeType);
        // The cooperation type is shown when non-empty and set GONE otherwise, so recycled rows
        // lose stale text.
        if (!StringUtils.isEmpty(result.m_szCooperationType) && (result.m_szCooperationType.length() > 0)) {
            textTrading.setText(result.m_szCooperationType);
            textTrading.setVisibility(View.VISIBLE);
        } else {
            textTrading.setVisibility(View.GONE);
        }
        // The deadline is multiplied by 1000 before formatting with no zero check, e.g. 7200
        // becomes 7200000.
        textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));
        // Each bind posts a hide so a panel on a row that is being rebound is dismissed.
        EventBus.getDefault().post(new HidePopEntity());
        // INVISIBLE hides the icon but keeps its space in the row; the listener below is still
        // attached.
        imageMore.setVisibility(View.INVISIBLE);
        final View finalConvertView = convertView;
        imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView,result,position);
            }
        });
        return convertView;
    }

    /**
     * Posts a hide for any earlier panel, then attaches a new one to v, which must be a ViewGroup.
     */
    private void showMore(View v,TechnologyModel result,int position){
        EventBus.getDefault().post(new HidePopEntity());
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more,null);
        // The panel is the screen width minus 90 dp wide. E.g. Dp2Px returning 270 on a 1080 px
        // screen gives 810 px.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context,90),ViewGroup.LayoutParams.MATCH_PARENT);
        m_Content.setLayoutParams(params);
        ((ViewGroup)v).addView(m_Content);
        CMTool.showTools(m_Context,m_Content);
        LinearLayout layoutNone = ViewHolder.get(m_Content,R.id.layout_none);
        TextView textContact = ViewHolder.get(m_Content,R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_Content,R.id.text_collect);
        textContact.setText("修改");
        // Unlike the other lists, both entries stay visible: "修改" and "撤销审核".
        textCollect.setText("撤销审核");
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                final String szType = result.m_szType;
                // The type picks the Post* screen, which receives draft=false and the model under
                // "model". An unmatched type only hides the panel.
                if(szType.equals("我有专利")){
                    Intent intent = new Intent(m_Context,PostPatentActivity.class);
                    intent.putExtra("draft",false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    // The cast on the following line requires m_Context to be a BaseActivity to
                    // set the slide transition.
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szType.equals("我有技术")) {
                    Intent intent = new Intent(m_Context,PostTechnologyActivity.class);
                    intent.putExtra("draft",false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szType.equals("我有服务")) {
                    Intent intent = new Intent(m_Context,PostServiceActivity.class);
                    intent.putExtra("draft",false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        // Sends the update for this entry and, on success, drops it from this list.
        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                final MyApplication myApp = (MyApplication) ((BaseActivity) m_Context).getApplication();
                final String szType = result.m_szType;
                Call<Object> call = null;
                // The type picks which update endpoint runs. Each call passes the session id, the
                // entry id, empty strings for the remaining fields and "01" as the last argument.
                if(szType.equals("我有专利")){
                    call = UtilHttpRequest.getITechnologyResources().updateCGPatent(MyApplication.m_szSessionId,result.m_szID,"","","","","","","","01");
                }else if(szType.equals("我有技术")) {
                    call = UtilHttpRequest.getITechnologyResources().updateCGProject(MyApplication.m_szSessionId,result.m_szID,"","","","","","","","01");
                }else if(szType.equals("我有服务")) {
                    call = UtilHttpRequest.getITechnologyResources().updateCGService(MyApplication.m_szSessionId,result.m_szID,"","","","01");
                }
                // FetchMap runs the call with the activity and reports the parsed reply map or a
                // failure message through the callback.
                UtilModel.FetchMap(((BaseActivity) m_Context), call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        // Only a reply whose ret is "ok" changes anything. The same model object
                        // is removed from the shared list, and the list is redrawn.
                        if (map.get("ret").equals("ok")) {
                            m_listItems.remove(result);
                            TechMySupplyCheckAdapter.this.notifyDataSetChanged();
                            // m_Context must be a MySupplyActivity here, and its fragmentDraf gets
                            // updateData only when it is non-null.
                            MySupplyActivity activity = (MySupplyActivity) m_Context;
                            if (activity.fragmentDraf != null) {
                                ((BaseFragment) activity.fragmentDraf).updateData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the list is left unchanged and only a toast is shown.
                        CMTool.toast("网络请求异常，请稍后重试！");
                    }
                });
            }
        });
    }

}
