/*
 * Binds a list of TechnologyModel rows, and each row can open an action overlay with an edit
 * action and a submit action. getView fills the row and wires the more icon to showMore, which
 * inflates the overlay, adds it into the row and keeps it in m_Content. The adapter registers
 * itself on the default EventBus, and every HidePopEntity posted there reaches onEventMainThread,
 * which hides whatever m_Content still holds. Submitting sends the item's id to the server. On an
 * ok reply the item is dropped from the list and the activity's check fragment is told to reload.
 * unregisterEventBus must be called when the owner is done, since nothing else undoes the
 * constructor's registration.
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

public class TechMySupplyDraftAdapter extends BaseAdapter {
    /**
     * The caller's list is stored as given, so the submit callback's removals change the caller's
     * list as well.
     */
    private List<TechnologyModel> m_listItems;
    private Context m_Context;
    private LayoutInflater m_listContainer;
    /**
     * Most recent overlay from showMore, null until the first one opens. onEventMainThread acts
     * only on this one view, which is why showMore posts a hide event before replacing it.
     */
    private View m_Content;
    /**
     * Layout inflated for each new row. It must contain text_name, text_type, text_trading,
     * text_time and image_more, and its root must be a ViewGroup so that showMore can add the
     * overlay to it.
     */
    private int m_itemViewResource;

    public TechMySupplyDraftAdapter(Context m_Context, List<TechnologyModel> m_listItems, int m_itemViewResource) {
        this.m_Context = m_Context;
        m_listContainer = LayoutInflater.from(m_Context);
        this.m_itemViewResource = m_itemViewResource;
        this.m_listItems = m_listItems;
        // The guard avoids a second register, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        if (m_Content != null && m_Content.getParent() != null) {
            if ("-1".equals(event.getId())) {
                CMTool.hideToolsFast(m_Context, m_Content);
            } else {
                CMTool.hideTools(m_Context, m_Content);
            }
        }
    }

    /**
     * Undoes the constructor's registration. Without it the default EventBus keeps a reference to
     * this adapter and its Context.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_listItems.size();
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled row arrives with another item's contents, so every field below is either set
        // or hidden on both paths.
        if (view == null) {
            view = m_listContainer.inflate(m_itemViewResource, null);
        }
        final TechnologyModel result = m_listItems.get(i);
        TextView text_name = ViewHolder.get(view, R.id.text_name);
        TextView text_type = ViewHolder.get(view, R.id.text_type);
        TextView text_trading = ViewHolder.get(view, R.id.text_trading);
        TextView text_time = ViewHolder.get(view, R.id.text_time);
        ImageView image_more = ViewHolder.get(view, R.id.image_more);
        text_name.setText(result.m_szTitle);
        text_type.setText(result.m_szTradeType);
        // The cooperation label is shown only when it is non-empty and hidden otherwise, so a
        // reused row never keeps another item's label.
        if (!StringUtils.isEmpty(result.m_szCooperationType) && result.m_szCooperationType.length() > 0) {
            text_trading.setText(result.m_szCooperationType);
            text_trading.setVisibility(View.VISIBLE);
        } else {
            text_trading.setVisibility(View.GONE);
        }
        // The stored deadline is multiplied by 1000 before formatting, e.g. a stored 86400 is
        // passed as 86400000.
        text_time.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));
        // Posted on every bind, so rebinding rows while scrolling or after a data change hides any
        // open overlay.
        EventBus.getDefault().post(new HidePopEntity());
        // The row is captured so that the click attaches the overlay to this same row.
        final View finalConvertView = view;
        image_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, i);

            }
        });
        return view;
    }

    /**
     * Opens the action overlay inside the row, so the row view must be a ViewGroup. Its width is
     * the screen width minus 90 dp, e.g. 1080 - 270 = 810 px when 90 dp is 270 px. Its height is
     * MATCH_PARENT.
     */
    private void showMore(View convertView, final TechnologyModel result, final int i) {
        // Posted while m_Content still refers to the old overlay, so the synchronous handler hides
        // that one before the field is overwritten.
        EventBus.getDefault().post(new HidePopEntity());
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        // The cast throws ClassCastException if the row layout's root is not a ViewGroup.
        ViewGroup parent = (ViewGroup) convertView;
        parent.addView(m_Content);
        CMTool.showTools(m_Context, m_Content);
        LinearLayout layout_none = ViewHolder.get(m_Content, R.id.layout_none);
        TextView text_contact = ViewHolder.get(m_Content, R.id.text_contact);
        TextView text_collect = ViewHolder.get(m_Content, R.id.text_collect);
        // The overlay layout is shared, so both captions are set here to edit and submit,
        // replacing whatever the layout holds.
        text_contact.setText("修改");
        text_collect.setText("提交");
        // A tap on the overlay's empty area only hides it.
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
                // Each of the three known type values opens its own post screen with draft=true
                // and the model as a Parcelable under "model". Any other value does nothing beyond
                // hiding the overlay. The transition call needs m_Context to be a BaseActivity.
                String type = result.m_szType;
                if (type.equals("我有专利")) {
                    Intent intent = new Intent(m_Context, PostPatentActivity.class);
                    intent.putExtra("draft", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (type.equals("我有技术")) {
                    Intent intent = new Intent(m_Context, PostTechnologyActivity.class);
                    intent.putExtra("draft", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (type.equals("我有服务")) {
                    Intent intent = new Intent(m_Context, PostServiceActivity.class);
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
                MyApplication application = (MyApplication) ((BaseActivity) m_Context).getApplication();
                String type = result.m_szType;
                Call<Object> call;
                // Only the item's id is sent, and the reply is read through its "ret" key.
                call = UtilHttpRequest.getITechnologyResources().updateDraftSupply(result.m_szID);
                UtilModel.FetchMap((BaseActivity) m_Context, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> resultMap) {
                        // Only an "ok" ret changes the list. The captured model object is removed
                        // rather than a position, so the item is found even if the rows have
                        // shifted since the overlay opened.
                        if (resultMap.get("ret").equals("ok")) {
                            m_listItems.remove(result);
                            notifyDataSetChanged();
                            // m_Context must be a MySupplyActivity here. Its fragmentCheck, when
                            // set, is told to reload through updateData.
                            MySupplyActivity activity = (MySupplyActivity) m_Context;
                            if (activity.fragmentCheck != null) {
                                ((BaseFragment) activity.fragmentCheck).updateData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failure shows a retry toast and leaves the list unchanged.
                        CMTool.toast("网络请求异常，请稍后重试！");
                    }
                });
            }
        });
    }
}
