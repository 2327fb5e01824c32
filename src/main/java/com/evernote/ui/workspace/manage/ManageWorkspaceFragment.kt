/*
 * Lets the user edit a workspace's title, description and space-directory switch and leave the
 * workspace. The presenter is built from the workspace guid argument, and uiEvents feeds it
 * clicks, text changes and switch changes. Its state stream comes back in onStart, where it is
 * split into five subscriptions that are held from onStart until onStop. A state can show an error
 * and close the screen, finish a save with a sync request, toggle the save button, open the leave
 * dialog or fill the fields once. The leave dialog reports back through onActivityResult under
 * request code 4747.
 */
package com.evernote.ui.workspace.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.evernote.Evernote
import io.reactivex.rxkotlin.plusAssign
import com.evernote.asynctask.bundleWithString
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewlineReplacingWatcher
import com.evernote.ui.ObservableFragment
import com.evernote.ui.workspace.leave.LeaveWorkspaceDialogFragment
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.R
import com.obnevio.task.calendar.day.processor.setEnabledRecursive
import app.ext.isPortrait
import ext.io.reactivex.mapNotNull
import ext.io.reactivex.replayRefCount
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import workspace.WorkspaceType
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView

class ManageWorkspaceFragment : ObservableFragment<ManageWorkspaceState, ManageWorkspaceEvent, ManageWorkspacePresenter, ManageWorkspaceView>(), ManageWorkspaceView {

    /**
     * Set to true only when onCreate gets no saved state. It controls whether the fields are
     * filled from the stored workspace and whether the controls start out disabled.
     */
    private var isFreshStart = false

    /**
     * Created again in every onStart and disposed in onStop, so each started period has its own
     * set of subscriptions.
     */
    private lateinit var startDisposable: CompositeDisposable

    private lateinit var saveButton: TextView
    private lateinit var titleView: EditText
    private lateinit var titleContainer: TextInputLayout
    private lateinit var descriptionView: EditText
    private lateinit var descriptionContainer: ViewGroup
    private lateinit var addToSpaceDirectoryView: CompoundButton
    private lateinit var leaveSpaceButton: View

    companion object {
        const val NO_RESULT = 0
    }

    override fun getToolbarTitle(): String {
        return Evernote.getAppContext().getString(R.string.manage_space)
    }

    override fun getFragmentName(): String {
        return "ManageWorkspaceFragment"
    }

    override fun getDialogId(): Int {
        return 5625
    }

    override fun createPresenter(): ManageWorkspacePresenter {
        // Both non-null assertions make a missing arguments bundle or a missing
        // EXTRA_WORKSPACE_GUID throw when the presenter is created.
        val workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID")!!
        return ManageWorkspacePresenter(workspaceGuid, account.workspaceDao(), AccountUtils.syncEventSender(), AccountUtils.tracker())
    }

