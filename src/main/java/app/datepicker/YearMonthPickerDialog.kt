/*
 * Shows a modal dialog with wheel pickers for a year from 1970 to 2200 and a two-digit month, plus
 * two fixed label pickers beside them. The constructor builds and styles every picker, fills the
 * lists and preselects the current year and month. The select listeners keep selectedYear and
 * selectedMonth current, and the commit button dismisses the dialog and hands that pair to
 * onDateSelected. Months travel as 0-based indices, like Calendar.MONTH, even though they are
 * shown as 01 to 12.
 */
package app.datepicker

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.obnevio.R
import java.util.Calendar

/**
 * The color arguments are resource ids that init resolves to colors. If onDateSelected is null,
 * commit only dismisses the dialog.
 */
class YearMonthPickerDialog(
    private val mContext: Context,
    @LayoutRes private val layoutRes: Int,
    @StyleRes private val styleRes: Int,
    @ColorRes private val checkColorRes: Int,
    @ColorRes private val textColorRes: Int,
    @ColorRes private val lineColorRes: Int,
    private val onDateSelected: ((Int, Int) -> Unit)?
) {
    private lateinit var mPickerDialog: Dialog
    private lateinit var pvYear: PickerView
    private lateinit var pvMonth: PickerView
    private lateinit var pvYearUnit: PickerView
    private lateinit var pvMonthUnit: PickerView

    /**
     * Year labels as text, 231 entries, so 2024 sits at index 54; setSelectedDate finds a year's
     * position by searching this list.
     */
    private val years = ArrayList<String>()
    private val months = ArrayList<String>()
    /**
     * The year as a number, e.g. 2024, parsed from the picked label.
     */
    private var selectedYear: Int = 0
    /**
     * The month as a 0-based index, 0 for January, matching both the month list position and
     * Calendar.MONTH.
     */
    private var selectedMonth: Int = 0

    init {
        mPickerDialog = Dialog(mContext, styleRes).apply {
            setContentView(layoutRes)
            setCanceledOnTouchOutside(false)
        }

        // These lookups only work because the content view was set just above.
        pvYear = mPickerDialog.findViewById(R.id.pv_year)
        pvMonth = mPickerDialog.findViewById(R.id.pv_month)
        pvYearUnit = mPickerDialog.findViewById(R.id.pv_year_unit)
        pvMonthUnit = mPickerDialog.findViewById(R.id.pv_month_unit)
        with(pvYear) {
            setCheckColor(mContext.resources.getColor(checkColorRes))
            setTextColor(mContext.resources.getColor(textColorRes))
            setLineColor(mContext.resources.getColor(lineColorRes))
            // Year picks are parsed from the label text rather than taken from their index.
            setOnSelectListener { view, selected, index -> onYearSelected(view, selected, index) }
        }
        with(pvMonth) {
            setCheckColor(mContext.resources.getColor(checkColorRes))
            setTextColor(mContext.resources.getColor(textColorRes))
            setLineColor(mContext.resources.getColor(lineColorRes))
            setOnSelectListener { view, selected, index -> onMonthSelected(view, selected, index) }
        }

        with(pvYearUnit) {
            setCheckColor(mContext.resources.getColor(checkColorRes))
            setTextColor(mContext.resources.getColor(textColorRes))
            setLineColor(mContext.resources.getColor(lineColorRes))

            // Each unit picker holds a single non-looping entry, so it only shows the unit label
            // next to its wheel.
            setDataList(listOf(this.resources.getString(R.string.task_setup_year)))
            setLoop(false)
        }
        with(pvMonthUnit) {
            setCheckColor(mContext.resources.getColor(checkColorRes))
            setTextColor(mContext.resources.getColor(textColorRes))
            setLineColor(mContext.resources.getColor(lineColorRes))

            setDataList(listOf(this.resources.getString(R.string.task_setup_month)))
            setLoop(false)
        }

        mPickerDialog.findViewById<View>(R.id.cancel).setOnClickListener { onCancelClick(it) }
        mPickerDialog.findViewById<View>(R.id.btn_commit).setOnClickListener { onCommitClick(it) }

        // The lists must be filled before setSelectedDate runs, because the year position comes
        // from searching years.
        years.clear()
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        val currentMonth = calendar[Calendar.MONTH]
        for (i in 1970..2200) {
            years.add(i.toString())
        }
        pvYear.setDataList(years)

        months.clear()
        for (i in 1..12) {
            // Zero-padded labels "01" to "12"; list position 0 is January.
            months.add(String.format("%02d", i))
        }
        pvMonth.setDataList(months)
        // Calendar.MONTH is already 0-based, so it can be used directly as the month picker
        // position.
        setSelectedDate(currentYear, currentMonth)
        selectedYear = currentYear
        selectedMonth = currentMonth
    }

    fun onYearSelected(view: View?, selected: String?, index: Int) {
        try {
            // "2024" gives 2024. A null label or non-numeric text throws, the exception is caught
            // and printed, and the previous year is kept.
            selectedYear = selected!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onMonthSelected(view: View?, selected: String?, index: Int) {
        try {
            // The position is stored, not the label: picking "03" gives index 2, which equals
            // Calendar.MARCH.
            selectedMonth = index
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onCancelClick(v: View?) {
        mPickerDialog.dismiss()
    }

    fun onCommitClick(v: View?) {
        mPickerDialog.dismiss()
        // This runs after the dismiss, and the month it passes is the 0-based index.
        onDateSelected?.invoke(selectedYear, selectedMonth)
    }

    /**
     * Moves the pickers and records the given year and month as selectedYear and selectedMonth.
     * A year outside 1970 to 2200 gives index -1.
     */
    fun setSelectedDate(year: Int, month: Int) {
        val indexYear = years.indexOf(year.toString())
        selectedYear = year
        selectedMonth = month

        pvYear.setSelected(indexYear)
        // The month is used as the picker position unchanged, so callers pass it 0-based; 11
        // selects "12".
        pvMonth.setSelected(month)
    }

    fun showWithDate(year: Int, month: Int) {
        setSelectedDate(year, month)
        // Showing only when hidden lets callers call this again while the dialog is open, just to
        // move the pickers.
        if (!mPickerDialog.isShowing) {
            mPickerDialog.show()
        }
    }

    fun showWithMillis(time: Long) {
        val calendar = Calendar.getInstance()
        // The millis are read in the default time zone, so near a month boundary the month shown
        // can differ from UTC.
        calendar.setTimeInMillis(time)
        setSelectedDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH])
        if (!mPickerDialog.isShowing) {
            mPickerDialog.show()
        }
    }

    companion object {
        /** A picker's selection: the year picker sets the year, any other the month. */
        @JvmStatic
        fun onViewAction(dialog: YearMonthPickerDialog, view: View?, selected: String?, index: Int) {
            // Reference equality is used, so only this dialog's own year picker instance counts as
            // the year.
            if (view === dialog.pvYear) {
                dialog.onYearSelected(view, selected, index)
            } else {
                dialog.onMonthSelected(view, selected, index)
            }
        }
    }
}
