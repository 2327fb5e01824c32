/*
 * Shows the transcription page for one audio material: a header with its name, creation time and
 * size, an embedded audio player, a transcription list, a progress line and actions to transcribe
 * or save as a note. onCreate reads the material, page type and language from the arguments, so it
 * must run before any other member uses them. onViewCreated then replaces the material with the
 * stored copy, starts a library sync and recomputes the progress on every sync event. Language
 * choices either transcribe in place through the fragment-scoped TranslateViewModel (offline
 * pages) or open OfflineTranslateActivity. Saving asks for a style, reloads the content from
 * MaterialStore and exports it through one of two note writers.
 */
package com.obnevio.everscan.ui.translate

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.lifecycle.EventBus
import com.evernote.ui.phone.ActivityNavigator
import com.evernote.util.DialogFactory
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.everscan.material.TranslationCallback
import com.obnevio.everscan.material.TranslationExporter
import com.obnevio.everscan.material.TranslationExporter.NoteStyle
import com.obnevio.everscan.ScanEventTracker
import com.obnevio.everscan.ui.SimpleEvernoteFragment
import com.obnevio.everscan.ui.audio.AudioPlayerFragment
import com.obnevio.everscan.note.RealTimeTranslationNote
import com.obnevio.library.TranslateManager
import com.obnevio.utils.AccountPrefs
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.TranslateText
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.library.http.SyncEvent
import com.obnevio.library.materials.MaterialSelection
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.service.WebSocketService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch
import logging3.Timber as Logger

/**
 * Open so that subclasses can override initSubviews, onMaterialLoaded, the dialogs and the save
 * click.
 */
open class TranslateFragment : SimpleEvernoteFragment() {
    /**
     * Only OFFLINE is tested in this class; any other type makes the language click open the
     * offline page instead of transcribing here.
     */
    enum class Type {
        PREVIEW, REAL, OFFLINE
    }

