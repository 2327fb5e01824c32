// Stand-in for OkHttp 3's okhttp3.internal.huc.OkHttpsURLConnection (left out of OkHttp 4): an
// https: HttpsURLConnection whose request runs through the given OkHttpClient (OkHttpExchange); the
// TLS facts come from the handshake of the response.
package okhttp3.internal.huc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpsURLConnection extends HttpsURLConnection {

    private final OkHttpExchange exchange;

    public OkHttpsURLConnection(URL url, OkHttpClient client) {
        super(url);
        exchange = new OkHttpExchange(client);
    }

    /** The handshake of the response; before a response is read there is none. */
    private Handshake handshake() {
        Response response = exchange.responseIfRead();
        if (response == null) {
            throw new IllegalStateException("connection has not yet been established");
        }
        return response.handshake();
    }

    @Override
    public String getCipherSuite() {
        Handshake handshake = handshake();
        return handshake != null ? handshake.cipherSuite().javaName() : null;
    }

    @Override
    public Certificate[] getLocalCertificates() {
        Handshake handshake = handshake();
        if (handshake == null || handshake.localCertificates().isEmpty()) {
            return null;
        }
        return handshake.localCertificates().toArray(new Certificate[0]);
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        Handshake handshake = handshake();
        if (handshake == null || handshake.peerCertificates().isEmpty()) {
            return null;
        }
        return handshake.peerCertificates().toArray(new Certificate[0]);
    }

    /** The request goes out when the response is first asked for, after any body is written. */
    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public void disconnect() {
        exchange.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return exchange.usingProxy();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        exchange.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        exchange.addRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return exchange.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return exchange.getRequestProperties();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        connected = true;
        return exchange.getOutputStream(this);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connected = true;
        return exchange.getInputStream(this);
    }

    @Override
    public InputStream getErrorStream() {
        return exchange.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        connected = true;
        return exchange.response(this).code();
    }

    @Override
    public String getResponseMessage() throws IOException {
        connected = true;
        return exchange.response(this).message();
    }

    @Override
    public String getHeaderField(String name) {
        return exchange.getHeaderField(this, name);
    }

    @Override
    public String getHeaderField(int n) {
        return exchange.getHeaderField(this, n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return exchange.getHeaderFieldKey(this, n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return exchange.getHeaderFields(this);
    }
}
