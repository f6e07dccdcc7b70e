/*
 * Shows a list of Month entries as rows with a label and a check image, and passes taps back to
 * the Click callback. The adapter only reads isChecked. Changing which month is checked, and
 * refreshing the list afterwards, is left to the Click implementation.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.Month;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class MonthPickerAdapter extends BaseAdapter {

    private View m_content;
    private Context m_Context;
    private List<Month> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private Click click;

    public MonthPickerAdapter(Context context, List<Month> list, int resource) {
        m_Context         = context;
        m_listContainer   = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_listItems       = list;
        m_itemViewResource = resource;
    }

    /**
     * This must be set before any row is tapped, because the row listener calls click without a
     * null check.
     */
    public void setClick(Click click) {
        this.click = click;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no recycled row is
        // ever reused.
        View view = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);

        TextView tv_month     = ViewHolder.get(view, R.id.tv_month);
        ImageView iv_check    = ViewHolder.get(view, R.id.iv_check);
        Month item            = m_listItems.get(position);

        tv_month.setText(item.getMonth());
        // One of two drawables is chosen for each item on every bind, based on isChecked.
        if (item.isChecked()) {
            iv_check.setImageResource(R.drawable.ssdk_oks_classic_check_checked);
        }
        else {
            iv_check.setImageResource(R.drawable.ssdk_oks_classic_check_default);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's position is passed on, and it indexes the list given to the
                // constructor.
                click.click(position);
            }
        });

        return view;
    }

    /**
     * Callback for row taps; it receives the tapped position.
     */
    public interface Click {
        void click(int i);
    }
}
