/*
 * Lets the user pick a date and, optionally, a time, and hands the result back to the caller as an
 * activity result. A caller launches it through startForResult or createIntent with starting
 * millis, a time-included flag and a request code. onCreate reads these values, and the request
 * code decides which widgets and titles are shown. The picker listeners receive the activity, and
 * the companion exposes its private calendar, change flag and date text. Confirm returns whatever
 * the shared `calendar` holds with the time flag, clear returns -1, and back cancels.
 */
package com.obnevio.task.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import androidx.fragment.app.Fragment

import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.task.util.getPickedDateTime

import kotlinx.android.synthetic.main.activity_task_date_pick.*

import java.text.SimpleDateFormat
import java.util.Calendar

class DateTimePickerActivity : EvernoteFragmentActivity() {

    /**
     * Request code from the launching intent; it picks the widget layout in onCreate and gates the
     * auto-time and noon rules in the companion.
     */
    private var requestCode: Int = 0
    /**
     * Holds the value returned on confirm; it is created lazily at the current time and moved to
     * the initial millis only when those are positive, so a zero or negative start leaves it at
     * now.
     */
    private val calendar: Calendar by lazy { Calendar.getInstance() }
    /**
     * Cleared after the first auto-fill in onTimeSwitchChanged, so the suggested time is applied
     * at most once per activity instance.
     */
    private var autoTimeNeeded: Boolean = true
    private var timeIncluded: Boolean = true
    private var initialMillis: Long = 0L
    /**
     * Time flag as passed in; it is kept apart from timeIncluded so the auto-fill only runs when
     * the caller started without a time.
     */
    private var initialTimeIncluded: Boolean = true
    private var hasChanged: Boolean = false

    /**
     * Formats with a pattern taken from string resources, in the default locale; called from
     * onCreate and through setDateFromMillis.
     */
    private fun setDateText(millis: Long) {
        tv_task_select_date.text =
            SimpleDateFormat(getString(R.string.task_time_format_with_year)).format(millis)
    }

    override fun isPinLockable() = true

