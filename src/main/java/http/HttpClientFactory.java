package http;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import android.net.Uri;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import progress.ProgressInterceptor;
import progress.ProgressListener;

/**
 * Makes the app's OkHttp clients: one shared client made when the class is first used, and
 * clients with their own redirect, retry and timeout settings. It also tells which failures of a
 * request are worth one more try: a connection that broke off or timed out, not a refused or
 * unknown host or a TLS failure.
 */
public final class HttpClientFactory {

    /** The kind of client the factory makes: OkHttp. */
    public static final int CLIENT_TYPE_OKHTTP = 1;

    /** Timeouts of the shared client, in seconds. */
    private static final long DEFAULT_TIMEOUT_SECONDS = 60;

    private static final OkHttpClient SHARED_CLIENT;

    /** Set once the shared client is made; reading it makes sure the class is initialized. */
    public static final int INIT_STATE;

    /** The kind of client in use. */
    public static int clientType;

    static {
        SHARED_CLIENT = createClient(true, true, true, DEFAULT_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_SECONDS,
                DEFAULT_TIMEOUT_SECONDS);
        clientType = CLIENT_TYPE_OKHTTP;
        INIT_STATE = 1;
    }

    private HttpClientFactory() {
    }

    /** The shared client. */
    public static OkHttpClient getClient() {
        return SHARED_CLIENT;
    }

    /**
     * A client of its own: whether it follows redirects and redirects between http and https,
     * whether it retries a failed connection, and its connect, read and write timeouts in seconds.
     */
    public static OkHttpClient createClient(boolean followRedirects, boolean followSslRedirects,
            boolean retryOnConnectionFailure, long connectTimeoutSeconds, long readTimeoutSeconds,
            long writeTimeoutSeconds) {
        return new OkHttpClient.Builder()
                .followRedirects(followRedirects)
                .followSslRedirects(followSslRedirects)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Whether the failure, or one of its causes, is a connection that ended abruptly or timed out:
     * an end of stream, a reset socket, a protocol slip or a timeout. An unknown host, a TLS error
     * and everything else are not retried.
     */
    public static boolean isRetryable(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof SSLException || t instanceof ConnectException) {
                return false;
            }
            if (t instanceof EOFException || t instanceof SocketException || t instanceof ProtocolException
                    || t instanceof InterruptedIOException) {
                return true;
            }
            String message = t.getMessage();
            if (message != null && message.contains("unexpected end of stream")) {
                return true;
            }
        }
        return false;
    }

    /** The same test as {@link #isRetryable}. */
    public static boolean isRetryableError(Throwable error) {
        return isRetryable(error);
    }

    /** The shared client's state for logs: its calls running and queued, its connections open and idle. */
    public static String describeState() {
        return "calls running=" + SHARED_CLIENT.dispatcher().runningCallsCount()
                + " queued=" + SHARED_CLIENT.dispatcher().queuedCallsCount()
                + ", connections=" + SHARED_CLIENT.connectionPool().connectionCount()
                + " idle=" + SHARED_CLIENT.connectionPool().idleConnectionCount();
    }

    /** Closes the response and its body; a null response is left alone. */
    public static void closeResponse(Response response) {
        if (response != null) {
            response.close();
        }
    }

    /**
     * Fetches uri with the shared client in the background and reads its body through, telling
     * listener how many bytes have been read (done once the body is read; a failed request or an
     * unsuccessful answer reports nothing).
     */
    public static void download(Uri uri, ProgressListener listener) {
        ProgressInterceptor interceptor = new ProgressInterceptor();
        interceptor.addListener(uri, listener);
        OkHttpClient client = SHARED_CLIENT.newBuilder().addInterceptor(interceptor).build();
        client.newCall(new Request.Builder().url(uri.toString()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.w("HttpClientFactory", "download failed: " + uri, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        body.source().readAll(okio.Okio.blackhole());
                    }
                } finally {
                    closeResponse(response);
                }
            }
        });
    }
}
