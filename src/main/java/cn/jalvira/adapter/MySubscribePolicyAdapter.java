/*
 * Shows the user's subscription alerts, one reused row per ImsNewsAlert, each summarising place,
 * department, type, region and new-match count. The delete area of a row hands the item and its
 * position to the ICustomListener given at construction, which carries out the removal.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class MySubscribePolicyAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer; // 自定义视图容器
    /**
     * Receives delete requests from rows; the adapter itself never changes m_listItems.
     */
    private ICustomListener m_listener;
    private List<ImsNewsAlert> m_listItems;// 数据集合
    private int m_itemViewResource;// 自定义显示布局
    private Context m_Context;

    public MySubscribePolicyAdapter(Context context, List<ImsNewsAlert> listItems,
                                    int resource, ICustomListener listener) {
        this.m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = resource;
        this.m_listItems = listItems;
        m_listener = listener;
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
        // Recycled rows are reused; background, place, count, type and region are each set on
        // every branch, so those values do not carry over from the row's previous item.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final ImsNewsAlert result = m_listItems.get(position);
        TextView textPlace = ViewHolder.get(convertView, R.id.text_place);
        TextView textRegion = ViewHolder.get(convertView, R.id.text_region);
        TextView textClass = ViewHolder.get(convertView, R.id.text_class);
        TextView textNum = ViewHolder.get(convertView, R.id.text_num);
        LinearLayout layout_num = ViewHolder.get(convertView, R.id.layout_num);
        TextView textStatus = ViewHolder.get(convertView, R.id.text_status);
        CheckBox cbDelete = ViewHolder.get(convertView, R.id.cb_delete);
        LinearLayout layout_delete= ViewHolder.get(convertView, R.id.m_layout_cancle);
        // Rows with zero new matches use the plain rounded background; any other count uses the
        // new-item background.
        convertView.setBackgroundDrawable(result.m_ulMatchNum==0?m_Context.getResources().getDrawable(R.drawable.selector_shape_round_sharp_no_border):m_Context.getResources().getDrawable(R.drawable.selector_subscribe_new));
        /** 设置地点 */
        if(result.m_strDepartment.equals("")&&result.m_strPlace.equals("")){
            // Both empty gives 不限系统. Only the department empty, with place A, gives A-不限部门.
            // Otherwise place and department are joined by a hyphen, as in A-B.
            textPlace.setText("不限系统");
        }else if(result.m_strDepartment.equals("")){
            textPlace.setText(result.m_strPlace+"-不限部门");
        }else{
            textPlace.setText(result.m_strPlace+"-"+result.m_strDepartment);
        }
        // The count badge shows only when m_ulMatchNum is non-zero; with 5 the text reads 新增5.
        layout_num.setVisibility(result.m_ulMatchNum==0?View.GONE:View.VISIBLE);
        textNum.setText(String.format("新增%d", result.m_ulMatchNum));
        // Null and empty strings both hide the type label.
        if(result.m_strType==null||result.m_strType.equals("")){
            textClass.setVisibility(View.GONE);
        }else{
            textClass.setVisibility(View.VISIBLE);
            textClass.setText(result.m_strType);
        }
        if(result.m_strProvince==null||result.m_strProvince.equals("")){
            textRegion.setVisibility(View.GONE);
        }else{
            textRegion.setVisibility(View.VISIBLE);
            // Province, city and district are joined with no separator; only the province decides
            // whether the label shows.
            textRegion.setText(result.m_strProvince+result.m_strCity+result.m_strDistrict);
        }
        /** 删除我的关注 */
        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 0 marks a delete request; the listener gets the item and its position.
                m_listener.onCustomListener(0, result, position);
            }
        });
        return convertView;
    }

}
