/*
 * Collects input for a new workspace, sends it to a presenter as events and reacts to the states
 * the presenter publishes. uiEvents merges the text, switch and click streams of the views bound
 * in onViewCreated; the presenter is built from the account's workspace DAO and a tracker. A state
 * subscription is opened in onStart and disposed in onStop. While it is open, each state either
 * shows an error and closes, returns the created workspace's guid and name to the caller and
 * closes, or toggles the create button. The fragment also expands and collapses a "what are spaces
 * for" explanation with a fade and an arrow rotation.
 */
package com.evernote.ui.workspace.create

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
import androidx.constraintlayout.widget.Group
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.ObservableFragment
import com.evernote.ui.NewlineReplacingWatcher
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.obnevio.R
import ext.io.reactivex.replayRefCount
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Fragment to create workspaces.
 */
internal class CreateWorkspaceFragment : ObservableFragment<CreateWorkspaceState, CreateWorkspaceEvent, CreateWorkspacePresenter, CreateWorkspaceView>(), CreateWorkspaceView {

    companion object {
        const val DEFAULT_STATE = 0

        /** A click on the "what are spaces for" section: expands or collapses it, as toggleWhatAreSpaces() does. */
        @JvmStatic
        fun toggleWhatAreSpaces(fragment: CreateWorkspaceFragment, view: View) {
            fragment.animateWhatAreSpaces(!fragment.whatAreSpacesExpanded, true)
        }
    }

    /**
     * Recreated on each onStart and disposed in onStop, so it only ever holds the subscription of
     * the current started period.
     */
    private lateinit var startDisposable: CompositeDisposable
    /**
     * Found through the activity rather than the fragment's own view, so this view can sit outside
     * the fragment's layout.
     */
    private lateinit var createButton: View
    private lateinit var titleView: EditText
    private lateinit var descriptionView: EditText
    private lateinit var addToSpaceDirectoryView: CompoundButton
    private lateinit var whatAreSpacesForGroup: Group
    private lateinit var whatAreSpacesForDesc: View
    private lateinit var whatAreSpacesForArrow: View
    /**
     * Holds the target state. It is set as soon as an animation starts, not when it ends, and
     * starts collapsed.
     */
    private var whatAreSpacesExpanded = false

    /**
     * adjustLayout picks the speed: true gives a 180 ms animation, while false jumps straight to
     * the end state with duration 0, as the initial collapse in onViewCreated does.
     */
    private fun animateWhatAreSpaces(expand: Boolean, adjustLayout: Boolean) {
        val animateSpeed = if (adjustLayout) 180L else 0L
        // Cancelling first keeps an unfinished collapse from running its end action, since a
        // cancelled animation skips withEndAction. Without it, a collapse cut short by an expand
        // could still set the description to GONE.
        whatAreSpacesForDesc.animate().cancel()
        whatAreSpacesForArrow.animate().cancel()
        if (expand) {
            // Made visible before the fade-in so the alpha change can be seen; with duration 0 the
            // view appears at once.
            whatAreSpacesForDesc.visibility = View.VISIBLE
            whatAreSpacesForDesc.animate()
                    .alpha(1f)
                    .setDuration(animateSpeed)
                    .start()
            // The rotation is absolute, 90 degrees when expanded and 0 when collapsed, so repeated
            // toggles never accumulate.
            whatAreSpacesForArrow.animate()
                    .rotation(90f)
                    .setDuration(animateSpeed)
                    .start()
        } else {
            whatAreSpacesForDesc.animate()
                    .alpha(0f)
                    .setDuration(animateSpeed)
                    .withEndAction {
                        // Hidden only once the fade-out completes, so the text fades instead of
                        // vanishing; GONE also gives up its layout space.
                        whatAreSpacesForDesc.visibility = View.GONE
                    }
                    .start()
            whatAreSpacesForArrow.animate()
                    .rotation(0f)
                    .setDuration(animateSpeed)
                    .start()
        }
        whatAreSpacesExpanded = expand
    }

    /**
     * The activity copies this string into its action bar in onCreate.
     */
    override fun getToolbarTitle(): String =
            Evernote.getAppContext().getString(R.string.create_space)

    /**
     * The fragment reads this presenter's state relay in onStart.
     */
    override fun createPresenter(): CreateWorkspacePresenter =
            CreateWorkspacePresenter(
                    account.workspaceDao(),
                    AccountUtils.tracker()
            )

