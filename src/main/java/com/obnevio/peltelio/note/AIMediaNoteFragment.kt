/*
 * Runs an audio or meeting note in the AI media editor and connects the editor bridge
 * (commandDispatcher) to the AI view model, the paywall screens and a summary template picker.
 * When the media page reports ready, the fragment sends setup data and asks the view model for
 * resources and task status. Observers registered in onViewCreated feed the results back, and
 * onStatusChanged then updates the title, the overlay and edit mode, and requests a sync when
 * tasks end. Reprocessing a meeting note runs in a fixed order: show loading, read the attachment
 * on IO, store the params in recordingViewModel, launch the picker, then create a pending note or
 * clear the upload. The flags showEditorAfterComplete, pendingStartEdit and loadingShown carry
 * state between these callbacks.
 */
package com.obnevio.peltelio.note

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.event.RenameSpeaker
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.beans.MNMarginData
import com.evernote.note.composer.richtext.ce.beans.MNMediaSetupData
import com.evernote.note.composer.richtext.ce.beans.MNSimpleMediaData
import com.evernote.note.composer.richtext.ce.beans.StatusChangeData
import com.evernote.payment.CommonPayedRxEvent
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.AccountUtils
import com.evernote.util.DialogFactory
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.everreccard.helper.EverRecCardTracker
import com.obnevio.everreccard.ui.template.EverRecCardAiSummaryTemplateActivity
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.record.model.TaskStatus
import com.obnevio.record.ui.MeetingNoteProcessParams
import com.obnevio.record.ui.RecordingViewModel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.peltelio.note.dialogs.NameSpeakerDialog
import com.obnevio.peltelio.note.presenter.AiMediaNoteViewModel
import com.obnevio.task.util.NetworkUtil
import com.obnevio.wallet.TranscriptionsPaymentActivity
import broadcast.ContentClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loading.LoadingUtils
import app.lanlevel.MediaHelper
import app.image.ServiceLevel

/**
 * Implements the menu listener so that MNEditorMenuDialog can report clicks straight back to this
 * fragment through onMenuItemClick.
 */
class AIMediaNoteFragment : PelteLioFragment(), MNEditorMenuDialog.OnMenuItemClickListener {

    internal val aiViewModel: AiMediaNoteViewModel by viewModels()
    private val recordingViewModel: RecordingViewModel by viewModels()
    /**
     * Set to true by showEditor and to false by hideEditor, and onViewCreated sets it to true only
     * for non-meeting notes. onStatusChanged reads it to decide whether the overlay appears once
     * every task has finished.
     */
    private var showEditorAfterComplete = false
    /**
     * Set by abandonAi after a successful reload. The next onStatusChanged with all tasks finished
     * clears it, so each abandon leads to at most one switch into edit mode.
     */
    private var pendingStartEdit = false
    /**
     * Records whether showLoading ran. dismissLoading and the cancel branch of templateLauncher
     * check it, so a dismiss without a matching show does nothing.
     */
    private var loadingShown = false

