package cn.jalvira.view.localalbum.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地相册的数据：手机里的图片（新的在前），相册里勾选的图片，以及相册是否以“完成”返回。
 * init(Context) 之后 getInstance() 取得；initData() 在后台线程重新读一遍图库。
 */
public class LocalImageHelper {

    private static LocalImageHelper m_instance;

    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private Context m_context;
    private List<LocalFile> m_images = new ArrayList<>();
    /** 相册里勾选的图片 */
    private final List<LocalFile> m_checkedItems = new ArrayList<>();
    /** 打开相册前已经选了的张数，相册最多还能选 MAX_PICK 减去它 */
    private int m_nCurrentSize;
    /** 相册是点“完成”返回的 */
    private boolean m_bResultOk;
    private boolean m_bInited;
    private boolean m_bRunning;
    private boolean m_bReload;
    private final List<Runnable> m_waiting = new ArrayList<>();

    private LocalImageHelper() {
    }

    public static void init(Context context) {
        getInstance().m_context = context.getApplicationContext();
    }

    public static synchronized LocalImageHelper getInstance() {
        if (m_instance == null) {
            m_instance = new LocalImageHelper();
        }
        return m_instance;
    }

    /**
     * 在后台重新读图库。正在读时再调用，读完后再读一遍（中间可能存了新图片）。
     */
    public synchronized void initData() {
        if (m_context == null) {
            return;
        }
        if (m_bRunning) {
            m_bReload = true;
            return;
        }
        m_bRunning = true;
        final Context context = m_context;
        new Thread("LocalImageHelper") {
            @Override
            public void run() {
                onLoaded(queryImages(context));
            }
        }.start();
    }

    /**
     * 图片读好以后在主线程执行 onLoaded；还没读过就开始读。
     */
    public synchronized void whenLoaded(Runnable onLoaded) {
        if (m_bInited && !m_bRunning) {
            m_mainHandler.post(onLoaded);
            return;
        }
        m_waiting.add(onLoaded);
        if (!m_bRunning) {
            if (m_context == null) {
                // 没有 Context 读不了图库：当作没有图片
                m_bInited = true;
                postWaiting();
            } else {
                initData();
            }
        }
    }

    private synchronized void onLoaded(List<LocalFile> images) {
        m_images = images;
        m_bInited = true;
        m_bRunning = false;
        if (m_bReload) {
            m_bReload = false;
            initData();
        } else {
            postWaiting();
        }
    }

    private void postWaiting() {
        for (Runnable runnable : m_waiting) {
            m_mainHandler.post(runnable);
        }
        m_waiting.clear();
    }

    private static List<LocalFile> queryImages(Context context) {
        List<LocalFile> images = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                while (cursor.moveToNext()) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idIndex));
                    int orientation = orientationIndex < 0 ? 0 : cursor.getInt(orientationIndex);
                    images.add(new LocalFile(uri.toString(), orientation));
                }
            }
        } catch (RuntimeException e) {
            // 没有读图库的权限等：当作没有图片
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    public synchronized boolean isInited() {
        return m_bInited;
    }

    /** 图库里的图片，新的在前 */
    public synchronized List<LocalFile> getImages() {
        return Collections.unmodifiableList(m_images);
    }

    public List<LocalFile> getCheckedItems() {
        return m_checkedItems;
    }

    public int getCurrentSize() {
        return m_nCurrentSize;
    }

    public void setCurrentSize(int currentSize) {
        m_nCurrentSize = currentSize;
    }

    public boolean isResultOk() {
        return m_bResultOk;
    }

    public void setResultOk(boolean resultOk) {
        m_bResultOk = resultOk;
    }

    /**
     * 图库里的一张图片。originalUri 是 MediaStore 的 content:// 地址。
     */
    public static class LocalFile {
        private final String m_szOriginalUri;
        private final int m_nOrientation;

        public LocalFile(String originalUri, int orientation) {
            m_szOriginalUri = originalUri;
            m_nOrientation = orientation;
        }

        public String getOriginalUri() {
            return m_szOriginalUri;
        }

        /** 拍摄时的旋转角度（0、90、180、270） */
        public int getOrientation() {
            return m_nOrientation;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LocalFile && m_szOriginalUri.equals(((LocalFile) o).m_szOriginalUri);
        }

        @Override
        public int hashCode() {
            return m_szOriginalUri.hashCode();
        }
    }
}
