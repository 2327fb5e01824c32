/*
 * Runs a real-time recording screen that streams audio to a websocket transcription service and
 * shows the returned text as a list of timed entries. Subclasses drive the actual recorder through
 * the abstract pause, resume, stop and mark hooks. This base class switches transcription on and
 * off, binds and unbinds the service, merges partial segments into entries, tags entries with
 * marks, reacts to quota events and imports the finished recording with its marks and text. The
 * recordingState and transcribing flags decide both the status widgets and which actions run.
 * onCreateView must run first, because it fills every lateinit view, the list fragment and
 * uuidString.
 */
package com.obnevio.everscan.ui.transcription.base

import android.content.ComponentName
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import app.voice.api.VoiceNoteApi
import com.evernote.AppPrefs
import com.evernote.android.collect.ViewUtils
import com.evernote.audio.TimeFormat
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.DialogFactory
import com.google.gson.JsonObject
import com.obnevio.R
import com.obnevio.calrazo.audio.AudioRecorder
import com.obnevio.calrazo.ui.CalraZoPlusAudioDetailFragment
import com.obnevio.everscan.note.EverScanLibrary
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.everscan.ui.audio.RealTimeWaveView
import com.obnevio.everscan.ui.transcription.sync.PenAudioSender
import com.obnevio.everscan.ui.transcription.sync.ReceiveRecordingController
import com.obnevio.everscan.ui.transcription.sync.RecordingSyncManager
import com.obnevio.everscan.ui.translate.TranslateContentViewModel
import com.obnevio.everscan.ui.translate.TranslateListFragment
import com.obnevio.library.bean.TranslateText
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.TranslateLimitBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean.Segment
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import app.config2.ConfigManager
import app.service.binding.EmptyServiceConnection
import dialog.AlertDialogs
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import logging3.Timber as Logger
import app.menu.style.MenuItemStyler
import marker.pen.RalveRixType
import app.speech.RecognitionType
import app.speech.RequestType2
import app.speech.WordType2

/**
 * Subclasses supply the source string, layout and recorder control. This class owns the transcript
 * state: the segment buffer, the time offset and the mark times.
 */
@Suppress("LongMethod")
abstract class BaseRealTimeFragment : EvernoteFragment() {
    companion object {
        const val DEFAULT_ID = 0
    }

    /**
     * Mark positions in milliseconds, added by setMark. markText checks each text entry against
     * them, and both import methods hand them to the library.
     */
    private val markTimes = ArrayList<Long>()

    /**
     * Elapsed recording time in milliseconds; updateDuration shows it in whole seconds, and
     * startRecording copies it into timeOffset.
     */
    protected var startTime = 0L
    /**
     * Taken from startTime each time transcription starts and added to every incoming segment.
     * With 60000 here, a segment spanning 2000 to 3500 becomes 62000 to 63500.
     */
    private var timeOffset = 0L

    lateinit var translateViewModel: TranslateContentViewModel

    private lateinit var tvTitle: TextView
    private lateinit var waveView: RealTimeWaveView
    private lateinit var tvDuration: TextView
    private lateinit var pauseTipContainer: LinearLayout
    /**
     * Random id made in onCreateView and used for service binding, the pen audio sender and the
     * voice report.
     */
    private lateinit var uuidString: String
    private lateinit var recordFileName: String
    private lateinit var translateListFragment: TranslateListFragment

    /**
     * Non-null only while the service is bound; stopService and onDestroy unbind it and set it
     * back to null.
     */
    private var serviceConnection: EmptyServiceConnection? = null
    /**
     * Set when the service connects; this class never clears it.
     */
    var serviceBinder: RealTimeWebSocketService.LocalBinder? = null

    var quotaMode = false

    /**
     * True means the next result is added as a new list entry; false means it replaces the last
     * entry.
     */
    var realtimeFlag = true
    /**
     * Text of the entry now being built, made from consecutive segments merged together.
     */
    val translateBuffer = StringBuffer()
    /**
     * Previous segment after its offset is applied. startRecording resets it to null, so the first
     * result always opens a new entry.
     */
    var lastSegment: Segment? = null
    /**
     * Begin time of the segment that opened the current entry; merged segments reuse it as their
     * begin.
     */
    var lastBeginTime: Long = 0
        private set

