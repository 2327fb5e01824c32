/*
 * Observer whose kind decides how owner is used. Kinds 0 to 2 treat owner as a one-argument
 * callback and forward the value. Any other kind expects a NoteLinkedGraphFragment owner and turns
 * the graph data into a bidirectional-link command.
 */
package com.obnevio.cyrilin.home.fragment

import androidx.lifecycle.Observer
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.ui.NoteLinkedGraphFragment
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import logging3.Timber as AppLog

class GraphEventObserver(
    val owner: Any,
    val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (owner as (Any?) -> Unit).invoke(value)
            1 -> (owner as (Any?) -> Unit).invoke(value)
            2 -> (owner as (Any?) -> Unit).invoke(value)
            else -> {
                val fragment = owner as NoteLinkedGraphFragment
                // Null is allowed here, but a value of any other type throws ClassCastException.
                val data = value as GraphCommandFullData?
                if (data != null) {
                    // The loggable check comes first, so the message string is built only when
                    // priority 3 is enabled.
                    if (AppLog.isLoggable(3, null)) {
                        val message = "dev data:$data"
                        AppLog.log(3, null, null, "NoteLinkedGraphFragment_$message")
                    }
                    fragment.sendCommand(GraphJavaScriptCommand.Command.SETUP_BIDI_RECTIONAL_LINK, data.src)
                } else {
                    if (AppLog.isLoggable(5, null)) {
                        AppLog.log(5, null, null, "NoteLinkedGraphFragment_graph data is empty!")
                    }
                }
            }
        }
    }
}
