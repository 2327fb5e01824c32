/*
 * Shows the account's reminders in a RecyclerView and handles what the user does with them.
 * onViewCreated builds a NoteQueryBuilder filter from the fragment arguments and
 * ReminderDisplayOptions from saved preferences, then asks ReminderPresenter to load; the results
 * arrive through the ReminderView callbacks onDataLoaded or showEmptyState, which also update the
 * hidden and total counts shown in the toolbar title. Row callbacks read the stored NoteListCursor
 * by position to toggle completion through ReminderAsyncTask, open the date picker, or open the
 * note. A note activity started with request code 2101 triggers a reload on return. The overflow
 * menu streams changed display options into applyOptions, which persists them and reloads.
 */
package com.obnevio.reminder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.util.ReminderUtils
import com.evernote.util.ToastUtils
import com.obnevio.R

import app.task.BasicPropUpdateSubscriber
import broadcast.ContentClass
import flags.FeatureFlags.NoteActivityProvider
import io.reactivex.Observable as Observable2
import io.reactivex.internal.operators.observable.ObservableCreate
import com.jakewharton.rxbinding2.view.RxView as ViewEvents
import io.reactivex.internal.functions.Functions as RxDefaults
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory

class ReminderListFragment : EvernoteFragment(), ReminderView<Any>, ReminderItemListener {

    /**
     * Last done value the user chose per reminder guid, used instead of the cursor's value when a
     * row is toggled again before the data reloads.
     */
    private val doneStates = HashMap<String, Boolean>()
    /**
     * Set from the IS_LINKED argument; when true, done toggles pass the row's note guid and note
     * clicks add the linked-notebook extras.
     */
    private var linked: Boolean = false
    /**
     * Set in onViewCreated before the first load and replaced only by applyOptions, so it always
     * holds the options the current list was loaded with.
     */
    private lateinit var displayOptions: ReminderDisplayOptions
    private var currentFilter = NoteQueryBuilder(getAccount())
    private var storeUrl: String? = null
    /**
     * Cursor handed to the adapter; every row callback indexes it by position, so it must be the
     * same cursor the adapter is showing.
     */
    private var reminderData: NoteListCursor? = null
    /**
     * Counts from the last load; buildToolbarTitle derives its completed count as totalCount minus
     * hiddenCount.
     */
    private var hiddenCount: Int = 0
    private var totalCount: Int = 0
    private lateinit var adapter: ReminderListAdapter
    private lateinit var presenter: ReminderPresenter

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Views looked up by id in the current view hierarchy; cleared in onDestroyView so a recreated
     * view is searched afresh.
     */
    private val viewCache = LinkedHashMap<Int, View>()
    /**
     * Request code for the date picker, kept apart from 2101, which onActivityResult uses to
     * reload after a note closes.
     */
    private val dateRequestCode = 4

