/*
 * Runs the live screen for a recording and transcription session that SoldeLioController drives.
 * onCreateView binds the views, builds the translate tabs and adds a child
 * SoldeLioTranslateListFragment, and onViewCreated registers the fragment with RxBus. From then on
 * recordStateChange takes recorder events and updates the duration, the wave, the transcript and
 * the marks; on stop it opens the offline translate activity and returns to the audio list. The
 * buttons pause, resume and mark through the controller, and the toolbar navigation shrinks the
 * page into the record float window. translateLimit either reports the session to a voice-note API
 * or cancels the controller and shows a quota dialog.
 */
package com.obnevio.everheadset.ui.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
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
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obnevio.rxbus.RxBus
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.JsonObject
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.bean.RXRecordEvent
import com.obnevio.everheadset.bean.RecordEventType
import com.obnevio.everheadset.bean.WaveData
import com.obnevio.everheadset.bean.websocket.SoldeLioTranslateLimitBean
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.translate.RecDeviceTranslateViewModel
import com.obnevio.everheadset.translate.TranslateTabsController
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import com.obnevio.everheadset.ui.SoldeLioOfflineTranslateActivity
import com.obnevio.everscan.ui.audio.RealTimeWaveView
import com.obnevio.everscan.ui.translate.TranslateContentViewModel
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateText
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.AccountPrefs
import dialog.AlertDialogs
import soldelio.control.SoldeLioController
import io.reactivex.internal.functions.Functions as RxFunctions
import logging3.Timber as AppLogger
import app.menu.style.MenuItemStyler
import schedulers.RxSchedulers
import app.speech.RecognitionType
import app.speech.RequestType2
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import app.voice.api.VoiceNoteApi
import java.util.ArrayList

/**
 * 录音&&转写详情页面
 */
class SoldeLioAudioDetailFragment : EvernoteFragment() {

    /**
     * True from onStop until the next onResume. On STOP_RECORD, recordStateChange skips opening
     * the offline translate activity while this is set, but it still goes back to the list.
     */
    private var isStopped = false
    /**
     * Built once by showEmptyRecordingDialog and then reused, so repeated RECORD_FILE_ERROR events
     * show a single dialog instead of stacking new ones.
     */
    private var emptyDialog: AlertDialog? = null
    private var startButton: ImageView? = null
    private var endButton: ImageView? = null
    /**
     * The lateinit views and the list fragment are assigned only in onCreateView. onResume,
     * updateRecordingTitle and the companion helpers read them, so they throw
     * UninitializedPropertyAccessException if they run before the view exists.
     */
    private lateinit var durationView: TextView
    private var tipsContainer: View? = null
    private var waveView: RealTimeWaveView? = null
    private var translateTab: LinearLayoutCompat? = null
    private lateinit var pauseTipContainer: LinearLayout
    private lateinit var titleView: TextView
    private lateinit var translateListFragment: SoldeLioTranslateListFragment
    /**
     * Scoped to the activity through ViewModelProviders in onCreateView. It receives the whole
     * transcript list, the mark timestamps and the translate type.
     */
    private lateinit var contentViewModel: TranslateContentViewModel

    /**
     * Shared at activity scope. Its language and translate type are observed in onViewCreated and
     * are reset when the stop menu item is chosen.
     */
    internal val viewModel by activityViewModels<RecDeviceTranslateViewModel>()

    companion object {
        /** The pause tip's close click: hides the tip, as itvShowPauseTipClose's own listener does. */
        @JvmStatic
        fun hidePauseTip(fragment: SoldeLioAudioDetailFragment, view: View) {
            fragment.pauseTipContainer.visibility = View.GONE
        }

        /** Once the no-transcribe-quota prompt is up: tracks its showing, as the other limit prompt does. */
        @JvmStatic
        fun onTranscribeQuotaShown(fragment: SoldeLioAudioDetailFragment) {
            fragment.trackRecordingEvent("show_pop")
        }

        const val DEFAULT_FLAG = 0

        /** The toolbar navigation's click: shrinks the recording into the float window while attached. */
        @JvmStatic
        fun showFloatWindowIfAttached(fragment: SoldeLioAudioDetailFragment, view: View?) {
            // Skips the float window once the fragment is detached, because there is no activity
            // to host it.
            if (fragment.activity != null) {
                fragment.showFloatWindow()
            }
        }
    }

