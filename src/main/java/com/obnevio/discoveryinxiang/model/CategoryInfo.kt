/*
 * Gson-parsed category whose showReminder flag combines its reminder fields with a per-user stored
 * preference.
 */
package com.obnevio.discoveryinxiang.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.evernote.AppPreferences
import com.evernote.util.AccountUtils
import com.google.gson.annotations.SerializedName

@Keep
data class CategoryInfo(@SerializedName("id") val id: Int,
                        @SerializedName("name") val name: String,
                        @SerializedName("reminderStatus") val reminderStatus: Int,
                        @SerializedName("reminderStartTime") val reminderStartTime: String) {
    var hasTrace = false
    val showReminder: Boolean
        get() {
            val pre = AppPreferences.getStringValue("${AccountUtils.accountManager().getAccount().getUserId()}_$id", "")
            val days = (System.currentTimeMillis() - reminderStartTime.toLong()) / (1000 * 60 * 60 * 24)
            // Requires status 1, then either no stored value and at most 30 whole days since the
            // start (45 days fails), or a stored value that differs from reminderStartTime;
            // reminderStartTime must parse as a Long.
            return reminderStatus == 1 && ((days <= 30 && TextUtils.isEmpty(pre))
                    || (!TextUtils.isEmpty(pre) && !TextUtils.equals(pre, reminderStartTime)))
        }
}
