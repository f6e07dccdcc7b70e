/*
 * Shows a list of GridItemTool entries, each with a name and a SwitchButton, and writes the switch
 * state back into the item. getView binds the switch in two stages, so restoring a recycled row's
 * state never changes some other item. Toggling a switch updates the item and then asks the list
 * to redraw.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.GridItemTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.view.SwitchButton;

import java.util.List;

public class MainPageSortListAdapter extends ArrayAdapter {
    private Context m_context;
    private List<GridItemTool> m_listItems;
    private int m_nItemViewResource;
    private LayoutInflater m_listContainer;

    public MainPageSortListAdapter(Context context, List<GridItemTool> list, int resource) {
        // The superclass gets the same list and uses R.id.text_name as its text view, while
        // getCount and getView here read m_listItems directly.
        super(context, resource, R.id.text_name, list);

        m_context = context;
        m_listContainer = LayoutInflater.from(context);
        m_nItemViewResource = resource;
        m_listItems       = list;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = m_listContainer.inflate(m_nItemViewResource, null);

        final GridItemTool item = m_listItems.get(position);
        TextView tv_name      = ViewHolder.get(convertView, R.id.text_name);
        SwitchButton checkBox = ViewHolder.get(convertView, R.id.checkbox);
        // A do-nothing listener goes in before setChecked below. Without it, the listener still
        // attached to a recycled view would fire and write this row's state into the item that
        // view showed before.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        if (item.isM_IsCheck()) checkBox.setChecked(true);
        else checkBox.setChecked(false);
        tv_name.setText(item.getName());

        // This listener is attached only after the switch shows the item's state, so only the
        // user's own toggles reach it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setM_IsCheck(isChecked);
                // All rows are redrawn once the model has changed.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
