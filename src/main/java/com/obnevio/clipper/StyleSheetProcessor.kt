package com.obnevio.clipper

import android.os.Looper
import android.util.LruCache
import android.webkit.WebView
import com.evernote.Evernote
import com.evernote.task.paywall.StyleSheetUrlsSource
import com.obnevio.clipper.bean.CacheData
import com.obnevio.extensions.evaluateJavaScriptFileStream
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import okhttp3.OkHttpClient
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("JoinDeclarationAndAssignment")
class StyleSheetProcessor(
  private val webView: WebView,
  private val listener: BooleanCallback,
  private val cache: LruCache<String, CacheData<String>> = object : LruCache<String, CacheData<String>>(10 * 1024 * 1024) {
    override fun sizeOf(key: String, value: CacheData<String>): Int = value.data.length
  }
) : Disposable {

  private var pendingCount = 0

  private val lock = Any()

  private val processing: AtomicBoolean = AtomicBoolean(false)

  private val disposables: CompositeDisposable = CompositeDisposable()

  /**
   * process remote style sheet
   *
   * @param url      page url.
   * @param basePath the base path of the page.
   */
  fun processRemoteStyleSheets(url: String, basePath: String?) {
    if (!processing.compareAndSet(false, true)) {
      return
    }
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "Start processing remote style sheets.")
    }
    val invokeOnResult: (Set<String>) -> Unit = { result ->
      when {
        result.isEmpty() -> {
          if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "zero remote style sheet, finish handling remote style sheet...")
          }
          finishProcessing(error = false)
        }
        else -> {
          for (src in result) {
            var fixedUrl = src
            when {
              fixedUrl.startsWith("://") -> {
                fixedUrl = "http$fixedUrl"
              }
              fixedUrl.startsWith("//") -> {
                fixedUrl = "http:$fixedUrl"
              }
              !fixedUrl.startsWith("http") -> {
                if (basePath != null) {
                  fixedUrl = "$basePath/$fixedUrl"
                }
              }
            }
            fetchRemoteStyleSheet(fixedUrl)
          }
        }
      }
    }
    val disposable = Single.create(StyleSheetUrlsSource(url))
      .subscribeOn(Schedulers.computation())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(Consumer(invokeOnResult), Consumer(StyleSheetErrorHandler(this)))
    disposables.add(disposable)
  }

  /**
   * Goes through the @import statements in the css content.
   *
   * @param content css content.
   * @param url     the URL.
   * @return the css content with the collected url addresses
   */
  fun findImportUrls(content: String, url: String?): Pair<String, Array<String>> {
    val styleSheets = arrayListOf<String>()
    val regex = "@import[^;\\'\\\"\\(]*[\\'\\\"\\(]+([^\\'\\\"\\\\);]+)[\\'\\\"\\\\)]*;".toRegex(RegexOption.IGNORE_CASE)
    regex.findAll(content).forEach { matchResult ->
      if (matchResult.groups.size <= 0) {
        return@forEach
      }
    }

    return content to styleSheets.toTypedArray()
  }

  internal fun finishProcessing(error: Boolean) {
    if (!processing.get()) {
      return
    }
    //更新队列总和
    setPendingCount(getPendingCount() - 1)
    if (getPendingCount() > 0 && !error) {
      return
    }
    //一次加载完成
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "did finish process remote style sheets.")
    }
    listener.onResult(error)
    //置为初始化状态
    processing.set(false)
    setPendingCount(0)
  }

  /**
   * 获取缓存的cache
   */
  internal fun getCache(): LruCache<String, CacheData<String>> {
    return cache
  }

  /**
   * this lock object for the cache that is a {@link LruCache}.
   */
  internal fun getLock(): Any {
    return lock
  }

  private fun getPendingCount(): Int {
    assert(Looper.myLooper() == Looper.getMainLooper())
    return pendingCount
  }

  /**
   * fetch remote style sheet
   *
   * @param url the style sheet.
   */
  internal fun fetchRemoteStyleSheet(url: String) {
    if (!processing.get()) {
      return
    }
    setPendingCount(getPendingCount() + 1)
    val cacheData: CacheData<String>?
    synchronized(lock) {
      cacheData = cache.get(url)
    }
    // try to read style sheet from cache.
    cacheData?.let {
      if (it.expiration > System.currentTimeMillis()) {
        if (Logger.isLoggable(4, null)) {
          Logger.log(4, null, null, "the remote style {$url} is cached, so read it from cache")
        }
        replaceRemoteStyleSheet(it.data, url)
        return
      }
    }
    // drop the cached style sheet.
    cacheData?.let {
      synchronized(lock) {
        cache.remove(url)
      }
    }
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "fetching remote stylesheet: $url")
    }
    val single = Single.create(RemoteStyleSheetFetcher(url, OkHttpClient()))
    val disposable = single.subscribeOn(Schedulers.io())
      // the body is read here on the io thread, so the callback on the main thread reads no socket
      .map { response -> response.use { it.newBuilder().body(it.peekBody(Long.MAX_VALUE)).build() } }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(Consumer(CacheFillCallback(this, url)), Consumer(StyleSheetErrorHandler(this)))
    disposables.add(disposable)
  }

  /**
   * replace remote style sheet by javascript to local style sheet.
   *
   * @param styleSheetString the remote style sheet content.
   * @param url              the remote style url.
   */
  internal fun replaceRemoteStyleSheet(styleSheetString: String, url: String) {
    var finalString = styleSheetString.replace("\n", "")
    // strip the css comments
    finalString = Regex("\\/\\*.*?\\*\\/", RegexOption.DOT_MATCHES_ALL).replace(finalString, "").replace("\"", "\\\"")
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "replace remote style sheet: $url")
    }
    webView.evaluateJavaScriptFileStream(Evernote.getAppContext().assets, "replaceRemoteStyleSheet.js", ScriptTemplate(url, finalString)) { _, error ->
      if (error != null) {
        Logger.log(6, null, error, null)
      }
      finishProcessing(error != null)
    }
  }

  private fun setPendingCount(pendingCount: Int) {
    assert(Looper.myLooper() == Looper.getMainLooper())
    this.pendingCount = pendingCount
  }

  override fun dispose() = disposables.dispose()

  override fun isDisposed(): Boolean = disposables.isDisposed
}
