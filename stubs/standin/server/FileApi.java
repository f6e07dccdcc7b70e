package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server, file transfer part: the raw HTTP transfers of HttpDownloadThread (GET with
 * "Range: bytes=N-") and HttpUploadThread (multipart POST, file part "upload"), for user files
 * (FileDownloadSessionNew / FileUploadSessionNew, and IDownFile.downFile / IUploadFile.uploadUserFile on the
 * same paths), group files (GroupFileDownloadSession / GroupFileUploadSession) and news attachments, plus the
 * header photo upload (IUploadFile.uploadBigHeaderImage). A download answers the bytes from the range start
 * (206 with Content-Range) and header result "0"; a missing file answers header result "1" with
 * {"ret":"Error","error":"Not File"}; a range start at or past the end answers result "1" with {"ret":"ok"}
 * (nothing left to send). Uploads answer {"ret":"ok"}.
 */
final class FileApi {

    private FileApi() {
    }

    static void register() {
        StandInServer.get("v2/user/file/{ssid}", FileApi::downloadUserFile);
        StandInServer.post("v2/user/file/{ssid}", FileApi::uploadUserFile);
        StandInServer.get("v2/group/file/{ssid}", FileApi::downloadGroupFile);
        StandInServer.post("v2/group/file/{groupid}/{ssid}", FileApi::uploadGroupFile);
        StandInServer.post("v1/image/header", FileApi::uploadHeader);
    }

    /** The stored bytes of a file record: its blob, else its seed text. */
    static byte[] content(String blobKey, Map<String, Object> rec) {
        byte[] b = Store.blob(blobKey);
        return b != null ? b : Store.str(rec.get("content")).getBytes(StandardCharsets.UTF_8);
    }

    private static Object downloadUserFile(Req req) {
        String filename = req.param("filename", "");
        if ("news".equals(req.param("type"))) {
            long newsid = req.longParam("newsid", 0);
            Map<String, Object> rec = Store.first("newsfiles", r -> Store.num(r.get("newsid")) == newsid
                    && Store.str(r.get("filename")).equals(filename));
            return rec == null ? notFound() : ranged(req, content("newsfile/" + Store.str(rec.get("fileid")), rec));
        }
        long uid = Store.num(req.param("ssid"));
        Map<String, Object> rec = Store.first("userfiles", r -> Store.num(r.get("userid")) == uid
                && Store.str(r.get("filename")).equals(filename));
        return rec == null ? notFound() : ranged(req, content("userfile/" + Store.str(rec.get("fileid")), rec));
    }

    private static Object downloadGroupFile(Req req) {
        String filename = req.param("filename", "");
        long groupid = req.longParam("groupid", 0);
        String path = req.param("path", "");
        Map<String, Object> rec = Store.first("groupfiles", r -> Store.num(r.get("groupid")) == groupid
                && Store.str(r.get("filename")).equals(filename) && Store.str(r.get("path")).equals(path));
        if (rec == null) {
            rec = Store.first("groupfiles", r -> Store.num(r.get("groupid")) == groupid && Store.str(r.get("filename")).equals(filename));
        }
        return rec == null ? notFound() : ranged(req, content("groupfile/" + Store.str(rec.get("fileid")), rec));
    }

    private static Reply notFound() {
        return Reply.json(Reply.error("Not File")).header("result", "1");
    }

    /** The bytes from the request's range start (Range header, else the "start" parameter). */
    static Reply ranged(Req req, byte[] data) {
        long start = req.longParam("start", 0);
        String range = req.header("Range");
        boolean partial = range.startsWith("bytes=");
        long end = data.length - 1;
        if (partial) {
            String[] se = range.substring(6).split("-", 2);
            start = Store.num(se[0]);
            if (se.length > 1 && !se[1].trim().isEmpty()) end = Math.min(end, Store.num(se[1]));
        }
        if (start >= data.length) return Reply.json(Reply.ok()).header("result", "1");
        byte[] part = Arrays.copyOfRange(data, (int) start, (int) end + 1);
        Reply r = Reply.bytes("application/octet-stream", part).header("result", "0").header("Accept-Ranges", "bytes");
        if (partial) r.status(206).header("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        return r;
    }

    private static Req.Part upload(Req req) {
        Req.Part p = req.file("upload");
        return p != null ? p : req.file(null);
    }

    private static Object uploadUserFile(Req req) {
        long uid = Store.num(req.param("ssid"));
        Req.Part p = upload(req);
        if (uid == 0 || UserApi.user(uid) == null) return Reply.error("用户不存在");
        if (p == null || p.filename.isEmpty()) return Reply.error("没有上传的文件");
        Store.remove("userfiles", r -> {
            boolean same = Store.num(r.get("userid")) == uid && Store.str(r.get("filename")).equals(p.filename);
            if (same) Store.removeBlob("userfile/" + Store.str(r.get("fileid")));
            return same;
        });
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("fileid", null);
        rec.put("userid", uid);
        rec.put("filename", p.filename);
        rec.put("size", p.bytes.length);
        rec.put("time", System.currentTimeMillis() / 1000);
        rec = Store.insert("userfiles", "fileid", rec);
        Store.putBlob("userfile/" + Store.str(rec.get("fileid")), p.bytes);
        return Reply.ok("fileid", Store.str(rec.get("fileid")));
    }

    private static Object uploadGroupFile(Req req) {
        long uid = Store.num(req.param("ssid"));
        long groupid = Store.num(req.param("groupid"));
        String path = req.param("path", "");
        Req.Part p = upload(req);
        if (uid == 0 || UserApi.user(uid) == null) return Reply.error("用户不存在");
        if (groupid == 0) return Reply.error("群组无效");
        if (p == null || p.filename.isEmpty()) return Reply.error("没有上传的文件");
        Store.remove("groupfiles", r -> {
            boolean same = Store.num(r.get("groupid")) == groupid && Store.str(r.get("path")).equals(path)
                    && Store.str(r.get("filename")).equals(p.filename);
            if (same) Store.removeBlob("groupfile/" + Store.str(r.get("fileid")));
            return same;
        });
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("fileid", null);
        rec.put("groupid", groupid);
        rec.put("userid", uid);
        rec.put("filename", p.filename);
        rec.put("path", path);
        rec.put("parentid", req.longParam("parentid", 0));
        rec.put("size", p.bytes.length);
        rec.put("time", System.currentTimeMillis() / 1000);
        rec = Store.insert("groupfiles", "fileid", rec);
        Store.putBlob("groupfile/" + Store.str(rec.get("fileid")), p.bytes);
        return Reply.ok("fileid", Store.str(rec.get("fileid")));
    }

    /** POST v1/image/header (ssid + the picture): the user's header photo; served under v1/image/headericon. */
    private static Object uploadHeader(Req req) {
        long uid = req.userId();
        Req.Part p = req.file(null);
        if (uid == 0 || UserApi.user(uid) == null) return Reply.error("用户不存在");
        if (p == null || p.bytes.length == 0) return Reply.error("没有上传的图片");
        Store.putBlob("header/" + uid, p.bytes);
        long photo = System.currentTimeMillis() / 1000;
        Store.update("users", Store.where("userid", uid), u -> u.put("headerphoto", photo));
        return Reply.ok("headerphoto", Store.str(photo));
    }
}