    /**
     * Both the back button and system back return RESULT_CANCELED with no extras, unlike clear,
     * which returns RESULT_OK.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ff2a333c))
        // Must come before every synthetic view reference below, since those resolve against this
        // layout.
        setContentView(R.layout.activity_task_date_pick)
        initialMillis = getPickedDateTime(intent)
        requestCode = intent.getIntExtra(GET_TIME_REQUEST_CODE,0)
        initialTimeIncluded = intent.getBooleanExtra(TASK_TIME_INCLUDE,true)
        timeIncluded = initialTimeIncluded
        hasChanged = false
        // Each branch only changes visibility and text, and views a branch does not touch keep the
        // layout's defaults; for example 24004 hides the switch and time picker but leaves the
        // clear button as laid out.
        when (requestCode) {
            29009 -> {
                ll_calendar_layout.visibility = View.VISIBLE
                calendarView.visibility = View.VISIBLE
                switch_enable_date.visibility = View.GONE
                btn_clear.visibility = View.VISIBLE
                btn_clear.text = getString(R.string.task_setup_clear_reminder)
                tv_title.text = getString(R.string.schedule_remind_time_title)
            }
            21001, 30010 -> {
                // 30010 shares the 21001 branch but hides the calendar, which leaves only the time
                // controls.
                ll_calendar_layout.visibility = if (requestCode != 30010) View.VISIBLE else View.GONE
                calendarView.visibility = if (requestCode != 30010) View.VISIBLE else View.GONE
                switch_enable_date.visibility = View.GONE
                btn_clear.visibility = View.VISIBLE
                btn_clear.text = getString(R.string.task_setup_clear_reminder)
                tv_title.text = getString(R.string.task_setup_title_custom_remind)
            }
            23003 -> {
                switch_enable_date.visibility = View.VISIBLE
                // The check is set here before the listener is attached below, so
                // onTimeSwitchChanged does not fire during setup.
                switch_enable_date.isChecked = timeIncluded
                fl_task_select_time.visibility = if (timeIncluded) View.VISIBLE else View.GONE
                hour_pick.visibility = if (timeIncluded) View.VISIBLE else View.GONE
                btn_clear.visibility = View.VISIBLE
                btn_clear.text = getString(R.string.task_setup_clear_time)
                tv_title.text = getString(R.string.task_setup_label_time)
            }
            24004 -> {
                switch_enable_date.visibility = View.GONE
                hour_pick.visibility = View.GONE
                fl_task_select_time.visibility = View.GONE
                tv_title.text = getString(R.string.task_setup_title_custom_end)
            }
            26006 -> {
                switch_enable_date.visibility = View.GONE
                hour_pick.visibility = if (timeIncluded) View.VISIBLE else View.GONE
                fl_task_select_time.visibility = if (timeIncluded) View.VISIBLE else View.GONE
                tv_title.text = getString(R.string.schedule_select_start_time)
            }
            27007 -> {
                switch_enable_date.visibility = View.GONE
                hour_pick.visibility = if (timeIncluded) View.VISIBLE else View.GONE
                fl_task_select_time.visibility = if (timeIncluded) View.VISIBLE else View.GONE
                tv_title.text = getString(R.string.schedule_select_end_time)
            }
            28008 -> {
                ll_calendar_layout.visibility = View.GONE
                calendarView.visibility = View.GONE
                switch_enable_date.visibility = View.GONE
                btn_clear.visibility = View.VISIBLE
                btn_clear.text = getString(R.string.task_setup_clear_reminder)
                tv_title.text = getString(R.string.schedule_remind_time_title)
            }
            else -> {
                // Only the switch state is set here; the time views keep their layout visibility.
                switch_enable_date.isChecked = this.timeIncluded
                tv_title.text = getString(R.string.task_setup_title)

            }
        }
        btn_back.setOnClickListener { onBackPressed() }
        btn_clear.setOnClickListener { onClearClicked(this, it) }
        btn_commit.setOnClickListener { onConfirmClicked(this, it) }
        // Kept separate from `calendar`; it seeds the calendar view, the year and day listeners
        // and the hour picker, and stays at the current time when initialMillis is not positive.
        val initialCalendar = Calendar.getInstance()
        if (initialMillis > 0) {
            initialCalendar.timeInMillis = initialMillis
            this.calendar.timeInMillis = initialMillis
            setDateText(initialMillis)
        }
        calendarView.setOnYearClickListener(
            YearPickListener(
                this,
                initialCalendar
            )
        )
        calendarView.setOnSelectedListener(DayClickListener(this, initialCalendar))
        calendarView.setCurrentDate(
            initialCalendar.get(Calendar.YEAR),
            initialCalendar.get(Calendar.MONTH),
            initialCalendar.get(Calendar.DAY_OF_MONTH)
        )
        hour_pick.setHourStyle(1)
        hour_pick.setOnSelectListener(HourPickListener(this))
        hour_pick.setTimeFromCalendar(initialCalendar)
        // Registered last so the programmatic isChecked assignments above do not trigger it.
        switch_enable_date.setOnCheckedChangeListener { btn, isCheck ->
            onTimeSwitchChanged(this, btn, isCheck)
        }
    }

    companion object {

        /**
         * Takes the activity explicitly and reaches its private members through with(); on every
         * toggle it shows or hides the time views and records the flag.
         */
        fun onTimeSwitchChanged(this_: DateTimePickerActivity, btn: CompoundButton, isCheck: Boolean) {
            with(this_) {
                fl_task_select_time.visibility = if (isCheck) View.VISIBLE else View.GONE
                hour_pick.visibility = if (isCheck) View.VISIBLE else View.GONE
                timeIncluded = isCheck
                // Runs only for 23003, only when switching on, only when the caller started
                // without a time, and only once.
                if (autoTimeNeeded && isCheck && !initialTimeIncluded && requestCode == 23003) {
                    val systemTime = Calendar.getInstance()
                    val systemMinute = systemTime.get(Calendar.MINUTE)
                    val systemHour = systemTime.get(Calendar.HOUR_OF_DAY)
                    // Round the current time up to the next half hour (capped at 23:30)
                    val newTime = when {
                        // Worked examples: 14:47 gives 15:00, 14:10 gives 14:30, 14:30 stays as it
                        // is, and 23:45 gives 23:30 instead of 24:00.
                        systemMinute == 0 || systemMinute == 30 -> Pair(systemHour, systemMinute)
                        systemMinute < 30 -> Pair(systemHour, 30)
                        systemHour == 23 -> Pair(23, 30)
                        else -> Pair(systemHour + 1, 0)
                    }
                    // Copies the date from `calendar` so only the picker's shown time changes;
                    // `calendar` itself is not written here.
                    val displayCalendar = Calendar.getInstance()
                    displayCalendar.timeInMillis = calendar.timeInMillis
                    displayCalendar.set(Calendar.HOUR_OF_DAY, newTime.first)
                    displayCalendar.set(Calendar.MINUTE, newTime.second)
                    hour_pick.setTimeFromCalendar(displayCalendar)
                    autoTimeNeeded = false
                }
            }
        }

