/*
 * Top-level helpers for review notifications: a date key builder, a check of whether the app may
 * post notifications, and a dialog that shows that state and can open this app's system details
 * page.
 */
package com.obnevio.noteReview.notifaction

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.obnevio.noteReview.ui.NotificationSettingDialog
import java.util.Calendar

fun formatDateKey(calendar: Calendar): String {
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    // The month stays zero-based here, so January gives a key such as "year_0_day".
    return "${year}_${month}_${day}"
}

fun isNotificationEnabled(context: Context): Boolean {
    return NotificationManagerCompat.from(context).areNotificationsEnabled()
}

fun showSettingsDialog(context: Context, onDismiss: () -> Unit) {
    NotificationSettingDialog(
        context,
        isNotificationEnabled(context),
        {
            val intent = Intent()
            // NEW_TASK lets startActivity work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package" URI selects this app's own details page.
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        },
        {
            onDismiss.invoke()
        }
    ).show()
}
