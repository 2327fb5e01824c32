/*
 * Shows a web page of official public notebooks in a WebView inside a refreshable fragment with a
 * toolbar. onCreateView inflates the layout, binds views and click listeners, sets up the toolbar,
 * builds the page URL from the current service URL, stores the account's auth token as a cookie,
 * then configures the WebView and loads the page. The url field is computed once and reused by
 * reloadWebView. An upgrade menu item appears only for basic-tier accounts and opens the tier
 * carousel.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import app.image.ServiceLevel;
import com.evernote.client.SessionManager;
import com.evernote.officialnotebook.OfficialNotebookHelper;
import com.evernote.task.ui.fragment.BaseRefreshFragment;
import com.evernote.ui.NewTierCarouselActivity;
import device.DeviceInfo;
import com.evernote.util.AccountUtils;
import com.evernote.util.SystemUtils;
import com.obnevio.R;

public class DiscoverYXFragment extends BaseRefreshFragment
        implements SwipeRefreshLayout.b_2, OfficialNotebookHelper.Callback {

    private View rootView;

    private Toolbar toolbar;

    private WebView webView;

    private TextView publicNotebookView;

    private TextView readerView;

    private RelativeLayout errorContainer;

    private TextView refreshView;

    private String url;

    boolean errorShown = false;

    boolean loadFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_obnevio, container, false);
        // The order matters: bindViews must run first because the later steps use the fields it
        // sets, and initUrl and setupCookies must run before setupWebView so the first load has
        // both a URL and the auth cookie.
        bindViews();
        setupToolbar();
        initUrl();
        setupCookies();
        setupWebView();
        return rootView;
    }

    @Override
    public final int getOptionMenuResId()
    {
        return R.menu.discover_yx_menu_list;
    }

    @Override
    protected final void onVisibilityChanged(boolean z)
    {
        super.onVisibilityChanged(z);
    }

    @Override
    protected final void onPrepareMenu(Menu menu)
    {
        super.onPrepareMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.discover_yx_ic_upgrade_account);
        // Visibility is recomputed each time the menu is prepared, so a change of service level
        // shows up on the next prepare.
        if (AccountUtils.accountManager().getCurrentAccount().getServiceLevel() == ServiceLevel.BASIC) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
    }

    private void setupToolbar() {
        initToolbar(toolbar);
        setToolbarTitle(getString(R.string.discover_obnevio));
    }

    private void bindViews() {
        toolbar = rootView.findViewById(R.id.discover_yx_toolbar);
        webView = rootView.findViewById(R.id.discover_yx_web_view);
        publicNotebookView = rootView.findViewById(R.id.discover_yx_tv_public_notebook);
        readerView = rootView.findViewById(R.id.discover_yx_tv_reader);

        errorContainer = rootView.findViewById(R.id.rl_error_container);
        refreshView = rootView.findViewById(R.id.tv_refresh);
        publicNotebookView.setOnClickListener(new PublicNotebookClickListener(this));
        readerView.setOnClickListener(new ReaderClickListener(this));
        refreshView.setOnClickListener(new RefreshClickListener(this));
    }

    final void reloadWebView() {
        // webView is null until onCreateView has run bindViews, so an earlier reload request does
        // nothing.
        if (webView == null) return;
        // loadFailed is cleared before each reload of the stored url.
        loadFailed = false;
        webView.loadUrl(url);
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);
        // With caching off, every load, including reloads, fetches the page again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString(DeviceInfo.getUserAgent());

        // Remote inspection of WebView content is switched on only in debug mode and when not
        // offline, and setWebContentsDebuggingEnabled applies to every WebView in the process.
        if (SystemUtils.isDebugMode() && !Evernote.isOfflineMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The client is attached before the first loadUrl so that it receives that load's
        // callbacks.
        webView.setWebViewClient(new DiscoverWebViewClient(this));

        // url is an empty string when the base URL has neither an http nor an https scheme.
        webView.loadUrl(url);
    }

    private void initUrl() {
        url = buildDiscoverUrl();
    }

    private void setupCookies() {
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie is set for the account's service URL, not for the derived discover URL, so
        // getAccount() must already have info with a service URL and an auth token.
        cookieManager.setCookie(getAccount().getInfo().getServiceUrl(), "auth=" + getAccount().getInfo().getAuthToken());
        // Below API 21 cookie changes have to be flushed through CookieSyncManager, and from API
        // 21 on CookieManager persists them itself.
        if (Build.VERSION.SDK_INT < 21) {
            final CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getActivity());
            cookieSyncManager.sync();
        }
    }

    // Inserts the "bitan." subdomain right after the URL scheme of the service URL.
    private static String buildDiscoverUrl() {
        final String baseUrl = getBaseUrl();
        int pathPrefixLength = 0;
        if (URLUtil.isHttpsUrl(baseUrl)) {
            pathPrefixLength = 8;
        } else if (URLUtil.isHttpUrl(baseUrl)) {
            pathPrefixLength = 7;
        }
        // Any other scheme gives an empty string instead of a URL.
        if (pathPrefixLength == 0) {
            return "";
        }
        return baseUrl.substring(0, pathPrefixLength) + "bitan." + baseUrl.substring(pathPrefixLength) + "/official/notebooks";
    }

    private static String getBaseUrl() {
        String baseUrl;
        // A logged-in account uses its own service URL, otherwise the session's URL is used, and a
        // null or empty result falls back to the default host.
        if (AccountUtils.accountManager().getCurrentAccount().isLoggedIn()) {
            baseUrl = AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl();
        } else {
            baseUrl = SessionManager.getInstance().getServiceUrl();
        }
        return TextUtils.isEmpty(baseUrl) ? "https://www.host.example" : baseUrl;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.discover_yx_ic_upgrade_account) {
            // The intent targets PREMIUM, and the boolean and the trailing string are passed to
            // newIntent unchanged.
            Intent intent = NewTierCarouselActivity.newIntent(getAccount(), getActivity(), true, ServiceLevel.PREMIUM, "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel");
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onStatusChanged(int i)
    {
    }
    @Override
    public final void a()
    {
        super.a();
    }

    @Override
    public final void onCompleted() {
    }

    private void setErrorVisible(boolean visible) {
        // The two views are toggled in opposite directions, so exactly one of errorContainer and
        // webView is visible after each call.
        errorContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        webView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getFragmentName() {
        return "DiscoverYXFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
