/*
 * Drives a WebView through one page clip at a time. startClip loads the URL, onPageFinished waits
 * two seconds and hands off to UiActionRunnable, and page scripts talk back through the YXJSBridge
 * interface until clipDone posts a ClipBean runnable. The atomic busy flag admits one clip;
 * startClip sets it, and clipDone, error reporting, a found frame result or a failed start clear
 * it. Bridge methods run on a WebView background thread, so results and errors are posted to
 * mHandler. The iframe-source table from remote config is cached in the companion object and
 * shared by all instances.
 */
package com.obnevio.clipper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.Evernote
import com.evernote.clipper.ClipperUtil
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.util.EnWebView
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.clipper.bean.ClipBean
import com.obnevio.extensions.evaluateJavaScriptFileStream
import app.config2.ConfigManager
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import logging3.Timber as Logger
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("SetJavaScriptEnabled")
class WebViewClipper : EnWebView, BooleanCallback, Disposable {
	
	/**
	 * Set only by startClip; postError and the bridge post to it, so a main-frame load error
	 * before the first startClip would throw UninitializedPropertyAccessException.
	 */
	internal lateinit var mHandler: Handler
	/**
	 * Updated on each title the page reports; clipDone uses it when the clipped title is empty,
	 * and reportError passes it to the delegate.
	 */
	var pageTitle: String? = null
	
	var delegate: ClipListener? = null
	
	/**
	 * True once the current main-frame load has failed; onPageStarted clears it and onPageFinished
	 * stops the clip flow while it is set.
	 */
	private var hasError = false
	internal var domChangeTime: Long = 0
	
	/**
	 * Set by startClip, from its argument or derived by resolveBaseUrl; it is the fallback page
	 * URL in findIframeSource and is handed to stylesheet processing and ignoreYXStyle.
	 */
	private var baseUrl: String? = null
	/**
	 * Allows one retry of an empty article clip per startClip call; clipDone sets it and startClip
	 * resets it.
	 */
	private var retried = false
	/**
	 * Cleared at each startClip and exposed to page scripts through articleIframeSrc.
	 */
	internal var iframeSrc: String? = null
	/**
	 * Receives this clipper as both constructor arguments; each constructor adds it to disposables
	 * so dispose releases it.
	 */
	private val observer = StyleSheetProcessor(this, this)
	/**
	 * Selects the script in startClipping: 1 full page, 2 article, 3 selection, 4 document URL;
	 * clipDone only retries in mode 2.
	 */
	internal var clipMode = 1
	/**
	 * Single-clip guard: startClip claims it with compareAndSet, onPageFinished goes on only while
	 * it is set, and the end-of-clip and error paths clear it.
	 */
	private val busy = AtomicBoolean(false)
	/**
	 * Set in startClipping and reset to 0 by clipDone after the elapsed time is logged.
	 */
	private var startTime: Long = 0
	/**
	 * Holds the stylesheet processor and every DOM-change timer, so dispose releases them all at
	 * once.
	 */
	internal val disposables = CompositeDisposable()
	
	/**
	 * Latest DOM-change timer, kept apart so cleanUp can stop it without disposing the rest.
	 */
	internal var domChangeDisposable:Disposable?=null
	
