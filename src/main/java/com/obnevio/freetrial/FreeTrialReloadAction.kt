/*
 * Callback that restarts payment on the fragment when invoked.
 */
package com.obnevio.freetrial

internal class FreeTrialReloadAction(private val fragment: FreeTrialFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.beginPayment()
    }
}
