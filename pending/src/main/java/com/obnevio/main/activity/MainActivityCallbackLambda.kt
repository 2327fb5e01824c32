/*
 * Wraps MainActivity's EverBuds permission check as a no-argument callback.
 */
package com.obnevio.main.activity

class MainActivityCallbackLambda(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.checkEverBudsPermissions()
    }
}
