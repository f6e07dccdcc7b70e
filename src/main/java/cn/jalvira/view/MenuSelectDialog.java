/*
 * Dialog with two grids, whose view ids label them as the selected and unselected menus, each
 * filled from the same four name and icon pairs. onCreate inflates the layout, attaches the click
 * handlers and then gives each grid its own MyAdapter. A click only shows a toast with the
 * position and refreshes both adapters; no entry moves between the grids.
 */
package cn.jalvira.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainPageNewActivity;
import cn.jalvira.model.GridItem;
import cn.jalvira.utils.CMTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：自定义对话框
 */

public class MenuSelectDialog extends Dialog {
    private LayoutInflater factory;
    private MyGridView m_gridViewSelected;
    private MyGridView m_gridViewUnSelected;
    private MainPageNewActivity m_mainPageActivity;
    /**
     * Parallel to name, so entry i pairs image[i] with name[i]; MyAdapter loops over image.length,
     * so name needs at least as many entries.
     */
    private int[] image = new int[]
            {R.drawable.ic_action_name, R.drawable.ic_action_name, R.drawable.ic_action_name,
                    R.drawable.ic_action_name};
    private String [] name ={"政策通", "服务通", "技术通", "会议通"};
    private MyAdapter m_adapter;
    private MyAdapter m_unadapter;
    private String m_szSelectMenu;

    /**
     * Leaves m_mainPageActivity null. The two-argument constructor requires a MainPageNewActivity
     * context, or its cast throws ClassCastException.
     */
    public MenuSelectDialog(Context context) {
        super(context);
        factory = LayoutInflater.from(context);
    }

    public MenuSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        m_mainPageActivity = (MainPageNewActivity)context;
        factory = LayoutInflater.from(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(factory.inflate(R.layout.view_menu_more, null));
        m_gridViewSelected = (MyGridView) findViewById(R.id.gridview_selected);
        m_gridViewUnSelected = (MyGridView) findViewById(R.id.gridview_unselected);
        // The listeners are attached before the adapters exist, but clicks can only arrive once a
        // grid has items, and by then m_adapter and m_unadapter are set.
        m_gridViewSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CMTool.toast("删除了第"+position+"个");
                m_adapter.notifyDataSetChanged();
                m_unadapter.notifyDataSetChanged();
            }
        });
        m_gridViewUnSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CMTool.toast("添加了第"+position+"个");
                m_adapter.notifyDataSetChanged();
                m_unadapter.notifyDataSetChanged();
            }
        });
        m_adapter = new MyAdapter(m_gridViewSelected, getContext());
        m_gridViewSelected.setAdapter(m_adapter);
        m_unadapter = new MyAdapter(m_gridViewUnSelected,getContext());
        m_gridViewUnSelected.setAdapter(m_unadapter);

    }
    /**
     * Each instance builds its own new list from the arrays, so the two grids share no item list
     * and changing one leaves the other alone.
     */
    public class MyAdapter extends BaseAdapter {
        private MyGridView gridview;
        private LayoutInflater layoutInflater;
        private List<GridItem> list;
        private Context context;
        public MyAdapter(MyGridView gridview,Context context) {
            this.gridview = gridview;
            this.context = context;
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //list集合从这来啊
            list = new ArrayList<GridItem>();
            for (int i = 0; i <image.length ; i++) {
                GridItem item = new GridItem(name[i], image[i]);
                list.add(item);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are recycled: a row view is inflated only when none is supplied, and the
            // holder stored as its tag spares repeated findViewById calls.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_gridview_factory, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_factory);
                holder.name = (TextView) convertView.findViewById(R.id.text_factoryname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getName());
            holder.imageView.setImageResource(list.get(position).getImage());
            return convertView;
        }
        public class ViewHolder{
            private ImageView imageView;
            private TextView name;

        }
    }
}
