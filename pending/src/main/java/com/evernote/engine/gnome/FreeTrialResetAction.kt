package com.evernote.engine.gnome

internal class FreeTrialResetAction(private val fragment: GnomeFreeTrialFragment) : () -> Unit {
    override fun invoke() = run {
        // -1 is Activity.RESULT_OK. It is forwarded before the activity finishes.
        GnomeFreeTrialFragment.forwardActivityResult(fragment, -1, null)
        GnomeFreeTrialFragment.finishActivity(fragment)
    }
}
