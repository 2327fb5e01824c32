/*
 * Shows a titled confirm/cancel dialog with up to three scope radio buttons, chosen by the options
 * bitmask, and reports one integer through resultCallback when it closes. Clicks only record the
 * intended action in pendingAction and call dismiss. The dismiss listener then reads and clears
 * that action, so every way of closing ends in one callback: the chosen scope on confirm, -2 on
 * cancel, and -1 otherwise. selectedScope is kept in step with the checked button and defaults to
 * the first visible one.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.StringRes
import app.helper.CommonUtils
import com.obnevio.R

class EventOperationDialog(context: Context,
                           @StringRes private val titleRes: Int,
                           private val options: Int,
                           private val showDescription: Boolean,
                           private val resultCallback: (Int) -> Unit
) : Dialog(context, R.style.event_operation_dialog) {

    // Scope bits: 1 = current, 4 = after, 8 = all; -2 once cancelled
    private var selectedScope = -1
    // -1 = confirmed, -2 = cancelled, anything else = dismissed otherwise
    private var pendingAction = 0

    /**
     * The description shows only when showDescription is set and "after" or "all" is checked; a
     * checkedId of -1 (nothing checked) hides it.
     */
    private fun updateDescVisibility(checkedId: Int) {
        val needShowDesc = showDescription && (checkedId == R.id.radio_button_after || checkedId == R.id.radio_button_all)
        findViewById<TextView>(R.id.operation_dialog_desc).visibility = if (needShowDesc) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_event_operation_layout)
        // Fixes the width at 320 dp converted by CommonUtils.dpToPx, and lets the height wrap the
        // content.
        window?.let {
            val p = it.attributes
            p.width = CommonUtils.dpToPx(it.context, 320f)
            p.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = p
        }

        findViewById<TextView>(R.id.operation_dialog_title).text = context.getString(titleRes)
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            onConfirmClick()
        }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            onCancelClick()
        }

        // With options 0 the whole group is hidden, no button gets checked, and the else branch
        // below supplies the scope.
        findViewById<RadioGroup>(R.id.operation_dialog_radio_group).visibility = if (options != 0) View.VISIBLE else View.GONE

        // Each scope is one bit; for example, options 12 (4 or 8) shows "after" and "all" and
        // hides "current".
        val showCurrentScope = (options and 1) == 1
        val showAfterScope = (options and 4) == 4
        val showAllScope = (options and 8) == 8

        findViewById<RadioButton>(R.id.radio_button_current).visibility = if (showCurrentScope) View.VISIBLE else View.GONE
        findViewById<RadioButton>(R.id.radio_button_after).visibility = if (showAfterScope) View.VISIBLE else View.GONE
        findViewById<RadioButton>(R.id.radio_button_all).visibility = if (showAllScope) View.VISIBLE else View.GONE

        // The change listener is attached only afterwards, so check() here does not update
        // selectedScope, which is why each branch sets it by hand; with options 12 "after" is
        // checked and the scope becomes 4.
        if (showCurrentScope) {
            selectedScope = 1
            findViewById<RadioGroup>(R.id.operation_dialog_radio_group).check(R.id.radio_button_current)
        } else if (showAfterScope) {
            selectedScope = 4
            findViewById<RadioGroup>(R.id.operation_dialog_radio_group).check(R.id.radio_button_after)
        } else if (showAllScope) {
            selectedScope = 8
            findViewById<RadioGroup>(R.id.operation_dialog_radio_group).check(R.id.radio_button_all)
        } else {
            // When no known bit is set (e.g. options 0 or 2), nothing is checked, but a confirm
            // still reports 1.
            selectedScope = 1
        }
        // The first visibility pass must be done by hand because the listener below is not yet
        // attached.
        updateDescVisibility(findViewById<RadioGroup>(R.id.operation_dialog_radio_group).checkedRadioButtonId)
        findViewById<RadioGroup>(R.id.operation_dialog_radio_group)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.radio_button_current -> selectedScope = 1
                    R.id.radio_button_after -> selectedScope = 4
                    R.id.radio_button_all -> selectedScope = 8
                }
                updateDescVisibility(checkedId)
            }
        // Back press or an outside tap dismisses with pendingAction still 0, which gives -1.
        // Resetting pendingAction before the callback keeps a stale action from leaking into a
        // later dismissal of the same dialog.
        setOnDismissListener {
            val action = pendingAction
            pendingAction = 0
            when (action) {
                -2 -> resultCallback(-2)
                -1 -> resultCallback(selectedScope)
                else -> resultCallback(-1)
            }
        }
    }

    /**
     * Reported as selectedScope through the dismiss listener.
     */
    private fun onConfirmClick() {
        pendingAction = -1
        dismiss()
    }

    /**
     * The callback receives -2 from pendingAction whatever selectedScope holds.
     */
    private fun onCancelClick() {
        pendingAction = -2
        selectedScope = -2
        dismiss()
    }

    companion object {
        /** The cancel button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onCancelClick(dialog: EventOperationDialog, v: android.view.View?) = dialog.onCancelClick()

        /** The confirm button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onConfirmClick(dialog: EventOperationDialog, v: android.view.View?) = dialog.onConfirmClick()
    }
}
