/*
 * Binds a list of ServerListEntity orders into item rows showing the service image, title,
 * formatted creation time, order number, discount, kind1 category and price, and maps the three
 * status fields to a status label. Each state branch hides both action buttons while still giving
 * them text and listeners that post HidePopEntity and report a code to the ICustomListener. The
 * constructor registers the adapter on the default EventBus, and unregistEventBus releases it. The
 * adapter also reacts to HidePopEntity by hiding m_content. The Context given must be a
 * BaseActivity.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerReceiveServerListAdapter extends BaseAdapter {
    public static final int SERVER_OK = 2;
    public static final int SERVER_REJECT = 3;
    public static final int SERVER_FINISH = 4;
    public static final int SERVER_SEE_COMMENT = 5;
    public static final int NEED_FINISH = 6;
    public static final int NEED_OK = 7;
    public static final int NEED_REJECT = 8;
    public static final int SERVER_COMMENT = 9;
    public static final int NEED_CANCEL = 10;
    public static final int SERVER_CANCEL = 11;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * Held by reference, not copied; getCount and getView read it directly on each call.
     */
    private List<ServerListEntity> m_listItems;
    private Context m_Context;
    private ICustomListener m_listener;
    private String m_type;
    private String m_level;
    private View m_content;
    private MyApplication m_application;

    /**
     * Casting the Context to BaseActivity means any other Context type throws ClassCastException.
     * After registration the bus holds this adapter until unregistEventBus is called.
     */
    public MyServerReceiveServerListAdapter(Context context, List<ServerListEntity> list,
                                            int resource, ICustomListener listener, String type, String level) {
        this.m_Context = context;
        this.m_listContainer = LayoutInflater.from(this.m_Context);
        this.m_itemViewResource = resource;
        this.m_listItems = list;
        this.m_listener = listener;
        this.m_type = type;
        this.m_level = level;
        m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
        EventBus.getDefault().register(this);

    }

        /**
         * Until this runs, the bus keeps this adapter, and through it the Context, reachable and
         * keeps delivering HidePopEntity events to it.
         */
        public void unregistEventBus(){
            EventBus.getDefault().unregister(this);
        }
    @Subscribe
    public void onEventMainThread(HidePopEntity hidePopEntity) {
        if (m_content != null && m_content.getParent() != null) {
            if ("-1".equals(hidePopEntity.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused when available. A new view is inflated without a
        // parent, so the root layout_ attributes are not applied against the list.
        View view = null;
        if (convertView == null) {
            view = m_listContainer.inflate(this.m_itemViewResource, null);
        } else { view = convertView; }
        TextView text_company = ViewHolder.get(view, R.id.text_company);
        TextView text_state = ViewHolder.get(view, R.id.text_state);
        ImageView imgView = ViewHolder.get(view, R.id.image_head);
        TextView text_title = ViewHolder.get(view, R.id.text_title);
        TextView text_type = ViewHolder.get(view, R.id.text_type);
        TextView text_number = ViewHolder.get(view, R.id.text_number);
        TextView text_price = ViewHolder.get(view, R.id.text_price);
        TextView text_benefit = ViewHolder.get(view, R.id.text_benefit);
        LinearLayout layout_contanct = ViewHolder.get(view, R.id.layout_contanct);
        TextView text_pay = ViewHolder.get(view, R.id.text_pay);
        TextView text_cancle = ViewHolder.get(view, R.id.text_cancle);
        final ServerListEntity entity = m_listItems.get(position);
        // fwService is dereferenced without a check, so it must be non-null for every row.
        ImageLoaderUtil.defaultImage(imgView, entity.fwService.image);
        text_title.setText(entity.product_Name);
        // The company slot holds the creation time: create_Date goes through getFormatedTimes, the
        // result is divided by 1000, and getAllTime formats it.
        text_company.setText(CMTool.getAllTime(CMTool.getFormatedTimes(entity.create_Date)/1000));
        text_number.setText("订单号：" + entity.order_No);
        text_benefit.setText("优惠：" + entity.prefer_Info);
        // An empty or missing kind1 shows a blank category, so a recycled row does not keep the
        // previous row's text.
        if (!StringUtils.isEmpty(entity.kind1)) {
            text_type.setText(entity.kind1);
        } else {
            text_type.setText("");
        }
        // The double divisor keeps the fraction: 250 shows as "￥ 2.5".
        text_price.setText("￥ " + entity.amount / 100.);
        layout_contanct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without a login the user goes to LoginActvity. With one, the contact target is
                // the order's create_id.
                if (m_application.IsLogin()) {
                    CMTool.jumpContact((BaseActivity) m_Context, entity.create_id);
                } else {
                    ((BaseActivity) m_Context).jumpActivity(new Intent(m_Context, LoginActvity.class));
                }
            }
        });
        // Reaches every HidePopEntity subscriber synchronously on each row bind, this adapter
        // included.
        EventBus.getDefault().post(new HidePopEntity());
        // `&` evaluates every operand, so all three status fields must be non-null whenever this
        // test runs. Each branch sets both buttons to GONE itself. A row matching none of them
        // keeps the recycled view's previous label and listeners.
        if ((entity.order_Status.equals("1") & entity.pay_Status.equals("1")) & entity.comment_Status.equals("0")) {
            text_state.setText("等待买家付款");
            text_pay.setText("提醒买家付款");
            text_pay.setVisibility(View.GONE);
            text_cancle.setVisibility(View.GONE);

            // Order 1, pay 1: the pay button's listener reports SERVER_CANCEL, value 11.
            text_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(SERVER_CANCEL, entity, position);
                }
            });
        } else if ((entity.order_Status.equals("2") & entity.pay_Status.equals("2")) & entity.comment_Status.equals("0")) {
            text_state.setText("等待买家确认");
            text_pay.setText("提醒确认服务");
            text_pay.setVisibility(View.GONE);
            text_cancle.setVisibility(View.GONE);


            // Order 2, pay 2: the listener reports code 12.
            text_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(12, entity, position);
                }
            });
        } else if ((entity.order_Status.equals("2") & entity.pay_Status.equals("3")) & entity.comment_Status.equals("0")) {
            // Order 2, pay 3: two buttons get texts and listeners, text_pay reporting 13 and
            // text_cancle 14, and both stay hidden.
            text_state.setText("待退款");
            text_pay.setVisibility(View.GONE);
            text_cancle.setVisibility(View.GONE);
            text_pay.setText("拒绝退款");
            text_cancle.setText("同意退款");

            text_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(13, entity, position);
                }
            });
            text_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(14, entity, position);
                }
            });
        } else if (entity.order_Status.equals("3")) {
            // Under order 3, pay 5 splits on comment_Status: 0 reports code 15 and 1 reports code
            // 16. Every other combination shares the completed label and code 8.
            if ((entity.order_Status.equals("3") & entity.pay_Status.equals("5")) & entity.comment_Status.equals("0")) {
                text_state.setText("等待买家评价");
                text_pay.setText("提醒买家评价");
                text_pay.setVisibility(View.GONE);
                text_cancle.setVisibility(View.GONE);
                text_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new HidePopEntity());
                        m_listener.onCustomListener(15, entity, position);
                    }
                });
            } else if ((entity.order_Status.equals("3") & entity.pay_Status.equals("5")) & entity.comment_Status.equals("1")) {
                text_state.setText("交易完成");
                text_pay.setText("查看评价");
                text_pay.setVisibility(View.GONE);
                text_cancle.setVisibility(View.GONE);
                text_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new HidePopEntity());
                        m_listener.onCustomListener(16, entity, position);
                    }
                });
            } else {
                text_state.setText("交易完成");
                text_pay.setVisibility(View.GONE);
                text_cancle.setVisibility(View.GONE);
                text_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new HidePopEntity());
                        m_listener.onCustomListener(8, entity, position);
                    }
                });
            }

        } else if (entity.order_Status.equals("4")) {
            // Order 4 shows the closed label whatever its pay and comment values, with code 8 on
            // the hidden button.
            text_state.setText("交易关闭");
            text_pay.setVisibility(View.GONE);
            text_cancle.setVisibility(View.GONE);
            text_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(8, entity, position);
                }
            });

        }
        return view;
    }
}
