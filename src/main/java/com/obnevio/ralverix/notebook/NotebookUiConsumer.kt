/*
 * Reactive consumer that refreshes notebook screens with query results and picks the screen by
 * type. Type 0 fills a content fragment's name and time labels from a single bean. Any other type
 * takes a notebook list and, on the selector fragment's UI thread, lets the OTA flag choose
 * between an update check, clearing the flag, or normal data loading.
 */
package com.obnevio.ralverix.notebook

import android.text.TextUtils
import android.widget.TextView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.util.PenTimeUtils as TimeFormatter
import io.reactivex.functions.Consumer as Consumer

/**
 * 笔记本UI刷新
 */
class NotebookUiConsumer(private val target: EvernoteFragment, private val type: Int) :
    Consumer<Any> {
    override fun accept(data: Any?) {
        // Type 0 needs an RalveRixNotebookContentFragment and an RalveRixNoteBookBean. Any other
        // type needs the selector fragment and a list. A mismatch throws ClassCastException.
        when (type) {
            0 -> (target as RalveRixNotebookContentFragment).run {
                val itemData = data as RalveRixNoteBookBean
                target.rootView.findViewById<TextView>(R.id.ralverix_content_name)
                    .text = itemData.name
                // An empty updateTimestamp shows a blank label. Otherwise the string is parsed as
                // a Long, so a non-numeric value throws NumberFormatException.
                target.rootView.findViewById<TextView>(R.id.ralverix_content_time)
                    .text =
                    if (TextUtils.isEmpty(itemData.updateTimestamp)) "" else TimeFormatter.formatTimestamp(
                        itemData.updateTimestamp.toLong()
                    )
            }
            else ->
                (target as RalveRixNotebookSelectorFragment).run {
                    val list = data as ArrayList<RalveRixNoteBookBean?>
                    (mActivity as EvernoteFragmentActivity).runOnUiThread {
                        val otaFlag = RalveRixNotebookSelectorFragment.defaultOtaFlag
                        when {
                            otaFlag && !list.isNullOrEmpty() -> {// 先判断是否需要升级
                                checkOtaUpdate()
                            }

                            // While the OTA flag is set, a null or empty list only clears the flag
                            // and loads no data; initData runs only when the flag was already
                            // false.
                            otaFlag && list.isNullOrEmpty() -> {
                                RalveRixNotebookSelectorFragment.defaultOtaFlag = false // 重置ota标识
                            }
                            else -> {
                                initData()
                            }
                        }
                    }
                }
        }
    }
}
