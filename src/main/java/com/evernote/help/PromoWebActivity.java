/*
 * Shows a promotion web page in a WebView, using the "URL" extra from the launching intent, and
 * reports the outcome to the caller as an integer "URL_RESPONSE" extra with RESULT_OK. The
 * embedded client checks each navigation. A landing page on the account's own web host is rerouted
 * through a token-setting URL, a last path segment naming a success or ineligible action ends the
 * activity with a code, and load errors end it with code 2. Loading dialog 828 appears when a page
 * starts and is removed when it finishes or the activity ends. Back asks for confirmation through
 * dialog 1 instead of navigating.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.EvernoteWebViewClient;
import com.obnevio.R;

import logging2.Logger2;

/**
 * An activity that handles loading promos that are in the form of a web view.
 */
public class PromoWebActivity extends EvernoteActivity {

	static {
		Logger2.forClass(PromoWebActivity.class);
	}

	/**
	 * The single content view; created in onCreate, torn down in onDestroy, and used by the client
	 * to load redirect URLs itself.
	 */
	protected WebView webView;
	/**
	 * Always this activity; the anonymous listeners and the client reach the activity through it.
	 */
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		webView = new WebView(activity);

		// if savedInstanceState is available, that means the Activity
		// was destroyed and re-created
		if (savedInstanceState != null) {
			// Rebuilds page history from the bundle written in onSaveInstanceState; only the
			// fresh-start branch below clears cookies, sets cache and JavaScript, and attaches the
			// client.
			webView.restoreState(savedInstanceState);
		} else {
			CookieSyncManager.createInstance(this);
			// Starts the page with no earlier web session; the user's session is handed over later
			// through the setAuthToken redirect.
			CookieManager.getInstance().removeAllCookie();

			WebSettings webSettings = webView.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);

			webView.setWebViewClient(webViewClient);
			if (!getIntent().hasExtra("URL")) {
				activity.finish();
			}
			String url = getIntent().getStringExtra("URL");

