/*
 * Handles the notebook data request that is made when a pick-list page has no local dots. It
 * flattens the nested dot strings into one list, stores it on the page and asks the pick adapter
 * to load it. A request failure or any parse error only hides the loading text.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import com.alibaba.fastjson.JSON
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookDataBean
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.view.holder.RalveRixNoteBookPickHolder
import app.net.callback.ResponseHandler as Callback

class NoteBookDotsCallback(
    private val page: RalveRixNoteBookPageBean,
    private val adapter: RalveRixNoteBookPickAdapter,
    private val drawView: DrawView,
    private val holder: RalveRixNoteBookPickHolder,
) : Callback() {

    override fun onFailure(code: Int, errorInfo: String?) {
        holder.pageDrawView.tvProgress.visibility = View.GONE
    }

    override fun onSuccess(code: Int, result: String?) {
        try {
            val resultBean = JSON.parseObject(
                result,
                RalveRixNoteBookDataBean::class.java
            )
            val totalDots = arrayListOf<RalveRixDotData>()
            // Each inner entry carries its dots as a JSON string that is parsed into dot objects.
            // Null levels are skipped, so an empty response yields an empty list. For example,
            // entries holding 3 and 4 dots give 7 dots in entry order.
            resultBean.dots?.forEach {
                it.dots?.forEach {
                    val dotList = JSON.parseArray(it.dots, RalveRixDotData::class.java)
                    dotList?.let {
                        totalDots.addAll(it)
                    }
                }
            }
            page.mDotsBeanList = totalDots
            adapter.loadDots(drawView, holder, page)
        } catch (ignore: Throwable) {
            // 笔记本接口数据解析失败
            holder.pageDrawView.tvProgress.visibility = View.GONE
        }
    }
}
