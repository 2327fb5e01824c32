/*
 * Shows and edits the review-notes settings, with the screen and NoteReviewSettingVM linked in a
 * loop. The view model's LiveData (settings, filters, push states) drives every label, radio and
 * switch. Clicks open picker dialogs or the notebook and tag screens, and each choice goes back
 * through a view model setter, which the observers then show again. Nothing is sent remotely while
 * editing: changes are saved only when the user presses back, behind a progress dialog. A
 * swipeable, button-driven banner carousel shares the screen but no state with the settings.
 */
package com.obnevio.noteReview.ui

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.databinding.ActivityNoteReviewSettingBinding
import com.obnevio.noteReview.net.response.FilterType
import com.obnevio.noteReview.net.response.RecallNoteFilterRangeType.RECALL_FILTER_ALL
import com.obnevio.noteReview.net.response.RecallNoteRangeType
import com.obnevio.noteReview.notifaction.isNotificationEnabled
import com.obnevio.noteReview.notifaction.showSettingsDialog
import com.obnevio.noteReview.vm.NoteReviewSettingVM
import com.obnevio.noteReview.vm.ReviewWidgetState
import com.obnevio.noteReview.ui.ReviewFilterType as PickerType
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.tags.TagsListActivity
import com.obnevio.task.util.showToastRes
import kotlinx.coroutines.launch
import logging3.Timber as Trace
import java.util.ArrayList

class NoteReviewSettingActivity : EvernoteFragmentActivity() {
    private val logTag = "NoteReviewSettingActivity"
    lateinit var binding: ActivityNoteReviewSettingBinding

    /**
     * Scoped to this activity by viewModels(), so the edited settings survive configuration
     * changes until the activity finishes.
     */
    internal val viewModel: NoteReviewSettingVM by viewModels()

    /**
     * Guards the public-account switch against repeat clicks; it is cleared at once on the
     * switch-off path, but the switch-on path leaves it set when the click method returns.
     */
    internal var saving = false
    /**
     * Starts at 1 and is changed only by the prev/next handlers, which keep it in 0 until
     * bannerCount minus 1.
     */
    var bannerIndex = 1
    val bannerCount = 5

