/*
 * Shows the sign-in QR code for the meeting whose id arrives in the "meetingid" extra. loadData
 * fetches the code string from the server, and CMTool.Create2DCode turns a URL carrying that code
 * into a bitmap, which is kept in m_bitmap and shown in the image view. The right title button,
 * after a confirmation dialog, asks the server for a new code and replaces the bitmap the same
 * way. The save button writes m_bitmap to the media store on a worker thread and reports back
 * through handler, so the toast appears on the main thread.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import com.google.zxing.WriterException;

import java.io.File;
import java.util.Map;

public class MyMeetingScanCodeActivity extends BaseActivity {
    private String m_szMeetingId;//会议id
    /**
     * Shared by fetch, refresh and save: the save button stores whichever bitmap was rendered
     * last.
     */
    private Bitmap m_bitmap;//二维码

    private TextView m_textTitle;//会议标题
    private ImageView m_imageScan;//扫描的二维码
    private Button m_btnSave;//保存图片按钮
    private ImsMeetingTicket m_entity;

    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";//保存到SD卡
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/good" + "/savePic";//保存的确切位置

    @Override
    public int getMainLayout() {
        return R.layout.layout_my_meeting_ticket;
    }

    @Override
    protected void initVariables() {
        m_szMeetingId = getIntent().getStringExtra("meetingid");
        m_entity = new ImsMeetingTicket();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("签到二维码");
        setShowRight1(true);
        setTvRight1("刷新");

        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_imageScan = (ImageView) getViewById(R.id.image_scan);
        m_btnSave = (Button) getViewById(R.id.btn_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The media store insert runs off the main thread, and its outcome goes to handler
                // as what 1 on success or 0 on any exception.
                new Thread() {
                    public void run() {
                        try {
                            // The display name is the value of CMTool.getUnixTime followed by
                            // ".jpg".
                            String url = MediaStore.Images.Media.insertImage(MyMeetingScanCodeActivity.this.getContentResolver(), m_bitmap, CMTool.getUnixTime()+".jpg","");
                            Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri= Uri.fromFile(new File(url));
                            intent.setData(uri);
                            sendBroadcast(intent);

                            handler.obtainMessage(1).sendToTarget();

                        } catch (Exception e) {
                            handler.obtainMessage(0).sendToTarget();
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        });
    }

    @Override
    public void action_Right1(View view) {
        // Regeneration needs confirmation because, as the message says, the old code stops working
        // for sign-in once it is refreshed.
        AlertDialog.Builder builder=new AlertDialog.Builder(MyMeetingScanCodeActivity.this,5);
        builder.setTitle("您确定要更新吗？");
        builder.setMessage("更新后原二维码将失效，扫描原二维码无法实现签到。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RefreshCode();
            }
        });
        builder.setNegativeButton("取消",null);
        builder.create();
        builder.show();

    }

    @Override
    protected void loadData() {
        FetchCode();
    }

    /**
     * 获取二维码code
     */

    private void FetchCode() {
        UtilModel.FetchMap(MyMeetingScanCodeActivity.this, UtilHttpRequest.getIMeetingResources().FetchTicketCode(m_szMeetingId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // The code arrives as the "ret" value. A null map or an empty code leaves the
                // image as it was, and a WriterException from encoding is only logged.
                if (data!=null){
                    String code = data.get("ret");
                    try {
                        if (!StringUtils.isEmpty(code)){
                            m_bitmap = CMTool.Create2DCode(MyMeetingScanCodeActivity.this,"http://app.meeting.example?qrCodeNo=" + code);
                            m_imageScan.setImageBitmap(m_bitmap);
                        }
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                }
                // Reached on every success path as well as on failure, so the loading state always
                // ends.
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                updateSuccessView();

            }
        });
    }


    /**
     * 刷新二维码
     */

    private void RefreshCode() {
        UtilModel.FetchMap(MyMeetingScanCodeActivity.this, UtilHttpRequest.getIMeetingResources().RefreshTicketCode(m_szMeetingId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> data) {
                if (data!=null){
                    String code = data.get("ret");
                    try {
                        if (!StringUtils.isEmpty(code)){
                            // m_bitmap and the image change only after encoding succeeds, and the
                            // success toast appears only then.
                            Bitmap bitmap = CMTool.Create2DCode(MyMeetingScanCodeActivity.this, "http://app.meeting.example?qrCodeNo=" + code);
                            m_bitmap = bitmap;
                            m_imageScan.setImageBitmap(bitmap);
                            toast("二维码更新成功！");
                        }
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                updateSuccessView();

            }
        });
    }


    /**
     * Created on the activity's thread, so messages from the save thread are handled on the main
     * thread; values other than 0 and 1 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    CMTool.toast("已保存图片到相册");
                    break;
                case 0:
                    CMTool.toast("保存图片失败");
                    break;
            }
        }
    };


}
