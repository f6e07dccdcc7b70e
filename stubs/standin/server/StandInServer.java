package standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's server (which can't be had): one small HTTP/1.1 server, JDK only (java.net
 * sockets: com.sun.net.httpserver capitalises header names, and HttpDownloadThread looks for a lower-case
 * "result" header), on 127.0.0.1 at the port of the Java system property jalvira.server.port
 * (default 18080), the same setting cn.jalvira.utils.Cmd builds every URL from (all Cmd base URLs are
 * http://127.0.0.1:PORT/). Start it with StandInServer.start() (idempotent), stop it with stop(); reset()
 * reloads the seed data.
 *
 * HOW A PART ADDS ITS ENDPOINTS
 *  1. Write one class per part in this package, e.g. HomeApi, with a static register() method, and add ONE
 *     line "HomeApi.register();" to parts() below. Touch no other part's class.
 *  2. In register(), map each Retrofit interface method's verb and path (relative to the Cmd base URL, as
 *     written in the @GET/@POST/@PUT/@DELETE annotation) to a handler:
 *        StandInServer.get("v2/user/{uid}", req -> ...);     // also post(), put(), delete(), any()
 *     "{name}" matches one path segment (read it with req.param("name")); a last segment "*" matches the rest
 *     (zero or more segments). When several patterns match, the one with literal segments earlier wins
 *     ("v2/user/file" beats "v2/user/{uid}"). The same verb and pattern registered twice fails at start():
 *     overloads of one path (same path, other parameters) are one handler that looks at req.has(..).
 *  3. A handler gets a Req: req.param(name) (path, then form/multipart fields, then query), longParam,
 *     intParam, has, userId() (the "ssid" parameter: the signed-in user's id), files()/file(name) (multipart
 *     uploads), text()/json() (raw body). It returns a Reply or any value Json.write takes, sent as JSON:
 *        - a JSON array for callers that read onArrayCallBack / FetchList (Reply.list(items) answers
 *          Reply.empty(), i.e. {"ret":Cmd.HttpResultEmpty}, when there are none);
 *        - an object with "ret" for onMapCallBack / FetchMap: Reply.ok(...), Reply.error(msg),
 *          Reply.execution(msg), Reply.ret("exist"). Values the app reads from a Map<String,String> must be
 *          text (Gson makes numbers Double): put Store.str(value);
 *        - "<name=value>" packet strings where the app parses CmdPacket / CmdPacketToModel:
 *          Packets.of(xns, cmd, record), Packets.all(...);
 *        - typed models (Call<SomeModel>): a map with the model's Gson field names.
 *     Lists take Paging.page(list, req) (startrow/rowcount, start/count, offset/limit, page/pagesize) and
 *     apply the filters they are given. Nothing canned: compute every answer from the request and the Store.
 *     Pictures: Images.png(seed, w, h); SiteApi already answers GET v1/image/..., header/N.png and any GET
 *     of a .png/.jpg/.gif path nobody else serves (its "GET *" route). A thrown exception answers HTTP 500
 *     and is printed; a request no route takes answers 404 and is printed as "no endpoint for ...".
 *
 * HOW A PART ADDS A SOAP OPERATION (ksoap2 calls; POSTs to any path ending ".asmx", e.g. the
 * Cmd.HttpUrl + "CarService.asmx" the code names):
 *        StandInServer.soap("CarList", params -> "...result text...");
 *     params holds the operation element's child elements (name -> text); the result text is answered as
 *     <CarListResponse><CarListResult>text</CarListResult></CarListResponse> in the request's SOAP version.
 *     One operation per method name across all services: pick the name the code sends.
 *
 * HOW A PART ADDS A COLLECTION (seed data)
 *     stubs/standin/server/store.json is ONE JSON object keyed by collection name, each a JSON array of
 *     records, one record per line. Add your collection as a new key with a few records (enough for every
 *     list to show more than one item; numbers as JSON numbers). Read and change it with Store.all/find/
 *     first/insert/update/remove (POST/PUT/DELETE must change it so a later GET shows the change);
 *     Store.insert(coll, "idfield", record) gives new ids. Binary data: Store.putBlob/blob.
 *     Shared helpers of the core parts: UserApi.user(id) (a user record), UserApi.packetFields(user) (its
 *     ImsUserInfo packet attributes, without the password), UserApi.headerUrl(user) (its picture),
 *     FileApi.ranged(req, bytes) (a download that honours Range / start), Crypto (the AesUtil cipher),
 *     ImPush (the IM commands that tell the app of a change: ImPush.command(from, to, name, data) and the like).
 *     Collections already there (others may read them, only their owner changes their shape):
 *       users          userid, username, password, nickname, companyname, state ("0" certified), icon,
 *                      mobile, userheader/headerphoto, token (IM token, "" for none) and the packet fields of
 *                      ImsUserInfo (realname, gender, province, city, region, company, position, ...)
 *       regions        code, name (sign-up areas)            smscodes    mobile, code (sign-up codes)
 *       smsoutbox      mobile, content, time (sent SMS)       logininfo   userid, username, nickname, time
 *       friendgroups   groupid (0 我的好友 and 1 陌生人, which every user has; his own from 2), userid (owner), groupname
 *       friends        userid (owner), friendid, groupid
 *       departs        departid, departname, parentid         departmembers  departid, userid
 *       userfiles      fileid, userid, filename, size, time, content (seed text; uploads are blobs
 *                      "userfile/<fileid>")
 *       groupfiles     fileid, groupid, userid, filename, path, parentid, size, time, content (blobs
 *                      "groupfile/<fileid>")
 *       newsfiles      fileid, newsid, filename, content (news attachments downloaded through v2/user/file)
 *       appversion     channel ("" or "zh"), vercode, vername, changelog (the update check)
 *
 * Tests: call StandInServer.start() in @BeforeClass (and reset() for a clean store); the app reaches it
 * through Cmd's URLs. Run with -Djalvira.server.port=PORT.
 */
