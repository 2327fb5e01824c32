/*
 * Wraps the platform's default X509 trust manager so that a server chain must pass the platform's
 * trust check and its leaf certificate must also be within its validity dates right now. A failure
 * from either step surfaces as a single CertificateException.
 */
package http;

import android.annotation.SuppressLint;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class CertValidityTrustManager implements X509TrustManager {

    // the platform's trust manager that verifies the certificate chain
    private final X509TrustManager systemTrustManager;

    /**
     * Initialising the factory with a null KeyStore loads the platform's default roots. The first
     * X509TrustManager found is kept, and construction fails with KeyStoreException if there is
     * none.
     */
    CertValidityTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        systemTrustManager = found;
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            systemTrustManager.checkServerTrusted(chain, authType);
            // This runs only after the chain check has passed, and it tests only chain[0], the
            // leaf, against the current time.
            chain[0].checkValidity();
        } catch (Exception e) {
            // The cause is not attached, so callers see the same message whether the chain was
            // untrusted or the leaf had expired.
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }
}
