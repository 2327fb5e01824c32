/*
 * Shows the account's connected-services web page in a WebView and links a Google sign-in to the
 * account. onCreateView sets an auth cookie for the page URL and loads the page only after that
 * completes. It also builds the Google API client, which onStart connects and onStop disconnects.
 * A sign-in result under request code 500 starts two background tasks in parallel: one attaches
 * the OpenID tokens to the account's session, the other reads the email from those tokens. They
 * are zipped into an error-and-email pair, which on the main thread picks a snackbar before the
 * page reloads. The destroyed flag stops progress-bar updates once onDestroy has run.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.evernote.ApplicationComponent;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.LocaleUtil;
import com.evernote.util.SnackbarUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.R;

import app.component.ComponentResolver;
import edam.EDAMUserException;
import edam.ErrorCode;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging2.Logger2;
import operation.OperationResult;

import java.util.concurrent.Callable;

public class ConnectedAccountsPreferenceFragment extends EvernotePreferenceFragment {
    protected static final Logger2 LOGGER = Logger2.forClass(ConnectedAccountsPreferenceFragment.class);
    protected Context context;
    protected Account2 account;
    protected GoogleApiClient googleApiClient;
    protected Intent intent;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected ProgressDialog progressDialog;
    protected WebView webView;
    protected ProgressBar progressBar;
    /**
     * Set in onDestroy and read by the WebChromeClient, so progress callbacks that arrive
     * afterwards leave the progress bar alone.
     */
    protected boolean destroyed;

    /**
     * Builds the client lazily and caches it. The field stays null when the Firebase availability
     * check reports unsupported or Google is unavailable for the locale, and a null field makes
     * the next call try again. The two listeners only log connection events.
     */
    public GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            if (ComponentResolver.INSTANCE.getFromContext(activity, ApplicationComponent.class).getFirebase().getAvailability().getSupported()) {
                GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                        LOGGER.error(new StringBuilder("initGoogleSignInButton.onConnectionFailed(): ").append(result.getErrorCode()).append(" ").append(result.getErrorMessage()).toString(), null);
                    }
                };

                GoogleApiClient.ConnectionCallbacks connectedListener = new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        LOGGER.debug("initGoogleSignInButton.onConnected()", null);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        LOGGER.error("initGoogleSignInButton.onConnectionSuspended()", null);
                    }
                };

                EvernotePreferenceActivity context = activity;
                String accessToken = GoogleSignInHelper.googleClientId;
                GoogleApiClient client;
                // When Google is unavailable null is stored, so onStart and onStop skip connect
                // and disconnect.
                if (!LocaleUtil.isGoogleAvailable()) {
                    client = null;
                } else {
                    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
                    builder.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, GoogleSignInHelper.buildSignInOptions());
                    builder.addOnConnectionFailedListener(failedListener);
                    builder.addConnectionCallbacks(connectedListener);
                    client = builder.build();
                }
                googleApiClient = client;
            }
        }
        return googleApiClient;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 500 is handled here; every result, this one included, is still passed
        // to super at the end.
        if (requestCode == 500) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult signInResult = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (signInResult.isSuccess()) {
                LOGGER.debug(new StringBuilder("onActivityResult(): ").append(signInResult.getStatus()).toString(), null);
                final String tokensJson = GoogleSignInHelper.getInstance().getTokensJson(data);

                // Attaches the sign-in tokens to this account's session; it yields success unless
                // associateOpenId throws.
                Callable associateCallable = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        LOGGER.debug("associateObs()", null);
                        EvernoteService.associateOpenId(EvernoteService.getSessionForAccount(account), tokensJson, false);
                        return OperationResult.success();
                    }
                };
                io.reactivex.Single associateObs = io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<>(associateCallable));
                io.reactivex.Single associateSingle = associateObs.onErrorReturn(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        // Turns any failure into an error result instead of an error signal, so
                        // the zip below always gets a value. An EDAMUserException keeps its own
                        // error code and anything else becomes UNKNOWN.
                        Throwable throwable = (Throwable) o;
                        ErrorCode errorCode = ErrorCode.UNKNOWN;
                        if (throwable instanceof EDAMUserException) {
                            EDAMUserException exception = (EDAMUserException) throwable;
                            errorCode = exception.getErrorCode();
                        }
                        return OperationResult.error(errorCode);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io());

                Callable getEmailCallable = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        LOGGER.debug("getEmailObs()", null);
                        Object email = GoogleSignInHelper.getInstance().getEmail(tokensJson);
                        // The email passed on is the one getEmail returns, or an empty string if none.
                        return email != null ? email : "";
                    }
                };
                final io.reactivex.Single getEmailObs = io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<>(getEmailCallable));
                // A failed email lookup also yields an empty string, so this side never signals an
                // error either.
                io.reactivex.Single getEmailSingle = getEmailObs.onErrorReturnItem("").subscribeOn(io.reactivex.schedulers.Schedulers.io());

                // Both sources subscribe on the io scheduler, so the association and the email
                // lookup run in parallel. zip waits for both before pairing the error with the
                // email, and since neither side emits an error the pair always arrives.
                io.reactivex.Single combinedSingle = io.reactivex.Single.zip(associateSingle, getEmailSingle, new io.reactivex.functions.BiFunction() {
                    @Override
                    public Object apply(Object o, Object o2) throws Exception {
                        OperationResult operationResult = (OperationResult) o;
                        String email = (String) o2;
                        LOGGER.debug(new StringBuilder("combine results: ").append(operationResult.getError()).append(" for email:").append(email).toString(), null);
                        return new Pair<>(operationResult.getError(), email);
                    }
                });
                combinedSingle.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Pair result = (Pair) o;
                        final ErrorCode errorCode = (ErrorCode) result.first;
                        final String email = (String) result.second;
                        LOGGER.debug("associate results: " + errorCode + " for email:" + email, null);
                        // A null error means the association succeeded. OPENID_ALREADY_TAKEN names
                        // the email in its message, and every other code shows a generic failure.
                        if (errorCode == null) {
                            SnackbarUtil.showViewSnackbar(webView, R.string.sso_snackbar_success, 0);
                        } else {
                            switch (errorCode) {
                                case OPENID_ALREADY_TAKEN: {
                                    SnackbarUtil.showSnackbarWithAction(webView,
                                            Evernote.getAppContext().getString(R.string.sso_snackbar_associate_conflict, email),
                                            null, null, 0);
                                    break;
                                }
                                default: {
                                    SnackbarUtil.showViewSnackbar(webView, R.string.sso_snackbar_associate_failure, 0);
                                    break;
                                }
                            }
                        }
                        // Reloaded in all three cases so the page shows the current state of
                        // connections.
                        webView.loadUrl(getConnectedServicesUrl());
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
            } else {
                // A sign-in the user cancelled stays silent; any other failure is logged and
                // reported with a snackbar.
                if (resultCode != Activity.RESULT_CANCELED) {
                    LOGGER.error(new StringBuilder("onActivityResult(): ").append(signInResult.getStatus()).toString(), null);
                    SnackbarUtil.showViewSnackbar(webView, R.string.sso_snackbar_associate_failure, 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = activity.getApplicationContext();
        intent = activity.getIntent();
        // May be null; onCreateView checks for that and then returns no view at all.
        account = AccountUtils.accountManager().getAccountFromIntent(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (account == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.web_activity, container, false);
        webView = (WebView) view.findViewById(R.id.web_view);
        progressBar = (ProgressBar) view.findViewById(R.id.load_progress);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the page, and the cache is bypassed so each load
        // fetches fresh content.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new android.webkit.WebViewClient());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        webView.setWebViewClient(new ConnectedAccountsWebViewClient(this));
        webView.setWebChromeClient(chromeClient);

        progressDialog = new ProgressDialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.processing));

        // Built here, which comes before onStart in the fragment lifecycle, so onStart finds a
        // client to connect.
        getGoogleApiClient();

        final String url = getConnectedServicesUrl();
        // The URL loads only once the auth cookie is set. The callback rechecks getActivity and
        // webView because the fragment may have been detached by then.
        AccountUtils.cookieUtil().setAuthCookie("connected accounts pref", url, account).subscribe(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                if (getActivity() != null && webView != null) {
                    webView.loadUrl(url);
                }
            }
        });

        return view;
    }

    protected String getConnectedServicesUrl() {
        // Null when there is no account info; otherwise the service URL with the
        // connected-services path appended, as in <service
        // url>/ConnectedServices.action?layout=android.
        if (account.getAccountInfo() == null) {
            return null;
        }
        return account.getAccountInfo().getServiceUrl() + "/ConnectedServices.action?layout=android";
    }

    /**
     * Shows the bar with the current value while a page loads and hides it once progress reaches
     * 100. Exceptions are logged instead of escaping the callback.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                super.onProgressChanged(view, newProgress);
                if (destroyed) {
                    return;
                }
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            } catch (Exception e) {
                LOGGER.error("onProgressChanged", e);
            }
        }

    };

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so progress callbacks from this point on return early.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/connectedAcctSettings");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when no client was built, in which case there is nothing to connect.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }
}
