/*
 * An activity that shows the schedule upgrade prompt layout, with the dialog area sized to 86% of
 * the screen width. Both of its buttons simply finish the activity.
 */
package com.evernote.task.paywall

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R

class ScheduleUpgradeDialogActivity : EvernoteFragmentActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_wall_schedule_upgrade_dialog)
        findViewById<Button>(R.id.button_upgrade).setOnClickListener(this)
        findViewById<TextView>(R.id.button_cancel).setOnClickListener(this)
        val dialog = findViewById<ConstraintLayout>(R.id.paywall_schedule_upgrade_dialog_layout)
        val dialogParams = dialog.layoutParams
        // Truncates, for example 1080 px × 0.86 = 928.8, which gives 928.
        dialogParams.width = (resources.displayMetrics.widthPixels * 0.86f).toInt()
        dialog.layoutParams = dialogParams
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        // A null view matches neither branch and is ignored.
        when (v?.id) {
            R.id.button_upgrade -> {
                finish()
            }
            R.id.button_cancel -> this.finish()
        }
    }
}
