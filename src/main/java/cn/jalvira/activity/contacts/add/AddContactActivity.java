/*
 * Builds the add-contact hub screen: once the application and local user info are cached, each
 * entry row starts another activity with a slide transition. Tapping the code image opens a dialog
 * with the user's header, account, nickname, real name and a QR bitmap, which is read from a
 * per-user file under CMTool.PIC_DIR or generated with ZXing. The create-group row counts the
 * groups the local user created and stops at 50. The scan and contact-recommend rows first request
 * the camera or contacts permission, and both callbacks re-check the grant before opening the next
 * screen. m_isShowDlg keeps a second code dialog from opening while one is shown.
 */
package cn.jalvira.activity.contacts.add;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.SearchViewModel;

import com.google.zxing.WriterException;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Set to true only by onActivityResult, and only for request code 99 with result code 100.
     */
    private boolean m_isChanged;
    private ImsUserInfo m_imsUserInfo;

    private TextView m_textNum;
    private ImageView m_imageCode;
    private ListView m_listFavorite;
    private RelativeLayout m_lauoutAddContact;
    private TextView m_textSearch;
    private RelativeLayout m_layoutAddFriend;
    private RelativeLayout m_layoutAddGroup;
    private RelativeLayout m_layoutCreateGroup;
    private RelativeLayout m_layoutCreateUserGroup;
    private RelativeLayout m_layoutScan;
    private MyAdapter m_adapter;
    /**
     * True from the moment the code dialog is shown until its dismiss listener runs; the image
     * click checks it, so extra taps in that window open no second dialog.
     */
    private boolean m_isShowDlg = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 99 answered with result 100 raises the flag; every result, matched or not,
        // still goes to super.
        if (requestCode == 99) {
            if (resultCode == 100) {
                m_isChanged = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Fetched once per activity; initViews reads its user name for m_textNum with no null
        // check, so a user must be available by then.
        m_imsUserInfo = m_application.m_IMCImpl.GetLocalUserInfo();
        // The adapter is built here because initViews attaches it to m_listFavorite.
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textSearch = (TextView) findViewById(R.id.add_search);
        m_layoutAddFriend = (RelativeLayout) findViewById(R.id.layout_add_friend);
        m_layoutAddGroup = (RelativeLayout) findViewById(R.id.layout_add_group);
        m_layoutCreateGroup = (RelativeLayout) findViewById(R.id.layout_create_group);
        m_layoutCreateUserGroup = (RelativeLayout) findViewById(R.id.layout_create_user_group);
        m_layoutScan = (RelativeLayout) findViewById(R.id.layout_scan);
        m_lauoutAddContact = (RelativeLayout) findViewById(R.id.layout_contact_recommend);
        m_textNum = (TextView) findViewById(R.id.text_number);
        m_imageCode = (ImageView) findViewById(R.id.image_code);
        m_listFavorite = getViewById(R.id.list_mfavorite);
        m_listFavorite.setAdapter(m_adapter);
        m_textNum.setText(m_imsUserInfo.m_szUserName);
        m_imageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_isShowDlg) {
                    LayoutInflater inflaterDl = LayoutInflater.from(AddContactActivity.this);
                    View dialogView = inflaterDl.inflate(R.layout.scan_dialog, null);
                    ImageView scanView = (ImageView) dialogView.findViewById(R.id.image_scan);
                    ImageView userHeader = dialogView.findViewById(R.id.view_header);
                    TextView textAccount = getViewById(dialogView, R.id.text_account);
                    TextView textNickName = getViewById(dialogView, R.id.text_nickname);
                    TextView textRealName = getViewById(dialogView, R.id.text_real_name);
                    // The header image and the three labels are filled only when local user info
                    // is present.
                    if (m_imsUserInfo != null) {
                        ImageLoaderUtil.setHeader(userHeader, m_imsUserInfo);
                        textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                        textNickName.setText("昵称：" + m_imsUserInfo.m_szNickName);
                        textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
                    }
                    // For user ID 1234 the path becomes PIC_DIR + "/user/1234-scan.bmp"; if a file
                    // exists there it is decoded and shown, otherwise a new code is generated.
                    String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "user",
                            m_imsUserInfo.m_ulUserID, "scan");
                    File file = new File(path);
                    if (file.exists()) {
                        Bitmap bt = BitmapFactory.decodeFile(path);
                        scanView.setImageBitmap(bt);
                    } else {
                        Bitmap bitmap = null;
                        try {
                            // The encoded text is a URL carrying the user ID; the bitmap is passed
                            // to CMTool.saveUserBitmap with that ID before it is shown.
                            bitmap = CMTool.Create2DCode(AddContactActivity.this, "http://app.qrhost.example/?userid=" + m_imsUserInfo.m_ulUserID);
                            CMTool.saveUserBitmap(bitmap, m_imsUserInfo.m_ulUserID);
                            scanView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                    // The dialog is created with no content of its own; dialogView is placed into
                    // its window only after show(), because AlertDialog installs its own layout
                    // when first shown and would replace content set earlier.
                    Dialog scanDialog = new AlertDialog.Builder(AddContactActivity.this).create();
                    scanDialog.show();
                    m_isShowDlg = true;
                    // Back and outside taps cancel the dialog, and cancelling also dismisses it,
                    // so the listener below resets m_isShowDlg on every way of closing.
                    scanDialog.setCancelable(true);
                    scanDialog.setCanceledOnTouchOutside(true);
                    scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            //关闭Dialog
                            m_isShowDlg = false;
                        }
                    });
                    scanDialog.getWindow().setContentView(dialogView);
                }
            }
        });

        setTitle("添加联系人");
        m_textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddContactActivity.this, SearchActivity.class);
                // SearchViewModel.AddContacts is passed as the "type" extra for SearchActivity to
                // read.
                intent.putExtra("type", SearchViewModel.AddContacts);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
        m_layoutAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddContactActivity.this, AddFriendActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddContactActivity.this, AddGroupActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication application = (MyApplication) getApplication();
                // Only groups whose m_ulCreatorID equals the local user ID count toward the limit;
                // joined groups are ignored.
                List<ImsGroupInfo> items = application.GetGroupItem();
                List<ImsGroupInfo> mineItems = new ArrayList<>();
                for (ImsGroupInfo item : items) {
                    if (item.m_ulCreatorID == application.GetLocalUserID()) {
                        mineItems.add(item);
                    }
                }
                // With 49 own groups the size is not above 49, so creation proceeds; with 50 the
                // toast shows and GroupCreateActivity is not started, capping the user at 50
                // groups.
                if (mineItems.size() > 49) {
                    toast("最多只能创建50个群");
                    return;
                }
                Intent intent = new Intent(AddContactActivity.this, GroupCreateActivity.class);
                // GroupCreateActivity receives the boolean extra "badd" set to true.
                intent.putExtra("badd", true);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutCreateUserGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddContactActivity.this, ManagerUserGroupActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
        m_layoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks below run the same logic, so the outcome depends on the camera
                // grant at callback time, not on which callback fired.
                PermissionRequest.getPermissionUtil().requestCam(AddContactActivity.this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List<String> permissions) {
                        // The grant is checked again because reaching onSuccessful does not by
                        // itself open the scanner; only an actual CAMERA grant starts
                        // QRGroupActivity.
                        if (AndPermission.hasPermission(AddContactActivity.this, Manifest.permission.CAMERA)) {
                            Intent intent = new Intent(AddContactActivity.this, QRGroupActivity.class);
                            startActivity(intent);
                        } else {
                            // When the permission is marked always denied, a settings dialog is
                            // shown; otherwise a short toast reports the refusal.
                            if (AndPermission.hasAlwaysDeniedPermission(AddContactActivity.this, permissions)) {
                                AndPermission.defaultSettingDialog(AddContactActivity.this)
                                        .setTitle("权限申请失败")
                                        .setMessage("您拒绝了开启摄像头的权限,无法使用扫一扫功能,请开启摄像头权限!")
                                        .setPositiveButton("去设置")
                                        .show();
                            } else {
                                CMTool.toast("您拒绝了打开摄像头的权限");
                            }
                        }
                    }

                    @Override
                    public void onFailure(List<String> permissions) {
                        // Mirrors onSuccessful: a CAMERA grant still opens the scanner even when
                        // the request reported failure.
                        if (AndPermission.hasPermission(AddContactActivity.this, Manifest.permission.CAMERA)) {
                            Intent intent = new Intent(AddContactActivity.this, QRGroupActivity.class);
                            startActivity(intent);
                        } else {
                            if (AndPermission.hasAlwaysDeniedPermission(AddContactActivity.this, permissions)) {
                                AndPermission.defaultSettingDialog(AddContactActivity.this)
                                        .setTitle("权限申请失败")
                                        .setMessage("您拒绝了开启摄像头的权限,无法使用扫一扫功能,请开启摄像头权限!")
                                        .setPositiveButton("去设置")
                                        .show();
                            } else {
                                CMTool.toast("您拒绝了打开摄像头的权限");
                            }
                        }

                    }
                });
            }
        });
        m_lauoutAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with scanning, both callbacks share one check, here on READ_CONTACTS, before
                // ContactRecommendActivity opens.
                PermissionRequest.getPermissionUtil().requestContact(AddContactActivity.this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List<String> permissions) {
                        // 开启
                        if (AndPermission.hasPermission(AddContactActivity.this, Manifest.permission.READ_CONTACTS)) {
                            startActivity(new Intent(AddContactActivity.this, ContactRecommendActivity.class));
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            //如果之前拒绝了，进行友好提示
                            if (permissions != null && AndPermission.hasAlwaysDeniedPermission(AddContactActivity.this, permissions)) {
                                AndPermission.defaultSettingDialog(AddContactActivity.this)
                                        .setTitle("权限申请失败")
                                        .setMessage("您拒绝了读取联系人的权限,无法添加手机联系人,请开启读取联系人权限!")
                                        .setPositiveButton("去设置")
                                        .show();
                            } else {
                                CMTool.toast("您拒绝了读取联系人的权限");
                            }
                        }
                    }

                    @Override
                    public void onFailure(List<String> permissions) {
                        // Mirrors onSuccessful: a READ_CONTACTS grant still opens the
                        // recommendation screen after a reported failure.
                        if (AndPermission.hasPermission(AddContactActivity.this, Manifest.permission.READ_CONTACTS)) {
                            startActivity(new Intent(AddContactActivity.this, ContactRecommendActivity.class));
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            //如果之前拒绝了，进行友好提示
                            if (permissions != null && AndPermission.hasAlwaysDeniedPermission(AddContactActivity.this, permissions)) {
                                AndPermission.defaultSettingDialog(AddContactActivity.this)
                                        .setTitle("权限申请失败")
                                        .setMessage("您拒绝了读取联系人的权限,无法添加手机联系人,请开启读取联系人权限!")
                                        .setPositiveButton("去设置")
                                        .show();
                            } else {
                                CMTool.toast("您拒绝了读取联系人的权限");
                            }
                        }

                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        // No data is fetched for this screen, so the success view is shown at once.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_contact;
    }

    /**
     * Reports zero items, so m_listFavorite shows no rows and getView is never asked for a view.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }
}
