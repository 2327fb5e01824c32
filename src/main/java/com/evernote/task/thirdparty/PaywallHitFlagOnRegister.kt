/*
 * Paywall callback that copies every result into the caller's BooleanRef, where the caller reads
 * the outcome.
 */
package com.evernote.task.thirdparty

import com.evernote.task.paywall.PayWallChecker
import kotlin.jvm.internal.Ref

class PaywallHitFlagOnRegister(val hitFlag: Ref.BooleanRef) :
    PayWallChecker.PayWallCallback {
    override fun onResult(result: Boolean) {
        hitFlag.element = result
    }
}