    /**
     * Builds the title as the reminders label followed by a count suffix: with totalCount 10 and
     * hiddenCount 3, nCompleted is 7 and the suffix comes from the redesign_reminder_title_desc
     * format with 10 and 7; with 3 and 3, nCompleted is 0 and the suffix is just "(3)".
     */
    private fun buildToolbarTitle(): SpannableStringBuilder {
        val reminderTitle = (mActivity as EvernoteFragmentActivity).getString(R.string.reminders)
        val nCompleted = totalCount - hiddenCount
        var completionCount = "($hiddenCount)"
        if (nCompleted > 0) {
            completionCount = (mActivity as EvernoteFragmentActivity).getString(R.string.redesign_reminder_title_desc, totalCount, nCompleted)
        }
        val titleCombined = "$reminderTitle$completionCount"
        val reminderColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_33)
        val countColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_a6)
        val reminderTitleSize = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_18_sp)
        val countSize = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_14_sp)
        val spanTitle = SpannableStringBuilder(titleCombined)
        // The label part, from 0 to its length, gets the gray_33 colour and the 18 sp size; the
        // suffix, from there to the end, gets gray_a6 and 14 sp.
        spanTitle.setSpan(ForegroundColorSpan(reminderColor), 0, reminderTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTitle.setSpan(AbsoluteSizeSpan(reminderTitleSize), 0, reminderTitle.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spanTitle.setSpan(ForegroundColorSpan(countColor), reminderTitle.length, titleCombined.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTitle.setSpan(AbsoluteSizeSpan(countSize), reminderTitle.length, titleCombined.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spanTitle
    }

    /**
     * Zeroes hiddenCount before the title is rebuilt, so the suffix is "(totalCount)" unless
     * totalCount is above zero, in which case the formatted form is used. The findCachedView calls
     * throw if the fragment's view does not exist yet.
     */
    override fun showEmptyState(totalCount: Int) {
        this.hiddenCount = 0
        this.totalCount = totalCount
        refreshToolbarState()
        findCachedView<RelativeLayout>(R.id.empty_list_holder)!!.visibility = View.VISIBLE
        findCachedView<ImageView>(R.id.empty_list_image_view)!!.visibility = View.VISIBLE
        findCachedView<TextView>(R.id.empty_list_title)!!.visibility = View.VISIBLE

        findCachedView<ImageView>(R.id.empty_list_image_view)!!.setImageResource(R.drawable.empty_list_for_no_reminder)
        findCachedView<TextView>(R.id.empty_list_title)!!.text = getString(R.string.redesign_empty_reminder)
        findCachedView<TextView>(R.id.empty_list_text)!!.setText(R.string.redesign_empty_reminder_desc)
    }

    /**
     * toString drops the colour and size spans, so callers get only the plain text.
     */
    override fun getToolbarTitle(): String {
        return buildToolbarTitle().toString()
    }

    /**
     * Decides whether to complete or undo from the value read at column 21 of the row. A value of
     * 0 completes the reminder, and any other value undoes it. The doneStates map overrides that
     * value when the user toggles the same reminder twice before a reload. For example, done=true
     * runs with the cursor value, then done=false sees the stored true and forces 1 (undo), and
     * then done=true sees false and forces 0 (complete).
     */
    override fun onReminderDoneChanged(view: View?, position: Int, done: Boolean) {
        Tracker.trackEvent("reminder", "reminder_action", "mark_done", 0)

        var reminderCompleteTime: Long = reminderData!!.getLong(position, 21)

        var noteGuid: String? = null
        val reminderGuid = reminderData!!.getString(position, 0)
        // For linked lists the row's note guid is passed along with the reminder guid; otherwise
        // noteGuid stays null.
        if (linked) {
            noteGuid = reminderData!!.getGuid(position)
        }

        // Empty or null reminder guids skip the map entirely, so for them the cursor value alone
        // decides.
        if (!TextUtils.isEmpty(reminderGuid)) {
            val prevDone = doneStates[reminderGuid]
            if (prevDone != null && done != prevDone) {
                reminderCompleteTime = if (done) 0 else 1
            }

            doneStates[reminderGuid!!] = done
        }

        try {
            setProgressWhenFocused(true)
            val reminderTask = ReminderAsyncTask(Evernote.getAppContext(), getAccount(),
                    reminderGuid, noteGuid, object : TaskCallback<Any> {
                override fun onPreExecute() {
                    try {
                        doneStates.remove(reminderGuid)
                        if (!isAttachedToActivity) return
                        setProgressWhenFocused(false)
                        ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                    } catch (x: Exception) {
                        setProgressWhenFocused(false)
                        ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                    }

                }

                // The toast depends on reminderCompleteTime after any override from doneStates, so
                // it matches the action actually started below. If the fragment has detached,
                // nothing is shown.
                override fun onPostExecute(e: Exception?, result: Any?) {
                    try {
                        if (!isAttachedToActivity) return
                        setProgressWhenFocused(false)
                        if (e != null) {
                            ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                        } else if (reminderCompleteTime == 0L) {
                            ToastUtils.show(R.string.reminder_done, Toast.LENGTH_LONG, 0)
                        } else {
                            ToastUtils.show(R.string.reminder_undone, Toast.LENGTH_LONG, 0)
                        }
                    } catch (x: Exception) {
                        setProgressWhenFocused(false)
                        ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                    }

                }
            })
            // Both task calls pass true, true, and any exception thrown while building or starting
            // the task ends in the failure toast with progress turned off.
            if (reminderCompleteTime == 0L) {
                reminderTask.completeReminder(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "done_reminder", 0)
            } else {
                reminderTask.undoReminderDone(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "undone_reminder", 0)
            }
        } catch (x: Exception) {
            setProgressWhenFocused(false)
            ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0)
        }

    }

    /**
     * Same as showEmptyState with a total of 0, so the title suffix reads "(0)".
     */
    override fun resetEmptyState() {
        showEmptyState(0)
    }

    /**
     * Passes the value at column 20 as EXTRA_DATE. The tracked action is "set_date" when that
     * value is 0 and "change_date" otherwise.
     */
    override fun onSetDateClick(view: View?, position: Int) {
        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        val time = reminderData!!.getLong(position, 20)
        intent.putExtra("EXTRA_DATE", time)
        reminderData!!.getString(position, 0)
        Tracker.trackEvent("reminder", "reminder_action", if (time == 0L) "set_date" else "change_date", 0)
        startActivityForResult(intent, dateRequestCode)
    }

    override fun onNoteClick(position: Int, view: View?) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) for a row that is no longer
        // bound, are ignored.
        if (position < 0) return

        var note: ContentClass

        try {
            // The content class comes from column 16; if that is blank, ContentClass.ofPenultimate
            // is applied to column 33 instead.
            note = ContentClass.of(reminderData!!.getString(position, 16))
            if (note.isBlank()) {
                note = ContentClass.ofPenultimate(
                        reminderData!!.getString(position, 33))
            }

            val noteIntent = Intent().apply {
                putExtra("note_guid", reminderData!!.getString(position, 0))
                putExtra("NOTE_TYPE", 4)
                putExtra("NAME", reminderData!!.getString(position, 1))
                putExtra("NOTE_RESTRICTIONS", reminderData!!.getInt3(position, 25))
                if (!TextUtils.isEmpty(storeUrl)) {
                    putExtra("NOTE_STOREURL", storeUrl)
                }

                var isFromBusiness = false
                // Scope 15 is the only filter scope treated as business here, and it adds the
                // linked-notebook extras even when linked is false.
                if (currentFilter.scope == 15) {
                    isFromBusiness = true
                }

                putExtra("ACTION_CAUSE", 0)
                if (linked || isFromBusiness) {
                    putExtra("LINKED_NB", reminderData!!.getGuid(position))
                    putExtra("LINKED_NB_RESTRICTIONS", reminderData!!.getOffset(position))
                    if (isFromBusiness) {
                        putExtra("IS_BUSINESS_NB", true)
                        Tracker.trackEvent("internal_android_show", "/businessNoteView", "", 0)
                    }
                }

                note.writeToIntent(this)

                // The target activity class comes from NoteActivityProvider rather than being
                // fixed here.
                setClass(mActivity, NoteActivityProvider.getActivityClass())
            }

            // Request code 2101 makes onActivityResult reload the list when the note screen
            // returns.
            startActivityForResult(noteIntent, 2101)

            // A filter with a guid is tracked as a search-originated open; otherwise it counts as
            // a plain note open.
            if (!TextUtils.isEmpty(currentFilter.guid)) {
                Tracker.trackEvent("internal_android_click", mActivity::class.java.simpleName, "note_search", 0)
            } else {
                Tracker.trackEvent("internal_android_click", mActivity::class.java.simpleName, "note", 0)
            }

        } catch (e: Exception) {
            Log.e(TAG, "handleNoteClick()::error= $e")
        }

    }

    override fun getFragmentName(): String {
        return TAG
    }

    /**
     * Casts to NoteListCursor, so any other data type throws. The cursor is stored before it is
     * given to the adapter, so row callbacks index the cursor that is being displayed.
     */
    override fun onDataLoaded(data: Any, hiddenCount: Int, totalCount: Int) {
        val cursor = data as NoteListCursor
        this.hiddenCount = hiddenCount
        this.totalCount = totalCount
        refreshToolbarState()
        findCachedView<RelativeLayout>(R.id.empty_list_holder)!!.visibility = View.GONE
        reminderData = cursor
        adapter.setEntityHelper(cursor)
    }

    /**
     * Requests other than the date picker and 2101 are passed on to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == dateRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                data!!.getLongExtra("EXTRA_RESULT_DATE", 0)
            }
        } else if (requestCode == 2101) {
            presenter.loadReminders(displayOptions, currentFilter, linked)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.redesign_fragment_reminder, container, false)
    }

    override fun onDestroy() {
        // The presenter is shut down before the fragment's own teardown.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped here.
        viewCache.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // If there is no toolbar, the click is still reported as handled. The stream runs
            // until the toolbar detaches. startWith plus distinctUntilChanged plus skip(1) pass on
            // only values that differ from the previous one, starting from the current options.
            // Merging with never keeps the merged stream from completing. Errors go to RxJava's
            // default error consumer.
            R.id.menu_reminder_icon_more -> {
                val toolbar: Toolbar = toolbar ?: return true
                val prevOptions = displayOptions
                ObservableFactory.onAssembly(ObservableCreate(BasicPropUpdateSubscriber(toolbar, prevOptions, 1)))
                        .takeUntil(ViewEvents.detaches(toolbar).take(1L))
                        .startWith(prevOptions)
                        .distinctUntilChanged()
                        .skip(1)!!
                        .mergeWith(Observable2.never())
                        .subscribe({ applyOptions(it as ReminderDisplayOptions) }, RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A sort change is tracked only for the two reminder orders, then saved under
     * "NoteListFragmentREMINDER". An upcoming-flag change is tracked and saved to preferences.
     * Each change sends the order-changed broadcast.
     */
    private fun applyOptions(updated: ReminderDisplayOptions) {
        val newSort = updated.sort
        if (displayOptions.sort != newSort) {

            when (newSort) {
                NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK -> Tracker.trackEvent("reminder", "reminder_organization", "sort_date_off", 0)
                NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS -> Tracker.trackEvent("reminder", "reminder_organization", "sort_date_on", 0)
                else -> {}
            }

            NoteListCursor.SortOrder.save("NoteListFragmentREMINDER", newSort)
            ReminderUtils.sendReminderViewOrderChanged(Evernote.getAppContext())
        }

        val newUpcoming = updated.showUpcoming
        if (newUpcoming != displayOptions.showUpcoming) {

            if (newUpcoming) {
                Tracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_on", 0)
            } else {
                Tracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_off", 0)
            }

            AppPreferences.getAppPreferences(mActivity).edit()
                    .putBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", newUpcoming)
                    .apply()

            ReminderUtils.sendReminderViewOrderChanged(Evernote.getAppContext())
        }

        // The completed flag is tracked, saved and broadcast on every call, whether or not it
        // changed, so one call can send up to three broadcasts.
        val newCompleted = updated.showCompleted

        if (newCompleted) {
            Tracker.trackEvent("reminder", "reminder_organization", "sort_completed_on", 0)
        } else {
            Tracker.trackEvent("reminder", "reminder_organization", "sort_completed_off", 0)
        }

        AppPreferences.getAppPreferences(mActivity).edit()
                .putBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", newCompleted)
                .apply()

        ReminderUtils.sendReminderViewOrderChanged(Evernote.getAppContext())
        // displayOptions is replaced only after the comparisons above, since they compare against
        // the old values.
        displayOptions = updated
        presenter.loadReminders(displayOptions, currentFilter, linked)
    }

    /**
     * The adapter must be set up before the first load, because onDataLoaded calls
     * adapter.setEntityHelper on the lateinit field.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(findCachedView<View>(R.id.reminder_toolbar) as Toolbar)
        findCachedView<RecyclerView>(R.id.reminder_list)!!.layoutManager = LinearLayoutManager(mActivity)
        adapter = ReminderListAdapter(mActivity, this)
        findCachedView<RecyclerView>(R.id.reminder_list)!!.adapter = adapter

        currentFilter.setBusiness(false)
        arguments?.let {
            linked = it.getBoolean("IS_LINKED")
            val guid = it.getString("KEY")
            val name = it.getString("NAME")
            val isLinked = !TextUtils.isEmpty(it.getString("LINKED_NB"))
            val hasGuid = !TextUtils.isEmpty(guid)
            val openByContentClasses = ContentClass.fromBundleList(it)
            currentFilter.setContentClasses(openByContentClasses)
            currentFilter.setExtraSelection(it.getString("LOCATION_FILTER"))

            // Bundle.getInt returns 0 when FILTER_BY is absent, so a guid or name alone applies
            // scope 0. Whether a LINKED_NB value is present decides between setTypeAndGuid and
            // setScope.
            if (hasGuid || !TextUtils.isEmpty(name) || it.containsKey("FILTER_BY")) {
                val scopeInt = it.getInt("FILTER_BY")
                if (TextUtils.isEmpty(it.getString("LINKED_NB"))) {
                    currentFilter.setTypeAndGuid(scopeInt, guid, isLinked)
                } else {
                    currentFilter.setScope(scopeInt, guid, it.getString("LINKED_NB"))
                }
            }
        }

        // The sort defaults to BY_REMINDER_NOTEBOOK, and both show flags default to true when no
        // preference is saved.
        var sort = NoteListCursor.SortOrder.load("NoteListFragmentREMINDER", NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK)
        displayOptions = ReminderDisplayOptions(sort, false, false)

        AppPreferences.getAppPreferences(mActivity).run {
            displayOptions = displayOptions.copy(
                    displayOptions.sort,
                    getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true),
                    getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true)
            )
        }

        // The presenter is created and loads only after the filter and options are complete.
        presenter = ReminderPresenter(this)
        presenter.loadReminders(displayOptions, currentFilter, linked)

        val i = (mActivity as EvernoteFragmentActivity).intent
        i.extras

        // storeUrl comes from the hosting activity's intent and is only read later, when a note is
        // opened.
        if (i.hasExtra("NOTE_STOREURL")) {
            storeUrl = i.getStringExtra("NOTE_STOREURL")
        }
    }

    override fun refreshToolbarState() {
        // If there is no toolbar, nothing happens.
        toolbar?.title = buildToolbarTitle()
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.redesign_menu_reminder
    }

    // Looks the view up in the fragment's root once and caches it by id.
    fun <T : View> findCachedView(id: Int): T? {
        val cache = viewCache
        var view: View? = cache[id]
        // A failed lookup is not cached, so later calls search again. The result is null when the
        // view does not exist yet or the id is absent.
        if (view == null) {
            val root = getView()
            if (root != null) {
                view = root.findViewById(id)
                if (view == null) {
                    return null
                }
                cache[id] = view
            }
        }
        // The generic cast is unchecked, so a wrong T fails with ClassCastException where the
        // caller uses the result, not here.
        return view as T?
    }

    companion object {
        /**
         * Used as the log tag and returned as the fragment name.
         */
        private val TAG = ReminderListFragment::class.java.name

        @JvmField
        val DEFAULT_INT = 0
    }
}