    /**
     * Each widget stream is mapped to an event and cast to the common event type so merge sees a
     * single element type. These streams read the bound views, so this must not run before
     * onViewCreated. RxBinding text streams emit the current text on subscribe. For example,
     * typing "Ab" into an empty title gives TitleChanged(""), TitleChanged("A") and
     * TitleChanged("Ab").
     */
    override fun uiEvents(): Observable<CreateWorkspaceEvent> =
            Observable.merge(
                    RxTextView.textChanges(titleView)
                            .map(TitleEventMapper)
                            .cast(CreateWorkspaceEvent::class.java),
                    RxTextView.textChanges(descriptionView)
                            .map(DescriptionEventMapper)
                            .cast(CreateWorkspaceEvent::class.java)
                            .filter(DescriptionFalseMapper),
                    RxCompoundButton.checkedChanges(addToSpaceDirectoryView)
                            .map(AddToSpaceMapper)
                            .cast(CreateWorkspaceEvent::class.java)
                            .filter(AddToSpaceFalseMapper),
                    RxView.clicks(createButton)
                            .map(EmptyResultMapper)
                            .cast(CreateWorkspaceEvent::class.java)
            )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false, leaving the container to the fragment manager; the views are
        // bound in onViewCreated.
        return inflater.inflate(R.layout.fragment_create_workspace, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A fresh container is needed each time because a disposed CompositeDisposable immediately
        // disposes anything added to it.
        startDisposable = CompositeDisposable()
        startDisposable.add(
                (presenter as CreateWorkspacePresenter).stateRelay
                        .observeOn(AndroidSchedulers.mainThread())
                        .replayRefCount()
                        .subscribe {
                            // Order matters: an error wins over a created workspace, and the
                            // button is only updated when neither is set. For example, a state
                            // carrying both an error and a workspace shows the error toast and
                            // closes without storing a result.
                            when {
                                it.error != null -> {
                                    ToastUtils.show(R.string.unknown_error)
                                    finishActivity()
                                }
                                it.workspace != null -> {
                                    // Requests a sync, then hands the new workspace's guid and
                                    // name back to the caller as RESULT_OK extras before
                                    // finishing.
                                    SyncService.requestSync(Evernote.getAppContext(), null, "CreateWorkspaceFragment")
                                    storeResult(
                                            Activity.RESULT_OK,
                                            Intent().putExtra("EXTRA_CREATED_WORKSPACE_GUID", it.workspace.guid)
                                                    .putExtra("EXTRA_CREATED_WORKSPACE_NAME", it.workspace.name)
                                    )
                                    finishActivity()
                                }
                                else -> {
                                    createButton.isEnabled = it.createEnabled
                                }
                            }
                        }
        )
    }

    override fun onStop() {
        // Disposing before super.onStop stops later states from touching views or finishing the
        // activity once the fragment is stopped.
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createButton = (mActivity as EvernoteFragmentActivity).findViewById(R.id.action_create)
        titleView = view.findViewById(R.id.title)
        descriptionView = view.findViewById(R.id.description)
        addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)
        whatAreSpacesForGroup = view.findViewById(R.id.what_are_spaces_for_group)
        whatAreSpacesForDesc = view.findViewById(R.id.what_are_spaces_for_desc)
        whatAreSpacesForArrow = view.findViewById(R.id.what_are_spaces_for_arrow)
        // Hides the add-to-space-directory and description sections, leaving the title as the
        // visible input.
        view.findViewById<View>(R.id.add_to_space_group).setVisibility(View.GONE)
        view.findViewById<View>(R.id.description_container).setVisibility(View.GONE)
        titleView.imeOptions = EditorInfo.IME_ACTION_DONE
        // Limits the title to 100 characters and the description to 300. Assigning the array
        // replaces any filters the fields already had.
        titleView.filters = arrayOf(InputFilter.LengthFilter(100))
        descriptionView.filters = arrayOf(InputFilter.LengthFilter(300))
        titleView.addTextChangedListener(NewlineReplacingWatcher())
        // One listener instance is shared by every view the constraint group references, so
        // tapping any of them toggles the section.
        with(toggleWhatAreSpaces()) {
            whatAreSpacesForGroup.referencedIds.forEach {
                view.findViewById<View>(it).setOnClickListener(this)
            }
        }
        // The keyboard is requested, with a 100 ms delay, only on first creation and not after a
        // state restore.
        if (savedInstanceState == null) {
            KeyboardUtils.showKeyboardDelayed(titleView, 100L)
        }
        // Collapses instantly (duration 0) so the section always starts hidden, matching the false
        // default of whatAreSpacesExpanded, including after a restore.
        animateWhatAreSpaces(false, false)

        // The hint animation is switched off for the first layout pass and switched back on afterwards
        if (savedInstanceState == null) {
            with(view.findViewById<TextInputLayout>(R.id.title_container)) {
                isHintAnimationEnabled = false
                // The re-enable runs later, from a message posted to mHandler, not inside this
                // call.
                mHandler.post {
                    isHintAnimationEnabled = true
                }
            }
        }
    }

    override fun getFragmentName(): String = "CreateWorkspaceFragment"

    override fun getDialogId(): Int = 5625

    /**
     * Returns a new listener on each call; each click flips the current flag and animates at the
     * 180 ms speed.
     */
    private fun toggleWhatAreSpaces() = View.OnClickListener {
        animateWhatAreSpaces(!whatAreSpacesExpanded, true)
    }

}

/**
 * toString copies the text, because the CharSequence an EditText reports is its live Editable,
 * which changes with later typing.
 */
private object TitleEventMapper : (CharSequence) -> CreateWorkspaceEvent.TitleChanged {
    override fun invoke(it: CharSequence) = CreateWorkspaceEvent.TitleChanged(it.toString())
}

private object DescriptionEventMapper : (CharSequence) -> CreateWorkspaceEvent.DescriptionChanged {
    override fun invoke(it: CharSequence) = CreateWorkspaceEvent.DescriptionChanged(it.toString())
}

private object AddToSpaceMapper : (Boolean) -> CreateWorkspaceEvent.AddToSpaceDirectory {
    override fun invoke(it: Boolean) = CreateWorkspaceEvent.AddToSpaceDirectory(it)
}

private val DescriptionFalseMapper: (CreateWorkspaceEvent) -> Boolean = { false }
private val AddToSpaceFalseMapper: (CreateWorkspaceEvent) -> Boolean = { false }
