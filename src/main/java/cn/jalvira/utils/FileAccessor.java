/*
 * Shrinks a picture for upload in two decoding passes. The first reads only the bounds to choose a
 * power-of-two sample size. The second decodes at that size and writes the result as JPEG into the
 * upload temp directory.
 */
package cn.jalvira.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileAccessor {

    /** 压缩后图片的最长边（像素） */
    private static final int SMALL_PICTURE_MAX_SIDE = 1280;
    /** JPEG 压缩质量 */
    private static final int SMALL_PICTURE_QUALITY = 80;

    /**
     * 把图片缩小（最长边不超过 1280，按 2 的幂取样）并以 JPEG 存入 CMTool.UPLOAD_TEMP_DIR，返回新文件路径。
     * 原图不存在或无法解码时抛出 IOException，调用方会改传原图。
     */
    public static String getSmallPicture(String filePath) throws IOException {
        File source = new File(filePath);
        if (!source.exists()) {
            throw new IOException("file not found: " + filePath);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        int longest = Math.max(options.outWidth, options.outHeight);
        // Doubles the sample size until the longest side fits. For example, 4000 px gives
        // 4000/1=4000, then 4000/2=2000, then 4000/4=1000, so sampleSize is 4 and the result is
        // about 1000 px. Integer division decides the boundary case.
        while (longest / sampleSize > SMALL_PICTURE_MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // decodeFile returns null rather than throwing for data it cannot read.
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + filePath);
        }

        File dir = new File(CMTool.UPLOAD_TEMP_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // The target name comes only from the source base name, so two sources with the same name
        // overwrite each other's result. For example, photo.png becomes photo_small.jpg.
        File target = new File(dir, name + "_small.jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, SMALL_PICTURE_QUALITY, out);
            out.flush();
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target.getAbsolutePath();
    }
}
