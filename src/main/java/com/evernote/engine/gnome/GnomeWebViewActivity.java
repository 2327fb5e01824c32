/*
 * Hosts a WebView for server-generated device-limit, manage-devices and quota-choice pages,
 * choosing the page from the EXTRA_SCREEN_TYPE extra and driving the shared GnomeStateDisplay
 * state around each load. onCreate registers connectivity, logout and service-level receivers,
 * sets up billing and the WebView, then startLoading either asks GnomeEngine for content or reads
 * it from the intent. onContentLoaded sets the auth cookie before ContentLoadRunnable loads the
 * page on the main thread. Page events through postNotification and a 15-second timeout move the
 * display between loading, hidden and error states. overrideUrlLoading turns purchase deep links
 * into finish, logout, purchase or free-trial actions, and dismissIfNeeded closes the screen after
 * an upgrade, a lost token or a service level change.
 */
package com.evernote.engine.gnome;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.GoogleBillingFragment;
import com.evernote.billing.WebBilling;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.util.AccountUtils;
import com.evernote.util.HandlerUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.task.util.NetworkUtil;

import billing.BillingProviderType;
import deeplink.DeepLinkHelper;
import io.reactivex.disposables.Disposable;
import logging2.Logger2;
import app.image.ServiceLevel;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Webview used to display the GNOME engine generated pages, such as the device limit page,
 * the manage devices page and the quota choice screens.
 */

public class GnomeWebViewActivity extends BetterFragmentActivity implements TierPurchasingFragment.PurchaseEventListener {

  public static final int NONE_CODE = 0;

  protected static final Logger2 LOG = Logger2.forClass(GnomeWebViewActivity.class);

  /**
   * Read once when the class loads; gates the debug logs that print URLs, offer codes and service
   * levels.
   */
  private static final boolean verboseLogging = AccountUtils.features().isEnabled();

  protected ProgressDialog progressDialog;

  /**
   * True if the webLoading is in progress
   */
  private boolean webLoading = false;

  /**
   * Posted on mParentHandler by startLoadTimeout and removed by stopLoadTimeout. When it fires it
   * shows error -8 through displayError, which picks a load error if the page had started loading
   * itself and a server error otherwise. The raw HTML is logged only when webLoading is still
   * false.
   */
  private final Runnable webLoadTimeoutRunnable = () -> {
    if (!webLoading) {
      GnomeStateDisplay.logMessage("wait for web loading response timeout, html content: "
          + (this.htmlContent == null ? "null" : this.htmlContent));
    }
    displayError(-8, "ERROR_TIMEOUT");
  };

  /** What the load timeout does when it fires (see webLoadTimeoutRunnable). */
  static void onWebLoadTimeout(GnomeWebViewActivity activity) {
    // Runs the timeout body directly; it does not remove a callback that is already posted, so the
    // posted one can still fire later.
    activity.webLoadTimeoutRunnable.run();
  }

  protected WebView webView;

  protected boolean logOutInProgress;

  private Disposable pricesSubscription;

  /**
   * 0 is the device-limit page passed in the intent, 1 manage devices, 2 the note attachment
   * choice screen, 3 the quota choice screen. It is set once in onCreate and then drives loading,
   * dismissal, back handling and deep-link routing.
   */
  private int screenType;

  private BillingFragmentInterface billingFragment;

  private BillingProviderType billingProvider;

  /**
   * Holds the last content received, and is used only for the timeout log; it is cleared when
   * screen 2 starts loading and when the page reports it has loaded.
   */
  private String htmlContent;

  /**
   * True exactly when screenType is 1; it makes dismissIfNeeded skip all service-level checks.
   */
  private boolean manageDevicesMode;

  /**
   * Finishes without a sync once the logout broadcast arrives. If this screen did not start the
   * logout, progressDialog is null and dismiss throws; the exception is logged, and the finally
   * block still clears the flag and finishes.
   */
  private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      LOG.debug("mLogoutBroadcastReceiver/onReceive - called", null);

