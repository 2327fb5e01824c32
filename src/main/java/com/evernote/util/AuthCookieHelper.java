/*
 * Sets and checks an auth cookie of the form auth=<token> in the WebView CookieManager for an
 * Account2. setAuthCookie wraps setAuthCookieSynchronous in an RxJava Completable on the io
 * scheduler. The synchronous path checks login and the URL allow-list, falls back to the account's
 * service scheme and host, writes the cookie, then polls isAuthCookieSet until it appears.
 * hasAuthCookie runs the same check against the account's base URL. All cookie access goes through
 * createCookieManager, and removeAllCookies hands clearing to a CookieClearTask posted through
 * HandlerUtil.
 */
package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import io.reactivex.internal.operators.completable.CompletableFromRunnable;
import logging2.Logger2;

public final class AuthCookieHelper
{
    protected static final Logger2 LOG = Logger2.forTag(AuthCookieHelper.class.getSimpleName());

    /**
     * Hosts accepted by isUrlAllowed, either matched exactly or as a suffix after a dot.
     */
    private static final String[] ALLOWED_DOMAINS =
        {
            "notes.example"
        };

    /**
     * Runs on the calling thread and can block for about three seconds while polling. Every
     * failure, including the guard exceptions thrown inside the try, is caught below, logged again
     * with its stack and rethrown; the early returns leave without an exception.
     */
    static void setAuthCookieSynchronous(AuthCookieHelper helper, String caller, String url, Account2 account)
        throws Exception
    {
        Exception exception;
        try
        {
            Logger2 log = LOG;
            StringBuilder message = new StringBuilder();
            message.append("setAuthCookieSynchronous()::called from ");
            message.append(caller);
            log.debug(message.toString(), null);
            // A logged-out account is treated as an error and thrown, not skipped as setAuthCookie
            // does.
            if (!account.isLoggedIn())
            {
                log = LOG;
                log.error("setAuthCookieSynchronous()::accountInfo is null; aborting setting", null);
                throw new RuntimeException("setAuthCookieSynchronous()::accountInfo is null");
            }

            // The allow-list applies only to a url passed in; an empty url skips this check and is
            // replaced below by the account's own scheme and host.
            if (!TextUtils.isEmpty(url) && isUrlAllowed(url) == false)
            {
                log = LOG;
                log.error("setAuthCookieSynchronous()::url is not in the allowed list; aborting setting", null);
                throw new RuntimeException("setAuthCookieSynchronous()::url is not in the allowed list");
            }

            StringBuilder cookieBuilder = new StringBuilder();
            cookieBuilder.append(helper.buildAuthCookie(account));
            // The value written looks like auth=abc; Secure; HttpOnly, while isAuthCookieSet
            // compares against the plain auth=abc read back, or just the token.
            cookieBuilder.append("; Secure; HttpOnly");
            String cookieValue = cookieBuilder.toString();
            if (TextUtils.isEmpty(url))
            {
                log = LOG;
                log.debug("setAuthCookieSynchronous()::passed url was empty so using default service scheme + host", null);
                url = getBaseUrl(account);
                // getBaseUrl gives null when the account is logged out or has no service URL; that
                // case returns quietly instead of throwing.
                if (TextUtils.isEmpty(url))
                {
                    log = LOG;
                    log.debug("setAuthCookieSynchronous()::passed url was empty, account probably not logged in, url is still empty", null);
                    return;
                }
            }

            // Skips both the write and the wait when a matching cookie is already readable for
            // this URL.
            if (isAuthCookieSet(helper, account, url))
            {
                log = LOG;
                log.debug("setAuthCookieSynchronous()::auth cookie is already set, returning immediately", null);
                return;
            }

            CookieManager cookieManager = createCookieManager();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, cookieValue);
            cookieManager.flush();
            // Polls every 100 ms for up to 3000 ms, so at most 30 checks; if the cookie shows on
            // the third check, the log reports 300 ms.
            long timeoutMillis = 3000L;
            long waitedMillis = 0L;

            // poll until the cookie shows up or the timeout is reached
            while (waitedMillis < timeoutMillis)
            {
                Thread.sleep(100L);
                waitedMillis += 100L;
                if (isAuthCookieSet(helper, account, url))
                {
                    log = LOG;
                    StringBuilder waitMessage = new StringBuilder();
                    waitMessage.append("setAuthCookieSynchronous()::cookie is set after sleeping ");
                    waitMessage.append(waitedMillis);
                    waitMessage.append(" ms");
                    log.debug(waitMessage.toString(), null);
                    break;
                }
            }

            // Checked once more after the loop, because the loop ends either by break or by
            // timeout; only a cookie that is still missing reaches the throw.
            if (isAuthCookieSet(helper, account, url))
            {
                return;
            }

            log = LOG;
            log.error("setAuthCookieSynchronous()::cookie still unset at end of method", null);
            throw new RuntimeException("setAuthCookieSynchronous()::cookie still unset at end of method");
        } catch (Exception e)
        {
            exception = e;
        }

