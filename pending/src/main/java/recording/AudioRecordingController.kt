/*
 * Drives a note editor's audio recording panel: it binds the panel's views, starts, pauses and
 * stops recording, runs a one-second timer, collects timestamped text marks and shows live
 * transcription text. On Android 10 (Q) and later, audio goes through a bound RecordingService; on
 * earlier versions it goes through a RealTimeRecordingController, which also does the
 * transcription. A start request is posted to the main thread as startRecording, then
 * doStartRecording, which resets the timer, marks and mark input, picks a file path, and then
 * binds or starts the recorder. Clicks are routed through onClick, which asks getStatus() whether
 * recording is stopped or paused before choosing a branch. The timer's elapsedMs feeds markTimeMs,
 * which saveMark uses to stamp marks; onDestroy releases the controllers and unbinds the service.
 */
package recording

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.evernote.Evernote
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.audio.RecordingService
import com.evernote.audio.TimeFormat
import com.evernote.audio.record.MarkRecordAdapter
import com.evernote.audio.record.bean.RecordMark
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.workspace.create.DispatchingClickListener
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.widget.VolumeView
import com.tencent.android.tpush.service.util.SharePrefsUtil
import com.obnevio.R
import com.obnevio.audiotranscribe.controller.ClickHandler
import com.obnevio.audiotranscribe.controller.RealTimeRecordingController
import com.obnevio.audiotranscribe.controller.RealTimeTranscribeController
import com.obnevio.audiotranscribe.realtime.RealtimeMp3Encoder
import com.obnevio.audiotranscribe.realtime.RealtimeRecordingCallback
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.paywall.apiservice.PaywallConfigManager
import app.speech.AudioType as EventCategory
import logging2.Logger2
import app.ai.TooltipPopup
import tracking.EventReporter
import app.usestate.UseStatus
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * One instance is the click listener for every panel button, and it is also the recording,
 * amplitude and real-time callback handed to the service and controllers, so every event lands in
 * this class.
 */