      try {
        progressDialog.dismiss();
      } catch (Exception exception) {
        LOG.error("mLogoutBroadcastReceiver/onReceive - exception thrown: ", exception);
      } finally {
        logOutInProgress = false;
        finishActivity(false);
      }
    }
  };

  /**
   * A missing extra defaults to -1 before findByValue. A null level, from a null intent or an
   * unknown value, makes dismissIfNeeded fall back to the account's own level.
   */
  private BroadcastReceiver serviceLevelReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      LOG.debug("mServiceLevelChangeBroadcastReceiver/onReceive - called", null);

      final ServiceLevel newServiceLevel;

      if (null != intent) {
        newServiceLevel = ServiceLevel.findByValue(
            intent.getIntExtra("EXTRA_SERVICE_LEVEL_NEW", -1));
      } else {
        newServiceLevel = null;
      }

      if (newServiceLevel != null) {
        LOG.debug("mServiceLevelChangeBroadcastReceiver/onReceive - newServiceLevel = " +
                newServiceLevel, null);
      }

      dismissIfNeeded("mServiceLevelChangeBroadcastReceiver", newServiceLevel);
    }
  };

  private ConnectivityReceiver connectivityReceiver;

  /**
   * When the network comes back, the page reloads only if the current state is a network error.
   * When the network is lost, the network error state is shown, and displayGnomeUiState then keeps
   * other errors from replacing it.
   */
  private class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        ConnectivityManager connectivityManager = (ConnectivityManager) (GnomeWebViewActivity.this).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetworkAvailable = networkInfo != null && networkInfo.isAvailable();
        //If network connection has been restored
        if (isNetworkAvailable) {
          if (GnomeStateDisplay.isNetworkError()) {
            reload();
          }
        } else {
          GnomeWebViewActivity.this.displayGnomeUiState(GnomeStateDisplay.GnomeState.GnomeStateNetworkError.INSTANCE);
        }
      }
    }
  }

  /**
   * Retries loading the content; used as the retry action of the displayed state.
   */
  public static kotlin.Unit retryLoading(GnomeWebViewActivity activity) {
    activity.reload();
    return kotlin.Unit.INSTANCE;
  }

  /**
   * Shows the reloading state before startLoading, which then resets webLoading and requests the
   * content again.
   */
  private void reload() {
    displayGnomeUiState(GnomeStateDisplay.GnomeState.GnomeStateReloading.INSTANCE);
    startLoading();
  }

  /**
   * Detaching both clients stops WebView callbacks from reaching this activity after it finishes.
   * Nulling the field makes a second call, from finishActivity and then onDestroy, a logged no-op.
   */
  private void cleanUpWebView() {
    LOG.debug("cleanUpWebView - called", null);

    if (webView != null) {
      try {
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.loadUrl("about:blank");
        webView = null;

        LOG.debug("cleanUpWebView - clean complete", null);
      } catch (Exception exception) {
        LOG.error("cleanUpWebView - exception cleaning up mWebView: ", exception);
      }
    } else {
      LOG.debug("cleanUpWebView - mWebView is null already; no need to clean up", null);
    }
  }

  /**
   * Shows an error state if the network is connected.
   *
   * @param errorCode
   * @param failureReason
   */
  final void displayError(int errorCode, String failureReason) {
    GnomeStateDisplay.logMessage(failureReason);
    // When offline, only the log line above is written; the network error state comes from
    // ConnectivityReceiver instead.
    if (NetworkUtil.isNetworkConnected()) {
      GnomeStateDisplay.GnomeState state;
      // The state objects are shared singletons, so the code and message set here stay on the
      // instance until the next call overwrites them. While webLoading is true the failure counts
      // as a page load error; otherwise it becomes a reportable server error.
      if (webLoading) {
        state = GnomeStateDisplay.GnomeState.GnomeStateLoadError.INSTANCE;
        state.setCode(errorCode);
        state.setMessage(failureReason);
      } else {
        setErrorState(errorCode, failureReason, true);
        state = GnomeStateDisplay.GnomeState.GnomeStateServerError.INSTANCE;
      }
      displayGnomeUiState(state);
    }
  }

  /**
   * Receives the page content for every screen type. It either sets up the cookie and load, or
   * handles empty content by showing an error or returning to the caller.
   */
  protected void onContentLoaded(final String baseUrl, final String content, final Account2 account, final String error) {
    this.htmlContent = content;
    GnomeStateDisplay.logMessage("contentLoaded - called baseUrl length = " + (baseUrl == null ? "null" : baseUrl.length())
      + " htmlContent length = " + (content != null ? content.length() : "null"));

    // Screens 2 and 3 return RESULT_OK with EXTRA_CODE_SHOW_DEFAULT_DIALOG set to the screen type,
    // so screen 3 returns 3. Any other screen stays open and shows a reportable 204 server error.
    if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(content)) {
      // Screen types 2 and 3 let the caller show its default dialog instead
      if (screenType != 2 && screenType != 3) {

        setErrorState(HttpURLConnection.HTTP_NO_CONTENT, "STATUS_CODE_NO_CONTENT",
                true);
        displayGnomeUiState(GnomeStateDisplay.GnomeState.GnomeStateServerError.INSTANCE);
        return;
      }
      Intent data = new Intent();
      data.putExtra("EXTRA_CODE_SHOW_DEFAULT_DIALOG", screenType);
      setResult(RESULT_OK, data);
      finishActivity(false);
      return;
    }

    if (verboseLogging) {
      LOG.debug("contentLoaded - baseUrl = " + baseUrl, null);
    }

    // Wait for the endpoint cookie to be set before attempting to load the page
    AccountUtils.cookieUtil().setAuthCookie("GnomeWebViewActivity", baseUrl, account).subscribe(new io.reactivex.functions.Action() {

      @Override
      public void run() throws Exception {
        contentLoadedAndCookieSet(baseUrl, content);
      }
    });
  }

  private void contentLoadedAndCookieSet(final String baseUrl, final String content) {
    LOG.debug("contentLoadedAndCookieSet - called", null);

    // The cookie may complete after finishing has begun, when cleanUpWebView has already nulled
    // webView, so the load is dropped.
    if (isFinishing()) {
      LOG.warn("contentLoadedAndCookieSet - isFinishing() returned true; aborting", null);
      return;
    }

    // WebView must be driven from the main thread, and the cookie completion may arrive on another
    // thread.
    HandlerUtil.runOnMainThread(new ContentLoadRunnable(this, baseUrl, content));
  }

  /**
   * Utility method to share the intent creation with callers in the same package
   *
   * @param context context
   * @param account account
   * @param baseUrl base URL of the page to be loaded
   * @param htmlContent content returned from the server to be displayed
   * @return Intent for activity start
   */
  public static Intent createHtmlIntent(@NonNull final Context context, @NonNull Account2 account, String baseUrl, String htmlContent) {
    Intent intent = new Intent(context, GnomeWebViewActivity.class);
    intent.putExtra("EXTRA_BASE_URL", baseUrl);
    intent.putExtra("EXTRA_HTML_CONTENT", htmlContent);
    AccountUtils.accountManager().putAccountInIntent(intent, account);
    return intent;
  }

  /**
   * onCreate derives manageDevicesMode from screen type 1, not from the boolean extra set here.
   */
  public static Intent createManageDevicesIntent(@NonNull final Context context, @NonNull Account2 account) {
    Intent intent = new Intent(context, GnomeWebViewActivity.class);
    intent.putExtra("EXTRA_MANAGE_DEVICES_MODE", true);
    intent.putExtra("EXTRA_SCREEN_TYPE", 1);
    AccountUtils.accountManager().putAccountInIntent(intent, account);
    return intent;
  }

  /**
   * Opens screen 3; isLinked is read back in startLoading and passed to
   * preloadQuotaLimitChoiceScreen.
   */
  public static Intent createLinkedIntent(@NonNull final Context context, @NonNull Account2 account, boolean isLinked) {
    Intent intent = new Intent(context, GnomeWebViewActivity.class);
    intent.putExtra("EXTRA_SCREEN_TYPE", 3);
    intent.putExtra("EXTRA_IS_LINKED", isLinked);
    AccountUtils.accountManager().putAccountInIntent(intent, account);
    return intent;
  }

  /**
   * Only configures the shared server-error instance and returns it; the caller still has to
   * display it.
   */
  final GnomeStateDisplay.GnomeState setErrorState(int code, String message, boolean isReportable) {
    GnomeStateDisplay.GnomeState state = GnomeStateDisplay.GnomeState.GnomeStateServerError.INSTANCE;
    state.setCode(code);
    state.setMessage(message);
    state.setReportable(isReportable);
    return state;
  }

  private void startLoading() {
    // Reset first, so failures before the page reports its own loading count as server errors.
    webLoading = false;
    displayGnomeUiState(GnomeStateDisplay.GnomeState.GnomeStateLoadingContent.INSTANCE);
    // Screen 2 marks webLoading at once, hides the loading view and starts no timeout here; its
    // timeout begins when the page posts gnomeChoicePageLoadFilesStarted.
    if (screenType == 2) {
      webLoading = true;
      //Don't show the loading view on this screen as the page reports its own loading progress
      displayGnomeUiState(GnomeStateDisplay.GnomeState.GnomeStateHidden.INSTANCE);
      htmlContent = null;
    } else {
      // Every other screen gets a 15-second timeout covering fetch and load. It is stopped by
      // gnomeChoicePageLoaded or by any error state being displayed.
      startLoadTimeout("start load");
    }
    boolean isLinked = getIntent().getBooleanExtra("EXTRA_IS_LINKED", false);
    GnomeStateDisplay.logMessage("start gnome web view activity for screen type: " + screenType + " isLinked: " + isLinked);
    switch (screenType) {
      case 1: {
        // Manage devices
        GnomeEngine.getInstance().preloadManageDevicesHtml(getAccount(), new GnomeWebViewListenerImpl(this));
        break;
      }
      case 2: {
        // Choice screen for a note attachment
        final String noteEnGUID = getIntent().getStringExtra("EXTRA_NOTE_GUID");
        final String mediaFileUri = getIntent().getStringExtra("EXTRA_ATTACHMENT_URI");
        GnomeEngine.getInstance().preloadQuotaLimitChoiceScreen(getAccount(), screenType,  noteEnGUID,
            mediaFileUri, isLinked, new GnomeWebViewListenerImpl(this));
        break;
      }
      case 3: {
        GnomeEngine.getInstance().preloadQuotaLimitChoiceScreen(getAccount(), screenType, null,
            null, isLinked, new GnomeWebViewListenerImpl(this));
        break;
      }
      // The content comes synchronously from the intent, and the paywall event is tracked on every
      // run, reloads included.
      default: {
        // Device limit page passed in the intent
        Intent intent = getIntent();
        String baseUrl = intent.getStringExtra("EXTRA_BASE_URL");
        String htmlContent = intent.getStringExtra("EXTRA_HTML_CONTENT");
        onContentLoaded(baseUrl, htmlContent, getAccount(), null);
        AccountUtils.tracker().trackEvent("paywall-enforced", "paywall_type", "three_devices");
        break;
      }
    }
  }

  /**
   * Removing any pending timeout first keeps at most one queued. For example, a timeout started at
   * 0 s and restarted at 5 s by the page start fires at 20 s unless it is stopped.
   */
  private void startLoadTimeout(String caller) {
    stopLoadTimeout(caller);
    mParentHandler.postDelayed(webLoadTimeoutRunnable, 15000L);
    GnomeStateDisplay.logMessage("startWebLoadingResponseTimeout - called for: " + caller);
  }

  private void stopLoadTimeout(String caller) {
    mParentHandler.removeCallbacks(webLoadTimeoutRunnable);
    GnomeStateDisplay.logMessage("stopWebLoadingResponseTimeout - called for: " + caller);
  }

  /**
   * Checks whether or not we need to dismiss this activity, based on a finished upgrade, the auth token
   * and the service level of the account.
   *
   * @param caller Name of the activity or module which called this
   * @param newServiceLevel Service level to check; if null, the account's service level is used
   */
  protected synchronized void dismissIfNeeded(@NonNull String caller, @Nullable ServiceLevel newServiceLevel) {
    if (verboseLogging) {
      LOG.debug("dismissIfNeeded - called by caller = " + caller, null);
    }

    if (GnomeEngine.getInstance().isDidUpgrade()) {
      if (verboseLogging) {
        LOG.debug("dismissIfNeeded - getDidUpgrade() returned true; dismissing now", null);
      }

      GnomeEngine.getInstance().setDidUpgrade(false);
      finishActivity(true);
      return;
    }

    // Finish if the user has no auth token
    if (getAccount().isActive() && TextUtils.isEmpty(getAccount().getAccountInfo().getAuthToken())) {
      LOG.warn("dismissIfNeeded - authToken is empty; finishing", null);
      finishActivity(false);
      return;
    }

    if (manageDevicesMode) {
      if (verboseLogging) {
        LOG.debug("dismissIfNeeded - mManageDevicesMode is true; no need to dismiss", null);
      }
      return;
    }

    // Falls back to the account's level only when the account is active; otherwise the level stays
    // null and nothing is dismissed.
    if (null == newServiceLevel) {
      if (getAccount().isActive()) {
        newServiceLevel = getAccount().getAccountInfo().getServiceLevel();
      }
    }

    if (newServiceLevel == null) {
      if (verboseLogging) {
        LOG.error("dismissIfNeeded - serviceLevel is null; aborting", null);
      }
      return;
    }

    if (verboseLogging) {
      LOG.debug("dismissIfNeeded - serviceLevel = " + newServiceLevel, null);
    }

    // BASIC always keeps the screen. Without treatsPremiumLikePlus, PLUS finishes except on
    // screens 2 and 3, and every other level finishes. With it, PREMIUM joins PLUS. For example,
    // screen 2 at PREMIUM finishes in the first table but stays in the second.
    if (!getAccount().getAccountInfo().treatsPremiumLikePlus()) {
      switch (newServiceLevel) {
        case BASIC:
          if (verboseLogging) {
            LOG.debug("dismissIfNeeded - serviceLevel is still Basic", null);
          }
          break;
        case PLUS: {

          // Do not dismiss the note and quota choice screen for a device count change
          if (screenType != 2 && screenType != 3) {
            finishActivity(true);
          } else if (verboseLogging) {
            LOG.debug("dismissIfNeeded - don't dismiss note and quota choice screen for plus", null);
          }
          break;
        }
        default: {
          finishActivity(true);
          break;
        }
      }
    } else {
      switch (newServiceLevel) {
        case BASIC:
          if (verboseLogging) {
            LOG.debug("dismissIfNeeded - serviceLevel is still Basic", null);
          }
          break;
        case PLUS:
        case PREMIUM: {

          // Do not dismiss the note and quota choice screen for a device count change
          if (screenType != 2 && screenType != 3) {
            finishActivity(true);
          } else if (verboseLogging) {
            LOG.debug("dismissIfNeeded - don't dismiss note and quota choice screen for plus", null);
          }
          break;
        }
        default: {
          finishActivity(true);
          break;
        }
      }
    }
  }

  /**
   * Finishes the activity after cleaning up the web view, optionally requesting a sync first.
   */
  protected synchronized void finishActivity(boolean doSync) {
    if (isFinishing()) {
      LOG.warn("finish - isFinishing() is true; aborting", null);
      return;
    }

    LOG.debug("finish - doSync = " + doSync, null);
    if (doSync) {
      SyncService.requestSync(this, null, "GnomeWebViewActivity");
    }
    cleanUpWebView();
    super.finish();
  }

  /**
   * Manually process URLs when we receive them from the GNOME servers.
   *
   * @param url URL that would normally be loaded
   * @return True if url should be ignored by the WebView
   */
  protected boolean overrideUrlLoading(String url) {
    LOG.debug("overrideUrlLoading - url  = " + url, null);

    boolean handled = false;

    if (DeepLinkHelper.isPurchaseDeepLink(url)) {
      int action = DeepLinkHelper.getActionForLink(url);

      switch (action) {
        case 1:
          LOG.debug("overrideUrlLoading - FINISH_ACTIVITY received; finishing activity", null);

          // Only finish activity if not on the error state
          if (GnomeStateDisplay.getCurrentState().isError()) {
            GnomeStateDisplay.logMessage("overrideUrlLoading - FINISH_ACTIVITY received; but we are in error state, so not finishing");
          } else {
            finishActivity(true);
          }

          handled = true;
          break;
        case 2:
          LOG.debug("overrideUrlLoading - LOG_OUT received", null);
          // Prevents a second dialog and a second logout service start; logoutReceiver clears the
          // flag.
          if (logOutInProgress) {
            LOG.warn("logOut - log out already in progress; aborting", null);
          } else {
            logOutInProgress = true;
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.signing_out));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            Intent logoutIntent = new Intent("com.obnevio.action.LOG_OUT");
            AccountUtils.accountManager().putAccountInIntent(logoutIntent, getAccount());
            EvernoteService.start(logoutIntent);
          }
          handled = true;
          break;
        case 3: {
          LOG.debug("overrideUrlLoading - START_PURCHASE received", null);

          String offerCode = DeepLinkHelper.getOfferCodeFromUrl(url);
          String internalSku = null;
          String itemCode = null;

          // The fallback matches the offer code the billing fragment is created with in onCreate.
          if (TextUtils.isEmpty(offerCode)) {
            LOG.warn("overrideUrlLoading - offerCode is empty; defaulting to stub offer code for choice screen", null);
            offerCode = "choice_screen";
          }

          billingFragment.updateOfferCode(offerCode);

          // Google billing takes an internal SKU; any other provider gets the item code set on the
          // fragment, and internalSku stays null.
          boolean isGoogleBilling = billingFragment instanceof GoogleBillingFragment && BillingProviderType.GOOGLE.equals(billingProvider);

          if (isGoogleBilling) {
            internalSku = DeepLinkHelper.getInternalSkuForPurchaseFromUrl(url);
          } else {
            itemCode = DeepLinkHelper.getItemCodeFromUrl(url);
            ((WebBilling) billingFragment).setItemCode(itemCode);
          }

          if (verboseLogging) {
            LOG.debug("overrideUrlLoading - offerCode = " + offerCode + "; internalSku = " + internalSku +
                    "; itemCode = " + itemCode, null);
          }

          onPurchaseRequested(internalSku);
          handled = true;
          break;
        }
        // The free trial screen is started with request code 7000; onActivityResult finishes with
        // a sync when it returns RESULT_OK.
        case 4:
          startActivityForResult(DeepLinkHelper.getGnomeFreeTrialIntent(this, url),
            7000);
          overridePendingTransition(R.anim.slide_in_bottom, 0);
          handled = true;
          break;
        case 5:
          LOG.warn("overrideUrlLoading - UNKNOWN_ACTION received; finishing activity", null);
          finishActivity(true);
          handled = true;
          break;
        default:
          handled = false;
      }
    }

    // Other supported deep links open the tier carousel, highlighting QUOTA_LEVEL on screens 2 and
    // 3 and DEVICE_COUNT otherwise.
    if (!handled && DeepLinkHelper.isDeepLinkSupported(url)) {
      final Intent intent = DeepLinkHelper.getIntentForDeepLink(getAccount(), this, url);
      NewTierCarouselActivity.addHighlightedFeatureToIntent(intent,
        screenType == 2 || screenType == 3 ?
              "QUOTA_LEVEL" : "DEVICE_COUNT");
      if (intent != null) {
        startActivity(intent);
        handled = true;
      } else {
        LOG.error("overrideUrlLoading - getIntentForDeepLink() returned a null intent", null);
      }
    }

    return handled;
  }

  @Override
  public String getGAName() {
    return "GnomeWebViewActivity";
  }

  @Override
  public boolean isPinLockable() {
    return true;
  }

  @Override
  public void onPurchaseRequested(@Nullable String internalSku) {
    LOG.debug("onPurchase - called with internal internalSku = " + internalSku, null);

    if (billingFragment == null) {
      LOG.warn("onPurchase - mBillingFragment is null; aborting!", null);
      return;
    }

    // Add the TSD PinLock bonus
    PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);

    billingFragment.purchaseItem(internalSku, this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LOG.debug("onActivityResult - called with requestCode = " + requestCode + "; resultCode = " + resultCode, null);

    if (billingFragment != null) {
      LOG.debug("onActivityResult - passing result to mBillingFragment", null);
      billingFragment.onActivityResult(requestCode, resultCode, data);
    }

    //Finish once the free trial screen returned RESULT_OK
    if (requestCode == 7000 && resultCode == RESULT_OK) {
      finishActivity(true);
    }
  }

  @Override
  public void onBackPressed() {
    if (screenType == 1
            || screenType == 2
            || screenType == 3) {
      // Allow back button for manage devices and the choice screens
      super.onBackPressed();
      return;
    }
    if (AppPrefs.TestPrefs.ALLOW_BACK_BUTTON_CHOICE_SCREEN.getValue()) {
      LOG.warn("onBackPressed - ALLOW_BACK_BUTTON_CHOICE_SCREEN is true so allowing super.onBackPressed()", null);
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    connectivityReceiver = new ConnectivityReceiver();

    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(connectivityReceiver, intentFilter);

    registerReceiver(logoutReceiver, new IntentFilter("com.obnevio.action.LOGOUT_DONE.V2"));
    registerReceiver(serviceLevelReceiver, new IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED"));

    // If we're recreated, we assume everything was finished
    if (savedInstanceState != null) {
      // A recreated activity is not rebuilt; it finishes at once with a sync.
      LOG.warn("onCreate - savedInstanceState is not null -> we were " +
              "recreated -> we may be stale; finishing activity with sync now", null);
      finishActivity(true);
      return;
    }

    if (!getAccount().isActive()) {
      LOG.warn("onCreate - accountInfo is null; finishing", null);
      ToastUtils.show(R.string.network_is_unreachable);
      finishActivity(false);
      return;
    }

    billingProvider = getAccount().getBillingUtil().getBillingProviderType(this);

    if (billingProvider != null) {
      LOG.debug("onCreate - billing provider = " + billingProvider.name(), null);

      if (BillingProviderType.GOOGLE.equals(billingProvider) || BillingProviderType.WEB.equals(billingProvider)) {
        // A billing fragment exists only for the Google and web providers; otherwise it stays null
        // and onPurchaseRequested aborts.
        billingFragment = BillingUtil
                .getBillingFragment(this, savedInstanceState, getAccount(), "choice_screen");

        if (billingFragment != null) {
          // The subscription disposes itself on the first price event, so only one event is
          // handled.
          pricesSubscription = billingFragment.observePriceEvents().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(new io.reactivex.functions.Consumer<Map<String, ?>>() {
                    @Override
                    public void accept(Map<String, ?> res) throws Exception {
                      if (pricesSubscription != null) {
                        pricesSubscription.dispose();
                        pricesSubscription = null;
                      }
                      LOG.debug("configurePrices - called", null);
                    }
                  }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
        }
      }
    }

    setContentView(R.layout.gnome_engine_web_view_activity);
    // Read after billing setup; a missing extra gives 0, the device-limit page.
    screenType = getIntent().getIntExtra("EXTRA_SCREEN_TYPE", 0);

    manageDevicesMode = screenType == 1;
    webView = (WebView) findViewById(R.id.gnome_engine_message_web_view);
    WebSettings webSettings = webView.getSettings();

    // With no settings the page cannot be configured, so the activity finishes without a sync.
    if (webSettings == null) {
      LOG.warn("onCreate - webSettings are null; finishing", null);
      finishActivity(false);
      return;
    }

    webSettings.setJavaScriptEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setDomStorageEnabled(true);
    webView.setWebViewClient(new GnomeWebViewClient(this));

    LOG.debug("onCreate - mManageDevicesMode = " + manageDevicesMode, null);
    // Exposes this activity's @JavascriptInterface methods, such as postNotification, to page
    // scripts under the name yxGnomePage.
    webView.addJavascriptInterface(this, "yxGnomePage");
    startLoading();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(logoutReceiver);
    unregisterReceiver(serviceLevelReceiver);
    if (connectivityReceiver != null) {
      unregisterReceiver(connectivityReceiver);
    }
    cleanUpWebView();
  }

  @Override
  public void onResume() {
    // Checks again each time the screen returns, for example after a purchase or upgrade flow
    // elsewhere.
    super.onResume();
    dismissIfNeeded("onResume", null);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Tells GnomeEngine a message is on screen from onStart until onStop.
    GnomeEngine.getInstance().setShowingMessage(true);
  }

  @Override
  public void onStop() {
    super.onStop();
    GnomeEngine.getInstance().setShowingMessage(false);
  }

  @JavascriptInterface
  public void postNotification(String eventName, @Nullable String timestamp) {
    try {
      GnomeStateDisplay.logMessage("postNotification - event: " + eventName + " timestamp: " + (timestamp == null ? "null" : timestamp));
      if ("gnomeChoicePageLoadFilesStarted".equals(eventName)) {
        webLoading = true;
        displayGnomeUiState(GnomeStateDisplay.GnomeState.GnomeStateLoadingPage.INSTANCE);
        startLoadTimeout("start web load");
      } else if ("gnomeChoicePageLoaded".equals(eventName)) {
        stopLoadTimeout("web page loaded");
        displayGnomeUiState(GnomeStateDisplay.GnomeState.GnomeStateHidden.INSTANCE);
        //We don't need the html content once the content has been loaded into the web page
        htmlContent = null;
      }
    } catch (Exception exception) {
      GnomeStateDisplay.GnomeState state = GnomeStateDisplay.GnomeState.GnomeStateLoadError.INSTANCE;
      state.setCode(-1);
      state.setMessage("postNotification Exception");
      displayGnomeUiState(state);
      GnomeStateDisplay.logMessage("postNotification - exception: " + exception.getMessage());
    }
  }

  /**
   * States are singletons, so showing the current instance again is skipped even if its code
   * changed. A network error is never replaced by another error, and any new error stops the load
   * timeout.
   */
  final void displayGnomeUiState(GnomeStateDisplay.GnomeState gnomeUiState) {
    if (gnomeUiState == GnomeStateDisplay.getCurrentState()) {
      GnomeStateDisplay.logMessage("displayGnomeUiState - called with same gnomeUiState = "
          + gnomeUiState.getClass().getSimpleName());
      return;
    }

    if (GnomeStateDisplay.isNetworkError() && gnomeUiState.isError()) {
      GnomeStateDisplay.logMessage("displayGnomeUiState - called with current net error "
          + "and new is " + gnomeUiState.getClass().getSimpleName() + ", "
          + "net error is not allowed to be replaced");
    } else {
      if (gnomeUiState.isError()) {
        stopLoadTimeout("displayGnomeUiState - called with same gnomeUiState = "
            + gnomeUiState.getClass().getSimpleName());
      }

      GnomeStateDisplay.logMessage("displayGnomeUiState - called with gnomeUiState = "
          + gnomeUiState.getClass().getSimpleName());

      // Show the state on the main thread, with a retry action that reloads the content
      HandlerUtil.runOnMainThread(() -> GnomeStateDisplay.display(this,
          gnomeUiState,
          () -> retryLoading(this)));
    }
  }
}
