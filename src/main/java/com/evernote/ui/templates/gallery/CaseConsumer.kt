/*
 * Adapts a Kotlin function into an RxJava Consumer. Each accepted value, null included, goes
 * straight to that function, whatever caseId holds.
 */
package com.evernote.ui.templates.gallery

import io.reactivex.functions.Consumer

class CaseConsumer(val function: (Any?) -> Unit, val caseId: Int) : Consumer<Any?> {
    override fun accept(t: Any?) {
        when (caseId) {
            0 -> function.invoke(t)
            1 -> function.invoke(t)
            2 -> function.invoke(t)
            3 -> function.invoke(t)
            4 -> function.invoke(t)
            5 -> function.invoke(t)
            6 -> function.invoke(t)
            else -> function.invoke(t)
        }
    }
}
