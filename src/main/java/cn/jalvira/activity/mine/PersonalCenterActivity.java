/*
 * Shows the signed-in user's "Mine" page: a pull-to-zoom header with account details, points and
 * balance, above a list of shortcut rows that open other screens. initVariables registers the
 * activity for server packets, initViews builds the layouts and wires every click, and loadData
 * runs on each resume to redraw the login state. For a signed-in user, loadData also requests
 * points and balance over HTTP. Incoming user-info packets, activity results and a MyWealth event
 * redraw parts of the page through the shared fields, and onDestroy removes the packet listener.
 */
package cn.jalvira.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.FeedbackWebActivity;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.homePage.cloud.FileCloudActivity;
import cn.jalvira.activity.homePage.collect.MyCollectActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.info.SetUserInfoActivity;
import cn.jalvira.activity.mine.mycoin.MyCoinActivity;
import cn.jalvira.activity.mine.wealth.MyWealthActivity;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseActivity1;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICoinResource;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IMyWealth;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.GridItemTool;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.JiFenUpListEntity;
import cn.jalvira.model.MyWealth;
import cn.jalvira.model.MyWealthEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.RoundImageView;
import cn.jalvira.viewModel.MyWealthViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.google.zxing.WriterException;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Receives server packets through IPacketNotify once initVariables adds it to the application's
 * listener list. onDestroy removes it again, so both steps must stay paired.
 */
public class PersonalCenterActivity extends BaseActivity1 implements IPacketNotify {


