package com.evernote.ui.templates.gallery

import js.f_2

class MultiCaseConsumer(val function: (Any?) -> Unit, val caseId: Int) : f_2<Any?> {
    override fun accept(t: Any?) {
        // All branches, 0 to 8 and any other caseId, do the same thing: pass t unchanged to
        // function.
        when (caseId) {
            0 -> function.invoke(t)
            1 -> function.invoke(t)
            2 -> function.invoke(t)
            3 -> function.invoke(t)
            4 -> function.invoke(t)
            5 -> function.invoke(t)
            6 -> function.invoke(t)
            7 -> function.invoke(t)
            8 -> function.invoke(t)
            else -> function.invoke(t)
        }
    }
}
