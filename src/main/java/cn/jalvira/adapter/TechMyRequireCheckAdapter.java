/*
 * Binds a list of TechnologyModel entries (title, info type, optional cooperation type, deadline)
 * into rows, and can attach a per-row pop-up menu whose two actions reopen the entry in an editor
 * or withdraw it through a network call. Open menus are coordinated through the default EventBus:
 * the adapter registers itself on construction, and every bind, menu open or menu click posts a
 * HidePopEntity, which makes each registered adapter hide the menu it last attached. The single
 * field m_Content holds that last menu, so only one menu per adapter is tracked at a time. A
 * successful withdrawal removes the entry from the caller's list and asks the host activity's
 * draft fragment to reload.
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

public class TechMyRequireCheckAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer; // 视图容器
    private int m_itemViewResource;
    /**
     * Held by reference, not copied: removals made after a successful withdrawal change the list
     * the caller passed in, and getCount reads its size directly.
     */
    private List<TechnologyModel> m_listItems;

    public TechMyRequireCheckAdapter(Context context, List<TechnologyModel> listItems,
                                     int itemViewResource) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = itemViewResource;
        m_listItems = listItems;
        // The guard avoids a second registration of the same object, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pairs with the registration in the constructor; until it is called the default EventBus
     * keeps a reference to this adapter and keeps delivering HidePopEntity events to it.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every HidePopEntity on the default bus, including those this adapter posts itself.
     * It acts only when a menu was attached and still has a parent; an event id of "-1" selects
     * the fast hide, any other id the normal one.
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
            // Only a missing convertView is inflated; recycled rows are rebound in place, so every
            // field set below must be set on each call.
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

        // The label shows only when the cooperation type has text; GONE removes it from the layout
        // so it takes no space.
        if (!StringUtils.isEmpty(result.m_szCooperationType) && result.m_szCooperationType.length() > 0) {
            text_trading.setText(result.m_szCooperationType);
            text_trading.setVisibility(View.VISIBLE);
        } else {
            text_trading.setVisibility(View.GONE);
        }
        // The deadline is scaled by 1000 in long arithmetic before formatting, e.g. 1600000000
        // becomes 1600000000000, so the product cannot overflow an int.
        text_time.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000L));
        // Each bind broadcasts a hide request, so a redraw or scroll closes any open menu before
        // rows are reused.
        EventBus.getDefault().post(new HidePopEntity());
        // INVISIBLE hides the button while keeping its space in the row layout.
        image_more.setVisibility(View.INVISIBLE);
        // The row view captured here becomes the menu's parent; showMore casts it to ViewGroup, so
        // the row layout's root must be one.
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
     * Last menu view attached by showMore; overwritten on each open and read by onEventMainThread
     * to decide what to hide.
     */
    private View m_Content;

    /**
     * The hide request is posted before m_Content is replaced; delivery on the posting thread
     * means the previous menu is hidden while the field still points to it.
     */
    private void showMore(final View parent, final TechnologyModel result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Menu width is the screen width minus 90dp; e.g. if Dp2Px gives 270 for 90dp, a
        // 1080-pixel screen yields 810 pixels.
        m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) parent).addView(m_Content);
        CMTool.showTools(m_Context, m_Content);

        LinearLayout layout_none = ViewHolder.get(m_Content, R.id.layout_none);
        TextView text_contact = ViewHolder.get(m_Content, R.id.text_contact);
        TextView text_collect = ViewHolder.get(m_Content, R.id.text_collect);
        text_contact.setText("修改");
        text_collect.setText("撤销审核");

        // Tapping the empty area of the menu only closes it.
        layout_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        // Edit picks the editor by the entry's m_szType, passes draft as false and the entry
        // itself as the Parcelable "model", and plays a right-to-left slide; a type matching none
        // of the three strings does nothing. m_Context must be a BaseActivity for the transition
        // call.
        text_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                String m_szType = result.m_szType;
                if (m_szType.equals("我找专利")) {
                    Intent intent = new Intent(m_Context, FindPatentActivity.class);
                    intent.putExtra("draft", false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (m_szType.equals("我找技术")) {
                    Intent intent = new Intent(m_Context, FindTechnologyActivity.class);
                    intent.putExtra("draft", false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (m_szType.equals("我找服务")) {
                    Intent intent = new Intent(m_Context, FindServiceActivity.class);
                    intent.putExtra("draft", false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        // Withdrawal builds a different update request per type, each with the session id, the
        // entry id, empty strings for the remaining fields and "01" as the last argument, then
        // runs it through UtilModel.FetchMap with the host activity.
        text_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                MyApplication app = (MyApplication) ((BaseActivity) m_Context).getApplication();
                String m_szType = result.m_szType;
                Call call = null;
                if (m_szType.equals("我找专利")) {
                    call = UtilHttpRequest.getITechnologyResources().updateXQProject(MyApplication.m_szSessionId, result.m_szID, "", "", "", "", "", "01");
                } else if (m_szType.equals("我找技术")) {
                    call = UtilHttpRequest.getITechnologyResources().updateXQTechnology(MyApplication.m_szSessionId, result.m_szID, "", "", "", "", "", "", "01");
                } else if (m_szType.equals("我找服务")) {
                    call = UtilHttpRequest.getITechnologyResources().updateXQService(MyApplication.m_szSessionId, result.m_szID, "", "", "", "", "", "01");
                }
                UtilModel.FetchMap((BaseActivity) m_Context, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        // Only a "ret" value of "ok" counts as success: the entry is removed by
                        // equals from the shared list and the list is redrawn, then the host must
                        // be a MyRequireActivity whose draft fragment, if created, reloads.
                        if (map.get("ret").equals("ok")) {
                            m_listItems.remove(result);
                            notifyDataSetChanged();
                            MyRequireActivity activity = (MyRequireActivity) m_Context;
                            if (activity.m_fragmentDraf != null) {
                                ((BaseFragment) activity.m_fragmentDraf).updateData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        // A failure only shows a toast; the list is left unchanged so the action
                        // can be retried.
                        CMTool.toast("网络请求异常，请稍后重试！");
                    }
                });
            }
        });
    }
}
