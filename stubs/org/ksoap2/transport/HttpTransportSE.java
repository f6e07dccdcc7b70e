// Stand-in for ksoap2's HttpTransportSE (org.ksoap2.transport): call() POSTs the envelope's request document over
// HTTP and reads the answer into the envelope (see SoapSerializationEnvelope). SOAP 1.2 envelopes go as
// application/soap+xml, older ones as text/xml; the SOAPAction header carries the action for both. The request goes
// to the URL given (the app's service URLs come from Cmd, i.e. the stand-in server of this machine).
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private static final int TIMEOUT_MS = 20000;

    private final String m_url;
    /** When set, the last request and answer documents are kept in requestDump and responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        m_url = url;
    }

    public String getUrl() {
        return m_url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        if (!(envelope instanceof SoapSerializationEnvelope)) {
            throw new IllegalArgumentException("a SoapSerializationEnvelope is needed");
        }
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        String request = soap.toXml();
        byte[] body = request.getBytes(StandardCharsets.UTF_8);
        if (debug) {
            requestDump = request;
            responseDump = null;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(m_url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            connection.setRequestProperty("Content-Type", soap.version >= SoapEnvelope.VER12
                    ? "application/soap+xml;charset=utf-8" : "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            connection.setRequestProperty("Connection", "close");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] answer = in == null ? new byte[0] : readAll(in);
            if (debug) {
                responseDump = new String(answer, StandardCharsets.UTF_8);
            }
            // A Fault comes with status 500; any other failure status has no SOAP answer to read.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            if (answer.length == 0) {
                throw new IOException("empty SOAP answer, HTTP status: " + status);
            }
            soap.parse(new ByteArrayInputStream(answer));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