    /**
     * Registered as a property initializer, so registration happens before the activity is
     * created, as the Activity Result API requires.
     */
    private val notebookPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A successful result without data changes nothing, unlike the tag launcher below,
            // which then stores an empty list and false.
            result.data?.let { data ->
                val guids = data.getStringArrayListExtra("extra_select_item")
                    ?: arrayListOf()
                // This key matches the one onNotebookPickClick writes; the tag picker uses a
                // different key for the same meaning.
                val all = data.getBooleanExtra("extra_select_item_all", false)
                viewModel.setNotebookFilter(guids, all)
            }
        }
    }
    private val tagPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val guids = result.data?.getStringArrayListExtra("extra_select_item")
                ?: arrayListOf()
            // Comparing with true turns a missing result Intent into false instead of null.
            val all = result.data?.getBooleanExtra("extra_all_select_items", false) == true
            viewModel.setTagFilter(guids, all)
        }
    }

    override fun isPinLockable(): Boolean = false

    override fun setStatusBarColor() {
        window?.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Id 831 is the saving dialog that onBackPressed shows and removes; every other id goes to the
     * base class.
     */
    override fun buildDialog(id: Int): Dialog? {
        return if (id == 831) {
            ProgressDialog(this).apply {
                setMessage(getString(R.string.nrs_saving))
                isIndeterminate = true
                // Cancelling only hides the dialog; the save coroutine started in onBackPressed
                // keeps running and still posts the exit.
                setCancelable(true)
            }
        } else {
            super.buildDialog(id)
        }
    }

    /**
     * Leaving has four outcomes, checked in order. With no unsaved changes the screen closes. With
     * no network it closes after a toast, and the edits are dropped. If the chosen notebook or tag
     * range fails its view model check, the screen stays open and asks for a choice. Otherwise the
     * settings are saved remotely, and the screen closes afterwards.
     */
    override fun onBackPressed() {
        if (!viewModel.hasUnsavedChanges()) {
            super.onBackPressed()
            return
        }

        if (DisplayUtils.isNetworkUnreachable(this)) {
            showToastRes(R.string.nrs_network_error)
            super.onBackPressed()
            return
        }

        val nbNotAvailable = viewModel.isNotebookRangeSelected()
        val tagNotAvailable = viewModel.isTagRangeSelected()
        // When both checks hold, the message names the notebook, since it is tested first.
        if (nbNotAvailable || tagNotAvailable) {
            ToastUtils.show(
                getString(
                    R.string.nrs_choose_at_lease_one,
                    getString(if (nbNotAvailable) R.string.notebook else R.string.tag)
                ), Toast.LENGTH_LONG)
            return
        }

        // The dialog is removed only after saveSettingRemote returns, whether the save succeeded
        // or failed.
        betterShowDialog(831)
        lifecycleScope.launch {
            val suc = viewModel.saveSettingRemote()
            betterRemoveDialog(831)
            showToastRes(if (suc) R.string.nrs_save_success else R.string.nrs_save_fail)
            if (suc) {
                // The widget reset is flagged only on success; a failed save still leaves the
                // screen.
                ReviewWidgetState.setResetPending(true)
            }
            // The exit is posted to the handler 100 ms later instead of being called directly
            // inside the coroutine.
            mHandler.postDelayed({
                super.onBackPressed()
            }, 100L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drawing edge to edge means the insets listener below must supply the room under the
        // system bars itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = ActivityNoteReviewSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val nb = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // The navigation bar's inset height becomes bottom padding on the whole decor view,
            // e.g. bottom 48 and top 0 gives 48 px.
            val height = nb.bottom - nb.top
            view.setPadding(0, 0, 0, height)
            // The status bar inset becomes the toolbar's top margin instead of padding, so only
            // the toolbar moves down.
            binding.nrsToolbar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = sb.top
            }
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // Dark status bar icons are requested to suit the transparent status bar set in
        // setStatusBarColor.
        controller.isAppearanceLightStatusBars = true

        // This draws the first banner before any swipe or button click.
        updateBannerImage()

        // One detector serves both banner views, so a swipe on the image or on its layout goes to
        // the same listener.
        val detector = GestureDetector(this, SwipePageGestureListener(this))
        binding.nrsBannerLayout.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            // Returning true consumes every touch, so the detector sees the whole gesture, from
            // down to up.
            true
        }
        binding.nrsBannerImage.setOnTouchListener { v, event ->
            detector.onTouchEvent(event)
            // The image also reports a click on each touch event it gets.
            v.performClick()
            true
        }
        binding.nrsSetCount.setOnClickListener { onReviewCountClick() }
        binding.nrsSetCountLabel.setOnClickListener { onReviewCountLabelClick() }
        binding.nrsBannerNext.setOnClickListener { onNextBannerClick() }
        binding.nrsBannerPrev.setOnClickListener { onPreviousBannerClick() }
        binding.nrsMpSwitch.setOnClickListener { onPublicAccountSwitchClick() }
        binding.nrsSetRange.setOnClickListener { onTimeRangeClick() }
        binding.nrsSetRangeLabel.setOnClickListener { onTimeRangeLabelClick() }
        binding.nrsSetPushTime.setOnClickListener { onReminderTimeClick() }
        binding.nrsSetPushTimeLabel.setOnClickListener { onReminderTimeLabelClick() }
        binding.nrsNotebookSummary.setOnClickListener { onNotebookPickClick() }
        binding.nrsTagSummary.setOnClickListener { onTagPickClick() }
        // The select buttons also switch the filter type, so choosing notebooks or tags turns that
        // range on as well.
        binding.nrsSetRgNbSelect.setOnClickListener { viewModel.setFilterType(FilterType.NOTE_BOOK.value) }
        binding.nrsSetRgTagSelect.setOnClickListener { viewModel.setFilterType(FilterType.TAG.value) }
        binding.nrsSetRgNb.setOnCheckedChangeListener { buttonView, isChecked ->
            onNotebookRangeChecked(buttonView, isChecked)
        }
        binding.nrsSetRgTag.setOnCheckedChangeListener { buttonView, isChecked ->
            onTagRangeChecked(buttonView, isChecked)
        }
        binding.nrsSetRgAllNotes.setOnCheckedChangeListener { buttonView, isChecked ->
            onAllNotesChecked(buttonView, isChecked)
        }
        binding.nrsPushSwitch.setOnClickListener { onNotificationSwitchClick() }

        // Runs again after every view model setter that changes settings, so the filter radios,
        // count and range labels always show the stored values.
        viewModel.settings.observe(this) {
            updateFilterUi(it?.filterType)

            binding.nrsSetCountValue.text = "${it?.recallPagesize} " +
                    resources.getString(R.string.nrs_review_count)

            // Both RECALL_TIME_ALL and a null range fall into the else branch, showing the
            // all-time label.
            val resourceId = when (it?.recallNoteRangeType) {
                RecallNoteRangeType.RECALL_TIME_IN_1_MONTHS -> R.string.nrs_one_month
                RecallNoteRangeType.RECALL_TIME_IN_3_MONTHS -> R.string.nrs_three_months
                RecallNoteRangeType.RECALL_TIME_IN_6_MONTHS -> R.string.nrs_six_months
                RecallNoteRangeType.RECALL_TIME_IN_YEAR -> R.string.nrs_one_year
                else -> R.string.nrs_all_time
            }
            binding.nrsSetRangeValue.text = resources.getString(resourceId)
        }
        viewModel.pushEnabled.observe(this) {
            // The tip is shown only while a push channel is on (null counts as off).
            binding.nrsOneTimeTip.isVisible = it == true
        }
        viewModel.mpPushEnabled.observe(this) {
            binding.nrsMpSwitch.isChecked = it == true
        }
        viewModel.xgPushEnabled.observe(this) {
            binding.nrsPushSwitch.isChecked = it == true
        }

        viewModel.notebookFilterLiveData.observe(this) {
            // Order matters: no filter shows the plain label, an unset range asks for a
            // choice, ALL or an empty guid list reads as everything, otherwise the count is shown,
            // e.g. 3 guids gives the "3 selected" text.
            binding.nrsNotebookSummary.text = if (it == null) {
                getString(R.string.nrs_note_book)
            } else if (it.filterRangeType == null) {
                getString(R.string.nrs_select_tip)
            } else if (it.filterRangeType == RECALL_FILTER_ALL || it.includeGuid.isNullOrEmpty()) {
                getString(R.string.nrs_all_notebook)
            } else {
                getString(R.string.nrs_notebook_selected, it.includeGuid?.size)
            }
        }
        viewModel.tagFilterLiveData.observe(this) {
            // Follows the same order of cases as the notebook summary above, with the tag strings.
            binding.nrsTagSummary.text = if (it == null) {
                getString(R.string.nrs_tag)
            } else if (it.filterRangeType == null) {
                getString(R.string.nrs_select_tip)
            } else if (it.filterRangeType == RECALL_FILTER_ALL || it.includeGuid.isNullOrEmpty()) {
                getString(R.string.nrs_all_tag)
            } else {
                getString(R.string.nrs_tag_selected, it.includeGuid?.size)
            }
        }

        // Logged once per onCreate, so recreating the activity logs it again.
        Tracker.trackEvent("review_notes", "setting_show", " ", null)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including return from another screen or the system settings, so the
        // push switch state is fetched again each time.
        viewModel.checkXgPushState(this)
    }

    private fun showReviewCountPicker() {
        // Entries are hourList values cut to whole numbers, and the chosen position indexes
        // hourList again, so both lists must keep the same order.
        val items = viewModel.hourList.map { it.toInt().toString() }
        val currentCount = viewModel.settings.value?.recallPagesize?.toString()
        // With no settings loaded, the default entry is looked for instead. A stored count that is
        // not in the list gives -1, e.g. 15 against the items 5, 10 and 20.
        val selectedIndex = items.indexOf(
            currentCount ?: items[viewModel.defaultHourIndex]
        )
        NoteReviewPickerDialog(
            this,
            PickerType.REVIEW_COUNT,
            items,
            selectedIndex
        ) { which, _ ->
            val pageSize = viewModel.hourList[which].toInt()
            viewModel.setRecallPagesize(pageSize)

            Tracker.trackEvent("review_notes", "number", pageSize.toString(), null)
        }.show()
    }

    private fun showTimeRangePicker() {
        val items = viewModel.rangeTimes
        val currentType = viewModel.settings.value?.recallNoteRangeType
        // The position passed in is the stored enum's ordinal, and the choice maps back by ordinal
        // through values(). So rangeTimes must list its labels in the enum's declaration order.
        NoteReviewPickerDialog(
            this,
            PickerType.TIME_LIMIT,
            items,
            currentType?.ordinal ?: DEFAULT_INDEX
        ) { which, _ ->
            val type = RecallNoteRangeType.values()[which]
            viewModel.setRecallNoteRangeType(type)

            // The when has no else and still compiles as an expression, which shows these five
            // constants are the whole enum.
            Tracker.trackEvent(
                "review_notes", "time_range", when (type) {
                    RecallNoteRangeType.RECALL_TIME_ALL -> "all"
                    RecallNoteRangeType.RECALL_TIME_IN_1_MONTHS -> "1_months"
                    RecallNoteRangeType.RECALL_TIME_IN_3_MONTHS -> "3_months"
                    RecallNoteRangeType.RECALL_TIME_IN_6_MONTHS -> "6_months"
                    RecallNoteRangeType.RECALL_TIME_IN_YEAR -> "one_year"
                }, null
            )
        }.show()
    }

    private fun showReminderTimePicker() {
        val reminderTime = viewModel.settings.value?.pushAt
        // A null or unlisted pushAt gives -1 here; the callback stores the chosen string itself,
        // not an index.
        val index = viewModel.timeList.indexOf(reminderTime)
        NoteReviewPickerDialog(
            this, PickerType.REMIND_TIME, viewModel.timeList, index
        ) { _, item ->
            viewModel.setPushAt(item)

            Tracker.trackEvent("review_notes", "reminder_time", item, null)
        }.show()
    }

    internal fun updateBannerImage() {
        // Index 0, reached by wrapping, falls to the else branch. For example, next from 4 gives 5
        // % 5 = 0, which shows the fifth banner.
        val drawable = when (bannerIndex) {
            1 -> R.drawable.nrs_banner_1
            2 -> R.drawable.nrs_banner_2
            3 -> R.drawable.nrs_banner_3
            4 -> R.drawable.nrs_banner_4
            else -> R.drawable.nrs_banner_5
        }
        binding.nrsBannerImage.setImageResource(drawable)
    }

    // Checks the radio matching the filter type; only the checked range's selector is enabled
    private fun updateFilterUi(type: Int?) {
        // A null or unknown type unchecks all three radios and dims both select buttons to half
        // opacity.
        val allChecked = (type == FilterType.ALL_NOTE.value)
        binding.nrsSetRgNb.isChecked = type == FilterType.NOTE_BOOK.value
        binding.nrsSetRgNbSelect.isEnabled = binding.nrsSetRgNb.isChecked
        binding.nrsSetRgNbSelect.alpha = if (binding.nrsSetRgNb.isChecked) 1f else 0.5f
        binding.nrsSetRgTag.isChecked = type == FilterType.TAG.value
        binding.nrsSetRgTagSelect.isEnabled = binding.nrsSetRgTag.isChecked
        binding.nrsSetRgTagSelect.alpha = if (binding.nrsSetRgTag.isChecked) 1f else 0.5f
        binding.nrsSetRgAllNotes.isChecked = allChecked
    }

    private fun onNotificationSwitchClick() {
        // The switch has already toggled when the click arrives, so this is the state the user
        // asks for.
        val newState = binding.nrsPushSwitch.isChecked
        if (newState) {
            showSettingsDialog(this, NoteCountCheckAction(this))
        }

        // Notification permission is read now, before the user can act on the dialog above; if
        // notifications are off, off is stored whatever the switch shows.
        viewModel.setEnableXgPush(if (isNotificationEnabled(applicationContext)) newState else false)
    }

    fun onTagPickClick() {
        val value = viewModel.tagFilterLiveData.value
        // The current selection is passed back to the tag screen so it opens pre-selected; a null
        // filter sends a null list.
        val tagIds = value?.includeGuid as ArrayList<String>?
        val all = value?.filterRangeType == RECALL_FILTER_ALL
        val intent = Intent().apply {
            setClass(this@NoteReviewSettingActivity, TagsListActivity::class.java)
            putExtra("extra_from_nr_settings", true)
            putExtra("extra_all_select_items", all)
            putStringArrayListExtra("extra_select_item", tagIds)
        }
        tagPickerLauncher.launch(intent)
    }

    private fun onTagRangeChecked(buttonView: CompoundButton, isChecked: Boolean) {
        if (Trace.isLoggable(4, null)) {
            Trace.log(
                4, null, null, "${logTag}  nrsSetRgTag isChecked=$isChecked"
            )
        }
        // Only the newly checked radio acts, so the radio being unchecked at the same time does
        // not reset the type.
        if (isChecked) {
            viewModel.setFilterType(FilterType.TAG.value)

            Tracker.trackEvent("review_notes", "note_range", "tags", null)
        }
    }

    private fun onNotebookPickClick() {
        val value = viewModel.notebookFilterLiveData.value
        // As in onTagPickClick, the stored guids and the ALL flag go out under the same keys the
        // notebook launcher reads back.
        val notebookIds = value?.includeGuid as ArrayList<String>?
        val all = value?.filterRangeType == RECALL_FILTER_ALL
        val intent = Intent().apply {
            setClass(this@NoteReviewSettingActivity, NotebookActivity::class.java)
            putExtra("extra_from_nr_settings", true)
            putExtra("extra_select_item_all", all)
            putStringArrayListExtra("extra_select_item", notebookIds)
            putExtra("FRAGMENT_ID", 75)
        }
        notebookPickerLauncher.launch(intent)
    }

    private fun onAllNotesChecked(buttonView: CompoundButton, isChecked: Boolean) {
        if (Trace.isLoggable(4, null)) {
            Trace.log(
                4, null, null, "${logTag} nrsSetRgAllNotes isChecked=$isChecked"
            )
        }
        // Only the check event sets the type; unchecking is ignored, as in the other range
        // handlers.
        if (isChecked) {
            viewModel.setFilterType(FilterType.ALL_NOTE.value)

            Tracker.trackEvent("review_notes", "note_range", "all_notes", null)
        }
    }

    private fun onPublicAccountSwitchClick() {
        if (saving) {
            return
        }

        saving = true
        // A null state counts as off here, so the click takes the enable path.
        if (viewModel.mpPushEnabled.value == true) {
            viewModel.setEnableMpPush(false)

            Tracker.trackEvent("review_notes", "public_account_reminder", "switch_off", null)
            saving = false
        } else {
            // The follow status is read before the coroutine starts, so it reflects the state at
            // click time.
            val status = viewModel.followStatusLiveData.value
            lifecycleScope.launch {
                syncFollowStatus(this@NoteReviewSettingActivity, status)
            }
        }
    }

    private fun onNotebookRangeChecked(buttonView: CompoundButton, isChecked: Boolean) {
        if (Trace.isLoggable(4, null)) {
            Trace.log(
                4, null, null, "${logTag} nrsSetRgNb isChecked=$isChecked"
            )
        }
        if (isChecked) {
            viewModel.setFilterType(FilterType.NOTE_BOOK.value)

            // The label logged for notebooks is sent exactly as written here.
            Tracker.trackEvent("review_notes", "note_range", "noteboooks", null)
        }
    }

    internal fun onReminderTimeClick() {
        showReminderTimePicker()
    }

    internal fun onReminderTimeLabelClick() {
        showReminderTimePicker()
    }

    // Wraps around so the index stays within [0, bannerCount)
    internal fun onPreviousBannerClick() {
        // Adding bannerCount before the modulo keeps the result non-negative, e.g. from 0 it gives
        // (0 - 1 + 5) % 5 = 4.
        bannerIndex = (bannerIndex - 1 + bannerCount) % bannerCount
        updateBannerImage()
    }

    internal fun onNextBannerClick() {
        // From the last index the modulo wraps forward to 0, e.g. (4 + 1) % 5 = 0.
        bannerIndex = (bannerIndex + 1) % bannerCount
        updateBannerImage()
    }

    private fun onReviewCountClick() {
        showReviewCountPicker()
    }

    private fun onReviewCountLabelClick() {
        showReviewCountPicker()
    }

    private fun onTimeRangeClick() {
        showTimeRangePicker()
    }

    private fun onTimeRangeLabelClick() {
        showTimeRangePicker()
    }

    companion object {
        /** The public-account switch's click, as nrsMpSwitch's own listener does. */
        @JvmStatic
        fun onPublicAccountSwitchClick(activity: NoteReviewSettingActivity, view: android.view.View) = activity.onPublicAccountSwitchClick()

        /** The time-range row's click, as nrsSetRange's own listener does. */
        @JvmStatic
        fun onTimeRangeClick(activity: NoteReviewSettingActivity, view: android.view.View) = activity.onTimeRangeClick()

        /** The time-range label's click, as nrsSetRangeLabel's own listener does. */
        @JvmStatic
        fun onTimeRangeLabelClick(activity: NoteReviewSettingActivity, view: android.view.View) = activity.onTimeRangeLabelClick()

        /** The notebook row's click: opens the notebook picker, as the view's own listener does. */
        @JvmStatic
        fun onNotebookPickClick(activity: NoteReviewSettingActivity, view: android.view.View) = activity.onNotebookPickClick()


        /**
         * The time-range picker starts here when no settings are loaded.
         */
        const val DEFAULT_INDEX = 0

        /** The review count setting's click, as nrsSetCount's own listener does. */
        @JvmStatic
        fun onReviewCountClick(activity: NoteReviewSettingActivity, view: android.view.View) = activity.onReviewCountClick()

        /** The push switch's click: stores the new state (off while system notifications are off). */
        @JvmStatic
        fun onNotificationSwitchClick(activity: NoteReviewSettingActivity, view: android.view.View) = activity.onNotificationSwitchClick()

        /** A range button's check change, as that button's own listener handles it (notebook, tag or all notes). */
        @JvmStatic
        fun onSettingCheckedChanged(activity: NoteReviewSettingActivity, buttonView: CompoundButton, isChecked: Boolean) =
            when (buttonView) {
                // The button is matched by identity against the bound views; any other button
                // falls to Unit and is ignored.
                activity.binding.nrsSetRgNb -> activity.onNotebookRangeChecked(buttonView, isChecked)
                activity.binding.nrsSetRgTag -> activity.onTagRangeChecked(buttonView, isChecked)
                activity.binding.nrsSetRgAllNotes -> activity.onAllNotesChecked(buttonView, isChecked)
                else -> Unit
            }
    }

}
