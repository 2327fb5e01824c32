/*
 * Paywall callback that stores each result it receives in a shared BooleanRef, overwriting the
 * previous value.
 */
package com.evernote.task.thirdparty

import com.evernote.task.paywall.PayWallChecker
import kotlin.jvm.internal.Ref

class PaywallHitFlagOnNote(val hitFlag: Ref.BooleanRef) :
    PayWallChecker.PayWallCallback {
    override fun onResult(result: Boolean) {
        hitFlag.element = result
    }
}
