/*
 * Routes a click to one of several handlers chosen by the type code given at construction, and
 * casts the two untyped parameters to what that branch needs. Code 0 passes the animator and
 * activity to CyriLinOtaActivity.onCheckUpgradeClick, 1 dismisses a dialog and opens Wi-Fi
 * settings, 2 changes a filter list's sort type, and any other code forwards to a task item
 * holder.
 */
package com.obnevio.cyrilin.setting

import android.animation.ObjectAnimator
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.task.model.Task
import com.obnevio.everscan.ui.ScanningActivity
import com.obnevio.library.FilterListAdapter
import com.obnevio.library.bean.SortType
import com.obnevio.task.matrix.view.TaskMatrixItemBinder

/**
 *  CyriLinOtaActivity 里 type 为 0，
 *  ScanningActivity 里 type 为 1，
 *  FilterListAdapter 里 type 为 2，
 *  其他为 TaskMatrixItemBinder
 */
class MultiClickListener(val questParam: Any?, val thisParam: Any?, val type: Int) : View.OnClickListener {

    override fun onClick(click: View?) {
        // Each cast throws ClassCastException if the parameters don't match the type code.
        when (type) {
            0 -> {
                val animator = questParam as ObjectAnimator
                val activity = thisParam as CyriLinOtaActivity
                CyriLinOtaActivity.onCheckUpgradeClick(animator, activity, click)
            }

            1 -> {
                val dialog = questParam as AlertDialog
                val scanningActivity = thisParam as ScanningActivity
                dialog.dismiss()
                scanningActivity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }

            2 -> {
                val filterListAdapter = questParam as FilterListAdapter
                val sortType = thisParam as SortType
                filterListAdapter.run {
                    viewModel.changeSortType(sortType)
                }
            }

            else -> {
                val task = questParam as Task
                val holder = thisParam as TaskMatrixItemBinder.TaskMatrixItemHolder
                // The clicked view is asserted non-null here, so a null view throws.
                holder.onStateClick(task, click!!)
            }
        }
    }
}
