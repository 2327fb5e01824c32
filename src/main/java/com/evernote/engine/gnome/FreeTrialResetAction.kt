/*
 * Stores result -1 with no data on the fragment, then finishes its activity.
 */
package com.evernote.engine.gnome

internal class FreeTrialResetAction(private val fragment: GnomeFreeTrialFragment) : () -> Unit {
    override fun invoke() = run {
        fragment.storeResult(-1, null)
        fragment.finishActivity()
    }
}
