package kotlinx.android.synthetic.main.activity_task_date_pick

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.evernote.ui.datetimepicker.materialcalendarview.HourPickView
import com.obnevio.R
import com.obnevio.task.calendar.view.DatePickCalendarView

// The views of layout activity_task_date_pick, as the Kotlin Android Extensions plugin made them for an
// Activity that set that layout as its content.

inline val Activity.btn_back: TextView get() = findViewById(R.id.btn_back)

inline val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)

inline val Activity.btn_commit: TextView get() = findViewById(R.id.btn_commit)

inline val Activity.ll_calendar_layout: LinearLayout get() = findViewById(R.id.ll_calendar_layout)

inline val Activity.tv_task_select_date: TextView get() = findViewById(R.id.tv_task_select_date)

inline val Activity.calendarView: DatePickCalendarView get() = findViewById(R.id.calendarView)

inline val Activity.switch_enable_date: Switch get() = findViewById(R.id.switch_enable_date)

inline val Activity.fl_task_select_time: FrameLayout get() = findViewById(R.id.fl_task_select_time)

inline val Activity.tv_task_select_time: TextView get() = findViewById(R.id.tv_task_select_time)

inline val Activity.hour_pick: HourPickView get() = findViewById(R.id.hour_pick)

inline val Activity.btn_clear: TextView get() = findViewById(R.id.btn_clear)
