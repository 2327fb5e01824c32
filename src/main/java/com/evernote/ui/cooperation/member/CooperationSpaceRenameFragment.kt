/*
 * Shows a full-screen dialog for renaming a cooperation space. onCreateView reads the space id and
 * current name from the arguments. It first calls setupToolbar, which wires the close icon and a
 * rename action that starts disabled. It then fills the input, shows the keyboard and attaches a
 * text watcher that is given this fragment. Tapping the action trims the text and sends it through
 * the shared VelviTraManager; on success it shows a toast, tracks the event and dismisses. The
 * keyboard is hidden on close, on rename and in onPause.
 */
package com.evernote.ui.cooperation.member

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import app.errors.RetryHandler
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteDialogFragment
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.request.VelviTraManager
import com.obnevio.retrofit.error.ApiErrors.ApiError as ApiException
import com.evernote.util.KeyboardUtils

open class CooperationSpaceRenameFragment : EvernoteDialogFragment() {
    private var spaceId: String? = null
    private var spaceName: String? = null
    private lateinit var nameInput: EditText
    lateinit var rootView: View
    lateinit var item: MenuItem


    /**
     * Must run before the text watcher is attached in onCreateView, because it is what assigns the
     * lateinit item.
     */
    private fun setupToolbar(toolbar: Toolbar) {
        StatusBarUtils.setupToolbar(activity, toolbar, "",
            View.OnClickListener {
                hideKeyboard()
                dismiss()
            })

        toolbar.setTitle(R.string.cspace_rename_space)
        toolbar.setNavigationIcon(resources.getDrawable(R.drawable.ic_banner_close))
        toolbar.inflateMenu(R.menu.cspace_rename_menu)
        item = toolbar.menu.findItem(R.id.cspace_rename_action)
        item.setEnabled(false)

        item.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item2: MenuItem): Boolean {
                // Trimming removes leading and trailing characters up to space, including tabs and
                // newlines: "  Team\n" becomes "Team". Whitespace-only input becomes an empty name
                // that is still sent.
                var name = nameInput.text.toString()
                if (!TextUtils.isEmpty(name)) {
                    name = name.trim { it <= ' ' }
                }
                hideKeyboard()

                val callback = object : RetryHandler {
                    public override fun cancel() {
                        ToastUtils.show(R.string.cspace_rename_success)
                        Tracker.trackEvent(
                            "SPACE",
                            "Space_Setting_Page",
                            "Edit_SpaceName_success",
                            null
                        )
                        dismiss()
                    }

                    public override fun onError(error: ApiException) {
                        if (error != null) {
                            com.caverock.androidsvg.g.d(error.code)
                        }
                    }
                }
                // Creates the shared VelviTraManager on first use, then reuses it for the rename
                // request.
                if (VelviTraManager.instance == null) {
                    synchronized(VelviTraManager::class.java) {
                        VelviTraManager.instance = VelviTraManager()
                    }
                }
                VelviTraManager.instance!!.renameSpace(spaceId!!, name, callback)
                // Returning false reports the click as not consumed by this listener.
                return false
            }
        })
    }


    /**
     * The window has no title and a white background, and it is stretched to match its parent in
     * both directions so the dialog fills the screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val mainLayout = RelativeLayout(activity)
        mainLayout.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(mainLayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams
                .MATCH_PARENT,
            ViewGroup
                .LayoutParams.MATCH_PARENT
        )
        return dialog
    }

    public override fun getTheme(): Int {
        return R.style.DialogTheme
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, parent, savedInstanceState)
        rootView = inflater.inflate(R.layout.cspace_rename_space, parent, false)
        setupToolbar(rootView.findViewById(R.id.space_rename_toolbar))
        // The id and the name use different argument keys. arguments!! throws when no arguments
        // were supplied.
        spaceId = arguments!!.getString("co_space_id")
        spaceName =
            arguments!!.getString("EXTRA_SPACE_NAME")
        nameInput = rootView.findViewById<View>(R.id.cspace_rename_input_field) as EditText
        nameInput.setText(spaceName)
        nameInput.requestFocus()
        // The keyboard opens at once on the focused input, which is why every exit path calls
        // hideKeyboard.
        KeyboardUtils.showKeyboard(activity, nameInput)
        nameInput.addTextChangedListener(AllDayCheckListener(this))
        return rootView
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    /**
     * Uses the input's window token, so it needs onCreateView to have set nameInput; an earlier
     * call throws because the lateinit is uninitialized.
     */
    fun hideKeyboard() {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            nameInput.windowToken,
            0
        )
    }


    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