			webView.loadUrl(url);
		}

		setContentView(webView);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids used with showDialog/removeDialog: 1 is the leave-promo confirmation, 828 the
		// loading spinner.
		switch (id) {
		case 1:
			return new AlertDialog.Builder(activity).setTitle(R.string.exit_promo_url_title).setMessage(R.string.exit_promo_url)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent data = new Intent();
					// Leaving on purpose reports code 2, the same code as a load error or an
					// ineligible page without an error parameter.
					data.putExtra("URL_RESPONSE", 2);
					activity.setResult(RESULT_OK, data);
					activity.finish();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).create();

		case 828:
			ProgressDialog pd = new ProgressDialog(activity);
			pd.setMessage(getString(R.string.loading));
			return pd;

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed, so WebView history is never stepped back; the user can only
			// confirm leaving.
			showDialog(1);
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle webVS) {
		// Stores WebView history in the same bundle that onCreate later hands to restoreState.
		webView.saveState(webVS);
		super.onSaveInstanceState(webVS);
	}

	private boolean isServiceHost(Uri uri) {
		try {
			// Compares the host of the account's web prefix URL with the link's host, ignoring
			// case; any exception, such as no account being available, yields false, so no token
			// redirect is tried.
			String host = Uri.parse(getAccount().info().getWebPrefixUrl()).getHost();
			return host != null && host.equalsIgnoreCase(uri.getHost());
		} catch (Exception e) {
			return false;
		}
	}

	EvernoteWebViewClient webViewClient = new EvernoteWebViewClient() {

		// Recieve notice that pages have finished loading and reacts by clearing the loading dialog off the screen
		@Override
		public void onPageFinished(WebView view, String url) {
			// removeDialog also drops the cached dialog, so the next showDialog(828) builds a new
			// spinner.
			activity.removeDialog(828);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Once the activity is finishing, no spinner is shown and the URL is not inspected.
			if (activity != null && !activity.isFinishing()) {
				activity.showDialog(828);

				Uri uri = Uri.parse(url);
				String status = uri.getLastPathSegment();
				String errorType = uri.getQueryParameter("error");
				if (status == null) {
					status = "";
				}

				Intent data = new Intent();
				if (status.contains("Success.action")
						|| status.contains("Congrats.action")) {
					LOGGER.info("shouldOverrideUrlLoading() :: success", null);
					data.putExtra("URL_RESPONSE", 0);

					activity.removeDialog(828);
					activity.setResult(RESULT_OK, data);
					activity.finish();
				} else if (status.contains("Ineligible.action")) {
					LOGGER.info("shouldOverrideUrlLoading() :: Failure, error: " + (errorType == null ? "unknown" : errorType), null);

					// Error mapping: badurl and badhash give 1, otherused and alreadyhas give 3,
					// groupleader gives 4, and no parameter gives 2; any other value adds no
					// extra.
					if (errorType == null) {
						data.putExtra("URL_RESPONSE", 2);
					} else if (errorType.equals("badurl")) {
						data.putExtra("URL_RESPONSE", 1);
					} else if (errorType.equals("otherused")) {
						data.putExtra("URL_RESPONSE", 3);
					} else if (errorType.equals("alreadyhas")) {
						data.putExtra("URL_RESPONSE", 3);
					} else if (errorType.equals("badhash")) {
						data.putExtra("URL_RESPONSE", 1);
					} else if (errorType.equals("groupleader")) {
						data.putExtra("URL_RESPONSE", 4);
					}

					activity.removeDialog(828);
					activity.setResult(RESULT_OK, data);
					activity.finish();
				}

				super.onPageStarted(view, url, favicon);
			}
		}

		// Called on network errors or when offline; ends the activity with a failure result.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LOGGER.info("onReceivedError() :: Failure", null);
			// Any load error ends the activity with code 2.
			activity.removeDialog(828);

			Intent data = new Intent();
			data.putExtra("URL_RESPONSE", 2);

			setResult(RESULT_OK, data);
			finish();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every path returns true, so navigation never leaves for an outside app; plain links
			// are loaded into the same view at the end.
			Uri uri = Uri.parse(url);
			String status = uri.getLastPathSegment();
			String errorType = uri.getQueryParameter("error");
			if (status == null) {
				status = "";
			}

			Intent data = new Intent();
			// The appredirect=true marker stops a loop: after the token hop, the landing URL
			// carries the marker and falls through to a normal load.
			if (status.contains("Landing.action") && !url.contains("appredirect=true") && isServiceHost(uri)) {
				try {
					// Hand the authentication token to the web session and redirect back to the landing page
					EvernoteActivity enActivity = PromoWebActivity.this;
					String authToken = EvernoteService.getSession(enActivity, enActivity.getAccount().info()).getAuthenticationToken();
					// For path "/promo/Landing.action" and query "code=abc" this builds
					// "/promo/Landing.action?code=abc&app=android&appredirect=true", which is then
					// URL-encoded as the redirect parameter.
					String appRedirect = uri.getPath() + "?" + uri.getQuery() + "&app=android&appredirect=true";
					String authUrl = getAccount().info().getWebPrefixUrl() + "/setAuthToken?auth=" + Uri.encode(authToken) + "&redirect=" + Uri.encode(appRedirect);
					webView.loadUrl(authUrl);
					return true;
				} catch (Exception e) {
					LOGGER.error("shouldOverrideUrlLoading() :: Cannot get auth session, e: ", e);
					// Without a session token the promo cannot continue, so the activity ends with
					// code 2.
					data.putExtra("URL_RESPONSE", 2);
					activity.setResult(RESULT_OK, data);
					activity.removeDialog(828);
					activity.finish();
				}
			} else if (status.contains("Success.action")
					|| status.contains("Congrats.action")) {
				LOGGER.info("shouldOverrideUrlLoading() :: success", null);
				data.putExtra("URL_RESPONSE", 0);

				activity.removeDialog(828);
				activity.setResult(RESULT_OK, data);
				activity.finish();

				return true;
			} else if (status.contains("Ineligible.action")) {
				LOGGER.info("shouldOverrideUrlLoading() :: Failure, error: " + (errorType == null ? "unknown" : errorType), null);

				if (errorType == null) {
					data.putExtra("URL_RESPONSE", 2);
				} else if (errorType.equals("badurl")) {
					data.putExtra("URL_RESPONSE", 1);
				} else if (errorType.equals("otherused")) {
					data.putExtra("URL_RESPONSE", 3);
				} else if (errorType.equals("alreadyhas")) {
					data.putExtra("URL_RESPONSE", 3);
				} else if (errorType.equals("badhash")) {
					data.putExtra("URL_RESPONSE", 1);
				} else if (errorType.equals("groupleader")) {
					data.putExtra("URL_RESPONSE", 4);
				}

				activity.removeDialog(828);
				activity.setResult(RESULT_OK, data);
				activity.finish();

				return true;
			}
			webView.loadUrl(url);
			return true;
		}
	};
}
