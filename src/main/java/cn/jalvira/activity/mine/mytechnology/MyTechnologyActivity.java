/*
 * Acts as the entry screen of the user's technology section, routing taps to the supply,
 * requirement and collection lists. initViews reads the auth field of the local user info. Only a
 * value of 1 shows the right-hand publish action and the supply and requirement rows, while the
 * collection row is shown for every user. Tapping publish calls action_Right1, which builds a
 * six-entry menu and opens the activity chosen by the tapped position.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

public class MyTechnologyActivity extends BaseActivity {
    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology;
    }

    private RelativeLayout layoutSupply, layoutRequire,layoutCollect;
    private MyApplication m_application;
    @Override
    protected void initVariables() {

        m_application = (MyApplication) getApplication();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("我的技术通");

        layoutSupply = (RelativeLayout) findViewById(R.id.layout_supply);
        layoutRequire = (RelativeLayout) findViewById(R.id.layout_require);
        layoutCollect = (RelativeLayout) findViewById(R.id.layout_collect);

        // Any auth value other than 1 hides both rows and the publish action, leaving only the
        // collection row reachable.
        if (m_application.GetLocalUserInfo().m_usAuth==1)
        {
            setShowRight1(true);
            setTvRight1("发布");

            layoutSupply.setVisibility(View.VISIBLE);
            layoutRequire.setVisibility(View.VISIBLE);
        }
        else
        {
            setShowRight1(false);

            layoutSupply.setVisibility(View.GONE);
            layoutRequire.setVisibility(View.GONE);

        }

        // Each row only starts another activity through jumpActivity; no extras are put into the
        // intent.
        layoutSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyTechnologyActivity.this,MySupplyActivity.class);
                jumpActivity(intent);
            }
        });

        layoutRequire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyTechnologyActivity.this,MyRequireActivity.class);
                jumpActivity(intent);
            }
        });

        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyTechnologyActivity.this,MyTechnologyCollectActivity.class);
                jumpActivity(intent);
            }
        });
    }



    @Override
    protected void loadData() {

        updateSuccessView();
    }

    /*
     *点击标题右侧"发布"时弹出发布菜单
     */
    @Override
    public void action_Right1(View view) {

        // The tapped title view is passed on so the inherited popup call receives it together with
        // the menu entries.
        ShowPopupWindow(view);
    }

    private void ShowPopupWindow(View view)
    {
        // The order of the add calls, not the variable names, fixes each entry's position: model5
        // is added third, so it sits at position 2 and matches case 2 in the click switch.
        // Reordering these adds without changing the switch would open a different screen for an
        // entry.
        List<BasePopUpWindowModel> lis = new ArrayList<>();

        BasePopUpWindowModel model1 = new BasePopUpWindowModel();
        // Each entry pairs a mipmap resource in m_nId with its label text.
        model1.m_nId = R.mipmap.icon__have_patent;
        model1.m_szName = "我有专利";
        lis.add(model1);

        BasePopUpWindowModel model2 = new BasePopUpWindowModel();
        model2.m_nId = R.mipmap.icon__have_technology;
        model2.m_szName = "我有技术";
        lis.add(model2);

        BasePopUpWindowModel model5 = new BasePopUpWindowModel();
        model5.m_nId = R.mipmap.icon__have_service;
        model5.m_szName = "我有服务";
        lis.add(model5);

        BasePopUpWindowModel model3 = new BasePopUpWindowModel();
        model3.m_nId = R.mipmap.icon__find_patent;
        model3.m_szName = "我找专利";
        lis.add(model3);

        BasePopUpWindowModel model4 = new BasePopUpWindowModel();
        model4.m_nId = R.mipmap.icon__find_technology;
        model4.m_szName = "我找技术";
        lis.add(model4);

        BasePopUpWindowModel model6 = new BasePopUpWindowModel();
        model6.m_nId = R.mipmap.icon__find_service;
        model6.m_szName = "我找服务";
        lis.add(model6);

        // The listener receives the tapped row's position; for example, tapping the fifth entry
        // gives position 4 and opens FindTechnologyActivity.
        this.ShowPopupWindow(view,lis, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Positions 0 to 5 each start one activity; a position outside that range matches
                // no case and does nothing.
                switch (position){
                    case 0://我有专利
                    {

                        Intent intent = new Intent(MyTechnologyActivity.this,PostPatentActivity.class);
                        jumpActivity(intent);

                    }
                    break;
                    case 1://我有技术
                    {
                        Intent intent = new Intent(MyTechnologyActivity.this,PostTechnologyActivity.class);
                        jumpActivity(intent);
                    }
                    break;

                    case 2://我有服务
                    {
                        Intent intent = new Intent(MyTechnologyActivity.this,PostServiceActivity.class);
                        jumpActivity(intent);
                    }
                    break;

                    case 3://我找专利
                    {
                        Intent intent = new Intent(MyTechnologyActivity.this,FindPatentActivity.class);
                        jumpActivity(intent);
                    }
                    break;

                    case 4://我找技术
                    {
                        Intent intent = new Intent(MyTechnologyActivity.this,FindTechnologyActivity.class);
                        jumpActivity(intent);
                    }
                    break;

                    case 5://我找服务
                    {
                        Intent intent = new Intent(MyTechnologyActivity.this,FindServiceActivity.class);
                        jumpActivity(intent);
                    }
                    break;
                }
            }
        });
    }
}
