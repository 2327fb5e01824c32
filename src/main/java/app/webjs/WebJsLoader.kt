/*
 * Loads a script from the app's assets on an IO thread, removes its line comments and line breaks,
 * and caches the result by file name. Then, on the main thread, it applies the optional transform
 * and runs the code in the WebView. Load errors and the evaluation result both go to the optional
 * callback.
 */
package app.webjs

import android.content.res.AssetManager
import android.util.LruCache
import android.webkit.WebView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object WebJsLoader {

    /**
     * LruCache counts entries here, because sizeOf is not overridden, so the limit is 1024*1024*20
     * entries rather than bytes.
     */
    private val cache = LruCache<String, String>(1024 * 1024 * 20)

    /**
     * builtin js load.
     */
    fun loadJavaScript(
        webView: WebView,
        assetManager: AssetManager,
        javaScriptFileName: String,
        transform: ((String) -> String)?,
        callback: ((String?, Throwable?) -> Unit)?
    ): Disposable {
        return Single.create<String> {
            var inputStream: InputStream? = null
            try {
                val cached = synchronized(cache) {
                    cache.get(javaScriptFileName)
                }
                if (cached != null) {
                    it.onSuccess(cached)
                    return@create
                }
                inputStream = assetManager.open(javaScriptFileName)
                // Lines are trimmed and joined with no separator, so the script must not depend on
                // line breaks. Lines starting with // are dropped, and other lines are cut at
                // their first "// ": "a = 1; // x" becomes "a = 1;".
                val code = buildString {
                    InputStreamReader(inputStream).buffered().forEachLine { l ->
                        val line = l.trim { it <= ' ' }
                        if (!line.startsWith("//")) {
                            if (line.contains("// ")) {
                                val commentIndex = line.indexOf("// ")
                                append(line.substring(0, commentIndex))
                            } else {
                                append(line)
                            }
                        }
                    }
                }
                // The cache stores the text before transform is applied, so transform runs again
                // on every call, cached or not.
                synchronized(cache) {
                    cache.put(javaScriptFileName, code)
                }
                it.onSuccess(code)
            } catch (error: IOException) {
                it.onError(error)
            } finally {
                inputStream?.close()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val code = transform?.invoke(it) ?: it
                webView.evaluateJavascript(code) { result ->
                    callback?.invoke(result, null)
                }
            }, {
                callback?.invoke(null, it)
            })
    }
}
