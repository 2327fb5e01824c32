// Stand-in for the service SDK's ThriftHttpClients (com.evernote.thrift.http): makes thrift service
// clients and transports that post each call over HTTP(S), and the MD5 content hash helpers used with the service.
package com.evernote.thrift.http;

import com.evernote.edam.util.EDAMUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.thrift.utility.UtilityStoreClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class ThriftHttpClients {

    private ThriftHttpClients() {
    }

    public static UtilityStoreClient createUtilityStoreClient(String url, Map<String, String> headers)
            throws TTransportException {
        return new UtilityStoreClient(new TBinaryProtocol(new HttpTransport(url, headers)));
    }

    /** A transport that posts each flushed call to the URL with the headers and reads the reply. */
    public static TTransport createHttpTransport(String url, Map<String, String> headers) throws TTransportException {
        return new HttpTransport(url, headers);
    }

    /** The MD5 digest of the bytes. */
    public static byte[] hash(byte[] data) {
        return EDAMUtil.hash(data);
    }

    /** The MD5 digest of the text's UTF-8 bytes. */
    public static byte[] hash(String text) {
        return EDAMUtil.hash(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The MD5 digest of the bytes, as lower-case hex. */
    public static String computeHash(byte[] data) {
        return toHex(hash(data));
    }

    public static String toHex(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return toHex(bytes);
    }

    /** Collects a call's bytes, posts them on flush and serves the reply's bytes to the reader. */
    private static final class HttpTransport extends TTransport {
        private final URL url;
        private final Map<String, String> headers;
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        private byte[] response = new byte[0];
        private int responsePos;

        HttpTransport(String url, Map<String, String> headers) throws TTransportException {
            try {
                this.url = new URL(url);
            } catch (IOException e) {
                throw new TTransportException(e);
            }
            this.headers = headers;
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            int n = Math.min(len, response.length - responsePos);
            System.arraycopy(response, responsePos, buf, off, n);
            responsePos += n;
            return n;
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            request.write(buf, off, len);
        }

        @Override
        public void flush() throws TTransportException {
            byte[] body = request.toByteArray();
            request.reset();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-thrift");
                connection.setRequestProperty("Accept", "application/x-thrift");
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new TTransportException("HTTP Response code: " + code);
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = in.read(chunk)) > 0) {
                        reply.write(chunk, 0, n);
                    }
                }
                response = reply.toByteArray();
                responsePos = 0;
            } catch (IOException e) {
                throw new TTransportException(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        public void close() {
            request.reset();
            response = new byte[0];
            responsePos = 0;
        }
    }
}
