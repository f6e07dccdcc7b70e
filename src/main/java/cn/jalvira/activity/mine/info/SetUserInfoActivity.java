/*
 * Shows and edits the signed-in user's profile: nickname, real name, gender, region, address,
 * phones, email, theme, avatar and a personal scan code. Field rows open other editing screens,
 * and onResume re-reads the application's cached local user so their edits show on return. The
 * activity registers with the application as a packet listener and redraws when user-info, picture
 * or header-photo packets arrive. Avatar changes go through a chain of activity results: a
 * default-image choice is sent to the server, while a gallery or camera image goes through the
 * crop screen, is saved locally, is announced as a header-photo packet and is uploaded. m_flag and
 * m_szBigPath carry state from the crop result to later header-photo packets.
 */
package cn.jalvira.activity.mine.info;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.interfaces.IUserResource;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.UploadFileUtil;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.dealhead.CropImageActivity;
import cn.jalvira.view.dealhead.ModifyAvatarDialog;
import cn.jalvira.viewModel.UtilModel;

import com.google.zxing.WriterException;
import com.yanzhenjie.permission.AndPermission;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Lives between initVariables, which registers it as a packet listener, and onDestroy, which
 * unregisters it; OnC2SReceivedPacket is the entry point for those notifications.
 */
public class SetUserInfoActivity extends BaseActivity implements IPacketNotify {

    // 显示设置文本
    private TextView m_TextNickname;

    private TextView m_TextRealname;
    private TextView m_TextGender;
    private TextView m_TextLocation;
    private TextView m_TextAddress;
    private TextView m_TextTelephone;
    private TextView m_TextCellphone;
    private TextView m_TextEmail;
    private TextView m_textTheme;
    private ImageView m_headerView;

    /**
     * Application singleton, set in initVariables; it supplies the local user, the local user id
     * and packet dispatch for every handler below.
     */
    private MyApplication m_application;
    /**
     * Snapshot of the local user taken by UpdateUserInfo; it can be null when the application has
     * no local user, so click handlers check it before use.
     */
    private ImsUserInfo m_userInfo;
    private RelativeLayout m_layoutScan;


    private RelativeLayout m_layoutNicknameSet;
    // 设置真实姓名
    private RelativeLayout m_layoutRealnameSet;
    // 设置性别
    private RelativeLayout m_layoutGenderSet;
    // 设置地址
    private RelativeLayout m_layoutLocationSet;
    // 设置住址
    private RelativeLayout m_layoutAddressSet;
    // 设置电话
    private RelativeLayout m_layoutTelephoneSet;
    // 设置手机
    private RelativeLayout m_layoutCellphoneSet;
    // 设置电子邮件
    private RelativeLayout m_layoutEmailSet;

    private RelativeLayout m_layoutThemeSet;
    private RelativeLayout m_layoutHeaderViewSet;

    public static final String IMAGE_PATH = CMTool.PIC_DIR; // 图片根目录
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; all values
     * differ, so each result reaches exactly one branch.
     */
    private static final int FLAG_CHOOSE_DEFAULT = 4; // 设置默认图片
    private static final int FLAG_CHOOSE_IMG = 5; // 选择图片
    private static final int FLAG_CHOOSE_PHONE = 6; // 拍摄照片
    private static final int FLAG_MODIFY_FINISH = 7; // 选择图片之后跳转到剪切界面
    private static final int RESULT_CROP_IMAGE = 1000; // 剪切的图片

    /**
     * Static, so the external storage root and the directories under it are resolved once, when
     * the class loads, not per activity instance.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
    /**
     * Static so the name picked before launching the camera is still there when onActivityResult
     * rebuilds the photo path; it holds the epoch-millisecond time plus ".png", for example
     * "1234.png".
     */
    private static String m_szLocalTempImageFileName = "";
    /**
     * True while the scan-code dialog is open; the scan click handler ignores taps while it is
     * set, and the dialog's dismiss listener clears it.
     */
    private boolean m_isShowDlg;
    /**
     * Set only after a crop result arrives; until then onGetHeaderPhoto does not write incoming
     * header bytes to disk.
     */
    private boolean m_flag;
    /**
     * Path of the large cropped avatar taken from the crop result; once it is non-empty, each
     * header-photo packet handled here triggers uploadBigHeader.
     */
    private String m_szBigPath;

