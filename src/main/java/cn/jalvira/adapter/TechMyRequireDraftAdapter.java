/*
 * Shows draft TechnologyModel entries as rows and offers a per-row pop-up menu to reopen a draft
 * in its editor or submit it to the server. Menu visibility is coordinated over the default
 * EventBus with HidePopEntity events: the adapter registers in its constructor, and binding a row,
 * opening a menu or tapping any menu item posts one, after which each registered adapter hides the
 * menu it last attached. That last menu lives in the single field m_Content. After a successful
 * submit the draft leaves the caller's list and the host activity's check fragment is told to
 * reload.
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
import cn.jalvira.activity.mine.mytechnology.FindPatentActivity;
import cn.jalvira.activity.mine.mytechnology.FindServiceActivity;
import cn.jalvira.activity.mine.mytechnology.FindTechnologyActivity;
import cn.jalvira.activity.mine.mytechnology.MyRequireActivity;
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

public class TechMyRequireDraftAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer; // 视图容器
    private int m_itemViewResource;
    /**
     * Shared with the caller by reference; getCount and getView read it live, and a successful
     * submit removes from it.
     */
    private List<TechnologyModel> m_listItems;

    public TechMyRequireDraftAdapter(Context context, List<TechnologyModel> listItems,
                                     int itemViewResource) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = itemViewResource;
        m_listItems = listItems;
        // Registering only when not yet registered keeps EventBus from throwing on a duplicate
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Counterpart of the constructor's registration; without it the bus holds this adapter and
     * keeps calling its handler.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs for every posted HidePopEntity, including this adapter's own. Nothing happens unless
     * the last menu exists and is attached; id "-1" chooses the fast hide, any other id the
     * animated path in CMTool.hideTools.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        if (m_Content != null) {
            if (m_Content.getParent() != null) {
                if ("-1".equals(event.getId())) {
                    CMTool.hideToolsFast(m_Context, m_Content);
                } else {
                    CMTool.hideTools(m_Context, m_Content);
                }
            }
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered; a reused row keeps old
            // content until the setters below overwrite it.
            view = m_listContainer.inflate(m_itemViewResource, null);
        } else {
            view = convertView;
        }
        ImageView imgage_line = ViewHolder.get(view, R.id.imgage_line);
        final TechnologyModel result = m_listItems.get(position);

        TextView text_name = ViewHolder.get(view, R.id.text_name);
        TextView text_type = ViewHolder.get(view, R.id.text_type);
        TextView text_trading = ViewHolder.get(view, R.id.text_trading);
        TextView text_time = ViewHolder.get(view, R.id.text_time);
        ImageView image_more = ViewHolder.get(view, R.id.image_more);
        text_name.setText(result.m_szTitle);
        text_type.setText(result.m_szInfoType);

        // An empty or null cooperation type hides the label with GONE, so the row closes the gap.
        if (!StringUtils.isEmpty(result.m_szCooperationType) && result.m_szCooperationType.length() > 0) {
            text_trading.setText(result.m_szCooperationType);
            text_trading.setVisibility(View.VISIBLE);
        } else {
            text_trading.setVisibility(View.GONE);
        }
        // Multiplying by the long literal 1000L keeps the arithmetic in long, e.g. 1700000000
        // becomes 1700000000000 without int overflow.
        text_time.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000L));
        // Binding any row asks every registered adapter to hide its menu, so menus do not survive
        // a redraw.
        EventBus.getDefault().post(new HidePopEntity());
        // This row view is handed to showMore as the menu's parent and cast to ViewGroup there.
        final View finalConvertView = view;
        image_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, position);
            }
        });
        return view;
    }

    /**
     * Holds only the most recently opened menu; the hide handler looks at this field alone.
     */
    private View m_Content;

    /**
     * Posting the hide before reassigning m_Content lets the synchronous handler close the old
     * menu first; reversing the two steps would leave the old menu shown.
     */
    private void showMore(final View parent, final TechnologyModel result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Width is screen width less 90dp, e.g. 1080 pixels minus 270 when 90dp converts to 270,
        // giving 810.
        m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) parent).addView(m_Content);
        CMTool.showTools(m_Context, m_Content);

        LinearLayout layout_none = ViewHolder.get(m_Content, R.id.layout_none);
        TextView text_contact = ViewHolder.get(m_Content, R.id.text_contact);
        TextView text_collect = ViewHolder.get(m_Content, R.id.text_collect);
        text_contact.setText("修改");
        text_collect.setText("提交");

        // The empty area of the menu serves as a close target.
        layout_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        text_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // The editor activity is chosen from three m_szType strings; any other value opens
                // nothing. The intent carries draft set to true and the entry as the Parcelable
                // "model".
                String m_szType = result.m_szType;
                if (m_szType.equals("我找专利")) {
                    Intent intent = new Intent(m_Context, FindPatentActivity.class);
                    intent.putExtra("draft", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (m_szType.equals("我找技术")) {
                    Intent intent = new Intent(m_Context, FindTechnologyActivity.class);
                    intent.putExtra("draft", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (m_szType.equals("我找服务")) {
                    Intent intent = new Intent(m_Context, FindServiceActivity.class);
                    intent.putExtra("draft", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        text_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                MyApplication app = (MyApplication) ((BaseActivity) m_Context).getApplication();
                String m_szType = result.m_szType;
                // Submission sends only the entry id, whatever m_szType is, so one request covers
                // all three types.
                Call<Object> call = UtilHttpRequest.getITechnologyResources().updateDraftProject(result.m_szID);
                UtilModel.FetchMap((BaseActivity) m_Context, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        // Success requires "ret" to be "ok"; the draft is removed by equals and
                        // the list redrawn, and since m_Context is cast to MyRequireActivity the
                        // adapter must be hosted there, where the check fragment reloads if it
                        // exists.
                        if (map.get("ret").equals("ok")) {
                            m_listItems.remove(result);
                            notifyDataSetChanged();
                            MyRequireActivity activity = (MyRequireActivity) m_Context;
                            if (activity.m_fragmentCheck != null) {
                                ((BaseFragment) activity.m_fragmentCheck).updateData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        // On failure only a toast appears and the draft stays in the list.
                        CMTool.toast("网络请求异常，请稍后重试！");
                    }
                });
            }
        });
    }
}
