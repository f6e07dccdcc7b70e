/*
 * Shows one service need fetched by its uid and lets a logged-in user apply for it, favorite or
 * unfavorite it, contact the person who posted it, or share it. The need passed in the intent is
 * used only to choose which uid to fetch and to work out whether it has expired. The fetched copy
 * in m_entityDetail drives the views and every later action, so each click handler returns early
 * until it has arrived. The favorite flag m_bIsCollection starts from the fetched record, is
 * updated by the add and delete favorite calls, and is returned to the calling screen when the
 * user leaves through the cancel action.
 */
package cn.jalvira.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @func 需求详情
 */
public class ServerNeedDetailActivity extends BaseActivity {

    private TextView m_textRequestor;
    private TextView m_textServer;
    private TextView m_textPriceRequest;
    private TextView m_textDescribeSimple;
    private TextView m_textDescribeDetaile;

    private LinearLayout m_layoutSupply;
    private LinearLayout m_layoutFoot;

    private LinearLayout m_layoutMsg;
    private LinearLayout m_layoutEnter;

    private ServerNeedListEntity m_entity;
    /**
     * Holds the record returned by FetchFwtdemandId; it stays null until that request succeeds
     * with a non-empty list.
     */
    private ServerNeedListEntity m_entityDetail; //第二次请求的实体

    private MyApplication m_application;
    private String m_id = "";
    /**
     * Set once in initViews from the intent's need and checked before an application is allowed.
     */
    private boolean m_bIsExpireed;//是否过期
    /**
     * True when the current user has this need as a favorite; it picks the icon in updateFavorite
     * and decides whether a favorite click adds or deletes.
     */
    public boolean m_bIsCollection;
    private ImageView m_imageMsg;
    /**
     * When true, the uid to fetch comes from the "id" extra instead of the parcelable "item".
     */
    private boolean m_isCollect;
    /**
     * When true, the footer layout with the action buttons is hidden.
     */
    private boolean m_isGone;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_entity = (ServerNeedListEntity) getIntent().getParcelableExtra("item");
        m_id = getIntent().getStringExtra("id");
        m_isCollect = getIntent().getBooleanExtra("isCollect", false);
        m_isGone = getIntent().getBooleanExtra("isGone", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("需求详情");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_share);
        m_textRequestor = (TextView) findViewById(R.id.text_requestor);
        m_textServer = (TextView) findViewById(R.id.text_server);
        m_textPriceRequest = (TextView) findViewById(R.id.text_price_request);
        m_textDescribeSimple = (TextView) findViewById(R.id.text_describe_simple);
        m_textDescribeDetaile = (TextView) findViewById(R.id.text_describe_detaile);

