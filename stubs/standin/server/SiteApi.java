/*
 * Answers picture GETs with drawn PNGs, or with a stored uploaded header photo when one exists,
 * and answers update-check JSON, version notes pages and package downloads built from the
 * "appversion" records.
 */
package standin.server;

import cn.jalvira.utils.Cmd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in server, site part: pictures (GET v1/image/..., the built-in header pictures header/N.png, and any
 * other GET of a .png/.jpg/.jpeg/.gif/.bmp/.webp path that no part serves) and
 * the update check (view.AppUpdate reads Cmd.HttpUrl + "jalvira/android/ver.json", or ver_zh.json; the app
 * downloads the "apkname" address it names).
 * Pictures are drawn in code (Images.png, colour from the path; "width"/"height" parameters give the size);
 * a user's uploaded header photo (blob "header/<userid>") is answered for v1/image/headericon/<userid>/..,
 * v1/image/headerimage/<userid>/.. and v1/image/<userid>.
 */
final class SiteApi {

    private static final int DEFAULT_SIZE = 120;

    private SiteApi() {
    }

    static void register() {
        StandInServer.get("v1/image/*", SiteApi::image);
        StandInServer.get("header/{name}", SiteApi::image);
        StandInServer.get("jalvira/android/{file}", SiteApi::android);
        StandInServer.get("version/{file}", SiteApi::versionNotes);
        // any other GET of a picture file (e.g. a model's relative image path under Cmd.HttpWebUrl)
        StandInServer.get("*", SiteApi::anyPicture);
    }

    private static Object anyPicture(Req req) throws Exception {
        if (req.path().toLowerCase().matches(".*\\.(png|jpg|jpeg|gif|bmp|webp)")) return image(req);
        System.err.println("stand-in server: no endpoint for GET " + req.path());
        return Reply.json(Reply.error("no endpoint for GET " + req.path())).status(404);
    }

    private static Object image(Req req) {
        String[] segs = req.path().split("/");
        byte[] uploaded = null;
        if (segs.length >= 4 && (segs[2].equals("headericon") || segs[2].equals("headerimage"))) {
            uploaded = Store.blob("header/" + Store.num(segs[3]));
        } else if (segs.length == 3 && segs[0].equals("v1") && segs[2].matches("\\d+")) {
            uploaded = Store.blob("header/" + segs[2]);
        }
        if (uploaded != null) return Reply.bytes("image/jpeg", uploaded);
        String seed = req.path() + "?" + req.param("id", "") + req.param("url", "") + req.param("msgId", "");
        int w = req.intParam("width", DEFAULT_SIZE), h = req.intParam("height", DEFAULT_SIZE);
        return Reply.bytes("image/png", Images.png(seed, w > 0 ? w : DEFAULT_SIZE, h > 0 ? h : DEFAULT_SIZE));
    }

    /** The versions of one channel, newest first. */
    private static List<Map<String, Object>> versions(String channel) {
        List<Map<String, Object>> list = Store.find("appversion", Store.where("channel", channel));
        list.sort(Comparator.comparingLong((Map<String, Object> v) -> Store.num(v.get("vercode"))).reversed());
        return list;
    }

    private static String apkName(Map<String, Object> v) {
        return "jalvira_" + Store.str(v.get("vername")) + ".apk";
    }

    /** The notes page of one version (MyAboutVersionActivity): version/<vername>.html, from its changelog. */
    private static Object versionNotes(Req req) {
        String name = req.param("file").replaceFirst("\\.html$", "");
        Map<String, Object> v = Store.first("appversion", r -> Store.str(r.get("vername")).equals(name));
        if (v == null) return Reply.text("text/html; charset=utf-8", "<html><body>no such version</body></html>").status(404);
        String log = Store.str(v.get("changelog")).replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br/>");
        return Reply.text("text/html; charset=utf-8", "<html><body><h3>版本 " + name + "</h3><p>" + log + "</p></body></html>");
    }

    private static Object android(Req req) {
        String file = req.param("file");
        if (file.equals("ver.json") || file.equals("ver_zh.json")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> v : versions(file.equals("ver_zh.json") ? "zh" : "")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("vercode", Store.str(v.get("vercode")));
                m.put("vername", Store.str(v.get("vername")));
                m.put("apkname", Cmd.HttpUrl + "jalvira/android/" + apkName(v));
                m.put("changelog", Store.str(v.get("changelog")));
                out.add(m);
            }
            return out;
        }
        if (file.endsWith(".apk")) {
            List<Map<String, Object>> all = new ArrayList<>(versions(""));
            all.addAll(versions("zh"));
            for (Map<String, Object> v : all) {
                // jalvira.apk is the newest version
                if (file.equals(apkName(v)) || file.equals("jalvira.apk")) {
                    return FileApi.ranged(req, apk(v)).header("Content-Type", "application/vnd.android.package-archive");
                }
            }
        }
        return Reply.json(Reply.error("Not File")).status(404);
    }

    /** A package file for the version: a zip whose one entry names the version. */
    private static byte[] apk(Map<String, Object> v) {
        // The package served here is a zip holding only version.txt, so unlike an Android APK it
        // has no AndroidManifest.xml or code, and Android's package installer cannot install it.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(("vercode=" + Store.str(v.get("vercode")) + "\nvername=" + Store.str(v.get("vername")) + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
