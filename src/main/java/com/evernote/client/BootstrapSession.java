/*
 * Builds an ordered list of bootstrap server URLs, either the single URL the caller passes or
 * defaults chosen from the locale and BootstrapConfig overrides. getBootstrapInfo connects lazily
 * to the first URL that yields a user-store client and passes the version check. It then asks that
 * server for profile info, trying the YX call first and falling back to the plain bootstrap call.
 * The connected URL and the profiles come back in a BootstrapInfoResult. That result can also
 * build a deferred Single that looks up login info for an email.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.EmailUtils;
import device.DeviceInfo;
import http.HttpClientFactory;
import logging2.Logger2;
import app.auth.rpc.ActivityEvent;
import bootstrap.BootstrapProfile;
import userstore.LoginInfoRequest;
import app.auth.rpc.LoginResponse;
import app.auth.rpc.UserStoreClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

public class BootstrapSession {

  protected static final Logger2 logger = Logger2.forClass(BootstrapSession.class);

  /**
   * Tried in insertion order by connectBootstrapServer, so for a Chinese-language locale the China
   * URL is tried before the international one.
   */
  protected ArrayList<String> bootstrapUrls;
  /**
   * Set only when a connection succeeds, and is the URL reported in the returned result.
   */
  protected String bootstrapUrl;
  protected Locale locale;
  protected BootstrapConfig.BootstrapOverrides overrides;
  protected UserStoreClient userStore;
  /**
   * A value above zero selects the createUserStore overload that takes a protocol version, token,
   * developer key and cache directory.
   */
  protected int protocolVersion = 0;
  protected String userAgent;
  /**
   * Guards connectBootstrapServer so later getBootstrapInfo calls reuse the already created
   * userStore.
   */
  protected boolean bootstrapped = false;

  /**
   * All four locales share the language code "zh", so the set holds one entry and any zh locale
   * matches, whatever its country.
   */
  protected static final Set<String> chineseLanguages =
      Collections.unmodifiableSet(new HashSet<String>() {{
        add(Locale.TRADITIONAL_CHINESE.getLanguage());
        add(Locale.CHINESE.getLanguage());
        add(Locale.CHINA.getLanguage());
        add(Locale.SIMPLIFIED_CHINESE.getLanguage());
      }});

  public BootstrapSession() {
    // A null base URL means the default server list is built, and a protocol version of zero means
    // the unversioned client overload is used.
    this(null, 0);
  }

  /**
   * Create new bootstrap session against the given url, or the default servers when it is empty
   */
  public BootstrapSession(String baseUrl, int protocolVersion) {
    Locale localeFromDrawer = Locale.getDefault();

    bootstrapUrls = new ArrayList<>();
    this.protocolVersion = 0;
    bootstrapped = false;

    bootstrapUrls.clear();
    overrides = BootstrapConfig.getOverrides();
    if (overrides.getLocale() != null) {
      locale = overrides.getLocale();
    } else {
      locale = localeFromDrawer;
    }

    // With no base URL the list always gets the international entry, and a zh locale also gets a
    // China entry first. An "en" locale yields one URL; a "zh" locale with no overrides yields
    // two.
    if (baseUrl == null || baseUrl.length() == 0) {
      if (chineseLanguages.contains(locale.getLanguage())) {
        if (!TextUtils.isEmpty(overrides.getChinaServiceUrl())) {
          bootstrapUrls.add(overrides.getChinaServiceUrl());
          logger.debug("BootstrapSession(): add china server url from overrides", null);
        } else {
          bootstrapUrls.add("https://app.notes.example");
          logger.debug("BootstrapSession(): add china bootstrap server", null);
        }
      }

      if (!TextUtils.isEmpty(overrides.getInternationalServiceUrl())) {
        bootstrapUrls.add(overrides.getInternationalServiceUrl());
        logger.debug("BootstrapSession(): add international server url from overrides", null);
      } else {
        bootstrapUrls.add("https://app.notes.example");
        logger.debug("BootstrapSession(): add international bootstrap server", null);
      }
    } else {
      bootstrapUrls.add(baseUrl);
      logger.debug("BootstrapSession(): add provided service url (may be null)", null);
    }

    this.protocolVersion = protocolVersion;
    int clientType = HttpClientFactory.clientType;
    this.userAgent = DeviceInfo.getUserAgent();
  }

  /**
   * Stops at the first URL whose client passes the version check. An unsupported version is
   * rethrown at once without trying later URLs. Any other failure is logged and the next URL is
   * tried, except on the last URL, where it is rethrown. With two URLs that both fail, the first
   * error is logged (count 1 < 2) and the second is thrown.
   */
  private void connectBootstrapServer() throws Exception {
    int connectCount = 0;

    File cacheDir = null;
    // A failed cache-directory lookup is only logged, so cacheDir stays null and is passed on to
    // createUserStore.
    try {
      cacheDir = new File(AccountUtils.file().getDirectoryPath(0));
    } catch (Exception e) {
      logger.error(new StringBuilder("BaseSession::error")
              .append(e.toString())
              .toString(),
          null);
    }

    for (String url : bootstrapUrls) {
      connectCount++;
      try {
        if (protocolVersion > 0) {
          this.userStore = EdamEncoder.createUserStore(url,
              protocolVersion,
              null, // no token
              null, // no developer key
              cacheDir);
        } else {
          this.userStore = EdamEncoder.createUserStore(url, cacheDir);
        }

        VersionChecker.checkVersionSupported(userStore, userAgent);
        bootstrapped = true;
        bootstrapUrl = url;

        break;
      } catch (VersionChecker.UnsupportedVersionException e) {
        throw e;
      } catch (Exception e) {
        if (connectCount < bootstrapUrls.size()) {
          logger.error("Error contacting bootstrap server=" + url, e);
        } else {
          throw e;
        }
      }
    }
  }


  /**
   * Retrieve bootstrap info from the service.
   */
  public BootstrapInfoResult getBootstrapInfo() throws Exception {
    logger.debug("getBootstrapInfo()", null);

    ActivityEvent profileInfo = null;
    int currentCount = CrashReporter.NONE;

    // A BCP 47 tag such as "zh-CN", sent to both bootstrap calls.
    String localeString = locale.toLanguageTag();

    try {

      // Only ThriftException is caught below, so any other failure from connecting reaches the
      // caller.
      if (!bootstrapped) {
        connectBootstrapServer();
      }

      logger.debug("getBootstrapInfo(): locale:" + localeString, null);
      // The test preference queries with the China locale's toString form instead of the tag. When
      // exactly two profiles come back, the second is moved to the front, so [A, B] becomes [B,
      // A].
      if (AppPrefs.TestPrefs.defaultToChinaProfile.getValue()) {
        logger.debug("getBoostrapInfo(): test option for defaulting to china profile is on ", null);
        profileInfo = userStore.getYXBootstrapInfo(Locale.CHINA.toString());
        if (profileInfo.getProfiles().size() == 2) {
          logger.debug("getBoostrapInfo(): profile size is 2, switching order of profiles so china is set to the default", null);
          profileInfo.getProfiles().add(0, profileInfo.getProfiles().remove(1));
        }
      } else {
        profileInfo = userStore.getYXBootstrapInfo(localeString);
      }
    } catch (ThriftException e) {
      logger.error("error getting yxbootstrap info", e);
      profileInfo = null;
    }

    // The plain bootstrap call runs only when the YX call threw or returned null.
    if (null == profileInfo) {
      try {
        profileInfo = userStore.getBootstrapInfo(localeString);
      } catch (ThriftException e2) {
        logger.error("error getting bootstrap info", e2);
        profileInfo = null;
      }
    }

    // This block only logs; a null profileInfo is still returned inside the result.
    if (profileInfo != null) {
      if (profileInfo.getProfiles() != null) {
        logger.debug("printBootstrapInfo(): Starting", null);
        for (BootstrapProfile profile : profileInfo.getProfiles()) {
          logger.debug(new StringBuilder("printBootstrapInfo(): ")
                  .append(BootstrapConfig.describe(profile))
                  .toString(),
              null);
        }
      } else {
        logger.debug("printBootstrapInfo(): Profiles are null", null);
      }
    }

    return new BootstrapInfoResult(bootstrapUrl, profileInfo);
  }

    /**
     * Holds the bootstrap URL that answered and the profile info it returned. Either value may be
     * null.
     */
    public static class BootstrapInfoResult {
        private String url;
        private ActivityEvent profileInfo;

        public BootstrapInfoResult(String url, ActivityEvent profileInfo) {
            this.url = url;
            this.profileInfo = profileInfo;
        }

        public ActivityEvent getProfileInfo() {
            return profileInfo;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Nothing runs until the Single is subscribed. Each subscription creates a new user-store
         * client against BootstrapManager's current service URL, not this result's url, and sends
         * the normalized email. Any exception from the callable is delivered as the Single's
         * error.
         */
        public io.reactivex.Single<LoginResponse> checkEmailExists(@NonNull String email) {
            Callable<LoginResponse> callable = new Callable<LoginResponse>() {

                @Override
                public LoginResponse call() throws Exception {
                    File cacheDir = new File(AccountUtils.file().getDirectoryPath(0));
                    String serviceUrl = BootstrapManager.getInstance().getServiceUrl();
                    logger.debug("checkEmailExists(): " + serviceUrl, null);
                    UserStoreClient userStore = EdamEncoder.createUserStore(serviceUrl, cacheDir);
                    LoginInfoRequest auth = new LoginInfoRequest();
                    auth.setUsernameOrEmail(EmailUtils.normalize(email));
                    return userStore.getLoginInfo(auth);
                }
            };

            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<LoginResponse>(callable));
        }
    }

}
