/*
 * Lets the user build a custom repeat rule from an interval of 1 to 99, a unit of day, week or
 * month, a set of weekdays or month days, and two skip switches. The rule arrives in the intent as
 * a CustomRepeatValue, the picker, grid and switch listeners edit it in place, and back returns it
 * with RESULT_OK. The unit picker swaps the grid between no items, weekDays and monthDays and
 * seeds a selection. The adapter's callback then rewrites repeatValue.days from the selected items
 * and refreshes the frequency summary.
 */
package com.obnevio.task.task

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.engine.gnome.NavigationClickListener
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.task.task.adapter.FrequencyAdapter
import com.obnevio.task.task.model.CustomRepeatValue
import com.obnevio.task.task.model.TaskCustomRepeatItem
import com.obnevio.task.util.formatRepeatText
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TaskCustomRepeatActivity : EvernoteFragmentActivity() {

    /**
     * Assigned in onCreate before any listener is registered; every control writes straight into
     * this object rather than a copy.
     */
    private lateinit var repeatValue: CustomRepeatValue

    /**
     * Shown text of the interval picker, kept apart from repeatValue.interval so the period label
     * can be rebuilt from the picker strings.
     */
    private var intervalText = "1"
    private var periodUnitText = ""

    /**
     * Start of the weekDays list; the default weekday index computed in the unit listener assumes
     * Monday is position 1.
     */
    private val firstDayOfWeek: Int = Calendar.MONDAY

    /**
     * The callback receives the selected items and rebuilds days as their sorted 1-based
     * positions. In the day unit, days stays empty. It then reformats the frequency summary from
     * the updated rule.
     */
    private val frequencyAdapter: FrequencyAdapter by lazy {
        FrequencyAdapter(this) {
            repeatValue.days.clear()
            it.sortedWith(ItemPositionComparator()).forEach { item ->
                if (periodUnitText != getString(R.string.task_setup_day)) {
                    repeatValue.days.add(item.position)
                }
            }
            val tvTaskSelectFrequency = findViewById<TextView>(R.id.tv_task_select_frequency)
            tvTaskSelectFrequency.text = (this@TaskCustomRepeatActivity).formatRepeatText(repeatValue)
        }
    }

    /**
     * Positions 1–31 are calendar days and 32 is the last-day entry, so position - 1 gives adapter
     * indexes 0–31.
     */
    private val monthDays: List<TaskCustomRepeatItem> by lazy {
        val items = mutableListOf<TaskCustomRepeatItem>()
        (1..31).forEach { i ->
            items.add(TaskCustomRepeatItem(i.toString(), i))
        }
        items.add(TaskCustomRepeatItem(getString(R.string.task_setup_last_day), 32))
        items
    }

    private val weekDays: List<TaskCustomRepeatItem> by lazy {
        val calendar = Calendar.getInstance()
        // Moves to this week's Monday and then steps one day at a time, so positions 1–7 run
        // Monday to Sunday.
        calendar[Calendar.DAY_OF_WEEK] = firstDayOfWeek
        val dayFormat: DateFormat = SimpleDateFormat("EEEEE", Locale.getDefault())
        val items = mutableListOf<TaskCustomRepeatItem>()
        (1..7).forEach { i ->
            items.add(TaskCustomRepeatItem(dayFormat.format(calendar.time), i))
            calendar.add(Calendar.DATE, 1)
        }
        items
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ff2a333c))
        setContentView(R.layout.activity_task_repeat_custom)

        // Starts as the day label, matching unit index 0, until the unit picker reports a
        // selection.
        periodUnitText = getString(R.string.task_setup_day)
        repeatValue = intent.getParcelableExtra("repeat_Value") ?: CustomRepeatValue()

        val resultCode = intent.getIntExtra("EXTRA_DATA_REQUEST_CODE", 25005)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(NavigationClickListener(this, 18))
        findViewById<PickerView>(R.id.pv_num).apply {
            setCheckColor(resources.getColor(R.color.yxcommon_day_ff333333_5))
            setTextColor(resources.getColor(R.color.yxcommon_day_cccccc))
        }

        findViewById<PickerView>(R.id.pv_per).apply {
            setLoop(false)
            setCheckColor(resources.getColor(R.color.yxcommon_day_ff333333_5))
            setTextColor(resources.getColor(R.color.yxcommon_day_cccccc))

        }
        // Interval choices 1–99; picker index i stands for interval i + 1.
        val numberList = mutableListOf<String>()
        (1..99).forEach { i ->
            numberList.add(i.toString())
        }
        findViewById<PickerView>(R.id.pv_num).setDataList(numberList)
        val dateUnitList = mutableListOf<String>()
        dateUnitList.add(getString(R.string.task_setup_day))
        dateUnitList.add(getString(R.string.task_setup_week))
        dateUnitList.add(getString(R.string.task_setup_month))

        findViewById<PickerView>(R.id.pv_per).setDataList(dateUnitList)
        findViewById<PickerView>(R.id.pv_per).setOnSelectListener { _, selected, selectedIndex ->
            periodUnitText = selected
            // Changing unit discards days chosen for the old unit, because weekday and month-day
            // positions mean different things; reporting the same unit again keeps them.
            if (repeatValue.dateUnit != selectedIndex) {
                repeatValue.dateUnit = selectedIndex
                repeatValue.days.clear()
            }
            when (selectedIndex) {
                0 -> {
                    findViewById<RecyclerView>(R.id.frequencyList).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_task_select_frequency).text = this.getString(R.string.task_repeat_day)
                    frequencyAdapter.setItems(emptyList())
                    frequencyAdapter.notifySelectionChanged()
                }
                1 -> {
                    findViewById<RecyclerView>(R.id.frequencyList).visibility = View.VISIBLE
                    frequencyAdapter.setItems(weekDays)
                    findViewById<TextView>(R.id.tv_task_select_frequency).text = ""
                    if (repeatValue.days.isNotEmpty()) {
                        repeatValue.days.forEach {
                            // Stored days are 1-based positions, so it - 1 is the adapter index;
                            // Monday (1) selects index 0.
                            frequencyAdapter.selectPosition(it - 1)
                        }
                        frequencyAdapter.notifyDataSetChanged()
                    } else {
                        val calendar = Calendar.getInstance()
                        val currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK)
                        // Index of today in a week list starting on Monday
                        val selection = (currentWeekDay + 6 - 1) % 7
                        frequencyAdapter.selectPosition(selection)
                        frequencyAdapter.notifyDataSetChanged()
                    }
                    frequencyAdapter.notifySelectionChanged()
                }
                2 -> {
                    findViewById<RecyclerView>(R.id.frequencyList).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_task_select_frequency).text = ""
                    frequencyAdapter.setItems(monthDays)
                    if (repeatValue.days.isNotEmpty()) {
                        repeatValue.days.forEach {
                            frequencyAdapter.selectPosition(it - 1)
                        }
                        frequencyAdapter.notifyDataSetChanged()
                    } else {
                        val calendar = Calendar.getInstance()
                        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
                        // Today's day of month, 1–31, maps to index 0–30, so the last-day cell at
                        // index 31 is never the default.
                        val selection = (currentDay - 1)
                        frequencyAdapter.selectPosition(selection)
                        frequencyAdapter.notifyDataSetChanged()

                    }
                    frequencyAdapter.notifySelectionChanged()
                }
                else -> {}
            }
            // Runs after periodUnitText was set at the top of this listener, so the label shows
            // the new unit.
            updatePeriodText()
        }

        findViewById<PickerView>(R.id.pv_num).setOnSelectListener { _, selected, selectedIndex ->
            intervalText = selected
            // The picker is 0-based, so index 0 stores interval 1 and index 98 stores 99.
            repeatValue.interval = selectedIndex + 1
            updatePeriodText()
            frequencyAdapter.notifySelectionChanged()
        }

        findViewById<RecyclerView>(R.id.frequencyList).apply {
            // Seven equal columns: weekdays fill one row, and the 32 month items wrap into four
            // full rows plus four cells, with the last-day entry in the fifth row.
            val gridLayoutManager = GridLayoutManager(this@TaskCustomRepeatActivity, 7)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return 1
                }
            }
            layoutManager = gridLayoutManager
        }

        // Unless a listener has already used it, this first access creates the lazy adapter.
        findViewById<RecyclerView>(R.id.frequencyList).adapter = frequencyAdapter

        findViewById<SwitchCompat>(R.id.switch_enable_skip_holiday).setOnCheckedChangeListener { _, isChecked ->
            repeatValue.skipHolidays = isChecked
        }

        findViewById<SwitchCompat>(R.id.switch_enable_skip_weekday).setOnCheckedChangeListener { _, isChecked ->
            repeatValue.skipWeekends = isChecked
        }

        // The listeners are already attached, so restoring the saved flags writes the same values
        // back into repeatValue.
        findViewById<SwitchCompat>(R.id.switch_enable_skip_holiday).isChecked = repeatValue.skipHolidays
        findViewById<SwitchCompat>(R.id.switch_enable_skip_weekday).isChecked = repeatValue.skipWeekends

        // Applied last, once every listener is registered; the interval index is interval - 1,
        // undoing the listener's + 1.
        findViewById<PickerView>(R.id.pv_per).setSelected(repeatValue.dateUnit)
        findViewById<PickerView>(R.id.pv_num).setSelected(repeatValue.interval - 1)
    }

    @SuppressLint("SetTextI18n")
    private fun updatePeriodText() {
        // Fills the period template with the shown interval and unit strings, for example "2" and
        // the week label.
        findViewById<TextView>(R.id.tv_task_select_period).text = getString(R.string.task_repeat_period, intervalText, periodUnitText)
    }

    /**
     * Back always returns RESULT_OK with the edited rule under the same "repeat_Value" key it was
     * read from, so leaving this screen keeps every change.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("repeat_Value", repeatValue)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {

        const val DEFAULT_INDEX = 0
    }
}
