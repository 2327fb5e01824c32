/*
 * Loads JavaScript from assets, strips comments, joins the lines and runs the result in a WebView.
 * loadJavaScriptFile serves from a shared cache or reads and caches the asset, reporting through a
 * SingleEmitter. evaluateJavaScriptFileStream runs that load on the io scheduler, switches to the
 * main thread, applies the optional transform, then evaluates the script and reports the result or
 * error to completion.
 */
package com.obnevio.extensions

import android.content.res.AssetManager
import android.util.LruCache
import android.webkit.WebView
import io.reactivex.Single
import io.reactivex.SingleEmitter
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

const val NONE_FLAG = 0
/**
 * sizeOf is not overridden, so each entry counts as 1 and the bound is 20,971,520 scripts, not
 * bytes.
 */
private val scriptCache = LruCache<String, String>(1024 * 1024 * 20)

fun loadJavaScriptFile(
    assetManager: AssetManager,
    javaScriptFileName: String,
    emitter: SingleEmitter<String>
) {
    var `is`: InputStream? = null
    try {
        // Lookup and put lock the same cache object, but two concurrent misses for one name may
        // both read the asset; the later put wins.
        val cacheJs = synchronized(scriptCache) {
            scriptCache[javaScriptFileName]
        }
        if (cacheJs != null) {
            emitter.onSuccess(cacheJs)
            return
        }
        `is` = assetManager.open(javaScriptFileName)
        val reader = BufferedReader(InputStreamReader(`is`), 8192)
        var line: String?
        val script = StringBuilder()

        while (reader.readLine().also { line = it } != null) {
            // Trimming every char at or below a space also drops tabs and control characters.
            var lineTrim = line!!.trim { it <= ' ' }

            if (lineTrim.startsWith("//")) {
                continue
            }

            // For example, "var a = 1; // x" becomes "var a = 1; ".
            if (lineTrim.contains("// ")) {
                val z = lineTrim.indexOf("// ")
                lineTrim = lineTrim.substring(0, z)
            }

            // Lines are appended with no separator.
            script.append(lineTrim)
        }
        val s = script.toString()
        synchronized(scriptCache) {
            scriptCache.put(javaScriptFileName, s)
        }

        emitter.onSuccess(s)
    } catch (e: IOException) {
        emitter.onError(e)
    } finally {
        // Stays null on a cache hit; otherwise the stream is closed whether reading succeeded or
        // failed.
        `is`?.close()
    }
}

fun WebView.evaluateJavaScriptFileStream(
    assetManager: AssetManager,
    javaScriptFileName: String,
    onJavaScriptFileLoaded: ((String) -> String)? = null,
    completion: ((String?, Throwable?) -> Unit)?
): Disposable {
    return Single.create<String> {
        loadJavaScriptFile(assetManager, javaScriptFileName, it)
    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({

            // A non-null transform's return value replaces the script entirely.
            val scriptContent = onJavaScriptFileLoaded?.invoke(it) ?: it
            evaluateJavascript(
                scriptContent
            ) { result -> completion?.invoke(result, null) }
        }, {
            completion?.invoke(null, it)
        })
}
