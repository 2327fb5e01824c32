/*
 * Shows the transcription page for one recorded audio material, taking the material and a Type
 * from the fragment arguments and hosting an audio player and a transcript list as child
 * fragments. Page state goes through SoldeLioTranslateViewModel, using the listenState,
 * updateState and updateContent extensions. When the view is created, the material is reloaded off
 * the main thread. bindMaterial then picks visibility and state from the Type, sync state and
 * translate state, and subscribeMaterial keeps sending later emissions to MaterialListHandler.
 * Save-as-note, AI document filing, language selection and the background transfer dialog each
 * start from a click or callback. The RxBus registration and disposables set up in onViewCreated
 * are undone in onDestroyView.
 */
package com.obnevio.everheadset.ui.fragment

import tracking.AiTracker
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.cardview.widget.CardView
import androidx.core.view.get
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import logging3.Timber as Logger
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.evernote.util.AccountUtils
import com.evernote.util.DialogFactory
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ai.rec.data.RecAiTidyupViewModel
import com.obnevio.ai.rec.ui.RecAiTidyupTypePicker
import com.obnevio.ai.AiFeatureGate
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.translate.RecDeviceTranslateSettingPage
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.everheadset.translate.trackTransliterateAll
import com.obnevio.everheadset.translate.trackSaveNote
import com.obnevio.everheadset.viewmodel.ContentState
import com.obnevio.everheadset.viewmodel.SoldeLioTranslateViewModel
import com.obnevio.everheadset.viewmodel.listenState
import com.obnevio.everheadset.viewmodel.updateContent
import com.obnevio.everheadset.viewmodel.updateState
import com.obnevio.everscan.audiolist.AudioListActivity
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.everscan.note.RealTimeTranslationNote
import com.obnevio.everscan.ui.SimpleEvernoteFragment
import com.obnevio.everscan.ui.audio.AudioPlayerFragment
import com.obnevio.everscan.ui.translate.ReTranslateDialog
import com.obnevio.everscan.ui.translate.TranslateContentViewModel
import com.obnevio.library.TranslateManager
import com.obnevio.library.TranslateManager.safelyContent
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.TranslateText
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.library.http.SyncEvent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.service.WebSocketService
import eventstream.RxEventStream
import flags.FeatureFlags
import android.text.format.Formatter as FileSizeFormatter
import either.Either
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.obnevio.rxbus.RxBus as SubscriberBus
import com.obnevio.library.types.SyncState
import app.ai.AiTextHelper
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class SoldeLioTranslateFragment: SimpleEvernoteFragment() {

    companion object {
        /** The transcribe button's click, as the view's own listener does. */
        @JvmStatic
        fun onTranscribeClick(fragment: SoldeLioTranslateFragment, view: View) = fragment.onTranscribeClick(view)

        /** The language selector's click, as its own listener does. */
        @JvmStatic
        fun onSelectLanguageClick(fragment: SoldeLioTranslateFragment, view: View) = fragment.onSelectLanguageClick(view)

        /**
         * Passed as the speaker-count argument of stateModel.translate when bindMaterial starts a
         * transcription on its own for transferType 2.
         */
        const val DEFAULT_MODE = 0
    }

    /**
     * Read from the "key_type" argument. bindMaterial handles PREVIEW in one branch and every
     * other value in the other, but only OFFLINE reaches the sync and translate state checks. The
     * language page switches the value to OFFLINE once a choice is made.
     */
    enum class Type {
        PREVIEW, REAL, OFFLINE
    }

    /**
     * Created in showBackgroundTransferDialog and dismissed from updateTransferDialog, so it stays
     * null until a background transfer has been started.
     */
    internal var translateDialog: AlertDialog? = null

    /**
     * Holds the sync-event and material subscriptions, which onDestroyView clears.
     */
    private val disposables = CompositeDisposable()

    /**
     * Scoped to this fragment and assigned in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stateModel: SoldeLioTranslateViewModel

    /**
     * Scoped to the activity, so any fragment of the same activity that asks the provider for this
     * class gets the same instance.
     */
    lateinit var contentModel: TranslateContentViewModel

    /**
     * Activity-scoped; onCreate and bindMaterial both hand it the current material so the tidy-up
     * checks and picker see the latest copy.
     */
    val tidyupViewModel: RecAiTidyupViewModel by activityViewModels()

    lateinit var type: Type

    lateinit var material: Material

    @Volatile
    var translateState = ContentState.NULL

    /**
     * Passed to both trackSaveNote and RealTimeTranslationNote.saveTranslatedNote in saveNote.
     */
    internal var sourceType = 1

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.translate_more_menu) {
            trackEvent("more")
            // Opens the re-transcribe dialog and returns true so the item is treated as consumed;
            // other items fall through to the superclass.
            ReTranslateDialog(false).showWithCallback(
                requireActivity().supportFragmentManager,
                "ReTranslate",
                SoldeLioTranslateCallback(this)
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - prepare translate menu")
        }
        // The "more" item is visible only once material.translateComplete() holds for the
        // currently bound material.
        menu?.findItem(R.id.translate_more_menu)?.isVisible =
            material.translateComplete()
    }

    override fun getFragmentName() = "SoldeLioTranslateFragment"

    override fun isToolbarMenu(menu: Menu?) = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // material must be set before tidyupViewModel is given it. Both casts throw if the
        // argument is missing or of another type.
        material = requireArguments().getSerializable("key_data") as Material
        tidyupViewModel.material = material
        type = requireArguments().getSerializable("key_type") as Type
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - create translate menu")
        }
        inflater.inflate(R.menu.translate_page_menu, menu)
        menu.let { menu ->
            (0 until menu.size()).forEach {
                menu[it].icon.setTint(resources.getColor(R.color.gray_4d))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment machinery adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_translate, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Mirrors the register call in onViewCreated, so onWSTranslateSuccess stops receiving
        // events once the view is gone.
        SubscriberBus.getDefault().unregister(this)
        // clear() disposes the subscriptions but keeps the container usable, so a later
        // onViewCreated can add new ones; dispose() would reject them.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The material is concatenated into the message only when INFO logging is enabled.
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "material<<<<<\n$material\n>>>>>")
        }

        trackEvent("show_transcribe_page")

        // Registers the @RxBusSubscribe methods, such as onWSTranslateSuccess.
        SubscriberBus.getDefault().register(this)

        requireView().findViewById<TextView>(R.id.audio_title).text = material.name
        // Subtitle is the creation time in "yyyy.MM.dd  HH:mm" form, two spaces, then the resource
        // size formatted by Android's Formatter, for example "3.2 MB".
        requireView().findViewById<TextView>(R.id.audio_sub_title).text =
            SimpleDateFormat("yyyy.MM.dd  HH:mm").format(Date(material.createTime)) + "  " +
                    FileSizeFormatter.formatFileSize(context, material.resourceSize)

        requireView().findViewById<TextView>(R.id.goToFullTranslate).setOnClickListener {
            onSelectLanguageClick(it)
        }
        requireView().findViewById<LinearLayout>(R.id.translate_save_to_note)
            .setOnClickListener {
                onSaveAsNoteClick(it)
            }
        requireView().findViewById<FrameLayout>(R.id.ai_document).setOnClickListener {
            onDocumentFilingClick(it)
        }
        childFragmentManager.beginTransaction().apply {
            // The player receives the material and a flag marking the SoldeLio source under the
            // argument keys it reads.
            replace(R.id.audio_player_container, AudioPlayerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("key_material", material)
                    putBoolean("key_from_soldelio", true)
                }
            })
            commit()
        }
        childFragmentManager.beginTransaction().apply {
            replace(R.id.list_content, SoldeLioTranslateListFragment().apply {
                arguments = Bundle().apply {
                    putString("show_footer_view", "")
                }
            })
            commit()
        }
        // Both view models must exist before listenState and before the coroutine below calls
        // bindMaterial, which uses stateModel.
        contentModel = ViewModelProviders.of(requireActivity())
            .get(TranslateContentViewModel::class.java)
        stateModel = ViewModelProviders.of(this).get(SoldeLioTranslateViewModel::class.java)
        listenState()

        lifecycleScope.launch {
            // Blocks an IO thread on the first emission of PresenterSubscriber for this id, then
            // takes the first list element as the fresh material; materialId!! throws if the id is
            // null.
            val newMaterial = withContext(Dispatchers.IO) { (Observable.create(PresenterSubscriber(material.materialId!!, 2)).blockingFirst() as List<*>).firstOrNull() as Material? }
            // The live subscription starts only after the fresh copy is bound; if the lookup
            // returns no material, the hosting activity is closed instead.
            if (newMaterial != null) {
                bindMaterial(newMaterial)
                subscribeMaterial()
            } else {
                finishActivity()
            }
        }

        LibrarySyncService.startSync()

        // Sync events are delivered on the main thread to SyncEventHandler, and the subscription
        // is tied to disposables.
        disposables.add(RxEventStream.getInstance().toObservable(SyncEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SyncEventHandler(this)))
        // The language page opens straight away only when the argument flag is set and
        // SoldeLioUtils.isShowSpeaker() also returns true.
        if (requireArguments().getBoolean("key_show_distinguish", false)) {
            if (SoldeLioUtils.isShowSpeaker()) {
                showDistinguishSettings()
            }
        }
    }

    /**
     * 通过更改{@param material}决定进度条的状态
     */
    internal fun bindMaterial(material: Material) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "material:${this.material}")
        }
        // Replaces the stored material and passes the new copy to the tidy-up view model so later
        // filing uses it.
        this.material = material
        tidyupViewModel.material = this.material
        when {
            type == Type.PREVIEW -> {
                // Preview hides the state row and transcribe card, and shows the save-to-note row,
                // the AI document entry and the progress row.
                requireView().findViewById<LinearLayout>(R.id.state).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility =
                    View.VISIBLE
                val ivDocument = requireView().findViewById<FrameLayout>(R.id.ai_document)
                AiTextHelper.updateVisibility(ivDocument, true)
                requireView().findViewById<LinearLayout>(R.id.llTranslateProgress).visibility = View.VISIBLE
                if (material.syncState == SyncState.UN_SYNC.id
                    || material.syncState == SyncState.FAILED_QUOTA.id
                    || material.syncState == SyncState.FAILED_NET.id
                    || material.syncState == SyncState.FAILED_SINGLE_LIMIT.id
                ) {
                }
                // Outdated content on a SoldeLio or PinPlus material is pulled again. Otherwise
                // the stored content is shown if it parses (Either.Right), and a parse failure
                // (Either.Left) also triggers a pull.
                if (TranslateManager.isSoldeLioOrPinPlus(material)
                    && TranslateManager.isContentOutdated(material)
                ) {
                    stateModel.pullResult(material, resolveLanguage(), false)
                } else {
                    val result = material.safelyContent
                    if (result is Either.Right) {
                        updateContent(result.b)
                    }
                    if (result is Either.Left) {
                        stateModel.pullResult(material, resolveLanguage(), false)
                    }
                }
                if (material.translateState == 1) { // 正在转写
                    // State is set to TRANSLATING and progress is observed in addition to any
                    // content already shown.
                    updateState(ContentState.TRANSLATING, null)
                    stateModel.observeProgress(material, resolveLanguage())
                }
            }
            else -> {
                requireView().findViewById<CardView>(R.id.action_translate).setOnClickListener {
                    onTranscribeClick(it)
                }
                // REAL and OFFLINE both hide the progress row, the save row, the AI entry and the
                // transcribe card.
                requireView().findViewById<LinearLayout>(R.id.llTranslateProgress).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility = View.GONE
                val ivDocument = requireView().findViewById<FrameLayout>(R.id.ai_document)
                AiTextHelper.updateVisibility(ivDocument, false)
                requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
                // Any stored content that parses is shown first, whatever the sync or translate
                // state.
                material.safelyContent.let { content ->
                    if (content is Either.Right) {
                        updateContent(content.b)
                    }
                }
                when {
                    // Only OFFLINE goes on to the sync and translate checks; REAL stops after
                    // showing content.
                    type == Type.OFFLINE -> {
                        when (material.syncState) {
                            // A material not yet synced shows UPLOADING; any of the three failure
                            // states shows UPLOAD_ERROR. Every other sync state goes on to the
                            // transcription checks.
                            SyncState.UN_SYNC.id -> {
                                updateState(ContentState.UPLOADING, null)
                            }
                            SyncState.FAILED_QUOTA.id, SyncState.FAILED_NET.id, SyncState.FAILED_SINGLE_LIMIT.id -> {
                                updateState(ContentState.UPLOAD_ERROR, null)
                            }
                            else -> {
                                if (material.transferType == 2) {
                                    // With transferType 2, transcription starts at once with the
                                    // resolved language, falling back to "ce" when resolveLanguage
                                    // returns null.
                                    val lang = resolveLanguage() ?: "ce"
                                    stateModel.translate(
                                        material,
                                        lang,
                                        DEFAULT_MODE,
                                        TranslateType.UNDEFINED.type
                                    )
                                } else {
                                    // The branches are checked in order: an active transcription
                                    // wins, then state 0 is ready to start, then state 2 is
                                    // complete. Any other translateState leaves the page state
                                    // unchanged.
                                    when {
                                        TranslateManager.isTranslating(material) -> {
                                            updateState(ContentState.TRANSLATING, null)
                                            stateModel.observeProgress(material, resolveLanguage())
                                        }
                                        material.translateState == 0 -> {
                                            updateState(ContentState.READY_TO_TRANSLATE, null)
                                        }
                                        material.translateState == 2 -> {
                                            if (TranslateManager.isSoldeLioOrPinPlus(material)
                                                && TranslateManager.isContentOutdated(material)
                                            ) {
                                                stateModel.pullResult(material, resolveLanguage(), false)
                                            } else {
                                                val content = material.content
                                                // Stored content is trusted only when it is
                                                // non-empty and was produced for the current
                                                // transferType; otherwise the result is pulled
                                                // again.
                                                if (!content.isNullOrEmpty()
                                                    && material.localType == material.transferType
                                                ) {
                                                    val result = material.safelyContent
                                                    if (result is Either.Right) {
                                                        val translateContent = result.b
                                                        // Content that parses but has a null or empty item
                                                        // list shows NOT_TEXT rather than an empty
                                                        // transcript.
                                                        if (translateContent.content.isNullOrEmpty())
                                                            updateState(ContentState.NOT_TEXT, null)
                                                        else
                                                            updateContent(translateContent)
                                                    }
                                                    if (result is Either.Left) {
                                                        // An unparsable stored result shows TRANSLATE_ERROR
                                                        // while a fresh pull is started.
                                                        updateState(ContentState.TRANSLATE_ERROR, null)
                                                        stateModel.pullResult(material, resolveLanguage(), false)
                                                    }
                                                } else {
                                                    stateModel.pullResult(material, resolveLanguage(), false)
                                                    if (Logger.isLoggable(Log.INFO, null)) {
                                                        Logger.log(
                                                            Log.INFO, null, null,
                                                            "[SCAN_PEN] - " +
                                                                    "translate transferType:${material.transferType} lang:${resolveLanguage()} " +
                                                                    "translateState:${material.translateState}"
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }


                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 监听material的sync state
     */
    internal fun subscribeMaterial() {
        // Throws if the id is null. The query is the same one onViewCreated runs once, here kept
        // open: it runs on an IO thread, and each emitted list is handed on the main thread to a
        // new MaterialListHandler.
        val materialId = material.materialId!!
        disposables.add(Observable.create(PresenterSubscriber(materialId, 2))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { MaterialListHandler(this)(it as ArrayList<Material>) })
    }

    @RxBusSubscribe
    @Keep
    fun onWSTranslateSuccess(event: WebSocketService.SpeechToTextSuccessEvent) {
        // Only an event for this material's id moves the page to PROGRESS_UPDATE at 100.
        if (event.id == material.materialId) {
            updateState(ContentState.PROGRESS_UPDATE, 100)
        }
    }

    fun updateProgressText() {
        // Shows the progress row, then writes a percentage into full_translate; no stored content
        // means 0%.
        requireView().findViewById<LinearLayout>(R.id.llTranslateProgress).visibility = View.VISIBLE
        val content = material.content
        if (content.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.full_translate).text =
                getString(R.string.real_time_recording_translate_progress, 0.toString())
        } else {
            //显示 xx%
            val audioLength = material.audioLength
            // A zero audio length leaves the text unchanged, which also avoids dividing by zero
            // below.
            if (audioLength == 0L) {
                return
            }
            // A null parse result leaves the text unchanged; a parsed result with no items shows
            // 0%.
            val translateContent: TranslateContent? = Gson().fromJson(
                material.content, TranslateContent::class.java
            )
            if (translateContent != null) {
                val items = translateContent.content
                if (items != null && items.isNotEmpty()) {
                    //转写中...
                    var totalDuration = items.first().beginTime
                    var lastItem: TranslateText? = null
                    items.forEach { text ->
                        val duration = text.endTime - text.beginTime
                        if (duration > 0) {
                            totalDuration += duration
                        }
                        if (lastItem != null) {
                            val offset = text.beginTime - lastItem!!.endTime
                            if (Logger.isLoggable(Log.DEBUG, null)) {
                                Logger.log(
                                    Log.DEBUG, null, null,
                                    "[SCAN_PEN] - " + "showTranslationText offset === $offset "
                                )
                            }
                            if (offset in 0 until 30001) {
                                totalDuration += offset
                            }
                        }
                        lastItem = text
                    }
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(
                            Log.DEBUG, null, null,
                            "[SCAN_PEN] - " + "showTranslationText $totalDuration ---$audioLength"
                        )
                    }
                    // 进度最多显示 99%
                    val progress = 100 * totalDuration / (audioLength * 1000)
                    // audioLength is multiplied by 1000 to match the item times, and the division
                    // is integer. With 9000 covered and audioLength 20 this gives 100 * 9000 /
                    // 20000 = 45.
                    val transferProgress = if (progress >= 100) 99 else progress
                    requireView().findViewById<TextView>(R.id.full_translate).text =
                        getString(
                            R.string.real_time_recording_translate_progress,
                            transferProgress.toString()
                        )
                    return
                }
                requireView().findViewById<TextView>(R.id.full_translate).text =
                    getString(R.string.real_time_recording_translate_progress, 0.toString())
            }
        }
    }

    private fun onSaveAsNoteClick(view: View) {
        trackEvent("save_as_note")
        // Any failure while reading the content, for example when Gson returns null for missing
        // content and .content then throws, is logged and shown as a generic error toast. No
        // dialog appears in that case.
        runCatching {
            val content = Gson().fromJson(
                material.content, TranslateContent::class.java
            ).content
            // Set when any item has a non-empty translateText. return@forEach only skips to the
            // next item, so the loop keeps running, but the flag cannot be cleared once set.
            var isHaveSpeaker = false
            content?.let {
                if (it.isNotEmpty()) {
                    it.forEach { item ->
                        val speaker = item.translateText
                        if (speaker != null && speaker.isNotEmpty()) {
                            isHaveSpeaker = true
                            return@forEach
                        }
                    }
                }
            }
            // The flag decides the dialog's style options and is also passed to the listener that
            // receives the choice.
            DialogFactory.createTranslateNoteStyleDialog(
                requireContext(),
                isHaveSpeaker,
                TranslateResultListener(this, isHaveSpeaker)
            ).show()
        }.onFailure {
            Log.e("SoldeLioTranslate", "save as note dialog failed", it)
            ToastUtils.show(R.string.txt_tip_error_universal)
        }
    }

    internal fun resolveLanguage(): String? {
        // Apart from the completed case, the language comes from SoldeLioUtils storage keyed by
        // material id, which showDistinguishSettings writes; materialId!! throws if the id is
        // null.
        if (material.translateState == 2) {
            // 转写完成，返回转写使用的语言
            return TranslateManager.typeLanguages[material.transferType]
        }
        return SoldeLioUtils.getCurrentLanguage(material.materialId!!)
    }

    internal fun saveNote(languageCode: String?) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - " + "saveNote -- ${languageCode}")
        }
        // A null or empty code returns before tracking or showing any dialog.
        if (languageCode.isNullOrEmpty()) {
            return
        }

        trackSaveNote("soldelio", sourceType)
        val context = requireContext()
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.dialog_save_note_loading, null)
        // Full-screen loading dialog with a half-transparent background and no dimming.
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features requested after content is set.
        val dialog = Dialog(context).apply {
            window?.apply {
                setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            show()
        }
        // Saving uses the application context, and the loading dialog goes to DraftNoteCallback
        // together with this fragment.
        RealTimeTranslationNote.saveTranslatedNote(
            Evernote.getAppContext(),
            material,
            languageCode,
            sourceType,
            DraftNoteCallback(dialog, this)
        )
    }

    internal fun onDocumentFilingClick(view: View) {
        AiTracker.track("soldelio", "document_filing_entrance")
        requireActivity().let {
            // The block runs through AiFeatureGate. The network, transcription-complete and length
            // checks run in that order, and a true result from any of them ends the block before
            // the type picker is shown.
            AiFeatureGate.showAiApplyDialog(it) vipCheck@{
                if (tidyupViewModel.checkNetwork(context)) return@vipCheck
                if (tidyupViewModel.checkTranslateComplete(context)) return@vipCheck
                if (tidyupViewModel.validateLength(context)) return@vipCheck
                val dialog = RecAiTidyupTypePicker()
                dialog.show(childFragmentManager, "RecAiTidyupTypePicker")
            }
        }
    }

    private fun onSelectLanguageClick(view: View) {
        // Opens the same language page as onTranscribeClick and differs only in the tracking call.
        trackTransliterateAll("soldelio")
        showDistinguishSettings()
    }

    private fun onTranscribeClick(view: View) {
        trackEvent("transcribe")
        showDistinguishSettings()
    }

    /**
     * 打开语言选择页面
     */
    internal fun showDistinguishSettings() {
        // The callback runs when a language is picked. It switches the page to OFFLINE and marks
        // it TRANSLATING before starting the transcription, tracks the chosen label, and stores
        // the language under the material id for resolveLanguage.
        RecDeviceTranslateSettingPage.InnerDialog(material) {
            type = Type.OFFLINE
            val language = it.language
            val lanCnt = it.label
            val count = it.speakerCount
            val translateType = it.translateType
            updateState(ContentState.TRANSLATING, null)
            stateModel.translate(material, language, count, translateType)
            // 埋点
            val map = HashMap<String, String>()
            map["language"] = lanCnt
            Tracker.trackEvent(
                "soldelio",
                "transcribe_page",
                "select_language",
                null,
                map
            )
            SoldeLioUtils.setCurrentLanguage(material.materialId!!, language)
        }.show(
            childFragmentManager,
            RecDeviceTranslateSettingPage::class.java.simpleName
        )
    }

    internal fun openNote(guid: String) {
        // Uses the account's note helper intent when one is returned, otherwise an explicit
        // VIEW_NOTE intent with CLEAR_TOP. In both cases the hosting activity finishes after
        // starting it.
        val intent = AccountUtils.accountManager().getAccount().noteHelper()
            .getViewNoteIntent(guid, true)
            ?: Intent("com.obnevio.action.VIEW_NOTE").apply {
                setClass(
                    requireContext(),
                    FeatureFlags.NoteActivityProvider.getActivityClass()
                )
                putExtra("note_guid", guid)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        startActivity(intent)
        finishActivity()
    }

    /**
     * Its parameters match DialogInterface.OnClickListener.onClick, so it fits a dialog button
     * handler; it opens the audio list for this material and closes the current activity.
     */
    internal fun openAudioList(dialogInterface: DialogInterface, i: Int) {
        AudioListActivity.start(requireContext(), material)
        finishActivity()
    }

    internal fun updateTransferDialog(startTime: Long, endTime: Long) {
        // Nothing happens once the fragment is detached or when no transfer dialog is showing.
        if (isDetached)
            return
        if (translateDialog?.isShowing == true) {
            // A transfer that took under one second dismisses the dialog one second later through
            // the inherited mHandler. For example, start 0 and end 400 keeps it up about 1.4
            // seconds in total.
            if (endTime - startTime < 1000) {
                mHandler.postDelayed(
                    { translateDialog?.dismiss() }, 1000
                )
            } else {
                translateDialog?.dismiss()
            }
        }
    }

    internal fun showBackgroundTransferDialog() {
        // Integer division of the size by 13,500,000 and then by 60. For example, 1,620,000,000
        // gives 120 and then 2, shown as "2"; any size below 810,000,000 gives 0, shown as "<1".
        val duration = material.resourceSize / (60 * 225 * 1000) / 60
        val time: String = if (duration == 0L) {
            "<1"
        } else {
            duration.toString()
        }
        // Ref holders give the subscriber and handlers one shared mutable start time and output
        // path.
        val startTime = Ref.LongRef()
        startTime.element = System.currentTimeMillis()
        val outMp3Path = Ref.ObjectRef<String>()
        // OutputPathSubscriber runs on an IO thread. doOnError passes errors to
        // WaveToMp3ErrorHandler as a side effect, and the completion handler runs on the main
        // thread with the shared start time and path.
        Observable.create(
            OutputPathSubscriber(
                outMp3Path, this, 0
            )
        ).doOnError(
            WaveToMp3ErrorHandler(this, startTime)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            WaveToMp3CompleteHandler(this, startTime, outMp3Path)
        )
        // Not cancelable, so only its single button closes it; the button's empty handler relies
        // on AlertDialog dismissing itself after a button press.
        translateDialog = AlertDialog.Builder(context).setTitle(resources.getString(R.string.recording_transfer_background_dialog_title))
            .setMessage(
                resources.getString(
                    R.string.recording_transfer_background_dialog_desc,
                    time
                )
            ).setCancelable(false).setNegativeButton(
                resources.getString(R.string.recording_transfer_background_dialog_confirm)
            ) { dialog, which -> }.create()
        translateDialog?.show()
    }

    fun trackEvent(action: String) {
        // Every page event goes under category "soldelio" and page "transcribe_page", with no
        // label.
        Tracker.trackEvent(
            "soldelio",
            "transcribe_page",
            action,
            null
        )
    }
}
