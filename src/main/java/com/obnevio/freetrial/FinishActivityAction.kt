/*
 * Finishes the given FreeTrialActivity each time this function object is invoked.
 */
package com.obnevio.freetrial

internal class FinishActivityAction(private val activity: FreeTrialActivity) :
    () -> Unit {

    override fun invoke() {
        activity.finish()
    }
}
