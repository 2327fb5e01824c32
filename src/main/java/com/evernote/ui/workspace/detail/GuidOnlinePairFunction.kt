/*
 * Pairs two untyped stream values as (guid, online) by casting them to String and Boolean.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

object GuidOnlinePairFunction : BiFunction<Any?, Any?, Pair<String, Boolean>> {
    /**
     * The argument order matters: the first source must emit Strings and the second Booleans, or
     * the cast throws ClassCastException.
     */
    override fun apply(t1: Any?, t2: Any?): Pair<String, Boolean> = Pair(t1 as String, t2 as Boolean)

}
