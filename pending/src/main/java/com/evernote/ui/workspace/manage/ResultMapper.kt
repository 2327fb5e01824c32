package com.evernote.ui.workspace.manage

import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import fs.e0_2
import fs.w_2
import js.i_2

class ResultMapper(@JvmField val mapper: (Any?) -> Any?, @JvmField val kind: Int) :
        i_2<Any?, Any?> {

    override fun apply(it: Any?): Any? {
        return when (kind) {
            // Kind 0 casts to e0_2, 1 to w_2, anything else to GraphCommandFullData; a mismatch
            // throws.
            0 -> mapper.invoke(it) as e0_2<*>
            1 -> mapper.invoke(it) as w_2<*>
            else -> mapper.invoke(it) as GraphCommandFullData
        }
    }
}
