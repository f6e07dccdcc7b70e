/*
 * Launch screen that shows a splash bitmap full-screen, requests the storage and phone-state
 * permissions, then routes the user onward. Once both permissions are granted, whether through the
 * request callbacks or after returning from the system settings page with request 111, init sets
 * up settings, database, application data and helpers, and nextStep runs. nextStep copies any push
 * extras into the shared MyApplication object. A logged-in user goes straight to MainActivity.
 * Otherwise login starts and next runs after 2000 ms or a tap on text_finish, checking storage and
 * opening FirstWelcomeActivity on first boot or MainActivity after.
 */
package cn.jalvira.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Process;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.db.DBMgr;
import cn.jalvira.main.MainActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.utils.impl.SetMgr;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
    private TextView m_textLogin;
    private ImageView m_imageLoading;

    private Bitmap m_bitmap;
    private MyApplication m_app;

    /**
     * Set before the permission request starts, because onResume runs again when the request or
     * the settings screen closes; without it the request would be launched over and over, and
     * results would be handled twice.
     */
    private boolean isRequested = false;

    private TextView m_textFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // requestWindowFeature must come before setContentView, or Android throws, so the window
        // setup stays ahead of that call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The shortcut is sent only while the flag is missing or true, and the flag is cleared at
        // once, so later launches skip it.
        if(SetMgr.GetBoolean("isfrist", true)){
            CreateDeskShortCut();
        }
        SetMgr.PutBoolean("isfrist",false);

        setContentView(R.layout.activity_welcome);

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        // Thread violations are only logged, but a leaked SQLite object kills the process because
        // of penaltyDeath.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
        m_textLogin = (TextView) this.findViewById(R.id.text_login);
        m_textLogin.setVisibility(View.GONE);
        m_imageLoading = (ImageView) findViewById(R.id.image_loading);
        m_textFinish = findViewById(R.id.text_finish);
        // On first boot the skip text is hidden, so the user waits for the timer that leads to
        // FirstWelcomeActivity.
        if (SetMgr.GetBoolean("firstboot", true)) {
            m_textFinish.setVisibility(View.GONE);
        }
        // Kept in a field so onDestroy can recycle it.
        m_bitmap = CMTool.readBitMap(this, R.mipmap.welcome_pic_1);
        m_imageLoading.setImageBitmap(m_bitmap);
        m_app = ((MyApplication) getApplication());
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isRequested) return;
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);

        // Request code 1 ties this request to the methods marked @PermissionYes(1) and
        // @PermissionNo(1), found on this activity through callback(this).
        if (!AndPermission.hasPermission(this, permissions)) {
            isRequested = true;
            AndPermission.with(this)
                    .requestCode(1)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE)
                    .callback(this)
                    .start();
        } else {
            nextStep();
        }

    }
    /**
     * Called only from the grant paths, just before nextStep.
     */
    public void init() {
        SetMgr.Init(this.getApplicationContext());
        DBMgr.InitDB(
                this.getApplicationContext().getResources(), false);
        m_app.InitAppData();
        CMTool.Init(getApplicationContext());
        ImageLoaderUtil.initImageLoader(getApplicationContext());
    }

    public void nextStep() {
        Intent intent = getIntent();
        // When the launch is not from a push, the extras are absent and the application fields
        // keep their earlier values.
        boolean bisPush = intent.getBooleanExtra("ispush", false);

        if (bisPush) {
            m_app.m_bIsPush = true;
            m_app.m_bIsGroup = intent.getBooleanExtra(
                    "isgroup", false);
            m_app.m_szTargetId = intent.getStringExtra(
                    "targetId");
            m_app.m_szTitle = intent.getStringExtra(
                    "title");
        }

        // A logged-in user skips both the delay and the slide animation used in next.
        if (m_app.IsLogin()) {
            Intent m_intent = new Intent(WelcomeActivity.this,
                    MainActivity.class);

            String pushnewid = getIntent().getStringExtra("pushnewid");
            if (!StringUtils.isEmpty(pushnewid)) {
                m_intent.putExtra("pushnewid", pushnewid);
            }

            startActivity(m_intent);

            finish();

            return;
        }

        m_app.loginApp();

        final Handler handler = new Handler();
        m_textFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending 2000 ms runnable so next runs only once and doesn't start a
                // second activity after this one has finished.
                handler.removeCallbacksAndMessages(null);
                next();
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next();
            }
        }, 2000);

    }

    @PermissionYes(1)
    private void getPermissionYes(List<String> grantedPermissions) {
        init();
        nextStep();
    }

    @PermissionNo(1)
    private void getPermissionNo(List<String> deniedPermissions) {
        // The denial callback may still report permissions that are in fact held, so their real
        // state is checked again before the dialog is shown.
        if (AndPermission.hasPermission(this, deniedPermissions)) {
            init();
            nextStep();
        } else {
            showDialog();
        }
    }

    private void next() {

        // Without mounted external storage, a non-cancelable dialog is shown whose only button
        // ends the process.
        if (!Environment
                .getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    WelcomeActivity.this);
            builder.setTitle("警告");
            builder.setMessage("存储卡当前不可用\n请重新加载存储卡后再启动济宁新动能");
            builder.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            System.exit(0);

                        }
                    });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return;
        }

        if (SetMgr.GetBoolean("firstboot", true)) {
            startActivity(new Intent(this, FirstWelcomeActivity.class));

            finish();

            // Called after finish so the slide animation applies to this switch of activity.
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        } else {

            Intent m_intent = new Intent(WelcomeActivity.this,
                    MainActivity.class);

            // An empty value is treated as "no id", so the extra is forwarded only when a non-empty
            // value was passed.
            String pushnewid = getIntent().getStringExtra("pushnewid");
            if(!StringUtils.isEmpty(pushnewid)){
                m_intent.putExtra("pushnewid", pushnewid);
            }

            startActivity(m_intent);

            finish();

            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }

    }


    /**
     * 创建桌面快捷方式
     */
    public void CreateDeskShortCut() {
        // 创建快捷方式的Intent
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutIntent.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 快捷图片
        Parcelable ico = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.logo);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ico);
        // 点击快捷图片，运行的程序主入口
        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut open this screen the same way the
        // launcher icon does.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播
        sendBroadcast(shortcutIntent);

    }

    @Override
    protected void onDestroy() {
        // Frees the splash bitmap before super.onDestroy, then asks for a garbage collection.
        recycle();
        System.gc();
        super.onDestroy();
    }

    private void recycle() {
        // The recycled check and the null reset make a second call do nothing.
        if (m_bitmap != null && !m_bitmap.isRecycled()) {
            m_imageLoading = null;
            m_bitmap.recycle();
            m_bitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 matches the startActivityForResult call in showDialog. The result code is ignored
        // and both permissions must now be held; if not, the dialog is shown again.
        if (requestCode == 111) {
            if (AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && AndPermission.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                init();
                nextStep();
            } else {
                showDialog();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    int retryCount = 0;

    /**
     * The dialog can't be dismissed. The user either opens this app's settings page, whose return
     * lands in onActivityResult with 111, or quits.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage("请开启存储和读取手机信息的必要权限")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivityForResult(intent, 111);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        // Kills the process outright after finishing, so no other part of the app
                        // keeps running.
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