    /**
     * Pops this fragment off the activity back stack and asks the core activity to set up the
     * "ever_pods_audio_list" page. The host must be a SoldeLioCoreActivity, otherwise the cast
     * throws.
     */
    private fun backToPrePage() {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[EVER_BUDS] - backToPrePage")
        }
        // Dialog buttons, float-window results and RxBus events can all call this after detach.
        // The guard turns those late calls into no-ops.
        if (isAttachedToActivity) {
            requireActivity().supportFragmentManager.popBackStack()
            (requireActivity() as SoldeLioCoreActivity).setupFragment("ever_pods_audio_list")
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(
                3, null, null,
                "[EVER_BUDS] - isRecordServiceRunning ${SoldeLioUtils.isSoldeLioServiceRunning()}"
            )
        }
        // Cleared on every resume, so a STOP_RECORD that arrives while the page is visible opens
        // the offline translate activity again.
        isStopped = false
        trackRecordingAction("show_recording_page")

        // When no recording service is running there is no session to show, so the page leaves.
        // When the page is still pending as a float window it shrinks again. Otherwise it hides
        // the float window and reloads the title, the duration field and the transcript from the
        // controller.
        if (SoldeLioUtils.isSoldeLioServiceRunning()) {
            if (FloatWindowRegistry.pendingShow) {
                showFloatWindow()
            } else {
                FloatWindowRegistry.getWindow(FloatWindowType.RECORD).hide()
                titleView.text = SoldeLioController.getLabel()
                // The duration field holds getSessionId until the next CHANGE_RECORD_TIME event
                // overwrites it with the time.
                durationView.text = SoldeLioController.getSessionId()
                contentViewModel.translateTextsLiveData.postValue(SoldeLioController.getTranslateTexts())
                // The icon mapping is active to the resume drawable and paused to the pause
                // drawable. It matches what onClick sets after each toggle.
                startButton?.setImageResource(
                    if (SoldeLioController.isActive()) {
                        R.drawable.ic_real_time_recording_resume
                    } else {
                        R.drawable.ic_real_time_recording_pause
                    }
                )
                updateRecordingTitle()
            }
        } else {
            backToPrePage()
        }
    }

    /**
     *  界面文字显示 长录音
     *  isActive
     *  true  正在录音 状态
     *  false 暂停录音 状态
     */
    private fun updateRecordingTitle() {
        // Reads the controller state, so callers must change the controller first. onClick pauses
        // or resumes before it calls this.
        if (SoldeLioController.isActive()) {
            translateListFragment.adapter.setFooter(getString(R.string.real_time_recording_speeking))
        } else {
            translateListFragment.adapter.setFooter(getString(R.string.real_time_recording_speeking_pause))
        }
    }

    override fun onStop() {
        super.onStop()
        // Paired with the reset in onResume. The controller is reset and the end button is enabled
        // again whenever the page stops.
        isStopped = true
        SoldeLioController.reset()
        endButton?.isEnabled = true
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way out, and that button
     * returns to the audio list.
     */
    private fun showEmptyRecordingDialog() {
        if (emptyDialog == null) {
            emptyDialog = AlertDialog.Builder(context)
                .setTitle(resources.getString(R.string.recording_transfer_dialog_empty_title))
                .setMessage(resources.getString(R.string.calrazo_recording_transfer_dialog_empty_desc))
                .setCancelable(false)
                .setNegativeButton(
                    resources.getString(R.string.recording_transfer_dialog_empty_confirm),
                    DialogClickListener(this)
                )
                .show()
        } else {
            // A second error while the dialog is still up changes nothing; a dismissed dialog is
            // shown again.
            val isNeedShow = !emptyDialog!!.isShowing
            if (isNeedShow) {
                emptyDialog?.show()
            }
        }
    }

    /**
     * Ignores which button was pressed and always returns to the previous page.
     */
    private class DialogClickListener(
        private val target: SoldeLioAudioDetailFragment
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            target.backToPrePage()
        }
    }

    override fun getToolbarTitle(): String? {
        val fileTypeCode = SoldeLioUtils.getFileTypeCode(SoldeLioController.getLabel())
        // File type code 1 picks the call-record title and any other code picks the audio title.
        // The same check decides the call flag passed on STOP_RECORD.
        return if (fileTypeCode == 1) {
            getString(R.string.call_record_call_title_text)
        } else {
            getString(R.string.call_record_audio_title_text)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_record_start -> {
                // Toggles the session. While active it tracks "pause", shows the pause icon and
                // pauses; otherwise it shows the resume icon and resumes. The footer is refreshed
                // after the controller changes, so it shows the new state.
                if (SoldeLioController.isActive()) {
                    trackRecordingAction("pause")
                    startButton?.setImageResource(R.drawable.ic_real_time_recording_pause)
                    SoldeLioController.pause()
                    updateRecordingTitle()
                } else {
                    startButton?.setImageResource(R.drawable.ic_real_time_recording_resume)
                    SoldeLioController.resume()
                    updateRecordingTitle()
                }
            }
            R.id.iv_record_mark -> {
                // Marks only while recording. It calls the controller's start and draws a mark on
                // the wave view; the timestamp later arrives as a MARK_DATA event.
                if (SoldeLioController.isActive()) {
                    trackRecordingAction("mark")
                    SoldeLioController.start()
                    waveView?.addMark()
                }
            }
            R.id.iv_tips_rtr_close -> {
                // Writes false under "key_tips" plus the account's user id. onCreateView reads
                // that same key with a default of true, so each account sees the tips until it
                // closes them once.
                AccountPrefs.putBoolean(
                    Evernote.getAppContext(),
                    "key_tips" + AccountUtils.accountManager().account.userId,
                    false
                )
                tipsContainer?.visibility = View.GONE
            }
        }
    }

    private fun showFloatWindow() {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[EVER_BUDS] - showFloatWindow")
        }
        activity?.let {
            // The callback gets whether the window was shown. On false the page goes back to the
            // list instead of staying open behind nothing. With no activity, nothing happens.
            FloatWindowRegistry.showWindow(it, FloatWindowType.RECORD) {
                if (!it) {
                    backToPrePage()
                }
            }
        }
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        // The search item from the menu resource is hidden on this page.
        menu?.findItem(R.id.menu_search)?.isVisible = false
    }

    override fun setAsSupportToolbar(toolbar: Toolbar, showHomeAsUp: Boolean) {
        super.setAsSupportToolbar(toolbar, showHomeAsUp)
        // Replaces the default up navigation: tapping the icon shrinks the recording into the
        // float window instead of leaving the page.
        toolbar?.setNavigationOnClickListener {
            if (activity != null) {
                showFloatWindow()
            }
        }
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.real_time_translation_menu
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return "SoldeLioAudioDetailFragment"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Failures in looking up or tinting the stop item are swallowed, so the menu is still
        // shown, just without the fixed color.
        runCatching {
            menu.findItem(R.id.real_time_record_stop)?.let {
                MenuItemStyler.setMenuItemColor(it, Color.parseColor("#00BF66"))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Stops the session and puts the shared view model back to language "ce" and
            // TranslateType.UNDEFINED. The page does not leave here; it leaves when the resulting
            // STOP_RECORD event arrives. Returns true to consume the click.
            R.id.real_time_record_stop -> {
                trackRecordingAction("finish")
                startButton?.setImageResource(R.drawable.ic_real_time_recording_pause)
                SoldeLioController.stop()
                viewModel.updateLanguage("ce")
                viewModel.updateTranslateType(TranslateType.UNDEFINED)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Public entry that lets other code shrink this page into the float window.
     */
    fun showFloatWindowFromPage() {
        showFloatWindow()
    }

    private fun trackRecordingEvent(action: String?) {
        Tracker.trackEvent("soldelio", "real_time_recording", action, null)
    }

    private fun trackRecordingAction(action: String?) {
        Tracker.trackEvent("soldelio", "real_time_recording", action, null)
    }

    @RxBusSubscribe
    @Keep
    fun recordStateChange(rxRecordEvent: RXRecordEvent<Any>) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(
                4, null, null,
                "[EVER_BUDS] - recordStateChange: ${rxRecordEvent.type}  ${Thread.currentThread().name}"
            )
        }
        // Any exception is printed and the event is dropped, including a ClassCastException when
        // an event carries data of an unexpected type.
        try {
            when (rxRecordEvent.type) {
                RecordEventType.CHANGE_RECORD_TIME -> {
                    durationView.text = rxRecordEvent.data.toString()
                }
                RecordEventType.RECORD_FILE_ERROR -> {
                    showEmptyRecordingDialog()
                }
                RecordEventType.STOP_RECORD -> {
                    // STOP_RECORD data must be a Material. transferType 2 and file type code 1
                    // become the two boolean flags for the offline activity.
                    val entity = rxRecordEvent.data as Material
                    if (!isStopped) {
                        SoldeLioOfflineTranslateActivity.launch(
                            mActivity,
                            entity,
                            entity.transferType == 2,
                            SoldeLioUtils.getFileTypeCode(SoldeLioController.getLabel()) == 1
                        )
                    }
                    backToPrePage()
                }
                RecordEventType.CHANGE_WAVE -> {
                    val waveData = rxRecordEvent.data as WaveData
                    // Passes the batch of volumes and its time difference to the wave view, which
                    // draws them.
                    waveView?.enqueueLines(waveData.volumes, waveData.timeDiff)
                }
                RecordEventType.CHANGE_TRANSLATE_LIST -> {
                    val data = rxRecordEvent.data as ArrayList<TranslateText>
                    val displayData = arrayListOf<TranslateText>()
                    // Show items up to and including the first one the controller accepts
                    for (item in data) {
                        // Example: with items [A, B, C], where submitText returns false for A and
                        // true for B, the list shown is [A, B] and C is never submitted. If no
                        // item is accepted, every item is shown.
                        val isSuccess = SoldeLioController.submitText(item)
                        displayData.add(item)
                        if (isSuccess) {
                            break
                        }
                    }
                    // Replaces the whole transcript with the new list, so an empty event list
                    // clears the display.
                    contentViewModel.replaceAll(displayData)
                }
                RecordEventType.MARK_DATA -> {
                    // MARK_DATA must carry a Long, which is posted as the timestamp of the latest
                    // mark.
                    contentViewModel.timestampLiveData.postValue(rxRecordEvent.data as Long)
                }
                RecordEventType.GO_BACK -> {
                    backToPrePage()
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RxBusSubscribe
    @Keep
    fun translateLimit(translateLimitBean: SoldeLioTranslateLimitBean) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[EVER_BUDS] - translateLimit ${translateLimitBean.code}")
        }
        // Code 66201 does not stop recording. When the account is usable and the network is
        // reachable, it reports the session with requestType, a "-" note guid, the session id and
        // the label. Otherwise it does nothing.
        if (translateLimitBean.code == 66201) {
            val account = AccountUtils.accountManager().account
            if (account.isUsable && !DisplayUtils.isNetworkUnreachable(activity)) {
                // getOrCreateSessionId is used here so the report always has a voiceUUID, even
                // before a session id exists.
                val sessionId = SoldeLioController.getOrCreateSessionId()
                val label = SoldeLioController.getLabel()
                JsonObject().apply {
                    addProperty("requestType", RequestType2.YX.value)
                    addProperty("noteGuid", "-")
                    addProperty("voiceUUID", sessionId)
                    addProperty("voiceTitle", label)
                }.also { requestBody ->
                    runCatching {
                        val manager = RetrofitManager.getInstance()
                        // Sets Retrofit up on first use so the create call below has an instance
                        // to build the API from.
                        if (manager.retrofit == null) {
                            manager.initRetrofit()
                        }
                        // Runs on the io scheduler. Success is ignored, errors are only printed,
                        // and the subscription is not kept, so nothing cancels it when the page
                        // goes away.
                        manager.retrofit!!.create(VoiceNoteApi::class.java)
                            .reportNoteWithVoice(account.authToken, requestBody)
                            .subscribeOn(RxSchedulers.io())
                            .observeOn(MainThreadSchedulers.mainThread())
                            .subscribe({ }, { it.printStackTrace() }, RxFunctions.EMPTY_ACTION, RxFunctions.emptyConsumer())
                    }
                }
            }

            // Returning here keeps the controller running for this code.
            return
        }
        // Every other code cancels the controller before any dialog. Codes other than 66204 and
        // 66212 cancel it without telling the user.
        SoldeLioController.cancel()

        if (translateLimitBean.code == 66204) {
            // Confirming switches the controller to quota-based transcription and tracks the
            // choice; the negative button only closes the dialog.
            AlertDialogs.create(
                mActivity,
                (mActivity as EvernoteFragmentActivity).getString(R.string.dialog_no_transcribe_quota_title),
                mActivity.getString(R.string.dialog_no_transcribe_quota_message),
                mActivity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
                mActivity.getString(R.string.dialog_no_transcribe_quota_btn_no),
                {
                    SoldeLioController.setBizType(RecognitionType.TRANSCRIPTION_BY_QUOTA)
                    trackRecordingEvent("show_pop_transcribe_time")
                },
                { }
            ).show()
        } else if (translateLimitBean.code == 66212) {
            // This dialog has no title. Confirming sets quota transcription on both the controller
            // and the view model, and cancelling is tracked separately. "show_pop" is tracked as
            // soon as the dialog is shown.
            AlertDialogs.create(
                mActivity,
                "",
                (mActivity as EvernoteFragmentActivity).getString(R.string.real_time_title),
                mActivity.getString(R.string.real_time_later_use_quota),
                mActivity.getString(R.string.real_time_later_try),
                {
                    SoldeLioController.setBizType(RecognitionType.TRANSCRIPTION_BY_QUOTA)
                    trackRecordingEvent("show_pop_open_vip")
                    viewModel.setQuotaRecognitionType(RecognitionType.TRANSCRIPTION_BY_QUOTA)
                },
                {
                    trackRecordingEvent("show_pop_cancel")
                }
            ).show()
            trackRecordingEvent("show_pop")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (AppLogger.isLoggable(5, null)) {
            AppLogger.log(5, null, null, "[EVER_BUDS] - ever pods audio detail fragment oncreateView")
        }
        // Inflated with attachToRoot false, so the fragment manager attaches the view.
        val root = inflater.inflate(R.layout.fragment_headset_real_time_transcription, container, false)
        setupToolbar(root.findViewById<View>(R.id.toolbar) as Toolbar)
        toolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))
        toolbar?.setNavigationIcon(R.drawable.ic_display_scale)
        titleView = root.findViewById(R.id.tvTitle)
        titleView.text = SoldeLioController.getLabel()
        durationView = root.findViewById(R.id.tvDuration)
        pauseTipContainer = root.findViewById(R.id.llShowPauseTipContainer)
        root.findViewById<ImageView>(R.id.itvShowPauseTipClose).setOnClickListener {
            pauseTipContainer.visibility = View.GONE
        }
        tipsContainer = root.findViewById(R.id.container_tips_rtr)
        // The tips box is visible unless this account has closed it before; see the
        // iv_tips_rtr_close branch in onClick.
        tipsContainer?.visibility = if (AccountPrefs.getBoolean(
                Evernote.getAppContext(),
                "key_tips" + AccountUtils.accountManager().account.userId,
                true
            )
        ) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.iv_tips_rtr_close).setOnClickListener(this)
        waveView = root.findViewById(R.id.audio_wave_view)
        translateTab = root.findViewById(R.id.tab_translate)
        endButton = root.findViewById<ImageView?>(R.id.iv_record_end)
        endButton?.setOnClickListener(this)
        startButton = root.findViewById<ImageView>(R.id.iv_record_start)
        startButton?.setOnClickListener(this)
        root.findViewById<View>(R.id.iv_record_mark).setOnClickListener(this)
        contentViewModel = ViewModelProviders.of(requireActivity()).get(TranslateContentViewModel::class.java)

        // Set before TranslateTabsController is built from the same view model.
        viewModel.transferLanguage = "soldelio"
        TranslateTabsController(this, translateTab, viewModel).setupTabs()

        childFragmentManager.beginTransaction().apply {
            // The footer's first text depends on whether real-time translation is on. It reaches
            // the child list through the "show_footer_view" argument, and updateRecordingTitle
            // overwrites it later.
            var footerText = if (SoldeLioUtils.isRealtimeTranslate()) {
                getString(R.string.real_time_recording_translating)
            } else {
                getString(R.string.real_time_recording_speeking)
            }
            translateListFragment = SoldeLioTranslateListFragment().apply {
                val bundle = Bundle()
                bundle.putString("show_footer_view", footerText)
                arguments = bundle
            }
            add(R.id.containerFragment, translateListFragment, "SoldeLioTranslateListFragment")
        }.commitAllowingStateLoss()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing the flag makes the next onResume show the full page instead of shrinking back
        // into the float window.
        FloatWindowRegistry.pendingShow = false
        // The registration lasts until onDestroy, so events still arrive while the page is
        // stopped; isStopped covers that case.
        RxBus.getDefault().register(this)
        // Both observers follow the view lifecycle. The language goes to the toolbar subtitle, and
        // the translate type is passed on to contentViewModel.
        viewModel.languageLiveData.observe(viewLifecycleOwner, Observer { toolbar?.subtitle = it })
        viewModel.translateTypeLiveData.observe(viewLifecycleOwner, Observer {
            contentViewModel.translateType.postValue(it)
        })
    }

    override fun onDestroy() {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[EVER_BUDS] - onDestroy")
        }
        // Unregisters so RxBus stops calling a destroyed fragment, then clears the wave view's
        // queued data.
        RxBus.getDefault().unregister(this)
        waveView?.clearAll()
        super.onDestroy()
    }
}
