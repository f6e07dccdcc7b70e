/*
 * Shows a list of ImsCar bookings as trip rows with status, time, places, driver and seat use. On
 * the logged-in user's own bookings it also shows an evaluation label. Tapping that label on a
 * booking not yet evaluated opens CarEvaluationActivity with the driver, the plan id and the
 * user's nickname. The context must be a BaseActivity whose application is a MyApplication, since
 * getView casts it to get the local user and to navigate.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.mine.car.CarEvaluationActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsCar;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.impl.CarMgr;

import java.text.ParseException;
import java.util.List;

public class MyCarSingleListAdapter extends BaseAdapter {
    private Context m_context;  //上下文
    private List<ImsCar> m_listItems; //数据集合
    private LayoutInflater m_listContainer; //视图容器
    private int m_itemViewResource;

    public MyCarSingleListAdapter(Context context, List<ImsCar> list, int resource) {
        m_context          = context;
        m_listContainer    = LayoutInflater.from(context);
        m_itemViewResource = resource;
        m_listItems        = list;
    }


    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return m_listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v  = null;

        if (convertView == null) {
            v = m_listContainer.inflate(m_itemViewResource, null);
        }else {
            v = convertView;
        }
        final ImsCar item = m_listItems.get(position);

        TextView    tv_carnumber = ViewHolder.get(v,R.id.text_carnumber);
        TextView    tv_carstatus = ViewHolder.get(v,R.id.text_carstatus);
        TextView    tv_carstarttime = ViewHolder.get(v,R.id.text_carstarttime);
        TextView    tv_carpersons = ViewHolder.get(v,R.id.text_carpersons);
        TextView    tv_carstartplace = ViewHolder.get(v,R.id.text_carstartplace);
        TextView    tv_carendplace = ViewHolder.get(v,R.id.text_carendplace);
        TextView    tv_cardriver = ViewHolder.get(v,R.id.text_cardriver);
        TextView    tv_carfeedback = ViewHolder.get(v, R.id.text_eval);
        LinearLayout linearLayout     = ViewHolder.get(v, R.id.linear_car);

        // This gives access to GetLocalUserInfo, which supplies the user name to match and the
        // nickname sent with an evaluation.
        final MyApplication application = (MyApplication) ((BaseActivity)m_context).getApplication();
        // The label is reset on every bind, so a recycled row that showed "已评价" starts again from
        // the default text.
        tv_carfeedback.setText("用车评价");

        // The label appears only when the booking's user name equals the local user's; on all
        // other rows it is hidden.
        if (item.m_szUserName.equals(application.GetLocalUserInfo().m_szUserName)) {
            // Only the exact string "true" counts as evaluated. Any other value leaves the label
            // clickable.
            if (item.m_szIsFeedBack.equals("true")) {
                tv_carfeedback.setVisibility(View.VISIBLE);
                tv_carfeedback.setText("已评价");
                // This clears any listener a recycled row may still carry, so an evaluated booking
                // cannot be opened for evaluation again.
                tv_carfeedback.setOnClickListener(null);
            }
            else {
                tv_carfeedback.setVisibility(View.VISIBLE);
                // Each tap calls GetLocalUserInfo again, so the nickname sent is the one current
                // at the moment of the tap, not at bind time.
                tv_carfeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(m_context, CarEvaluationActivity.class);
                        intent.putExtra("Driver", item.m_szPlanDriver);
                        intent.putExtra("ulPlanID", item.m_szPlanID);
                        intent.putExtra("CFFAppraiser", application.GetLocalUserInfo().m_szNickName);
                        ((BaseActivity)m_context).jumpActivity(intent);
                    }
                });
            }
        }
        else {
            tv_carfeedback.setVisibility(View.GONE);
        }


        // This row layout hides the car number and the linear_car block on every row.
        linearLayout.setVisibility(View.GONE);
        tv_carnumber.setVisibility(View.GONE);

        int nBookStatus = 0;

        try {
            int nDays = 0;
            // A missing or empty plan length counts as 0 days. A ParseException from the start
            // date is logged and leaves nBookStatus at 0.
            if (item.m_szPlanDays != null && !item.m_szPlanDays.equals("")) {
                nDays = Integer.parseInt(item.m_szPlanDays);
            }

            nBookStatus = CarMgr.ComparePlanStatus(item.m_szPlanStartDate, nDays);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        // The checks run in priority order. A plan status of exactly "True", with a capital T,
        // shows cancelled. Otherwise a non-empty end kilometre value shows completed. Only after
        // that does nBookStatus pick "外派中" for 0 or 1 and "待出发" for 2; any other value leaves the
        // earlier text.
        if (item.m_szPlanStatus.equals("True")) {
            tv_carstatus.setText("已取消");
        }
        else if (item.m_szEndKilometer != null && item.m_szEndKilometer.length() > 0) {
            tv_carstatus.setText("已完成");
        }
        else if (nBookStatus == 0 || nBookStatus == 1) {
            tv_carstatus.setText("外派中");
        }
        else if (nBookStatus == 2) {
            tv_carstatus.setText("待出发");
        }
        // The start time is cut at its last colon, so "08:30:00" shows as "08:30". A value without
        // a colon is shown whole.
        if (item.m_szPlanStartDate != null && item.m_szPlanStartDate.contains(":")) {
            tv_carstarttime.setText(item.m_szPlanStartDate.substring(0, item.m_szPlanStartDate.lastIndexOf(":")));
        }
        else  {
            tv_carstarttime.setText(item.m_szPlanStartDate);
        }
        tv_carstartplace.setText(item.m_szPlanStartPlace);
        tv_carendplace.setText(item.m_szPlanEndPlace);
        tv_cardriver.setText(item.m_szPlanDriver);
        // Seats show planned persons over car capacity; for example, 2 and 5 give "2/5".
        tv_carpersons.setText(String.valueOf(item.m_ulPlanPersons)+"/"+String.valueOf(item.m_ulCarPersons));

        return v;
    }
}
