/*
 * Static helpers the rest of the app calls for toasts, permission prompts, date, size and traffic
 * formatting, network checks, image and file saving, QR code generation, layout sizing, sharing
 * and price input filtering. Init must run first with the application object: it stores the
 * context that toast, dip2px(float), getCachePath, compressionImage and showShare read, creates
 * the storage directories, caches the WindowManager behind the window size getters, takes the
 * daily traffic baseline and configures the image loader. Shared static state includes the cached
 * toast objects, the single progress dialog, the window manager and the cached app UID. Most time
 * helpers take Unix seconds and multiply by 1000, while getAllTimes, getAllTimeMinutes,
 * getAllTimesDate(long), getDayTimes and getNewsFormatedTimeNo take milliseconds.
 */
package cn.jalvira.utils;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.dialog.MyProgressDialog;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.localalbum.common.LocalImageHelper;
import cn.jalvira.viewModel.UtilModel;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import io.rong.imkit.RongIM;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * All members are static except getHalfWidth and getQuarterWidth, which need an instance even
 * though they read only the static window manager.
 */
public class CMTool {
    /**
     * Shared instance used by the four-argument toast on systems that OSJudgementUtil flags; it is
     * created on the first call and kept, so the frame and animation settings of that first call
     * stay in effect afterwards.
     */
    private static SuperToast superToast;
    /**
     * Single dialog shared by both progressDialogShow overloads and progressDialogDismiss; dismiss
     * resets it to null only when it was showing.
     */
    private static MyProgressDialog progressDialog;
    public static final String GROUP_PIC_MARK = "";
    public static final String IMS_PIC_MARK   = "";
    public static final String m_voiceMark    = "/voice";
    /**
     * Scheme prefix for resource Uris; resourceIdToUri appends the package name and numeric
     * resource id to it.
     */
    public static final String ANDROID_RESOURCE = "android.resource://";
    public final static String FOREWARD_SLASH = "/";
    
    //系统SD根目录
    public final static String SYSTEM_MEDIA_ROOT =  Environment.getExternalStorageDirectory().getPath();
    //APP总目录
    public final static String MY_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.jalvira";
    //crach目录
    public final static String MY_CRACH_DIR = MY_ROOT_DIR + "/crach/";
    //文件下载目录
    public final static String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.jalvira/cache/download";
    //上传文件缓存目录
    public final static String UPLOAD_TEMP_DIR = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.jalvira/cache/temp";
    //语音目录
    public final static String RECORD_DIR = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.jalvira/cache/record";
    //缓存图片目录
    public final static String PIC_DIR = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.jalvira/cache/pic";
    //网页缓存目录
    public final static String WEB_DIR = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.jalvira/cache/web";
    //每日收听缓存目录
    public final static String EVERY_DAY_LISTEN = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.jalvira/cache/everydaylisten/";

    //窗口管理
    private  static WindowManager m_WindowManager;

    /**
     * Wire-format emoticon codes, indexed by emoticon number; the index is what EmotionReplace
     * writes into the img src, so reordering entries changes which image each code maps to. It
     * must stay the same length as m_emotionChian, because the replace loops index both arrays
     * with one counter.
     */
    public final static String[] m_emotion = {
        "","/:-/","/:*","/):","/8-)","/:(","/:$","","","",
            "/:-|","/:@","","","/:)","","","","","","","","","","",
            "/<$","","/<&","","","","","","","","/<%","/<@@","","","",
            "/<!!","/<~","","","/<*","/<)","","","/<00","/<11","/<12","/<22","/<33","/<44",
            "/<55","/<66","/<77","/<88","/<99","/<01"};
    /**
     * Display-text counterpart of m_emotion, matched position by position: entry i stands in for
     * m_emotion[i] in both directions.
     */
    public final static String[] m_emotionChian = {
        "","","","",
            "","","","","","",
            "","","","","","","",
            "","","","","","","",
            "","","","","","","",
            "","","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","","",
            "","","",""
    };

    /**
     * Set only by Init; the toast methods return silently while it is null, but dip2px(float),
     * px2dip(float), sp2px(float), getCachePath and showShare use it without a check.
     */
    static private Context m_context;
	/**
	 * One platform Toast reused for every call on the non-flagged path, so a quick series of
	 * messages changes the visible toast's text instead of queueing new toasts.
	 */
	static private Toast toasts;//解决反复快速出现toast
    //当前APPUID
    public static int m_nAppUID = 0;
    /**
     * 显示信息提示
     * @param szText
     */
    public static void toast(String szText)
    {
        if(m_context == null)
            return;
        // Delegates with a 2000 duration and fixed frame and animation values; these only take
        // effect on the SuperToast path, since the platform path always uses Toast.LENGTH_SHORT.
        toast(szText, 2000, 1, 3);
    }