public final class StandInServer {

    /** A handler of one verb and path pattern. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A SOAP operation: parameters (name -> text) in, result text out. */
    public interface SoapOp {
        String call(Map<String, String> params) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segs;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            String p = Req.normalize(pattern);
            this.segs = p.isEmpty() ? new String[0] : p.split("/");
            this.handler = handler;
        }
    }

    // the running server is also kept in the system properties, so that a start() from another class
    // loader (test sandboxes) replaces it instead of failing on the port
    private static final String KEY = "standin.server.instance";

    private static final List<Route> routes = new ArrayList<>();
    private static final Map<String, SoapOp> soapOps = new LinkedHashMap<>();
    private static ServerSocket server;
    private static ExecutorService executor;

    private StandInServer() {
    }

    /** One line per part: each part's class registers its own endpoints. */
    private static void parts() {
        AccountApi.register();
        UserApi.register();
        FileApi.register();
        SiteApi.register();
        MediaApi.register();
        ServicesApi.register();
        ContactsApi.register();
        MineToolsApi.register();
        HomeApi.register();
        MineApi.register();
    }

    public static void get(String pattern, Handler h) {
        add("GET", pattern, h);
    }

    public static void post(String pattern, Handler h) {
        add("POST", pattern, h);
    }

    public static void put(String pattern, Handler h) {
        add("PUT", pattern, h);
    }

    public static void delete(String pattern, Handler h) {
        add("DELETE", pattern, h);
    }

    /** Any verb. */
    public static void any(String pattern, Handler h) {
        add("*", pattern, h);
    }

    public static void soap(String method, SoapOp op) {
        if (soapOps.put(method, op) != null) throw new IllegalStateException("SOAP operation registered twice: " + method);
    }

    private static void add(String method, String pattern, Handler h) {
        Route r = new Route(method, pattern, h);
        for (Route o : routes) {
            if (o.method.equals(method) && String.join("/", o.segs).equals(String.join("/", r.segs))) {
                throw new IllegalStateException("endpoint registered twice: " + method + " " + pattern);
            }
        }
        routes.add(r);
    }

    /** The port: Java system property jalvira.server.port, default 18080. */
    public static int port() {
        return Integer.parseInt(System.getProperty("jalvira.server.port", "18080"));
    }

    /** http://127.0.0.1:PORT/ */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static synchronized void start() {
        if (server != null && System.getProperties().get(KEY) == server) return;
        Object other = System.getProperties().get(KEY);
        if (other instanceof ServerSocket) close((ServerSocket) other);
        routes.clear();
        soapOps.clear();
        Store.load();
        parts();
        ServerSocket socket;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot listen on 127.0.0.1:" + port(), e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        server = socket;
        executor = pool;
        System.getProperties().put(KEY, server);
    }

    public static synchronized void stop() {
        if (server == null) return;
        close(server);
        executor.shutdownNow();
        if (System.getProperties().get(KEY) == server) System.getProperties().remove(KEY);
        server = null;
    }

    private static void close(ServerSocket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** Drops every change: the store is seeded again from store.json. */
    public static synchronized void reset() {
        Store.load();
    }

    /** Runs the server as its own process until killed. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on " + baseUrl());
        Thread.currentThread().join();
    }

    /** One connection, one request: reads it, answers and closes ("Connection: close"). */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String head = readHead(in);
            if (head == null) return;
            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            if (requestLine.length < 2) return;
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            Reply reply;
            try {
                reply = dispatch(new Req(requestLine[0], requestLine[1], headers, body));
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.json(Reply.execution(String.valueOf(e))).status(500);
            }
            StringBuilder h = new StringBuilder();
            h.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
            Map<String, String> outHeaders = new LinkedHashMap<>();
            outHeaders.put("Content-Type", reply.type);
            for (Map.Entry<String, String> e : reply.headers.entrySet()) {
                outHeaders.keySet().removeIf(k -> k.equalsIgnoreCase(e.getKey()));
                outHeaders.put(e.getKey(), e.getValue());
            }
            outHeaders.put("Content-Length", Integer.toString(reply.body.length));
            outHeaders.put("Connection", "close");
            for (Map.Entry<String, String> e : outHeaders.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            h.append("\r\n");
            out.write(h.toString().getBytes(StandardCharsets.UTF_8));
            if (!requestLine[0].equalsIgnoreCase("HEAD")) out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, state = 0;
        while ((c = in.read()) >= 0) {
            b.write(c);
            state = (c == '\r' && (state == 0 || state == 2)) ? state + 1 : (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
            if (state == 4) return b.toString(StandardCharsets.UTF_8.name()).trim();
            if (b.size() > 65536) throw new IOException("request head too long");
        }
        return null;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                StringBuilder line = new StringBuilder();
                for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') line.append((char) c);
                int semi = line.indexOf(";");
                int size = Integer.parseInt((semi < 0 ? line.toString() : line.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    while (true) { // trailers up to the empty line
                        StringBuilder t = new StringBuilder();
                        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') t.append((char) c);
                        if (t.length() == 0) break;
                    }
                    return b.toByteArray();
                }
                b.write(readN(in, size));
                in.read();
                in.read(); // CRLF after the chunk
            }
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : readN(in, Integer.parseInt(length.trim()));
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) throw new IOException("body cut short");
        return b;
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            default: return "Status";
        }
    }

    private static Reply dispatch(Req req) throws Exception {
        if (req.method().equals("POST") && req.path().endsWith(".asmx")) {
            Map<String, SoapOp> ops;
            synchronized (StandInServer.class) {
                ops = new HashMap<>(soapOps);
            }
            return Soap.dispatch(req, ops);
        }
        String[] segs = req.path().isEmpty() ? new String[0] : req.path().split("/");
        Route best = null;
        int[] bestRank = null;
        List<Route> snapshot;
        synchronized (StandInServer.class) {
            snapshot = new ArrayList<>(routes);
        }
        for (Route r : snapshot) {
            // HEAD is answered as GET without its body
            String verb = req.method().equals("HEAD") ? "GET" : req.method();
            if (!r.method.equals("*") && !r.method.equals(verb)) continue;
            int[] rank = rank(r.segs, segs);
            if (rank != null && (bestRank == null || compare(rank, bestRank) > 0)) {
                best = r;
                bestRank = rank;
            }
        }
        if (best == null) {
            System.err.println("stand-in server: no endpoint for " + req.method() + " " + req.path());
            return Reply.json(Reply.error("no endpoint for " + req.method() + " " + req.path())).status(404);
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < best.segs.length; i++) {
            String p = best.segs[i];
            if (p.startsWith("{") && p.endsWith("}")) params.put(p.substring(1, p.length() - 1), URLDecoder.decode(segs[i], "UTF-8"));
        }
        req.pathParams = params;
        Object out = best.handler.handle(req);
        return out instanceof Reply ? (Reply) out : Reply.json(out);
    }

    // per segment: 2 literal, 1 {var}, 0 for the "*" tail; null when the pattern does not match
    private static int[] rank(String[] pattern, String[] path) {
        boolean tail = pattern.length > 0 && pattern[pattern.length - 1].equals("*");
        int fixed = tail ? pattern.length - 1 : pattern.length;
        if (tail ? path.length < fixed : path.length != fixed) return null;
        int[] rank = new int[fixed + (tail ? 1 : 0)];
        for (int i = 0; i < fixed; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("}")) rank[i] = 1;
            else if (p.equals(path[i])) rank[i] = 2;
            else return null;
        }
        return rank;
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) if (a[i] != b[i]) return Integer.compare(a[i], b[i]);
        return Integer.compare(a.length, b.length);
    }
}
