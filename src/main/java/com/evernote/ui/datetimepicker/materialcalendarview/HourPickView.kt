/*
 * Builds a horizontal time picker from three PickerView wheels (AM/PM, hour and minute), inflated
 * from a merge layout into this LinearLayout. dispatchSelection reads the three selected
 * positions, converts the hour position for the current style, and reports am/pm, hour and minute
 * to the OnTimeSelectListener. hourStyle 0 is 12-hour mode with the AM/PM wheel shown, and 1 is
 * 24-hour mode with that wheel hidden. setHourStyle refills the hour wheel, while
 * setTimeFromCalendar moves all three wheels and then dispatches.
 */
package com.evernote.ui.datetimepicker.materialcalendarview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.evernote.payment.PaymentInsetsListener
import com.evernote.task.ui.presenter.CallbackDelegate
import com.obnevio.R
import java.util.Calendar

class HourPickView(mContext: Context, attrs: AttributeSet?) :
    LinearLayout(mContext, attrs) {

    private val hostContext: Context
    /**
     * Views found by id are kept here so that repeated lookups in dispatchSelection and the
     * setters skip findViewById.
     */
    private val cachedViews: MutableMap<Int, View> = HashMap()
    /**
     * Lazy because hostContext is only assigned in init; index 0 is AM and 1 is PM, matching the
     * values of Calendar.AM_PM.
     */
    private val amPmLabels by lazy {
        listOf(hostContext.getString(R.string.am_), hostContext.getString(R.string.pm_))
    }

    /**
     * A single list that fillHourList clears and refills on every call.
     */
    private val hourItems = mutableListOf<String>()
    /**
     * 0 means 12-hour and 1 means 24-hour, as the comments in dispatchSelection state.
     */
    private var hourStyle: Int = 0

    private var onSelectListener: OnTimeSelectListener? = null

    init {
        hostContext = mContext

        gravity = Gravity.CENTER
        orientation = LinearLayout.HORIZONTAL
        LayoutInflater.from(mContext).inflate(R.layout.merge_time_pick_layout, this)

        findCachedView(R.id.pv_am_pm)!!.let {
            (it as PickerView).setCheckColor(resources.getColor(R.color.yxcommon_day_ff333333_5))
            it.setTextColor(resources.getColor(R.color.yxcommon_day_cccccc))
        }
        findCachedView(R.id.pv_minute)!!.let {
            (it as PickerView).setCheckColor(resources.getColor(R.color.yxcommon_day_ff333333_5))
            it.setTextColor(resources.getColor(R.color.yxcommon_day_cccccc))
        }
        findCachedView(R.id.pv_hour)!!.let {
            (it as PickerView).setCheckColor(resources.getColor(R.color.yxcommon_day_ff333333_5))
            it.setTextColor(resources.getColor(R.color.yxcommon_day_cccccc))
        }

        // The AM/PM wheel's PickerSelectionForwarder calls HourPickView.onMinuteSelected, which
        // dispatches the combined selection.
        findCachedView(R.id.pv_am_pm)!!.let {
            (it as PickerView).setOnSelectListener(PickerSelectionForwarder(this))
        }
        findCachedView(R.id.pv_hour)!!.let {
            (it as PickerView).setOnSelectListener(CallbackDelegate(this))
        }
        findCachedView(R.id.pv_minute)!!.let {
            (it as PickerView).setOnSelectListener(PaymentInsetsListener(this, 1))
        }
        (findCachedView(R.id.pv_am_pm) as PickerView).setLoop(false)

        // setHourStyle(0) already fills the hour wheel with 01 to 12, so the setDataList two lines
        // below repeats that fill.
        setHourStyle(0)
        (findCachedView(R.id.pv_am_pm) as PickerView).setDataList(amPmLabels)
        (findCachedView(R.id.pv_hour) as PickerView).setDataList(fillHourList())
        (findCachedView(R.id.pv_minute) as PickerView).setDataList(
            (0..59).map {
                // Minutes are zero-padded so that the position equals the minute, e.g. position 7
                // shows 07.
                String.format(
                    "%02d",
                    it
                )
            }
        )
    }

    /**
     * Style 1 yields 24 entries from 00 to 23; any other value yields 12 entries from 01 to 12, so
     * in 12-hour mode position p shows hour p + 1.
     */
    private fun fillHourList(): List<String> {
        hourItems.clear()
        if (hourStyle == 1) {
            for (i in 0..23) {
                hourItems.add(String.format("%02d", i))
            }
        } else {
            for (i in 1..12) {
                hourItems.add(String.format("%02d", i))
            }
        }
        return hourItems
    }

    private fun dispatchSelection() {
        // Example: in 12-hour mode position 11 gives hour 12, and in 24-hour mode position 11
        // gives 11. amPm is passed as a position (0 for AM, 1 for PM) and is read even when its
        // wheel is hidden.
        val hour = if (hourStyle == 0) {
            //12 hour style
            (findCachedView(R.id.pv_hour) as PickerView).getSelectedPosition() + 1
        } else {
            //24 hour style
            (findCachedView(R.id.pv_hour) as PickerView).getSelectedPosition()
        }
        val minute = (findCachedView(R.id.pv_minute) as PickerView).getSelectedPosition()
        val amPm = (findCachedView(R.id.pv_am_pm) as PickerView).getSelectedPosition()
        onSelectListener?.onSelect(
            amPm, hour, minute
        )
    }

    fun getHourStyle(): Int {
        return hourStyle
    }

    fun setTimeFromCalendar(calendar: Calendar) {
        // Calendar.HOUR runs from 0 to 11, with 0 for twelve o'clock; (hour + 11) % 12 turns it
        // into a wheel position, e.g. 0 becomes 11 (shows 12) and 3 becomes 2 (shows 03).
        if (hourStyle == 0) {
            val amPm = calendar.get(Calendar.AM_PM)
            (findCachedView(R.id.pv_am_pm) as PickerView).setSelected(amPm)

            val hour = calendar.get(Calendar.HOUR)
            (findCachedView(R.id.pv_hour) as PickerView).setSelected((hour + 11) % 12)
        } else {
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            (findCachedView(R.id.pv_hour) as PickerView).setSelected(hour)
        }

        val minute = calendar.get(Calendar.MINUTE)
        (findCachedView(R.id.pv_minute) as PickerView).setSelected(minute)

        // Reports the new time to the listener even though the user touched no wheel.
        dispatchSelection()
    }


    fun setHourStyle(hourStyle: Int) {
        this.hourStyle = hourStyle

        (findCachedView(R.id.pv_am_pm) as PickerView).visibility =
            if (hourStyle == 1) View.GONE else View.VISIBLE

        (findCachedView(R.id.pv_hour) as PickerView).setDataList(fillHourList())
    }

    fun setOnSelectListener(c: OnTimeSelectListener?) {
        this.onSelectListener = c
    }


    interface OnTimeSelectListener {
        fun onSelect(am: Int, hour: Int, minute: Int)
    }

    /**
     * Only non-null results are cached, so an id that is missing is looked up again on every call.
     */
    fun findCachedView(id: Int): View? {
        val cached = cachedViews[id]
        if (cached != null) {
            return cached
        } else {
            val view: View? = findViewById(id)
            if (view != null) {
                cachedViews[id] = view
            }
            return view
        }
    }

    companion object {

        /**
         * All three ignore their arguments and call dispatchSelection, so a change on any wheel
         * reports the full time.
         */
        @JvmStatic
        fun onSelectionChanged(hourPickView: HourPickView, view: View?, item: String?, position: Int) {
            hourPickView.dispatchSelection()
        }

        @JvmStatic
        fun onItemPicked(hourPickView: HourPickView, view: View?, item: String?, position: Int) {
            hourPickView.dispatchSelection()
        }

        @JvmStatic
        fun onMinuteSelected(hourPickView: HourPickView, view: View?, item: String?, position: Int) {
            hourPickView.dispatchSelection()
        }
    }
}
