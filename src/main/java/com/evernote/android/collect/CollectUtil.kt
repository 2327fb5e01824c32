package com.evernote.android.collect

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date texts shown under a reviewed note (widgets and the review page): the day as year/month/day,
 * in the default locale and time zone.
 */
object CollectUtil {

    private const val COMMON_DATE_PATTERN = "yyyy/MM/dd"

    @JvmStatic
    fun formatDate(timeInMillis: Long): String =
        SimpleDateFormat(COMMON_DATE_PATTERN, Locale.getDefault()).format(Date(timeInMillis))
}

/**
 * This time (ms) as the common date text, e.g. 2021/03/05.
 */
fun Long.asCommonDateTBallFreeString(): String = CollectUtil.formatDate(this)
