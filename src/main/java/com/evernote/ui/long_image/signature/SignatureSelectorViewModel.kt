/*
 * Holds the on/off state of four signature items and the display text for each. On creation it
 * fills the nickname, subscribes to a note count stream and turns the registration time into whole
 * months for a duration text. The creation time text stays empty until loadCreateTime is called
 * with a note guid. The note count subscription is disposed in onCleared.
 */
package com.evernote.ui.long_image.signature

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.utils.QuickNoteHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import logging3.Timber as AppLog

class SignatureSelectorViewModel(application: Application) : AndroidViewModel(
    application
) {

    /**
     * Defaults: nickname and registration duration on, creation time and note count off.
     */
    val nicknameEnabled = MutableLiveData(true)
    val createTimeEnabled = MutableLiveData(false)
    val registerDurationEnabled = MutableLiveData(true)
    val noteCountEnabled = MutableLiveData(false)

    // Any switch change clears the summary
    val summary = MediatorLiveData<String>().apply {
        // MediatorLiveData only listens to its sources while it has an active observer, so changes
        // made while it has none do not clear it.
        addSource(nicknameEnabled) { value = "" }
        addSource(createTimeEnabled) { value = "" }
        addSource(registerDurationEnabled) { value = "" }
        addSource(noteCountEnabled) { value = "" }
    }

    val signatureText = MutableLiveData<String>("")
    val createTimeText = MutableLiveData<String>("")
    val useDurationText = MutableLiveData<String>("")
    val noteCountText = MutableLiveData<String>("")
    var noteCount = 0

    private val noteCountSubscription: io.reactivex.disposables.Disposable

    init {
        signatureText.value = UserInfoManager.getInstance().nickname
        // Setting LiveData.value requires the main thread, so emissions must arrive there.
        noteCountSubscription = QuickNoteHelper.observeNoteCount()
                .subscribe({
                    noteCount = it
                    noteCountText.value = getApplication<Application>().getString(
                        R.string.preview_long_image_note_count, it
                    )
                }, {
                    AppLog.log(6, null, it, null)
                })
        val registerTimeMillis = UserInfoManager.getInstance().registerTime
        val nowMillis = System.currentTimeMillis()
        val registerTime = Calendar.getInstance()
        registerTime.time = Date(registerTimeMillis)
        val nowCalendar = Calendar.getInstance()
        nowCalendar.time = Date(nowMillis)
        // A registration time later than now, for example from clock skew, counts as 0 months.
        val months = if (registerTime.after(nowCalendar)) {
            0
        } else {
            val year: Int = nowCalendar[Calendar.YEAR] - registerTime[Calendar.YEAR]
            val month: Int = nowCalendar[Calendar.MONTH] - registerTime[Calendar.MONTH]
            val day: Int = nowCalendar[Calendar.DAY_OF_MONTH] - registerTime[Calendar.DAY_OF_MONTH]
            // Counts whole elapsed months. Example: registered March 20, 2020, now January 10,
            // 2021, gives year 1, month -2, day -10. A negative month drops the year to 0. A
            // negative day gives (-2+12-1)%12 = 9, so the total is 9 months.
            val finalMonth = (year + (if (month < 0 || month == 0 && day < 0) -1 else 0)) * 12 + (if (day < 0) month + 12 - 1 else month + 12) % 12
            abs(finalMonth)
        }
        val registerDurationText: String = when {
            // Both 0 and 1 month display as 1 month.
            months <= 1 -> {
                getApplication<Application>().getString(
                    R.string.preview_long_image_use_ever_note_month, 1
                )
            }
            // Below 12 months, so months % 12 is just months.
            months / 12 == 0 -> { // < 1y
                getApplication<Application>().getString(
                    R.string.preview_long_image_use_ever_note_month, months % 12
                )
            }
            // Whole years only, for example 24 months displays as 2 years.
            months % 12 == 0 -> {
                getApplication<Application>().getString(
                    R.string.preview_long_image_use_ever_note_year, months / 12
                )
            }
            else -> {
                // For example, 14 months displays as 1 year and 2 months.
                getApplication<Application>().getString(
                    R.string.preview_long_image_use_ever_note_year_month, months / 12, months % 12
                )
            }
        }
        useDurationText.value = registerDurationText
    }

    /**
     * Looks up whether the note is linked and passes that flag with the guid to get the creation
     * time. The time is formatted with a pattern from a string resource in the default locale.
     */
    fun loadCreateTime(noteGuid: String) {
        val noteHelper = AccountUtils.accountManager().getAccount().noteHelper()
        createTimeText.value = getApplication<Application>().getString(
            R.string.preview_long_image_create_time_desc,
            SimpleDateFormat(
                getApplication<Application>().getString(R.string.preview_long_image_create_time_date), Locale.getDefault()
            )
            .format(noteHelper.getCreateTime(noteGuid, noteHelper.isLinkedNote(noteGuid)))
        )
    }

    override fun onCleared() {
        // Stops the stream from writing to this model's LiveData after it is cleared.
        noteCountSubscription.dispose()
        super.onCleared()
    }
}
