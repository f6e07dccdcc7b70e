/*
 * Wraps the stream passed to MultipartEntity.writeTo in a counting filter. Every byte the
 * multipart body writes, boundaries and part headers included, is added to a running total, and
 * the total is reported to the listener after each write.
 */
package cn.jalvira.utils.httpdownload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 可报告上传进度的 multipart 实体：写出时每写一段就把累计的字节数交给 ProgressListener。
 */
public class CustomMultipartEntity extends MultipartEntity {

    private final ProgressListener m_listener;

    public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.m_listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter is made per call, so a repeated writeTo reports from zero again.
        super.writeTo(new CountingOutputStream(outstream, m_listener));
    }

    public interface ProgressListener {
        /**
         * @param num 到目前为止已写出的字节数（包括 multipart 的头和分隔）
         */
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener m_listener;
        private long m_lTransferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.m_listener = listener;
            this.m_lTransferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Overridden because FilterOutputStream's default array write goes one byte at a time;
            // this forwards the whole chunk and reports once per chunk.
            out.write(b, off, len);
            m_lTransferred += len;
            // A null listener is allowed; the bytes are still counted.
            if (m_listener != null) {
                m_listener.transferred(m_lTransferred);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            m_lTransferred++;
            if (m_listener != null) {
                m_listener.transferred(m_lTransferred);
            }
        }
    }
}
