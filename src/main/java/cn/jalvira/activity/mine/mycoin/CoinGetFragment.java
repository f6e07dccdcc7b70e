/*
 * Shows a fixed list of ways to earn points, plus a fixed daily-login row above it. initVariables
 * builds the rows from five parallel arrays into CoinModel objects and creates the adapter.
 * initViews then hands that adapter to the list, so it relies on initVariables having run first.
 * In each row, tapping the action text sends a logged-out user to login. Otherwise the text label
 * decides the target screen, and the invite path first goes through a contacts-permission request.
 * loadData only switches to the success view, because every row is built locally.
 */
package cn.jalvira.activity.mine.mycoin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.add.ContactRecommendActivity;
import cn.jalvira.activity.homePage.meeting.MeetingActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.VoteActivity;
import cn.jalvira.activity.mine.mytechnology.MyTechnologyActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.model.CoinModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.view.MyListView;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class CoinGetFragment extends BaseFragment {

    private MyListView m_listviewCoins;
    private CoinGetFragmentAdapter m_adapter;
    private List<CoinModel> m_list;
    /**
     * Holds only the most recently built row; each row is already stored in m_list.
     */
    private CoinModel m_model;
    private TextView m_loginAdd;
    private TextView m_textIntegralAdd;
    private ScrollView m_scroll;
    private MyApplication m_application;
    /**
     * These five arrays are parallel: index i across all of them makes one row. The loop runs to
     * m_img.length, so every other array needs at least that many entries (three here).
     */
    private int[] m_img = new int[]{R.mipmap.icon_getcoin_release, R.mipmap.icon_getcoin_signup, R.mipmap.icon_getcoin_invite};
    private String[] m_source = new String[]{"发布技术供应获得积分", "报名参会获得积分", "邀请好友获得积分"};
    private String[] m_add = new String[]{"+30", "+30", "+30"};
    private String[] m_notes = new String[]{"每发布一项可获得30分", "报名参会即可获得积分", "邀请手机通讯录中的好友"};
    /**
     * These labels double as dispatch keys in the row click handler, so changing a label's text
     * also changes where its tap goes.
     */
    private String[] m_goto = new String[]{"去发布", "去报名", "去邀请"};


    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listviewCoins = getViewById(R.id.list_coin_get);
        // m_adapter must already exist here, because it is created in initVariables.
        m_listviewCoins.setAdapter(m_adapter);
        m_loginAdd = getViewById(R.id.text_loginadd);
        m_textIntegralAdd = getViewById(R.id.text_integral_add);
        //登录获取积分
        m_loginAdd.setText("每天登陆获得积分");
        m_textIntegralAdd.setText("+3");
        //实现scrollview最顶端
        m_listviewCoins.setFocusable(false);
        m_scroll = (ScrollView) getViewById(R.id.my_scrollview);
        m_scroll.smoothScrollTo(0, 0);


        m_listviewCoins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }


    @Override
    protected void initVariables() {
        // The click handler reads this to check login state.
        m_application = (MyApplication) getActivity().getApplication();
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        m_adapter = new CoinGetFragmentAdapter((BaseActivity) getActivity());

        m_list = new ArrayList<CoinModel>();
        //设置list数据
        for (int i = 0; i < m_img.length; i++) {
            // Example for i = 0: the release icon, "发布技术供应获得积分", the note, "去发布" and "+30" become
            // the first row.
            int img = m_img[i];
            String source = m_source[i];
            String notes = m_notes[i];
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
        return R.layout.fragment_coinget_list;
    }

    /**
     * A non-static inner class, so it reads the fragment's m_list and m_application directly
     * instead of taking them as arguments.
     */
    public class CoinGetFragmentAdapter extends BaseAdapter {


        public ViewHolder holder;
        public LayoutInflater inflater;
        public BaseActivity context;

        public class ViewHolder {
            public ImageView mImg;
            public TextView mSource;
            public TextView mtextIntegralAdd;
            public TextView mNote;
            public TextView mGoto;

        }


        public CoinGetFragmentAdapter(BaseActivity m_myCoin) {
            this.context = m_myCoin;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public int getCount() {
            // The row count follows m_list, which is three with the current arrays.
            return m_list.size();
        }

        @Override
        public Object getItem(int i) {
            // getView reads m_list by position itself, so it does not go through getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int mposition, View view, ViewGroup viewGroup) {
            // A fresh holder is made on every call, but it is replaced by the tagged holder when a
            // recycled view arrives. The shared holder field is meaningful only inside the current
            // call.
            holder = new ViewHolder();
            if (view == null) {
                // The row is inflated with a null parent, so the root's layout params from the
                // item XML are not applied against the list.
                view = LayoutInflater.from(this.context).inflate(
                        R.layout.list_coinget_item, null);
                holder.mImg = (ImageView) view.findViewById(R.id.img_flag);
                holder.mSource = (TextView) view.findViewById(R.id.text_source);
                holder.mtextIntegralAdd = (TextView) view.findViewById(R.id.text_integral_add);
                holder.mNote = (TextView) view.findViewById(R.id.text_notes);
                holder.mGoto = (TextView) view.findViewById(R.id.text_goto);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every field is rebound on each call, so a recycled view never shows the previous
            // row's data.
            holder.mImg.setImageResource(m_list.get(mposition).m_imge);
            holder.mNote.setText(m_list.get(mposition).m_notes);
            holder.mSource.setText(m_list.get(mposition).m_flagSource);
            holder.mtextIntegralAdd.setText(m_list.get(mposition).m_add);
            holder.mGoto.setText(m_list.get(mposition).m_flagGoto);


            // The listener is set again on every bind so that it captures the current mposition
            // rather than the one from the view's earlier use.
            holder.mGoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The login check comes before dispatch, so a logged-out user never reaches
                    // any target screen.
                    if (!m_application.IsLogin()) {
                        jumpActivity(new Intent(context, LoginActvity.class));
                        return;
                    }
                    // Dispatch compares the row's label text, so it must match the strings in
                    // m_goto exactly.
                    if (m_list.get(mposition).m_flagGoto.equals("去发布")) {
                        jumpActivity(new Intent(getActivity(),
                                MyTechnologyActivity.class));
                    } else if (m_list.get(mposition).m_flagGoto.equals("去报名")) {
                        jumpActivity(new Intent(getActivity(),
                                MeetingActivity.class));
                    } else if (m_list.get(mposition).m_flagGoto.equals("去填写")) {
                        jumpActivity(new Intent(getActivity(),
                                VoteActivity.class));
                    } else if (m_list.get(mposition).m_flagGoto.equals("去邀请")) {
                        // Both callbacks re-check READ_CONTACTS themselves. If it is granted they
                        // open the contact screen. If it is permanently denied they show a dialog
                        // that leads to settings. Otherwise they only show a toast.
                        PermissionRequest.getPermissionUtil().requestContact(getActivity(), new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessful(List grantedPermissions) {
                                if(AndPermission.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS)){
                                    jumpActivity(new Intent(getActivity(), ContactRecommendActivity.class));
                                }else if(grantedPermissions !=null && AndPermission.hasAlwaysDeniedPermission(CoinGetFragment.this,grantedPermissions)){
                                    AndPermission.defaultSettingDialog(getActivity())
                                            .setTitle("权限申请失败")
                                            .setMessage("您拒绝了读取联系人的权限,无法邀请好友,请开启读取联系人权限!")
                                            .setPositiveButton("去设置").show();
                                }else {
                                    CMTool.toast("您拒绝了读取联系人的权限");
                                }
                            }

                            @Override
                            public void onFailure(List deniedPermissions) {
                                if(AndPermission.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS)){
                                    jumpActivity(new Intent(getActivity(), ContactRecommendActivity.class));
                                }else if(deniedPermissions !=null && AndPermission.hasAlwaysDeniedPermission(getActivity(),deniedPermissions)){
                                    AndPermission.defaultSettingDialog(getActivity())
                                            .setTitle("权限申请失败")
                                            .setMessage("您拒绝了读取联系人的权限,无法邀请好友,请开启读取联系人权限!")
                                            .setPositiveButton("去设置").show();
                                }else {
                                    CMTool.toast("您拒绝了读取联系人的权限");
                                }
                            }
                        });

                    }
                }
            });
            return view;
        }
    }
}
