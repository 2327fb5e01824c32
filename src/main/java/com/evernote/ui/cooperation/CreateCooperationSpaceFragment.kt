/*
 * Lets the user name and create a new cooperation space. The name field's watcher keeps spaceName
 * trimmed and recolours the toolbar's create button. That button is looked up and wired in
 * onPrepareToolbarMenu, and onResume invalidates the options menu so the lookup runs. A click with
 * a non-empty name shows a blocking progress dialog and sends the create request; success closes
 * the host and posts an event on the bus, while failure re-enables the button.
 */
package com.evernote.ui.cooperation

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.obnevio.rxbus.RxBus as RxEventBus
import app.errors.RetryHandler
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.widget.SimpleTextWatcher
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.request.VelviTraMemberRequestManager
import com.obnevio.retrofit.error.ApiErrors

class CreateCooperationSpaceFragment : EvernoteFragment() {
    /**
     * Holds the trimmed input and is updated on every edit; it is null until the first edit, and
     * the click handler and button colour treat null as empty.
     */
    private var spaceName: String? = null
    private var nameInput: EditText? = null
    /**
     * Set in onPrepareToolbarMenu from the create item's action view, so it stays null until the
     * menu is prepared, which is why the text watcher uses a safe call.
     */
    private var createButton: TextView? = null

    companion object {
        const val defaultCode: Int = 0
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.new_space)
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        val items = StatusBarUtils.getMenuItems(menu)
        for (item in items) {
            if (item.itemId == R.id.create) {
                createButton = item.actionView.findViewById(R.id.create_btn)
                createButton!!.setOnClickListener {
                    // An empty name ignores the click; because spaceName is trimmed, a name of
                    // only spaces counts as empty.
                    if (TextUtils.isEmpty(spaceName)) {
                        return@setOnClickListener
                    }
                    // Disabling the button before the request keeps repeated taps from sending a
                    // second create while one is pending; only onError enables it again.
                    createButton!!.isEnabled = false

                    val progressDialog = ProgressDialog(context)
                    progressDialog.setMessage(getString(R.string.please_wait))
                    progressDialog.isIndeterminate = true
                    // The user cannot cancel the dialog, so it stays until one of the two
                    // callbacks dismisses it.
                    progressDialog.setCancelable(false)
                    progressDialog.show()

                    // Lazily create the shared request manager.
                    if (VelviTraMemberRequestManager.instance == null) {
                        synchronized(VelviTraMemberRequestManager::class.java) {
                            VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                        }
                    }
                    val requestManager = VelviTraMemberRequestManager.instance!!
                    requestManager.createSpace(spaceName!!, object : RetryHandler {
                        // The code treats this callback as success.
                        override fun cancel() {
                            progressDialog.dismiss()
                            LOGGER.info("coop_space : CreateCooperationSpaceFragment create space success.", null)
                            Tracker.trackEvent("SPACE", "Create_Space_Page", "Create_Success", null)
                            if (getHostActivity() != null) {
                                getHostActivity().finish()
                                // The event is posted only when a host activity exists, after
                                // finish has been called on it.
                                RxEventBus.getDefault().post("rxbus_create_space_success")
                            }
                        }

                        override fun onError(error: ApiErrors.ApiError) {
                            progressDialog.dismiss()
                            createButton!!.isEnabled = true
                            if (error != null) {
                                // The toast with the raw code is shown only when the call with
                                // error.code returns false.
                                if (!com.caverock.androidsvg.g.d(error.code)) {
                                    ToastUtils.show("errorCode:" + error.code, 1)
                                }
                            }
                            LOGGER.info("coop_space : CreateCooperationSpaceFragment create space failed. msg : " + error?.message + " errorCode:" + error?.code, null)
                        }
                    }
                    )
                }
                // The initial colour follows the current name: the disabled colour when it is
                // empty, green otherwise.
                createButton!!.setTextColor(context!!.resources.getColor(if (TextUtils.isEmpty(spaceName)) R.color.co_space_create_btn_unable else R.color.en_green))
                break
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        Tracker.trackEvent("SPACE", "Create_Space_Page", "ShowPage", null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates through a themed context's inflater rather than the one passed in, so the
        // layout uses that context's theme.
        val root = (createThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.create_cooperation_space_layout, container, false) as ViewGroup
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        getToolbar()!!.setNavigationIcon(R.drawable.vd_close_create_cooperation_space)
        nameInput = root.findViewById<EditText>(R.id.input_cooperation_space_name)
        nameInput!!.isFocusable = true
        nameInput!!.isFocusableInTouchMode = true
        nameInput!!.requestFocus()
        if (getHostActivity() != null)
            // Keeps the keyboard visible so the focused name field can be typed into at once.
            getHostActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        nameInput!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                // Example: typing "  Team " stores "Team", while typing "   " stores "", which
                // leaves the button in its disabled colour.
                spaceName = editable.toString()
                if (!TextUtils.isEmpty(spaceName))
                    spaceName = spaceName?.trim()
                createButton?.setTextColor(context!!.resources.getColor(if (TextUtils.isEmpty(spaceName)) R.color.co_space_create_btn_unable else R.color.en_green))
            }
        })
        return root
    }

    override fun onResume() {
        super.onResume()
        if (getHostActivity() != null) {
            // Invalidating the menu makes onPrepareToolbarMenu run again, which finds the create
            // button again and reattaches its click listener.
            getHostActivity().invalidateOptionsMenu()
        }
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.create_cooperation_menu
    }

    override fun getDialogId(): Int {
        return 6075
    }

    override fun getFragmentName(): String {
        return "CreateCooperationSpaceFragment"
    }
}