    /**
     * Each event carries the control's current value: the text as a String or the switch state as
     * a Boolean. The RxBinding text and checked streams also emit the current value when they are
     * subscribed to.
     */
    override fun uiEvents(): Observable<ManageWorkspaceEvent> {
        return Observable.mergeArray<ManageWorkspaceEvent>(
            RxView.clicks(saveButton).map(NoopStateMapper),
            RxView.clicks(leaveSpaceButton).map(ClearStateMapper),
            RxTextView.textChanges(titleView).map { ManageWorkspaceEvent.TitleChanged(it.toString()) },
            RxTextView.textChanges(descriptionView).map { ManageWorkspaceEvent.DescriptionChanged(it.toString()) },
            RxCompoundButton.checkedChanges(addToSpaceDirectoryView).map { ManageWorkspaceEvent.AddToSpaceDirectory(it) }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4747 is the request code given to the leave dialog as its target. A null intent or a
        // missing extra becomes -1 and shows a failure toast. A result of 1 closes this screen
        // with EXTRA_LEAVE_DETAIL_SCREEN set to true. Any other value is ignored.
        if (requestCode == 4747) {
            val result = data?.getIntExtra("EXTRA_RESULT", -1) ?: -1
            if (result == -1) {
                ToastUtils.show(R.string.could_not_leave_space)
            } else if (result == 1) {
                storeResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_LEAVE_DETAIL_SCREEN", true))
                finishActivity()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFreshStart = savedInstanceState == null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_manage_workspace, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        startDisposable = CompositeDisposable()

        // The presenter stream is built once here and then subscribed to five times. It is
        // observed on the main thread because every subscriber touches views, shows toasts or
        // finishes the activity.
        val sharedStateStream = (presenter as ManageWorkspacePresenter)
            .observeState()
            .observeOn(AndroidSchedulers.mainThread())
            .replayRefCount()

        // Any state that carries an error shows a generic toast and closes the screen.
        startDisposable += sharedStateStream
            .mapNotNull { it.error }
            .subscribe {
                ToastUtils.show(R.string.unknown_error)
                finishActivity()
            }

        // A state that carries newWorkspace requests a sync and returns RESULT_OK with
        // EXTRA_LEAVE_DETAIL_SCREEN set to false, which is the opposite of the leave path in
        // onActivityResult.
        startDisposable += sharedStateStream
            .mapNotNull { it.newWorkspace }
            .subscribe {
                SyncService.requestSync(Evernote.getAppContext(), null, "ManageWorkspaceFragment")
                storeResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_LEAVE_DETAIL_SCREEN", false))
                finishActivity()
            }

        // The save button follows savedEnabled only in states that carry neither an error nor
        // newWorkspace, so it is not toggled by a state that is about to close the screen.
        startDisposable += sharedStateStream
            .filter { it.newWorkspace == null && it.error == null }
            .subscribe { saveButton.isEnabled = it.savedEnabled }

        // The dialog gets the guid and the account as extras. The target fragment and request code
        // send its result back to onActivityResult.
        startDisposable += sharedStateStream
            .mapNotNull { it.command }
            .ofType(ManageWorkspaceState.Command.ShowLeaveWorkspaceScreen::class.java)
            .subscribe {
                val guid = it.workspaceGuid
                val account = account
                LeaveWorkspaceDialogFragment().apply {
                    arguments = bundleWithString("EXTRA_GUID", guid).apply {
                        AccountUtils.accountManager().putAccountExtra(this, account)
                    }
                    setTargetFragment(this@ManageWorkspaceFragment, 4747)
                }.show(requireFragmentManager(), LeaveWorkspaceDialogFragment::class.java.simpleName)
            }

        // Only the first matching state is used. It fills the fields on a fresh start only, so
        // after recreation the restored field contents are kept; the restrictions apply either way.
        startDisposable += sharedStateStream
            .filter { it.newWorkspace == null && it.error == null && it.workspace != WorkspaceDataObject.EMPTY }
            .take(1)
            .subscribe {
                // fields are filled in with the hint animation turned off
                titleContainer.isHintAnimationEnabled = false
                var workspaceRecord = it.workspace.workspace
                if (isFreshStart) {
                    titleView.setText(workspaceRecord.name ?: "")
                    descriptionView.setText(workspaceRecord.descriptionText ?: "")
                    // The switch is checked only for a DISCOVERABLE workspace type, and any other
                    // type leaves it unchecked.
                    addToSpaceDirectoryView.isChecked = workspaceRecord.workspaceType == WorkspaceType.DISCOVERABLE
                }
                val limitations = it.workspace.restrictions
                // Each control is enabled only when its matching restriction flag is false. This
                // runs on every first matching state, fresh start or not.
                titleContainer.setEnabledRecursive(!limitations.isNoUpdateName)
                descriptionContainer.setEnabledRecursive(!limitations.isNoUpdateDescription)
                addToSpaceDirectoryView.isEnabled = !limitations.isNoUpdateType
                // If all three edits are blocked, only adjust-resize is applied. If the title is
                // editable, the cursor moves to the end and the keyboard opens after 100 ms in
                // portrait or on a tablet, and adjust-resize is used otherwise. If only the title
                // is blocked, neither branch runs.
                when {
                    limitations.isNoUpdateName && limitations.isNoUpdateDescription && limitations.isNoUpdateType ->
                        KeyboardUtils.setAdjustResize(mActivity)
                    !limitations.isNoUpdateName -> {
                        titleView.setSelection(titleView.text.length)
                        if (mActivity.isPortrait() || TabletUtils.isTablet()) {
                            KeyboardUtils.showKeyboardDelayed(titleView, 100L)
                        } else {
                            KeyboardUtils.setAdjustResize(mActivity)
                        }
                    }
                }
                // Hint animation is switched back on after the fields are filled, so later edits
                // animate normally.
                titleContainer.isHintAnimationEnabled = true
            }
    }

    override fun onStop() {
        // Disposing here ends all five state subscriptions. The next onStart builds a new stream
        // and a new disposable.
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The save button comes from the activity, not from this fragment's layout. It starts
        // disabled until a state sets savedEnabled.
        saveButton = (mActivity as EvernoteFragmentActivity).findViewById(R.id.action_create)
        saveButton.setText(R.string.save)
        saveButton.isEnabled = false

        titleView = view.findViewById(R.id.title)
        titleContainer = view.findViewById(R.id.title_container)
        descriptionView = view.findViewById(R.id.description)
        descriptionContainer = view.findViewById(R.id.description_container)
        addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)
        leaveSpaceButton = view.findViewById(R.id.leave_space)

        // The directory group, the description field and the leave button are hidden here, even
        // though their listeners are still wired in uiEvents.
        view.findViewById<View>(R.id.add_to_space_group).visibility = View.GONE
        descriptionContainer.visibility = View.GONE
        titleView.imeOptions = EditorInfo.IME_ACTION_DONE
        leaveSpaceButton.visibility = View.GONE

        // The title is limited to 100 characters and the description to 300.
        titleView.filters = arrayOf(InputFilter.LengthFilter(100))
        descriptionView.filters = arrayOf(InputFilter.LengthFilter(300))

        titleView.addTextChangedListener(NewlineReplacingWatcher())

        // On a fresh start every editable control stays disabled until the first workspace state
        // applies the restrictions. After recreation this step is skipped.
        if (isFreshStart) {
            titleContainer.setEnabledRecursive(false)
            descriptionContainer.setEnabledRecursive(false)
            addToSpaceDirectoryView.isEnabled = false
        }
    }
}
