/*
 * RxJava Consumer whose kind picks the handler: 0 through 8 call target as a function with each
 * item, any other kind hands target and item to SmartTagUtil.onTagsSaved.
 */
package com.evernote.client

import com.evernote.ui.tags.SmartTagUtil
import io.reactivex.functions.Consumer

class ConsumerAdapter(private val target:Any?, private val kind: Int):Consumer<Any?> {
    override fun accept(t: Any?) {
        @Suppress("UNCHECKED_CAST")
        when(kind){
            0, 1, 2, 3, 4, 5, 6, 7, 8->(target as (Any?) -> Any?).invoke(t)
            else -> SmartTagUtil.onTagsSaved(target as SmartTagUtil, t as Boolean?)
        }
    }
}
