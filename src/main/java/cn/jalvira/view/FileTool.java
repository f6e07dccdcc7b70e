/*
 * Maps a file name to a small or large icon resource by its extension. getFileType reduces the
 * name to one of the TYPE_ constants. Both public methods use that constant as an index into their
 * own icon array, so each array must list its icons in constant order, 0 to 10.
 */
package cn.jalvira.view;

import android.content.Context;

import cn.jalvira.R;

import java.util.Locale;

/**
 * 按文件名的扩展名给出文件列表里用的图标。
 */
public class FileTool {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_WORD = 1;
    private static final int TYPE_EXCEL = 2;
    private static final int TYPE_PPT = 3;
    private static final int TYPE_PDF = 4;
    private static final int TYPE_TXT = 5;
    private static final int TYPE_ZIP = 6;
    private static final int TYPE_MUSIC = 7;
    private static final int TYPE_VIDEO = 8;
    private static final int TYPE_APK = 9;
    private static final int TYPE_UNKNOWN = 10;

    /**
     * Indexed by the TYPE_ values; reordering either array or the constants would show the wrong
     * icon.
     */
    private static final int[] SMALL_ICONS = {
            R.mipmap.icon_small_image, R.mipmap.icon_small_word, R.mipmap.icon_small_excel,
            R.mipmap.icon_small_ppt, R.mipmap.icon_small_pdf, R.mipmap.icon_small_txt,
            R.mipmap.icon_small_zip, R.mipmap.icon_small_music, R.mipmap.icon_small_video,
            R.mipmap.icon_small_apk, R.mipmap.icon_small_unknown};

    private static final int[] BIG_ICONS = {
            R.mipmap.icon_big_image, R.mipmap.icon_big_word, R.mipmap.icon_big_excel,
            R.mipmap.icon_big_ppt, R.mipmap.icon_big_pdf, R.mipmap.icon_big_txt,
            R.mipmap.icon_big_zip, R.mipmap.icon_big_music, R.mipmap.icon_big_video,
            R.mipmap.icon_big_apk, R.mipmap.icon_big_unknown};

    /**
     * 列表里的小图标；图片文件是 R.mipmap.icon_small_image。
     */
    public static int getFileSmallIcon(Context context, String fileName) {
        return SMALL_ICONS[getFileType(fileName)];
    }

    /**
     * 文件详情里的大图标。
     */
    public static int getFileBigIcon(Context context, String fileName) {
        return BIG_ICONS[getFileType(fileName)];
    }

    /**
     * Returns TYPE_UNKNOWN for null, for names with no dot and for names ending in a dot.
     * Otherwise only the text after the last dot counts, trimmed and lower-cased with Locale.ROOT
     * so the device locale does not matter. "Report.DOCX " gives "docx" and TYPE_WORD,
     * "data.tar.gz" gives "gz" and TYPE_ZIP, and "README" gives TYPE_UNKNOWN.
     */
    private static int getFileType(String fileName) {
        if (fileName == null) {
            return TYPE_UNKNOWN;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return TYPE_UNKNOWN;
        }
        String ext = fileName.substring(dot + 1).trim().toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return TYPE_IMAGE;
            case "doc":
            case "docx":
            case "wps":
            case "rtf":
                return TYPE_WORD;
            case "xls":
            case "xlsx":
            case "et":
            case "csv":
                return TYPE_EXCEL;
            case "ppt":
            case "pptx":
            case "pps":
            case "dps":
                return TYPE_PPT;
            case "pdf":
                return TYPE_PDF;
            case "txt":
            case "log":
                return TYPE_TXT;
            case "zip":
            case "rar":
            case "7z":
            case "tar":
            case "gz":
                return TYPE_ZIP;
            case "mp3":
            case "wav":
            case "amr":
            case "aac":
            case "m4a":
            case "ogg":
            case "flac":
            case "wma":
                return TYPE_MUSIC;
            case "mp4":
            case "3gp":
            case "avi":
            case "mkv":
            case "mov":
            case "rmvb":
            case "rm":
            case "wmv":
            case "flv":
                return TYPE_VIDEO;
            case "apk":
                return TYPE_APK;
            // Unlisted extensions land here, as does an extension that is blank after trimming, as
            // in "a. ".
            default:
                return TYPE_UNKNOWN;
        }
    }
}
