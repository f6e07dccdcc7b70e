/*
 * The seed's hashCode sets each colour channel between 64 and 191, and the disc colour lies
 * halfway to white. Each side is clamped to 8 to 1024 and every row is written unfiltered. All
 * rows go into one deflated IDAT, and each chunk ends with a CRC-32 over its type and data.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in server: draws a small PNG picture in code (JDK only, no AWT): a background colour and a lighter
 * disc, both taken from the seed text (the image path), so each address gets its own picture.
 */
public final class Images {

    private Images() {
    }

    public static byte[] png(String seed, int width, int height) {
        int w = Math.max(8, Math.min(width, 1024));
        int h = Math.max(8, Math.min(height, 1024));
        int hash = seed.hashCode();
        int r = 64 + ((hash >>> 16) & 0x7f), g = 64 + ((hash >>> 8) & 0x7f), b = 64 + (hash & 0x7f);
        int lr = (r + 255) / 2, lg = (g + 255) / 2, lb = (b + 255) / 2;
        double cx = w / 2.0, cy = h / 2.0, rad = Math.min(w, h) * 0.3;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                boolean in = (x - cx) * (x - cx) + (y - cy) * (y - cy) <= rad * rad;
                raw.write(in ? lr : r);
                raw.write(in ? lg : g);
                raw.write(in ? lb : b);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                raw.writeTo(d);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter, no interlace
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
