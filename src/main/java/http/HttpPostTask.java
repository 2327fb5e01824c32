/*
 * Sends a URL as an HTTP POST. request splits off the query string, turns its pairs into a
 * form-encoded body, builds a fresh client for the target host, executes the request and reports
 * the outcome through ResponseCallback. createHttpClient picks the HTTPS socket factory for each
 * host. readBody inflates gzip responses. Each call owns its client and shuts it down at the end.
 */
package http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import app.helper.ValueBuilders;

public class HttpPostTask extends HttpTask {

    /**
     * Builds "k=v&k=v" from the entries whose key and value are both non-null, in HashMap
     * iteration order rather than URL order.
     */
    private String buildQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder(10);
        query.setLength(0);

        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param == null) {
                continue;
            }
            String key = param.getKey();
            String value = param.getValue();
            if (key != null && value != null) {
                // Decoding before encoding keeps escaped values from being escaped twice: "a%20b"
                // and "a b" both become "a+b".
                query.append(param.getKey()).append("=").append(URLEncoder.encode(URLDecoder.decode(param.getValue()))).append("&");
            }
        }
        return ValueBuilders.substringFrom(query.toString(), -1, 0);
    }

    /**
     * Returns "" when there is no entity; otherwise returns the whole body, decoded with the
     * platform default charset.
     */
    private String readBody(final HttpResponse response) throws IOException {
        String responseString;
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return "";
        }
        InputStream is = null;
        try {
            is = entity.getContent();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
            // Matches "gzip" anywhere in the header, ignoring case, and wraps the stream so the
            // body is inflated as it is read.
            if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
                is = new GZIPInputStream(is);
            }
            byte[] buff = new byte[512];
            int len;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            responseString = new String(os.toByteArray());
        } finally {
            // is stays null only if getContent threw. A failed close is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return responseString;
    }

    /**
     * Any exception while building the tuned client is logged, and a default DefaultHttpClient is
     * returned instead.
     */
    private HttpClient createHttpClient(String host) {
        try {
            // Hosts ending in either suffix keep the stock SSLSocketFactory. All others, including
            // a null or empty host, use TlsSocketFactory with strict hostname checks.
            boolean skip = !TextUtils.isEmpty(host) && (host.endsWith("primary-host.example") || host.endsWith("secondary-host.example"));

            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();

            if (!skip) {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // The empty store only satisfies the SSLSocketFactory constructor; the certificate
                // checks come from sslContext.
                trustStore.load(null, null);
                factory = new TlsSocketFactory(trustStore);
                factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            }

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", factory, 443));

            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);

            // The limits are 5 s to connect and 20 s of read inactivity. Exceeding either throws
            // an IOException, which request reports as "recv timeout".
            HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);

            HttpConnectionParams.setSoTimeout(params, 20 * 1000);

            HttpClientParams.setCookiePolicy(params, "compatibility");

            return new DefaultHttpClient(manager, params);
        } catch (Exception e) {
            e.printStackTrace();
            return new DefaultHttpClient();
        }
    }

    /**
     * The field initialiser runs after super(truststore) returns, so sslContext exists before the
     * constructor initialises it with CertValidityTrustManager as its only trust manager.
     */
    class TlsSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new CertValidityTrustManager();
            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Both overrides build their sockets from sslContext, so the handshake is checked by
            // CertValidityTrustManager rather than by the parent's store.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }


    @Override
    public void request(String url, ResponseCallback callback) {
        String schema = url;
        // 地址里面带参数的筛除
        if (!TextUtils.isEmpty(url)) {
            String[] s = url.split("\\?");
            if (s != null && s.length > 0) {
                schema = s[0];
            }
        }

        Map<String, String> params = null;
        // 参数处理
        if (!TextUtils.isEmpty(url)) {
            String[] temp = url.split("\\?");
            // Pairs are read only when there is exactly one "?". With more than one, the body
            // stays empty.
            if (temp.length == 2) {
                String par = temp[1];
                if (!TextUtils.isEmpty(par)) {
                    params = new HashMap<String, String>();
                    String[] ss = par.split("&");
                    for (String p : ss) {
                        if (!TextUtils.isEmpty(p)) {
                            String[] strings = p.split("=");
                            // A pair needs exactly one "=", so "y=", "a=b=c" and "flag" are all
                            // skipped. A repeated key keeps its last value.
                            if (strings.length == 2) {
                                params.put(strings[0], strings[1]);
                            }
                        }
                    }
                }
            }
        }

        HttpPost httpPost;
        HttpClient httpclient = null;
        ByteArrayOutputStream os = null;
        String response = "";
        boolean notified = false;

        try {
            httpPost = new HttpPost(schema);
            // A malformed url makes HttpPost throw, and the generic catch then reports code 0 with
            // an empty body.
            httpclient = createHttpClient(httpPost.getURI().getHost());

            /** Post 参数处理 **/
            os = new ByteArrayOutputStream();

            // 写post请求参数至写输出流
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            if (params != null && !params.isEmpty()) {
                os.write(buildQuery(params).getBytes(HTTP.UTF_8));
            }

            byte[] raw = os.toByteArray();
            HttpEntity entity = new ByteArrayEntity(raw);
            httpPost.setEntity(entity);
            os.close();

            // 执行响应请求
            HttpResponse httpResponse = httpclient.execute(httpPost);

            int retcode = httpResponse.getStatusLine().getStatusCode();
            response = readBody(httpResponse);

            /**************** 处理响应返回内容 ******************/
            notified = true;
            // Any status below 400 goes to onSuccess. A 4xx or 5xx status goes to onError with the
            // status code and the body.
            if (retcode < 400) {
                callback.onSuccess(response);
            } else {
                // 处理响应异常
                callback.onError(retcode, response);

            }

            /****************** 处理响应返回结束 ***********************/

        } catch (IOException e) {
            // Every IOException, including failures in readBody, is reported as code 0 with the
            // text "recv timeout".
            e.printStackTrace();
            // 处理超时单独处理
            callback.onError(0, "recv timeout");
        } catch (Exception e) {
            e.printStackTrace();
            // notified is set before a callback runs, so an exception thrown inside a callback
            // does not trigger a second call.
            if (!notified) {
                callback.onError(0, response);
            }
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}
