/*
 * Data-cleanup screen with three rows, each asking for confirmation in an AlertDialog before
 * acting. One row deletes the stored one-to-one and group messages, one deletes cached files, and
 * one removes recent contacts. While the screen is built, a worker thread adds up the sizes of the
 * files in the picture directory, the record directory and the image loader's disk cache. It then
 * posts the total to a main-looper Handler, which shows it. ClearData deletes files from the same
 * three locations that the size scan reads.
 */
package cn.jalvira.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.db.DBMgr;
import cn.jalvira.model.ImsMessageItem;
import cn.jalvira.utils.CMTool;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ClearsMessageActivity extends BaseActivity {

    private RelativeLayout m_layoutClearIndexMsg;
    private RelativeLayout m_layoutClearData;
    private RelativeLayout m_layoutClearAllRecord;
    private TextView m_textDataSize;
    /**
     * Running byte total, filled on the worker thread and displayed once message 0 arrives.
     */
    private long m_ulDataSize;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("数据清理");

        m_layoutClearIndexMsg = (RelativeLayout) findViewById(R.id.layout_clear_index_msg);
        m_layoutClearData = (RelativeLayout) findViewById(R.id.layout_clear_data);
        m_layoutClearAllRecord = (RelativeLayout) findViewById(R.id.layout_clear_all_record);
        m_textDataSize = (TextView) findViewById(R.id.text_data_size);

        // The dialog on this row clears chat records by calling ClearAllRecord, the database
        // deletion.
        m_layoutClearIndexMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ClearsMessageActivity.this);
                builder.setTitle("清空聊天记录");
                builder.setMessage("清除所有聊天记录？聊天记录删除后将不可恢复。");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                ClearAllRecord();
                                toast("清除成功");
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
            }
        });

        // After confirmation, ClearData starts its deletion thread, and the label is set to "0B"
        // immediately rather than after the files are gone.
        m_layoutClearData.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ClearsMessageActivity.this);
                builder.setTitle("清空缓存");
                builder.setMessage("清空缓存数据？");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                ClearData();
                                toast("清除成功");
                                m_textDataSize.setText("0B");
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
            }
        });

        // The dialog on this row removes recent contacts by calling ClearIndexMsg.
        m_layoutClearAllRecord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ClearsMessageActivity.this);
                builder.setTitle("清除联系人列表");
                builder.setMessage("清空最近联系人列表？");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                ClearIndexMsg();
                                toast("清除成功");
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
            }
        });

        // Listing and measuring every cached file is done off the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The handler is created on the worker thread but bound to the main looper, so
                // handleMessage, and the setText inside it, runs on the UI thread.
                final Handler mHandler = new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            m_textDataSize.setText(CMTool
                                    .getFileSize(m_ulDataSize));
                        }
                        super.handleMessage(msg);
                    }

                };

                String szPicPath = CMTool.PIC_DIR;
                File picFile = new File(szPicPath);
                File[] tempListPic = picFile.listFiles();
                // If PIC_DIR cannot be listed, the thread returns before sending message 0, and
                // the size label is never updated.
                if (tempListPic == null) {
                    return;
                }
                // Only plain files directly inside the directory are counted; subdirectories are
                // not entered. Two files of 1,000 and 2,500 bytes add 3,500.
                for (File file : tempListPic) {
                    if (file.isFile()) {
                        m_ulDataSize += file.length();
                    }
                }

                File recordFile = new File(CMTool.RECORD_DIR);
                File[] tempListRecord = recordFile.listFiles();
                if (tempListRecord != null) {
                    for (File file : tempListRecord) {
                        if (file.isFile()) {
                            m_ulDataSize += file.length();
                        }
                    }
                }

                // Any exception while reading the disk cache directory is swallowed, so the total
                // from the other two directories is still posted.
                try {
                    DiskCache dc = ImageLoader.getInstance().getDiscCache();
                    File picLoadFile = dc.getDirectory();
                    File[] tempListLoadFile = picLoadFile.listFiles();
                    for (File file : tempListLoadFile) {
                        if (file.isFile()) {
                            m_ulDataSize += file.length();
                        }
                    }
                } catch (Exception e) {
                }

                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * 清空最近联系人列表
     */
    private void ClearIndexMsg() {
        MyApplication myapp = (MyApplication) getApplication();
        List<ImsMessageItem> imsMsgItem = myapp.m_IMCImpl
                .GetImsMessageItem();
        for (ImsMessageItem msgItem : imsMsgItem) {
            long ulUserID;
            if (msgItem.m_imsMessage.m_ulToUserID == myapp.GetLocalUserID()) {
                ulUserID = msgItem.m_imsMessage.m_ulFromUserID;
            } else {
                ulUserID = msgItem.m_imsMessage.m_ulToUserID;
            }
            myapp.m_IMCImpl.DeleteRecentFriend(ulUserID);
        }
        imsMsgItem.clear();
    }

    private void ClearData() {
        // Deletion runs on a worker thread and covers the same three locations as the size scan.
        // It also returns early if PIC_DIR cannot be listed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 清除图片与录音缓存
                String szPicPath = CMTool.PIC_DIR;
                File picFile = new File(szPicPath);
                File[] tempListPic = picFile.listFiles();
                if (tempListPic == null) {
                    return;
                }
                for (File file : tempListPic) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }

                File recordFile = new File(CMTool.RECORD_DIR);
                File[] tempListRecord = recordFile.listFiles();
                if (tempListRecord != null) {
                    for (File file : tempListRecord) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }

                try {
                    // 清楚图片加载缓存
                    DiskCache dc = ImageLoader.getInstance().getDiscCache();
                    File picLoadFile = dc.getDirectory();
                    File[] tempListLoadFile = picLoadFile.listFiles();
                    for (File file : tempListLoadFile) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();

        // The label is blanked as soon as the thread starts; the confirming click handler then
        // overwrites it with "0B".
        m_textDataSize.setText("");
    }

    private void ClearAllRecord() {
        MyApplication myapp = (MyApplication) getApplication();
        // Both one-to-one and group messages are deleted for the local user's ID through DBMgr.
        DBMgr.ClearAllImsMsg(myapp.m_IMCImpl.GetLocalUserID());
        DBMgr.ClearAllGroupMsg(myapp.m_IMCImpl.GetLocalUserID());
    }

    @Override
    protected void initVariables() {

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_clears_message;
    }

}