class AudioRecordingController(
    private val fragment: NewNoteFragment<*>,
    view: View
) : RecordingCallback, RecordingService.AmplitudeCallback, View.OnClickListener,
    RealtimeRecordingCallback {

    companion object {
        private val LOGGER = Logger2.forTag("RecordingController")

        /**
         * Compared with the value from getStatus(); any other state value sends onClick into its
         * "recording" branches (pause in ivPause, stop in ivStart).
         */
        private const val STATE_RECORD_STOP = 1
        private const val STATE_PAUSED = 3
        /**
         * Block code looked up in the paywall config to set canAddMark, and passed to openPaywall
         * when marks are not permitted.
         */
        private const val BLOCK_RECORDING_MARK = "recording.mark"

        /**
         * Resets all per-session state and then starts capture; it must run on the main thread
         * because it touches views, which is why startRecording posts it through mainHandler.
         */
        fun doStartRecording(
            recordingController: AudioRecordingController,
            context: Context,
            startCallback: Runnable?,
            endCallback: Runnable?,
            start: Long
        ) {
            recordingController.setTranscribeEnabled(true)
            try {
                // A null config or a missing paywall entry for the account's level throws here;
                // the catch below logs it and canAddMark keeps whatever value it had before (false
                // on a fresh controller).
                val config = PaywallConfigManager.getInstance().loadConfig()!!
                val status = AccountUtils.accountManager().account.info.serviceLevel.value
                // Outside a running free trial, the permission comes from the recording-mark block
                // for the account's service level, and a missing block leaves canAddMark
                // unchanged; during the trial marks are allowed.
                if (config.freeTrialStatus != UseStatus.USING.code) {
                    val paywallData =
                        config.paywallData.find { it.serviceLevel == status }
                    paywallData!!.blockDataList.find { it.code == BLOCK_RECORDING_MARK }
                        ?.let {
                            recordingController.canAddMark = it.canUseModel
                        }
                } else {
                    recordingController.canAddMark = true
                }
            } catch (e: Exception) {
                LOGGER.error("correctCanAddMarkStatus()::Got an error: $e", null)
            }
            recordingController.startCallback = startCallback
            recordingController.endCallback = endCallback
            recordingController.startTime = start
            recordingController.elapsedMs = 0
            recordingController.markTimeMs = -1
            // Empties the adapter's list in place; getMarks() returns this same list, so callers
            // see the cleared marks.
            recordingController.markAdapter.marks.clear()
            recordingController.markAdapter.notifyDataSetChanged()
            recordingController.volumeView.reset()
            recordingController.resetMarkInput()
            recordingController.isMarking.set(false)
            recordingController.ivRecordMark.setImageResource(R.drawable.ic_recording_mark)
            // Q and later ask for an "m4a" path for the service; earlier versions pass null and
            // let DisplayUtils choose the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                recordingController.audioPath = DisplayUtils.createAudioFilePath("m4a")
            } else {
                recordingController.audioPath = DisplayUtils.createAudioFilePath(null)
            }
            recordingController.ivPause.setImageResource(R.drawable.ic_recording_start)
            recordingController.elapsedMs = 0
            // Message 101 starts the self-rescheduling timer right away, so the first tick runs at
            // once: elapsedMs becomes 1000 and one second is shown immediately after starting.
            recordingController.timerHandler.sendEmptyMessage(101)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Reuses an already bound service; otherwise it binds with BIND_AUTO_CREATE and
                // keeps both the connection and the binding context, so onDestroy can unbind
                // through the same context.
                if (recordingController.service != null) {
                    recordingController.startInService(startCallback, endCallback, start)
                } else {
                    LOGGER.debug("Starting service", null)
                    val intent = Intent(context, RecordingService::class.java)
                    val connection = PostRunnable(
                        recordingController,
                        startCallback,
                        endCallback,
                        start
                    )
                    recordingController.serviceConnection = connection
                    recordingController.boundContext = context
                    context.bindService(
                        intent,
                        connection,
                        Context.BIND_AUTO_CREATE
                    )
                }
            } else {
                // The real-time controller is created once and reused on later starts; it records
                // to audioPath.
                if (recordingController.realTimeRecordingController == null) {
                    recordingController.realTimeRecordingController =
                        RealTimeRecordingController(recordingController.fragment)
                }
                recordingController.realTimeRecordingController?.startRecording(
                    recordingController.audioPath,
                    startCallback,
                    endCallback,
                    start
                )
                // The listener is set after startRecording, so callbacks go to this controller
                // only once the controller has been asked to record.
                recordingController.realTimeRecordingController?.setListener(recordingController)
            }
        }
    }


    /**
     * Null until a service is bound; every Q-and-later path checks it through checkServiceReady
     * before using service!!.
     */
    internal var service: RecordingService? = null
    private var serviceConnection: ServiceConnection? = null
    private var boundContext: Context? = null

    /**
     * Returns the adapter's live list, so any change made through it needs a notifyDataSetChanged
     * to show.
     */
    override fun getMarks(): MutableList<RecordMark> {
        return markAdapter.marks
    }

    private lateinit var rootView: LinearLayout
    private lateinit var volumeView: VolumeView
    private lateinit var tvDuration: TextView

    private lateinit var transcribeContainer: LinearLayout
    private lateinit var ivTranscribe: ImageView
    private lateinit var transcribingContainer: LinearLayout
    private lateinit var ivTranscribing: LottieAnimationView
    private lateinit var ivTranscribingMark: ImageView
    private lateinit var transcribeResultInput: EditText

    private lateinit var ivRecordMark: ImageView
    internal lateinit var tvRecordMark: TextView
    private lateinit var tvMarkDuration: TextView
    private lateinit var etMark: EditText
    private lateinit var ivPause: ImageView
    private lateinit var recyclerView: RecyclerView

    private var startCallback: Runnable? = null
    private var endCallback: Runnable? = null
    private var startTime: Long = 0

    /**
     * Changed only by the timer (+1000) or reset to 0, so it is always a whole number of seconds
     * in milliseconds; saveMark's exact time comparison relies on this.
     */
    private var elapsedMs = 0
    /**
     * Time the next mark is stamped with; -1 until a pause or mark click copies elapsedMs into it,
     * and saveMark(-1) yields a mark at 0 s because Kotlin integer division truncates toward zero.
     */
    private var markTimeMs = -1
    /**
     * True while a mark started in the paused state is open, so a second mark click cancels it
     * instead of starting another.
     */
    private val isMarking = AtomicBoolean(false)
    private var canAddMark = false // mark can't be add if user has no permission to use

    private var audioPath = ""
    private var realTimeRecordingController: RealTimeRecordingController? = null
    private var realTimeTranscribeController: RealTimeTranscribeController? = null
    /**
     * Created on first use and bound to the main looper, so startRecording can be called from any
     * thread.
     */
    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * 记录录音时间
     */
    private val timerHandler: Handler =
        Handler(Handler.Callback {
            // Every message adds one second whatever its what value; the whole-second count goes
            // to TimeFormat.WITH_HOURS, e.g. 65000 ms gives getTimeString(65).
            elapsedMs += 1000
            tvDuration.text = TimeFormat.WITH_HOURS.getTimeString(elapsedMs / 1000)

            // Only message 101 reschedules itself, so removeMessages(101) stops the clock and
            // sending 101 again restarts it.
            if (it.what == 101) {
                timerHandler.sendEmptyMessageDelayed(101, 1000)
            }
            true
        })

    private val markAdapter: MarkRecordAdapter = MarkRecordAdapter()
    /**
     * On the keyboard Done action, commits the typed text as the mark at markTimeMs, collapses the
     * input, shows the "finished" label with its icon and hides the keyboard. Any other action
     * changes nothing but is still consumed.
     */
    private val editorActionListener2 =
        TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // save mark data
                val context = fragment.context ?: return@OnEditorActionListener true
                if (fragment is PelteLioFragment) {
                    fragment.trackEditorBlock("audio_recoding_click_entertext")
                }
                // Because markTimeMs has not changed since the mark was opened, a placeholder mark
                // saved at that time is overwritten rather than duplicated.
                saveMark(markTimeMs)

                // clear etMark data
                etMark.setText("")
                etMark.visibility = View.GONE

                tvMarkDuration.text = ""
                val drawable = rootView.resources.getDrawable(
                    R.drawable.ic_recording_mark_finish
                )
                tvRecordMark.setCompoundDrawablesWithIntrinsicBounds(
                    drawable,
                    null,
                    null,
                    null
                )
                tvRecordMark.text = context.resources.getString(R.string.recording_mark_finish)
                tvRecordMark.visibility = View.VISIBLE

                // hide keypad
                KeyboardUtils.hideKeyboard(context, etMark)
                // CeJsBridge runs half a second later on the timer handler's looper, after the
                // keyboard has been asked to hide.
                timerHandler.postDelayed(CeJsBridge(this, context), 500)
            }
            // Returning true marks every editor action as handled, including ones that are not
            // Done.
            true
        }

    /**
     * Each `as` cast throws ClassCastException if the layout gives a different view type; the root
     * view itself must be a LinearLayout.
     */
    init {
        rootView = (view as LinearLayout)

        volumeView = view.findViewById(R.id.volumeView) as VolumeView
        tvDuration = view.findViewById(R.id.tvDuration) as TextView
        transcribeContainer = view.findViewById(R.id.container_audio_transcribe) as LinearLayout
        ivTranscribe = view.findViewById(R.id.iv_audio_transcribe) as ImageView
        transcribingContainer =
            view.findViewById(R.id.container_audio_transcribing) as LinearLayout
        ivTranscribing = view.findViewById(R.id.iv_audio_transcribing) as LottieAnimationView
        ivTranscribingMark = view.findViewById(R.id.iv_transcribing_mark) as ImageView
        transcribeResultInput = view.findViewById(R.id.audio_transcribe_result) as EditText
        ivRecordMark = view.findViewById(R.id.ivRecordMark) as ImageView
        tvRecordMark = view.findViewById(R.id.tvRecordMark) as TextView

        ivRecordMark.setOnClickListener(this)
        tvRecordMark.setOnClickListener(this)
        ivTranscribingMark.setOnClickListener(this)
        ivTranscribe.setOnClickListener(this)
        ivTranscribing.setOnClickListener(this)
        // The panel starts with the transcribe button showing and the transcribing panel hidden.
        transcribeContainer.visibility = View.VISIBLE
        transcribingContainer.visibility = View.GONE

        tvMarkDuration = view.findViewById(R.id.tvMarkDuration) as TextView
        etMark = view.findViewById(R.id.etMark) as EditText
        etMark.setOnEditorActionListener(editorActionListener2)
        view.findViewById<View>(R.id.ivStart).setOnClickListener(this)
        ivPause = view.findViewById(R.id.ivPause) as ImageView
        ivPause.setOnClickListener(this)
        recyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
        // Marks are listed vertically in insertion order, backed by markAdapter.
        recyclerView.setLayoutManager(
            LinearLayoutManager(
                fragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        recyclerView.setAdapter(markAdapter)
    }

    /**
     * Switches between the transcribe button and the animated transcribing panel; it also clears
     * the transcript text on every switch.
     */
    private fun showTranscribeView(showTranscribing: Boolean){
        transcribingContainer?.run {
            visibility = if (showTranscribing) View.VISIBLE else View.GONE
        }
        transcribeContainer?.run {
            visibility = if (showTranscribing) View.GONE else View.VISIBLE
        }
        if (showTranscribing) {
            // show transcribing view
            ivTranscribing?.playAnimation()
        } else {
            ivTranscribing?.cancelAnimation()
        }
        transcribeResultInput?.setText("")
    }
    /**
     * Returns the mark input to its idle hint state; if the fragment has no context, nothing
     * changes.
     */
    private fun resetMarkInput() {
        fragment.context?.let {
            KeyboardUtils.hideKeyboard(it, etMark)
            etMark.setText("")
            etMark.visibility = View.GONE
            tvMarkDuration.text = ""
            tvRecordMark.visibility = View.VISIBLE
            tvRecordMark.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            tvRecordMark.text = it.resources.getString(R.string.recording_text_hint)
        }
    }


    /**
     * A disabled transcribe button is drawn at half opacity.
     */
    private fun setTranscribeEnabled(enable: Boolean) {
        ivTranscribe?.let {
            it.isEnabled = enable
            it.alpha = if (enable) 1f else 0.5f
        }
    }


    /**
     * Replaces the last mark when it has the same time, otherwise appends. Example: last mark at
     * 12.0 s and markTimeMs 12000 gives 12.0 * 1000 == 12000, so it is replaced; markTimeMs 15000
     * appends a new mark at 15.0 s.
     */
    private fun saveMark(markTimeMs: Int) {
        LOGGER.debug("RecordActivity onEditorAction = ${etMark.text.toString()}", null)
        var isNewRecord = false
        if (getMarks() != null && getMarks().size > 0) {
            val recordMark = getMarks()[getMarks().size - 1]
            val newRecordMark = RecordMark((markTimeMs / 1000).toFloat(), etMark.text.toString())
            val time = recordMark.time * 1000f
            // The float comparison is exact here because both sides are whole seconds times 1000.
            if (time == markTimeMs.toFloat()) {

                // 覆盖上一个mark
                getMarks()[getMarks().size - 1] = newRecordMark
                markAdapter.notifyDataSetChanged()
                isNewRecord = false
            } else {
                isNewRecord = true
            }
        } else {
            isNewRecord = true
        }
        if (isNewRecord) {
            val mark = RecordMark((markTimeMs / 1000).toFloat(), etMark.text.toString())
            markAdapter.addMark(mark)
        }
    }


    /**
     * Logs which operation found no bound service, and returns whether the service can be used.
     */
    private fun checkServiceReady(msg: String): Boolean {
        if (service == null) {
            LOGGER.warn("$msg called while service is null", null)
        }
        return service != null
    }

    /**
     * 显示语音转文本的视图
     */
    fun showTranscribing() {
        showTranscribeView(true)
    }


    /**
     * Starts the bound service recording to audioPath and registers this controller for its
     * callbacks.
     */
    internal fun startInService(startCallback: Runnable?, endCallback: Runnable?, start: Long) {
        try {
            service!!.startRecording(audioPath, startCallback, endCallback, start, 0)
            service!!.setListener(this)
        } catch (e: IOException) {
            LOGGER.debug("playInService e = $e", null)
            e.printStackTrace()
            // On an IOException the timer stops, so the clock does not keep running without a
            // recording.
            timerHandler.removeMessages(101)
        }
    }

    override fun onPauseRequested() {
    }

    override fun onReset() {
    }

    /**
     * 结束录音
     */
    override fun onStopRequested() {
        // Without a context nothing is stopped and the timer keeps running.
        fragment.context?.let {
            stopAndGetFile(it)
        }
    }

    /**
     * A mark still being typed is saved first, so its text is not lost when the panel is hidden
     * and transcription is stopped with upload.
     */
    override fun onFinishRequested() {
        if (etMark.visibility == View.VISIBLE) {
            saveMark(markTimeMs)
        }
        rootView.visibility = View.GONE
        stopRecordingAndUpload(true)
    }

    /**
     * 根据音量更新音量视图
     */
    override fun onAmplitude(amp: Double) {
        // Amplitudes below 10 show as silence; otherwise the level is |amp - 45| * 2 scaled by
        // 1/100, e.g. amp 70 gives 50, then 0.5.
        var volume = 0.0
        if (amp >= 10.0) {
            volume = abs(amp - 45) * 2.0
        }
        volumeView.updateVolume((volume / 100f).toFloat())
    }

    /**
     * 在主线程开始录音
     */
    override fun startRecording(context: Context, startCallback: Runnable?, endCallback: Runnable?, startTime: Long) {
        // Posting makes doStartRecording run on the main thread even when this is called from a
        // background thread.
        mainHandler.post {
            doStartRecording(this, context, startCallback, endCallback, startTime)
        }
    }

    /**
     * Makes the panel visible, then may build a tooltip anchored to the transcribe button; it
     * returns early when there is no host activity or the button is hidden.
     */
    override fun showAudioTranscribeGuide(container: ViewGroup) {
        rootView.visibility = View.VISIBLE
        if (fragment == null || fragment.hostActivity == null) return
        val v = ivTranscribe
        if (v == null || v.visibility != View.VISIBLE) return
        val activity = fragment.hostActivity
        val noteGuid = fragment.getNoteGuid()
        // 检查引导次数是否小于3次
        val ceili = SharePrefsUtil.getInt(
            Evernote.getAppContext(),
            "show_audio_transcription_prompt_number",
            0
        )
        var canShow = false
        // The guide is allowed only while the stored count is below 3, and only when no time is
        // stored yet or the last stored time is more than a day ago.
        if (ceili < 3) {
            val localTime = SharePrefsUtil.getLong(
                Evernote.getAppContext(),
                "show_audio_transcription_prompt_time",
                0
            )
            val chooseTime = System.currentTimeMillis()
            if (localTime != 0L && chooseTime != 0L) {
                //如果本地时间不为空并且新时间不为空
                val dValue = chooseTime - localTime // 两次间隔
                // 24 * 3600 * 1000 = 86,400,000 ms, one day.
                if (dValue > 24 * 3600 * 1000) {
                    //如果时间大于24小时
                    canShow = true
                }
            } else {
                canShow = true
            }
        }
        if (!canShow) {
            return
        }
        // The tooltip uses an inflated guide layout; taps on the whole layout and on the guide
        // button go to separate handlers.
        val contentView: View = LayoutInflater.from(activity).inflate(
            R.layout.home_guide_aduio_transcribe,
            null, false
        )
        val builder = TooltipPopup.Builder(activity)
        builder.secondaryAnchor(v)
        builder.offsetSource(contentView)
        builder.offsetX(dpToPx(6))
        builder.offsetY(dpToPx(6))
        builder.contentId(R.id.guide_top_container)
        val tooltip = builder.build()
        contentView.setOnClickListener(DispatchingClickListener(tooltip, 2))
        contentView.findViewById<View>(R.id.guide_audio_transcribe).setOnClickListener(ClickHandler(tooltip, v, 0))
        EventReporter.reportNote(EventCategory.AUDIO_SUPER_NOTE.value, "new_user_asr_guide", noteGuid)
    }

    /**
     * 结束录音获取录音文件
     */
    override fun stopAndGetFile(context: Context): File? {
        // Stops the clock before finishing; returns the service's file on Q and later, the
        // encoder's file path on earlier versions, or null when neither recorder exists.
        elapsedMs = 0
        timerHandler.removeMessages(101)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkServiceReady("stop()")) {
                return service!!.finishRecording()
            }
        } else {
            if (realTimeRecordingController != null) {
                realTimeRecordingController!!.stopRecording()
                // On earlier versions the returned file comes from
                // RealtimeMp3Encoder.createVoiceFilePath(), not from audioPath.
                return File(RealtimeMp3Encoder.createVoiceFilePath())
            }
        }
        return null
    }

    /**
     * Marks the current point in whichever transcription controllers exist, only when marks are
     * permitted.
     */
    private fun onTranscribingMarkClicked(){
        if (canAddMark) {
            realTimeTranscribeController?.markTranscription()
        }
        if (canAddMark) {
            realTimeRecordingController?.markTranscription()
        }
    }
    /**
     * Opens, cancels or re-opens the mark input. The branch depends on whether the recorder is
     * paused and, when paused, on whether a mark is already open.
     */
    private fun onRecordMarkClicked() {
        // The paywall check applies only to PelteLioFragment. Other fragments reach the marking
        // code without it.
        if (fragment is PelteLioFragment) {
            Tracker.trackEvent(
                "peltelio",
                "note_editor_block",
                "audio_recoding_click_tagbutton",
                fragment.createActionMap()
            )
            if (!canAddMark) { // no permission to use
                fragment.openPaywall(BLOCK_RECORDING_MARK)
                return
            }
        }
        // While paused, the button toggles: the first click opens a mark at the pause time, and
        // the second cancels it.
        if (getStatus() == STATE_PAUSED) {
            if (isMarking.get()) { // Stop mark
                ivRecordMark.setImageResource(R.drawable.ic_recording_mark)
                isMarking.set(false)
                if (etMark.getVisibility() == View.VISIBLE) {
                    resetMarkInput()
                }

                // remove last mark
                try {
                    // Removes the placeholder added when the mark was opened; an empty list
                    // throws, and the exception is only logged.
                    volumeView.removeMark()
                    getMarks().removeAt(getMarks().size - 1)
                    markAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    Logger2.logError("remove mark at last position Exception = $e")
                }
            } else { // start mark
                ivRecordMark.setImageResource(R.drawable.ic_recording_mark_pause)
                isMarking.set(true)
                // Adds a placeholder mark at the pause time with the current input text. Example:
                // paused at 12000 ms, this appends 12.0 s, and Done later replaces it because the
                // times match.
                saveMark(markTimeMs)
                volumeView.startMark()

                // 弹出键盘输入
                KeyboardUtils.showKeyboard(fragment.context, etMark)
                etMark.setVisibility(View.VISIBLE)
                tvMarkDuration.setText(
                    TimeFormat.WITH_HOURS.getTimeString(
                        markTimeMs / 1000
                    )
                )
                etMark.setText("")
                etMark.setFocusable(true)
                etMark.requestFocus()

                // hide recording_text_hint
                tvRecordMark.visibility = View.GONE
            }
        } else { // not paused: mark at the current recording time
            // While recording, each click starts a new mark at the current time.
            ivRecordMark.setImageResource(R.drawable.ic_recording_mark)
            isMarking.set(false)

            val context = fragment.context ?: return
            // The pending mark must be saved before markTimeMs is overwritten below, or its text
            // would be stamped with the new time.
            if (etMark.getVisibility() == View.VISIBLE) {
                // 补充保存上一个mark
                saveMark(markTimeMs)
            }
            KeyboardUtils.showKeyboard(context, etMark)
            etMark.setVisibility(View.VISIBLE)
            volumeView.startMark()
            // Stamps the new mark with the timer value at the moment of the click, e.g. 42000 ms
            // is shown as 42 seconds.
            markTimeMs = elapsedMs
            tvMarkDuration.setText(
                TimeFormat.WITH_HOURS.getTimeString(
                    markTimeMs / 1000
                )
            )
            etMark.setText("")
            etMark.setFocusable(true)
            etMark.requestFocus()
            // hide recording_text_hint
            tvRecordMark.visibility = View.GONE
        }
    }

    /**
     * Routes every panel click by view id; the stop and pause branches read getStatus() at click
     * time.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivRecordMark -> {
                onRecordMarkClicked()
            }
            R.id.iv_transcribing_mark -> {
                onTranscribingMarkClicked()
                // The transcribing-panel mark button both marks the transcription and opens a text
                // mark.
                onRecordMarkClicked()
            }
            R.id.tvRecordMark -> {
                if (fragment is PelteLioFragment) {
                    Tracker.trackEvent(
                        "peltelio",
                        "note_editor_block",
                        "audio_recoding_click_entertext",
                        fragment.createActionMap()
                    )
                    if (!canAddMark) { // no permission to use
                        fragment.openPaywall(BLOCK_RECORDING_MARK)
                        return
                    }
                }
                // Opening text entry is refused while a paused-state mark is already open.
                if (getStatus() == STATE_PAUSED && isMarking.get()) {
                    // click enter mark text, forbidden this operation during marking
                    return
                }
                onTranscribingMarkClicked()
                onRecordMarkClicked()
            }

            R.id.ivPause -> {
                if (fragment is PelteLioFragment) {
                    Tracker.trackEvent(
                        "peltelio",
                        "note_editor_block",
                        "audio_recoding_click_stop",
                        fragment.createActionMap()
                    )
                }
                // When paused, the first branch resumes: it clears any open mark, resumes the
                // recorder and restarts the timer one second later, with no immediate tick.
                if (getStatus() == STATE_PAUSED) {

                    // Resume the timer
                    isMarking.set(false)
                    ivRecordMark.setImageResource(R.drawable.ic_recording_mark)
                    ivPause.setImageResource(R.drawable.ic_recording_start)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (checkServiceReady("pause()")) {
                            service!!.pauseRecording()
                        }
                    } else {
                        realTimeRecordingController?.resumeRecording()
                    }
                    volumeView.resume()
                    timerHandler.sendEmptyMessageDelayed(101, 1000)
                    setTranscribeEnabled(true)

                } else {

                    // Pause the timer
                    ivPause.setImageResource(R.drawable.ic_recording_pause)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (checkServiceReady("pause()")) {
                            service!!.stopRecording()
                        }
                    } else {
                        realTimeRecordingController?.pauseRecording()
                    }
                    // Pausing copies the elapsed time into markTimeMs, so marks made while paused
                    // are stamped at the pause point.
                    markTimeMs = elapsedMs
                    volumeView.pause()
                    timerHandler.removeMessages(101)
                    setTranscribeEnabled(false)
                    // Transcription is stopped without upload, so it can be started again later.
                    stopRecordingAndUpload(false)
                }
            }
            // Starts live transcription: on Q and later a separate transcribe controller reads
            // audioPath; on earlier versions the recording controller transcribes its own audio.
            R.id.iv_audio_transcribe -> {
                // 点击转文字
                if (fragment == null || fragment.isDetached) return
                val activity = fragment.hostActivity ?: return
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (realTimeTranscribeController == null) {
                        realTimeTranscribeController = RealTimeTranscribeController(fragment)
                    }
                    realTimeTranscribeController?.setAudioPath(audioPath)
                    realTimeTranscribeController?.setTranscribeCallback(this)
                    realTimeTranscribeController?.startTranscribe(activity)
                } else {
                    // 安卓 10 以下的边录边转
                    if (realTimeRecordingController == null) {
                        realTimeRecordingController = RealTimeRecordingController(fragment)
                    }
                    realTimeRecordingController?.setTranscribeCallback(this)
                    realTimeRecordingController?.startTranscribe(activity)
                }
            }

            // Stops live transcription without upload or finishing.
            R.id.iv_audio_transcribing  -> {
                // 停止录音转写
                stopRecordingAndUpload(false)
            }

            R.id.ivStart -> {
                if (fragment is PelteLioFragment) {
                    Tracker.trackEvent(
                        "peltelio",
                        "note_editor_block",
                        "audio_recoding_click_finish",
                        fragment.createActionMap()
                    )
                }
                // ivStart starts a new session when recording is stopped; otherwise it ends the
                // session and uploads.
                if (getStatus() == STATE_RECORD_STOP) {
                    val context = fragment.context ?: return
                    isMarking.set(false)
                    ivRecordMark.setImageResource(R.drawable.ic_recording_mark)
                    startRecording(context, startCallback, endCallback, startTime)
                    setTranscribeEnabled(true)
                } else {
                    // The fragment is told to stop first, then transcription is stopped with
                    // upload.
                    fragment.stopAudioRecording()
                    setTranscribeEnabled(false)
                    stopRecordingAndUpload(true)
                }
            }
        }
    }

    /**
     * 暂停、停止录音
     */
    private fun stopRecordingAndUpload(upload: Boolean) {
        // Hands any transcript text to the fragment as a command, hides the transcribing panel,
        // and stops transcription; with upload true it also finishes transcription (Q and later)
        // or stops recording (earlier versions).
        val context = fragment.context?: return
        // The text must be read before showTranscribeView below, which clears it.
        if (transcribeResultInput != null && !TextUtils.isEmpty(transcribeResultInput.getText().toString())) {
            val command = transcribeResultInput.getText().toString()
            fragment.runCeCommand(command)
        }
        showTranscribeView(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            realTimeTranscribeController?.let {
                it.stopTranscribe(context)
                if (upload) {
                    it.finishTranscribe()
                }
            }
        } else {
            // 安卓 10 以下停止边录边转
            realTimeRecordingController?.let {
                it.stopTranscribe(context)
                if (upload) {
                    it.stopRecording()
                }
            }
        }
    }

    /**
     * Writes the latest transcript into the result field; stopRecordingAndUpload later reads it
     * from there.
     */
    override fun setTranscribeText(text: String) {
        transcribeResultInput?.run {
            setText(text)
        }
    }

    /**
     * Releases the controller used by the running platform version and nulls it, so a second call
     * does nothing.
     */
    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            realTimeTranscribeController?.let {
                it.release()
                realTimeTranscribeController = null
            }
            // Unbinds through the same context that bound the service, and clears the service so
            // later calls see it as not ready.
            serviceConnection?.let {
                boundContext?.unbindService(it)
                serviceConnection = null
                boundContext = null
                service = null
            }
        } else {
            realTimeRecordingController?.let {
                it.release()
                realTimeRecordingController = null
            }
        }
    }

    /**
     * Returns the recorder's state; when no service or controller exists it reports
     * STATE_RECORD_STOP, so onClick treats that as stopped.
     */
    fun getStatus(): Int {
        var result = STATE_RECORD_STOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkServiceReady("status()")) {
                result = service!!.getState()
            }
        } else {
            realTimeRecordingController?.let {
                result = it.getState()
            }
        }
        return result
    }

    override fun hideTranscribing() {
        showTranscribeView(false)
    }
}
