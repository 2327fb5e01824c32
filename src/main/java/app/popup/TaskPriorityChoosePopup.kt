/*
 * A 300dp-wide popup whose radio group preselects the given priority (0 to 3) and reports a newly
 * checked priority through callback, then dismisses itself. The view is built once during
 * construction. Setup failures are swallowed, which leaves the popup without content. showAt then
 * places it either just below the anchor or shifted above it.
 */
package app.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioGroup
import com.obnevio.R
import com.obnevio.task.task.model.PriorityLevel
import com.evernote.ui.helper.DisplayUtils
import logging3.Timber as AppLogger

/**
 * 选择优先级弹窗
 */
class TaskPriorityChoosePopup constructor(
    private val mContext: Context,
    @PriorityLevel
    private val priority: Int,
    private val callback: (taskPriority: Int) -> Unit
) :
    PopupWindow(mContext) {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    init {
        runCatching {
            initView()
        }
    }

    /**
     * Maps the checked button back to 0 none, 1 low, 2 medium and 3 high, and any other id to 0.
     * The callback runs first; dismissal is posted 50 ms later on the content view.
     */
    private fun onPriorityChecked(contentView: View, radioGroup: RadioGroup, checkedId: Int) {
        @PriorityLevel val chosePriority = when (checkedId) {
            R.id.radio_button_task_priority_none -> {
                0
            }
            R.id.radio_button_task_priority_low -> {
                1
            }
            R.id.radio_button_task_priority_medium -> {
                2
            }
            R.id.radio_button_task_priority_high -> {
                3
            }
            else -> {
                0
            }
        }

        callback(
            chosePriority
        )
        contentView.postDelayed(
            { dismiss() },
            50
        )
    }

    private fun initView() {
        val contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.dialog_task_priority_level_layout, null)
        width = DisplayUtils.dpToPx(mContext, 300f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable())
        setContentView(contentView)
        isOutsideTouchable = true
        val radioGroup: RadioGroup = contentView.findViewById(R.id.radio_task_priority)
        // A priority outside 0 to 3 preselects the none button.
        val checkedId = when (priority) {
            0 -> {
                R.id.radio_button_task_priority_none
            }
            1 -> {
                R.id.radio_button_task_priority_low
            }
            2 -> {
                R.id.radio_button_task_priority_medium
            }
            3 -> {
                R.id.radio_button_task_priority_high
            }
            else -> {
                R.id.radio_button_task_priority_none
            }
        }
        // Checking before the listener is attached keeps the initial selection from firing the
        // callback.
        radioGroup.check(checkedId)
        radioGroup.setOnCheckedChangeListener { group, id ->
            onPriorityChecked(contentView, group, id)
        }
    }

    /**
     * With foldBottom, the x offset centres the 300dp popup on the anchor and the y offset raises
     * it by 200dp plus the anchor height. If 300dp is 900 px and 200dp is 600 px, a 1080 px wide,
     * 150 px tall anchor gives x = 90 and y = -750. This needs an already measured anchor. Show
     * failures are only logged.
     */
    fun showAt(anchorView: View, foldBottom: Boolean) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, " TaskPriorityChoosePopup  show")
        }
        runCatching {
            if (foldBottom) {
                showAsDropDown(
                    anchorView,
                    (anchorView.measuredWidth - DisplayUtils.dpToPx(mContext, 300f)) / 2,
                    -DisplayUtils.dpToPx(mContext, 200f) - anchorView.measuredHeight,
                    Gravity.START
                )
            } else {
                showAsDropDown(anchorView)
            }
        }.onFailure {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, " TaskPriorityChoosePopup  error $it")
            }
        }
    }

}
