package com.evernote.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.helper.BootstrapManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import bootstrap.BootstrapProfile;
import logging2.Logger2;

/**
 * Which service the app talks to. The bootstrap answer lists two profiles, the China one (index 0)
 * and the international one ({@link #EVERNOTE_PROFILE_INDEX}); test builds can switch between them
 * and can point both at another server with the override file (a JSON object {"china": url,
 * "intl": url}) that the test settings and the bootstrap deep link write.
 */
public final class BootstrapConfig {

    private static final Logger2 LOGGER = Logger2.forClass(BootstrapConfig.class);

    /** Index of the international profile in the bootstrap answer; the China profile is 0. */
    public static final int EVERNOTE_PROFILE_INDEX = 1;

    /** Which of the two profiles is selected. */
    public enum Mode {
        CHINA(0),
        INTERNATIONAL(EVERNOTE_PROFILE_INDEX);

        public final int profileIndex;

        Mode(int profileIndex) {
            this.profileIndex = profileIndex;
        }
    }

    public static final Mode DEFAULT_MODE = Mode.CHINA;

    private static final BootstrapConfig INSTANCE = new BootstrapConfig();

    private BootstrapConfig() {
    }

    public static BootstrapConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The service URL in force: the override file's URL for the selected profile, else the
     * selected profile's service host; null before the bootstrap answer came.
     */
    @Nullable
    public String getServiceUrl() {
        BootstrapOverrides overrides = getOverrides();
        String override = BootstrapManager.getInstance().isChinaProfile() ? overrides.getChinaServiceUrl()
                : overrides.getInternationalServiceUrl();
        if (!TextUtils.isEmpty(override)) {
            return override;
        }
        String host = BootstrapManager.getInstance().getServiceHost();
        return TextUtils.isEmpty(host) ? null : EvernoteService.getServiceScheme() + host;
    }

    @Nullable
    public String getServerUrl() {
        return getServiceUrl();
    }

    /** The app talks to the production service (no override to a stage or pre-production server). */
    public static boolean isProduction() {
        String host = getOverrides().getHost();
        return host == null || !(host.contains("stage") || host.contains("preprod"));
    }

    /** A release build: the app is not debuggable. */
    public static boolean isPublicBuild() {
        Context context = Evernote.getAppContext();
        return context == null || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /** Test builds may switch the service by hand. */
    public static boolean isToggleEnabled() {
        return !isPublicBuild();
    }

    /** Switches the selected profile between the China and the international one. */
    public static void toggleService() {
        if (!isToggleEnabled()) {
            return;
        }
        BootstrapManager manager = BootstrapManager.getInstance();
        int index = manager.isChinaProfile() ? Mode.INTERNATIONAL.profileIndex : Mode.CHINA.profileIndex;
        LOGGER.info("toggleService: profile " + index, null);
        manager.selectBootstrapProfile(index);
    }

    /** No bootstrap request is made while the app runs offline. */
    public static boolean shouldSkipBootstrap() {
        return Evernote.isOfflineMode();
    }

    /** Back to the default profile. */
    public static void applyDefaults() {
        BootstrapManager.getInstance().applyDefaultProfile();
    }

    /**
     * A message of the bootstrap settings in the device's language: such a message may come as a
     * JSON object of texts by language ("zh", "en", ...); a plain text is returned as it is.
     */
    @Nullable
    public static String localizeMessage(@Nullable String message) {
        if (TextUtils.isEmpty(message) || !message.trim().startsWith("{")) {
            return message;
        }
        try {
            JSONObject texts = new JSONObject(message);
            Locale locale = Locale.getDefault();
            String text = texts.optString(locale.toLanguageTag(), null);
            if (text == null) {
                text = texts.optString(locale.getLanguage(), null);
            }
            if (text == null) {
                text = texts.optString("en", null);
            }
            return text;
        } catch (JSONException e) {
            return message;
        }
    }

    /** A server was chosen: the bootstrap answer came and a profile is selected (callers' name ServerConfig). */
    public static boolean isConfigured() {
        return BootstrapManager.getInstance().isConfigured();
    }

    /** {@link #localizeMessage(String)} under the name callers use. */
    @Nullable
    public static String formatMessage(@Nullable String message) {
        return localizeMessage(message);
    }

    /** The profile for logs: its name and service host. */
    public static String describe(@Nullable BootstrapProfile profile) {
        if (profile == null) {
            return "null";
        }
        String host = profile.getSettings() != null ? profile.getSettings().getServiceHost() : null;
        return profile.getName() + " (" + host + ")";
    }

    /** What the override file and the test settings set; every value is null when nothing is set. */
    public static BootstrapOverrides getOverrides() {
        String china = null;
        String intl = null;
        Context context = Evernote.getAppContext();
        if (context != null) {
            File file = TestPreferenceActivity.getProxyFile(context);
            if (file != null && file.isFile() && file.length() > 0) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] data = new byte[(int) file.length()];
                    int read = 0;
                    while (read < data.length) {
                        int n = in.read(data, read, data.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                    JSONObject json = new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
                    china = emptyToNull(json.optString("china", null));
                    intl = emptyToNull(json.optString("intl", null));
                } catch (IOException | JSONException e) {
                    LOGGER.error("getOverrides: unreadable override file", e);
                }
            }
        }
        String localeSetting = AppPrefs.TestPrefs.overrideLocaleSetting.getValue();
        // "-1" (the default) means no override.
        Locale locale = TextUtils.isEmpty(localeSetting) || "-1".equals(localeSetting) ? null : Locale.forLanguageTag(localeSetting);
        return new BootstrapOverrides(locale, china, intl);
    }

    @Nullable
    private static String emptyToNull(@Nullable String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    public static final class BootstrapOverrides {
        private final Locale locale;
        private final String chinaServiceUrl;
        private final String internationalServiceUrl;

        BootstrapOverrides(@Nullable Locale locale, @Nullable String chinaServiceUrl, @Nullable String internationalServiceUrl) {
            this.locale = locale;
            this.chinaServiceUrl = chinaServiceUrl;
            this.internationalServiceUrl = internationalServiceUrl;
        }

        @Nullable
        public Locale getLocale() {
            return locale;
        }

        @Nullable
        public String getChinaServiceUrl() {
            return chinaServiceUrl;
        }

        @Nullable
        public String getInternationalServiceUrl() {
            return internationalServiceUrl;
        }

        /** The host of the overriding server (the international one first). */
        @Nullable
        public String getHost() {
            String url = internationalServiceUrl != null ? internationalServiceUrl : chinaServiceUrl;
            return url == null ? null : Uri.parse(url).getHost();
        }
    }
}
