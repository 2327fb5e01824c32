// Stand-in for OkHttp 3's okhttp3.internal.huc.OkHttpURLConnection (left out of OkHttp 4): an
// http: HttpURLConnection whose request runs through the given OkHttpClient (OkHttpExchange).
package okhttp3.internal.huc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class OkHttpURLConnection extends HttpURLConnection {

    private final OkHttpExchange exchange;

    public OkHttpURLConnection(URL url, OkHttpClient client) {
        super(url);
        exchange = new OkHttpExchange(client);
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
