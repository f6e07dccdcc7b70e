/*
 * Shows a list of ImsCar entries as car rows. Each row has type and plate, a status label, plan
 * time, places, driver, seat use and an image chosen by car ID. getView works out a booking status
 * from the plan start date and plan days through CarMgr.ComparePlanStatus. It then chooses between
 * an idle layout and a planned-trip layout. The context must be an Activity, because the image
 * lookup casts it to get the package name.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ImsCar;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.impl.CarMgr;

import java.text.ParseException;
import java.util.List;

public class MyCarListAdapter extends BaseAdapter {
    private Context m_context;
    private List<ImsCar> m_listItems;
    private int m_itemViewResource;
    private LayoutInflater m_listContainer;

    public MyCarListAdapter(Context context, List<ImsCar> list, int resource) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View v  = null;

        if (convertView == null) {
            v = m_listContainer.inflate(m_itemViewResource, null);
        }else {
            v = convertView;
        }
        ImsCar item = m_listItems.get(position);

        TextView tv_carnumber = ViewHolder.get(v,R.id.text_carnumber);
        TextView tv_carstatus = ViewHolder.get(v,R.id.text_carstatus);
        TextView tv_carstarttime = ViewHolder.get(v,R.id.text_carstarttime);
        TextView tv_carpersons = ViewHolder.get(v,R.id.text_carpersons);
        TextView tv_carstartplace = ViewHolder.get(v,R.id.text_carstartplace);
        TextView tv_carendplace = ViewHolder.get(v,R.id.text_carendplace);
        TextView tv_cardriver = ViewHolder.get(v,R.id.text_cardriver);
        ImageView iv_carimage =ViewHolder.get(v,R.id.car_image);

        // This stays 0 if the status cannot be computed, and the branches below show 0 as "外派中".
        int nBookStatus = 0;

        // 根据车辆ID查找车辆图片
        if (item.m_szCarID != null && !item.m_szCarID.equals("")) {
            // The car ID becomes a mipmap resource name: dashes turn into underscores, digits are
            // dropped and letters are lowercased, so "AB-12" becomes "ab_".
            String p = item.m_szCarID;
            p = p.replace("-", "_");
            p = p.replaceAll("\\d+","");
            p = p.toLowerCase();
            int resId = m_context.getResources().getIdentifier(p, "mipmap",
                    ((Activity)m_context).getApplication().getPackageName());
            // getIdentifier returns 0 when no such mipmap exists, and the car_bank image is used
            // instead.
            if (resId != 0)
                iv_carimage.setImageResource(resId);
            else
                iv_carimage.setImageDrawable(m_context.getResources().getDrawable(R.mipmap.car_bank));
        }
        try {
            int nDays = 0;
            // A missing or empty plan length counts as 0 days. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which the ParseException catch below
            // does not handle.
            if (item.m_szPlanDays != null && !item.m_szPlanDays.equals("")) {
                nDays = Integer.parseInt(item.m_szPlanDays);
            }

            // A ParseException from the start date is logged and leaves nBookStatus at 0.
            nBookStatus = CarMgr.ComparePlanStatus(item.m_szPlanStartDate, nDays);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        boolean isIdle = false;
        // A start date of "0" marks an idle car. The plan fields are cleared and the driver comes
        // from m_szCarDriverName rather than from the plan.
        if (item.m_szPlanStartDate.equals("0")) {
            tv_carstatus.setText("闲置中");
            tv_carstartplace.setText("");
            tv_carendplace.setText("");
            tv_carstarttime.setText("");
            tv_carpersons.setText(item.m_ulPlanPersons+"/"+item.m_ulCarPersons);
            tv_cardriver.setText(item.m_szCarDriverName.trim());
            tv_carstatus.setTextColor(m_context.getResources().getColor(R.color.white));
            isIdle = true;
        }
        else if (nBookStatus == 0 || nBookStatus == 1) {
            // Status 0 or 1 shows "外派中" and 2 shows "待出发". Any other value leaves the label as it
            // was, which on a recycled row is the previous item's text.
            tv_carstatus.setText("外派中");
            tv_carstatus.setTextColor(m_context.getResources().getColor(R.color.white));
        }
        else if (nBookStatus == 2) {
            tv_carstatus.setText("待出发");
            tv_carstatus.setTextColor(m_context.getResources().getColor(R.color.white));
        }


        // The car line is the type followed by the plate in parentheses; for example, type "Bus"
        // and plate "A123" give "Bus(A123)".
        tv_carnumber.setText(item.m_szCarType+"("+item.m_szCarNumber+")");
        if (!isIdle) {
            // The start time is cut at its last colon, so "08:30:00" becomes "08:30". A value
            // without a colon is shown whole.
            if (item.m_szPlanStartDate != null && item.m_szPlanStartDate.contains(":")) {
                tv_carstarttime.setText(item.m_szPlanStartDate.substring(0, item.m_szPlanStartDate.lastIndexOf(":")));
            }
            else  {
                tv_carstarttime.setText(item.m_szPlanStartDate);
            }
            tv_carstartplace.setText(item.m_szPlanStartPlace);
            tv_carendplace.setText(item.m_szPlanEndPlace);
            tv_cardriver.setText(item.m_szPlanDriver.trim());
            // Seats show planned persons over car capacity; for example, 3 and 7 give "3/7".
            tv_carpersons.setText(String.valueOf(item.m_ulPlanPersons)+"/"+String.valueOf(item.m_ulCarPersons));
        }

        return v ;
    }
}
