/*
 * Holds the status, content type, body bytes and headers of a response, built by json, bytes or
 * text and adjusted by the chaining status and header setters; the map helpers build ordered ret
 * objects from name/value pairs, where an unpaired last argument is dropped.
 */
package standin.server;

import cn.jalvira.utils.Cmd;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: an answer. A handler returns either a Reply or any value that Json.write takes (a Map,
 * a List, a String...), which is sent as JSON. The static helpers build the "ret" objects that the app's
 * callbacks check: ok(), empty() (ret == Cmd.HttpResultEmpty), error(msg) (ret "Error" with "error"),
 * execution(msg) (ret == Cmd.HttpResultExecution), and list(items) (the items, or empty() when none).
 * Gson hands the app numbers as Double, so values that callers read from a Map<String,String> must be
 * put as text (Store.str(..)).
 */
public final class Reply {

    int status = 200;
    String type;
    byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(String type, byte[] body) {
        this.type = type;
        this.body = body;
    }

    public static Reply json(Object value) {
        return new Reply("application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(contentType, body);
    }

    public static Reply text(String contentType, String body) {
        return new Reply(contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public Reply status(int code) {
        status = code;
        return this;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** {"ret":"ok"} plus the given name/value pairs. */
    public static Map<String, Object> ok(Object... nameValues) {
        return ret("ok", nameValues);
    }

    /** {"ret":ret} plus the given name/value pairs. */
    public static Map<String, Object> ret(String ret, Object... nameValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        for (int i = 0; i + 1 < nameValues.length; i += 2) m.put(String.valueOf(nameValues[i]), nameValues[i + 1]);
        return m;
    }

    /** Nothing matched: {"ret":Cmd.HttpResultEmpty}. */
    public static Map<String, Object> empty() {
        return ret(Cmd.HttpResultEmpty);
    }

    /** Refused: {"ret":"Error","error":message}. */
    public static Map<String, Object> error(String message) {
        return ret("Error", "error", message);
    }

    /** Failed while running: {"ret":Cmd.HttpResultExecution,"error":message}. */
    public static Map<String, Object> execution(String message) {
        return ret(Cmd.HttpResultExecution, "error", message);
    }

    /** A list answer: the items, or empty() when there are none. */
    public static Object list(List<?> items) {
        return items == null || items.isEmpty() ? empty() : items;
    }
}