    private LinearLayout mNotice, mFile, mOnline, mCollect, mFeedback, mSetting, mProblems;
    private RoundImageView m_imageHead;
    private TextView m_textAccount;
    private TextView m_textNickname;
    private TextView m_textRealName;
    private TextView m_textCoin, mAuth;
    private ImsUserInfo m_imsUserInfo;
    private MyApplication m_application;
    private ImageView m_imageScan;
    /**
     * Set while the QR-code dialog is open, so repeated taps on the scan icon do not stack
     * dialogs. It is cleared on dismiss, or early when no local user info exists.
     */
    private boolean m_bIsShowScan = false;
    private TextView m_textMoney;
    /**
     * Last known balance. FetchMoney and the MyWealth event both write it, and the money row
     * passes it on to the wallet screen.
     */
    private double m_dMyMoney;
    private LinearLayout m_layoutMoney;
    private LinearLayout m_layoutCoin;
    /**
     * Points records from ShowJifen. It starts as an empty list in initVariables, so the coin
     * row's emptiness check works before any response arrives. Only index 0 is ever read.
     */
    private List<JiFenUpListEntity> m_list;
    private LinearLayout m_layoutLoginNo;
    private LinearLayout m_layoutLogin;
    private ImageView m_personalInformation;
    private View m_headerView, m_contentView;
    private PullToZoomScrollViewEx m_dampview;
    private ImageView m_imageview;
    /**
     * Any callback from this listener, whatever its type, data or position, reloads the whole page
     * through loadData.
     */
    private ICustomListener customListener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object data, int position) {
            loadData();
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_personal_centers;
    }

    /**
     * The header and content views must already be inflated, since they are handed to the scroll
     * view here. The image view becomes the zoomable banner, and the header's layout params are
     * set before the content view is attached.
     */
    private void loadViewForPullToZoomScrollView(PullToZoomScrollViewEx scrollView) {
        View headView = LayoutInflater.from(this).inflate(R.layout.head_zoom_view, null, false);
        m_imageview = (ImageView)headView.findViewById(R.id.image_bander);
        m_imageview.setImageResource(R.mipmap.image_last);
        scrollView.setZoomView(headView);
        scrollView.setHeaderView(m_headerView);
        setPullToZoomViewLayoutParams(scrollView);
        scrollView.setScrollContentView(m_contentView);

    }

    /**
     * 设置PullToZoomView高度：屏幕宽度 × 210dp
     */
    private void setPullToZoomViewLayoutParams(PullToZoomScrollViewEx scrollView) {
        // The header is as wide as the screen in pixels and as tall as 210dp converted to pixels.
        // On a screen 1080 pixels wide, the header is 1080 pixels wide with a fixed dp-based
        // height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, CMTool.dip2px(210));
        scrollView.setHeaderLayoutParams(headerParams);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The title text is set, but the title bar is hidden because the zoom header takes its
        // place.
        setTitle("我的");
        m_layoutTitle.setVisibility(View.GONE);

        // Both layouts must be inflated before loadViewForPullToZoomScrollView runs. Otherwise the
        // scroll view would receive null header and content views.
        m_headerView = LayoutInflater.from(this).inflate(R.layout.mine_header_view, null);
        m_contentView = LayoutInflater.from(this).inflate(R.layout.activity_personal_center, null);
        // The header layout holds two alternative blocks, one for logged-out users and one for
        // logged-in users. loadData and onActivityResult decide which of the two is visible.
        m_layoutLoginNo = (LinearLayout)getViewById(m_headerView, R.id.layout_login_no);
        m_layoutLogin = (LinearLayout)getViewById(m_headerView, R.id.layout_login);


        m_dampview = (PullToZoomScrollViewEx) getViewById(R.id.dampview);
        loadViewForPullToZoomScrollView(m_dampview);
        m_personalInformation = (ImageView)getViewById(m_headerView, R.id.person_information);
        m_imageHead = (RoundImageView) getViewById(m_headerView, R.id.image_head);
        m_textAccount = (TextView) getViewById(m_headerView, R.id.text_account);
        m_textNickname = (TextView) getViewById(m_headerView, R.id.text_nickname);
        m_textRealName = (TextView) getViewById(m_headerView, R.id.text_real_name);
        m_textMoney = (TextView) getViewById(m_headerView, R.id.text_money);
        m_textCoin = (TextView) getViewById(m_headerView, R.id.text_coin);

        m_imageScan = (ImageView)getViewById(m_headerView, R.id.image_scan);
        m_layoutMoney = (LinearLayout)getViewById(m_headerView, R.id.layout_money);
        m_layoutCoin = (LinearLayout)getViewById(m_headerView, R.id.layout_coin);
        // The shortcut rows and the certification button come from the content layout, not from
        // the header.
        mNotice = (LinearLayout) getViewById(m_contentView,R.id.layout_notice);
        mFile = (LinearLayout) getViewById(m_contentView,R.id.layout_file);
        mOnline = (LinearLayout) getViewById(m_contentView,R.id.layout_online);
        mCollect = (LinearLayout) getViewById(m_contentView,R.id.layout_collect);
        mFeedback = (LinearLayout) getViewById(m_contentView,R.id.layout_feedback);
        mSetting = (LinearLayout) getViewById(m_contentView,R.id.layout_setting);
        mProblems = (LinearLayout) getViewById(m_contentView,R.id.layout_business_problems);
        mAuth = (TextView) getViewById(m_contentView,R.id.auth);

        m_headerView.setFocusable(true);
        // Opens login for a result with request code 1000. onActivityResult matches that code with
        // RESULT_OK and switches the header to the logged-in block.
        m_layoutLoginNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PersonalCenterActivity.this, LoginActvity.class);
                startActivityForResult(intent, 1000);
            }
        });

        m_layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // A logged-in user goes to the profile editor. Anyone else goes to the login screen with
        // mark "login", the same extra that IsLogin sends.
        m_personalInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(m_application.IsLogin())
                {
                    jumpActivity(new Intent(PersonalCenterActivity.this, SetUserInfoActivity.class));
                }
                else
                {
                    Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });


        // Only logged-out users react to a tap on the avatar, which takes them to login. For a
        // logged-in user the tap does nothing.
        m_imageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!m_application.IsLogin())
                {
                    Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        m_layoutMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // IsLogin() already redirects to login when needed. A logged-in tap opens the
                // wallet with the balance shown here.
                if (!IsLogin())
                {
                    return;
                }
                Intent intent = new Intent(PersonalCenterActivity.this, MyWealthActivity.class);
                intent.putExtra("mymoney", m_dMyMoney);
                jumpActivity(intent);
            }
        });

        // Needs both a login and at least one points record from ShowJifen. The first record
        // supplies four score totals to the coin screen; if no response has arrived yet, the tap
        // is ignored.
        m_layoutCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!IsLogin())
                {
                    return;
                }

                if(!StringUtils.isEmpty(m_list)) {
                    Intent intent = new Intent(PersonalCenterActivity.this, MyCoinActivity.class);
                    intent.putExtra("sumscore", m_list.get(0).m_szSumScore);
                    intent.putExtra("addscore", m_list.get(0).m_szAddscore);
                    intent.putExtra("reducescore", m_list.get(0).m_szReducescore);
                    intent.putExtra("logincount", m_list.get(0).m_szLogincount);
                    jumpActivity(intent);
                }
            }
        });
        m_imageScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a dialog with the user's card and a QR code. The flag stays true until
                // the dialog is dismissed.
                if (!m_bIsShowScan)
                {
                    m_bIsShowScan = true;
                    //inflate一个view进来
                    View view1 = LayoutInflater.from(PersonalCenterActivity.this).inflate(R.layout.scan_dialog, null);
                    ImageView imageScan = (ImageView) getViewById(view1, R.id.image_scan);
                    RoundImageView roundImageView = (RoundImageView) getViewById(view1, R.id.view_header);
                    TextView textAccount = (TextView) getViewById(view1, R.id.text_account);
                    TextView textNickname = (TextView) getViewById(view1, R.id.text_nickname);
                    TextView textRealName = (TextView) getViewById(view1, R.id.text_real_name);
                    // User info is re-read on each opening, so the card shows current data, not
                    // data cached from an earlier load.
                    m_imsUserInfo = m_application.GetLocalUserInfo();
                    if (m_imsUserInfo != null)
                    {
                        ImageLoaderUtil.setHeader(roundImageView, m_imsUserInfo);
                        textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                        textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                        textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
                    }

                    // No dialog appears without local user info. The flag is reset here, otherwise
                    // the scan icon would stay dead until the next dismiss.
                    if (m_imsUserInfo == null)
                    {
                        m_bIsShowScan = false;
                        return;
                    }

                    // 二维码图片已缓存则直接读取，否则生成并保存
                    String szFilePath = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", m_application.GetLocalUserID(), m_imsUserInfo.m_ulUserID, "scan");
                    if (new File(szFilePath).exists()) {
                        imageScan.setImageBitmap(BitmapFactory.decodeFile(szFilePath));
                    }
                    else{
                        // The QR code encodes a URL ending in the user ID, and it is saved so
                        // later openings use the cached file. On a WriterException only the stack
                        // trace is printed, and the dialog still opens with an empty image.
                        try {
                            Bitmap m_zxingBitmap = CMTool.Create2DCode(PersonalCenterActivity.this, "http://app.qrhost.example/?userid=" + m_imsUserInfo.m_ulUserID);
                            CMTool.saveUserBitmap(m_zxingBitmap, m_imsUserInfo.m_ulUserID);

                            imageScan.setImageBitmap(m_zxingBitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }

                    // The custom view is set on the dialog window after show(), so it replaces the
                    // default content of the AlertDialog. Tapping outside the dialog, or pressing
                    // back, dismisses it and resets the scan flag.
                    AlertDialog dialog = new AlertDialog.Builder(PersonalCenterActivity.this).create();
                    dialog.show();//显示对话框
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_bIsShowScan = false;
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    Window window = dialog.getWindow();

                    window.setContentView(view1);
                }
            }
        });
        mAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web page chosen by certification state. A stored "0" sends the user to
                // the company-info page and any other value to the registration page. When
                // m_imsUserInfo is null, the registration page is used whatever the setting says.
                if (!IsLogin())
                {
                    return;
                }
                Intent intent = new Intent(PersonalCenterActivity.this, MainWebActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("showShare", false);
                if (m_imsUserInfo != null)
                {
                    // The default "1" means a missing setting counts as uncertified.
                    String isCompannyInfo = SetMgr.GetString("user_certification", "1");
                    if (isCompannyInfo.equals("0"))
                    {
                        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/companyInfo?username=" + SetMgr.GetString("user_name", ""));

                    }
                    else
                    {
                        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
                    }
                }
                else
                {
                    intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
                }
                jumpActivity(intent);   //进入企业认证
            }
        });
        mNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                jumpActivity(new Intent(PersonalCenterActivity.this, SelectMemberActivity.class));
            }
        });
        mFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                jumpActivity(new Intent(PersonalCenterActivity.this, FileCloudActivity.class));
            }
        });
        mOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a contact chat with the user ID held in Cmd.OnlineUserId.
                CMTool.jumpContact(PersonalCenterActivity.this, Cmd.OnlineUserId);
            }
        });
        mFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalCenterActivity.this, FeedbackWebActivity.class);
                intent.putExtra("weburl", "https://support.qq.com/products/YOUR_PRODUCT_ID");
                intent.putExtra("title", "意见反馈");
                intent.putExtra("flag", "意见反馈");
                intent.putExtra("showShare", false);
                jumpActivity(intent);   // 进入意见反馈
            }
        });
        mCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!IsLogin())
                {
                    return;
                }

                Intent intent = new Intent(PersonalCenterActivity.this, MyCollectActivity.class);
                jumpActivity(intent);   //进入我的收藏
            }
        });
        // Opens settings for a result with request code 20. onActivityResult reacts to resultCode
        // 100 whatever the request code was.
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PersonalCenterActivity.this, MySettingActivity.class);   //进入设置
                startActivityForResult(intent,20);
                // getParent() must be non-null here and in jumpActivity. The activity is therefore
                // expected to run embedded in a parent activity that plays the slide transition.
                getParent().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
        // Only certified users, whose certification setting is "0", get the problem-list page.
        // Everyone else sees a toast and stays on this page.
        mProblems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!IsLogin())
                {
                    return;
                }

                String isCompannyInfo = SetMgr.GetString("user_certification", "1");
                if (isCompannyInfo.equals("0"))
                {
                    Intent intent = new Intent(PersonalCenterActivity.this, MainWebActivity.class);
                    intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toQyPrombleList?username=" + SetMgr.GetString("user_name", ""));
                    intent.putExtra("title", "详情");
                    intent.putExtra("showShare", false);
                    jumpActivity(intent);   //进入企业问题处理
                }
                else
                {
                    toast("您还未认证，无法查看此功能！");
                }
            }
        });
    }
    /**
     * A check with a side effect: when the user is not logged in, it opens the login screen with
     * mark "login" before returning false. Callers should just return on false and show nothing
     * else.
     */
    private boolean IsLogin() {
        if (!m_application.IsLogin())
        {
            Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            return false;
        }
        return true;
    }
    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    /**
     * Grid adapter over GridItemTool entries. Each entry supplies a label and a mipmap resource
     * name, and both are bound into rows inflated from resId.
     */
    public class TypeAdapter extends BaseAdapter {
        private Context context;
        private List<GridItemTool> list;
        private int resId;
        private LayoutInflater layoutInflater;
        public TypeAdapter(Context context, List<GridItemTool> list, int resId) {
            this.list = list;
            this.context = context;
            this.layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resId = resId;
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
            // The ID is just the position, so the adapter offers no stable IDs across changes to
            // the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Uses the view-holder pattern: a new row is inflated and tagged once, and a recycled
            // convertView reuses its tagged holder instead of repeating the findViewById lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(resId, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.img_mine);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.text_mine);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(list.get(position).getName());
            // The image is looked up by name among the app's mipmap resources. getIdentifier
            // returns 0 when no resource has that name.
            int imageId = getResources().getIdentifier(list.get(position)
                            .getImage(), "mipmap", getPackageName()
            );
            viewHolder.imageView.setImageResource(imageId);

            return convertView;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }

    /**
     * Runs before loadData reads m_application, so the application reference and the empty points
     * list are ready by then. Registering here is undone in onDestroy.
     */
    @Override
    protected void initVariables() {
        m_list = new ArrayList<JiFenUpListEntity>();
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
    }

    /**
     * The page reloads each time it comes back into view, so changes made on screens opened from
     * here (profile, login, settings) show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * User info is refreshed first, because updateMineUI reads m_imsUserInfo. The network fetches
     * run last, and their callbacks overwrite the zero labels later.
     */
    @Override
    protected void loadData() {
        m_imsUserInfo = m_application.GetLocalUserInfo();
        updateSuccessView();
        updateMineUI();
        if (m_application.IsLogin())
        {
            // Points and money are only requested while logged in. Logged-out users keep the
            // "0积分" and "0元" set by updateMineUI.
            ShowJifen();
            FetchMoney();
            // Shows the logged-in header block and hides the logged-out one. The else branch does
            // the opposite and resets the avatar to the default image.
            m_layoutLoginNo.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
        }
        else
        {
            ImageLoaderUtil.defaultImage(m_imageHead, "header", R.mipmap.mine_head);
            m_layoutLoginNo.setVisibility(View.VISIBLE);
            m_layoutLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Three cases. A logged-in user with user info gets name labels and a certification state. A
     * logged-in user without info, or a logged-out user, gets zero points, zero money and the
     * uncertified labels.
     */
    private void updateMineUI() {
        if (m_application.IsLogin())
        {
            if (m_imsUserInfo != null)
            {
                // Re-reads the info, so the method also works when called from packet handlers and
                // onActivityResult, not only from loadData. The avatar comes from the stored
                // user_header setting, with mine_head as fallback.
                m_imsUserInfo = m_application.GetLocalUserInfo();
                ImageLoaderUtil.defaultImage(m_imageHead, SetMgr.GetString("user_header", ""), R.mipmap.mine_head);
                m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
                // The same setting as the click handlers: "0" means certified and changes the card
                // text and the button label. Any other value, including the default "1", shows the
                // prompt to certify.
                String isCompannyInfo = SetMgr.GetString("user_certification", "1");
                if (isCompannyInfo.equals("0"))
                {
                    ((TextView)findViewById(R.id.text_auth_title)).setText("已通过认证");
                    ((TextView)findViewById(R.id.text_auth_content)).setText("您已通过企业认证");
                    mAuth.setText("查看详情");
                }
                else
                {
                    ((TextView)findViewById(R.id.text_auth_title)).setText("您还没有认证");
                    ((TextView)findViewById(R.id.text_auth_content)).setText("认证后将享受更多企业服务");
                    mAuth.setText("立即认证");
                }
            }
            else
            {
                // This branch leaves the account and name labels as they were, so a logged-in user
                // without info may still see older text.
                ImageLoaderUtil.defaultImage(m_imageHead, "header", R.mipmap.mine_head);
                m_textCoin.setText("0积分");
                m_textMoney.setText("0元");
                ((TextView)findViewById(R.id.text_auth_title)).setText("您还没有认证");
                ((TextView)findViewById(R.id.text_auth_content)).setText("认证后将享受更多企业服务");
                mAuth.setText("立即认证");
            }
        }
        else
        {
            m_textCoin.setText("0积分");
            m_textMoney.setText("0元");
            ((TextView)findViewById(R.id.text_auth_title)).setText("您还没有认证");
            ((TextView)findViewById(R.id.text_auth_content)).setText("认证后将享受更多企业服务");
            mAuth.setText("立即认证");
        }
    }

    /**
     * Sorts packets by namespace, then by command. Only three commands in the XNS_IM namespace
     * change this page; the rest are ignored.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket cmd) {
        String xns = cmd.GetXns();
        String nCmd = cmd.GetCmd();
        if (xns.equals("XNS_DEPART")) {
            if (nCmd.equals("DEPART_ITEM")) {
                // 部门数据在此页面不处理
            }
        } else if (xns.equals("XNS_IM")) {
            if (nCmd.equals("SET_USERINFO")) {
                OnSetUserInfo(cmd);
            } else if (nCmd.equals("SET_PICTURE")) {
                // Redraws the avatar from the cached m_imsUserInfo without re-reading it, so the
                // image reflects the info as of the last load.
                ImageLoaderUtil.setHeader(m_imageHead, m_imsUserInfo);
            } else if (nCmd.equals("UPDATE_USER_STATUS")) {
                OnUpdateUserStatus(cmd);
            }
        }
    }

    /**
     * Reacts only when the status packet comes from the local user. Status changes of other users
     * leave the page alone.
     */
    private void OnUpdateUserStatus(CmdPacket cmd) {
        long ulUserID = cmd.GetFromUID();
        if (ulUserID == m_application.GetLocalUserID())
        {
            updateMineUI();
        }
    }

    /**
     * Decodes the packet into a fresh ImsUserInfo only to read its user ID. The page then redraws
     * from the local store, not from the decoded object.
     */
    private void OnSetUserInfo(CmdPacket cmd) {
        ImsUserInfo imsUserInfo = new ImsUserInfo();
        m_application.m_IMCImpl.PopCmdPacketToUserInfo(cmd, imsUserInfo);
        if (imsUserInfo.m_ulUserID == m_application.GetLocalUserID()) {
            updateMineUI();
        }
    }


    /**
     * The null guard covers an activity destroyed before initVariables set m_application.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_application != null) {
            m_application.RemovePacketNotifyListener(this);
        }
    }

    /**
     * resultCode 100, returned for any request, reloads the page and posts a "logout"
     * EventBaseModel for other subscribers. Request code 1000 with RESULT_OK comes from the login
     * flow and shows the logged-in header without a full reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 100)
        {
            loadData();
            EventBus.getDefault().post(new EventBaseModel("logout"));
        }

        if(requestCode == 1000 && resultCode == RESULT_OK){
            m_layoutLoginNo.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
            updateMineUI();

        }
    }

    /**
     * Requests the points summary with the session ID. No BaseActivity is passed, and the parsed
     * list replaces m_list. A record with sum score "120" shows "120积分", a null sum shows "0积分",
     * and on failure the label keeps its value.
     */
    private void ShowJifen() {
        ICoinResource iCoinResource = UtilHttpRequest.getICoinResource();
        Call<Object> call = iCoinResource.GetCoinShow(MyApplication.m_szSessionId);
        UtilModel.FetchList((BaseActivity)null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                m_list = JiFenUpListEntity.parse(jsonArray);
                if (!StringUtils.isEmpty(m_list)) {
                    m_textCoin.setText(m_list.get(0).m_szSumScore == null ? "0积分" : m_list.get(0).m_szSumScore + "积分");
                }
            }

            @Override
            public void onFailure(String err) {

            }
        });
    }

    /**
     * EventBus handler for balance updates posted elsewhere. It formats with two decimals and at
     * least one integer digit, so 12.5 shows as "12.50元" and 0.5 as "0.50元".
     */
    @Subscribe
    public void onEventMainThread(MyWealth myWealth) {
       m_dMyMoney = myWealth.wealth;
        DecimalFormat df = new DecimalFormat("######0.00");
        m_textMoney.setText(df.format(m_dMyMoney) + "元");
    }


    /**
     * Requests the balance with the session ID and, like ShowJifen, passes no BaseActivity. Only
     * the sum of the first entry is used, formatted the same way as the MyWealth event.
     */
    private void FetchMoney() {
        IMyWealth iMyWealth = UtilHttpRequest.getIMyWealth();
        Call<Object> call = iMyWealth.FetchMyMoney(MyApplication.m_szSessionId);
        MyWealthViewModel.FetchMyMoney((BaseActivity)null, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List myWelth) {
                if (!StringUtils.isEmpty(myWelth))
                {
                    // The raw list is copied into a typed list, so its first element can be read
                    // as a MyWealthEntity.
                    ArrayList<MyWealthEntity> myWealthEntities = new ArrayList<>();
                    myWealthEntities.addAll(myWelth);
                    m_dMyMoney = myWealthEntities.get(0).sum;
                    DecimalFormat df = new DecimalFormat("######0.00");
                    m_textMoney.setText(df.format(m_dMyMoney) + "元");
                }

            }


            // No failure, including an HttpResultEmpty error, changes the label, so the last shown
            // amount, or "0元" from updateMineUI, stays.
            @Override
            public void onFailure(String err) {
                if (err != null)
                {
                    if (err.equals(Cmd.HttpResultEmpty))
                    {

                    }
                }
            }
        });
    }
}
