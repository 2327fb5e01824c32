/*
 * Standalone helpers for opening a URI, dp-to-pixel conversion, dialog-id grouping, rethrowing
 * fatal JVM errors, a paid-level check, and timestamped error logging to Logcat plus MirrorLogger.
 * They share no state, and the file name set here is the class that Java callers see.
 */
@file:JvmName("SharingUtilsKt")

package com.evernote.android.permission.sharing

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import app.image.ServiceLevel
import logging.MirrorLogger
import com.evernote.ui.BetterFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import java.text.SimpleDateFormat
import java.util.Date

fun openUri(context: Context, uri: String, newDocument: Boolean, linkifyFlags: Int): Boolean {
    var didOpen = false
    val newDocument2: Boolean
    // If bit value 2 is set in linkifyFlags, the new-task flag is never added, whatever
    // newDocument says.
    if ((linkifyFlags and 2) == 0) {
        newDocument2 = newDocument
    } else {
        newDocument2 = false
    }
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(uri)
        if (newDocument2) {
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Only ActivityNotFoundException is caught, and in that case the result stays false.
        context.startActivity(intent)
        didOpen = true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
    return didOpen
}

fun dpToPx(number: Number): Int {
    // The number is truncated to Int before scaling: at density 2.75, 10 gives 27.5, which is
    // stored as 27, and 1.5 counts as 1.
    val value: Int = number.toInt()
    return (value * Resources.getSystem().displayMetrics.density).toInt()
}
fun dpToFloat(number: Number): Float {
    // This also truncates to Int first, so 3.9f is converted as 3.
    return DisplayUtils.dpToPx(number.toInt()).toFloat()
}

/** The receiver forms that callers write (10.dpToPx, 10.dpToPx(), 3f.dpToFloat()): the same conversions. */
val Number.dpToPx: Int get() = dpToPx(this)

/**
 * JvmName avoids a Java signature clash with the top-level function of the same shape, and the
 * same holds for dpToFloat.
 */
@JvmName("numberDpToPx")
fun Number.dpToPx(): Int = dpToPx(this)

@JvmName("numberDpToFloat")
fun Number.dpToFloat(): Float = dpToFloat(this)
fun isSameGroup(lhsDialogId: Int, rhsDialogId: Int) : Boolean {
    // Ids 150 and 224 both divide to 2 and match, while 74 and 75 give 0 and 1.
    return lhsDialogId / 75 == rhsDialogId / 75
}

fun isSameFragmentGroup(dialogId: Int, fragment: BetterFragment<*>?) : Boolean {
    return fragment != null && isSameGroup(dialogId, fragment.dialogId)
}

fun rethrowFatal(error: Throwable?) {
    // Null and every other throwable return silently.
    if ((error is VirtualMachineError) || (error is ThreadDeath) || (error is LinkageError)) {
        throw (error!!)
    }
}

fun hasPaidFeatures(): Boolean {
    // Any Throwable, fatal ones included, yields false.
    return try {
        if (!AccountUtils.accountManager().hasAccount()) {
            return false
        }
        val carInfo = AccountUtils.accountManager().account.info()
        // True if any of the three levels exceeds BASIC.
        carInfo.serviceLevel.value > ServiceLevel.BASIC.value
                || carInfo.peanutsLevel.value > ServiceLevel.BASIC.value
                || carInfo.aiLevel.value > ServiceLevel.BASIC.value
    } catch (e: Throwable) {
        false
    }
}

fun logError(log_tag: String, log_msg: String) {
    val builder = StringBuilder()

    val time_context = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date())

    // The line format is timestamp, tab, tag in angle brackets, tab, message, tab, newline.
    builder.append(time_context).append("\t")
        .append("< ").append(log_tag).append(" >").append("\t")
        .append(log_msg).append("\t")

    builder.append("\n")

    Log.e(log_tag, builder.toString())
    // The same text also goes to MirrorLogger's MIRROR sink.
    MirrorLogger.log(MirrorLogger.MIRROR, builder.toString())
}

/*
* 同 logError
* */
fun logErrorMirror(log_tag: String,log_msg: String) {
    // Same line and targets as logError.
    val builder=StringBuilder()

    val time_context = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date())

    builder.append(time_context).append("\t")
            .append("< ").append(log_tag).append(" >").append("\t")
            .append(log_msg).append("\t")

    builder.append("\n")

    Log.e(log_tag, builder.toString())
    MirrorLogger.log(MirrorLogger.MIRROR, builder.toString());

}

/*
输出到filesink log
*
* */
public fun logErrorToFileSink(log_tag: String, log_msg: String) {
    val builder = StringBuilder()

    val time_context = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date())

    builder.append(time_context).append("\t")
            .append("< ").append(log_tag).append(" >").append("\t")
            .append(log_msg).append("\t")

    builder.append("\n")

    Log.e(log_tag, builder.toString())
    // Here the copy goes to FILE_SINK, not MIRROR.
    MirrorLogger.log(MirrorLogger.FILE_SINK, builder.toString())
}
