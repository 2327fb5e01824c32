package com.evernote.constants;

import java.util.Locale;

/**
 * The service's fixed addresses and the links to its legal pages (terms of service and privacy
 * policy), which sit under the marketing or service URL that the caller passes.
 */
public final class Constants {

    /** The service URL used when an account has none (the same fallback the API clients use). */
    public static final String DEFAULT_SERVICE_URL = "https://app.notes.example";

    /** The service's own domain; its subdomains are the service's too. */
    public static final String HOST = "notes.example";

    public static final String TWO_FACTOR_HELP_URL = DEFAULT_SERVICE_URL + "/TwoStepHelp.action";

    /**
     * The distribution code this build was registered under (e.g. "amazon" for that store). No
     * build of it is known here, so it is empty: no store-specific registration.
     */
    public static final String registrationCode = "";

    /** Base of the legal pages when the caller has no host: the marketing site. */
    private static final String DEFAULT_MARKETING_URL = "https://www.notes.example";

    private Constants() {
    }

    /** Whether host is the service's domain or one of its subdomains. */
    public static boolean isEvernoteHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        return h.equals(HOST) || h.endsWith("." + HOST);
    }

    /** The terms of service page under baseUrl (a marketing or service URL). */
    public static String getServiceTermsUrl(String baseUrl) {
        return trimSlash(baseUrl) + "/legal/tos/";
    }

    /** The privacy policy page under baseUrl (a marketing or service URL). */
    public static String getPrivacyPolicyUrl(String baseUrl) {
        return trimSlash(baseUrl) + "/legal/privacy/";
    }

    /**
     * Fills a legal disclaimer text: its first argument (%1$s) becomes the terms of service URL and
     * its second (%2$s) the privacy policy URL, both under https://host, or under the marketing
     * site when host is null.
     */
    public static String formatLegalLinks(String text, String host) {
        String base = host == null ? DEFAULT_MARKETING_URL : "https://" + host;
        return String.format(Locale.US, text, getServiceTermsUrl(base), getPrivacyPolicyUrl(base));
    }

    private static String trimSlash(String url) {
        // A signed-out account has no service URL: its links go to the default service.
        if (url == null) {
            url = DEFAULT_SERVICE_URL;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