        // Reached only through the catch, so exception is always set here.
        LOG.error("setAuthCookieSynchronous()::exception thrown: ", exception);
        throw exception;
    }

    /**
     * Calls CookieSyncManager.createInstance with the application context each time, before
     * returning the process-wide CookieManager singleton.
     */
    private static CookieManager createCookieManager()
    {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(Evernote.getAppContext());
        return cookieManager;
    }

    @Nullable
    private static String getBaseUrl(@NonNull Account2 account)
    {
        String baseUrl;
        if (!account.isLoggedIn())
            baseUrl = null;
        else
        {
            baseUrl = account.info().getServiceUrl();
            if (TextUtils.isEmpty(baseUrl))
                baseUrl = null;
            else
            {
                Uri uri = Uri.parse(baseUrl);
                baseUrl = (new StringBuilder()).append(uri.getScheme()).append("://").append(uri.getHost()).toString();
            }
        }
        return baseUrl;
    }

    /**
     * True only when domain is non-empty, the account is logged in, and the cookie string read for
     * domain is non-empty and either equals auth=<token> exactly or contains the token anywhere,
     * as inside a longer list of cookies. Any exception while reading is logged and yields false;
     * the internal-build branch only adds a debug log and returns the same value.
     */
    private static boolean isAuthCookieSet(@NonNull AuthCookieHelper helper, @NonNull Account2 account, String domain)
    {
        boolean isAuthCookieSet = false;

        while (true)
        {
            boolean result;
            if (!TextUtils.isEmpty(domain) && account.isLoggedIn())
                try
                {
                    String cookie = createCookieManager().getCookie(domain);
                    String authCookie = helper.buildAuthCookie(account);
                    String token = account.info().getAuthToken();

                    isAuthCookieSet = !TextUtils.isEmpty(cookie) && (cookie.equals(authCookie) || (token != null) && cookie.contains(token));

                    if (AccountUtils.features().isInternalBuild())
                    {
                        Logger2 log = LOG;
                        StringBuilder message = new StringBuilder();
                        message.append("isAuthCookieSet()::done checking cookies and isAuthSet return value = ");
                        message.append(isAuthCookieSet);
                        log.debug(message.toString(), null);
                        result = isAuthCookieSet;
                        return result;
                    }
                } catch (Exception e)
                {
                    Logger2 log = LOG;
                    log.error("isAuthCookieSet()::exception thrown: ", e);
                }

            result = isAuthCookieSet;
            return result;
        }
    }

    public static Boolean isUrlAllowed(String urlString)
    {
        if (TextUtils.isEmpty(urlString))
            return Boolean.FALSE;

        Boolean allowed;
        try {
            Uri url = Uri.parse(urlString);
            String host = url.getHost();
            String scheme = url.getScheme();

            if ((host != null) && (scheme != null) && scheme.equalsIgnoreCase("https"))
            {
                int i = 0;
                int len = ALLOWED_DOMAINS.length;

                while (true)
                {
                    if (i >= len)
                        return Boolean.FALSE;

                    // match the domain itself or one of its subdomains only
                    if (host.equals(ALLOWED_DOMAINS[i]) || host.endsWith("." + ALLOWED_DOMAINS[i]))
                        break;

                    ++i;
                }

                allowed = Boolean.TRUE;
                return allowed;
            }

            allowed = Boolean.FALSE;
        } catch (Exception e) {
            LOG.error("isURLAllowedInjectExampleAuthCookie - exception thrown: ", e);
            allowed = Boolean.FALSE;
        }

        return allowed;
    }

    /**
     * The flag handed to CookieClearTask is forced to false unless the running build is internal,
     * so it can be true only on internal builds. The clearing itself is done by the posted task;
     * exceptions while creating the manager or posting are logged, not thrown.
     */
    public static void removeAllCookies(@NonNull String caller, boolean isInternalBuild)
    {
        Logger2 log = LOG;
        StringBuilder message = new StringBuilder();
        message.append("removeAllCookies - caller = ");
        message.append(caller);
        log.debug(message.toString(), null);

        if (!AccountUtils.features().isInternalBuild() && isInternalBuild)
        {
            LOG.warn("removeAllCookies - showToasts is true for a non-internal build; setting showToasts to false", null);
            isInternalBuild = false;
        }

        try {
            CookieManager cookieManager = createCookieManager();
            HandlerUtil.post(new CookieClearTask(cookieManager, isInternalBuild));
        } catch (Exception e) {
            LOG.error("removeAllCookies - exception thrown removing cookies: ", e);
        }
    }

    /**
     * Throws IllegalStateException on an empty token; setAuthCookieSynchronous calls this before
     * writing, so that case ends in its logged rethrow.
     */
    public String buildAuthCookie(@NonNull Account2 account)
    {
        String authToken = account.info().getAuthToken();
        if (TextUtils.isEmpty(authToken))
            throw new IllegalStateException("The auth token for the account " + account + " shouldn't be empty");

        return "auth=" + authToken;
    }

    /**
     * Checks the cookie for the account's scheme-and-host URL, not for any page URL that was
     * passed to setAuthCookie.
     */
    public boolean hasAuthCookie(@NonNull Account2 account)
    {
        if (!account.isLoggedIn())
        {
            LOG.error("isAuthCookieSet()::account not logged in; returning false", null);
            return false;
        }

        return isAuthCookieSet(this, account, getBaseUrl(account));
    }

    /**
     * Logged-out accounts get an already completed Completable and no work is done. Otherwise
     * nothing runs until subscription; the cookie work then runs on the io scheduler and
     * completion is delivered on the main thread. Failures of setAuthCookieSynchronous are logged
     * inside the Runnable, so subscribers see completion either way, and onErrorComplete turns any
     * other error into completion too.
     */
    public io.reactivex.Completable setAuthCookie(final String caller, final String url, @NonNull final Account2 account)
    {
        if (!account.isLoggedIn())
            return io.reactivex.Completable.complete();

        return (io.reactivex.plugins.RxJavaPlugins.onAssembly(new CompletableFromRunnable(new Runnable()
        {
            public void run()
            {
                try
                {
                    AuthCookieHelper.setAuthCookieSynchronous(AuthCookieHelper.this, caller, url, account);
                }
                catch (Exception e)
                {
                    AuthCookieHelper.LOG.error("setAuthCookie - exception thrown in setAuthCookieSynchronous: ", e);
                }
            }
        }))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorComplete();
    }
}
