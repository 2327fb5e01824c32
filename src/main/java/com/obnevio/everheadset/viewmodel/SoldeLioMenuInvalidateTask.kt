/*
 * Runnable that, when run, has the fragment's host activity rebuild its options menu; it does
 * nothing once the fragment is detached.
 */
package com.obnevio.everheadset.viewmodel

import android.app.Activity
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment

internal class SoldeLioMenuInvalidateTask(private val fragment: SoldeLioTranslateFragment) : Runnable {
    override fun run() {
        val activity: Activity? = fragment.activity
        activity?.invalidateOptionsMenu()
    }
}
