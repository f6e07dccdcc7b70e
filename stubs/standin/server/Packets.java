/*
 * Appends each map entry as one packet attribute in iteration order; the xns/cmd form writes those
 * two first and skips them in the map.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: "<name=value><name=value>..." packet strings, the text that the app's CmdPacket.SetString
 * reads (list answers are JSON arrays of them). A '>' inside a value is written as "/:}", which CmdPacket's
 * GetAttrib turns back. Null values and nested objects/arrays are left out; numbers are written as text
 * without ".0", so a packet reader's GetAttribUL/US/DB gets digits. Leave a numeric field out rather than
 * empty: CmdPacket throws on "" for numbers.
 */
public final class Packets {

    private Packets() {
    }

    public static String of(Map<String, ?> attrs) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, ?> e : attrs.entrySet()) append(b, e.getKey(), e.getValue());
        return b.toString();
    }

    /** A packet that starts with <xns=..><cmd=..>, as the app's OnC2SReceivedPacket handlers dispatch on. */
    public static String of(String xns, String cmd, Map<String, ?> attrs) {
        StringBuilder b = new StringBuilder();
        append(b, "xns", xns);
        append(b, "cmd", cmd);
        for (Map.Entry<String, ?> e : attrs.entrySet()) {
            if (!e.getKey().equals("xns") && !e.getKey().equals("cmd")) append(b, e.getKey(), e.getValue());
        }
        return b.toString();
    }

    public static List<String> all(String xns, String cmd, List<? extends Map<String, ?>> records) {
        List<String> out = new ArrayList<>();
        for (Map<String, ?> r : records) out.add(of(xns, cmd, r));
        return out;
    }

    private static void append(StringBuilder b, String name, Object value) {
        if (value == null || value instanceof Map || value instanceof Iterable) return;
        b.append('<').append(name).append('=').append(Store.str(value).replace(">", "/:}")).append('>');
    }
}
