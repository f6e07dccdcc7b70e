/*
 * Shows a passed-in list of MyConcernModel items as a multi-select list and returns the chosen
 * ones. initVariables takes the items from the extra "list" and the preselected ones from "ids".
 * The adapter draws each row with accept or mine_arrow depending on whether its ID is in
 * m_selectList, and a row tap toggles that model in m_selectList and redraws the list. Confirming
 * sends m_selectList back under "ids" with RESULT_OK; the isrank flag only chooses the title.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.MyConcernModel;

import java.util.ArrayList;

public class SetOrgActivity extends BaseActivity {
    private boolean m_bIsRank = true;
    /**
     * Rows for the adapter, replaced by the "list" extra. That extra must be present, because
     * getCount reads its size.
     */
    private ArrayList<MyConcernModel> m_list = new ArrayList<>();
    private ListView m_listview;
    /**
     * Chosen models, matched to rows by getM_szID rather than by object identity.
     */
    private ArrayList<MyConcernModel> m_selectList = new ArrayList<>();
    private MyAdapter m_adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_bIsRank = this.getIntent().getBooleanExtra("isrank",true);
        m_list = this.getIntent().getParcelableArrayListExtra("list");
        m_selectList = this.getIntent().getParcelableArrayListExtra("ids");
        // A missing "ids" extra falls back to an empty list, so the first tap has a list to add
        // to.
        if(m_selectList == null){
            m_selectList = new ArrayList<>();
        }
        m_adapter = new MyAdapter();
    }

    @Override
    public void action_Right1(View view){
        OnBtnOK();
    }

    private void OnBtnOK(){
        Intent intent = new Intent();
        // Returns the whole selection, including preselected entries that were never tapped, under
        // the key it was read from.
        intent.putParcelableArrayListExtra("ids",m_selectList);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if(m_bIsRank){
            setTitle("职级(可多选)");
        }else{
            setTitle("分管处室(可多选)");
        }
        setShowRight1(true);
        setTvRight1("确认");
        m_listview = (ListView)findViewById(R.id.list_view);
        m_listview.setAdapter(m_adapter);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Linear scan by ID, run once for each row on every redraw.
     */
    private boolean isHas(ArrayList<MyConcernModel> list,MyConcernModel model){
        for(MyConcernModel o:list){
            if(o.getM_szID().equals(model.getM_szID())){
                return true;
            }
        }
        return false;
    }

    // Toggles the model in the list, matching by ID
    private void select(final ArrayList<MyConcernModel> list, final MyConcernModel model){
        // Only the first model with a matching ID is removed. The break right after remove means
        // the for-each iterator never advances past the change, which would otherwise throw
        // ConcurrentModificationException.
        boolean isIn = false;
        for(MyConcernModel o:list){
            if(o.getM_szID().equals(model.getM_szID())){
                list.remove(o);
                isIn = true;
                break;
            }
        }
        if(!isIn){
            list.add(model);
        }
    }

    private class MyAdapter extends BaseAdapter {
        private ViewHolder holder = null;

        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int i) {
            return m_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same ID, 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The shared holder field is reset on each call. It is then either built for a fresh
            // view or read back from a recycled view's tag.
            holder = null;
            final MyConcernModel model = m_list.get(i);
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(SetOrgActivity.this).inflate(R.layout.set_org_list_item, null);
                holder.m_setName = (TextView) view.findViewById(R.id.text_org_text);
                holder.m_setImage = (ImageView)view.findViewById(R.id.set_org_image);
                holder.m_setLayout = (RelativeLayout)view.findViewById(R.id.layout_org);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.m_setName.setText(model.getM_szName());


            // The icon is set in both branches because a recycled row may still show the previous
            // row's state.
            if(isHas(m_selectList,model)){
                holder.m_setImage.setImageResource(R.mipmap.accept);
            }else{
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
            }


            // The listener is attached again on each bind, so a recycled row toggles the model it
            // now shows. notifyDataSetChanged then redraws every row so the icon follows the new
            // selection.
            holder.m_setLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(m_selectList,model);
                    m_adapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        private class ViewHolder {
            public TextView m_setName;
            public ImageView m_setImage;
            public RelativeLayout m_setLayout;
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_org;
    }
}