    companion object Factory {
        /** The full-transcription click: asks for the language and opens the offline transcription. */
        fun onTranscribeClick(fragment: TranslateFragment, view: View) = LanguageClickListener(fragment).onClick(view)

        /**
         * The positive button of the offline-transfer limit dialog (a wav too large to transfer offline): closes the
         * dialog and transcribes the material on this page in the current language instead.
         */
        @JvmStatic
        fun onTranscription(fragment: TranslateFragment, dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
            fragment.translateCurrentLanguage()
        }

        /**
         * Stores the arguments under the keys that onCreate reads back; lang may be null, and
         * onCreate then falls back to the saved or default language.
         */
        fun newInstance(data: Material, type: Type, lang: String?): TranslateFragment {
            val fragment = TranslateFragment()
            val bundle = Bundle()
            bundle.putSerializable("key_data", data)
            bundle.putSerializable("key_type", type)
            bundle.putString("key_lang", lang)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var material: Material
    /**
     * Used by exportMaterial only while saveType is 0.
     */
    private var saveStyle: NoteStyle = NoteStyle.TIME_STYLE
    /**
     * The note style as a number: 1 time and 2 text style of the transcription alone, 3 and 4 the same
     * with the translated text (set by setSaveType; 0 until then, and the export takes saveStyle).
     */
    private var saveType = 0
    /**
     * The transcription language: the one passed under "key_lang", else the one last chosen for this
     * material, else the one it was transcribed in, else Chinese. A choice made on this page replaces it.
     */
    lateinit var language: String
    lateinit var type: Type
    /**
     * Created by showTransferDialog and closed by dismissTransferDialog, either at once or through
     * DismissDialogRunnable.
     */
    internal var transferDialog: AlertDialog? = null
    /**
     * Holds the SyncEvent subscription made in onViewCreated. It is disposed in onDestroyView so
     * that refreshProgress, which calls requireView, is not reached once the view is gone.
     */
    private var syncDisposable: Disposable? = null
    /**
     * 300 × 2^20 = 314,572,800 bytes; showTransferDialog emits the id only for materials no larger
     * than this.
     */
    internal val maxSize = 300 * (1 shl 20)
    lateinit var contentModel: TranslateContentViewModel
    lateinit var stateModel: TranslateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The casts fail if the fragment was not built with these arguments, as newInstance does.
        material = requireArguments().getSerializable("key_data") as Material
        type = requireArguments().getSerializable("key_type") as Type
        language = requireArguments().getString("key_lang")
            ?: AccountPrefs.getString(Evernote.getAppContext(), material.materialId, null)
            ?: TranslateManager.typeLanguages[material.transferType] ?: "cn"
        ScanEventTracker.trackTranslate(this,"show_transcribe_page")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_translate, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so events stop reaching a fragment
        // without a view.
        RxBus.getDefault().unregister(this)
        syncDisposable?.dispose()
        syncDisposable = null
    }

    @Keep
    @RxBusSubscribe
    fun onWSTranslateSuccess(event: WebSocketService.SpeechToTextSuccessEvent) {
        val audioId = event.id
        // The event can belong to any material, so progress is set only when its id matches this
        // page's.
        if (audioId == material.materialId) {
            updateState(TranslateState.PROGRESS_UPDATE, 100)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RxBus.getDefault().register(this)
        requireView().findViewById<TextView>(R.id.audio_title).text = material.name
        // Year.month.day, two spaces, then a 24-hour time, formatted in the device's default
        // locale.
        val format = SimpleDateFormat("yyyy.MM.dd  HH:mm")
        val subTitle = StringBuilder()
        // createTime is read as epoch milliseconds, as Date(Long) expects.
        subTitle.append(format.format(Date(material.createTime)))
        subTitle.append("  ")
        subTitle.append(MaterialSelection.formatFileSize(context, material.resourceSize))
        requireView().findViewById<TextView>(R.id.audio_sub_title).text = subTitle.toString()
        requireView().findViewById<TextView>(R.id.goToFullTranslate)
                .setOnClickListener(LanguageClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.translate_save_to_note)
                .setOnClickListener { onSaveAsNoteClick() }
        // The player gets the material under its own key, "key_material", not "key_data".
        val audioPlayerFragment = AudioPlayerFragment()
        val audioBundle = Bundle()
        audioBundle.putSerializable("key_material", material)
        audioPlayerFragment.arguments = audioBundle
        childFragmentManager
                .beginTransaction()
                .replace(R.id.audio_player_container, audioPlayerFragment)
                .commit()

        val listFragment = TranslateListFragment()
        val listBundle = Bundle()
        listBundle.putString("show_footer_view", "")
        listFragment.arguments = listBundle
        childFragmentManager
            .beginTransaction()
            .replace(R.id.list_content, listFragment)
            .commit()

        // Activity-scoped, so the same instance is returned to any fragment of this activity that
        // asks for this class.
        contentModel =
            ViewModelProviders.of(requireActivity()).get(TranslateContentViewModel::class.java)
        // Fragment-scoped, so transcription state is kept per page.
        stateModel = ViewModelProviders.of(this).get(TranslateViewModel::class.java)
        listenState()
        // The coroutine is cancelled with the fragment's lifecycle. The !! throws if the material
        // has no id. The stored copy replaces the one taken from the arguments.
        lifecycleScope.launch {
            val fromMaterial = MaterialStore.loadSuspendMaterial(material.materialId!!).await()
            onMaterialLoaded(fromMaterial)
        }
        LibrarySyncService.startSync()
        // Sync events are observed on the main thread because refreshProgress writes to views.
        syncDisposable = EventBus.getInstance()
            .ofType(SyncEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<SyncEvent> {
                override fun accept(syncEvent: SyncEvent?) {
                    refreshProgress()
                }
            })
        // Called last, once the view exists; the base version only hides the AI filing entry.
        initSubviews()
    }

    /** Sets up the views that differ by device: the AI filing entry is the CalraZo Plus page's, hidden here. */
    open fun initSubviews() {
        requireView().findViewById<View>(R.id.ai_document).visibility = View.GONE
    }

    /**
     * Takes the material as loaded from the store. An offline page opened with a language for a
     * material not transcribed yet (translateState 0) starts its transcription in that language.
     */
    open fun onMaterialLoaded(material: Material) {
        this.material = material
        if (type == Type.OFFLINE && requireArguments().getString("key_lang") != null && material.translateState == 0) {
            translateCurrentLanguage()
        }
    }

    /** Transcribes the material in [language]. */
    open fun translateCurrentLanguage() {
        // The state changes before the request is made, so the page shows the transcription
        // running at once.
        updateState(TranslateState.TRANSLATING)
        stateModel.translate(material, language)
    }

    /** Asks for the language, then opens the offline transcription in it. */
    open fun showSpeakerDialog() {
        DialogFactory.createTranslateLanguageDialog(requireContext(), true,
                LanguageClickListener.LanguageChoiceListener(callback = { openOfflineTranslate(it) })).show()
    }

    /** Asks for the language, then transcribes on this page. */
    open fun showSpeakerDialogAndTranslate() {
        TranscribeClickListener(this).onClick(requireView())
    }

    /**
     * Transcribes on this page in the chosen language with the speaker count and translate type of
     * the chosen setting (label names the choice for the tracking), and keeps the language.
     */
    fun translateWithLanguage(language: String, label: String, speakerCount: Int, translateType: Int?) {
        // Keeping the language means a later translateCurrentLanguage, such as the one from the
        // limit dialog, uses this choice.
        this.language = language
        ScanEventTracker.trackTranslate(this, "select_language_$label")
        updateState(TranslateState.TRANSLATING)
        stateModel.translate(material, language, speakerCount, translateType)
    }

    /** Opens the offline transcription of the material in the language given, and leaves this page. */
    fun openOfflineTranslate(language: String) {
        // The offline page opens first. Inside CalraZoCoreActivity only this fragment is popped,
        // and a failure is just logged at level 6. Inside OfflineTranslateActivity nothing is
        // closed. Any other host activity is finished.
        OfflineTranslateActivity.launch(requireContext(), material, false, language)
        if (getHostActivity() is CalraZoCoreActivity) {
            try {
                (getHostActivity() as CalraZoCoreActivity)
                    .supportFragmentManager
                    .popBackStack()
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[SCAN_PEN] - ")
                }
            }
        } else if (getHostActivity() !is OfflineTranslateActivity) {
            finishActivity()
        }
    }
    /**
     * Progress is the share of audio covered by segments and short gaps, in whole percent. For
     * example, segments 2000–5000 and 6000–10000 ms give 2000 + 3000 + 4000 + a 1000 ms gap =
     * 10000 ms; with audioLength 20 this gives 100 × 10000 / 20000 = 50.
     */
    fun refreshProgress() {
        //Scan: 展示实时翻译的进度信息
        if (material.content.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.full_translate).text =
                    getString(R.string.real_time_recording_translate_progress, 0.toString())
        } else {
            val audioLength = material.audioLength
            // Otherwise the percentage step below would divide by zero; returning leaves the shown
            // text unchanged.
            if (audioLength == 0L) {
                //避免audioLength为0的特殊情况
                return
            }
            // material.content holds the transcription as TranslateContent JSON.
            val content = Gson().fromJson(material.content, TranslateContent::class.java)
            if (content != null) {
                val textList = content.content
                if (textList.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.full_translate).text =
                            getString(R.string.real_time_recording_translate_progress, 0.toString())
                    return
                }
                // Starting from the first segment's beginTime counts the lead-in before the first
                // segment as covered.
                var totalTime = textList.first().beginTime
                var lastTranslateText: TranslateText? = null
                textList.forEach {
                    val time = it.endTime - it.beginTime
                    // Segments with zero or negative length add nothing.
                    if (time > 0) {
                        totalTime += time
                    }
                    //计算上一段和当前的间隔
                    lastTranslateText?.let { lastText ->
                        val currentThreadOffset = it.beginTime - lastText.endTime
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null,
                                    "[SCAN_PEN] - showTranslationText offset === $currentThreadOffset ")
                        }
                        //间隔在0 - 30s内才计入总时长
                        if (currentThreadOffset in 0..(30_000)) {
                            totalTime += currentThreadOffset
                        }
                    }
                    lastTranslateText = it
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - showTranslationText $totalTime ---${audioLength}")
                }
                //audioLength 单位 S totalTime 单位 ms
                var translateProcess = (100 * totalTime) / (audioLength * 1000)
                // The cap keeps this path from showing 100 even when rounding or the leading time
                // pushes the total past the audio length.
                if (translateProcess >= 100) {
                    translateProcess = 99
                }
                requireView().findViewById<TextView>(R.id.full_translate).text =
                        getString(R.string.real_time_recording_translate_progress, translateProcess.toString())
            }
        }
    }
    @Keep
    @RxBusSubscribe
    fun syncCompleteRefresh(syncCompleteEvent: SyncEvent) {
        // A second path for SyncEvent, arriving through RxBus rather than the EventBus
        // subscription in onViewCreated.
        SyncEventListener(this).accept(syncCompleteEvent)
    }
    private class LanguageClickListener(
        private val fragment: TranslateFragment
    ) : View.OnClickListener {
        /** On the offline page the material is transcribed in place; elsewhere the offline page opens. */
        override fun onClick(v: View) {
            if (fragment.type == Type.OFFLINE) {
                fragment.showSpeakerDialogAndTranslate()
            } else {
                fragment.showSpeakerDialog()
            }
        }

        /**
         * Turns each dialog choice into a language code ("en", "ce", "cn", "cantonese-mix",
         * "sichuantone-mix") and passes it to the callback.
         */
        class LanguageChoiceListener(
            private val callback: (String) -> Unit
        ) : DialogFactory.TranslateLanguageListener {
            override fun onEnglishSelected() {
                callback("en")
            }

            override fun onCeSelected() {
                callback("ce")
            }

            override fun onChineseSelected() {
                callback("cn")
            }

            override fun onCantoneseSelected() {
                callback("cantonese-mix")
            }

            override fun onSichuaneseSelected() {
                callback("sichuantone-mix")
            }
        }
    }

    internal fun onTranslateActionClicked() = onSaveAsNoteClick()

    /** The save-to-note click: asks for the note style, then saves the transcription as a note. */
    open fun onSaveAsNoteClick() {
        // Each choice tracks itself, sets saveStyle and saves. saveType is left as it is, so a
        // style set earlier by number still decides the export path.
        DialogFactory.createTranslateNoteStyleDialog(requireContext(), false, object : DialogFactory.TranslateNoteStyleListener {
            override fun onTimeStyleSelected() {
                AnalyticsTracker.trackEvent("EverSCAN", "transcribe_page", "save_as_note_time", 0)
                saveStyle = NoteStyle.TIME_STYLE
                saveAsNote()
            }

            override fun onTextStyleSelected() {
                AnalyticsTracker.trackEvent("EverSCAN", "transcribe_page", "save_as_note_text", 0)
                saveStyle = NoteStyle.TEXT_STYLE
                saveAsNote()
            }
        }).show()
    }

    internal fun showTransferDialog() {
        // Integer steps: a resourceSize of 810,000,000 gives 810,000,000 / 13500 = 60000, then
        // 60000 / 60000 = 1, shown as "1". Any smaller size gives 0, which becomes "<1".
        val minute = (material.resourceSize / 13500 / 60000).takeIf {
            it != 0L
        }?.toString() ?: "<1"

        var startTranscriptionTime = System.currentTimeMillis()
        var materialId: String? = null

        // Emits the id only when it is non-empty and the size is at most maxSize; otherwise it
        // just completes and the dialog stays open until its button is pressed. The local
        // materialId is still null at subscription, so the material's own id is used.
        Observable.create<String> { emitter ->
            val id = materialId ?: material.materialId
            if (!id.isNullOrEmpty() && material.resourceSize <= maxSize) {
                emitter.onNext(id)
            }
            emitter.onComplete()
        }
                .doOnSubscribe {
                    startTranscriptionTime = System.currentTimeMillis()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    materialId = it
                    dismissTransferDialog(startTranscriptionTime, System.currentTimeMillis())
                }

        // The dialog cannot be cancelled; its single button has an empty listener and closes it
        // through the dialog's default button handling.
        val builder = AlertDialog.Builder(context)
                .setTitle(resources.getString(R.string.recording_transfer_background_dialog_title))
                .setMessage(resources.getString(
                        R.string.recording_transfer_background_dialog_desc, minute))
                .setCancelable(false)
                .setNegativeButton(resources.getString(R.string.recording_transfer_background_dialog_confirm)) { _: DialogInterface?, _: Int -> }

        transferDialog = builder.create().also { dialog ->
            dialog.show()
        }
    }

    @Volatile
    var state: TranslateState = TranslateState.NULL

    private class DismissDialogRunnable(private val fragment: TranslateFragment) : Runnable {
        override fun run() {
            fragment.transferDialog?.dismiss()
        }

    }

    internal fun dismissTransferDialog(startTranscriptionTime: Long, endTranscriptionTime: Long) {
        // Returns when the fragment is detached, no dialog exists or it is already closed.
        if (isDetached || transferDialog == null || transferDialog?.isShowing == false) return
        // Work finished in under a second still keeps the dialog up: it closes 1000 ms after the
        // result, not at the one-second mark. For example, 200 ms elapsed means it closes about
        // 1200 ms after the start.
        if (endTranscriptionTime - startTranscriptionTime < 1000) {
            mHandler.postDelayed(DismissDialogRunnable(this),1000)
        } else {
            transferDialog?.dismiss()
        }
    }

    /** Sets the note style by number (see saveType): 1 and 3 time style, 2 and 4 text style. */
    fun setSaveType(type: Int) {
        saveType = type
        // Every number other than 1 and 3 gives TEXT_STYLE. setSaveType(0) therefore sends export
        // back to saveStyle with TEXT_STYLE.
        saveStyle = if (type == 1 || type == 3) NoteStyle.TIME_STYLE else NoteStyle.TEXT_STYLE
    }

    fun saveAsNote() {
        // Source 1 and 2 are tracked under different categories; any other source is not tracked.
        if (material.source == 1) {
            AnalyticsTracker.trackEvent("EverSCAN", "transcribe_page", "save_as_note", 0)
        } else if (material.source == 2) {
            AnalyticsTracker.trackEvent("calrazo", "transcribe_page", "save_as_note", 0)
        }

        // Reads the content from the store rather than from the in-memory material. An empty
        // result gives null, and exportMaterial then returns. The !! throws if the material has no
        // id.
        MaterialStore.loadMaterial(material.materialId!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                exportMaterial(it.firstOrNull()?.content)
            }

    }

    internal fun openNote(guid: String?) {
        var intent = AccountUtils.accountManager().getAccount().getUiHelper().getViewNoteIntent(guid, true)
        // When the account's UI helper gives no intent, an explicit one to the note view activity
        // is built with the note guid.
        if (intent == null) {
            intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(requireContext(), ActivityNavigator.getNoteViewActivity())
            intent.putExtra("note_guid", guid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        // The host activity is finished after the note opens.
        finishActivity()
    }

    /**
     * On success the saved note is opened, which also finishes the host activity; onError does
     * nothing.
     */
    private class DraftNoteCallback(private val fragment: TranslateFragment) : TranslationCallback {
        override fun onSuccess(noteGuid: String?) {
            fragment.openNote(noteGuid)
        }

        override fun onError(error: String) {
        }
    }

    internal fun exportMaterial(content: String?) {
        // Null or empty content ends here, without writing a note or calling a callback.
        if (content == null || content.isEmpty()) {
            return
        }
        val context = Evernote.getAppContext()

        // A style set by number (setSaveType) goes through the note that also holds speakers,
        // translated text and AI summaries.
        if (saveType != 0) {
            RealTimeTranslationNote.saveTranslatedNote(context, material, content, saveType, DraftNoteCallback2(this))
            return
        }
        // With no numeric type set, the exporter writes the note in saveStyle, and
        // DraftNoteCallback opens it when it succeeds.
        TranslationExporter.exportToNote(
            context,
            material, content, saveStyle,
            DraftNoteCallback(
                this
            )
        )
    }

}
