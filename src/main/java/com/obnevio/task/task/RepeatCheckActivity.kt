package com.obnevio.task.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.ui.EvernoteFragmentActivity
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.task.task.model.CustomRepeatValue

/**
 * The list picker of the task and schedule time panels. The "request_code" extra picks the list:
 * 22002 (task) and 28100 (schedule) the repeat style, 24004 the repeat end, any other code the
 * reminder type. The result carries the extras the callers read back.
 */
class RepeatCheckActivity : EvernoteFragmentActivity() {

    private var requestCode = 0
    private var repeatValue: CustomRepeatValue? = null

    override fun isPinLockable() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repeat_check)
        requestCode = intent.getIntExtra("request_code", 0)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        when (requestCode) {
            REQUEST_TASK_REPEAT, REQUEST_SCHEDULE_REPEAT -> {
                repeatValue = intent.getParcelableExtra("REPEAT_VALUE")
                showOptions(R.string.task_setup_label_repeat, REPEAT_STYLES, intent.getIntExtra("REPEAT_STYLE", 0))
            }
            REQUEST_REPEAT_END -> {
                showOptions(R.string.task_setup_label_repeat_end, REPEAT_END_STYLES, intent.getIntExtra("REPEAT_END_STYLE", 0))
                findViewById<TextView>(R.id.btn_commit).setOnClickListener { v -> handleClick(this, v) }
            }
            else -> showOptions(R.string.task_setup_label_reminder, REMINDER_TYPES, intent.getIntExtra("REMINDER_TYPE", 0))
        }
    }

    private fun showOptions(titleRes: Int, options: IntArray, checked: Int) {
        findViewById<TextView>(R.id.tv_title).setText(titleRes)
        val list = findViewById<LinearLayout>(R.id.ll_check_list)
        options.forEachIndexed { value, textRes ->
            val item = layoutInflater.inflate(R.layout.item_repeat_check, list, false) as CheckedTextView
            item.setText(textRes)
            item.tag = value
            item.isChecked = value == checked
            item.setOnClickListener { v -> handleClick(this, v) }
            list.addView(item)
        }
    }

    private fun onOptionPicked(value: Int) {
        when (requestCode) {
            REQUEST_TASK_REPEAT, REQUEST_SCHEDULE_REPEAT -> {
                if (value == 6) {
                    // The custom repeat is set on its own screen and returned from there.
                    val customIntent = Intent(this, TaskCustomRepeatActivity::class.java)
                    customIntent.putExtra("repeat_Value", repeatValue ?: CustomRepeatValue())
                    customIntent.putExtra("EXTRA_DATA_REQUEST_CODE", REQUEST_CUSTOM_REPEAT)
                    startActivityForResult(customIntent, REQUEST_CUSTOM_REPEAT)
                } else {
                    finishWithRepeat(value, null)
                }
            }
            REQUEST_REPEAT_END -> when (value) {
                1 -> {
                    val endValue = intent.getLongExtra("REPEAT_END_VALUE", 0L)
                    val startValue = if (intent.getIntExtra("REPEAT_END_STYLE", 0) == 1 && endValue > 0) {
                        endValue
                    } else {
                        intent.getLongExtra("TASK_DUE_TIME", System.currentTimeMillis())
                    }
                    startActivityForResult(DateTimePickerActivity.createIntent(this, startValue, false, REQUEST_REPEAT_END),
                        REQUEST_REPEAT_END)
                }
                2 -> {
                    val countLayout = findViewById<View>(R.id.ll_repeat_count)
                    countLayout.visibility = View.VISIBLE
                    if (intent.getIntExtra("REPEAT_END_STYLE", 0) == 2) {
                        findViewById<EditText>(R.id.et_repeat_count).setText(intent.getLongExtra("REPEAT_END_VALUE", 2L).toString())
                    }
                }
                else -> finishWithRepeatEnd(0, 0L)
            }
            else -> finishWithReminder(value)
        }
    }

    private fun finishWithRepeat(style: Int, value: CustomRepeatValue?) {
        val data = Intent()
        data.putExtra("REPEAT_STYLE", style)
        if (value != null) {
            // The schedule screen reads the custom value as its JSON text, the task panel as a parcel.
            if (requestCode == REQUEST_SCHEDULE_REPEAT) {
                data.putExtra("REPEAT_VALUE", Gson().toJson(value))
            } else {
                data.putExtra("REPEAT_VALUE", value)
            }
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun finishWithRepeatEnd(style: Int, value: Long) {
        val data = Intent()
        data.putExtra("REPEAT_END_STYLE", style)
        data.putExtra("REPEAT_END_VALUE", value)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * The time handed in is the reminder of the current type, so the time it counts from (the due
     * or start time) is found first by adding the current offset back.
     */
    private fun finishWithReminder(type: Int) {
        val oldTime = intent.getLongExtra("REMINDER_TIME", -1L)
        val baseTime = oldTime + reminderOffset(intent.getIntExtra("REMINDER_TYPE", 0))
        val data = Intent()
        data.putExtra("REMINDER_TYPE", type)
        data.putExtra("REMINDER_TIME", if (type == 0) -1L else baseTime - reminderOffset(type))
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CUSTOM_REPEAT -> {
                val value: CustomRepeatValue? = data.getParcelableExtra("repeat_Value")
                if (value != null) {
                    finishWithRepeat(6, value)
                }
            }
            REQUEST_REPEAT_END -> {
                val until = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L)
                if (until > 0) {
                    finishWithRepeatEnd(1, until)
                }
            }
        }
    }

    companion object {
        private const val REQUEST_TASK_REPEAT = 22002
        private const val REQUEST_SCHEDULE_REPEAT = 28100
        private const val REQUEST_REPEAT_END = 24004
        private const val REQUEST_CUSTOM_REPEAT = 25005

        /** Reminder types 0 (none) to 5, as TaskViewModel and getRemindText number them. */
        private val REMINDER_TYPES = intArrayOf(
            R.string.task_repeat_null, R.string.task_remind_ontime, R.string.task_remind_5m,
            R.string.task_remind_30m, R.string.task_remind_1h, R.string.task_remind_1d
        )

        /** Repeat styles 0 (none) to 6 (custom), as RecurrenceRule.setRepeatStyle takes them. */
        private val REPEAT_STYLES = intArrayOf(
            R.string.task_repeat_null, R.string.task_repeat_day, R.string.task_repeat_week,
            R.string.task_repeat_month, R.string.task_repeat_year, R.string.task_repeat_workday,
            R.string.task_repeat_custom
        )

        /** Repeat end styles: 0 forever, 1 until a date, 2 a number of times. */
        private val REPEAT_END_STYLES = intArrayOf(
            R.string.task_repeat_end_forever, R.string.task_repeat_end_date, R.string.task_repeat_end_times
        )

        private fun reminderOffset(type: Int): Long = when (type) {
            2 -> 5 * 60 * 1000L
            3 -> 30 * 60 * 1000L
            4 -> 60 * 60 * 1000L
            5 -> 24 * 60 * 60 * 1000L
            else -> 0L
        }

        fun createIntent(context: Context, reminderTime: Long, reminderType: Int, requestCode: Int): Intent {
            return Intent(context, RepeatCheckActivity::class.java).apply {
                putExtra("REMINDER_TIME", reminderTime)
                putExtra("REMINDER_TYPE", reminderType)
                putExtra("request_code", requestCode)
            }
        }

        /** Clicks of the option rows and of the count's commit button. */
        @JvmStatic
        fun handleClick(activity: RepeatCheckActivity, v: View) {
            if (v.id == R.id.btn_commit) {
                // A count below 2 is raised to 2, as the time panel does.
                val count = activity.findViewById<EditText>(R.id.et_repeat_count).text.toString().toLongOrNull() ?: 2L
                activity.finishWithRepeatEnd(2, count.coerceAtLeast(2L))
            } else {
                activity.onOptionPicked(v.tag as Int)
            }
        }
    }
}
