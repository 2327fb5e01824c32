/*
 * Function object that, when invoked, finishes the quick-connect activity it holds.
 */
package com.obnevio.cyrilin.scan.activity

class FinishActivityAction(private val activity: CyriLinQuickConnectActivity) :
    () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
