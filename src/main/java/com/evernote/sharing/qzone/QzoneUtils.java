/*
 * Helpers for a Qzone token request: percent encoding, an HMAC-SHA1 signature over a GET base
 * string for the /v3/token/once path, and reading an HTTP response body. buildSignature encodes
 * the base string, rewrites spaces and asterisks, then signs it with hmacSha1. percentEncode,
 * readResponse and buildSignature print errors and return null or partial results instead of
 * throwing.
 */
package com.evernote.sharing.qzone;

import android.util.Base64;
import android.util.Log;

import com.evernote.util.StringUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QzoneUtils {

    /**
     * Returns null for input that StringUtils2.isEmpty accepts, or if encoding throws. Example: "a
     * b*c" becomes "a+b*c" from URLEncoder, then "a%20b%2Ac".
     */
    public static String percentEncode(String s) {
        if (StringUtils2.isEmpty(s)) {
            return null;
        }
        String result = null;
        try {
            result = URLEncoder.encode(s, "UTF-8");
            // Spaces and asterisks are percent-encoded instead of "+" and "*"
            result = result.replace("+", "%20").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    static String readResponse(HttpURLConnection connection) {
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        try {
            is = connection.getInputStream();
            int ch;

            // The body is read one byte at a time until end of stream, and each byte becomes one
            // char; an IOException returns whatever was read before it.
            while ((ch = is.read()) != -1) {
                sb.append((char) ch);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    static String buildSignature(String parameters) {
        String signatureBaseString = null;
        try {
            // Example: parameters "a=1&b=2" give "GET&%2Fv3%2Ftoken%2Fonce&a%3D1%26b%3D2". The
            // whole parameter string is encoded as one value, so its own = and & are escaped.
            signatureBaseString = "GET&" + URLEncoder.encode("/v3/token/once", "UTF-8") + "&" + URLEncoder.encode(parameters, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This is the same space and asterisk rewrite as percentEncode, applied to the finished
        // base string.
        signatureBaseString = signatureBaseString.replace("+", "%20").replace("*", "%2A");
        Log.d("qzone", "the source string is:" + signatureBaseString);


        // convert result to sign,use method HmacSHA1
        String signatureString = null;
        try {
            signatureString = hmacSha1(signatureBaseString, "YOUR_QZONE_APP_KEY&");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return signatureString;
    }

    // Computes a URL-safe Base64 HmacSHA1 signature
    public static String hmacSha1(String value, String key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        String type = "HmacSHA1";
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
        Mac mac = Mac.getInstance(type);
        mac.init(secret);
        byte[] digest = mac.doFinal(value.getBytes());

        // URL_SAFE uses - and _ in place of + and /. Without NO_WRAP a newline is appended, which
        // trim removes. The 20-byte digest gives 28 characters ending in one = of padding.
        String result = Base64.encodeToString(digest, Base64.URL_SAFE);
        return result.trim();
    }
}
