package com.evernote.ui

import android.os.Bundle
import android.view.View
import com.evernote.util.AccountUtils
import com.obnevio.R

/**
 * Screen that lets the user pick a notebook (started for a result by the note editor, the note
 * list, the widgets' settings and other screens with EXTRA_SELECTED_NB_GUID and the other picker
 * extras). The list is NotebookPickerFragment; the done button answers with the checked notebook.
 */
class NotebookPickerActivity : EvernoteFragmentActivity(), NotebookPickerFragment.PickerCallback {

    override lateinit var hintView: View
    private lateinit var doneButton: View

    override fun getLayoutId(): Int = R.layout.notebook_picker_activity

    /** Shows the account's notebooks or notes, so it stays behind the PIN lock. */
    override fun isPinLockable(): Boolean = true

    override fun createFragment(): EvernoteFragment {
        val args: Bundle? = AccountUtils.accountManager().putAccountExtra(intent.extras, account)
        return NotebookPickerFragment().also {
            if (args != null) {
                it.arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hintView = findViewById(R.id.notebook_picker_hint)
        doneButton = findViewById(R.id.notebook_picker_done)
        doneButton.setOnClickListener { (getMainFragment() as? NotebookPickerFragment)?.confirmSelection() }
        refreshSelectionState()
    }

    /** The done button is enabled while a notebook is checked. */
    override fun refreshSelectionState() {
        if (!this::doneButton.isInitialized) {
            return
        }
        doneButton.isEnabled = (getMainFragment() as? NotebookPickerFragment)?.hasSelection() == true
    }
}