    /**
     * Emptied by clearViewCache when the view is destroyed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private lateinit var transitionView: TextView

    /**
     * Set to true by a record_start click and checked to drop further clicks; nothing in this
     * class sets it back to false.
     */
    var waitingResponse = false

    /**
     * Passed with targetLanguage to startWithMacId once the service connects.
     */
    var sessionId = ""
    var targetLanguage = "zh"

    /**
     * True while audio is recording, and true at the start; record_start clicks flip it before
     * calling the subclass.
     */
    val recordingState = AtomicBoolean(true)
    /**
     * True from startRecording until pauseTranslation or the limit handler clears it.
     */
    protected val transcribing = AtomicBoolean(false)
    /**
     * Saved when recording pauses, so setRecording(true) knows whether to restart transcription.
     */
    private val pendingResume = AtomicBoolean(false)
    /**
     * The first transcription start shows the language dialog instead of starting directly.
     */
    private var firstStart = true

    lateinit var markView: TextView

    var bizType: RecognitionType = RecognitionType.PEN
        private set

    /**
     * Compared with two fixed source strings in startRecording, and used as the category for every
     * tracked event.
     */
    abstract fun getSource(): String

    /**
     * Called from the record_start click after recordingState has already been set to true.
     */
    abstract fun resumeRecording()

    /**
     * Called from the record_start click after recordingState is set to false and pendingResume is
     * saved.
     */
    abstract fun pauseRecording()

    /**
     * Called when the stop menu item is chosen.
     */
    abstract fun stopRecording()

    /**
     * Called from the mark click, and only while recordingState is true.
     */
    abstract fun markRecording()

    open fun setupViews(view: View) {}