    @Override
    protected void onResume() {
        // Refreshing in onResume means any value changed on a child editing screen appears as soon
        // as this screen is back in front.
        super.onResume();
        UpdateUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with AddPacketNotifyListener in initVariables so the application no longer calls
        // into a destroyed activity.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Registration happens before views exist, so a packet handler that touches views could
        // run only after initViews has assigned them.
        m_application.AddPacketNotifyListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("个人信息");
        m_layoutNicknameSet = (RelativeLayout) findViewById(R.id.userset_nickname_layout);
        m_layoutRealnameSet = (RelativeLayout) findViewById(R.id.userset_realname_layout);
        m_layoutGenderSet = (RelativeLayout) findViewById(R.id.userset_gender_layout);
        m_layoutLocationSet = (RelativeLayout) findViewById(R.id.userset_location_layout);
        m_layoutAddressSet = (RelativeLayout) findViewById(R.id.userset_address_layout);
        m_layoutTelephoneSet = (RelativeLayout) findViewById(R.id.userset_telephone_layout);
        m_layoutCellphoneSet = (RelativeLayout) findViewById(R.id.userset_cellphone_layout);
        m_layoutEmailSet = (RelativeLayout) findViewById(R.id.userset_email_layout);

        m_layoutThemeSet = (RelativeLayout) findViewById(R.id.userset_theme_layout);
        m_layoutHeaderViewSet = (RelativeLayout) findViewById(R.id.userset_headview_layout);
        m_layoutScan = (RelativeLayout) getViewById(R.id.set_scan_layout);
        m_headerView = (ImageView) findViewById(R.id.view_header);
        m_TextNickname = (TextView) findViewById(R.id.set_nickname_text);
        m_TextRealname = (TextView) findViewById(R.id.set_realname_text);
        m_TextGender = (TextView) findViewById(R.id.set_gender_text);
        m_TextLocation = (TextView) findViewById(R.id.set_location_text);
        m_TextAddress = (TextView) findViewById(R.id.set_address_text);
        m_TextTelephone = (TextView) findViewById(R.id.set_telephone_text);
        m_TextCellphone = (TextView) findViewById(R.id.set_cellphone_text);
        m_TextEmail = (TextView) findViewById(R.id.set_email_text);
        m_textTheme = (TextView) findViewById(R.id.set_theme);
        // Runs last because the listeners use the layout fields looked up just above.
        InitListeners();
    }

    @Override
    protected void loadData() {
        // Delegates to BaseActivity; the field values themselves are filled by UpdateUserInfo from
        // onResume.
        updateSuccessView();
    }

    private void UpdateUserInfo() {
        // Re-reads the cached user on every call, so edits made on child screens to the
        // application's copy show up here.
        m_userInfo = m_application.GetLocalUserInfo();
        if (m_userInfo != null) {
            m_TextNickname.setText(m_userInfo.m_szNickName);
            m_TextRealname.setText(m_userInfo.m_szRealName);

            // Gender code 0 shows the male label; any other value shows the female label.
            String szGender = m_userInfo.m_usGender == 0 ? "男" : "女";
            m_TextGender.setText(szGender);
            // Province, city and region are joined with no separator into one line of text.
            m_TextLocation.setText(m_userInfo.m_szProvince + m_userInfo.m_szCity + m_userInfo.m_szRegion);
            m_TextAddress.setText(m_userInfo.m_szAddress);
            m_TextTelephone.setText(m_userInfo.m_szTelephone);
            m_TextCellphone.setText(m_userInfo.m_szMobile);
            m_TextEmail.setText(m_userInfo.m_szEmail);
            m_textTheme.setText(m_userInfo.m_szTheme);
            // The avatar comes from ImageLoaderUtil with the whole user record, so the same call
            // is reused whenever the header photo changes.
            ImageLoaderUtil.setHeader(m_headerView, m_userInfo);
        }
    }

