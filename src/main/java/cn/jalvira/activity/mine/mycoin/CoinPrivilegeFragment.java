/*
 * Lists two fixed ways to spend points, built in the same way as the earning list. initVariables
 * turns parallel arrays into CoinModel rows and creates the adapter, which initViews then attaches
 * to the list. The rows are display-only here: this file sets no handler on a row's action text.
 * loadData just shows the success view, since the data is local.
 */
package cn.jalvira.activity.mine.mycoin;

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
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.model.CoinModel;
import cn.jalvira.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CoinPrivilegeFragment extends BaseFragment {

    private MyListView m_listviewCoins;
    private CoinPrivilegeFragmentAdapter m_adapter;
    private List<CoinModel> m_list;
    private CoinModel m_model;


    /**
     * These arrays are parallel, with two entries each; index i across them forms one row, and the
     * loop bound is m_img.length.
     */
    private int[] m_img = new int[]{R.mipmap.icon_getcoin_vote, R.mipmap.icon_getcoin_release};
    private String[] m_source = new String[]{"现金抽奖积分兑现", "6小时*7天推荐排名"};
    /**
     * Costs are shown as plain text with the minus sign already included; no arithmetic is done on
     * them.
     */
    private String[] m_add = new String[]{"-100", "-2000"};
    private String[] m_notes = new String[]{"兑换抽奖机会", "服务机构推荐"};
    private String[] m_goto = new String[]{"去兑换", "待上线"};

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listviewCoins = getViewById(R.id.list_news);
        // Relies on initVariables having created m_adapter before this runs.
        m_listviewCoins.setAdapter(m_adapter);
        //设置listview事件
        m_listviewCoins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void initVariables() {
        // The host activity must be a BaseActivity, or this cast throws.
        m_adapter = new CoinPrivilegeFragmentAdapter((BaseActivity) getActivity());

        m_list = new ArrayList<CoinModel>();
        //设置list数据
        for (int i = 0; i < m_img.length; i++) {
            // Example for i = 0: the vote icon, "现金抽奖积分兑现", "兑换抽奖机会", "去兑换" and "-100".
            String source = m_source[i];
            String notes = m_notes[i];
            int img = m_img[i];
            String gotoT = m_goto[i];
            String add = m_add[i];
            m_model = new CoinModel(img, source, notes, gotoT, add);
            m_list.add(m_model);
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_coinprivilege_list;
    }

    public class CoinPrivilegeFragmentAdapter extends BaseAdapter {


        public ViewHolder holder;
        public LayoutInflater inflater;
        public BaseActivity context;

        public class ViewHolder {
            public ImageView mImg;
            public TextView mSource;
            public TextView mNote;
            public TextView mTextIntegralAdd;
            public TextView mGoto;
        }


        public CoinPrivilegeFragmentAdapter(BaseActivity m_myCoin) {
            this.context = m_myCoin;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public int getCount() {
            // The row count follows m_list, which is two here.
            return m_list.size();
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
        public View getView(int mposition, View view, ViewGroup viewGroup) {
            // Replaced by the tagged holder when a recycled view is passed in.
            holder = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(
                        R.layout.list_coinprivilege_item, null);
                holder.mImg = (ImageView) view.findViewById(R.id.img_flag);
                holder.mNote = (TextView) view.findViewById(R.id.text_notes);
                holder.mSource = (TextView) view.findViewById(R.id.text_source);
                holder.mTextIntegralAdd = (TextView) view.findViewById(R.id.text_integral_add);
                holder.mGoto = (TextView) view.findViewById(R.id.text_goto);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.mImg.setImageResource(m_list.get(mposition).m_imge);
            holder.mNote.setText(m_list.get(mposition).m_notes);
            holder.mSource.setText(m_list.get(mposition).m_flagSource);
            holder.mTextIntegralAdd.setText(m_list.get(mposition).m_add);
            holder.mGoto.setText(m_list.get(mposition).m_flagGoto);
            // The color is set on every bind, so recycled views keep it as well. It is read
            // through the fragment's getResources, which needs the fragment to be attached.
            holder.mGoto.setTextColor(getResources().getColor(R.color.background_color));
            return view;
        }
    }
}
