/*
 * Sends Thrift-encoded requests as HTTP POSTs and hands the reply back as a readable transport.
 * Callers write request bytes with write into a buffer that may be backed by a file in the cache
 * folder. flush then builds the POST from fixed and caller-set headers, runs it, retries retryable
 * failures, and keeps the response stream that read consumes. Every flush resets the request
 * buffer when it ends, whether it succeeds or fails. Headers persist across requests, and close
 * releases both the buffer and any open response.
 */
package com.evernote.android.edam;

import android.text.TextUtils;

import com.evernote.AppPrefs;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AccountUtils;

import okio.Okio;

import logging2.Logger2;

import http.HttpClientFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.IoUtils;

/**
 * HTTP implementation of the TTransport interface. Used for working with a
 * Thrift web services implementation.
 */
public class EdamHttpClient extends TTransport {


    /**
     * Default request content type and the only type flush accepts for a response.
     */
    protected static final MediaType THRIFT_MEDIA_TYPE = MediaType.parse("application/x-thrift");
    /**
     * The URL of the POST endpoint.
     */
    private URL endpointUrl;
    // The request payload that will be sent with the request
    protected final FileBackedBuffer requestBuffer;
    /**
     * Starting value for the retry counter in flush.
     */
    public static final int ZERO = 0;
    protected static final Logger2 LOG = Logger2.forTag(EdamHttpClient.class.getSimpleName());
    // HTTP headers to be included in the request
    protected Map<String, String> headers;
    /**
     * Starts false. When true, flush builds a separate client from HttpClientFactory with the
     * arguments 3, 3, 3 instead of using the shared account client.
     */
    protected boolean useCustomTimeouts = false;

    // the response
    private InputStream responseStream;
    /**
     * Owns responseStream and is kept so the connection can be released. The two fields are always
     * cleared together.
     */
    private ResponseBody responseBody = null;

    public EdamHttpClient(String url, File cacheFolder) throws TTransportException {
        try {
            endpointUrl = new URL(url);
            long maxMemory = Runtime.getRuntime().maxMemory();
            // The size handed to FileBackedBuffer is one sixty-fourth of the heap limit; for
            // example, a 268435456-byte maxMemory gives 4194304.
            int bufferSize = (int) (maxMemory / 64);
            requestBuffer = new FileBackedBuffer(cacheFolder, bufferSize);
            // Stored in the header map, so every later flush sends it. Any failure in this
            // constructor, including a malformed URL, is wrapped in TTransportException.
            setHeader("X-Feature-Version", AppPrefs.TestPrefs.forceReportSpacyClient.getValue() ? "3" : "2");
        } catch (Throwable e) {
            throw new TTransportException(e);
        }
    }

    @Override
    public void close() {
        // After this, read fails with the "no request" error until another flush succeeds.
        IoUtils.closeQuietly(requestBuffer);
        IoUtils.closeQuietly(responseBody);
        responseBody = null;
        responseStream = null;
    }