    open fun getMaterialSource(): RalveRixType {
        return RalveRixType.UN_KNOWN
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.real_time_recording_title)
    }

    open fun getLayoutId(): Int {
        return R.layout.fragment_real_time_transcription
    }

    /**
     * Sync point for subclasses once the recorder really changes state. A resume restarts
     * transcription only if it was running at pause time; every other case pauses it.
     */
    protected fun setRecording(recording: Boolean) {
        recordingState.set(recording)
        if (recording) {
            if (pendingResume.get()) {
                startTranscription()
            } else {
                pauseTranslation()
            }
        } else {
            pauseTranslation()
        }
        updateMarkIcon()
    }

    /**
     * Shows the active mark icon while recording and the disabled one while paused.
     */
    open fun updateMarkIcon() {
        if (recordingState.get()) {
            markView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.ic_real_time_recording_mark, null),
                null, null
            )
        } else {
            markView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.ic_real_time_recording_mark_disabled, null),
                null, null
            )
        }
    }

    @Suppress("KDocUnresolvedReference")
    open fun updateDuration() {
        // Integer division drops milliseconds: 83500 ms gives 83 seconds, formatted with an hours
        // field.
        tvDuration.text = TimeFormat.WITH_HOURS.getTimeString((startTime / 1000).toInt())
    }

    /**
     * Current list value from the shared view model; it can be null before anything is posted.
     */
    val translateList: List<TranslateText>?
        get() = translateViewModel.translateTextsLiveData.getValue()

    /**
     * Bus handler for limit events. Code 66201 only sends a voice report and returns without
     * touching the UI. Every other code stops transcription, and codes 66204 and 66212 also show a
     * dialog.
     */
    @RxBusSubscribe
    @Keep
    fun translateLimit(translateLimitBean: TranslateLimitBean) {
        if (translateLimitBean.code == 66201) {
            val account: Account2 = com.evernote.util.AccountUtils.accountManager().account
            // The report goes out only with a usable account and a reachable network; otherwise
            // code 66201 does nothing.
            if (account.isUsable && !DisplayUtils.isNetworkUnreachable(getHostActivity())
            ) {
                // Keeps the session id if it is already set, so the report refers to the same
                // recording as the service binding.
                uuidString = if (TextUtils.isEmpty(uuidString)) {
                    UUID.randomUUID().toString()
                } else {
                    uuidString
                }

                val jsonObject = JsonObject().apply {
                    addProperty("requestType", RequestType2.YX.value)
                    addProperty("noteGuid", "-")
                    addProperty("voiceUUID", uuidString)
                    addProperty("voiceTitle", recordFileName)
                }

                runCatching {
                    // Uses the existing Retrofit instance, or resets the manager and takes the new
                    // one. runCatching swallows any failure here, including a still-missing
                    // instance.
                    val retrofit = RetrofitManager.getInstance().run {
                        retrofit ?: run {
                            reset()
                            retrofit!!
                        }
                    }
                    val api = retrofit.create(VoiceNoteApi::class.java)

                    // The request runs on the io scheduler, and its result or error is delivered
                    // on the main thread.
                    val observable = api.reportNoteWithVoice(
                        account.authToken, jsonObject
                    ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                    val onSuccess = ReportVoiceSuccessAction
                    val onError = ReportVoiceErrorAction(this)
                    // The completion action and the subscription consumer are no-ops, so only the
                    // success and error handlers react.
                    observable.subscribe({ onSuccess(it) }, { onError(it) }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                }
            }
            return
        }
        // With isRecording false, the pause tip is shown when its preference is still enabled.
        updateTipVisibility(false)

        transitionView.text = getString(R.string.real_time_recording_translate_pause)
        ViewUtils.setTextColorRes(transitionView, resources.getColor(R.color.gray_8c))

        // Cleared before stopService so a later status tap takes the start path.
        transcribing.set(false)

        stopService()

        translateListFragment.adapter.setFooter(getString(R.string.real_time_recording_speeking))

        stopService()

        // The positive button runs DispatchRunnable with this fragment and 0; the negative button
        // does nothing.
        if (translateLimitBean.code == 66204) {
            AlertDialogs.create(
                mActivity,
                (mActivity as EvernoteFragmentActivity).getString(R.string.dialog_no_transcribe_quota_title),
                mActivity.getString(R.string.dialog_no_transcribe_quota_message),
                mActivity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
                mActivity.getString(R.string.dialog_no_transcribe_quota_btn_no),
                DispatchRunnable(this, 0),
                EmptyRunnable(),
            ).show()
        } else if (translateLimitBean.code == 66212) {
            // Dialog with an empty first text. Its positive action is ShowTranscribeTimeTipTask,
            // and the cancel action only tracks an event.
            val mDialog = AlertDialogs.create(
                mActivity, "",
                (mActivity as EvernoteFragmentActivity).getString(R.string.real_time_title),
                mActivity.getString(R.string.real_time_later_use_quota),
                mActivity.getString(R.string.real_time_later_try),
                ShowTranscribeTimeTipTask(this),
                Runnable {
                    Tracker.trackEvent(
                        getSource(),
                        "real_time_recording",
                        "show_pop_cancel",
                        null
                    )
                },
            )
            mDialog.show()

            // Tracked after show, so every display of this dialog is counted.
            Tracker.trackEvent(getSource(), "real_time_recording", "show_pop", null)
        }
    }

    /**
     * Marks transcription as running, stores the type and clears lastSegment. It also captures the
     * current elapsed time as the offset for all segments of this session.
     */
    fun startRecording(bizType: RecognitionType) {
        transcribing.set(true)
        this.bizType = bizType
        lastSegment = null
        timeOffset = startTime

        // Kept in a field so stopService and onDestroy can unbind the same connection.
        serviceConnection = object : EmptyServiceConnection() {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                super.onServiceConnected(name, service)
                serviceBinder = service as RealTimeWebSocketService.LocalBinder
                serviceBinder?.startWithMacId(sessionId, targetLanguage)
                // The running flag is true only when this fragment is an
                // CalraZoPlusAudioDetailFragment.
                serviceBinder?.setRecordingRunning(this@BaseRealTimeFragment is CalraZoPlusAudioDetailFragment)
            }
        }
        // The binding is keyed by the type value and the session id.
        RealTimeWebSocketService.bindService(
            bizType.value,
            uuidString,
            requireContext(),
            serviceConnection!!
        )
        PenAudioSender.startSending(uuidString)
        // Audio upload is enabled only for TRANSCRIPTION_BY_QUOTA, and only through the channel
        // that matches the source; other sources leave these switches untouched.
        if (getSource() == "EverSCAN") {
            ReceiveRecordingController.setUploadEnabled(RecognitionType.TRANSCRIPTION_BY_QUOTA == bizType)
            RecordingSyncManager.setUploading(RecognitionType.TRANSCRIPTION_BY_QUOTA == bizType)
        } else if (getSource() == "calrazo") {
            AudioRecorder.setPcmPostEnabled(RecognitionType.TRANSCRIPTION_BY_QUOTA == bizType)
        }
    }

    /**
     * Turns off every sender and upload switch whatever the source. A second call skips unbinding
     * because the connection field is already null.
     */
    open fun stopService() {
        PenAudioSender.stopSending()
        ReceiveRecordingController.setUploadEnabled(false)
        RecordingSyncManager.setUploading(false)
        AudioRecorder.setPcmPostEnabled(false)
        serviceConnection?.let {
            RealTimeWebSocketService.unbind(requireContext(), it)
            this.serviceConnection = null
        }
    }

    /**
     * Subclasses can override this to start with a different recognition type.
     */
    open fun startTranscription() {
        resumeRecordingWithType(RecognitionType.PEN)
    }

    /**
     * Sets the status view to its active look and the list footer to the translating text, then
     * starts the service.
     */
    open fun resumeRecordingWithType(bizType: RecognitionType) {
        transitionView.run {
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.ic_translate_status, null),
                null,
                null
            )
            alpha = 1f
        }
        ViewUtils.setTextColorRes(transitionView, resources.getColor(R.color.v6_green))
        transitionView.text = getString(R.string.real_time_recording_translate_continue)
        pauseTipContainer.visibility = View.GONE

        translateListFragment.adapter.setFooter(getString(R.string.real_time_recording_translating))

        startRecording(bizType)
    }

    /**
     * Shows the paused status, and dims it to 0.4 alpha when audio is paused too. It then stops
     * the service and picks a footer that matches whether audio is still recording.
     */
    internal fun pauseTranslation() {
        transitionView.run {
            if (recordingState.get()) {
                alpha = 1f
            } else {
                alpha = 0.4f
            }
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.ic_translate_status_disabled, null),
                null,
                null
            )
        }
        transitionView.text = getString(R.string.real_time_recording_translate_pause)
        ViewUtils.setTextColorRes(transitionView, resources.getColor(R.color.gray_8c))

        transcribing.set(false)

        stopService()

        if (recordingState.get()) {
            translateListFragment.adapter.setFooter(getString(R.string.real_time_recording_speeking))
        } else {
            translateListFragment.adapter.setFooter(getString(R.string.real_time_recording_speeking_pause))
        }
    }

    /**
     * Stores the mark time for later entries and for import, and draws it on the wave.
     */
    fun setMark(duration: Long) {
        markTimes.add(duration)
        waveView.addMark()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - TranscriptionRealTimeFragment setMark duration = $duration")
        }
    }

    /**
     * Every stored mark in the half-open range from begin to end flags the entry and posts that
     * time. For an entry spanning 1000 to 4000 with marks 500, 1000 and 3999, the times 1000 and
     * 3999 are posted.
     */
    fun markText(text: TranslateText) {
        markTimes.forEach {
            if (it >= text.beginTime && it < text.endTime) {
                text.mark = true
                translateViewModel.timestampLiveData
                    .postValue(it)
            }
        }
    }

    /**
     * The tip is visible only when its preference is on and audio is paused.
     */
    protected fun updateTipVisibility(isRecording: Boolean) {
        if (AppPrefs.recordingTranslateTip.value) {
            if (isRecording) {
                pauseTipContainer.visibility = View.GONE
            } else {
                pauseTipContainer.visibility = View.VISIBLE
            }
        } else {
            pauseTipContainer.visibility = View.GONE
        }
    }

    /**
     * True only for a lone punctuation word whose endTime is 0; a null word list gives false.
     */
    fun isPunctuationSegment(segment: Segment): Boolean {
        return segment.wordList?.let {
            segment.endTime == 0L && it.size == 1 && it[0].type == WordType2.TYPE_PUNCTUATION.value
        } ?: false
    }

    /**
     * Only the first segment of each message is used. Each result either opens a new entry or
     * merges into the current one, and the view model then adds or replaces the last list item.
     */
    open fun receiveTranslationResult(bean: WebSocketReceiveRealTimeBean) {
        val segment = bean.segmentList?.firstOrNull() ?: return
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "[SCAN_PEN] - receiveRecordingEvent time offsetDuration = $timeOffset---${segment.beginTime / 1000} ----${segment.endTime / 1000}"
            )
        }
        val previous = lastSegment
        // The punctuation is inserted where the previous segment's text starts in the buffer.
        // Nothing is posted, and lastSegment stays unchanged.
        if (previous != null && bizType == RecognitionType.TRANSCRIPTION_BY_QUOTA && isPunctuationSegment(segment)) {
            // 当前片段是标点符号，将标点符号移至上一片段中
            translateBuffer.insert(
                translateBuffer.length - previous.result.length,
                segment.result
            )
            return
        }
        // The endTime is clamped after the shift: a segment 2000 to 0 with offset 60000 becomes
        // 62000 to 62000.
        segment.beginTime += timeOffset
        segment.endTime += timeOffset
        segment.endTime = max(segment.endTime, segment.beginTime)
        // A new entry starts when there is no previous segment, when the buffer holds 200 or more
        // characters and the previous segment is final, or when the gap is over 5000 ms. Otherwise
        // the segment merges into the current entry.
        val res = if (previous == null) {
            updateSegment(segment)
        } else if (translateBuffer.length >= 200 && previous.finalStatus) {
            updateSegment(segment)
        } else if (segment.beginTime - previous.endTime <= 5000) {
            realtimeFlag = false
            // A non-final previous segment is still the tail of the buffer, so it is cut out and
            // replaced. A buffer "Hello wor" with previous "wor" and new "world" becomes "Hello
            // world".
            if (!previous.finalStatus) {
                translateBuffer.delete(
                    (translateBuffer.length - previous.result.length),
                    translateBuffer.length
                )
            }
            translateBuffer.append(segment.result)
            // The merged segment runs from the entry's first begin to the new end and carries the
            // new segment's final status.
            Segment(
                lastBeginTime,
                segment.endTime,
                translateBuffer.toString(),
                segment.finalStatus
            )
        } else {
            updateSegment(segment)
        }
        // Stores the shifted incoming segment, not the merged one, so the next gap check uses this
        // segment's end.
        lastSegment = segment
        res.let {
            TranslateText(
                beginTime = it.beginTime,
                endTime = it.endTime,
                content = it.result
            )
        }.run {
            markText(this)
            // UI更新
            if (realtimeFlag) {
                translateViewModel.addText(this)
            } else {
                translateViewModel.replaceLast(this)
            }
        }
    }

    /**
     * Opens a new entry: it clears the buffer, fills it with this segment's text and records its
     * begin as the entry begin.
     */
    fun updateSegment(segment: Segment): Segment {
        realtimeFlag = true
        return segment
            .also { translateBuffer.setLength(0) }
            .also {
                translateBuffer.append(it.result)
                lastBeginTime = it.beginTime
            }
    }

    /**
     * Footer text handed to the list fragment when the view is built.
     */
    open fun getSpeakingHint(): String {
        return getString(R.string.real_time_recording_speeking)
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.real_time_translation_menu
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // The status toggle works only while audio is recording. The first start opens the
            // language dialog with LanguageSelectListener; later starts begin transcription
            // directly.
            R.id.transitionStatus -> {
                if (recordingState.get()) {
                    if (transcribing.get()) {
                        pauseTranslation()
                        updateTipVisibility(false)
                        Tracker.trackEvent(
                            getSource(),
                            "real_time_recording",
                            "transcribe_stop",
                            null
                        )
                    } else {
                        Tracker.trackEvent(
                            getSource(),
                            "real_time_recording",
                            "transcribe_star",
                            null
                        )
                        if (firstStart) {
                            firstStart = false
                            val map = HashMap<String, String>()
                            val languageSelectListener = LanguageSelectListener(this, map)
                            DialogFactory.createTranslateLanguageDialog(
                                requireContext(),
                                true,
                                languageSelectListener
                            ).show()
                        } else {
                            startTranscription()
                        }
                    }
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - onClick transitionStatus")
                    }
                }
            }

            R.id.record_start -> {
                if (waitingResponse) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - receiveRecordingEvent正在等待响应后才能继续发送继续。。命令")
                    }
                    return
                } else {
                    waitingResponse = true
                }
                // Flips recordingState before calling the subclass. On pause it also saves whether
                // transcription was on, so setRecording can restore it after resume.
                if (recordingState.get()) {
                    recordingState.set(false)
                    pendingResume.set(transcribing.get())
                    pauseRecording()
                } else {
                    recordingState.set(true)
                    resumeRecording()
                }
            }

            R.id.record_mark -> {
                if (!recordingState.get()) return
                markRecording()
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - onClick record_mark")
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Tints the stop item with a fixed color; any failure while styling is ignored.
        runCatching {
            menu.findItem(R.id.real_time_record_stop)
                ?.let {
                    MenuItemStyler.setMenuItemColor(
                        it,
                        Color.parseColor("#00BF66")
                    )
                }
        }
    }

    /**
     * Builds the view, fills every lateinit field and attaches the list fragment. A missing file
     * name argument gives an empty title.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(getLayoutId(), container, false)

        val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)
        view.findViewById<View>(R.id.record_start).setOnClickListener(this)
        view.findViewById<View>(R.id.record_mark).setOnClickListener(this)

        tvTitle = view.findViewById(R.id.tvTitle)
        recordFileName = requireArguments().getString("REAL_TIME_FILE_NAME").let {
            it ?: ""
        }
        tvTitle.text = recordFileName
        waveView = view.findViewById(R.id.audio_wave_view)
        tvDuration = view.findViewById(R.id.tvDuration)
        pauseTipContainer = view.findViewById(R.id.llShowPauseTipContainer)

        val tipContainer = view.findViewById<LinearLayout>(R.id.container_tips_rtr)
        // Duration shown in the support tip comes from config, with 30 when unset.
        view.findViewById<TextView>(R.id.realTimeDuration).text = getString(
            R.string.real_time_recording_support_translation,
            ConfigManager.getInstance().getValue<Int>(
                "realtime_transcription_duration", 30
            ).toString()
        )
        view.findViewById<ImageView>(R.id.iv_tips_rtr_close)
            .setOnClickListener { tipContainer.visibility = View.GONE }
        view.findViewById<ImageView>(R.id.itvShowPauseTipClose)
            .setOnClickListener {
                // Closing the pause tip turns its preference off, so updateTipVisibility keeps it
                // hidden afterwards.
                AppPrefs.recordingTranslateTip.setValue(false)
                pauseTipContainer.visibility = View.GONE
            }
        transitionView = view.findViewById(R.id.transitionStatus)
        transitionView.setOnClickListener(this)
        markView = view.findViewById(R.id.record_mark)
        markView.setOnClickListener(this)

        // Scoped to the activity, so every fragment in the same activity that asks for this class
        // gets the same view model.
        translateViewModel = ViewModelProviders.of(requireActivity()).get(TranslateContentViewModel::class.java)

        setupViews(view)

        val source = getSpeakingHint()
        val materialSource = getMaterialSource()
        translateListFragment = TranslateListFragment().apply {
            arguments = bundleOf("show_footer_view" to source).also {
                it.putInt("material_source", materialSource.type)
            }
        }

        // Added synchronously, so its adapter can be used as soon as this method returns; state
        // loss is allowed.
        childFragmentManager.beginTransaction()
            .add(
                R.id.containerFragment,
                translateListFragment,
                javaClass.name
            )
            .commitNowAllowingStateLoss()

        // Each new view gets a fresh session id.
        uuidString = UUID.randomUUID().toString()
        return view
    }

    /**
     * Unbinds the service if it is still bound when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        serviceConnection?.let {
            RealTimeWebSocketService.unbind(requireActivity(), it)
            this.serviceConnection = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.real_time_record_stop -> {
                stopRecording()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Imports as audio/mpeg with all stored marks and the current text list, or an empty list when
     * none exists.
     */
    fun importRecording(filePath: String, recordFileId: Int, createTime: Long, isPin: Boolean, callback: LibraryImportCallback) {
        EverScanLibrary.instance.importFile(
            filePath, "audio/mpeg", recordFileId, markTimes, translateList ?: ArrayList(),
            createTime, isPin, callback
        )
    }

    /**
     * Same as importRecording, with the current time as the creation time and pinned set to true.
     */
    fun importRecordingNow(filePath: String, recordFileId: Int, callback: LibraryImportCallback) {
        EverScanLibrary.instance.importFile(
            filePath, "audio/mpeg", recordFileId, markTimes, translateList ?: ArrayList(),
            System.currentTimeMillis(), true, callback
        )
    }

    /**
     * No-op action for the negative button of the quota dialog.
     */
    class EmptyRunnable: Runnable {
        override fun run() {}
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
