/*
 * Shows a full-screen popup where the user picks a year and a month on two scrolling pickers, and
 * reports the result through optional callbacks. The constructor builds the popup, styles the
 * pickers and fills their lists. It also routes every click and selection listener to the static
 * handlers in the companion object. show then moves the pickers to a given time, sets the title
 * and displays the popup. Selections update selectedYear and selectedMonth, which the commit
 * handler passes to onDateSelected. Any dismissal reaches onDismissed through the popup's dismiss
 * listener.
 */
package app.dialog2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.functional.BinaryFunction
import app.functional.NullaryFunction
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.obnevio.R
import java.util.Calendar

class MonthYearPickerDialog(
    private val activity: EvernoteFragmentActivity,
    private val onDateSelected: BinaryFunction<Int, Int, Unit>?,
    private val onDismissed: NullaryFunction<Unit>?
) {
    /**
     * Created once in init and reused by every show call.
     */
    private lateinit var dialog: PopupWindow
    private lateinit var pvYear: PickerView
    private lateinit var pvMonth: PickerView
    private lateinit var pvYearUnit: PickerView
    private lateinit var pvMonthUnit: PickerView
    private lateinit var monthPickerTitle: TextView

    /**
     * These lists back the pickers, so a picker index is a position in them. years holds 1970
     * through 2200, and months holds "01" to "12", where index 0 is "01".
     */
    private val years: MutableList<String> = ArrayList()
    private val months: MutableList<String> = ArrayList()

    /**
     * The month is kept zero-based as Calendar.MONTH gives it, so January is 0. The year is the
     * plain calendar year.
     */
    private var selectedYear = 0
    private var selectedMonth = 0

    init {
        dialog = PopupWindow(activity)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_calendar_year_month_pick_layout, null)
        dialog.contentView = view
        // MATCH_PARENT on both sides plus a transparent background makes the inflated layout cover
        // the whole window, so its root view acts as the area around the picker.
        dialog.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Taps around the picker are handled inside the popup's own layout, not as outside
        // touches; the root view's click listener below dismisses it.
        dialog.isFocusable = true
        dialog.isOutsideTouchable = false

        pvYear = view.findViewById(R.id.pv_year)
        pvMonth = view.findViewById(R.id.pv_month)
        pvYearUnit = view.findViewById(R.id.pv_year_unit)
        pvMonthUnit = view.findViewById(R.id.pv_month_unit)
        monthPickerTitle = view.findViewById(R.id.month_picker_title)

        pvYear.setCheckColor(getColor(R.color.evertime_color_1f1f26))
        pvYear.setTextColor(getColor(R.color.evertime_color_40404d))
        pvYear.setLineColor(getColor(R.color.evertime_color_divider))
        // Year selection parses the shown string. Month selection below uses the index, because
        // the month text is zero-padded and one higher than Calendar.MONTH.
        pvYear.setOnSelectListener { selectedView, selected, index ->
            onYearSelected(this, selectedView, selected, index)
        }
        pvMonth.setCheckColor(getColor(R.color.evertime_color_1f1f26))
        pvMonth.setTextColor(getColor(R.color.evertime_color_40404d))
        pvMonth.setLineColor(getColor(R.color.evertime_color_divider))
        pvMonth.setOnSelectListener { selectedView, selected, index ->
            onMonthSelected(this, selectedView, selected, index)
        }
        pvYearUnit.setCheckColor(getColor(R.color.evertime_color_1f1f26))
        pvYearUnit.setTextColor(getColor(R.color.evertime_color_40404d))
        pvYearUnit.setLineColor(getColor(R.color.evertime_color_divider))
        // Each unit picker holds one fixed label with looping off, so it only shows the unit
        // beside the year or month column.
        pvYearUnit.setDataList(listOf(pvYearUnit.resources.getString(R.string.pick_date_year_unit)))
        pvYearUnit.setLoop(false)
        pvMonthUnit.setCheckColor(getColor(R.color.evertime_color_1f1f26))
        pvMonthUnit.setTextColor(getColor(R.color.evertime_color_40404d))
        pvMonthUnit.setLineColor(getColor(R.color.evertime_color_divider))
        pvMonthUnit.setDataList(listOf(pvMonthUnit.resources.getString(R.string.pick_date_month_unit)))
        pvMonthUnit.setLoop(false)
        // Fires on every dismiss, whether from cancel, commit or a tap on the root view, so
        // onDismissed also runs when the user commits.
        dialog.setOnDismissListener { onPopupDismissed(this) }

        view.findViewById<View>(R.id.cancel).setOnClickListener { onCancelClick(this, it) }
        // Only clicks that reach the root itself count here. Clicks taken by child views such as
        // the buttons do not.
        view.setOnClickListener { onOutsideClick(this, it) }
        view.findViewById<View>(R.id.btn_commit).setOnClickListener { onCommitClick(this, it) }

        // 初始化数据
        years.clear()
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        for (i in 1970..2200) {
            years.add(i.toString())
        }
        pvYear.setDataList(years)
        months.clear()
        for (i in 1..12) {
            months.add(String.format("%02d", i))
        }
        pvMonth.setDataList(months)

        // Starts on the current month until show moves it. updatePickers takes the zero-based
        // month, so March gives index 2 and shows "03".
        updatePickers(currentYear, currentMonth)
        selectedYear = currentYear
        selectedMonth = currentMonth
    }

    private fun getColor(@ColorRes id: Int): Int {
        return ContextCompat.getColor(activity, id)
    }

    /**
     * The year needs a lookup in years because its index is an offset from 1970, so 2024 sits at
     * 54. The month needs none, since its value is already the index.
     */
    private fun updatePickers(year: Int, month: Int) {
        val yearIndex = years.indexOf(year.toString())
        pvYear.setSelected(yearIndex)
        pvMonth.setSelected(month)
    }

    /**
     * currentTime is in epoch milliseconds and is read in the default time zone. Calling show
     * while the popup is visible only refreshes the pickers and the title.
     */
    fun show(currentTime: Long, title: CharSequence?) {
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(currentTime)
        // The pickers and the stored selection both move to the given year and month.
        updatePickers(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))
        selectedYear = calendar.get(Calendar.YEAR)
        selectedMonth = calendar.get(Calendar.MONTH)
        monthPickerTitle.text = title
        if (!dialog.isShowing) {
            dialog.showAtLocation(activity.rootView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    // Listener callbacks for the picker's views
    companion object {
        @JvmStatic
        fun onCancelClick(owner: MonthYearPickerDialog, view: View?) {
            owner.dialog.dismiss()
        }

        @JvmStatic
        fun onMonthSelected(owner: MonthYearPickerDialog,
                            view: View?,
                            selected: String?,
                            index: Int) {
            try {
                // Stores the zero-based index, which matches Calendar.MONTH, so March at index 2
                // is stored as 2.
                owner.selectedMonth = index
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun onCommitClick(owner: MonthYearPickerDialog, view: View?) {
            // If the user never scrolls, the values set by init or show are committed as they are.
            // The month passed on is zero-based.
            owner.dialog.dismiss()
            owner.onDateSelected?.invoke(owner.selectedYear, owner.selectedMonth)
        }

        @JvmStatic
        fun onOutsideClick(owner: MonthYearPickerDialog, view: View?) {
            owner.dialog.dismiss()
        }

        @JvmStatic
        fun onPopupDismissed(owner: MonthYearPickerDialog) {
            owner.onDismissed?.invoke() ?: return
        }

        @JvmStatic
        fun onYearSelected(owner: MonthYearPickerDialog,
                           view: View?,
                           selected: String?,
                           index: Int) {
            try {
                // If selected is null or not a number, the exception is caught and the previous
                // year stays.
                owner.selectedYear = selected!!.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
