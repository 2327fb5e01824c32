/*
 * Routes a click to one of five actions chosen by the integer type, casting the two untyped
 * arguments to what that action needs. Types 0, 2 and 3 close a dialog and open the system
 * location settings from an activity. Type 1 passes a list and the clicked view to a CheckDialog,
 * and any other value goes to the vocabulary card adapter's header handler.
 */
package com.obnevio.everheadset.helper

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.everheadset.ui.dialog.CheckDialog
import com.obnevio.cyrilin.scan.activity.CyriLinScanningActivity
import com.obnevio.everreccard.ui.EverRecCardDeviceActivity
import com.obnevio.everscan.bean.VocabularyCardDictionaryDetail
import com.obnevio.everscan.ui.card.VocabularyCardDictionaryDetailAdapter

/**
 * Both arguments are cast only when a click arrives, so a mismatch between type and the argument
 * classes fails with ClassCastException at click time, not at construction.
 */
class ActionClickListener(private val arg1: Any, private val arg2: Any, private val type: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val dialog = arg1 as AlertDialog
                val activity = arg2 as Activity
                dialog.dismiss()
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (arg2 as CheckDialog).onPositiveClick(arg1 as List<Nothing>,
                    v)
            }
            2 -> {
                val dialog = arg1 as AlertDialog
                val activity = arg2 as CyriLinScanningActivity
                dialog.dismiss()
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            3 -> {
                val dialog = arg1 as AlertDialog
                val activity = arg2 as EverRecCardDeviceActivity
                dialog.dismiss()
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }

            else -> {
                // Every type outside 0 to 3, negatives included, lands here, with arg1 as the
                // adapter and arg2 as the header.
                VocabularyCardDictionaryDetailAdapter.onHeaderClicked(
                    this.arg1 as VocabularyCardDictionaryDetailAdapter,
                    this.arg2 as VocabularyCardDictionaryDetail.Header,
                    v
                )
            }
        }
    }

}
