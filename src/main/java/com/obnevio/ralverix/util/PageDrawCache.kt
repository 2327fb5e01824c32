/*
 * Draws a pen session's page onto a DrawView and then hands the view to a finish callback. The
 * cached path reuses a page bitmap from memory or disk when the page file exists. Otherwise it
 * replays the dots on the io scheduler, delivers the view on the main thread, and captures it so
 * PageCacheWriter can store it. The uncached path replays the dots through GraphCommandSource type
 * 0 and passes the result to DrawFinishCallback, without capturing the view.
 */
package com.obnevio.ralverix.util

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.evernote.util.ViewUtil2
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.DrawView
import io.reactivex.internal.operators.observable.ObservableCreate
import logging3.Timber as AppLogger
import java.io.File

/**
 * 从缓存中绘制
 */
fun drawPageWithCache(
    view: DrawView,
    drawParam: PenDotSession,
    drawFinish: (DrawView) -> Unit,
    dotCallback: ((RalveRixDotData) -> Unit)? = null
) {
    val pageFilePath = with(PageCacheManager) { drawParam.getPageFilePath() }
    // A page counts as cached only when its file exists on disk. The in-memory cache is checked
    // first by the session key, and the file is decoded only on a miss.
    if (File(pageFilePath).exists()) {
        runCatching {
            PageBitmapCache.getInstance().get(drawParam.buildKey())
                    ?: BitmapFactory.decodeFile(with(PageCacheManager) { drawParam.getPageFilePath() })
        }.onFailure {
            AppLogger.e(it) { "get cache onFailure ${drawParam.buildKey()}" }
        }.getOrNull().apply {
            view.setBackgroundDrawable(BitmapDrawable(this))
        }
        // On a cache hit, drawFinish runs at once on the caller's thread, with no rendering.
        drawFinish(view)
    } else {
        // A session with no dots finishes straight away and leaves nothing to cache.
        if (drawParam.dotData.isEmpty()) {
            drawFinish(view)
            return
        }

        val source = io.reactivex.ObservableOnSubscribe<DrawView> { emitter ->
            drawParam.dotData.forEachIndexed { i, pagedDotItem ->
                dotCallback?.invoke(pagedDotItem)
                PenDotRenderer.renderDot(pagedDotItem, i, drawParam.processBean, view)
            }
            emitter.onNext(view)
        }
        val wrapped = ObservableCreate(source)

        val safeOneTimeT = io.reactivex.plugins.RxJavaPlugins.onAssembly(wrapped)
        safeOneTimeT.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { drawView: DrawView ->
                    drawView.post {
                        runCatching {
                            ViewUtil2.captureView(drawView)?.let {
                                // The captured view and the session go to the database's async
                                // query, and the result is not observed.
                                RalveRixNotebookDatabase.asyncQuery(PageCacheWriter(it, drawParam)).subscribe()
                            }
                        }.onFailure {
                            AppLogger.e(it) { "cache page onFailure:${drawParam.buildKey()}" }
                        }
                    }
                    drawFinish.invoke(drawView)
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
            )

    }
}

/**
 * 直接绘制
 */
fun drawPageWithoutCache(view: DrawView,
                         drawParam: PenDotSession,
                         drawFinish: (DrawView) -> Unit,
                         dotCallback: ((RalveRixDotData) -> Unit)? = null) {
    // With no dots, the view is finished unchanged on the calling thread.
    if (drawParam.dotData.isEmpty()) {
        drawFinish(view)
    } else {
        // Type 0 makes GraphCommandSource render the session's dots onto this view.
        val source = GraphCommandSource(drawParam, view, null, 0)
        val wrapped = ObservableCreate(source)
        val safeOneTimeT = io.reactivex.plugins.RxJavaPlugins.onAssembly(wrapped)
        val finishCallback = DrawFinishCallback(drawFinish, view, drawParam)
        safeOneTimeT.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { finishCallback.invoke(it as DrawView) }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }
}