    @Override
    public void flush() throws TTransportException {
        try {
            // Any response left from an earlier call is released first, so one client holds at
            // most one open response.
            IoUtils.closeQuietly(responseBody);
            responseBody = null;
            responseStream = null;
            long start = System.currentTimeMillis();
            int retries = ZERO;

            while (true) {
                ResponseBody body = null;
                try {
                    Request.Builder builder = new Request.Builder();

                    builder.url(endpointUrl.toExternalForm());

                    builder.addHeader("Cache-Control", "no-transform");
                    builder.addHeader("Accept", "application/x-thrift");
                    // Identity encoding asks for an uncompressed body, so the stream handed to
                    // Thrift is raw bytes. No-transform asks intermediaries not to alter it.
                    builder.addHeader("Accept-Encoding", "identity");
                    // Caller headers are appended after the fixed ones; addHeader adds a value
                    // rather than replacing one with the same name.
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            builder.addHeader(header.getKey(), header.getValue());
                        }
                    }
                    builder.method("POST", new RequestBody() {

                        @Override
                        public MediaType contentType() {
                            // A caller-set Content-Type changes only the request type. Responses
                            // must still be Thrift.
                            if (headers != null && headers.containsKey("Content-Type")) {
                                return MediaType.parse(headers.get("Content-Type"));
                            }
                            return THRIFT_MEDIA_TYPE;
                        }

                        @Override
                        public void writeTo(okio.BufferedSink sink) throws IOException {
                            // writeTo can run once per attempt. Each retry sends the same payload
                            // because the buffer is reset only in flush's finally block.
                            FileBackedBuffer buffer = requestBuffer;
                            buffer.close();
                            // File-backed payloads are streamed from disk; otherwise the bytes are
                            // sent from memory.
                            if (buffer.isUsingFile()) {
                                okio.Source source = Okio.source(buffer.file);
                                try {
                                    sink.writeAll(source);
                                } finally {
                                    source.close();
                                }
                            } else {
                                byte[] bytes = buffer.cachedBytes;
                                // cachedBytes is filled on the first send and reused by later
                                // attempts.
                                if (bytes == null) {
                                    buffer.close();
                                    if (buffer.isUsingFile()) {
                                        byte[] fileBytes = buffer.fileBytes;
                                        // An existing array is reused when it is large enough. For
                                        // example, a 100-byte array serves a 60-byte payload, but
                                        // a 200-byte payload gets a new one.
                                        if (fileBytes == null || fileBytes.length < buffer.size) {
                                            buffer.fileBytes = new byte[buffer.size];
                                        }
                                        File file = buffer.file;
                                        byte[] target = buffer.fileBytes;
                                        int remaining = buffer.size;
                                        FileInputStream stream = null;
                                        try {
                                            stream = new FileInputStream(file);
                                            int read = 0;
                                            int offset = 0;
                                            // read the whole file content into the target array
                                            for (; remaining > 0 && read >= 0; remaining -= read) {
                                                // Reads until size bytes have arrived or the stream
                                                // ends; for example, size 10 read as 6 then 4 leaves
                                                // remaining at 0.
                                                read = stream.read(target, offset, remaining);
                                                offset += read;
                                            }
                                        } finally {
                                            IoUtils.closeQuietly(stream);
                                        }
                                        buffer.cachedBytes = buffer.fileBytes;
                                    } else {
                                        buffer.cachedBytes = buffer.memoryBuffer.toByteArray();
                                    }
                                    bytes = buffer.cachedBytes;
                                }
                                // Only the first size bytes are written, because the array can be
                                // longer than the payload.
                                sink.write(bytes, 0, buffer.size);
                            }
                        }
                    });
                    Request request = builder.build();
                    LOG.debug("Requesting: " + endpointUrl + " - " + this + " +++++++++++++++", null);
                    Response response;
                    if (useCustomTimeouts) {
                        response = HttpClientFactory.createClient(false, true, true, 3, 3, 3).newCall(request).execute();
                    } else {
                        response = AccountUtils.httpClient().newCall(request).execute();
                    }
                    body = response.body();

                    // Status is checked first, then whether a body exists, then its type. These
                    // exceptions land in the catch below, which rethrows them unchanged unless
                    // HttpClientFactory reports them as retryable.
                    if (!response.isSuccessful()) {
                        // response code not ok
                        IoUtils.closeQuietly(body);
                        throw new TTransportException("Unexpected HTTP response code: " + response.code());
                    }
                    if (body == null) {
                        throw new TTransportException("Empty response body, response code: " + response.code());
                    }
                    // Any content type other than exactly application/x-thrift is rejected.
                    if (!THRIFT_MEDIA_TYPE.equals(body.contentType())) {
                        IoUtils.closeQuietly(body);
                        throw new TTransportException("Unexpected response content type: " + body.contentType() + ", response code: " + response.code());
                    }
                    // The stream feeds read, and the body is kept so it can be closed later.
                    responseStream = body.byteStream();
                    responseBody = body;

                    LOG.debug("Response received in: " + (System.currentTimeMillis() - start) + "ms of " + body.contentLength() + " bytes " + this + " +++++++++++++++", null);
                    break;

                } catch (final Exception e) {//catch everything
                    LOG.warn("Failed in: " + (System.currentTimeMillis() - start) + "ms " + this + " ---------------", e);
                    IoUtils.closeQuietly(body);
                    responseBody = null;
                    // Retry trace: the first failure sets retries to 1 and the second to 2, and
                    // both continue. The third makes it 3, which is over 2, so it throws. That
                    // allows at most three attempts.
                    if (HttpClientFactory.isRetryableError(e)) {
                        retries++;
                        if (retries > 2) {
                            LOG.warn("Connection ended abruptly but have hit max retries", e);
                            throw new TTransportException(e);
                        }
                        LOG.warn("Connection ended abruptly, so retry " + this + " ---------------", e);

                        continue;
                    }

                    // Transport errors raised above pass through as they are; anything else is
                    // wrapped.
                    if (e instanceof TTransportException) {
                        throw (TTransportException) e;
                    }
                    throw new TTransportException(e);
                }

            }
        } finally {
            // the request payload is kept for retries and only cleared once the request is finished
            try {
                // A failed reset is swallowed so it never hides the request's own result or
                // exception.
                requestBuffer.reset();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        // read is valid only after a successful flush.
        if (responseStream == null) {
            throw new TTransportException("Response buffer is empty, no request.");
        }
        try {
            int ret = responseStream.read(buf, off, len);
            // End of stream is reported as an error, so this method never returns -1.
            if (ret == -1) {
                throw new TTransportException("No more data available.");
            }
            return ret;
        } catch (IOException e) {
            LOG.error("read buf=" + buf.length + " off=" + off + " len=" + len + this, e);
            // An I/O error releases everything, so another request needs a new write and flush.
            IoUtils.closeQuietly(requestBuffer);
            IoUtils.closeQuietly(responseBody);
            responseBody = null;
            responseStream = null;
            throw new TTransportException(e);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        try {
            // Bytes accumulate here until the next flush sends them and clears the buffer.
            requestBuffer.write(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    /**
     * The parameter shadows the field, and entries are copied into the field map through
     * setHeader, replacing values with the same key. A non-empty token is sent as the Cookie
     * "auth=<token>", replacing any earlier Cookie; a null or empty token leaves headers
     * untouched.
     */
    public void addHeaders(Map<String, String> headers, String authenticationToken) {


        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                setHeader(entry.getKey(), entry.getValue());
            }
        }

        if (!TextUtils.isEmpty(authenticationToken)) {
            setHeader("Cookie", "auth=" + authenticationToken);
        }
    }

    /**
     * The map is created on first use. A later value for the same key replaces the earlier one.
     */
    public void setHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }
}
