/*
 * Builds a three-tab bottom bar from an inflated layout and keeps one tab styled as selected. A
 * click reaches onClick, which maps the view id to a MainTabType and asks the registered
 * OnTabItemClickListener whether the switch is allowed. Only on a true answer does updateSelection
 * restyle the tabs. selectTab takes the same restyling path from code but skips the listener
 * check. currentTabId holds the last selected id and starts at -1, so the first selection always
 * restyles.
 */
package com.obnevio.task.main.view.tab

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.obnevio.R
import com.obnevio.task.main.MainTabType

class BottomTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Ids of the three clickable tabs, filled in init; updateSelection walks this array to reset
     * every tab other than the target.
     */
    private val tabIds = arrayOfNulls<Int>(3)
    /**
     * Text color of the selected tab, with the unselected one on the next line; both resolve on
     * first use, and NONE mode does no locking, so they are read from a single thread only.
     */
    private val lightTextColor by lazy(LazyThreadSafetyMode.NONE) { resources.getColor(R.color.yxcommon_day_ffffffff_11) }
    private val darkTextColor by lazy(LazyThreadSafetyMode.NONE) { resources.getColor(R.color.yxcommon_day_ff333333_5) }
    private var currentTabId = -1
    private var listener: OnTabItemClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_bar, this, true)
        findViewById<CheckedTextView>(R.id.tab_task).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tab_calendar).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.btn_matrix).setOnClickListener(this)
        tabIds[0] = R.id.tab_task
        tabIds[1] = R.id.tab_calendar
        tabIds[2] = R.id.btn_matrix
    }

    private fun updateSelection(targetTabId: Int) {
        // Reselecting the current tab does nothing, so repeated clicks neither restyle nor
        // invalidate the bar.
        if (currentTabId == targetTabId) {
            return
        }
        currentTabId = targetTabId
        // For example, with target tab_calendar, tab_task and btn_matrix get the plain, unchecked,
        // dark style; null slots pass this filter but are skipped below.
        tabIds.filter { it == null || targetTabId != it }
            .forEach {
                if (it != null) {
                    findViewById<CheckedTextView>(it).apply {
                        typeface = Typeface.DEFAULT
                        isChecked = false
                        setTextColor(darkTextColor)
                    }
                }
            }
        findViewById<CheckedTextView>(targetTabId).apply {
            typeface = Typeface.DEFAULT_BOLD
            isChecked = true
            setTextColor(lightTextColor)
        }
        postInvalidate()
    }

    fun selectTab(tab: MainTabType) {
        // Any type other than calendar or matrix falls back to the task tab.
        val id = when (tab) {
            MainTabType.TAB_CALENDAR -> R.id.tab_calendar
            MainTabType.TAB_MATRIX -> R.id.btn_matrix
            else -> R.id.tab_task
        }
        updateSelection(id)
    }

    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        val id = view.id
        if (id == R.id.btn_matrix || id == R.id.tab_calendar || id == R.id.tab_task) {
            val mainTabType = when (id) {
                R.id.btn_matrix -> MainTabType.TAB_MATRIX
                R.id.tab_calendar -> MainTabType.TAB_CALENDAR
                R.id.tab_task -> MainTabType.TAB_TASK
                else -> MainTabType.TAB_TASK
            }
            // With no listener set, the comparison is null == true, which is false, so clicks
            // never change the selection.
            if (listener?.canSelectTab(mainTabType) == true) {
                updateSelection(id)
            }
        }
    }

    fun setOnTabItemClickListener(listener: OnTabItemClickListener) {
        this.listener = listener
    }
}
