/*
 * Bundles three unrelated listener interfaces in one class, and each callback casts target to the
 * type it needs. An instance therefore only works for the callback that matches the target it was
 * built with; any other callback throws ClassCastException.
 */
package com.evernote.messaging.notesoverview

import android.view.View
import android.widget.ListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.evernote.task.paywall.PayWallChecker
import app.datepicker.YearMonthPickerDialog
import dalrirex.DalriRexController
import com.obnevio.R

/**
 * Implements several callbacks; [target] holds the object the used callback works on.
 */
class DelegatingCallbacks(val target: Any?) :
    SwipeRefreshLayout.OnChildScrollUpCallback,
    DalriRexController.PlanCallback,
    PickerView.OnSelectListener {

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        val fragment = target as SharedWithMeFragment
        // True if the child can scroll up (direction -1); otherwise true if the fragment's cached
        // list exists and can scroll up.
        return child != null && child.canScrollVertically(-1) ||
                (fragment.findCachedView(R.id.list) as ListView?) != null &&
                (fragment.findCachedView(R.id.list) as ListView).canScrollVertically(-1)
    }

    override fun onSelect(view: View?, text: String?, position: Int) {
        // Forwards all arguments unchanged to the dialog's static handler.
        YearMonthPickerDialog.onViewAction(target as YearMonthPickerDialog, view, text, position)
    }

    override fun onPlanResult(enabled: Boolean) {
        PayWallChecker.onReminderPlanResult(target as PayWallChecker, enabled)
    }

}
