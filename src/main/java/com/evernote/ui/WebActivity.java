package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.obnevio.R;
import com.obnevio.personalinfo.PersonalInfoCollectionActivity;

import java.util.HashMap;
import java.util.Map;

import logging2.Logger2;

/**
 * The app's browser screen: shows one web page with its title and load progress, goes back
 * through the page's history, and as its intent asks, signs the page in with the account (auth
 * header, auth cookie on the service host), offers to share the page's address, lets the page pick
 * a file to upload, or opens a fallback address when the page cannot load. It needs no signed-in
 * account, so the landing screen can show the terms and the privacy policy.
 */
public class WebActivity extends EvernoteActivity {

    public static final Logger2 LOG = Logger2.forClass(WebActivity.class);
    public static final Logger2 LOGGER = LOG;

    /**
     * The billing item codes of the Plus tier.
     */
    public static final String[] PLUS_BILLING_ITEM_CODES = {"plus_1mon", "plus_1year"};

    static final String EXTRA_TITLE = "EXTRA_TITLE";
    static final String EXTRA_ADD_HEADER = "EXTRA_ADD_HEADER";
    static final String EXTRA_ADD_COOKIE = "EXTRA_ADD_COOKIE";
    static final String EXTRA_CAN_SHARE = "EXTRA_CAN_SHARE";
    static final String EXTRA_ALLOW_FILE_UPLOAD = "EXTRA_ALLOW_FILE_UPLOAD";
    static final String EXTRA_FALLBACK_URL = "EXTRA_FALLBACK_URL";
    static final String EXTRA_AUTH_KEY = "EXTRA_AUTH_KEY";
    static final String EXTRA_FIT_WEB_PAGE_TO_VIEW = "EXTRA_FIT_WEB_PAGE_TO_VIEW";

    private static final String AUTH = "auth";
    private static final int REQUEST_CODE_FILE_CHOOSER = 1;

    /**
     * The address of a clipped copy of the page (an ENEX file) that WebSaveArticleRunnable imports;
     * null while the page offers none.
     */
    String clipUrl;
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean destroyed = false;

    private WebView webView;
    private ProgressBar progressBar;
    private String fallbackUrl;
    private boolean canShare;
    private ValueCallback<Uri[]> filePathCallback;

    public static Intent createUriIntent(Context context, Uri uri) {
        return new Intent(context, WebActivity.class).setData(uri);
    }

    public static Intent createIntent(Context context, Uri uri) {
        return createUriIntent(context, uri);
    }

    public static Intent createIntent(Context context, Uri uri, String fallbackUrl) {
        return createUriIntent(context, uri).putExtra(EXTRA_FALLBACK_URL, fallbackUrl);
    }

    public static Intent createIntent(Context context, Uri uri, boolean addCookie) {
        return createUriIntent(context, uri).putExtra(EXTRA_ADD_COOKIE, addCookie);
    }

    public static Intent createIntent(Context context, Uri uri, boolean addHeader, boolean addCookie) {
        return createHeaderCookieIntent(context, uri, addHeader, addCookie);
    }

    public static Intent newIntent(Context context, Uri uri, String fallbackUrl) {
        return createIntent(context, uri, fallbackUrl);
    }

    public static Intent newIntent(Context context, Uri uri, boolean addCookie) {
        return createIntent(context, uri, addCookie);
    }

