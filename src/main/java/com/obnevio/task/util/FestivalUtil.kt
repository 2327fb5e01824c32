package com.obnevio.task.util

import com.obnevio.task.calendar.helper.FestivalDbHelper
import java.util.Locale

/**
 * The holiday calendar: the festivals that FestivalViewModel fetches per year and stores in festival_table
 * (name, festival date, rest days, make-up workdays), held in memory. Loaded on first use; refresh() reloads
 * it after a sync has stored new rows. Dates are kept as yyyyMMdd, the form RDATE/EXDATE lists take.
 */
object FestivalUtil {

    class Festivals(
        val names: Map<String, String>,
        val holidays: Set<String>,
        val workDays: Set<String>
    )

    @Volatile
    private var festivals: Festivals? = null

    @JvmStatic
    fun refresh() {
        festivals = load()
    }

    @JvmStatic
    fun festivals(): Festivals = festivals ?: load().also { festivals = it }

    /** month as Calendar.MONTH (0-based). */
    @JvmStatic
    fun dateKey(year: Int, month: Int, day: Int): String =
        String.format(Locale.US, "%04d%02d%02d", year, month + 1, day)

    private fun normalize(date: String): String = date.filter { it.isDigit() }

    private fun load(): Festivals {
        val names = HashMap<String, String>()
        val holidays = HashSet<String>()
        val workDays = HashSet<String>()
        FestivalDbHelper().queryAll().forEach { festival ->
            if (festival.festivalDate.isNotEmpty()) {
                names[normalize(festival.festivalDate)] = festival.festivalName
            }
            festival.holidays.mapTo(holidays) { normalize(it) }
            festival.workDays.mapTo(workDays) { normalize(it) }
        }
        return Festivals(names, holidays, workDays)
    }
}
