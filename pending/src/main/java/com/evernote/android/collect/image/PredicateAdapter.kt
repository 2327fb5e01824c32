package com.evernote.android.collect.image

import js.j_2

class PredicateAdapter(val app: (Any?) -> Any?) : j_2<Any?> {
    override fun test(t: Any?): Boolean {
        // Throws if app returns null or anything other than a Boolean.
        return app.invoke(t) as Boolean
    }
}