    /**
     * 打开设置文本的界面
     *
     * @param szSetType 设置类型
     */
    private void OnShowSetTextActivity(short szSetType) {
        // The field to edit reaches SetTextActivity only through the SET_TYPE extra, one of its
        // SET_USERINFO_* constants.
        Intent intent = new Intent(SetUserInfoActivity.this, SetTextActivity.class);
        // The value is stored as a short extra, so the receiving screen has to read it back as a
        // short.
        intent.putExtra("SET_TYPE", szSetType);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void OnShowSetGenderActivity() {
        Intent intent = new Intent(SetUserInfoActivity.this, SetGenderActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 初始化监听器
     */
    private void InitListeners() {
        // Seven text rows share OnShowSetTextActivity and differ only in the SET_USERINFO_* type;
        // gender, location, scan code and avatar have their own handlers below.
        m_layoutNicknameSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity(SetTextActivity.SET_USERINFO_NICKNAME);
            }
        });

        m_layoutRealnameSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity(SetTextActivity.SET_USERINFO_REALNAME);
            }
        });

        m_layoutAddressSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity(SetTextActivity.SET_USERINFO_ADDRESS);
            }
        });

        m_layoutTelephoneSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity(SetTextActivity.SET_USERINFO_TELEPHONE);
            }
        });

        m_layoutCellphoneSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity(SetTextActivity.SET_USERINFO_CELLPHONE);
            }
        });

        m_layoutEmailSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetTextActivity(SetTextActivity.SET_USERINFO_EMAIL);
            }
        });

        // 主题
        m_layoutThemeSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnShowSetTextActivity(SetTextActivity.SET_USERINFO_THEME);
            }
        });

        // Gender goes to its own screen without extras instead of the generic text editor.
        m_layoutGenderSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnShowSetGenderActivity();
            }
        });

        // Builds the scan-code dialog each time it opens: header image, account, nickname, real
        // name and a code bitmap for the local user.
        m_layoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore taps while the scan dialog is already on screen or no local user is cached.
                if (!m_isShowDlg && m_userInfo != null) {
                    //设置对话框布局
                    View view = LayoutInflater.from(SetUserInfoActivity.this).inflate(R.layout.scan_dialog, null);
                    ImageView scan = (ImageView) view.findViewById(R.id.image_scan);
                    ImageView view_header = (ImageView) view.findViewById(R.id.view_header);
                    TextView account = getViewById(view, R.id.text_account);
                    TextView nickName = getViewById(view, R.id.text_nickname);
                    TextView realName = getViewById(view, R.id.text_real_name);
                    if (m_userInfo != null) {
                        ImageLoaderUtil.setHeader(view_header, m_userInfo);
                        account.setText("账号：" + m_userInfo.m_szUserName);
                        nickName.setText("昵称：" + m_userInfo.m_szNickName);
                        realName.setText("实名：" + m_userInfo.m_szRealName);
                    }

                    // For user id 42 this gives PIC_DIR + "/user/42-scan.bmp"; an existing file at
                    // that path is decoded instead of drawing a new code.
                    String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "user", m_userInfo.m_ulUserID, "scan");
                    File fscan = new File(path);
                    if (fscan.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        scan.setImageBitmap(bitmap);
                    } else {
                        try {
                            // Draws a code for a link carrying the user id and hands the bitmap to
                            // saveUserBitmap; if encoding throws WriterException the stack trace
                            // is printed and the image view stays empty.
                            Bitmap bitmap = CMTool.Create2DCode(SetUserInfoActivity.this, "http://app.demo.example/?userid=" + m_userInfo.m_ulUserID);
                            CMTool.saveUserBitmap(bitmap, m_userInfo.m_ulUserID);
                            scan.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }


                    //实例化Dialog
                    Dialog dialog = new AlertDialog.Builder(SetUserInfoActivity.this).create();
                    // The flag is set only after show(), and the dismiss listener below clears it,
                    // so cancelling with back or an outside touch also lets the row open the
                    // dialog again.
                    dialog.show();
                    m_isShowDlg = true;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_isShowDlg = false;
                        }
                    });
                    //设置布局
                    dialog.getWindow().setContentView(view);

                }
            }
        });


        m_layoutLocationSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Region editing needs the current province, city and region as extras, so nothing
                // opens without a cached user.
                if (m_userInfo == null) {
                    return;
                }
                Intent intent = new Intent(SetUserInfoActivity.this, SetRegionActivity.class);
                // SetRegionActivity starts from these three values; the result is not read here
                // but comes back through onResume.
                intent.putExtra("province", m_userInfo.m_szProvince);
                intent.putExtra("city", m_userInfo.m_szCity);
                intent.putExtra("region", m_userInfo.m_szRegion);
                startActivity(intent); // 启动SetRegionActivity
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutHeaderViewSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's three callbacks each dismiss it and then start one source of a new
                // avatar: the default-image list, the gallery or the camera.
                final ModifyAvatarDialog avatarDialog = new ModifyAvatarDialog(SetUserInfoActivity.this) {
                    // 默认头像
                    @Override
                    public void doGoToDefault() {
                        dismiss();
                        Intent intent = new Intent(SetUserInfoActivity.this, DefaultImageActivity.class);
                        // The chosen default-image number comes back through FLAG_CHOOSE_DEFAULT,
                        // which sends it to the server in onActivityResult.
                        startActivityForResult(intent, FLAG_CHOOSE_DEFAULT);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }

                    // 从相册选取
                    @Override
                    public void doGoToImg() {
                        dismiss();
                        // Both the success and failure callbacks check READ_EXTERNAL_STORAGE
                        // again, so the gallery opens whenever the permission is held in the end,
                        // whatever the request reported.
                        PermissionRequest.getPermissionUtil().requestExternalStorge(SetUserInfoActivity.this, new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessful(List permissions) {
                                // The picked image returns as a content or file Uri under
                                // FLAG_CHOOSE_IMG.
                                if (AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    Intent intent_flag = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent_flag, FLAG_CHOOSE_IMG);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                } else {
                                    CMTool.toast("您拒绝了读取权限");
                                }
                            }

                            @Override
                            public void onFailure(List permissions) {
                                if (AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    Intent intent_flag = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent_flag, FLAG_CHOOSE_IMG);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                } else {
                                    CMTool.toast("您拒绝了读取权限");
                                }
                            }
                        });
                    }

                    // 拍照
                    @Override
                    public void doGoToPhone() {
                        dismiss();
                        // The camera needs both CAMERA and WRITE_EXTERNAL_STORAGE, since the photo
                        // is written to a file in external storage that this activity names.
                        PermissionRequest.getPermissionUtil().requestCamStorge(SetUserInfoActivity.this, new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessful(List permissions) {
                                if (AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.CAMERA) &&
                                        AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    // Without mounted external storage nothing is launched and no
                                    // message is shown.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        try {
                                            m_szLocalTempImageFileName = "";
                                            // The epoch-millisecond name keeps shots apart and is
                                            // kept in the static field so the FLAG_CHOOSE_PHONE
                                            // branch can find the file.
                                            m_szLocalTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                                            File dirFile = FILE_PIC_SCREENSHOT;
                                            if (!dirFile.exists()) {
                                                dirFile.mkdirs();
                                            }
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // EXTRA_OUTPUT makes the camera app write the full
                                            // photo to this file, not return a thumbnail, so the
                                            // result branch reads the file, not the Intent.
                                            Uri uri = Uri.fromFile(new File(dirFile, m_szLocalTempImageFileName));
                                            intent.putExtra("orientation", 0);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                            startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }
                                } else {
                                    // If the user chose never to be asked again, the library's
                                    // settings dialog is offered; otherwise only a short toast is
                                    // shown.
                                    if (AndPermission.hasAlwaysDeniedPermission(SetUserInfoActivity.this, permissions)) {
                                        AndPermission.defaultSettingDialog(SetUserInfoActivity.this)
                                                .setTitle("权限申请失败")
                                                .setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
                                                .setPositiveButton("去设置").show();
                                    } else {
                                        CMTool.toast("您拒绝了打开摄像头的权限");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(List permissions) {
                                if (AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.CAMERA) &&
                                        AndPermission.hasPermission(SetUserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        try {
                                            m_szLocalTempImageFileName = "";
                                            m_szLocalTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                                            File dirFile = FILE_PIC_SCREENSHOT;
                                            if (!dirFile.exists()) {
                                                dirFile.mkdirs();
                                            }
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            Uri uri = Uri.fromFile(new File(dirFile, m_szLocalTempImageFileName));
                                            intent.putExtra("orientation", 0);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                            startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }
                                } else {
                                    if (AndPermission.hasAlwaysDeniedPermission(SetUserInfoActivity.this, permissions)) {
                                        AndPermission.defaultSettingDialog(SetUserInfoActivity.this)
                                                .setTitle("权限申请失败")
                                                .setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
                                                .setPositiveButton("去设置").show();
                                    } else {
                                        CMTool.toast("您拒绝了打开摄像头的权限");
                                    }
                                }
                            }
                        });
                    }
                };
                avatarDialog.show();
                // 设置标题文字居中
                Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
                AlignmentSpan.Standard AlignmentSpan = new AlignmentSpan.Standard(alignment);
                // The second argument true makes 25 a size in density-independent pixels, not raw
                // pixels.
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(25, true);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("请选择图片");
                // The span end of 5 equals the length of the five-character title, so both spans
                // cover the whole text.
                ssb.setSpan(AlignmentSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(sizeSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                avatarDialog.setTitle(ssb);
                avatarDialog.show();
            }
        });
    }

    /**
     * Only packets in the XNS_IM namespace are handled; any other namespace or command is ignored.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket cmd) {
        String szXnsName = cmd.GetXns();
        String szCmdName = cmd.GetCmd();

        if (szXnsName.equals("XNS_IM")) {
            if (szCmdName.equals("GET_HEADER_PHOTO")) {
                onGetHeaderPhoto(cmd);
            } else if (szCmdName.equals("SET_USERINFO")) {
                OnSetUserInfo(cmd);
            } else if (szCmdName.equals("SET_PICTURE")) {
                // A picture-change packet only redraws the header from the cached user, which the
                // application is expected to have updated before notifying.
                ImageLoaderUtil.setHeader(m_headerView, m_userInfo);
            }
        }
    }

    /**
     * The photo id comes from the headerphoto attribute and the raw image from the packet's data
     * buffer; bytes are written only after a crop has set m_flag.
     */
    private void onGetHeaderPhoto(CmdPacket cmd) {
        long ulUserID = cmd.GetFromUID();
        long ulPhotoID = cmd.GetAttribUL("headerphoto");
        ByteBuffer byAttribDT = cmd.GetAttribDT();
        if (m_flag && byAttribDT != null) {
            RecvData(byAttribDT, ulPhotoID, ulUserID);
        }

        // A non-empty m_szBigPath makes each header-photo packet handled here upload the large
        // avatar too.
        if (m_szBigPath != null && m_szBigPath.length() > 0) {
            uploadBigHeader();
        }
    }

    /**
     * Uploads the file at m_szBigPath; both outcomes are ignored, so the screen gives no feedback
     * on the result.
     */
    private void uploadBigHeader() {
        File file = new File(m_szBigPath);
        UploadFileUtil.UploadBigHeaderImage(file.getPath(), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> mData) {

            }

            @Override
            public void onFailure(String msgError) {

            }
        });
    }


    /**
     * Stores a received header photo under a directory named after the local user and refreshes
     * the header when the photo belongs to the local user.
     */
    public void RecvData(ByteBuffer byAttribDT, long photoid, long userid) {
        // After flip the limit is reset to capacity, and array() hands over the whole backing
        // array, so the file receives every byte of it, not only the bytes between position and
        // limit.
        byAttribDT.flip();
        byAttribDT.limit(byAttribDT.capacity());
        byAttribDT.order(ByteOrder.LITTLE_ENDIAN);
        byte[] head_pic = byAttribDT.array();
        // The directory is named after the local user's id, not after the userid argument, so
        // photos of other users land in the same directory.
        File dir = new File(CMTool.PIC_DIR, "" + m_userInfo.m_ulUserID);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For userid 42 and photoid 9 the file is "42-9.bmp"; a new photo id gives a new file,
        // while a repeated id reuses the existing one.
        File file = new File(dir, userid + "-" + photoid + ".bmp");
        // An existing file is never rewritten, so a second packet with the same user and photo id
        // only triggers the header refresh below.
        if (!file.exists()) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file, true));
                bos.write(head_pic);
                bos.close();
                // Only a photo of the local user changes the header shown on this screen.
                if (m_application.GetLocalUserID() == userid) {
                    ImageLoaderUtil.setHeader(m_headerView, m_userInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (m_application.GetLocalUserID() == userid) {
                ImageLoaderUtil.setHeader(m_headerView, m_userInfo);
            }
        }

    }


    /**
     * Decodes the packet into a fresh ImsUserInfo only to read its user id; the fields shown come
     * from the application's cache through UpdateUserInfo.
     */
    private void OnSetUserInfo(CmdPacket cmd) {
        ImsUserInfo imsUserInfo = new ImsUserInfo();
        m_application.m_IMCImpl.PopCmdPacketToUserInfo(cmd, imsUserInfo);

        // Updates about other users are dropped here.
        if (imsUserInfo.m_ulUserID == m_application.GetLocalUserID()) {
            UpdateUserInfo();
        }
    }

    /**
     * Steps of the avatar flow: a default image goes to the server; a gallery or camera image is
     * sent to the crop screen, and the crop result is saved, announced and uploaded.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (requestCode == FLAG_CHOOSE_DEFAULT && resultCode == RESULT_OK) {
            if (data != null) {
                // The default-image screen returns its choice under "headerphoto"; a missing extra
                // gives 0.
                final int headerphoto = data.getIntExtra("headerphoto", 0);


                IUserResource iUserResource = UtilHttpRequest.getIUserResource();
                // Passing this activity as context ties the request to it; the reply must carry
                // "ret" equal to "ok" to count as success.
                UtilModel.FetchMapObject(this, iUserResource.updateUserPicture(headerphoto, MyApplication.m_szSessionId), new ResultMapCallBack() {

                    @Override
                    public void onSuccess(Map<String, Object> mData) {
                        try {
                            // A missing "ret" key throws a NullPointerException here, which the
                            // catch below turns into the same retry toast as a refused update.
                            if (mData.get("ret").equals("ok")) {
                                // The SET_PICTURE packet is built locally and handed to the
                                // application's packet entry point with the chosen image number
                                // under "userheader".
                                CmdPacket cmd = new CmdPacket("XNS_IM", "SET_PICTURE", m_application.GetLocalUserID(), 0);
                                cmd.PutAttribUL("userheader", headerphoto);
                                m_application.OnC2SReceivedPacket(cmd);

                                // The IM kit's current user is rebuilt from the cached local user,
                                // with the header URL worked out from its header-photo,
                                // user-header and user ids.
                                UserInfo user = new UserInfo("" + m_application.GetLocalUserID(),
                                        m_application.GetLocalUserInfo().m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(m_application.GetLocalUserInfo().m_ulHeaderPhoto, m_application.GetLocalUserInfo().m_ulUserHeader, m_application.GetLocalUserInfo().m_ulUserID)));
                                RongIM.getInstance().setCurrentUserInfo(user);
                            } else {
                                toast("更新异常，请重试！");
                            }
                        } catch (Exception e) {
                            toast("更新异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String msgError) {
                        toast("更新异常，请重试！");
                    }
                });
            }
        } else if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
            // 选择图片，点击跳转到剪切界面
            if (data != null) {
                // Both branches hand a file path and the local user id as text to
                // CropImageActivity and wait for FLAG_MODIFY_FINISH.
                Uri uri = data.getData();
                String path;
                // A Uri with an authority is a content Uri, so its file path is looked up in the
                // MediaStore DATA column; a Uri without one is taken as a plain file path.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (null == cursor) {
                        toast("图片没找到");
                        return;
                    }
                    // Reads the first row only; the query is made for a single picked image.
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("userid", m_application.GetLocalUserID() + "");
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    // For a file Uri the path part is used directly as the file path.
                    path = uri.getPath();
                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("userid", m_application.GetLocalUserID() + "");
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                }
            }
        } else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {

            // Rebuilds the path from the static file name chosen before the camera started,
            // because the camera result is read from that file, not from the returned Intent.
            File temp = new File(FILE_PIC_SCREENSHOT, m_szLocalTempImageFileName);
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("path", temp.getAbsolutePath());
            intent.putExtra("userid", m_application.GetLocalUserID() + "");
            startActivityForResult(intent, FLAG_MODIFY_FINISH);
        } else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
            if (data != null) {
                // Setting m_flag here lets onGetHeaderPhoto write header bytes from later packets.
                m_flag = true;
                String path = data.getStringExtra("path");
                // The crop screen returns two paths: "path" is only checked for existence, while
                // "bigpath" is the image shown, saved and uploaded.
                m_szBigPath = data.getStringExtra("bigpath");
                File file = new File(path);
                // If the small file is missing, the local preview and save are skipped, but the
                // large image is still uploaded below.
                if (file.exists()) {
                    try {
                        Bitmap defBitmap = BitmapFactory.decodeFile(m_szBigPath);
                        m_headerView.setImageBitmap(defBitmap);
                        // One timestamp serves as both the saved bitmap's name and the new
                        // header-photo id, so the cache entry and the packet's headerphoto
                        // attribute match.
                        long currentTime = CMTool.getCurrentTime();
                        CMTool.saveUserBitmap(defBitmap, m_application.GetLocalUserID(), currentTime);

                        // Updating the cached id before the packet is sent means header lookups
                        // from here on point at the just-saved bitmap.
                        m_application.GetLocalUserInfo().m_ulHeaderPhoto = currentTime;
                        CmdPacket cmd = new CmdPacket("XNS_IM", "GET_HEADER_PHOTO", m_application.GetLocalUserID(), 0);
                        cmd.PutAttribUL("headerphoto", currentTime);
                        m_application.OnC2SReceivedPacket(cmd);
                    } catch (Exception e) {
                    }
                }

                // Runs whenever the crop result carried data, whether or not the preview step
                // above succeeded.
                UploadFileUtil.UploadBigHeaderImage(m_szBigPath, new ResultStringCallBack() {

                    @Override
                    public void onSuccess(Map<String, String> mData) {
                        // After a successful upload a second header-photo packet is sent with a
                        // fresh timestamp, which differs from the id saved to the cache before.
                        CmdPacket cmd = new CmdPacket("XNS_IM", "GET_HEADER_PHOTO", m_application.GetLocalUserID(), 0);
                        cmd.PutAttribUL("headerphoto", CMTool.getCurrentTime());
                        m_application.OnC2SReceivedPacket(cmd);

                        // Refreshes the IM kit's view of the local user so its avatar URL follows
                        // the new header.
                        UserInfo user = new UserInfo("" + m_application.GetLocalUserID(),
                                m_application.GetLocalUserInfo().m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(m_application.GetLocalUserInfo().m_ulHeaderPhoto, m_application.GetLocalUserInfo().m_ulUserHeader, m_application.GetLocalUserInfo().m_ulUserID)));
                        RongIM.getInstance().setCurrentUserInfo(user);

                        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
                        // The server is told the photo changed; the null context and the empty
                        // callbacks mean its outcome is not reported to the user.
                        UtilModel.FetchMapObject(null, iUserResource.updatePhoto(MyApplication.m_szSessionId), new ResultMapCallBack() {
                            @Override
                            public void onSuccess(Map<String, Object> mData) {

                            }

                            @Override
                            public void onFailure(String msgError) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(String msgError) {
                        toast("更新头像失败");
                    }
                });

            }
        } else if (resultCode == 100) {
            // A result code of 100 from any started screen sends the user to the login screen and
            // closes this one.
            startActivity(new Intent(this, LoginActvity.class));
            finish();
        } else if (requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK) {
            if (null != data) {
                if (!StringUtils.isEmpty(m_szBigPath)) {
                    uploadBigHeader();
                }
            }
        }
    }

    /**
     * 剪切图片，调用系统的裁剪功能
     *
     * @param path 图片路径
     */
    private void crop(String path) {
        Uri uri = Uri.parse("file:///" + path);
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        m_szBigPath = CMTool.PIC_DIR + "/" + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + m_szBigPath));
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 460);
        intent.putExtra("aspectY", 462);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 230);
        intent.putExtra("outputY", 231);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, FLAG_MODIFY_FINISH);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_personal;
    }

}