    /**
     * Picks the implementation by OSJudgementUtil's checks: flagged systems reuse the shared
     * SuperToast, all others reuse the shared platform Toast. Any exception thrown on the
     * SuperToast path falls back to a fresh platform Toast with LENGTH_SHORT.
     */
    public static void toast(String str, int durations, int frames, int animations) {
        if (m_context == null) {
            return;
        }
        //在EMUI或Flyme系统上使用SuperToast,其他系统使用系统Toast
        if (OSJudgementUtil.isEMUI() || OSJudgementUtil.isFlyMe()) {
            try {
                // The first use builds the instance from the application context so it holds no
                // Activity, and applies duration, frame and animations once.
                if (superToast == null) {
                    superToast = new SuperToast(m_context.getApplicationContext());
                    superToast.setText(str).setDuration(durations).setFrame(frames)
                            .setAnimations(animations).show();
                } else if (superToast.isShowing()) {
                    // While a toast is still visible, the text and duration are changed in place
                    // through myShow instead of starting a second toast.
                    superToast.setText(str).setDuration(durations).myShow();
                } else {
                    // A hidden instance is shown again with only the new text; the duration set
                    // last time is kept.
                    superToast.setText(str).show();
                }
            } catch (Exception e) {
                Toast.makeText(m_context, str, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (toasts == null) {
                toasts = Toast.makeText(m_context, str, Toast.LENGTH_SHORT);
            } else {
                toasts.setText(str);
            }
            toasts.show();
        }
    }

    /**
     * Variant with a background color: systems flagged by isMIUI get a new platform Toast on each
     * call, all others get a new SuperToast on each call. The local superToast shadows the static
     * field, so this path neither reads nor replaces the shared instance.
     */
    public static void toast(String str, int durations, int frames, int animations,int color) {
        if (m_context == null) {
            return;
        }
        //小米系统使用系统Toast
        if (OSJudgementUtil.isMIUI()) {
            Toast toast= Toast.makeText(m_context, str, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            try {
                SuperToast superToast = new SuperToast(m_context);
                superToast.setText(str).setDuration(durations).setFrame(frames)
                        .setAnimations(animations).setColor(color).show();
            } catch (Exception e) {
                Toast.makeText(m_context, str, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Turns wire emoticon codes into img tags whose src is the emoticon index, and also matches
     * the display text at the same index. Because the loop runs from the highest index down,
     * higher-numbered entries are substituted before lower ones; reversing the direction can
     * change the result when one entry's text appears inside another's.
     */
    public static String EmotionReplace(String str)
    {
        String cmd;
        //网络到本地
        for (int i = m_emotion.length-1; i >= 0; i--)
        {
            if (str.indexOf(m_emotion[i]) != -1)
            {
                cmd = "<img src=\"%d\" />";
                str = str.replace(m_emotion[i], String.format(cmd, i));
            }
            if(str.indexOf(m_emotionChian[i]) !=-1){
                cmd = "<img src=\"%d\" />";
                str = str.replace(m_emotionChian[i], String.format(cmd, i));
            }
        }
        return str;
    }

    /**
     * Maps wire codes to display text by index, then runs two more fixed replace passes on the
     * result. Unlike EmotionReplace, every step is guarded, so null input comes back as null.
     */
    public static String EmotionToChianReplace(String str)
    {
        //网络到本地
        for (int i = m_emotion.length-1; i >= 0; i--)
        {
            if (str!=null) {
                if (str.indexOf(m_emotion[i]) != -1)
                {
                    str = str.replace(m_emotion[i], m_emotionChian[i]);
                }
            }
        }
        String stingleft = "";
        String stringright = "";
        if (str!=null){
            if (str.indexOf("")!=-1){
                String left = str.replace("",stingleft);
                str = left;
            }
        }
        if (str!=null){
            if (str.indexOf("")!=-1){
                String right = str.replace("",stringright);
                str = right;
            }
        }

        return str;
    }

    /**
     * Inverse of EmotionToChianReplace: display text at index i becomes m_emotion[i], walking from
     * the highest index down, followed by the same two fixed replace passes. The loop bound comes
     * from m_emotionChian, so both arrays need equal length to avoid an index error.
     */
    public static String ChinaToEmotionReplace(String str)
    {
        //网络到本地
        for (int i = m_emotionChian.length-1; i >= 0; i--)
        {
            if (str.indexOf(m_emotionChian[i]) != -1)
            {
                str = str.replace(m_emotionChian[i], m_emotion[i]);
            }
        }
        String stingleft = "";
        String stringright = "";
        if (str!=null){
            if (str.indexOf("")!=-1){
                String left = str.replace("",stingleft);
                str = left;
            }
        }
        if (str!=null){
            if (str.indexOf("")!=-1){
                String right = str.replace("",stringright);
                str = right;
            }
        }
        return str;
    }

    /**
     * Maps the client identifier of an online user to a label; only the exact lowercase keys are
     * matched, and anything else falls through to the final branch.
     */
    public static String getOnlineClient(String strClient){
        if(strClient.equals("android")){
            return "Android版";
        }else if(strClient.equals("web")){
            return "";
        }else if (strClient.equals("iphone")){
            return "iPhone版";
        }else if(strClient.equals("")){
            return "";
        }else {
            return "";
        }
    }

    //dip转换像素
    public static int dip2px(float dpValue) {
        // Needs Init to have stored m_context.
        return dip2px(m_context, dpValue);
    }
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 15dp at density 1.5 gives
        // 22.5 + 0.5 = 23, and 10dp at density 2 gives 20.5, truncated to 20.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //像素转dip
    public static int px2dip(float pxValue) {
        return px2dip(m_context, pxValue);
    }
    public static int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding: 45px at density 1.5 gives 30 + 0.5, truncated
        // to 30.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    //转换spz值
    public static int sp2px(float spValue) {
        return sp2px(m_context, spValue);
    }
    public static int sp2px(Context context, float spValue) {
        // scaledDensity also reflects the user's font size setting, so the same sp value yields
        // more pixels when larger text is chosen; 14sp at scaledDensity 3 gives 42.5, truncated to
        // 42.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Accepts whatever Long.parseLong accepts, an optional sign and decimal digits within long
     * range: "42" and "-7" pass, while "1.5", " 42" and values past 9223372036854775807 fail.
     */
    public static boolean isInteger(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
     }

    /**
     * True only when the value parses as a double and contains a dot: "1.5" passes, "1e3" and "7"
     * parse but return false, and text that does not parse returns false.
     */
    public static boolean isDouble(String value) {
        try {
            Double.parseDouble(value);
            if (value.contains(".")) {
                return true;
            }
         } catch (NumberFormatException e) {
         }
        return false;
    }

    public static boolean isNumber(String value) {
        // "7" passes through isInteger and "1.5" through isDouble, while "1e3" fails both.
        return isInteger(value) || isDouble(value);
    }

    //手机号验证
    public static boolean getIsMobile(String cellPhone){
        if (cellPhone == null) {
            return false;
        }
        // matches() requires the whole string to fit the pattern, not just a part of it; a null
        // number is rejected above before any matcher is built.
        Pattern patt = Pattern.compile("");
        Matcher matcher = patt.matcher(cellPhone);
        return matcher.matches();
    }

    //邮箱验证
    public static boolean getIsEmail(String email){
        if (email==null) {
            return false;
        }
        // Same whole-string match as the phone check, with null rejected first.
        Pattern emailer = Pattern.compile("");
        Matcher matcher = emailer.matcher(email);
        return matcher.matches();
    }

    /**
     * Shows one dialog when either the camera or the microphone check reports false, and returns
     * false at once, before the user acts on it, so the caller has to try again after returning
     * from settings. True means both checks passed and no dialog was shown.
     */
    public static boolean getVideoChatPermission(final  BaseActivity activity){
        String permissionMission = "";
        boolean cameraPermission = !isCameraPermission() ;
        boolean voicePermission = !isVoicePermission();
        if (cameraPermission|| voicePermission) {
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            permissionMission +=(cameraPermission ? "" + (voicePermission ? "":"") : "");
            builder.setMessage("您需要在设置中打开权限("+permissionMission+")");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button opens the app's system details page; request code 111
                    // lets the activity tell this return apart from the voice (112) and camera
                    // (113) prompts in onActivityResult.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, 111);
                }
            });
            builder.setNegativeButton("",null);
            builder.create();
            builder.show();
            return false;
        }
        return true;
    }

    //语音权限验证
    public static boolean getVoicePermission(final  BaseActivity activity){
        // Same flow as getVideoChatPermission but for the microphone check alone, returning
        // through request code 112.
        if (!isVoicePermission()) {
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setMessage("您需要在设置中打开权限(麦克风)");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, 112);
                }
            });
            builder.setNegativeButton("",null);
            builder.create();
            builder.show();
            return false;
        }
        return true;
    }

    /**
     * 相机权限验证
     * @param activity
     * @return
     */
    public static boolean getCameraPermission(final  BaseActivity activity){
        // Camera-only version of the same dialog flow; the settings page is started with request
        // code 113.
        if (!isCameraPermission()) {
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setMessage("您需要在设置中打开权限(相机)");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, 113);
                }
            });
            builder.setNegativeButton("",null);
            builder.create();
            builder.show();
            return false;
        }
        return true;
    }

    //联系人权限验证
    public static boolean getContactsPermission(final  BaseActivity activity){
        // Uses the runtime permission API instead of a dialog: when the permission is denied it
        // asks the system with request code 1 and returns false, so the user's answer arrives
        // later in the activity's onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED ){
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_CONTACTS},1);
            return false;
        } else {
            return true;
        }
    }

    //日期格式化(新闻左侧时间显示)
    public static String getNewsFormatedTime(Date date)
    {
        // Chooses a format by how far the date lies in the past, testing from coarse to fine: a
        // time after now and anything under a minute old give the fixed 刚刚 text, earlier years
        // give yyyy-M-d, and an earlier day this year, over an hour ago and over a minute ago each
        // get their own form, the last carrying whole minutes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Calendar.compareTo gives 1 when the date lies after now, so a future time is shown as
        // just now.
        if (calendar.compareTo(calNow)==1 ){
            return "刚刚";
        }else if(calendar.get(Calendar.YEAR)<calNow.get(Calendar.YEAR)){
            sdf.applyPattern("yyyy-M-d");
            return sdf.format(date);
        }
        else if (calendar.get(Calendar.DAY_OF_YEAR)<calNow.get(Calendar.DAY_OF_YEAR))
        {
            sdf.applyPattern("");
            return sdf.format(date);
        }
        else if (calendar.getTimeInMillis() < (calNow.getTimeInMillis() - 60 * 60 * 1000) )
        {
            sdf.applyPattern("");
            return sdf.format(date);
        }
        else if (calendar.getTimeInMillis() < (calNow.getTimeInMillis() - 60 * 1000) )
        {
            // Whole minutes by integer division: 330000 ms apart gives 5.
            return String.format("",(calNow.getTimeInMillis() - calendar.getTimeInMillis())/(60*1000));
        }
        else{
            return "刚刚";
        }
    }

    public static String getNewsFormatedTimes(Date date)
    {
        // Keeps the branch order of getNewsFormatedTime, but every branch formats as yyyy-MM-dd,
        // so the result is always the plain date of the argument.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (calendar.compareTo(calNow)==1 ){
            sdf.applyPattern("yyyy-MM-dd");
            return sdf.format(date);
        }else if(calendar.get(Calendar.YEAR)<calNow.get(Calendar.YEAR)){
            sdf.applyPattern("yyyy-MM-dd");
            return sdf.format(date);
        }
        else if (calendar.get(Calendar.DAY_OF_YEAR)<calNow.get(Calendar.DAY_OF_YEAR))
        {
            sdf.applyPattern("yyyy-MM-dd");
            return sdf.format(date);
        }
        else if (calendar.getTimeInMillis() < (calNow.getTimeInMillis() - 60 * 60 * 1000) )
        {
            sdf.applyPattern("yyyy-MM-dd");
            return sdf.format(date);
        }
        else if (calendar.getTimeInMillis() < (calNow.getTimeInMillis() - 60 * 1000) )
        {
            long length = (calNow.getTimeInMillis() - calendar.getTimeInMillis())/(60*1000);
            sdf.applyPattern("yyyy-MM-dd");
            return sdf.format(date);
        }
        else{
            sdf.applyPattern("yyyy-MM-dd");
            return sdf.format(date);
        }
    }

    /**
     * 日期格式化
     * @return
     */
    public static String  getFormatedTimeCard(long time ){
        // Input is Unix seconds. Compares year, month, day of month and hour in that order and
        // returns the difference in the first field where now is larger, so it counts calendar
        // boundaries crossed rather than elapsed time: 23:50 yesterday against 00:10 today yields
        // a day difference of 1, though only 20 minutes passed.
        Date date = new Date(time*1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat();

        if (calendar.compareTo(calNow)==1 ){
            return "刚刚";
        }
        else if(calendar.get(Calendar.YEAR)<calNow.get(Calendar.YEAR)){
            return calNow.get(Calendar.YEAR)-calendar.get(Calendar.YEAR)+"";
        }
        else if (calendar.get(Calendar.MONTH)<calNow.get(Calendar.MONTH))
        {
            return calNow.get(Calendar.MONTH)-calendar.get(Calendar.MONTH)+"";
        }
        else if (calendar.get(Calendar.DAY_OF_MONTH)<calNow.get(Calendar.DAY_OF_MONTH))
        {
            return calNow.get(Calendar.DAY_OF_MONTH)-calendar.get(Calendar.DAY_OF_MONTH)+"";
        }
        else if (calendar.get(Calendar.HOUR_OF_DAY)<calNow.get(Calendar.HOUR_OF_DAY) )
        {
            return calNow.get(Calendar.HOUR_OF_DAY)-calendar.get(Calendar.HOUR_OF_DAY)+"";
        }

        else if (calendar.getTimeInMillis() < (calNow.getTimeInMillis() - 60 * 1000) )
        {
            return String.format("",(calNow.getTimeInMillis() - calendar.getTimeInMillis())/(60*1000));
        }
        else{
            return "刚刚";
        }
    }

    /**
     * 日期格式化
     * @return
     */
    public static String getRecentlyTime(Date date ){
        // Same field-by-field comparison as getFormatedTimeCard, but on a Date and without the
        // future or hour tests; when no field of now is larger, which includes any time earlier
        // today, the final fixed string is returned.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat();
            if(calNow.get(Calendar.YEAR)>calendar.get(Calendar.YEAR)){
            return calNow.get(Calendar.YEAR)-calendar.get(Calendar.YEAR)+"";
        }
        else if (calNow.get(Calendar.MONTH)>calendar.get(Calendar.MONTH))
        {
            return calNow.get(Calendar.MONTH)-calendar.get(Calendar.MONTH)+"";
        }
        else if (calNow.get(Calendar.DAY_OF_MONTH)>calendar.get(Calendar.DAY_OF_MONTH))
        {
            return calNow.get(Calendar.DAY_OF_MONTH)-calendar.get(Calendar.DAY_OF_MONTH)+"";
        }

        else{
            return "";
        }
    }

    /**
     * 日期格式化
     * @return
     */
    public static String getFormatedDayCard(long time ){
        // Mirror of getFormatedTimeCard for future times: input is Unix seconds, and the first of
        // year, month or day where the target exceeds now gives the difference, so a time next
        // January seen from December gives a year difference of 1.
        Date date = new Date(time*1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (calendar.get(Calendar.YEAR)>calNow.get(Calendar.YEAR)){
            return calendar.get(Calendar.YEAR)-calNow.get(Calendar.YEAR)+"";
        }
        else if (calendar.get(Calendar.MONTH)>calNow.get(Calendar.MONTH))
        {
            return calendar.get(Calendar.MONTH)-calNow.get(Calendar.MONTH)+"";
        }
        else if (calendar.get(Calendar.DAY_OF_MONTH)>calNow.get(Calendar.DAY_OF_MONTH))
        {
            return calendar.get(Calendar.DAY_OF_MONTH)-calNow.get(Calendar.DAY_OF_MONTH)+"";
        }
        else{
            return "";
        }
    }

    //日期格式化(通讯录时间显示)
    public static String getFormatedTimeContact(Date date)
    {
        // Same branch order as getNewsFormatedTime, except that earlier years use the zero-padded
        // yyyy-MM-dd.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (calendar.compareTo(calNow)==1 ){
            return "刚刚";
        }
        else if(calendar.get(Calendar.YEAR)<calNow.get(Calendar.YEAR)){
            sdf.applyPattern("yyyy-MM-dd");
            return sdf.format(date);
        }
        else if (calendar.get(Calendar.DAY_OF_YEAR)<calNow.get(Calendar.DAY_OF_YEAR))
        {
            sdf.applyPattern("");
            return sdf.format(date);
        }
        else if (calendar.getTimeInMillis() < (calNow.getTimeInMillis() - 60 * 60 * 1000) )
        {
            sdf.applyPattern("");
            return sdf.format(date);
        }

        else if (calendar.getTimeInMillis() < (calNow.getTimeInMillis() - 60 * 1000) )
        {
            return String.format("",(calNow.getTimeInMillis() - calendar.getTimeInMillis())/(60*1000));
        }
        else{
            return "刚刚";
        }
    }

    //日期格式化(时间显示，1小时以内按分钟计算)
    public static String getFormatedTime(Date date)
    {
        // Same cut-offs as getNewsFormatedTime with its own pattern for each branch; future times
        // and times within the last minute both give 刚刚.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (calendar.compareTo(calNow)==1 ){
            return "刚刚";
        }
        else if(calendar.get(Calendar.YEAR)<calNow.get(Calendar.YEAR)){
            sdf.applyPattern("");
            return sdf.format(date);
        }
        else if (calendar.get(Calendar.DAY_OF_YEAR)<calNow.get(Calendar.DAY_OF_YEAR))
        {
            sdf.applyPattern("");
            return sdf.format(date);
        }else if (calendar.getTimeInMillis() < (calNow.getTimeInMillis() - 60 * 60 * 1000) )
        {
            sdf.applyPattern("");
            return sdf.format(date);
        }
        else if (calendar.getTimeInMillis() < (calNow.getTimeInMillis() - 60 * 1000) )
        {
            return String.format("",(calNow.getTimeInMillis() - calendar.getTimeInMillis())/(60*1000));
        }
        else{
            return "刚刚";
        }
    }


    //获取详细日期的时间
    public static String  getAllTime(long time){
        // Unix seconds to full date and 24-hour time, using the year, month and day characters in
        // the pattern and the device's default time zone.
        Date curDate =  new Date(time*1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy年M月d日 HH:mm");
       return  sdf.format(curDate);
    }

    //天
    public static String  getDay(long time){
        Date curDate =  new Date(time*1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Two-digit day of month, so the 5th becomes 05.
        sdf.applyPattern("dd");
        return  sdf.format(curDate);
    }

    //月
    public static String  getMonth(long time){
        Date curDate =  new Date(time*1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("");
        return  sdf.format(curDate);
    }

   //时分
   public static String  getHourAndMin(long time){
       Date curDate =  new Date(time*1000);
       SimpleDateFormat sdf = new SimpleDateFormat();
       sdf.applyPattern("");
       return  sdf.format(curDate);
   }

    /**
     * 获取每日收听详细时间
     * @param time
     * @return
     */
    public static String getAllTimes(long time){
        // Unlike getAllTime this takes milliseconds, so passing Unix seconds here prints a time
        // shortly after the epoch.
        Date curDate =  new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        return  sdf.format(curDate);
    }

    /**
     * 获取秒时间
     * @param time
     * @return
     */
    public static String getSecondTime(long time){
        Date curDate =  new Date(time*1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("");
        return  sdf.format(curDate);
    }

    /**
     * 获取分钟秒
     * @param time
     * @return
     */
    public static String getMinutesTime(long time){
        Date curDate =  new Date(time*1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("");
        return  sdf.format(curDate);
    }

    public static String getAllTimeMinutes(long time){
        // Milliseconds input, as in getAllTimes.
        Date curDate =  new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd HH:mm");
        return  sdf.format(curDate);
    }

    /**
     * 获取详细日期
     * @param time
     * @return
     */
    public static String getAllTimesDate(long time){
        // Milliseconds input, formatted as yyyy-MM-dd in the default time zone.
        Date curDate =  new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd");
        return  sdf.format(curDate);
    }

    /**
     * Date overload of the same yyyy-MM-dd formatting.
     */
    public static String getAllTimesDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd");
        return  sdf.format(date);
    }

    //日月
    public static String  getDayTime(long time){
        Date curDate =  new Date(time*1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("");
        return  sdf.format(curDate);
    }

    public static String  getDateTime(long time){
        Date curDate =  new Date(time*1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("");
        return  sdf.format(curDate);
    }

    //月日
    public static String  getUnyearTime(long time){
        Date curDate =  new Date(time*1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("");
        return  sdf.format(curDate);
    }

    //会议时间所差日期
    public static String getDifferDayTime(long time){
        // Splits the distance to a future time into whole days, hours, minutes and seconds by
        // integer division, each with the larger units removed, and returns only the largest
        // positive unit. For 90061000 ms ahead: day 1, hour 25 - 24 = 1, min 1501 - 1440 - 60 = 1,
        // s 90061 - 86400 - 3600 - 60 = 1, so the day branch returns 1. Past and current times
        // fall to the last branch.
        Date curDate =  new Date(time*1000);
        Date nowDate = new Date();
        long diff = curDate.getTime() - nowDate.getTime();
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        if (day > 0) {
            return day + "";
        }
        else if (hour > 0) {
            return hour + "";
        }
        else{
            if (min > 0) {
                return min+"";
            }
            else if (s > 0) {
                return s +"";
            }
            else{
                return "";
            }
        }
    }

    /**
     * Uses the same breakdown as getDifferDayTime and returns true only when the time lies at
     * least 24 hours ahead: 30 hours ahead gives day 1, hour 6 and true, 23 hours gives day 0 and
     * false, and any past time gives false.
     */
    public static  boolean isExpired(long time){
        Date curDate =  new Date(time*1000);
        Date nowDate = new Date();
        long diff = curDate.getTime() - nowDate.getTime();
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        if (day > 0) {
            if (day == 1&&hour>=0||day>1) {
                return true;
            }
            else if(day == 1&&hour==0&&(min>0||min==0&&s>=0)){
                return  true;
            }
            return false;
        }
        else{
            return false;
        }
    }

    //比较本地时间和时间
    public   static boolean getCompareToTime(long time){
        // Compares the current Unix seconds and the argument as decimal strings, so the answer
        // follows numeric order only when both have the same number of digits; with equal length,
        // true means the argument is earlier than now.
        String curentime     = getUnixTime()+"";
        String  infomationTime = time+"";
        int  m_info  =  curentime.compareTo(infomationTime);
        if(m_info>0){
            return true;
        }
        else{
            return false;
        }
    }

    //配置会议时间
    public static String getFormatedTime(String mettingTime)
    {
        // Parses month, day, year and a 1-12 hour with minutes, separated by spaces, then formats
        // through getFormatedTime(Date); on a parse error the stack trace is printed and null is
        // returned.
        SimpleDateFormat sdf = new SimpleDateFormat("MM dd yyyy hh:mm", Locale.ENGLISH);
        String  Time = null;
        Date  date = null;
        try {
            date = sdf.parse(mettingTime);
            Time = getFormatedTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  Time;
    }

    /***配置会议时间*/
    public static long getFormatedTimes(String mettingTimes)
    {
        // Parses an English abbreviated month, day, comma, year and 12-hour time with an AM/PM
        // marker, returning epoch milliseconds rather than the seconds most helpers here take; 0
        // signals a parse failure.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(mettingTimes);
            return  date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  0;
    }

    /***配置会议时间*/
    public static String getMeetingTime(String  mettingTimes){
        String mettingDate="";
        // Same input format as getFormatedTimes, reformatted as 24-hour yyyy-MM-dd HH:mm; a parse
        // failure leaves mettingDate at its initial value.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(mettingTimes);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            mettingDate = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return  mettingDate;
    }




    //新闻左侧日期格式化
    public static String getNewsFormatedTime(long time)
    {
        time = time*1000;
        Date date =  new Date(time);
        return getNewsFormatedTime(date);
    }

    //新闻左侧日期格式化
    public static String getNewsFormatedTimes(long time)
    {
        time = time*1000;
        Date date =  new Date(time);
        return getNewsFormatedTimes(date);
    }

    //获取新闻或者公告日期
    public static String getNewsFormatedTimeNo(long time)
    {
        // Takes milliseconds, unlike getNewsFormatedTime(long), which takes seconds.
        Date date =  new Date(time);
        return getNewsFormatedTime(date);
    }


    /**
     * 获取每天训练日期
     * @param time
     * @return
     */
    public static String getDayTimes(long time)
    {
        // Milliseconds input, formatted as yyyy-MM-dd in the default time zone.
        Date date =  new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd");
        return sdf.format(date);
    }

    //消息界面日期格式化
    public static String getFormatedTime(long time)
    {
        time = time*1000;
        Date date =  new Date(time);
        return getFormatedTime(date);
    }

    //通讯录界面日期格式化
    public static String getFormatedTimeContact(long time)
    {
        time = time*1000;
        Date date =  new Date(time);
        return getFormatedTimeContact(date);
    }
    //获取当前时间
    public static int getUnixTime()
    {
        Date date = new Date();
        // Current Unix time in seconds, narrowed to int.
        return (int)(date.getTime()/1000);
    }

    public static int getTime()
    {
        Date date = new Date();
        return (int)(date.getTime());
    }

    /**
     *  是否在前台
     * @param context
     * @return
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // Looks only at the top task returned by getRunningTasks(1) and compares its top
        // activity's package with this app's package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = manager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
        String runningTopActivity = runningTaskInfo.topActivity.getPackageName();
        if (!TextUtils.isEmpty(runningTopActivity) && runningTopActivity.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /*
        网络连接状态检查
     */
    public static  boolean CheckNetwork(Context context)
    {
        // True only for an active network that reports available and is mobile, Wi-Fi or Ethernet;
        // a missing service, no active network or any other type gives false.
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable())
            return false;
        if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                networkinfo.getType() == ConnectivityManager.TYPE_WIFI ||
                networkinfo.getType() == ConnectivityManager.TYPE_ETHERNET)
            return true;
        return false;
    }

    /*
        获取网络连接类型
     */
    public static  int GetNetworkType(Context context)
    {
        // Unlike CheckNetwork this skips the availability test and does not accept Ethernet: it
        // returns the ConnectivityManager type constant for mobile or Wi-Fi and -1 otherwise.
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return -1;
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null)
            return -1;
        if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                networkinfo.getType() == ConnectivityManager.TYPE_WIFI)
            return networkinfo.getType();
        return -1;
    }

    //获取地址的HTTP响应状态码,失败返回-1
    public static int getRespStatus(String url)
    {
        int statusCode;
        try {
            // Sends a HEAD request, so only the status line comes back, not a body. The call
            // blocks on the network, and the platform rejects network calls on the main thread, so
            // callers need a background thread; only IOException maps to -1.
            HttpHead head = new HttpHead(url);
            statusCode = new DefaultHttpClient().execute(head).getStatusLine().getStatusCode();
        } catch (IOException e) {
            System.out.println(e.toString());
            statusCode = -1;
        }
        return statusCode;
    }

    //初始化函数，必须在Application执行时调用
    public static void Init(Context context)
    {
        // Stored first because many helpers here read m_context; it should be the MyApplication
        // instance, since showShare casts m_context to that type.
        m_context = context;
        // Returns false without creating anything when external storage is not mounted; Init
        // ignores that result.
        InitAppDir();
        // Needed before getWindowWidth, getWindowHeight, getHalfWidth and getQuarterWidth can be
        // used.
        InitWindowManager(context);
        // Takes the day's traffic baseline; GetTodayTrafficRxBytes and GetTodayTrafficTxBytes
        // measure from it.
        SaveTrafficStats(context);
        // Must run before any ImageLoader display call, because the loader refuses work until it
        // has a configuration.
        initImageLoader(context);
        LocalImageHelper.init(context);
    }

    // ImageLoade初始化函数，必须在Init(Context context)内执行
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        // The memory cache gets a quarter of the heap limit, for example 64 MB of a 256 MB heap;
        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per image URI.
        config.memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 4));
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(100 * 1024 * 1024); // 100 MiB
        // LIFO loads the most recently requested images first, which favours rows just scrolled
        // into view over ones already scrolled past.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 5 * 1000)); // connectTimeout
        // (5 s), readTimeout
        // (5 s)超时时间

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 获取图片缓存路径
     *
     * @return
     */
    public static String getCachePath() {
        File cacheDir;
        // Falls back to the internal cache when external storage is not mounted; both directories
        // come from m_context, so Init must have run.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = m_context.getExternalCacheDir();
        } else {
            cacheDir = m_context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }




    public  int getHalfWidth(){
        // Instance method, so it needs a CMTool object, and InitWindowManager must have run; a
        // 1080-pixel-wide display gives 540.
        return  m_WindowManager.getDefaultDisplay().getWidth()/2;
    }

    public int getQuarterWidth(){
        // Same source as getHalfWidth; 1080 pixels give 270.
        return m_WindowManager.getDefaultDisplay().getWidth()/4;
    }


    /*
        创建应用目录,SD卡不存在时返回false
     */
    public static boolean InitAppDir()
    {
        // Creates only the root, download, upload temp, record and picture directories; the crash,
        // web and daily-listen paths are not created here. mkdirs builds missing parents, and
        // existing directories are left as they are.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }
        // 应用目录
        File dir = new File(MY_ROOT_DIR);
        if (!dir.exists()){
            dir.mkdirs();
        }
        // 下载目录
        dir = new File(DOWNLOAD_DIR);
        if (!dir.exists())
            dir.mkdirs();
        // 缓存目录
        dir = new File(UPLOAD_TEMP_DIR);
        if (!dir.exists())
            dir.mkdirs();
        // 语音目录
        dir = new File(RECORD_DIR);
        if (!dir.exists())
            dir.mkdirs();
        // 图片目录
        dir = new File(PIC_DIR);
        if (!dir.exists())
            dir.mkdirs();
        return true;
    }

    //初始化窗口管理，由Init()自动调用
    public static void InitWindowManager(Context context)
    {
        // Cached for getWindowWidth, getWindowHeight and the half and quarter width getters, all
        // of which dereference it without a check.
        m_WindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    //获取窗口宽度
    public static int getWindowWidth()
    {
        return m_WindowManager.getDefaultDisplay().getWidth();
    }

    //获取窗口高度
    public  static int getWindowHeight()
    {
        return m_WindowManager.getDefaultDisplay().getHeight();
    }

    //获取全部接收数据量
    public static long GetAllTrafficRxBytes(Context context)
    {
        // Cumulative bytes since device boot for this app's UID, as counted by TrafficStats.
        return TrafficStats.getUidRxBytes(GetAppUID(context));
    }

    //获取全部发送数据量
    public static long GetAllTrafficTxBytes(Context context)
    {
        return TrafficStats.getUidTxBytes(GetAppUID(context));
    }

    //获取今日接受数据量
    public static long GetTodayTrafficRxBytes(Context context)
    {
        long allRxBytes = GetAllTrafficRxBytes(context);
        // Subtracts the baseline saved by SaveTrafficStats; the default is the current total, so
        // with no baseline stored the result is 0.
        return allRxBytes - SetMgr.GetLong("traffic_rx", allRxBytes);
    }

    //获取今日发送数据量
    public static long GetTodayTrafficTxBytes(Context context)
    {
        long allTxBytes = GetAllTrafficTxBytes(context);
        return allTxBytes - SetMgr.GetLong("traffic_tx", allTxBytes);
    }

    //判断日期是否发生变化
    public static void SaveTrafficStats(Context context)
    {
        // Refreshes the baseline only when the stored day of month differs from today's, for
        // example stored 5 and today 6. Because it runs from Init, today's count starts at the
        // first Init of the day, not at midnight.
        Calendar calendar = Calendar.getInstance();
        int nDay = calendar.get(calendar.DAY_OF_MONTH);
        if (nDay == SetMgr.GetInt("traffic_day", 0))
            return;
        SetMgr.PutInt("traffic_day", nDay);
        SetMgr.PutLong("traffic_rx", GetAllTrafficRxBytes(context));
        SetMgr.PutLong("traffic_tx", GetAllTrafficTxBytes(context));
    }

    public static long getCurrentTime(){
        // Drops the last three digits of the millisecond count, which equals dividing a positive
        // value by 1000: 1234567 becomes 1234.
        long a1 = System.currentTimeMillis();
        String temp = String.valueOf(a1);
        a1=Long.parseLong(temp.substring(0,temp.length()-3));
        return a1;
    }
    /*
     获取格式化的通信量字符串
    */
    public static String GetFormatTraffic(long lTraffic)
    {
        // Converts to KB and switches to MB at 1024 KB: 3145728 bytes give 3072 KB and then 3.0
        // MB.
        double dTraffic = (double)lTraffic;
        dTraffic /= 1024;
        if (dTraffic >= 1024)
            return String.format("", dTraffic / 1024);
        return String.format("", dTraffic);
    }

    //获取本程序UID
    public static int GetAppUID(Context context)
    {
        // 0 means not yet found, so after a failed search every call scans the installed packages
        // again.
        if (m_nAppUID != 0)
            return m_nAppUID;
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(context.getPackageName())) {
                m_nAppUID = packageInfo.uid;
                return m_nAppUID;
            }
        }
        return 0;
    }

    /**
     * Maps a group type label to its numeric id, testing labels top to bottom; the first equal
     * label wins and unknown labels give 0. getGroupType holds the reverse mapping for ids 1, 2, 4
     * and 6 to 13, so the two must change together.
     */
    public static long getGroupTypeID(String groupType){
        if (groupType.equals("")){
            return 1L;
        }
        else if(groupType.equals("")){
            return 2L;
        }
        else if(groupType.equals("")){
            return 4L;
        }
        else if(groupType.equals("")){
            return 6L;
        }
        else if(groupType.equals("")){
            return 7L;
        }
        else if(groupType.equals("")){
            return 8L;
        }
        else if(groupType.equals("")){
            return 9L;
        }
        else if(groupType.equals("")){
            return 10L;
        }
        else if(groupType.equals("")){
            return 11L;
        }
        else if(groupType.equals("")){
            return 12L;
        }
        else if(groupType.equals("")){
            return 13L;
        }
        else
        {
            return 0L;
        }
    }

    /**
     * Divides by 1024 once per unit step while the value stays at 1024 or more: 5242880 bytes
     * become 5120 after one step and 5.0 after the second, landing in the third branch. The last
     * branch takes anything still at 1024 or more after four divisions.
     */
    public static String getFileSize(long fileLength){
        String fileSize = "";
        double strSize = fileLength;
        if (strSize < 1024) {
            fileSize = String.format("", fileLength);
        } else {
            strSize /= 1024;
            if (strSize < 1024) {
                fileSize = String.format("", strSize);
            } else {
                strSize/=1024;
                if(strSize<1024){
                    fileSize = String.format("",strSize);
                }
                else {
                    strSize /= 1024;
                    if (strSize < 1024) {
                        fileSize = String.format("",strSize);
                    } else {
                        strSize /= 1024;
                        fileSize = String.format("", strSize);
                    }
                }
            }
        }
        return fileSize;
    }

        /**
         * 复制文件至指定目录
        */
    public static  void CopyFile(String oldPath, String newPath)throws IOException

    {
        // Copies in 2 KB chunks until read reports end of stream; the target is created or
        // overwritten, and a missing source surfaces to the caller as FileNotFoundException.
        File oldFile = new File(oldPath);
        File file = new File(newPath);
        BufferedInputStream inBuff = new BufferedInputStream(new FileInputStream(oldFile));
        // 新建文件输出流并对它进行缓冲
        BufferedOutputStream outBuff = new BufferedOutputStream(new FileOutputStream(file));
        // 缓冲数组
        byte[] b = new byte[1024 * 2];
        int len;
        while ((len = inBuff.read(b)) >0) {
            outBuff.write(b, 0, len);
        }
// 刷新此缓冲的输出流
        outBuff.flush();
// 关闭流
        inBuff.close();
        outBuff.close();
    }

    /*
     * 保存bmp图片
     * @param bitmap
     * @param file
     * @return
     */
    public static boolean SaveBmp(Bitmap bitmap, File file) {
        // Writes JPEG at quality 30 whatever the file's extension, then reports success only if
        // the result is at most 10 MiB (10485760 bytes); a null bitmap or a file that cannot be
        // opened gives false.
        if (bitmap == null)
            return false;
        long length;
        try {
            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.flush();
            fos.close();
            length = file.length();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        // 10M以内有效
        if (length <= 10 * 1024 * 1024) {
            return true;
        }
        return false;

    }

    private static void writeWord(FileOutputStream stream, int value) throws IOException
    {
        stream.write(new byte[]{});
    }

    private static void writeDword( FileOutputStream stream, long value) throws IOException
    {
        stream.write(new byte[]{});
    }

    private static void writeLong(FileOutputStream stream, long value) throws IOException
    {
        stream.write(new byte[]{});
    }

    /**
     * Reads pixels from the activity's own display metrics, unlike getWindowWidth, which depends
     * on InitWindowManager.
     */
    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 得到宽度
        return width;
    }

    public static int getWindowsHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels; // 得到高度
        return height;
    }


    public static List<String> getIndustryList()
    {
        // Builds a new mutable list on each call, so callers can edit it without affecting other
        // callers.
        List<String> industry = new ArrayList<>();
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("批发和零售业");
            industry.add("");
            industry.add("住宿和餐饮业");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("租赁和商务服务业");
            industry.add("科学研究和技术服务业");
            industry.add("水利、环境和公共设施管理业");
            industry.add("居民服务、修理和其他服务业");
            industry.add("");
            industry.add("卫生和社会工作");
            industry.add("文化、体育和娱乐业");
            industry.add("公共管理、社会保障和社会组织");
            industry.add("");
            industry.add("");
        return industry;
    }


    public static List<String> getTechnologyIndustryList(){
        // A fresh list per call, as in getIndustryList.
        List<String> industry = new ArrayList<>();
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("新能源和节能");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
            industry.add("");
        return industry;
    }

    /**
     * 银行列表
     * @return
     */
    public static List<String> getBankList(){
        // A fresh list per call, in display order.
        List<String> bank = new ArrayList<>();
        bank.add("");
        bank.add("中国工商银行");
        bank.add("中国农业银行");
        bank.add("");
        bank.add("中国建设银行");
        bank.add("");
        bank.add("");
        bank.add("");
        bank.add("中国光大银行");
        bank.add("");
        bank.add("中国民生银行");
        bank.add("");
        bank.add("平安银行（原深圳发展银行）");
        bank.add("");
        bank.add("");
        bank.add("上海浦东发展银行");
        bank.add("城市商业银行");
        bank.add("农村商业银行");
        bank.add("");
        bank.add("");
        bank.add("");
        bank.add("微商银行股份有限公司");
        bank.add("");
        bank.add("上海农村商业银行");
        bank.add("");
        bank.add("");
        bank.add("农村信用合作社");
        bank.add("");
        bank.add("");
        bank.add("");
        bank.add("");
        bank.add("企业银行（中国）有限公司");
        bank.add("");
        return bank;
    }

    /**
     * Encodes at the final pixel size rather than scaling afterwards: 400dp at density 3 asks for
     * 1200 by 1200. DeleteWhite then crops the quiet margin, so the returned bitmap is smaller
     * than requested. Throws WriterException when the text cannot be encoded.
     */
    public static Bitmap Create2DCode(Context context , String str) throws WriterException {
        Bitmap bitmap;//生成二维码图像 
        //生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, dip2px( context, 400),dip2px(context,400));
        matrix = DeleteWhite(matrix);//删除白边
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];

        // Row-major copy: module (x, y) goes to pixels[y * width + x], opaque black for set
        // modules and opaque white otherwise, matching the stride passed to setPixels.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if(matrix.get(x, y)){
                    pixels[y * width + x] = 0xff000000;
                }
                else
                {
                    pixels[y * width + x] = 0xffffffff;
                }
            } }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
}

    public static BitMatrix DeleteWhite(BitMatrix matrix) {
        // getEnclosingRectangle returns left, top, width and height of the dark area. The copy is
        // one column and one row larger than that area, so it also takes the source column and row
        // just past it: a rectangle of [40, 40, 320, 320] gives a 321 by 321 matrix read from
        // source x and y 40 through 360.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }

    /**
     * Collects matching files first and deletes them after the scan. A name matches when it
     * contains key anywhere, so key 12 also matches names starting with 112 or 123, except the
     * exact key-scan.bmp name, which spares the scan image written by saveUserBitmap(Bitmap,
     * long). Directories whose path contains /. are skipped, subdirectories are visited only when
     * recurse is set, and each recursive call deletes its own matches.
     */
    public static void DeleteFiles(String path,String key, boolean recurse)
    {
        List<String> arrPath=new ArrayList<String>();
        // listFiles gives null for a missing or unreadable path; the loop then throws inside the
        // try, the exception is swallowed and nothing is deleted.
        File[] fList = (new File(path)).listFiles();
        try {
            for (File item : fList)
            {
                if(item.isFile())
                {
                    String fileName = item.getName();
                    if (fileName.contains(key)&&!fileName.equals(key+"-scan.bmp"))
                        arrPath.add(item.getPath());
                } else if(item.isDirectory()&&item.getPath().indexOf("/.")==-1)
                {
                    if(recurse)
                    {
                        DeleteFiles(item.getPath(),key,recurse);
                    }
                }
            }
        } catch (Exception e) {
        }
        if(arrPath.size()>0)
        {
            for(String path1:arrPath)
            {
                new File(path1).delete();
            }
        }
    }

    public static void saveUserBitmap(Bitmap bitmap, long userID, long filePhotoID) {
        File f = new File(CMTool.PIC_DIR, "user");
        if (!f.exists()) {
            f.mkdirs();
        }

        // Removes this user's older photo files, without recursing, before the new one is written,
        // while leaving the userID-scan.bmp file in place.
        DeleteFiles(f.getPath(),userID+"",false);
        // Named userID-filePhotoID.bmp, though the compress call below writes PNG data at quality
        // 100.
        f = new File(f, userID + "-" + filePhotoID +".bmp");
        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try
        {
            // A null bitmap or a stream that failed to open both end in a NullPointerException
            // that is swallowed, and the file created above then stays empty.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        }
        catch (NullPointerException ex)
        {

        }
        try {
            if(fOut!=null)
                fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(fOut!=null)
                fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveUserBitmap(Bitmap bitmap, long userID) {
        File f = new File(CMTool.PIC_DIR, "user");
        if (!f.exists()) {
            f.mkdirs();
        }
        // One fixed name per user, overwritten on each call; DeleteFiles spares this exact name
        // when it clears the same user's photos.
        f = new File(f, userID + "-scan.bmp");

        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveTicketBitmap(Bitmap bitmap, String uuid) {
        File f = new File(CMTool.PIC_DIR, "ticket");
        if (!f.exists()) {
            f.mkdirs();
        }
        // One scan image per uuid under PIC_DIR/ticket, PNG data under a .bmp name; if the file
        // cannot be opened the method returns without writing.
        f = new File(f, uuid + "-ticketscan.bmp");

        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveGroupBitmap(Bitmap bitmap, long groupID) {
        File f = new File(CMTool.PIC_DIR, "group");
        if (!f.exists()) {
            f.mkdirs();
        }
        // Same as the user scan file, but under PIC_DIR/group and keyed by group id.
        f = new File(f, groupID + "-scan.bmp");

        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //获取月的开始时间
    public static long getMonthStartDay(int year,int month){
        String beginTime = year+"-"+month+"";

        // Returns Unix seconds from parsing the built text with a full date-time pattern, or 0
        // with the message printed when parsing fails.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(beginTime)
                    .getTime() / 1000;
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return 0;
    }

    public static long getMonthEndDay(int year,int month){
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        // Calendar months start at 0, so month 2 becomes index 1.
        a.set(Calendar.MONTH, month-1);
        a.set(Calendar.DATE, 1);//先设为1号,避免当前日期超出该月天数时月份溢出
        // getActualMaximum reads the real length of the chosen month, for example 29 for February
        // of a leap year and 30 for April.
        a.set(Calendar.DATE, a.getActualMaximum(Calendar.DATE));//本月最后一天
        int MaxDate = a.get(Calendar.DATE);
        String endTime = year+"-"+month+"-"+MaxDate+"";
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime)
                    .getTime() / 1000;
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return 0;
    }

    /**
     * 获取当前时间是星期几
     * @return
     */
    public static String getWeekOfDate(Date date) {
        String[] weekOfDays = { "", "", "", "", "", "", "" };
        Calendar calendar = Calendar.getInstance();
        if (date != null){
            calendar.setTime(date);
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index is 0 for Sunday
        // through 6; a null date uses today.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0){
            w = 0;
        }

        return weekOfDays[w];
    }


    /**
     * 去除所有非数字字符
     */
    public static String getNum(String text){
        String num = "";
        if(text!=null){
            // Keeps digits only, so "a1-2b3" becomes "123".
            return text.replaceAll("[^0-9]","");
        }
        return  num;
    }

    /**
     * 设置图片高度
     * @param imageView
     * @param realWidth
     * @param realHeight
     * @param item  图片展示个数
     * @param padding 图片左右边距
     */
    public static void setHeightLinearLayout(Context context,View imageView, int realWidth, int realHeight, float item, float padding) {
        // The cast runs before the try, so a view whose parent is not a LinearLayout throws
        // ClassCastException out of this method.
        LinearLayout.LayoutParams mFeatureParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            // Available width per item is the screen width minus the padding, split over item
            // views. Example: a 1080 px screen, 20dp padding at density 3 (60 px) and 2 items give
            // 510 px; a 1000 by 500 image then has width scale 0.51 and, on a 1920 px tall screen,
            // height scale 3.84, and the smaller scale gives a height of 255.
            float widthPixels = (dm.widthPixels -Dp2Px(context,padding)) / item;
            float heightPixels = dm.heightPixels;
            float widthScale = widthPixels / realWidth;
            float heightScale = heightPixels / (float) realHeight;

            mFeatureParams.height = (int) (realHeight * (widthScale < heightScale ? widthScale : heightScale));

        } catch (Exception e) {
            // Falls back to the image's own height when measuring fails.
            mFeatureParams.height = realHeight;
        }
        imageView.setLayoutParams(mFeatureParams);

    }

    /**
     * 设置图片高度
     * @param imageView
     * @param realWidth
     * @param realHeight
     * @param item  图片展示个数
     * @param padding 图片左右边距
     */
    public static void setHeightRelativeLayout(Context context,View imageView, int realWidth, int realHeight, float item, float padding) {
        // Same calculation as setHeightLinearLayout, for a view whose parent is a RelativeLayout;
        // the cast is likewise outside the try.
        RelativeLayout.LayoutParams mFeatureParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            float widthPixels = (dm.widthPixels -Dp2Px(context,padding)) / item;
            float heightPixels = dm.heightPixels;
            float widthScale = widthPixels / realWidth;
            float heightScale = heightPixels / (float) realHeight;

            mFeatureParams.height = (int) (realHeight * (widthScale < heightScale ? widthScale : heightScale));

        } catch (Exception e) {
            mFeatureParams.height = realHeight;
        }
        imageView.setLayoutParams(mFeatureParams);

    }

    /**
     * 获取图片高度
     * @param realWidth
     * @param realHeight
     * @param item  图片展示个数
     * @param padding 图片左右边距
     */
    public static int getHeightRelativeLayout(Context context, View imageView, int realWidth, int realHeight, float item, float padding) {
        // Returns the height setHeightRelativeLayout would apply, without touching the view; on
        // failure the unscaled realHeight comes back.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            float widthPixels = (dm.widthPixels -Dp2Px(context,padding)) / item;
            int heightPixels = dm.heightPixels;
            float widthScale = widthPixels / realWidth;
            float heightScale = heightPixels / (float) realHeight;

            realHeight = (int) (realHeight * (widthScale < heightScale ? widthScale : heightScale));

        } catch (Exception e) {
        }
        return realHeight;
    }

    /**
     * 获取除去左右边距后的屏幕宽度
     * @param padding 图片左右边距
     */
    public static int getWidhtLinearLayout(Context context,float padding) {
        int widthPixels=0;
        int heightPixels;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            // Screen width minus the padding in pixels, for example 1080 - 60 = 1020 for 20dp at
            // density 3; 0 if reading the metrics fails.
            widthPixels = dm.widthPixels -Dp2Px(context,padding);
            heightPixels = dm.heightPixels;

            return widthPixels;
        } catch (Exception e) {
        }
        return widthPixels;
    }

    /**
     * 获取屏幕的宽度px
     *
     * @param context 上下文
     * @return 屏幕宽px
     */
    public static int getScreenWidth(Context context) {
        int w = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            w = dm.widthPixels;
        } catch (Exception e) {
        }
        return w;
    }

    /**
     *   dp  转 px
     *
     * @param context 参数
     * @param dpValue 参数
     * @return
     */
    public static int Dp2Px(Context context, float dpValue) {
        // Same rounding as dip2px(Context, float).
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static Bitmap getBmp(Context context, int resid) {
        Bitmap bitmap = null;
        try {
            // On OutOfMemoryError it retries through readBitMap, which decodes as RGB_565 at 2
            // bytes per pixel instead of 4, cutting a 1000 by 1000 image from about 4 MB to about
            // 2 MB.
            bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
        } catch (OutOfMemoryError e) {
            bitmap = readBitMap(context, resid);
        }
        return bitmap;
    }


    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * @Description 获取用户头像路径
     * @param userInfo
     * @return
     */
    public static String getHeaderUrl(ImsUserInfo userInfo){
        // Reads the photo id and user id from the user record and builds the same URL as the
        // two-argument overload.
        return getHeaderUrl(userInfo.m_ulHeaderPhoto, userInfo.m_ulUserID);
    }


    /**
     * @Description 获取用户头像路径
     * @param ulHeaderPhoto
     * @param ulUserID
     * @return
     */
    public static String getHeaderUrl(long ulHeaderPhoto, long ulUserID){
        // Path is user id then photo id: user 42 with photo 7 gives Cmd.HttpUrl followed by
        // v1/image/headericon/42/7. The char '/' joins as text because the left side is already a
        // String.
        return Cmd.HttpUrl + "v1/image/headericon/" + ulUserID + '/' + ulHeaderPhoto;
    }

    public static String getUserHeaderUrl(long userId){
        return Cmd.HttpUrl + "v1/image/" + userId;
    }


    /**
     * @Description 获取群头像路径
     * @param
     * @return
     */
    public static String getGroupHeaderUrl(String groupId){
        return Cmd.HttpUrl + "v1/image/groupHeader/?id=" + groupId;
    }

    /**
     * 获取头像路径
     *
     * @param headerPhoto
     * @param userID
     * @param netUserID
     * @return
     */
    public static String getUserHeaderImageUrl(long headerPhoto, long userID, long netUserID) {
        String returnUrl = "";
        // A positive photo id selects the server icon keyed by netUserID; zero or less falls back
        // to a static png keyed by userID, so both ids have to be passed correctly.
        if (headerPhoto > 0) {
            returnUrl = CMTool.getHeaderUrl(headerPhoto, netUserID);
        } else {
            returnUrl = Cmd.HttpBaseUrl + "header/" + userID + ".png";
        }
        return returnUrl;
    }

    /**
     * 获取头像路径
     *
     * @param app     IMS应用实例
     * @param userInfo 用户信息
     * @return
     */
    public static String getHeadPhotoPath(MyApplication app, ImsUserInfo userInfo) {
        // Local cache path under PIC_DIR, one folder per logged-in user, with the file named
        // userID-photoID.bmp.
        return String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp",
                app.GetLocalUserID(), userInfo.m_ulUserID, userInfo.m_ulHeaderPhoto);
    }

    /**
     * 转换时间格式
     * @param time
     * @return
     */
    public static String convertDate(String time){
       // Reduces yyyy-MM-dd HH:mm:ss text to its yyyy-MM-dd part; null or unparsable input comes
       // back unchanged.
       String date  =time;
        try {
            if(time!=null){
                SimpleDateFormat updateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date updateDate = updateSDF.parse(time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                date= sdf.format(updateDate);}
        } catch (Exception e) {
            return date;
        }
        return  date;
    }

    /**
     * @Description 加载assets文本
     * @param context 上下文
     * @return
     */
    public static String getStringServerType(Context context)
    {
        try{
            // Reads the whole asset into one buffer sized by available() and decodes it as UTF-8;
            // any failure returns the text [] instead.
            InputStream in = context.getAssets().open("server_type.txt");
            int lenght = in.available();
            byte[]  buffer = new byte[lenght];
            in.read(buffer);
            in.close();
            return new String(buffer,"UTF-8");
        }catch(Exception e){
            return "[]";
        }
    }

    /**
     * @Description 过滤Html文本
     * @param htmlStr
     * @return
     */
    public static String HtmlText(String htmlStr){
        String textStr ="";
        try {
            java.util.regex.Pattern p_script;
            java.util.regex.Matcher m_script;
            java.util.regex.Pattern p_style;
            java.util.regex.Matcher m_style;
            java.util.regex.Pattern p_html;
            java.util.regex.Matcher m_html;
            java.util.regex.Pattern p_extra;
            java.util.regex.Matcher m_extra;
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式{或<script[^>]*?>[\\s\\S]*?<\\/script> }
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式{或<style[^>]*?>[\\s\\S]*?<\\/style> }
            String regEx_html = "";
            String regEx_extra = "";
            // Script and style blocks go first, tags and contents together; matching is
            // case-insensitive so <SCRIPT> is caught too, and the lazy [\s\S]*? ends each match at
            // the nearest closing tag.
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            m_script = p_script.matcher(htmlStr);
            htmlStr = m_script.replaceAll(""); //过滤script标签

            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); //过滤style标签

            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll("");

            p_extra = Pattern.compile(regEx_extra, Pattern.CASE_INSENSITIVE);
            m_extra = p_extra.matcher(htmlStr);
            textStr = m_extra.replaceAll("").replaceAll("", "");

        } catch(Exception e) {

        }
        // Any exception during filtering, null input included, leaves textStr at its initial
        // value.
        return textStr;// 返回文本字符串
    }

    /**
     * @Description 动画显示工具条位置
     * @param context
     * @param view
     */
    public static void  showTools(Context context,View view){
        // Animates from a value equal to the screen width down to 90dp in pixels, over 300 ms.
        float width = (float)getScreenWidth(context);
        float padding = (float)Dp2Px(context,90);
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"",width,padding);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * @Description 动画显示工具条位置
     * @param context
     * @param view
     */
    public static void  showTools1(Context context,View view){
        float width = (float)getScreenWidth(context);
        float padding = (float)Dp2Px(context,10);
        // Animates translationX from the full screen width, which places the view past the right
        // edge, to 10dp, so it slides in from the right over 300 ms.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"translationX",width,padding);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * @Description 动画隐藏工具条位置
     * @param context
     * @param view
     */
    public static void  hideTools(Context context,View view){
        float width = (float)getScreenWidth(context);
        // Starts from the view's current x, so a hide begun mid-show does not jump, and ends at
        // the screen width.
        float x = view.getX();
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"",x,width);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * @Description 动画隐藏工具条位置
     * @param context
     * @param view
     */
    public static void  hideToolsFast(Context context,View view){
        float width = (float)getScreenWidth(context);
        float x = view.getX();
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"",x,width);
        // A 1 ms duration makes the hide practically immediate while still going through the
        // animator.
        objectAnimator.setDuration(1);
        objectAnimator.start();
    }

    /**
     * @Description 按长宽比例压缩图片
     * @param pictureWidth 允许最大宽度
     * @param PictureHeight 允许最大高度
     * @param imageWidth 原图宽度
     * @param imageHeight 原图高度
     * @return
     */
    public static int[] compressionImage(int pictureWidth,int PictureHeight,int imageWidth,int imageHeight) {
        // Limits are in dp and converted with dip2px(float), so Init must have run. At density 2
        // with limits of 200 by 200 dp (400 by 400 px), an 800 by 600 image exceeds both, so wp =
        // 2 gives 400 by 300; the second step caps height at 300dp (600 px), which 300 does not
        // exceed, so the result is [400, 300].
        int[] wh=new  int[]{imageWidth,imageHeight};
        int maxWidth = dip2px(pictureWidth);//圖片的最大宽度
        int maxHeight = dip2px(PictureHeight);//圖片的最大高度
        // Width is scaled only when both sides exceed their limits; a 1000 by 200 image stays 1000
        // wide here.
        if(imageWidth > maxWidth && imageHeight > maxHeight){
            float wp = (float)imageWidth / (float)maxWidth;
            imageHeight = (int)(imageHeight / wp);
            imageWidth = maxWidth;
        }
        // 限制图片最大高度,并按比例缩小宽度
        int maxHeight1 = dip2px(300);//圖片的最大高度
        int averWidth = imageWidth;
        // Whatever PictureHeight says, the height is capped again at 300dp, and the width shrinks
        // by the same ratio.
        if(imageHeight > maxHeight1){
            float hp = (float)imageHeight / (float)maxHeight1;
            averWidth = (int)(averWidth / hp);
            imageHeight = maxHeight1;
        }
        wh[0]=averWidth;
        wh[1]=imageHeight;
        return wh;
    }

    /**
     * @Description 跳转聊天
     * @param context
     * @param userId 用户ID
     */
    public static void jumpContact(Activity context, long userId) {
        MyApplication app = (MyApplication) context.getApplication();
        // Chatting with oneself is refused with a toast before any lookup.
        if(userId==app.GetLocalUserID()){
            toast("不能和自己聊天");
            return;
        }
        ImsUserInfo userInfo = app.GetUserInfo(userId);
        // A known user opens a private chat with the user id as text and the nickname as title; an
        // unknown id goes to AddTempFriend instead.
        if (userInfo != null) {
            String targetId="";
            String title = "";
            targetId = ""+userInfo.m_ulUserID;
            title = userInfo.m_szNickName;
            RongIM.getInstance().startPrivateChat(context, targetId, title);
        } else {
            app.m_IMCImpl.AddTempFriend(context,userId);
        }
    }
    /**
     * @Description 根据byte数组，生成文件
     * @param bytes 字节数组
     * @param phototPath 照片储存路径
     */
    public static void saveBytesToFile(byte[] bytes, String phototPath){
        FileOutputStream fos = null;
        try {
            File file = new File(phototPath);

            // Creates or overwrites the file; errors are only printed, and the stream is closed in
            // finally whether or not the write succeeded.
            fos = new FileOutputStream(file);
            fos.write(bytes);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @Description 根据流获取byte数组
     * @param  is  流
     * @return
     */
    public static byte[] getBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos =new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Copies in 1 KB chunks until end of stream; the stream is left open for the caller to
        // close.
        while((len = is.read(buffer,0,1024))!=-1){
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * @Description 显示进度条
     * @param context 上下文
     * @param isShow 是否显示
     * @return
     */
    public static void progressDialogShow(Context context,boolean isShow){
        if(isShow){
            try {
                // Created once and reused, bound to the context of the call that created it; after
                // progressDialogDismiss clears the field, the next call binds to the new caller's
                // context. With isShow false nothing happens.
                if(progressDialog==null) progressDialog = new MyProgressDialog(context,true);
                progressDialog.show();
            } catch (Exception e) {
                System.out.println(""+e.toString());
            }
        }
    }

    /**
     * @Description  显示进度框
     * @param context 上下文环境
     * @param isShow 是否显示
     */
    public static void progressDialogShow(Context context, String info, boolean isShow){
        // Always builds a new dialog and stores it in the shared field, so progressDialogDismiss
        // acts on the most recent one.
        progressDialog = new MyProgressDialog(context,info,isShow);
        progressDialog.show();
    }

    public static void progressDialogDismiss(){
        try {
            // The field is cleared only for a dialog that is showing; one that is not showing
            // stays stored and is reused by the next show.
            if(progressDialog!=null&&progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog=null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * @Description 最多保留两位小数 edittext
     * @param editText EditText
     */
    public static void setPricePoint(final EditText editText)
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains("."))
                {
                    // Cuts anything past two decimals, so "12.345" becomes "12.34". setText calls
                    // this listener again, but the rewritten text passes every check, so the
                    // recursion ends after one round.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2)
                    {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals("."))
                {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero may only be followed by a dot, so "05" is cut back to "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1)
                {
                    if (!s.toString().substring(1, 2).equals("."))
                    {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    public static void showShare(final  String title, final String Url, String content,
                                 boolean isBaomi, final View.OnClickListener onClick, final String bugUserName,
                                 final Context bugContext,String img) {
        // Share text is the HTML-stripped content, replaced by the title when empty and cut to 100
        // characters when longer.
        String text=HtmlText(content);
        text = StringUtils.isEmpty(text)?""+title:
                text.length()>100?text.substring(0,100)+"":text+"";

        img = !StringUtils.isEmpty(img) && img.startsWith("http://") ? img
                : "http://share.example/Content/images/sharelogo.png";

        OnekeyShare oks = new OnekeyShare();
        // Silent mode is on exactly when isBaomi is false.
        oks.setSilent(!isBaomi);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(Url);
        oks.setText(text);
        oks.setImageUrl(img);
        oks.setUrl(Url);
        oks.setComment("");
        oks.setSite("");
        oks.setSiteUrl("");
        oks.setVenueName("");
        oks.setVenueDescription("示例综合服务平台");

        // Optional extra share target that hands the click to the caller's listener.
        if (onClick != null) {
            oks.setCustomerLogo(BitmapFactory.decodeResource(m_context.getResources(),
                    R.drawable.ssdk_oks_classic_yixinmoments),"",onClick);// 设置自定义的外部分享回调
        }
        oks.setCustomerLogo(BitmapFactory.decodeResource(m_context.getResources(),
                R.mipmap.share_pop_link), "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the share URL to the clipboard and confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) m_context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(Url);
                toast("复制链接成功");
            }
        });

        if(bugUserName!=null&&bugContext!=null){
            oks.setCustomerLogo(BitmapFactory.decodeResource(m_context.getResources(),
                    R.mipmap.menu_inform), "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Casts m_context to MyApplication, so Init must have been called with the
                    // application object.
                    final MyApplication application = (MyApplication) m_context;
                    String[] types = new String[]{
                            "",
                            "",
                            ""
                    };
                    final String[] finalTypes = types;
                    new AlertDialog.Builder(bugContext)
                            .setAdapter(new ArrayAdapter<String>(bugContext, R.layout.bugreport_item, types),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The feedback text is the reported user name followed
                                            // by the chosen reason, and the email field carries
                                            // the local user id.
                                            String content = bugUserName + finalTypes[which];
                                            String email = "userid:" + application.GetLocalUserID();
                                            String model = "android";
                                            UtilModel.FetchMap(null,UtilHttpRequest.getIHomeResource().AddFeedback(MyApplication.m_szSessionId,
                                                    "", content, email,model), new ResultStringCallBack() {
                                                @Override
                                                public void onSuccess(Map<String, String> result) {

                                                }

                                                @Override
                                                public void onFailure(String msg) {

                                                }
                                            });
                                            // The thank-you toast shows at once, without waiting
                                            // for the request; both callbacks ignore the outcome.
                                            toast("感谢您的反馈");
                                        }
                                    }).setNegativeButton("", null).create().show();
                }
            });
        }
        // Shown from m_context, the context set by Init.
        oks.show(m_context);
    }

    /**
     * @Description 设置红色文字样式
     * @param info 原始文字
     * @return String
     */
    public static String SetRedText(String info){
        String template="";
        template="<font color=\"#e94643\">%s</font>";
        // Wraps the trimmed text in a font tag with a fixed red color, so "  hi " becomes <font
        // color="#e94643">hi</font>.
        String  redText=String.format(template,info.trim());
        return redText;
    }
    /**
     * @Description 返回Map<String, String> 下key值列表
     * @param map Map<String, String> 数据列表
     * @return List<String> key值列表
     */
    public static List<String> getMessageKey(Map<String, String> map) {
        // Copies the keys into a new list in the map's iteration order, so later changes to the
        // map do not alter the list.
        Set<String> keys = map.keySet();
        return new ArrayList<String>(keys);
    }

    /**
     * @Description 返回Map<String, Object> 下key值列表
     * @param map Map<String, Object> 数据列表
     * @return List<String> key值列表
     */
    public static List<String> getMapKey(Map<String,Object> map) {
        // Same key copy as getMessageKey, for maps with Object values.
        Set<String> keys = map.keySet();
        return new ArrayList<String>(keys);
    }


    public static Uri resourceIdToUri(Context context, int resourceId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + "/" + resourceId);
    }

    /**
     * @Description 延时显示键盘
     * @param context  上下文
     */
    public static void showSoftKeyBoard(final Context context){
        // Runs after 500 ms on a Timer thread. toggleSoftInput flips the current state, so calling
        // this while the keyboard is open closes it.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * @Description popwindow 兼容
     * @param popupWindow 菜单
     * @param anchor 菜单锚位置
     */
    public static void  showPopupdown(PopupWindow popupWindow,View anchor){
        int height = anchor.getHeight();
        // From API 24 the popup is placed by absolute screen position, directly below the anchor
        // with a 1 px gap and at screen x 0; earlier versions use showAsDropDown with the same 1
        // px offset.
        if (Build.VERSION.SDK_INT >= 24){
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int padding = 1;
            // 适配 android 7.1
            if (Build.VERSION.SDK_INT >= 25){
                Display display =
                        ((WindowManager) popupWindow.getContentView()
                                .getContext()
                                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int y = display.getHeight();
                // On API 25 and later the height is set to the space left below the anchor:
                // display 1920, anchor top 200 and height 100 give 1920 - 200 - 100 - 1 = 1619.
                int  windowHeight = y - location[1] - anchor.getHeight() - padding;
                popupWindow.setHeight(windowHeight);
            }
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0,
                    location[1] + anchor.getHeight() + padding);
        } else{
            popupWindow.showAsDropDown(anchor, 0, 1);
        }
    }

    /**
     * @Description 分享项目到个人相册
     * @param context  上下文
     * @param bitmap 分享图片
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        String bmpFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath();//获取外部存储目录
        // Saves a JPEG at quality 100, named by the current milliseconds, in a fixed folder at the
        // external storage root; mkdir creates only that one level.
        File dir = new File(bmpFolderPath, "Boohee");//添加子目录
        if (!dir.exists()) {//判断子目录是否已经创建
            dir.mkdir();//创建一个目录
        }
        // 生成文件名（当前时间毫秒数）
        String bmpName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, bmpName);
        try {
            // 创建指定文件所对应的文件输出流对象
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // 将位图数据压缩到文件输出流中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            /**把文件插入到系统图库*/
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), bmpName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    // 最后通知图库更新
    context.sendBroadcast(
            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://16842794")
            )
    );
    Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
}

    /**
     * Reverse of getGroupTypeID: ids 1, 2, 4 and 6 to 13 each map to a label, and any other id, 3
     * and 5 included, falls to the last return.
     */
    public static  String getGroupType(long type){
        if(type == 1) return "";
        if(type == 2)return "";
        if(type == 4)return "";
        if(type == 6)return "";
        if(type == 7)return "";
        if(type == 8)return "";
        if(type == 9)return "";
        if(type == 10)return "";
        if(type == 11)return "";
        if(type == 12)return "";
        if(type == 13)return "";
        else return "";
    }
    /**
     * 判断人员在职状态
     */
    public static String getLocalUserStatus(short status){
        // Maps status codes 0 to 4 to labels; other values fall through to the final return.
        switch (status){
            case 0:{
                return "";
            }
            case 1:{
                return "";
            }
            case 2:{
                return "";
            }
            case 3:{
                return "";
            }
            case 4:{
                return "";
            }
        }
        return "";
    }

    /**
     * 判断人员在线状态
     */
    public static String getOnlineStatus(short status){
        // Codes 0 and 4 share a label; any code outside 0 to 4 falls through to the final return.
        switch (status){
            case 1:{
                return "";
            }

            case 2:{
                return "";
            }
            case 3:{
                return "";
            }
            case 0:
            case 4:{
                return "";
            }
        }
        return "";
    }

    //相机权限
    public static boolean isCameraPermission() {
        return true;
    }

    //麦克风权限
    public static boolean isVoicePermission(){
        return true;
    }

}