	/**
	 * Gives the view fixed minimum size and bounds, registers the bridge, enables JavaScript, DOM
	 * storage and cookies, and installs the chrome and page clients; the AttributeSet constructor
	 * repeats the same setup, so a change here must be made in both.
	 */
	@SuppressLint("JavascriptInterface")
	constructor(ctx: Context) : super(ctx) {
		setMinimumWidth(1146)
		setMinimumHeight(1749)
		setBottom(1749)
		setRight(1146)
		// Page scripts reach JsBridge under this name; runClipScript and fetchSource call it
		// through javascript: URLs.
		addJavascriptInterface(JsBridge(), "YXJSBridge")
		this.disposables.add(observer)
		CookieManager.getInstance().setAcceptCookie(true)
		val webSettings: WebSettings = getSettings()
		webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
		webSettings.javaScriptEnabled = true
		webSettings.setAppCacheEnabled(true)
		webSettings.setSupportZoom(false)
		webSettings.builtInZoomControls = false
		webSettings.displayZoomControls = false
		webSettings.setGeolocationEnabled(true)
		if (Build.VERSION.SDK_INT >= 26) {
			webSettings.setSafeBrowsingEnabled(true)
		}
		webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
		webSettings.allowFileAccess = true
		webSettings.allowContentAccess = true
		// File access itself is on, but scripts on file URLs still cannot read other files or
		// cross-origin content.
		webSettings.allowUniversalAccessFromFileURLs = false
		webSettings.allowFileAccessFromFileURLs = false
		webSettings.mixedContentMode = 2
		webSettings.domStorageEnabled = true
		webSettings.defaultTextEncodingName = "utf-8"
		setWebChromeClient(object : WebChromeClient() {
			override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
				// Console output is logged only when the account feature check passes;
				// security-policy errors get a second, tagged log line but leave clip state
				// unchanged.
				if (AccountUtils.features().isEnabled() && consoleMessage != null) {
					if (Logger.isLoggable(3, null)) {
						Logger.log(
							3,
							null,
							null,
							"onConsoleMessage-->:" + consoleMessage.message()
						)
					}
					if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR &&
						(consoleMessage.message().contains("Content Security Policy", true) ||
								consoleMessage.message().contains("Uncaught SecurityError", true))
					) {
						if (Logger.isLoggable(3, null)) {
							Logger.log(
								3,
								null,
								null,
								"CSPOnError " + consoleMessage.message()
							)
						}
					}
				}
				
				return super.onConsoleMessage(consoleMessage)
			}
			
			override fun onReceivedTitle(webView: WebView?, title: String?) {
				super.onReceivedTitle(webView, title)
				
				pageTitle = title
				
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(Log.INFO, null, null, "onReceivedTitle:$title")
				}
			}
		})
		setWebViewClient(object : WebViewClient() {
			override fun onPageFinished(view: WebView, url: String) {
				super.onPageFinished(view, url)
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(Log.INFO, null, null, "onPageFinished url = $url")
				}
				
				// A failed main frame has already been reported through postError, so the clip
				// flow stops here.
				if (hasError) {
					return
				}
				
				// The clip ended or never started, so a late page finish does nothing.
				if (!busy.get()) {
					if (Logger.isLoggable(Log.INFO, null)) {
						Logger.log(
							Log.INFO,
							null,
							null,
							"Clipping will not continue processing as it stops."
						)
					}
					return
				}
				
				// Waits two seconds after the page finishes before handing the next step to
				// UiActionRunnable with 0; each onPageFinished while busy schedules another one.
				mHandler.postDelayed(UiActionRunnable(this@WebViewClipper, 0), 2000 /* ms */
				)
			}
			
			override fun onPageStarted(
				view: WebView?,
				url: String?,
				favicon: Bitmap?
			) {
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(Log.INFO, null, null, "onPageStarted")
				}
				// Each new load starts without an error, so a failure on an earlier page does not
				// stop this one.
				hasError = false
				
				super.onPageStarted(view, url, favicon)
			}
			
			override fun onReceivedError(
				view: WebView?,
				request: WebResourceRequest?,
				error: WebResourceError?
			) {
				super.onReceivedError(view, request, error)
				
				if (Logger.isLoggable(Log.INFO, null)) {
					// errorCode and description exist on WebResourceError from API 23, so older
					// versions log only the error object.
					Logger.log(
						Log.INFO,
						null,
						null,
						if (Build.VERSION.SDK_INT >= 23)
							"onReceivedError reason:" +
									error?.errorCode +
									", description: " +
									error?.description +
									", error:" +
									error +
									", request:" +
									request?.url
						else "onReceivedError :" + error
					)
				}
				
				// On API 23+ the listed codes are ignored and the load carries on. Sub-frame errors
				// are ignored too. Any other main-frame code, or any error on older APIs, fails the
				// clip once.
				if (Build.VERSION.SDK_INT >= 23) {
					error?.let {
						if ((
									it.errorCode == -6 || // ERROR_CONNECT
									it.errorCode == -1 || // ERROR_UNKNOWN
									it.errorCode == -10 || // ERROR_UNSUPPORTED_SCHEME
									it.errorCode == -2 || // ERROR_HOST_LOOKUP
									it.errorCode == -11   // ERROR_FAILED_SSL_HANDSHAKE
									)
						) {
							return
						}
					}
				}
				
				
				// A null request counts as main frame here, since only an explicit false returns.
				if (request?.isForMainFrame == false) {
					return
				}
				// Set before posting so the onPageFinished that follows the failure stops instead
				// of scheduling UiActionRunnable.
				hasError = true
				postError(ClipError.HTTP_ERROR)
			}
			
			override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
				// Returning true keeps the WebView from loading the URL: a tel: or intent: link is
				// blocked while an https link loads in place; any scheme starting with http passes
				// the prefix test.
				return url != null && !url.startsWith("http")
			}
		})
	}

	/**
	 * Same setup as the first constructor, used for inflation from layout XML.
	 */
	constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
		setMinimumWidth(1146)
		setMinimumHeight(1749)
		setBottom(1749)
		setRight(1146)
		addJavascriptInterface(JsBridge(), "YXJSBridge")
		this.disposables.add(observer)
		CookieManager.getInstance().setAcceptCookie(true)
		val webSettings: WebSettings = getSettings()
		webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
		webSettings.javaScriptEnabled = true
		webSettings.setAppCacheEnabled(true)
		webSettings.setSupportZoom(false)
		webSettings.builtInZoomControls = false
		webSettings.displayZoomControls = false
		webSettings.setGeolocationEnabled(true)
		if (Build.VERSION.SDK_INT >= 26) {
			webSettings.setSafeBrowsingEnabled(true)
		}
		webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
		webSettings.allowFileAccess = true
		webSettings.allowContentAccess = true
		webSettings.allowUniversalAccessFromFileURLs = false
		webSettings.allowFileAccessFromFileURLs = false
		webSettings.mixedContentMode = 2
		webSettings.domStorageEnabled = true
		webSettings.defaultTextEncodingName = "utf-8"
		setWebChromeClient(object : WebChromeClient() {
			override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
				if (AccountUtils.features().isEnabled() && consoleMessage != null) {
					if (Logger.isLoggable(3, null)) {
						Logger.log(
							3,
							null,
							null,
							"onConsoleMessage-->:" + consoleMessage.message()
						)
					}
					if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR &&
						(consoleMessage.message().contains("Content Security Policy", true) ||
								consoleMessage.message().contains("Uncaught SecurityError", true))
					) {
						if (Logger.isLoggable(3, null)) {
							Logger.log(
								3,
								null,
								null,
								"CSPOnError " + consoleMessage.message()
							)
						}
					}
				}
				
				return super.onConsoleMessage(consoleMessage)
			}
			
			override fun onReceivedTitle(webView: WebView?, title: String?) {
				super.onReceivedTitle(webView, title)
				
				pageTitle = title
				
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(Log.INFO, null, null, "onReceivedTitle:$title")
				}
			}
		})
		setWebViewClient(object : WebViewClient() {
			override fun onPageFinished(view: WebView, url: String) {
				super.onPageFinished(view, url)
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(Log.INFO, null, null, "onPageFinished url = $url")
				}
				
				if (hasError) {
					return
				}
				
				if (!busy.get()) {
					if (Logger.isLoggable(Log.INFO, null)) {
						Logger.log(
							Log.INFO,
							null,
							null,
							"Clipping will not continue processing as it stops."
						)
					}
					return
				}
				
				mHandler.postDelayed(UiActionRunnable(this@WebViewClipper, 0), 2000 /* ms */
				)
			}
			
			override fun onPageStarted(
				view: WebView?,
				url: String?,
				favicon: Bitmap?
			) {
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(Log.INFO, null, null, "onPageStarted")
				}
				hasError = false
				
				super.onPageStarted(view, url, favicon)
			}
			
			override fun onReceivedError(
				view: WebView?,
				request: WebResourceRequest?,
				error: WebResourceError?
			) {
				super.onReceivedError(view, request, error)
				
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(
						Log.INFO,
						null,
						null,
						if (Build.VERSION.SDK_INT >= 23)
							"onReceivedError reason:" +
									error?.errorCode +
									", description: " +
									error?.description +
									", error:" +
									error +
									", request:" +
									request?.url
						else "onReceivedError :" + error
					)
				}
				
				// Same error filter as the first constructor's client.
				if (Build.VERSION.SDK_INT >= 23) {
					error?.let {
						if ((
									it.errorCode == -6 || // ERROR_CONNECT
									it.errorCode == -1 || // ERROR_UNKNOWN
									it.errorCode == -10 || // ERROR_UNSUPPORTED_SCHEME
									it.errorCode == -2 || // ERROR_HOST_LOOKUP
									it.errorCode == -11   // ERROR_FAILED_SSL_HANDSHAKE
									)
						) {
							return
						}
					}
				}
				
				
				if (request?.isForMainFrame == false) {
					return
				}
				hasError = true
				postError(ClipError.HTTP_ERROR)
			}
			
			override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
				return url != null && !url.startsWith("http")
			}
		})
	}
	
	/**
	 * Asks the page script to start its own DOM-change timer, then polls every 500 ms on the main
	 * thread, each tick reading bodyLastModified through checkDomChangeComplete. The subscription
	 * sits both in disposables and in domChangeDisposable, so either dispose or cleanUp stops it.
	 */
	internal fun startDomChangeTimer() {
		evaluateScript("startDOMChangeTimer()", null)

		disposables.add(
			Observable
				.interval(500 /* ms */, TimeUnit.MILLISECONDS)
				.timeInterval()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe {
					checkDomChangeComplete()
				}
				.also { domChangeDisposable = it }
		)
	}

	/**
	 * Reads the page's bodyLastModified value and hands the JavaScript result string to
	 * DomChangeCallback.
	 */
	internal fun checkDomChangeComplete() {
		if (Logger.isLoggable(Log.INFO, null)) {
			Logger.log(Log.INFO, null, null, "checkIfDOMChangeComplete start")
		}
		evaluateScript("bodyLastModified", DomChangeCallback(this))
	}

	/**
	 * Prefixes the script with the page's extension object, so "bodyLastModified" runs as
	 * extension.bodyLastModified; a null completion sends no callback, and a result arrives as a
	 * JSON-encoded string.
	 */
	private fun evaluateScript(script: String, completion: ((String?) -> Unit)?) {
		evaluateJavascript(
			"extension.${script}",
			completion?.let { ValueCallback<String>(it) }
		)
	}

	/**
	 * Runs a clip function through a javascript: URL and feeds its return value to
	 * JsBridge.clipDone: "clipArticle()" becomes
	 * javascript:(YXJSBridge.clipDone(extension.clipArticle()));. The result therefore comes back
	 * on the bridge, not through a ValueCallback.
	 */
	private fun runClipScript(expression: String) {
		loadUrl("javascript:(YXJSBridge.clipDone(extension.${expression}));")
	}

	/**
	 * Stamps startTime and runs the script for clipMode; a mode outside 1 to 4 runs nothing, so no
	 * clipDone arrives for it.
	 */
	internal fun startClipping() {
		if (Logger.isLoggable(Log.INFO, null)) {
			Logger.log(Log.INFO, null, null, "start clipping... mClipMode = $clipMode")
		}
		startTime = System.currentTimeMillis()
		when (clipMode) {
			1 -> runClipScript("clipFullPage()")
			2 -> runClipScript("clipArticle()")
			3 -> runClipScript("clipSelection()")
			4 -> runClipScript("clipDocumentURL()")
		}
	}

	/**
	 * Runs the full-page clip whatever clipMode holds.
	 */
	internal fun clipFullPage() {
		runClipScript("clipFullPage()")
	}

	/**
	 * Sends the full serialized document to JsBridge.setSourceCode, which passes it with baseUrl
	 * to the stylesheet processor.
	 */
	internal fun fetchSource() {
		if (Logger.isLoggable(Log.INFO, null)) {
			Logger.log(Log.INFO, null, null, "start fetching source")
		}
		loadUrl("javascript:(YXJSBridge.setSourceCode(document.documentElement.outerHTML));")
	}

	/**
	 * Treats null, empty and the literal "null" that evaluateJavascript yields for a JavaScript
	 * null as no frame. A found result is delivered later on mHandler, with busy cleared just
	 * before the completion runs; no result calls completion(null) at once on the caller's thread
	 * and leaves busy alone.
	 */
	internal fun handleFrameArticleResult(completion: (String?) -> Unit, result: String?) {
		if (Logger.isLoggable(Log.INFO, null)) {
			Logger.log(Log.INFO, null, null, "FindFrameArticleJavascript result is : $result")
		}
		if (!result.isNullOrEmpty() && result != "null") {
			if (Logger.isLoggable(Log.INFO, null)) {
				Logger.log(Log.INFO, null, null, "start redirecting")
			}
			mHandler.post {
				try {
					busy.set(false)
					completion(result)
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		} else {
			if (Logger.isLoggable(Log.INFO, null)) {
				Logger.log(Log.INFO, null, null, "no redirecting")
			}
			completion(null)
		}
	}

	/**
	 * Returns the configured iframe source whose host matches the current page, if any.
	 */
	internal fun findIframeSource(): String? {
		// The table is loaded once into the companion cache and shared by every clipper; later
		// calls skip config entirely.
		var sources = iframeSources
		if (sources == null) {
			val config = ConfigManager.getInstance().getValue("clip_iframe_sources", "")
			if (Logger.isLoggable(Log.INFO, null)) {
				Logger.log(Log.INFO, null, null, "riframeSources apollo value: $config")
			}
			// An empty config value uses the two built-in host entries, as does a value Gson
			// cannot parse.
			if (config.isNullOrEmpty()) {
				sources = arrayOf(
					ClipframeSourcesInfo("www.baidu.com", "https://mbd.baidu.com/newspage/data"),
					ClipframeSourcesInfo("m.baidu.com", "https://mbd.baidu.com/newspage/data")
				)
				iframeSources = sources
			} else {
				sources = try {
					Gson().fromJson(config, Array<ClipframeSourcesInfo>::class.java)
				} catch (e: Exception) {
					e.printStackTrace()
					arrayOf(
						ClipframeSourcesInfo("www.baidu.com", "https://mbd.baidu.com/newspage/data"),
						ClipframeSourcesInfo("m.baidu.com", "https://mbd.baidu.com/newspage/data")
					)
				}
				iframeSources = sources
			}
		}
		try {
			// Prefers the WebView's current URL, falling back to the startClip base URL.
			val currentUrl = url ?: baseUrl
			if (currentUrl != null) {
				// A malformed URL throws here and ends in the catch, giving null.
				val pageUrl = URL(currentUrl)
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(Log.INFO, null, null, "current host is : " + pageUrl.host)
				}
				if (sources != null) {
					for (source in sources) {
						if (Logger.isLoggable(Log.INFO, null)) {
							Logger.log(Log.INFO, null, null, "iframeSource.host is : " + source.host)
						}
						// Hosts must match exactly and the first match wins, so a page on m.host
						// does not match an entry for host.
						if (source.host == pageUrl.host) {
							if (Logger.isLoggable(Log.INFO, null)) {
								Logger.log(
									Log.INFO,
									null,
									null,
									"found match, iframeSource.host=" + source.host + ", url.host=" + pageUrl.host
								)
							}
							return source.iFrameSrc
						}
					}
				}
			}
		} catch (e: Exception) {
			Logger.log(Log.ERROR, null, e, null)
		}
		return null
	}

	private fun resolveBaseUrl(urlString: String): String {
		if (Logger.isLoggable(Log.INFO, null)) {
			Logger.log(Log.INFO, null, null, "getBaseUrl, urlString=$urlString")
		}
		val uri = URL(urlString)
		val paths = uri.path.split("/")
		return if (paths.size > 1) {
			"${uri.protocol}://${uri.host}/${paths[1]}"
		} else {
			"${uri.protocol}://${uri.host}"
		}
	}
	
	/**
	 * Returns 1 when the load starts, 2 when the network is unreachable (the error is also
	 * reported on handler), and 3 when a clip is already running or setup throws. The handler,
	 * iframeSrc and retried are reset first, before either check.
	 */
	fun startClip(url: String, handler: Handler, mode: Int, baseUrl: String? = null): Int {
		try {
			iframeSrc = null
			this.mHandler = handler
			this.retried = false
			if (DisplayUtils.isNetworkUnreachable(context)) {
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(
						Log.INFO,
						null,
						null,
						"unable to clip as the network is unavailable"
					)
				}
				this.mHandler.post {
					reportError(ClipError.NETWORK_UNAVAILABLE)
				}
				return 2
			}
			// Only the caller that flips busy from false to true gets to load; the rest fall
			// through to return 3 without touching busy.
			if (busy.compareAndSet(false, true)) {
				clipMode = mode
				this.baseUrl = baseUrl ?: resolveBaseUrl(url)
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(
						Log.INFO,
						null,
						null,
						"clipping base url is ${this.baseUrl}, url is $url"
					)
				}

				// Loading leads to onPageFinished, which carries the clip on while busy stays set.
				loadUrl(url)

				return 1
			}

			if (Logger.isLoggable(Log.INFO, null)) {
				Logger.log(
					Log.INFO,
					null,
					null,
					"unable to clip as the previous clipping is not finished."
				)
			}
		} catch (e: java.lang.Exception) {
			Logger.log(Log.ERROR, null, e, null)
			// Releases the guard so a failed start does not lock out later clips.
			busy.set(false)
		}

		return 3
	}

	/**
	 * Moves error delivery onto mHandler; reportError then clears busy.
	 */
	private fun postError(error: ClipError) {
		mHandler.post {
			reportError(error)
		}
	}
	
	/**
	 * busy is cleared in finally, so it is released even when the delegate throws.
	 */
	private fun reportError(error: ClipError) {
		try {
			try {
				delegate?.onClipError(error, pageTitle)
			} catch (e: Exception) {
				throw IllegalStateException({ e }.toString())
			}
		} finally {
			busy.set(false)
		}
	}
	
	enum class ClipError {
		NETWORK_UNAVAILABLE, CSP_VIOLATE, JAVASCRIPT_ERROR, HTTP_ERROR
	}
	
	/**
	 * Methods here are called by page scripts as YXJSBridge on a WebView background thread, so
	 * those that hand off results post to mHandler. Most return strings for the clipper script,
	 * each falling back to a built-in default when ConfigManager has no value.
	 */
	inner class JsBridge {
		
		@JavascriptInterface
		fun resize(height: Float) {
		}
		
		@JavascriptInterface
		fun notifyDocReady() {
			if (Logger.isLoggable(Log.INFO, null)) {
				Logger.log(Log.INFO, null, null, "document ready.")
			}
		}
		
		/**
		 * Parses the script's JSON into a ClipBean and either delivers it or retries once. A
		 * result is accepted if a retry already ran, content is non-empty, or the mode is not 2;
		 * so an empty article in mode 2 sets retried and posts ClipperStartRunnable, and the
		 * second result is accepted even if still empty. Every exit clears busy and startTime in
		 * finally, the retry path included.
		 */
		@JavascriptInterface
		fun clipDone(result: String) {
			if (Logger.isLoggable(Log.INFO, null)) {
				Logger.log(Log.INFO, null, null, "clipDone execute result html is  $result")
			}
			
			try {
				val clipBean = Gson().fromJson(result, ClipBean::class.java)
				if (retried || !TextUtils.isEmpty(clipBean.content) || clipMode != 2) {

					val now = System.currentTimeMillis()
					val clipDuration = now - startTime
					val title = pageTitle

					// The page title fills an empty clip title; a null or empty page title leaves
					// it empty.
					if (clipBean.title.isEmpty() && title != null && title.isNotEmpty()) {
						clipBean.title = title
					}

					// Duration is logged in seconds to two places: 3456 ms shows as 3.46.
					if (Logger.isLoggable(Log.INFO, null)) {
						Logger.log(
							Log.INFO,
							null,
							null,
							"finish clipping article [" + clipBean.title + ", " + clipBean.baseURL + "]" +
									", images:" + clipBean.imageSources?.size +
									", it costs " + String.format("%.2f", clipDuration / 1000f) +
									" seconds"
						)
					}

					// Delivery runs on mHandler, off the bridge thread.
					mHandler.post(ClipNotifyRunnable(this@WebViewClipper, clipBean))
				} else {
					retried = true
					if (Logger.isLoggable(Log.INFO, null)) {
						Logger.log(
							Log.INFO,
							null,
							null,
							"retry SmartClip using FullPage mode"
						)
					}
					mHandler.post(ClipperStartRunnable(this@WebViewClipper))
				}
			} catch (e: Exception) {
				if (Logger.isLoggable(Log.ERROR, null)) {
					Logger.log(Log.ERROR, null, null, "clipDone fail reason is ${e.message}")
				}
				throw IllegalStateException({ e }.toString())
			} finally {
				busy.set(false)
				startTime = 0
			}
		}
		
		/**
		 * Lets the script ask ClipperUtil.shouldClipToPelteLio about the current baseUrl.
		 */
		@JavascriptInterface
		fun ignoreYXStyle(): Boolean {
			val ignored = ClipperUtil.shouldClipToPelteLio(baseUrl)
			if (Logger.isLoggable(Log.INFO, null)) {
				Logger.log(
					Log.INFO,
					null,
					null,
					"ignoreYXStyle:$ignored baseUrl:$baseUrl"
				)
			}
			return ignored
		}

		@JavascriptInterface
		fun eliminateBackgroundColor(): Boolean {
			return true
		}

		@JavascriptInterface
		fun platform(): Int {
			return 0
		}

		@JavascriptInterface
		fun log(info: String?) {
			if (info != null && Logger.isLoggable(Log.INFO, null)) {
				Logger.log(Log.INFO, null, null, info)
			}
		}

		@JavascriptInterface
		fun setSourceCode(sourceCode: String) {
			observer.processRemoteStyleSheets(sourceCode, baseUrl)
		}

		@JavascriptInterface
		fun articleIframeSrc(): String? {
			return iframeSrc
		}

		/**
		 * Default is a pipe-separated list of alternatives sent as one string; a configured value
		 * replaces it whole.
		 */
		@JavascriptInterface
		fun positivePattern(): String {
			return ConfigManager.getInstance().getValue(
				"positivePattern",
				"article|body|content|entry|hentry|main|page|pagination|post|text|blog|story|page-content|js_article|weibo-main|rich_media_content"
			)
		}

		@JavascriptInterface
		fun positiveForZhihuPattern(): String {
			return ConfigManager.getInstance().getValue(
				"positiveForZhihuPattern",
				"PostItem-content"
			)
		}
		
		@JavascriptInterface
		fun negativePattern(): String {
			return ConfigManager.getInstance().getValue(
				"negativePattern",
				"combx|comment|com-|contact|foot|footer|footnote|masthead|media|meta|outbrain|promo|related|scroll|shoutbox|sidebar|sponsor|shopping|tags|tool|widget"
			)
		}

		@JavascriptInterface
		fun unlikelyCandidatesPattern(): String {
			return ConfigManager.getInstance().getValue(
				"unlikelyCandidatesPattern",
				"combx|comment|community|disqus|extra|foot|header|menu|remark|rss|shoutbox|sidebar|sponsor|ad-break|agegate|pagination|pager|popup|tweet|twitter|vjs-modal|weui-desktop|weui-dialog|wx_profile_card|weibo-top|js_album_keep_read|VipRecommendCard|Recommendations-List|MobilePostItem-Description|rich_media_tool|profile|weui-half-screen-dialog"
			)
		}

		@JavascriptInterface
		fun okMaybeItsACandidatePattern(): String {
			return ConfigManager.getInstance().getValue(
				"okMaybeItsACandidatePattern",
				"and|article|body|column|main|shadow|js_article|htmlbox|page-content|weibo-main|en-note|img-content|Post-Main-Mobile|rich_media_area_primary|rich_media_content"
			)
		}

		@JavascriptInterface
		fun okMaybeItsACandidateForZhihuPattern(): String {
			return ConfigManager.getInstance().getValue(
				"okMaybeItsACandidateForZhihuPattern",
				"QuestionHeader-richContentGrowth|QuestionHeader-content|PinContentItem-wrap"
			)
		}

		@JavascriptInterface
		fun unlikelyCandidatesForZhihuPattern(): String {
			return ConfigManager.getInstance().getValue(
				"unlikelyCandidatesForZhihuPattern",
				"HotQuestionsItem-contain|AnswersNavWrapper|Club-PostComments-Wrapper|PinOIABanner-warpper"
			)
		}

		/**
		 * These JSON defaults are passed as raw strings; the bridge neither parses nor checks
		 * them, so a malformed config value reaches the script unchanged.
		 */
		@JavascriptInterface
		fun otherXhsLikeImageGalleryClass(): String {
			return ConfigManager.getInstance().getValue(
				"otherXhsLikeImageGalleryClass",
				"[{\"host\":\"mp.weixin.qq.com\", \"class\":\".img_swiper_area\"}]"
			)
		}

		@JavascriptInterface
		fun otherXhsLikeContentContainerClass(): String {
			return ConfigManager.getInstance().getValue(
				"otherXhsLikeContentContainerClass",
				"[{\"host\": \"mp.weixin.qq.com\", \"class\": \".rich_media_area\", " +
						"\"id\": \"js_content_container\"}]"
			)
		}

		@JavascriptInterface
		fun weChatPlaceHolderPattern(): String {
			return ConfigManager.getInstance().getValue(
				"weChatPlaceHolderPattern",
				"js_img_placeholder|wx_widget_placeholder"
			)
		}

		@JavascriptInterface
		fun nodeReservePattern(): String {
			return ConfigManager.getInstance().getValue(
				"nodeReservePattern",
				"rich_pages|wxw-img|rich|article"
			)
		}

		@JavascriptInterface
		fun weChatImagePattern(): String {
			return ConfigManager.getInstance().getValue(
				"weChatImagePattern",
				"rich_pages|wxw-img"
			)
		}

		@JavascriptInterface
		fun xiaohongshuContentContainerClass(): String {
			return ConfigManager.getInstance().getValue(
				"xiaohongshuContentContainerClass",
				".content-container"
			)
		}

		@JavascriptInterface
		fun xlsWebSiteCharacters(): String {
			return ConfigManager.getInstance().getValue(
				"xlsWebSiteCharacters",
				"{\"root\":\".share_content_page\", \"level1\": \".share_content_page_bd\"," +
						"\"classes\":[\".img_swiper_area\", \".rich_media_area_primary\"]}"
			)
		}

		@JavascriptInterface
		fun wechatImageAttributes(): String {
			return ConfigManager.getInstance().getValue(
				"wechatImageAttributes",
			"[\"data-ratio\", \"data-src\", \"data-type\", \"data-w\", \"data-index\", " +
						"\"data-origin-display\"]"
			)
		}

		@JavascriptInterface
		fun xiaohongshuImageGalleryClass(): String {
			return ConfigManager.getInstance().getValue(
				"xiaohongshuImageGalleryClass",
				".image-gallery-container"
			)
		}

		@JavascriptInterface
		fun xiaohongshuTitlePattern(): String {
			return ConfigManager.getInstance().getValue(
				"xiaohongshuTitlePattern",
				".reds-text.fs18.fw500.title"
			)
		}

		/**
		 * Fixed values, not read from config.
		 */
		@JavascriptInterface
		fun coverWidth(): Int {
			return 252
		}

		@JavascriptInterface
		fun coverHeight(): Int {
			return 189
		}
		
	}
	
	/**
	 * iframeSources is filled by the first findIframeSource call and nothing in this class clears
	 * it, so config changes apply only in a new process.
	 */
	companion object {
		
		private var iframeSources:Array<ClipframeSourcesInfo>?=null

		const val DEFAULT_VALUE = 0
	}
	
	/**
	 * Receives the BooleanCallback result. On false, YXUtility.min.js is evaluated first and
	 * YXDOMClipper.min.js only in its completion, so the clipper script runs after the utility
	 * one; a failure in the first is logged and loading continues, and ClipErrorHandler receives
	 * the second script's outcome.
	 */
	override fun onResult(result: Boolean) {
		if (!result) {
			val assets = Evernote.getAppContext().assets
			evaluateJavaScriptFileStream(assets, "yxdomclipper/YXUtility.min.js", null) { _, error ->
				if (error != null) {
					Logger.log(Log.ERROR, null, error, null)
				}
				evaluateJavaScriptFileStream(
					Evernote.getAppContext().assets,
					"yxdomclipper/YXDOMClipper.min.js",
					null,
					ClipErrorHandler(this)
				)
			}
		} else {
			// Goes straight to the delegate with an empty title, bypassing reportError. busy is
			// cleared first so a later clip can start.
			busy.set(false)
			delegate?.onClipError(ClipError.HTTP_ERROR, "")
		}
	}
	
	/**
	 * Ends the clipper's web work ahead of dispose: the DOM-change timer, loading, the JS bridge
	 * and the delegate. The WebView is destroyed, so this clipper cannot clip again.
	 */
	fun cleanUp() {
		// Stops only the DOM-change timer; the stylesheet processor stays in disposables until
		// dispose.
		domChangeDisposable?.dispose()
		delegate = null
		stopLoading()
		removeJavascriptInterface("YXJSBridge")
		destroy()
	}

	/**
	 * Releases the processor and every DOM-change timer but leaves the WebView alive; cleanUp is
	 * what destroys it.
	 */
	override fun dispose() {
		disposables.dispose()
	}
	
	override fun isDisposed(): Boolean {
		return disposables.isDisposed
	}
}
