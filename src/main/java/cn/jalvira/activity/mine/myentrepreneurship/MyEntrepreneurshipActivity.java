/*
 * A hub screen for the user's entrepreneurship section. Tapping a row opens the favourites screen,
 * and the first right title action opens a popup of six entries, each launching a post or find
 * screen. The base activity's initViews, loadData and getMainLayout hooks supply the layout, wire
 * the row click and mark the view as loaded.
 */
package cn.jalvira.activity.mine.myentrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.activity.mine.mytechnology.FindPatentActivity;
import cn.jalvira.activity.mine.mytechnology.FindServiceActivity;
import cn.jalvira.activity.mine.mytechnology.FindTechnologyActivity;
import cn.jalvira.activity.mine.mytechnology.PostPatentActivity;
import cn.jalvira.activity.mine.mytechnology.PostServiceActivity;
import cn.jalvira.activity.mine.mytechnology.PostTechnologyActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

public class MyEntrepreneurshipActivity extends BaseActivity {

    /**
     * Row that opens the favourites screen; it is assigned in initViews, so it is null before that
     * hook runs.
     */
    private RelativeLayout layoutCollect;



    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的创业通");


        layoutCollect = (RelativeLayout)findViewById(R.id.layout_collect);
        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent intent=new Intent(MyEntrepreneurshipActivity.this,MyEntrepreneurshipCollectActivity.class);
                jumpActivity(intent);
            }
        });



    }

    /**
     * Runs on the first right title action and rebuilds the popup list on every tap, so nothing is
     * cached between taps.
     */
    @Override
    public void action_Right1(View v) {
        ShowPopupWindow(v);
    }

    @Override
    protected void loadData() {

        // No request is made; the view switches to its success state at once so the static layout
        // is shown.
        updateSuccessView();
    }

    /**
     * Builds six entries, each pairing an icon resource with a label, and passes them with a click
     * handler to the base class's popup overload of the same name. The add order is the contract
     * with the switch below: the first entry added is position 0, so reordering the adds without
     * reordering the cases sends the user to the wrong screen.
     */
    private void ShowPopupWindow(View v){
        List<BasePopUpWindowModel> strings = new ArrayList<>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_patent;
        model.m_szName = "我有专利";
        strings.add(model);
        // A fresh model is needed for each entry because the list stores references; reusing one
        // instance would make all six slots show the last icon and label.
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_technology;
        model.m_szName = "我有技术";
        strings.add(model);
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_service;
        model.m_szName = "我有服务";
        strings.add(model);
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__find_patent;
        model.m_szName = "我找专利";
        strings.add(model);
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__find_technology;
        model.m_szName = "我找技术";
        strings.add(model);
        model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__find_service;
        model.m_szName = "我找服务";
        strings.add(model);

        ShowPopupWindow(v, strings, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0–2 open the post screens and 3–5 the find screens, matching the add
                // order above; any other position matches no case and does nothing.
                switch (position) {
                    case 0: {
                        Intent intent = new Intent(MyEntrepreneurshipActivity.this, PostPatentActivity.class);
                        jumpActivity(intent);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(MyEntrepreneurshipActivity.this, PostTechnologyActivity.class);
                        jumpActivity(intent);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(MyEntrepreneurshipActivity.this, PostServiceActivity.class);
                        jumpActivity(intent);
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(MyEntrepreneurshipActivity.this, FindPatentActivity.class);
                        jumpActivity(intent);
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(MyEntrepreneurshipActivity.this, FindTechnologyActivity.class);
                        jumpActivity(intent);
                        break;
                    }
                    case 5: {
                        Intent intent = new Intent(MyEntrepreneurshipActivity.this, FindServiceActivity.class);
                        jumpActivity(intent);
                        break;
                    }

                }

            }
        });
    }


    // ------------------------------基础操作----------------------------------------
    @Override
    public int getMainLayout() {
        // This layout must contain layout_collect, or initViews cannot find the row.
        return R.layout.activity_my_entrepreneurship;
    }
}
