/*
 * Shows a dialog for choosing one technology industry, with a title bar and back button, a row
 * showing the current choice, and a submit button. Tapping the row builds a popup list from
 * CMTool.getTechnologyIndustryList on first use, and later taps toggle it. Picking an entry stores
 * its text in m_szIndustry, moves the highlight, refreshes the row label and closes the popup.
 * Submit closes the dialog and passes the choice to SelectType, with "全部" turned into an empty
 * string. SelectType has an empty body, so the choice reaches other code only through a subclass
 * that overrides it.
 */
package cn.jalvira.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.utils.CMTool;

import java.util.List;

public class TechnologySelectDialog extends Dialog {
    private LayoutInflater factory;

    private RelativeLayout m_layoutIndustry;

    private TextView m_textIndustry;
    private Button btn_submit;

    private PopupWindow m_popupIndustry;

    private MyAdapter m_adapterIndustry;

    private TextView m_textTitle;
    private TextView m_back;

    /**
     * Current choice; an empty string means nothing was picked, and it is labelled "不限" just like
     * "全部".
     */
    private String m_szIndustry = "";

    public TechnologySelectDialog(Context context) {
        super(context);
        factory = LayoutInflater.from(context);
    }

    public TechnologySelectDialog(Context context, int theme, Application application) {
        super(context, theme);
        factory = LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(factory.inflate(R.layout.activity_technology_select, null));
        m_layoutIndustry = (RelativeLayout)findViewById(R.id.layout_industry);
        m_textIndustry = (TextView)findViewById(R.id.text_industry);
        btn_submit = (Button)findViewById(R.id.btn_submit);

        m_textTitle = (TextView)findViewById(R.id.m_title);
        m_back = (TextView)findViewById(R.id.m_back);

        //按钮有效
        m_back.setVisibility(View.VISIBLE);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("筛选");

        m_adapterIndustry = new MyAdapter();
        // InitListeners runs Reset first, so each creation starts with no popup and an empty
        // choice before the label is drawn.
        InitListeners();

        UpdateUI();
    }

    private void InitListeners(){
        Reset();

        m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup and its list are built on the first tap only; later taps reuse them,
                // so the loaded entries and the highlight persist.
                if(m_popupIndustry == null) {
                    View contentView = getLayoutInflater().inflate(
                            R.layout.popup_newsalert_options, null);
                    m_popupIndustry = new PopupWindow(contentView,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Setting a background drawable together with outside-touchable lets a touch
                    // outside the popup close it.
                    m_popupIndustry.setBackgroundDrawable(new BitmapDrawable());
                    m_popupIndustry.setOutsideTouchable(true);
                    m_popupIndustry.setAnimationStyle(R.style.popup_style);

                    ListView pListView = (ListView) contentView
                            .findViewById(R.id.list_options);
                    // Loads the entries and puts the highlight back on position 0 before the list
                    // is attached.
                    m_adapterIndustry.setIndustry();
                    pListView.setAdapter(m_adapterIndustry);
                    pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            m_adapterIndustry.setSelectedPos(position);
                            m_szIndustry = (String)m_adapterIndustry.getItem(position);
                            UpdateUI();
                            m_popupIndustry.dismiss();
                        }
                    });
                }
                // Tapping the row while the popup is showing closes it instead of reopening it.
                if (m_popupIndustry.isShowing()) {
                    m_popupIndustry.dismiss();
                } else {
                    m_popupIndustry.setFocusable(true);
                    // The title view only supplies the window to attach to; the popup is centred
                    // in that window.
                    m_popupIndustry.showAtLocation(m_textTitle,
                            Gravity.CENTER, 0, 0);
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before SelectType runs, and "全部" is rewritten to an
                // empty string, so for that option the handler receives "".
                dismiss();
                if(m_szIndustry.equals("全部")) {
                    m_szIndustry = "";
                }
                SelectType(m_szIndustry);
            }
        });

        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void UpdateUI(){
        clearLinear();
        // Both the empty string and "全部" show the label "不限"; any other value is shown as it is.
        if(m_szIndustry.equals("") || m_szIndustry.equals("全部")) {
            m_textIndustry.setText("不限");
        }
        else {
            m_textIndustry.setText(m_szIndustry);
        }
    }

    private void clearLinear(){
        m_textIndustry.setText("");
    }

    private void Reset(){
        // Dropping the popup reference makes the next tap on the row build a fresh popup and list.
        m_popupIndustry = null;
        m_szIndustry = "";

        UpdateUI();
    }

    /**
     * Hook called with the chosen value on submit; it does nothing unless overridden.
     */
    public void SelectType(String szTechnology){

    }

    private class MyAdapter extends BaseAdapter {
        private List<String> listTechnology;
        /**
         * Index of the highlighted row; it starts at 0, so the first entry is highlighted before
         * anything is picked.
         */
        private int nSelectedPos = 0;

        public void setIndustry() {
            listTechnology = CMTool.getTechnologyIndustryList();
            nSelectedPos = 0;
        }

        public void setSelectedPos(int nPos){
            nSelectedPos = nPos;
        }

        @Override
        public int getCount() {
            // Zero until setIndustry has loaded the list, so an attached list shows no rows before
            // that.
            return listTechnology == null ? 0 : listTechnology.size();
        }

        @Override
        public Object getItem(int position) {
            return listTechnology.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // TextView is cached in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.index_news_place_list, null);

                holder.textIndustry = (TextView) convertView
                        .findViewById(R.id.text_place);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textIndustry.setText(listTechnology.get(position));
            // Only the row at nSelectedPos gets the red background and white text; every other row
            // is set back to the normal colours, which recycled rows need.
            if(position == nSelectedPos) {
                holder.textIndustry.setBackgroundResource(R.color.red);
                holder.textIndustry.setTextColor(getContext().getResources().getColor(R.color.white));
            }
            else {
                holder.textIndustry.setBackgroundResource(R.color.background_color);
                holder.textIndustry.setTextColor(getContext().getResources().getColor(R.color.tvc3));
            }
            return convertView;
        }

        public final class ViewHolder {
            public TextView textIndustry;
        }
    }
}
