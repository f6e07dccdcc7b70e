/*
 * Lists SpaceOrgModel entries for one space id in a grid, fetched either as investment cases or as
 * space organisations, and reacts to taps. initVariables reads the mode flag and the id. loadData
 * calls FetchOrg, which picks FetchInvestCase or FetchSpaceOrg by that flag, parses the reply and
 * appends it to m_orgList, the same list OrgAdapter reads. In invest mode a tap opens
 * InvestCaseActivity; otherwise it fills the detail panel owned by the host SpaceActivity, loads
 * the image and zooms the panel in. The host must be a BaseActivity for the fetch and a
 * SpaceActivity for the non-invest tap, because both are cast.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.SpaceOrgModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.MyGridView;
import cn.jalvira.viewModel.UtilModel;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SpaceOrgFragment extends BaseFragment {

    private MyGridView      m_gridViewOrg;
    private OrgAdapter      m_adapter;
    private List<SpaceOrgModel>
                            m_orgList;

    private String          m_szSpaceId;
    /**
     * True when the argument "invesr" is set; it chooses both the request FetchOrg sends and what
     * a tap does.
     */
    private boolean         m_bIsInvest;

    @Override
    protected void initVariables() {
        if (getArguments() != null)
            m_bIsInvest = getArguments().getBoolean("invesr", false);
        // The same id is sent to FetchInvestCase and to FetchSpaceOrg.
        m_szSpaceId = getArguments().getString("id");
        m_orgList = new ArrayList<>();
        m_adapter = new OrgAdapter(getActivity(), m_orgList);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_gridViewOrg = getViewById(R.id.gridview_org);
        /*为gridView填充数据*/
        m_gridViewOrg.setAdapter(m_adapter);

        m_gridViewOrg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (m_bIsInvest) {
                    SpaceOrgModel orgModel = m_orgList.get(position);
                    Intent it = new Intent(getActivity(), InvestCaseActivity.class);
                    it.putExtra("id", orgModel.m_szOrgId);
                    jumpActivity(it);
                } else {
                    // Non-invest mode writes straight into the host's public views, so it only
                    // works while this fragment sits in a SpaceActivity.
                    final SpaceActivity activity = (SpaceActivity)getActivity();

                    SpaceOrgModel orgModel = m_orgList.get(position);
                    activity.m_textOrgName.setText(orgModel.m_szOrgName);
                    // Without a phone number the phone row is removed from the layout rather than
                    // shown empty.
                    if (StringUtils.isEmpty(orgModel.m_szOrgMobile))
                        activity.m_textOrgMobile.setVisibility(View.GONE);
                    else {
                        activity.m_textOrgMobile.setVisibility(View.VISIBLE);
                        activity.m_textOrgMobile.setText("电话：" + orgModel.m_szOrgMobile);
                    }

                    // The progress dialog, the background layer and the image view are shown
                    // before the image loads; every loader callback except onLoadingStarted
                    // dismisses the dialog.
                    CMTool.progressDialogShow(getActivity(), "加载中...", true);
                    activity.findViewById(R.id.layout_background).setVisibility(View.VISIBLE);
                    activity.m_imageOrg.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.defaultImage(activity.m_imageOrg, orgModel.m_szOrgImg, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            CMTool.progressDialogDismiss();
                            // A failed image load still opens the panel, only with the image view
                            // hidden.
                            activity.m_imageOrg.setVisibility(View.GONE);
                            YoYo.with(Techniques.ZoomInUp).duration(700).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    // The panel becomes visible when the 700 ms zoom starts, not
                                    // before, so it first appears already animating.
                                    activity.findViewById(R.id.layout_space_org).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(activity.findViewById(R.id.layout_space_org));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            CMTool.progressDialogDismiss();
                            YoYo.with(Techniques.ZoomInUp).duration(700).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    activity.findViewById(R.id.layout_space_org).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(activity.findViewById(R.id.layout_space_org));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            CMTool.progressDialogDismiss();
                            // A cancelled load hides the background layer again and never shows
                            // the panel.
                            activity.findViewById(R.id.layout_background).setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {
        FetchOrg();
        // Called right after the request is issued, not in its callback; the empty and failure
        // states are set later when the callbacks toggle the grid and include_emptyview.
        updateSuccessView();
    }

    /**
     * 得到机构信息
     */
    private void FetchOrg() {
        Call<Object> call;
        if (m_bIsInvest)
            call = UtilHttpRequest.getIEntrepreneurResource().FetchInvestCase(m_szSpaceId);
        else
            call = UtilHttpRequest.getIEntrepreneurResource().FetchSpaceOrg(m_szSpaceId);
        UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                List<SpaceOrgModel> alist = SpaceOrgModel.parse(list);
                // Results are appended and the list is not cleared here, so each FetchOrg adds to
                // what the grid already holds.
                m_orgList.addAll(alist);
                m_adapter.notifyDataSetChanged();
                // An empty parse result swaps the grid for the empty view; any other result shows
                // the grid and hides the empty view.
                if (StringUtils.isEmpty(alist)) {
                    m_gridViewOrg.setVisibility(View.GONE);
                    getViewById(R.id.include_emptyview).setVisibility(View.VISIBLE);
                } else {
                    m_gridViewOrg.setVisibility(View.VISIBLE);
                    getViewById(R.id.include_emptyview).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Only a message equal to Cmd.HttpResultEmpty counts as no data and shows the
                // empty view; an empty message or any other error text keeps the grid visible with
                // whatever it already held.
                if (StringUtils.isEmpty(msg) || !Cmd.HttpResultEmpty.equals(msg)) {
                    m_gridViewOrg.setVisibility(View.VISIBLE);
                    getViewById(R.id.include_emptyview).setVisibility(View.GONE);
                } else {
                    m_gridViewOrg.setVisibility(View.GONE);
                    getViewById(R.id.include_emptyview).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_space_org;
    }

    /**
     * 机构适配器
     */
    public class OrgAdapter extends BaseAdapter {

        /**
         * Holds the fragment's m_orgList itself, as assigned in the constructor, so addAll plus
         * notifyDataSetChanged in FetchOrg is enough to refresh the grid.
         */
        private List<SpaceOrgModel> list;
        private LayoutInflater      layoutInflater;

        public OrgAdapter(Context context, List<SpaceOrgModel> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The position doubles as the id; no id is derived from the model.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells are inflated once and their child views cached in a ViewHolder tag;
            // recycled cells reuse that holder and only rebind data.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_gridview_space_org, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_mine);
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
                holder.service = (TextView) convertView.findViewById(R.id.text_service);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SpaceOrgModel orgModel = list.get(position);
            ImageLoaderUtil.defaultImage(holder.imageView, orgModel.m_szOrgImg);
            holder.name.setText(orgModel.m_szOrgName);
            holder.service.setText(orgModel.m_szOrgType);
            return convertView;
        }

        /**
         * Caches the three child views of item_gridview_space_org, so getView skips findViewById
         * on recycled cells.
         */
        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
            private TextView service;
        }
    }
}
