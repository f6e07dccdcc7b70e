/*
 * Binds a list of ServerListEntity orders into item rows. Each row shows the company, product
 * picture, title, category, order number, discount and price, and the three status fields choose a
 * status label and which action buttons appear. A button tap first posts a HidePopEntity on the
 * default EventBus, then passes a numeric action code, the entity and its position to the
 * ICustomListener, which carries out the action. The constructor registers the adapter on
 * EventBus, and it receives HidePopEntity events itself, hiding m_content while that view is set
 * and attached. The Context given must be a BaseActivity.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerOrderServerListAdapter extends BaseAdapter {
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
     * Held by reference, not copied, so changes to this list appear once the adapter is asked to
     * refresh; a null list makes getCount throw.
     */
    private List<ServerListEntity> m_listItems;
    private Context m_Context;
    private ICustomListener m_listener;
    private String m_type;
    private String m_level;
    private MyApplication m_application;
    /**
     * View that the HidePopEntity handler hides; the handler does nothing while it is null or has
     * no parent.
     */
    private View m_content;
    /**
     * The Context is cast to BaseActivity here and in the contact click handler, so any other
     * Context type throws ClassCastException. Registering with the default EventBus makes the bus
     * hold a reference to this adapter until it is unregistered.
     */
    public MyServerOrderServerListAdapter(Context context, List<ServerListEntity> list,
                                          int resource, ICustomListener listener, String type,String level) {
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

    @Subscribe
    public void onEventMainThread(HidePopEntity hidePopEntity) {
        if (m_content != null&&m_content.getParent() != null) {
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
        // A recycled convertView is reused when offered. A fresh view is inflated with no parent,
        // so the layout_ attributes on the item root are not resolved against the list.
        View view = null;
        if (convertView == null) {
            view = m_listContainer.inflate(this.m_itemViewResource, null);
        } else { view = convertView; }
        TextView text_company = ViewHolder.get(view, R.id.text_company);
        TextView text_state = ViewHolder.get(view, R.id.text_state);
        ImageView imgView = ViewHolder.get(view, R.id.image_head);
        TextView text_title = ViewHolder.get(view, R.id.text_title);
        TextView text_type = ViewHolder.get(view, R.id.text_type);
        TextView text_price = ViewHolder.get(view, R.id.text_price);
        TextView text_benefit = ViewHolder.get(view, R.id.text_benefit);
        TextView text_number = ViewHolder.get(view, R.id.text_number);
        final RelativeLayout layoutOrg = ViewHolder.get(view, R.id.layout_org);
        LinearLayout layout_contanct = ViewHolder.get(view, R.id.layout_contanct);
        TextView text_pay = ViewHolder.get(view, R.id.text_pay);
        TextView text_cancle = ViewHolder.get(view, R.id.text_cancle);
        // Final so the anonymous listeners below capture this row's entity and position as they
        // were at bind time.
        final ServerListEntity entity = m_listItems.get(position);
        if (entity.sysAuthentication != null) {
            text_company.setText(entity.sysAuthentication.base_Name);
        } else {
            text_company.setText("暂无");
        }
        // The product picture comes from product_Pic on the entity itself, not from fwService.
        ImageLoaderUtil.defaultImage(imgView, entity.product_Pic);
        text_title.setText(entity.product_Name);
        text_number.setText("订单号：" + entity.order_No);
        text_benefit.setText("优惠：" + entity.prefer_Info);
        // Only kindFirst is null-checked; fwService itself must be non-null for every row.
        if (entity.fwService.kindFirst != null) {
            text_type.setText(entity.fwService.kindFirst.base_Name);
        } else {
            text_type.setText( "");
        }
        // Dividing by the double literal 100. gives a decimal amount: 1999 shows as "￥ 19.99" and
        // 1500 as "￥ 15.0".
        text_price.setText("￥ " + entity.amount / 100.);
        layoutOrg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        layout_contanct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to LoginActvity instead. Without
                // sysAuthentication, the contact id passed on falls back to 0.
                if (m_application.IsLogin()) {
                    long code;
                    if (entity.sysAuthentication == null) {
                        code = 0;
                    } else {
                        code = entity.sysAuthentication.createUser;
                    }
                    CMTool.jumpContact((BaseActivity) m_Context, code);
                } else {
                    ((BaseActivity) m_Context).jumpActivity(new Intent(m_Context, LoginActvity.class));
                }
            }
        });
        // Runs on every bind of every row and reaches each registered HidePopEntity subscriber,
        // this adapter included, before post() returns.
        EventBus.getDefault().post(new HidePopEntity());
        // The `&` operator is not short-circuit, so all three equals calls run and order_Status,
        // pay_Status and comment_Status must be non-null for every row that reaches this test.
        // Each branch sets the status text, button visibility, colours and listeners itself. A row
        // that matches no branch keeps whatever the recycled view last showed.
        if ((entity.order_Status.equals("1")&entity.pay_Status.equals("1"))&entity.comment_Status.equals("0")) {
            text_state.setText("待付款");
            text_pay.setVisibility(View.VISIBLE);
            text_pay.setBackgroundResource(R.drawable.shape_confirm_btn);
            text_pay.setTextColor(Color.parseColor("#FFFFFFFF"));
            text_cancle.setVisibility(View.VISIBLE);
            text_pay.setText("立即付款");
            text_cancle.setText("取消订单");
            // Order 1, pay 1, comment 0: both buttons are visible. Pay reports code 1 and cancel
            // reports code 2.
            text_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());

                    m_listener.onCustomListener(1, entity, position);
                }
            });
            text_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(2, entity, position);
                }
            });
        } else if ((entity.order_Status.equals("2")&entity.pay_Status.equals("2"))&entity.comment_Status.equals("0")) {
            // Order 2, pay 2: only the confirm button shows, reporting code 3. The refund button
            // gets text and a code 4 listener but is hidden.
            text_state.setText("待确认服务");
            text_pay.setVisibility(View.VISIBLE);
            text_pay.setBackgroundResource(R.drawable.shape_confirm_btn);
            text_pay.setTextColor(Color.parseColor("#FFFFFFFF"));
            text_cancle.setVisibility(View.GONE);
            text_pay.setText("确认服务");
            text_cancle.setText("申请退款");
            text_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(3, entity, position);
                }
            });
            text_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(4, entity, position);
                }
            });
        }else if ((entity.order_Status.equals("2")&entity.pay_Status.equals("3"))&entity.comment_Status.equals("0")) {
            // Order 2, pay 3: a single grey button reports code 5. Its background and text colour
            // are reset here because a recycled row may carry the confirm style.
            text_state.setText("已申请退款");
            text_pay.setText("已收到退款");
            text_pay.setVisibility(View.VISIBLE);
            text_pay.setBackgroundResource(R.drawable.shape_cancel_btn);
            text_pay.setTextColor(Color.parseColor("#3d4245"));
            text_cancle.setVisibility(View.GONE);

            text_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(5, entity, position);
                }
            });
        }else if (entity.order_Status.equals("3")) {
            // Within order 3, pay 5 with comment 0 offers the review action (code 6) and comment 1
            // the see-review action (code 7). Any other pay or comment value falls to the closed
            // state with both buttons hidden.
            if((entity.order_Status.equals("3")&entity.pay_Status.equals("5"))&entity.comment_Status.equals("0")) {
                text_state.setText("订单成功");
                text_pay.setText("评价订单");
                text_pay.setVisibility(View.VISIBLE);
                text_pay.setBackgroundResource(R.drawable.shape_confirm_btn);
                text_pay.setTextColor(Color.parseColor("#FFFFFFFF"));
                text_cancle.setVisibility(View.GONE);
                text_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new HidePopEntity());
                        m_listener.onCustomListener(6, entity, position);
                    }
                });
            }else if((entity.order_Status.equals("3")&entity.pay_Status.equals("5"))&entity.comment_Status.equals("1")) {
                text_state.setText("交易完成");
                text_pay.setText("查看评价");
                text_pay.setVisibility(View.VISIBLE);
                text_pay.setBackgroundResource(R.drawable.shape_cancel_btn);
                text_pay.setTextColor(Color.parseColor("#3d4245"));
                text_cancle.setVisibility(View.GONE);
                text_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new HidePopEntity());
                        m_listener.onCustomListener(7, entity, position);
                    }
                });
            }else {
                text_state.setText("交易关闭");
                text_pay.setVisibility(View.GONE);
                text_pay.setBackgroundResource(R.drawable.shape_cancel_btn);
                text_pay.setTextColor(Color.parseColor("#3d4245"));
                text_cancle.setVisibility(View.GONE);
                text_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new HidePopEntity());
                        m_listener.onCustomListener(8, entity, position);
                    }
                });
            }

        }else if (entity.order_Status.equals("4")) {
                // Order 4 with pay 1 and with pay 4 differ only in the hidden button's text; both
                // hide both buttons. Any other pay or comment value under order 4 changes nothing,
                // so the recycled view's state remains.
                if( entity.order_Status.equals("4")& entity.pay_Status.equals("1")&entity.comment_Status.equals("0")) {
                    text_state.setText("交易关闭");
                    text_pay.setText("买家已取消订单");
                    text_pay.setBackgroundResource(R.drawable.shape_cancel_btn);
                    text_pay.setTextColor(Color.parseColor("#3d4245"));
                    text_pay.setVisibility(View.GONE);
                    text_cancle.setVisibility(View.GONE);
                }else if( entity.order_Status.equals("4")&entity.pay_Status.equals("4")&entity.comment_Status.equals("0")) {
                    text_state.setText("交易关闭");
                    text_pay.setText("退款成功");
                    text_pay.setBackgroundResource(R.drawable.shape_cancel_btn);
                    text_pay.setTextColor(Color.parseColor("#3d4245"));
                    text_pay.setVisibility(View.GONE);
                    text_cancle.setVisibility(View.GONE);

                }
        }
        return view;
    }
}
