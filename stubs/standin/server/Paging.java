/*
 * Checks startrow, start, offset, then page, and slices a copy by the first one present; page 3
 * with size 10 gives offset 20.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: paging of list answers, from the parameters the request carries:
 * startrow/rowcount, start/count (or start/rows), offset/limit, or page (numbered from 1; 0 counts as 1)
 * with pagesize/pageSize/rows/count/size (default 10). Without any of them the whole list is answered.
 */
public final class Paging {

    private Paging() {
    }

    public static <T> List<T> page(List<T> all, Req req) {
        if (req.has("startrow")) return slice(all, req.longParam("startrow", 0), req.longParam("rowcount", all.size()));
        if (req.has("start")) return slice(all, req.longParam("start", 0), count(req, all.size()));
        if (req.has("offset")) return slice(all, req.longParam("offset", 0), req.longParam("limit", all.size()));
        if (req.has("page")) {
            long size = req.has("pagesize") ? req.longParam("pagesize", 10) : req.has("pageSize") ? req.longParam("pageSize", 10) : count(req, 10);
            long page = Math.max(1, req.longParam("page", 1));
            return slice(all, (page - 1) * size, size);
        }
        return all;
    }

    private static long count(Req req, long def) {
        for (String n : new String[]{"count", "rows", "rowcount", "size", "limit"}) if (req.has(n)) return req.longParam(n, def);
        return def;
    }

    /** The items from offset on, at most count of them (a negative count means all). */
    public static <T> List<T> slice(List<T> all, long offset, long count) {
        int from = (int) Math.min(Math.max(0, offset), all.size());
        int to = count < 0 ? all.size() : (int) Math.min(all.size(), from + count);
        return new ArrayList<>(all.subList(from, to));
    }
}
