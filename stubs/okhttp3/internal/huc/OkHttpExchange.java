// Part of the stand-in for OkHttp 3's okhttp3.internal.huc connections (left out of OkHttp 4, and
// okhttp-urlconnection 4.x no longer holds them): the request that an HttpURLConnection builds
// (method, headers, body written to its output stream, timeouts, redirects), run once through an
// OkHttpClient, and the response that the connection then reads.
package okhttp3.internal.huc;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

final class OkHttpExchange {

    private final OkHttpClient client;
    private final Headers.Builder requestHeaders = new Headers.Builder();
    private ByteArrayOutputStream requestBody;
    private Response response;

    OkHttpExchange(OkHttpClient client) {
        this.client = client;
    }

    void setRequestProperty(String name, String value) {
        checkNotSent();
        requestHeaders.set(name, value);
    }

    void addRequestProperty(String name, String value) {
        checkNotSent();
        requestHeaders.add(name, value);
    }

    String getRequestProperty(String name) {
        return requestHeaders.get(name);
    }

    Map<String, List<String>> getRequestProperties() {
        return requestHeaders.build().toMultimap();
    }

    /** The body is kept in memory and sent when the response is first asked for. */
    OutputStream getOutputStream(HttpURLConnection connection) throws IOException {
        if (!connection.getDoOutput()) {
            throw new ProtocolException("cannot write request body: doOutput is false");
        }
        if (response != null) {
            throw new ProtocolException("cannot write request body after the response was read");
        }
        if (requestBody == null) {
            requestBody = new ByteArrayOutputStream();
        }
        return requestBody;
    }

    /** Sends the request the first time it is called and keeps the response. */
    Response response(HttpURLConnection connection) throws IOException {
        if (response != null) {
            return response;
        }
        String method = connection.getRequestMethod();
        RequestBody body = null;
        if (requestBody != null) {
            // As HttpURLConnection does, a GET with a body goes out as a POST.
            if ("GET".equals(method)) {
                method = "POST";
            }
            String contentType = requestHeaders.get("Content-Type");
            body = RequestBody.create(requestBody.toByteArray(),
                    contentType != null ? MediaType.parse(contentType) : null);
        } else if (HttpMethod.requiresRequestBody(method)) {
            body = RequestBody.create(new byte[0], null);
        }
        Request request = new Request.Builder()
                .url(connection.getURL())
                .headers(requestHeaders.build())
                .method(method, body)
                .build();
        OkHttpClient.Builder builder = client.newBuilder()
                .followRedirects(connection.getInstanceFollowRedirects())
                .followSslRedirects(connection.getInstanceFollowRedirects());
        if (connection.getConnectTimeout() > 0) {
            builder.connectTimeout(connection.getConnectTimeout(), TimeUnit.MILLISECONDS);
        }
        if (connection.getReadTimeout() > 0) {
            builder.readTimeout(connection.getReadTimeout(), TimeUnit.MILLISECONDS);
        }
        response = builder.build().newCall(request).execute();
        return response;
    }

    /** The response, or null while none was read. */
    Response responseIfRead() {
        return response;
    }

    /** The body of a successful response; an error status throws, as HttpURLConnection does. */
    InputStream getInputStream(HttpURLConnection connection) throws IOException {
        Response r = response(connection);
        if (r.code() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new FileNotFoundException(connection.getURL().toString());
        }
        return r.body().byteStream();
    }

    /** The body of an error response, or null when there is none (no response read, or success). */
    InputStream getErrorStream() {
        if (response == null || response.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
            return null;
        }
        return response.body().byteStream();
    }

    String getHeaderField(HttpURLConnection connection, String name) {
        try {
            return response(connection).header(name);
        } catch (IOException e) {
            return null;
        }
    }

    /** Field 0 is the status line (with no key); fields 1.. are the response headers in order. */
    String getHeaderField(HttpURLConnection connection, int n) {
        try {
            Response r = response(connection);
            if (n == 0) {
                return r.protocol().toString().toUpperCase(java.util.Locale.US) + " " + r.code() + " " + r.message();
            }
            return n - 1 < r.headers().size() ? r.headers().value(n - 1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    String getHeaderFieldKey(HttpURLConnection connection, int n) {
        try {
            Response r = response(connection);
            return n > 0 && n - 1 < r.headers().size() ? r.headers().name(n - 1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    Map<String, List<String>> getHeaderFields(HttpURLConnection connection) {
        try {
            return response(connection).headers().toMultimap();
        } catch (IOException e) {
            return java.util.Collections.emptyMap();
        }
    }

    void disconnect() {
        if (response != null) {
            response.close();
        }
    }

    boolean usingProxy() {
        Proxy proxy = client.proxy();
        return proxy != null && proxy.type() != Proxy.Type.DIRECT;
    }

    private void checkNotSent() {
        if (response != null) {
            throw new IllegalStateException("request already sent");
        }
    }
}
