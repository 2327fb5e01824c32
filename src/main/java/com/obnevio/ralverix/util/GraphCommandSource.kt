/*
 * Supplies values to an RxJava Observable, with the integer type choosing the work. Type 0 replays
 * a pen session's dots onto a DrawView and emits that view. Any other type filters graph commands
 * by title and emits their JSON together with the bean. The three untyped constructor values are
 * cast to what the chosen branch needs, so a caller must pass matching objects or the cast throws
 * inside subscribe.
 */
package com.obnevio.ralverix.util

import com.google.gson.Gson
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import app.jalnolix.filter.filterByTitle

class GraphCommandSource(val data: Any?, val target: Any?, val extra: Any?, val type: Int) : io.reactivex.ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Any>) {
        when (type) {
            0 -> {
                val ocrSessionBean = data as PenDotSession
                val drawView = target as DrawView
                // Optional per-dot hook, called with each dot just before it is rendered.
                val printFun = extra as ((RalveRixDotData) -> Unit)?
                ocrSessionBean.dotData.forEachIndexed { i, pagedDotItem ->
                    printFun?.invoke(pagedDotItem)
                    PenDotRenderer.renderDot(pagedDotItem, i, ocrSessionBean.processBean, drawView)
                }
                // This branch emits the view but does not complete the emitter.
                emitter.onNext(drawView)
            }
            else -> {
                val remoteData = data as GraphCommandBean?
                val text = target as String
                // A null title is passed on as an empty string.
                val ifTitle = extra as String?
                val screenGraphCommands: GraphCommandBean = remoteData?.let {
                    filterByTitle(text, it, ifTitle ?: "")
                } ?: GraphCommandBean()
                val json = Gson().toJson(screenGraphCommands)
                emitter.onNext(GraphCommandFullData(json, screenGraphCommands, false))
                emitter.onComplete()
            }
        }
    }

}