        m_layoutSupply = (LinearLayout) findViewById(R.id.layout_supply);
        m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);
        m_layoutMsg = (LinearLayout) findViewById(R.id.layout_msg);
        m_imageMsg = (ImageView) findViewById(R.id.image_msg);
        m_layoutEnter = (LinearLayout) findViewById(R.id.layout_enter);

        if (m_entity != null) {
            // Converts the remaining milliseconds to whole days. Long division truncates toward
            // zero, so the result is negative only when the remaining time is at or below minus
            // one full day (86,400,000 ms); for example -90,000,000 gives -1 and marks the need
            // expired.
            long ulReslesTime = m_entity.m_ulResttime / (60 * 60 * 1000 * 24);
            if (ulReslesTime < 0) {
                m_bIsExpireed = true;
            } else {
                m_bIsExpireed = false;
            }
        }

        if (m_isGone) {
            m_layoutFoot.setVisibility(View.GONE);
        }

        // Applying requires, in this order: being logged in, being a service organization, the
        // need not being expired, the detail being loaded and the need belonging to another user;
        // only then is a confirmation dialog shown whose positive button sends the order.
        m_layoutSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    if (!m_application.m_bIsService) {
                        toast("您不是服务机构，不能申请该需求");
                        return;
                    }
                    if (m_bIsExpireed) {
                        toast("已截止，不能申请该需求");
                        return;
                    }
                    if (m_entityDetail == null) return;
                    // Both ids are turned into strings before comparing, so the check works
                    // whatever numeric types the two fields have.
                    if ((m_application.GetLocalUserID() + "").equals(m_entityDetail.m_ulUserid + "")) {
                        toast("不能申请自己的需求");
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ServerNeedDetailActivity.this);
                    builder.setTitle("确定申请该需求吗");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AddDemandOrder();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } else {
                    // The "mark" extra with value "login" is passed only from this button; the
                    // other login redirects here send no extras.
                    Intent intent = new Intent(ServerNeedDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });

        // Toggles the favorite state using the fetched record's uid; the share panel's own click
        // listener does the same.
        m_layoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(ServerNeedDetailActivity.this, LoginActvity.class));
                    return;
                }
                if (m_entityDetail == null) return;
                if (m_bIsCollection) {
                    DeleteFavorite(m_entityDetail.m_szUid);
                } else {
                    AddFavorite(m_entityDetail.m_szUid);
                }

            }
        });

        m_layoutEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(ServerNeedDetailActivity.this, LoginActvity.class));
                    return;
                }
                if (m_entityDetail == null) return;
                // Opens contact with the poster of the need, identified by the fetched record's
                // user id.
                CMTool.jumpContact(ServerNeedDetailActivity.this, m_entityDetail.m_ulUserid);
            }
        });

    }

    @Override
    public void action_Right1Image(View view) {
        InitMenuPopWindow();
    }

    @Override
    protected void loadData() {
        FetchFwtdemandId();
    }

    /**
     * 获取需求实体
     */
    public void FetchFwtdemandId() {
        // The id comes from the "id" extra when the screen was opened with isCollect, otherwise
        // from the uid of the parcelable item.
        String id = m_isCollect ? m_id : m_entity.m_szUid;
        UtilModel.FetchList(this, UtilHttpRequest.getIServerResource().
                        FetchFwtdemandId(id, m_application.m_szSessionId),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList arrayList) {
                        // The success view is shown before parsing, so an empty result leaves the
                        // views with their layout defaults and m_entityDetail still null.
                        updateSuccessView();
                        List<ServerNeedListEntity> lists = ServerNeedListEntity.parse(arrayList);
                        if (StringUtils.isEmpty(lists)) return;
                        m_entityDetail = lists.get(0);
                        setData();
                    }

                    @Override
                    public void onFailure(String result) {
                        updateSuccessView();
                        // Failures end the screen: a result equal to Cmd.HttpResultEmpty shows an
                        // empty-data message, and any other result, null included, reports that
                        // the need does not exist.
                        if (result != null && result.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                            toast("获取数据为空");
                            finish();
                        } else {
                            toast("该需求不存在");
                            finish();
                        }
                    }
                });

    }

    /**
     * 设置数据
     */
    private void setData() {
        if (m_entityDetail == null) return;
        m_textRequestor.setText(m_entityDetail.m_szEnterprisename);
        // The service text shows the first category alone, or both categories joined with a
        // full-width colon when a second category is present.
        if (StringUtils.isEmpty(m_entityDetail.m_szKind2)) {
            m_textServer.setText(m_entityDetail.m_szKind1);
        } else {
            m_textServer.setText(m_entityDetail.m_szKind1 + "：" + m_entityDetail.m_szKind2);
        }

        m_textPriceRequest.setText("￥" + StringUtils.getFormatDouble(m_entityDetail.m_szPrice));
        m_textDescribeSimple.setText(m_entityDetail.m_szTitle);
        m_textDescribeDetaile.setText(m_entityDetail.m_szContent);

        // Only the exact string "1" counts as already favorited; any other value, null included,
        // shows the icon as not collected.
        m_bIsCollection = "1".equals(m_entityDetail.m_szIsCollection);
        updateFavorite();
    }

    /**
     * 收藏
     */
    private void AddFavorite(String id) {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
            return;
        }

        // Both "ok" and "exist" mark the need as favorited and refresh the icon. Other replies and
        // request failures leave the state unchanged.
        UtilModel.FetchMap(this, UtilHttpRequest.getIServerResource().
                        AddFavorite(id, "demand", m_application.m_szSessionId),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> data) {
                        if (data != null) {
                            String result = data.get("ret");
                            if (result.equals("ok")) {
                                toast("收藏成功");
                                m_bIsCollection = true;
                                updateFavorite();
                            } else if (result.equals("exist")) {//已经收藏
                                toast("已经收藏");
                                m_bIsCollection = true;
                                updateFavorite();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                    }
                });
    }

    /**
     * Sets the favorite icon from m_bIsCollection; call it after every change to that flag so the
     * icon matches.
     */
    public void updateFavorite() {
        if (m_bIsCollection) {
            m_imageMsg.setImageResource(R.mipmap.icon_collect_true);
        } else {
            m_imageMsg.setImageResource(R.mipmap.icon_collect);
        }
    }

    /**
     * 申请需求
     */
    public void AddDemandOrder() {
        if (m_entityDetail == null) {
            toast("申请失败");
            return;
        }

        // The order is sent with the poster's user id and the need's uid. The reply "ok" or
        // "exist" opens a dialog whose button goes to MyServerOrderActivity with type "3", "deal"
        // opens a dialog that only closes, and any other reply shows a failure toast.
        UtilModel.FetchMap(this, UtilHttpRequest.getIServerResource().
                AddDemandOrder(m_application.m_szSessionId, m_entityDetail.m_ulUserid + "", m_entityDetail.m_szUid), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String result = map.get("ret");
                    if (result.equals("ok")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ServerNeedDetailActivity.this);
                        builder.setMessage("申请成功，请到我的服务通-我申请的需求订单中查看");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ServerNeedDetailActivity.this,
                                        MyServerOrderActivity.class);
                                intent.putExtra("type", "3");
                                jumpActivity(intent);
                            }
                        });
                        builder.create();
                        builder.show();
                    } else if (result.equals("deal")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ServerNeedDetailActivity.this);
                        builder.setMessage("需求已经完成，申请无效，谢谢！");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create();
                        builder.show();
                    } else if (result.equals("exist")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ServerNeedDetailActivity.this);
                        builder.setMessage("已经申请，请到我的服务通-我申请的需求订单中查看");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ServerNeedDetailActivity.this,
                                        MyServerOrderActivity.class);
                                intent.putExtra("type", "3");
                                jumpActivity(intent);
                            }
                        });
                        builder.create();
                        builder.show();
                    } else {
                        toast("申请失败");
                    }
                }
            }

            @Override
            public void onFailure(String result) {
            }
        });

    }

    /**
     * 取消收藏
     */
    private void DeleteFavorite(String szId) {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
            return;
        }

        // Only an "ok" reply clears the favorite flag; any other reply or a failure keeps the icon
        // as it was.
        UtilModel.FetchMap(this,
                UtilHttpRequest.getIServerResource().DeleteFavorite(szId, m_application.m_szSessionId),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> data) {
                        if (data != null) {
                            String result = data.get("ret");
                            if (result.equals("ok")) {
                                m_bIsCollection = false;
                                updateFavorite();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                    }
                });
    }

    /**
     * Returns the current favorite state under "m_bIsCollection" with RESULT_OK, so the calling
     * screen can update its own copy before this screen closes.
     */
    @Override
    public void onBtnCancel() {
        Intent i = new Intent();
        i.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, i);
        super.onBtnCancel();
    }

    private void InitMenuPopWindow() {
        if (m_entityDetail == null) return;
        // The share address is built from the fetched need's uid, and the share panel gets the
        // need's title and content together with a listener that toggles the favorite.
        String szReq = "http://fw.servicehub.example/Demand/Detail/?id=" + m_entityDetail.m_szUid;
        CMTool.showShare(m_entityDetail.m_szTitle, szReq,
                m_entityDetail.m_szContent, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!m_application.IsLogin()) {
                            jumpActivity(new Intent(ServerNeedDetailActivity.this, LoginActvity.class));
                            return;
                        }
                        if (m_bIsCollection) {
                            DeleteFavorite(m_entityDetail.m_szUid);
                        } else {
                            AddFavorite(m_entityDetail.m_szUid);
                        }
                    }
                }, null, null, "");
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_need_detail;
    }

}
