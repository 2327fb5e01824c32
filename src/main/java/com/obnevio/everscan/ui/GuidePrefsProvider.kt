/*
 * On each call, returns the private SharedPreferences file for the guide dialog. The file name
 * includes the userId of the account that is current at call time, not at construction, so each
 * account keeps separate values.
 */
package com.obnevio.everscan.ui

import android.content.Context
import android.content.SharedPreferences
import com.evernote.util.AccountUtils

internal class GuidePrefsProvider(private val context: Context) : () -> SharedPreferences {

    override fun invoke(): SharedPreferences {
        return context.getSharedPreferences(
            "ever_scan_guide_dialog_${AccountUtils.accountManager().account.userId}", Context.MODE_PRIVATE
        )
    }
}
