package com.evernote.util

import android.text.format.DateUtils

/**
 * Whether this time (milliseconds since the epoch) falls on today's date, in the device's time zone.
 */
fun Long.isSameDay(): Boolean = DateUtils.isToday(this)