    /**
     * A page opened for an account: signed in with it.
     */
    public static Intent newIntent(Account2 account, Uri uri) {
        Intent intent = createHeaderCookieIntent(Evernote.getAppContext(), uri, true, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return com.evernote.util.AccountUtils.accountManager().putAccountExtra(intent, account);
    }

    public static Intent newIntentWithExtras(Context context, Uri uri, Bundle extras) {
        Intent intent = createUriIntent(context, uri);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public static Intent createUrlIntent(Context context, Uri uri) {
        return createUriIntent(context, uri);
    }

    public static Intent createWebIntent(Context context, Uri uri) {
        return createUriIntent(context, uri);
    }

    public static Intent createWebIntent(Context context, Uri uri, String fallbackUrl) {
        return createIntent(context, uri, fallbackUrl);
    }

    public static Intent createPromoIntent(Context context, Uri uri, String fallbackUrl) {
        return createIntent(context, uri, fallbackUrl);
    }

    public static Intent createTitledIntent(Context context, Uri uri, String title) {
        return createUriIntent(context, uri).putExtra(EXTRA_TITLE, title);
    }

    public static Intent createPromoShareIntent(Context context, Uri uri, String title, boolean canShare) {
        return createTitledIntent(context, uri, title).putExtra(EXTRA_CAN_SHARE, canShare);
    }

    /**
     * A sign-in page (ClipAuthHelper): once a page of it leaves a cookie holding authKey, the activity finishes with
     * RESULT_OK and the sign-in address as the result's data.
     */
    public static Intent createAuthKeyIntent(Context context, Uri uri, boolean addCookie, String authKey) {
        return createIntent(context, uri, addCookie).putExtra(EXTRA_AUTH_KEY, authKey);
    }

    public static Intent createCookieIntent(Context context, Uri uri, boolean addHeader) {
        return createHeaderCookieIntent(context, uri, addHeader, true);
    }

    public static Intent createHeaderCookieIntent(Context context, Uri uri, boolean addHeader, boolean addCookie) {
        return createUriIntent(context, uri)
                .putExtra(EXTRA_ADD_HEADER, addHeader)
                .putExtra(EXTRA_ADD_COOKIE, addCookie);
    }

    public static Intent createShareCookieIntent(Context context, Uri uri, boolean addHeader, boolean addCookie, boolean canShare) {
        return createHeaderCookieIntent(context, uri, addHeader, addCookie).putExtra(EXTRA_CAN_SHARE, canShare);
    }

    public static Intent createWorkOrderIntent(Context context, Uri uri, boolean addHeader, boolean addCookie, boolean allowFileUpload) {
        return createHeaderCookieIntent(context, uri, addHeader, addCookie).putExtra(EXTRA_ALLOW_FILE_UPLOAD, allowFileUpload);
    }

    public static Intent createFullIntent(Context context, Uri uri, boolean addHeader, boolean addCookie, boolean canShare, boolean allowFileUpload) {
        return createShareCookieIntent(context, uri, addHeader, addCookie, canShare).putExtra(EXTRA_ALLOW_FILE_UPLOAD, allowFileUpload);
    }

    /**
     * A page of the account's service that needs the account: signed in with it.
     */
    public static Intent createActivateIntent(Context context, Uri uri) {
        return createHeaderCookieIntent(context, uri, true, true);
    }

    public static Intent createBindPhoneIntent(Context context, Uri uri, String from) {
        LOG.info("createBindPhoneIntent - from " + from, null);
        return createHeaderCookieIntent(context, uri, true, true);
    }

    /**
     * The landing page of an ad, which can be shared when its address is a web address.
     */
    public static Intent createAdIntent(Context context, Uri uri) {
        return createUriIntent(context, uri).putExtra(EXTRA_CAN_SHARE, canShare(String.valueOf(uri)));
    }

    /**
     * The upgrade page of the account's service, signed in, with the offer code.
     */
    public static Intent createUpgradeIntent(Account2 account, Context context, String offerCode) {
        return createUpgradeIntentWithOffer(account, context, null, offerCode);
    }

    public static Intent createUpgradeIntentWithOffer(Account2 account, Context context, String itemCode, String offerCode) {
        Uri.Builder builder = Uri.parse(account.getAccountInfo().getServiceUrl()).buildUpon()
                .appendEncodedPath("Upgrade.action");
        if (!TextUtils.isEmpty(offerCode)) {
            builder.appendQueryParameter("offer", offerCode);
        }
        if (!TextUtils.isEmpty(itemCode)) {
            builder.appendQueryParameter("itemCode", itemCode);
        }
        Intent intent = createHeaderCookieIntent(context, builder.build(), true, true);
        return com.evernote.util.AccountUtils.accountManager().putAccountExtra(intent, account);
    }

    /**
     * A page can be shared when its address is a web address.
     */
    public static boolean canShare(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * Keeps the page clear of the status bar and the navigation bar.
     */
    public static void applyInsets(WebActivity activity, View view, WindowInsetsCompat insets) {
        if (activity.destroyed) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), insets.getSystemWindowInsetTop(), view.getPaddingRight(), insets.getSystemWindowInsetBottom());
    }

    /**
     * Lets a page of the service open the list of the personal information the app collects.
     */
    public static class PersonalInfoBridge {

        @JavascriptInterface
        public void openPersonalInfoCollection() {
            Context context = Evernote.getAppContext();
            context.startActivity(new Intent(context, PersonalInfoCollectionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            LOG.error("onCreate - no address to show", null);
            finish();
            return;
        }
        fallbackUrl = intent.getStringExtra(EXTRA_FALLBACK_URL);
        canShare = intent.getBooleanExtra(EXTRA_CAN_SHARE, false);
        final boolean allowFileUpload = intent.getBooleanExtra(EXTRA_ALLOW_FILE_UPLOAD, false);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            mToolbar.setTitle(title);
        }
        progressBar = findViewById(R.id.load_progress);
        webView = findViewById(R.id.web_view);
        ViewCompat.setOnApplyWindowInsetsListener(getRootView(), new com.evernote.notebook.ListenerAdapter(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(allowFileUpload);
        if (intent.getBooleanExtra(EXTRA_FIT_WEB_PAGE_TO_VIEW, false)) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        final String authKey = intent.getStringExtra(EXTRA_AUTH_KEY);
        webView.addJavascriptInterface(new PersonalInfoBridge(), "PersonalInfoBridge");
        webView.setWebViewClient(new EvernoteWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE)) && !TextUtils.isEmpty(view.getTitle())) {
                    mToolbar.setTitle(view.getTitle());
                }
                String cookie = TextUtils.isEmpty(authKey) ? null : CookieManager.getInstance().getCookie(url);
                if (cookie != null && cookie.contains(authKey)) {
                    LOG.info("onPageFinished - signed in, the auth key cookie is set", null);
                    setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && !TextUtils.isEmpty(fallbackUrl)) {
                    LOG.warn("onReceivedError - " + error.getDescription() + "; opening the fallback address", null);
                    String url = fallbackUrl;
                    fallbackUrl = null;
                    view.loadUrl(url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (!allowFileUpload) {
                    return false;
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                try {
                    startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    LOG.error("onShowFileChooser - no file picker", e);
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });

        Map<String, String> headers = new HashMap<>();
        Account2 account = getAccount();
        if (intent.getBooleanExtra(EXTRA_ADD_COOKIE, false) && account.isUsable()) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(account.getAccountInfo().getServiceUrl(), AUTH + "=" + account.getAccountInfo().getAuthToken());
        }
        if (intent.getBooleanExtra(EXTRA_ADD_HEADER, false) && account.isUsable()) {
            headers.put(AUTH, account.getAccountInfo().getAuthToken());
        }
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(uri.toString(), headers);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canShare) {
            menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.share)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            String url = webView.getUrl();
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, webView.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