    /**
     * Registered as a property initializer so the launcher exists before the fragment starts. An
     * OK result that carries data creates a pending note, and templateGuid or language may still
     * be null if an extra is absent. Any other result hides the loader and drops the pending
     * upload.
     */
    private val templateLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val templateGuid = result.data?.getStringExtra("extra_summary_template_guid")
            val language = result.data?.getStringExtra("extra_language")
            MediaHelper.logInfo("reProcessMeetingNote get template result, guid=$templateGuid, language=$language")
            showLoading()  // show loading after user confirms
            recordingViewModel.createPendingNote(templateGuid, language)
        } else {
            MediaHelper.logInfo("reProcessMeetingNote user cancelled template selection")
            // Repeats the logic of dismissLoading inline: the flag is cleared before the UI
            // dismiss, so nothing is dismissed twice.
            if (loadingShown) {
                loadingShown = false
                requireActivity().runOnUiThread {
                    LoadingUtils.dismissLoading(this@AIMediaNoteFragment)
                }
            }
            // Drops the params that reProcessMeetingNote stored, so a cancelled template choice
            // leaves no pending upload behind.
            recordingViewModel.clearPendingUpload()
        }
    }

    /**
     * Returns AI_MEDIA whatever content class is passed in.
     */
    override fun getCeNote(contentClass: ContentClass?): EditorMode = EditorMode.AI_MEDIA

    /**
     * Sends the account's current service level value to the editor before each save, and does
     * nothing when commandDispatcher is null.
     */
    override fun onBeforeSave() {
        val serviceLevel = account.info().serviceLevel
        MediaHelper.logInfo("onServiceLevelChanged ${serviceLevel.name}")
        commandDispatcher?.updateUserServiceLevel(serviceLevel.value)
    }

    /**
     * Falls back to PESO_AI_AUDIO when the note has no content class (createBanner gives the note's).
     */
    fun getNonNullContentClass(): ContentClass = createBanner() ?: ContentClass.PESO_AI_AUDIO

    /**
     * Checks the network first. Non-meeting notes go straight to startConvert, which checks the
     * network again. Meeting notes need the user to confirm in a dialog, and no dialog appears
     * when the fragment has no context.
     */
    private fun resummarizeMeetingNote() {
        if (!checkNetworkAvailable()) return
        if (!isMeetingNote) {
            startConvert()
        } else {
            DialogFactory.createPaddedEnAlertDialogBuilder(context ?: return)
                .setTitle(R.string.everreccard_resummarize_title)
                .setMessage(R.string.everreccard_resummarize_message)
                .setPositiveButton(R.string.everreccard_resummarize_confirm) { _, _ -> reProcessMeetingNote() }
                .setNegativeButton(R.string.cancel, DismissDialogClickListener.INSTANCE)
                .create().show()
        }
    }

    /**
     * Updates the title and the editor state when the AI task status changes.
     */
    internal fun onStatusChanged(data: StatusChangeData?) {
        // A null status counts as unfinished, so the title is disabled.
        val allTaskFinished = data != null && data.allTaskFinished()
        noteDetailTitleView?.setTitleEnabled(!isReadOnly() && allTaskFinished)
        // This check uses the view model's own state rather than data, so a sync is requested once
        // conversion finishes even if polishing is still running.
        if (aiViewModel.allTasksFinished() || aiViewModel.isConvertFinished()) {
            MediaHelper.logInfo(
                "ai task all finished:${aiViewModel.allTasksFinished()} convertTaskFinished:${aiViewModel.isConvertFinished()}, call sync"
            )
            SyncService.requestSync(
                Evernote.getAppContext(),
                SyncService.SyncOptions(false, SyncService.SyncOptionSource.BY_APP_IMP),
                "MediaNote task finished"
            )
        }
        // The overlay appears only if all tasks are finished and showEditorAfterComplete is set.
        // Any unfinished status hides it.
        if (allTaskFinished) {
            if (showEditorAfterComplete) {
                showOverlay()
                MediaHelper.logInfo("show edit skittle slide layout after all task finished")
            }
            if (pendingStartEdit) {
                MediaHelper.logInfo("pendingStartEditAfterComplete, set edit mode")
                // The flag is cleared before the visibility check, so later status updates cannot
                // trigger edit mode again.
                pendingStartEdit = false
                if (!isVisibleToUser()) {
                    enterEditMode()
                }
            }
        } else {
            hideOverlay()
        }
    }

    /**
     * Clears the flag so later task completions do not bring the overlay back. runOnUiThread runs
     * the block at once on the main thread and posts it otherwise.
     */
    fun hideEditor() {
        showEditorAfterComplete = false
        MediaHelper.logInfo("handleHideEditor")
        requireActivity().runOnUiThread {
            if (isVisibleToUser()) {
                exitEditMode()
            }
            hideOverlay()
        }
    }

    /**
     * Called when the editor's media page is ready. It sends the note, auth and account data
     * first, then starts loading resources and task status, whose results arrive through the
     * observers.
     */
    fun onMediaPageReady() {
        MediaHelper.logInfo("handleMediaPageReady")
        commandDispatcher?.apply {
            setupMediaPage(
                MNMediaSetupData(
                    mediaData = MNSimpleMediaData(
                        noteId = getNoteGuid(),
                        contentClass = getNonNullContentClass().contentClass
                    ),
                    auth = account.authToken.orEmpty(),
                    serverUrl = account.info().serviceUrl,
                    userId = account.userId,
                    serviceLevel = account.info().serviceLevel.value,
                    isSuperVip = account.info().isSuperVip(),
                    showTrigger = AiFeatureGate.isAiAvailable(),
                    margin = MNMarginData().apply {
                        // The top margin is the composer's activeIndex plus 18. For example,
                        // activeIndex 40 gives 58, and a null composer gives 18.
                        top = ((richTextComposer as RichTextComposerCe?)?.activeIndex ?: 0) + 18
                        left = 20
                        right = 18
                    }
                )
            )
        }
        // Meeting notes hide the overlay as soon as the page is ready. Other notes wait for
        // onStatusChanged.
        if (isMeetingNote) {
            requireActivity().runOnUiThread {
                hideOverlay()
            }
        }
        val guid = getNoteGuid()
        val contentClass = getNonNullContentClass()
        val linked = isLinkedNote()
        aiViewModel.refreshNoteResources(mActivity, guid, contentClass, linked)
        aiViewModel.fetchOverallTaskStatus(guid, linked)
    }

    /**
     * Collects the names held by other speakers for the duplicate check. It skips entries whose
     * speaker matches data.speakerId, trims each name, drops blank and null names, and removes
     * duplicates. For example, with A="Ann ", B="" and C="Bo", renaming A gives {"Bo"}. Before the
     * dialogue loads the set is null and the key is left out.
     */
    fun renameSpeaker(data: RenameSpeaker) {
        val dialogue = aiViewModel.dialogueLiveData.value
        val allSpeakers = dialogue?.dialogueData
            ?.filter { it.speaker != data.speakerId }
            ?.mapNotNull { it.speakerName?.trim() }
            ?.filter { it.isNotEmpty() }
            ?.toSet()

        val initialName = data.speakerName
        NameSpeakerDialog().apply {
            arguments = Bundle().apply {
                // 传递当前名字用于编辑
                if (initialName != null) {
                    putString("initial_name", initialName)
                }
                // 传递其他已用名字用于重名检测
                if (allSpeakers != null) {
                    putStringArrayList("existing_names", ArrayList(allSpeakers))
                }
            }
            // Stops without feedback if the host activity or the guid is missing. Otherwise the
            // loader stays up until updateSpeakerName calls back.
            setOnNameSelected { newName ->
                val hostActivity = this@AIMediaNoteFragment.getHostActivity() ?: return@setOnNameSelected
                val guid = this@AIMediaNoteFragment.getNoteGuid() ?: return@setOnNameSelected
                this@AIMediaNoteFragment.showLoading()
                MediaHelper.logInfo("rename ${data.speakerId} to $newName")
                aiViewModel.updateSpeakerName(
                    hostActivity, guid, isLinkedNote(), data.speakerId, newName
                ) {
                    this@AIMediaNoteFragment.dismissLoading()
                }
            }
        }.show(childFragmentManager, "RenameSpeakerDialog")
    }

    /**
     * Sets the flag, then shows the overlay only if every task is already finished. If tasks are
     * still running, onStatusChanged shows it later.
     */
    fun showEditor() {
        showEditorAfterComplete = true
        requireActivity().runOnUiThread {
            if (aiViewModel.allTasksFinished()) {
                showOverlay()
            } else {
                hideOverlay()
            }
            MediaHelper.logInfo("handleShowEditor")
        }
    }

    /**
     * When isVisibleToUser is true, the broadcast goes straight to super. Otherwise the AI
     * progress decides whether this broadcast should refresh the note. The method always returns
     * super's result.
     */
    override fun onSyncBroadcast(context: Context?, intent: Intent): Boolean {
        if (isVisibleToUser()) {
            return super.onSyncBroadcast(context, intent)
        }

        val allTasksFinished = aiViewModel.allTasksFinished()
        // When all tasks are finished, only NOTE_UPDATED_INTERNAL or CONTENT_DONE broadcasts for
        // this note's guid count. When only conversion is finished, only ACTION_RESOURCE_UPDATED
        // for this note counts, read through the note_guid extra. In any other state nothing
        // counts.
        val enableRefresh = if (allTasksFinished) {
            when (intent?.action) {
                "com.obnevio.action.NOTE_UPDATED_INTERNAL", "com.obnevio.action.CONTENT_DONE" -> intent?.getStringExtra("guid") == getNoteGuid()
                else -> false
            }.also {
                MediaHelper.logInfo("allTaskFinished handleSyncEvent action ${intent?.action}, enableRefresh: $it")
            }
        } else if (aiViewModel.isConvertFinished()) {
            when (intent?.action) {
                "com.obnevio.action.ACTION_RESOURCE_UPDATED" -> intent?.getStringExtra("note_guid") == getNoteGuid()
                else -> false
            }.also {
                MediaHelper.logInfo("convertTaskFinished handleSyncEvent action ${intent?.action}, enableRefresh: $it")
            }
        } else false

        // A matching broadcast always reloads the resources. A full reloadNote happens only when
        // all tasks are finished, so a resource update after conversion alone refreshes only the
        // media.
        if (enableRefresh) {
            aiViewModel.refreshNoteResources(mActivity, getNoteGuid(), getNonNullContentClass(), isLinkedNote())
            if (allTasksFinished) {
                reloadNote()
                MediaHelper.logInfo("media note ai task finished, refresh note after sync done")
            }
        }

        return super.onSyncBroadcast(context, intent)
    }

    /**
     * startMediaConvert and startMediaPolish both call startConvert. They differ only in the event
     * name they track, and both track click_ai for meeting notes.
     */
    fun startMediaConvert() {
        MediaHelper.logInfo("handleStartMediaConvert")
        startConvert()
        Tracker.trackEvent(trackPageName, "start_transcribe_click", "", null)
        if (isMeetingNote) {
            EverRecCardTracker.track({
                setCategory("note_detail")
                setLabel("recording_note")
                setAction("click_ai")
            })
        }
    }

    fun startMediaPolish() {
        MediaHelper.logInfo("handleStartMediaPolish")
        startConvert()
        Tracker.trackEvent(trackPageName, "start_optimization_click", "", null)
        if (isMeetingNote) {
            EverRecCardTracker.track({
                setCategory("note_detail")
                setLabel("recording_note")
                setAction("click_ai")
            })
        }
    }

    /**
     * Opens the AI offer payment at the paywall position that matches the current status.
     */
    fun upgradeAI() {
        MediaHelper.logInfo("handleUpgradeAI")
        AiPayWallHelper.startOfferPayment(getHostActivity(), paywallPosition)
    }

    /**
     * Opens the transcription purchase screen only when a host activity exists.
     */
    fun upgradeDurationQuota() {
        MediaHelper.logInfo("handleUpgradeDurationQuota")
        getHostActivity()?.let {
            TranscriptionsPaymentActivity.startWithOfferCode(it, paywallPosition)
        }
    }

    /**
     * Opens the tier carousel at the PRO level for the current account, tagged with the paywall
     * position.
     */
    fun upgradeMember() {
        MediaHelper.logInfo("handleUpgradeMember")
        getHostActivity()?.let {
            it.startActivity(
                NewTierCarouselActivity.createIntent(
                    AccountUtils.accountManager().getAccount(),
                    it,
                    true,
                    ServiceLevel.PRO,
                    paywallPosition
                )
            )
        }
    }

    companion object {
        const val DEFAULT_FLAG5 = 0
    }

    /**
     * The page name used for every Tracker event in this fragment, chosen by note type.
     */
    private val trackPageName: String get() = if (isMeetingNote) {
        "yx_ai_meeting_detail"
    } else {
        "yx_ai_audio_detail"
    }

    /**
     * The converted-status paywall takes precedence over the polished one, and the note type picks
     * the meeting or audio variant. If neither paywall is set, the result is blank.
     */
    private val paywallPosition: String get() {
        return if (aiViewModel.getCurrentStatus().hasConvertedPaywall()) {
            if (isMeetingNote) {
                "ai_transcriptions_meeting_insufficientmin"
            } else {
                "ai_transcriptions_audio_insufficientmin"
            }
        } else if (aiViewModel.getCurrentStatus().hasPolishedPaywall()) {
            if (isMeetingNote) {
                "ai_transcriptions_meeting"
            } else {
                "ai_transcriptions_audio"
            }
        } else {
            ""
        }
    }

    /**
     * A note counts as a meeting note only when createBanner returns PESO_AI_MEETING. A null
     * content class counts as audio.
     */
    private val isMeetingNote: Boolean get() = createBanner() == ContentClass.PESO_AI_MEETING

    /**
     * Shows a toast when offline and returns false, so callers can stop early.
     */
    private fun checkNetworkAvailable(): Boolean {
        return if (!NetworkUtil.isNetworkConnected()) {
            Toast.makeText(requireActivity(), R.string.generic_communications_error, Toast.LENGTH_SHORT).show()
            false
        } else true
    }

    /**
     * Meeting notes must pass the mobile-binding check before the loader and reprocessing start.
     * Audio notes show the loader and repolish directly.
     */
    private fun startConvert() {
        if (!checkNetworkAvailable()) return
        if (isMeetingNote) {
            AiFeatureGate.checkBindMobile(mActivity) {
                showLoading()
                reProcessMeetingNote()
            }
        } else {
            showLoading()
            aiViewModel.rePolish(mActivity, getNoteGuid(), isLinkedNote())
        }
    }

    private fun reProcessMeetingNote() {
        // Runs on IO because the attachment, start time and duration are read here. The params
        // must be stored before the picker opens, because the result handler's createPendingNote
        // depends on them.
        lifecycleScope.launch(Dispatchers.IO) {
            // 1. Get audio resource data before navigating away
            val existingAudio = aiViewModel.getMediaAttachment(mActivity, getNoteGuid(), isLinkedNote())
                ?: run {
                    // Without an audio attachment there is nothing to reprocess, so the loader is
                    // dismissed and the coroutine ends.
                    MediaHelper.logInfo("reProcessMeetingNote attachmentCe is null")
                    dismissLoading()
                    return@launch
                }

            // 2. Store the process params in the recording view model
            recordingViewModel.setProcessParams(
                MeetingNoteProcessParams(
                    voiceStartTime = aiViewModel.getMeetingAudioStartTime(getNoteGuid(), isLinkedNote()),
                    noteGuid = getNoteGuid(),
                    voiceHash = EvernoteUtils.bytesToHex(existingAudio.mResourceHash),
                    resourceGuid = existingAudio.mGuid,
                    title = existingAudio.mFileName,
                    duration = aiViewModel.getAudioDuration(getNoteGuid(), isLinkedNote()),
                    size = existingAudio.mLength.toInt()
                )
            )

            // 3. Launch summary template selection for result
            withContext(Dispatchers.Main) {
                // Switches back to the main thread to start the picker, and starts it only while
                // the fragment has a context.
                context?.let {
                    val intent = Intent(it, EverRecCardAiSummaryTemplateActivity::class.java)
                    templateLauncher.launch(intent)
                }
            }
        }
    }

    /**
     * The flag is set on the calling thread before the UI work is posted, so a dismiss that runs
     * soon after still sees it.
     */
    private fun showLoading() {
        loadingShown = true
        requireActivity().runOnUiThread {
            LoadingUtils.showLoading(this@AIMediaNoteFragment, false, null)
        }
    }

    /**
     * Acts only when loadingShown is set and clears it first, so repeated calls dismiss at most
     * once.
     */
    internal fun dismissLoading() {
        if (loadingShown) {
            loadingShown = false
            requireActivity().runOnUiThread {
                LoadingUtils.dismissLoading(this@AIMediaNoteFragment)
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun onPayed(payedEvent: CommonPayedRxEvent) {
        if (!aiViewModel.hasPaywall()) return
        MediaHelper.logInfo("receive payed event, triggerPaywall: ${aiViewModel.hasPaywall()}")
        aiViewModel.startStatusPolling(getNoteGuid(), isLinkedNote())
    }

    /**
     * A meeting note whose USN is 0 has not been synced yet, so the screen closes and no observers
     * are registered. All observers are tied to viewLifecycleOwner, so they stop when the view is
     * destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isMeetingNote && account.getUiHelper().getNoteUsn(getNoteGuid(), isLinkedNote()) == 0) {
            Toast.makeText(requireActivity(), R.string.everreccard_unsync_note_tip, Toast.LENGTH_SHORT).show()
            GalleryUtils.logEverRecCardInfo("EverRecording note usn is 0, skip open detail")
            finishActivity()
        } else {
            aiViewModel.apply {
                mediaLiveData.observe(viewLifecycleOwner, MediaDataObserver(this@AIMediaNoteFragment))
                dialogueLiveData.observe(viewLifecycleOwner, DialogueContentObserver(this@AIMediaNoteFragment))
                protectedResourcesLiveData.observe(viewLifecycleOwner, ProtectedResourcesObserver(this@AIMediaNoteFragment))
                statusLiveData.observe(viewLifecycleOwner, StatusChangeObserver(this@AIMediaNoteFragment))
                rePolishLiveData.observe(viewLifecycleOwner, PolishDoneObserver(this@AIMediaNoteFragment))
                polishStatusLiveData.observe(viewLifecycleOwner, PolishStatusObserver(this@AIMediaNoteFragment))
            }
            recordingViewModel.createNoteResultLiveData.observe(viewLifecycleOwner, ReprocessMeetingNoteCallback(this@AIMediaNoteFragment))
        }
        // Meeting notes start with the flag off, so their overlay appears only after showEditor is
        // called.
        showEditorAfterComplete = !isMeetingNote
        Tracker.trackEvent(trackPageName, "shown", "", null)
    }

    /**
     * Long-picture sharing is turned off for AI media notes.
     */
    override fun isLongPictureShareEnabled(): Boolean =
        false

    /**
     * Always returns false and ignores timePref.
     */
    fun shouldShowUpsell(timePref: AppPrefs.TimestampPref): Boolean = false

    /**
     * Reloads the plain media content. On success it sets pendingStartEdit and fetches the status
     * again, so the resulting onStatusChanged can enter edit mode. On failure it shows a toast.
     */
    fun abandonAi() {
        showLoading()
        aiViewModel.loadMediaContent(getNoteGuid(), isLinkedNote(), getNonNullContentClass()) { success ->
            dismissLoading()
            if (success) {
                pendingStartEdit = true
                aiViewModel.fetchOverallTaskStatus(getNoteGuid(), isLinkedNote())
            } else {
                Toast.makeText(requireActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show()
                MediaHelper.logInfo("abandonAi failed")
            }
        }
    }

    /**
     * Shows the MNEditorMenuDialog.
     */
    override fun showNoteOptionsMenu() {
        val fm = childFragmentManager
        val guid = getNoteGuid()
        val linked = isLinkedNote()

        // Re-AI is offered for meeting notes once the tasks finished or failed
        val showReai = if (!isMeetingNote) {
            false
        } else {
            // Re-AI is offered when every task has finished or when either task failed. For
            // example, a failed conversion enables it even while polishing is unfinished.
            val status = aiViewModel.getCurrentStatus()
            val finished = status.allTaskFinished()
            val convertFailed = status.convertStatus == TaskStatus.FAIL.value
            val polishFailed = status.polishStatus == TaskStatus.FAIL.value
            finished || convertFailed || polishFailed
        }

        // The dialog gets the guid, the linked flag and the re-AI flag as arguments, and this
        // fragment receives the click.
        MNEditorMenuDialog().apply {
            arguments = Bundle().apply {
                putString("extra_note_guid", guid)
                putBoolean("extra_is_linked", linked)
                putBoolean("extra_show_reai", showReai)
            }
            setListener(this@AIMediaNoteFragment)
        }.show(fm, "MNEditorMenuDialog")
    }

    /**
     * save_audio makes sure the attachment is downloaded before SaveAudioCallback runs. reai
     * passes the mobile-binding check and then goes to resummarizeMeetingNote. Any other id is
     * forwarded to the matching toolbar item, and ids with no matching item are ignored.
     */
    override fun onMenuItemClick(menuId: Int) {
        when (menuId) {
            R.id.save_audio -> {
                aiViewModel.ensureMediaAttachmentDownloaded(
                    mActivity, getNoteGuid(), isLinkedNote(),
                    SaveAudioCallback(this@AIMediaNoteFragment)
                )
            }
            R.id.reai -> {
                AiFeatureGate.checkBindMobile(mActivity) {
                    resummarizeMeetingNote()
                }
            }
            else -> {
                val menuItem = getToolbar()?.menu?.findItem(menuId)
                if (menuItem != null) {
                    onOptionsItemSelected(menuItem)
                }
            }
        }
    }

    override fun showRealTimeNoteDialog() {
        // A meeting note outside markdown mode closes the activity instead of opening the dialog.
        // All other cases use the default behaviour.
        if (isMeetingNote && !isMarkdownMode()) {
            // ce has not setup done yet
            MediaHelper.logInfo("meeting note home icon clicked, but ce not setup done, finish activity immediately")
            finishActivity()
        } else {
            super.showRealTimeNoteDialog()
        }
    }

    override fun getLayoutId(): Int =
        R.layout.layout_ai_media_note

    /**
     * Only forwards isDark to the editor's dark mode. No toolbar view is changed here.
     */
    override fun setToolbarVisible(isDark: Boolean) {
        MediaHelper.logInfo("switchDarkMode isDark: $isDark")
        if (isDark) {
            commandDispatcher?.setDarkMode(true)
        } else {
            commandDispatcher?.setDarkMode(false)
        }
    }
}