        fun onConfirmClicked(this_: DateTimePickerActivity, view:View) {
            // Seconds and milliseconds are zeroed so the returned value falls on a whole minute.
            this_.calendar.set(Calendar.MILLISECOND, 0)
            this_.calendar.set(Calendar.SECOND, 0)
            // For 23003, a date without a time comes back at noon, so any hour on the chosen day
            // becomes 12:00:00.000 that day.
            if (this_.requestCode == 23003 && !this_.timeIncluded) {
                this_.calendar.set(Calendar.HOUR_OF_DAY, 12)
                this_.calendar.set(Calendar.MINUTE, 0)
            }

            val finalTime = this_.calendar.timeInMillis
            val intent = Intent()
            // Same key that createIntent uses for the input millis.
            intent.putExtra("EXTRA_DATE_TIME_PICK", finalTime)
            intent.putExtra(TASK_TIME_INCLUDE, this_.timeIncluded)
            this_.setResult(Activity.RESULT_OK, intent)
            this_.finish()
        }

        fun onClearClicked(this_: DateTimePickerActivity, view: View) {
            val intent = Intent()
            // -1 marks a cleared value under the same key that confirm uses; the time flag is
            // still sent.
            intent.putExtra("EXTRA_DATE_TIME_PICK", -1L)
            intent.putExtra(TASK_TIME_INCLUDE, this_.timeIncluded)
            this_.setResult(Activity.RESULT_OK, intent)
            this_.finish()
        }

        /**
         * These accessors let code outside the class read and write private state through an
         * instance passed in.
         */
        fun getCalendar(this_: DateTimePickerActivity): Calendar = this_.calendar

        fun getHasChanged(this_: DateTimePickerActivity) = this_.hasChanged

        fun setHasChanged(this_: DateTimePickerActivity, hasChanged: Boolean) {
            this_.hasChanged = hasChanged
        }

        fun setDateFromMillis(this_: DateTimePickerActivity, millis: Long) {
            this_.setDateText(millis)
        }


        const val GET_TIME_REQUEST_CODE = "EXTRA_DATA_REQUEST_CODE"

        const val TASK_TIME_INCLUDE = "TASK_TIME_INCLUDE"

        /**
         * Bundles the start millis under the result key, plus the time flag and request code under
         * the keys onCreate reads.
         */
        fun createIntent(context: Context, millis: Long, isTimeIncluded: Boolean, requestCode: Int): Intent {
            return Intent(context, DateTimePickerActivity::class.java).apply {
                putExtra(TASK_TIME_INCLUDE, isTimeIncluded)
                putExtra("EXTRA_DATE_TIME_PICK", millis)
                putExtra(GET_TIME_REQUEST_CODE, requestCode)
            }
        }

        /**
         * The request code is both stored as an extra and used as the activity request code, so
         * the same number picks the layout and comes back with the result.
         */
        @JvmStatic
        fun startForResult(fragment: Fragment, millis: Long, isTimeIncluded: Boolean, requestCode: Int) {
            val context = fragment.requireContext()
            fragment.startActivityForResult(createIntent(context, millis, isTimeIncluded, requestCode), requestCode)
        }
    }
}
