/*
 * Bottom sheet that offers three time ranges, bolds the one passed in the arguments and reports a
 * tap to its parent fragment. The selected range arrives as an int under "selected" and is matched
 * against TimeRange.value. Picking an option or cancel dismisses the sheet; only an option
 * notifies the listener.
 */
package com.obnevio.personalinfo

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.personalinfo.TimeRange.LAST_1_MONTH
import com.obnevio.personalinfo.TimeRange.LAST_1_YEAR
import com.obnevio.personalinfo.TimeRange.LAST_7_DAYS

class TimeRangeBottomSheet : BottomSheetDialogFragment() {
    interface RangeSelectionListener {
        fun onRangeSelected(range: TimeRange)
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 绑定选项点击事件
     */
    private fun bindOption(view: TextView, option: TimeRange, selected: TimeRange) {
        // Keeps the view's current typeface family and only switches weight, so the selected range
        // is shown in bold.
        view.setTypeface(view.typeface, if (option == selected) Typeface.BOLD else Typeface.NORMAL)
        view.setOnClickListener {
            // Dismissal allows state loss so a tap after the host saved its state does not throw;
            // the callback then reaches the parent fragment only if it implements
            // RangeSelectionListener, and otherwise the choice is silently dropped.
            dismissAllowingStateLoss()
            (parentFragment as? RangeSelectionListener)?.onRangeSelected(option)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_personal_info_time_range, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws when the sheet was shown without arguments; a missing key reads
        // as 0.
        val selectedValue = requireArguments().getInt("selected")
        // Any value that matches no TimeRange, such as 0 for a missing key, highlights the last
        // seven days.
        val selected = TimeRange.values().firstOrNull { it.value == selectedValue } ?: LAST_7_DAYS
        bindOption(view.findViewById(R.id.last_7_days), LAST_7_DAYS, selected)
        bindOption(view.findViewById(R.id.last_1_month), LAST_1_MONTH, selected)
        bindOption(view.findViewById(R.id.last_1_year), LAST_1_YEAR, selected)

        // Cancel only closes the sheet, so the listener is not called and the parent keeps its
        // range.
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        const val SELECTED_NONE = 0
    }
}
