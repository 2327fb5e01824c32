/*
 * Paywall callback that records each result in a shared BooleanRef, so a later result replaces an
 * earlier one.
 */
package com.evernote.task.thirdparty

import com.evernote.task.paywall.PayWallChecker
import kotlin.jvm.internal.Ref

class PaywallHitFlagOnShow(val hitFlag: Ref.BooleanRef) :
    PayWallChecker.PayWallCallback {
    override fun onResult(result: Boolean) {
        hitFlag.element = result
    }
}
