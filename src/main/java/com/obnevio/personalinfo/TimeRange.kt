/*
 * Pairs each time range with the integer sent as timeRange and a string resource label.
 */
package com.obnevio.personalinfo

import androidx.annotation.StringRes
import com.obnevio.R

enum class TimeRange(val value: Int, @StringRes val label: Int) {
    LAST_7_DAYS(1, R.string.personal_info_last_7_days),
    LAST_1_MONTH(2, R.string.personal_info_last_1_month),
    LAST_1_YEAR(3, R.string.personal_info_last_1_year);

    companion object
}
