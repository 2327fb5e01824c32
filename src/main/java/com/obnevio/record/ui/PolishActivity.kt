/*
 * Shows the result of polishing a recorded note: it reads the note guid, voice hash and media size
 * from the launching intent, wires the views and asks PolishViewModel to start the work. Five
 * LiveData observers drive the content view: LoadingState and loading clear it, text replaces it
 * and scrolls down, error and ErrorState2 show a message in the error colour, and success opens
 * the note. The page leaves through closePage or the transcription button, both sliding out top to
 * bottom, and onDestroy stops the spinner and cancels the view model's task. An empty note guid
 * closes the page before any view is looked up.
 */
package com.obnevio.record.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import analytics.AnalyticsDimension
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteActivity
import com.obnevio.R
import logging3.Timber as Logger

/**
 * 录音润色页面
 */
class PolishActivity : EvernoteActivity() {

    private lateinit var btnTranscription: TextView
    private lateinit var ivPolishIcon: ImageView
    private lateinit var btnCreateNote: TextView
    /**
     * Internal so the companion accessor getPolishText can return it.
     */
    internal lateinit var tvPolishContent: TextView
    private lateinit var tvCollapse: TextView
    private lateinit var scrollContent: ScrollView
    private lateinit var loadingAnimation: Animation

    /**
     * Stays empty until onCreate reads the intent; an empty value makes the page close at once.
     */
    private var noteGuid: String = ""
    private var voiceHash: String = ""
    private var mediaSize: Long = 0L

    private val polishViewModel: PolishViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_polish)

        // Missing extras become an empty string or 0, so the view model always gets non-null
        // values.
        noteGuid = intent.getStringExtra("note_guid") ?: ""
        voiceHash = intent.getStringExtra("voice_hash") ?: ""
        mediaSize = intent.getLongExtra("media_size", 0L)

        // Sent before the guid check, so it also fires with an empty NOTE_ID when the page then
        // closes.
        Tracker.trackEvent(
            "yx_ai_audio_optimization",
            "shown",
            "",
            mapOf(AnalyticsDimension.NOTE_ID to noteGuid)
        )

        if (noteGuid.isEmpty()) {
            Toast.makeText(this, getString(R.string.polish_note_guid_empty), Toast.LENGTH_SHORT).show()
            closePage()
            // Returning here skips every findViewById, leaving the lateinit views unset; onDestroy
            // guards ivPolishIcon with isInitialized for this case.
            return
        }

        btnTranscription = findViewById(R.id.btn_transcription)
        val layoutPolish: LinearLayout = findViewById(R.id.layout_btn_polish)
        ivPolishIcon = findViewById(R.id.iv_polish_icon)
        val tvPolishText: TextView = findViewById(R.id.btn_polish)
        btnCreateNote = findViewById(R.id.btn_create_note)
        val tvProcessingHint: TextView = findViewById(R.id.tv_processing_hint)
        tvPolishContent = findViewById(R.id.tv_polish_content)
        scrollContent = findViewById(R.id.scroll_content)
        tvCollapse = findViewById(R.id.tv_collapse)

        // The spinner keeps running on the polish icon until onDestroy clears it.
        val rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_loading)
        loadingAnimation = rotateAnim
        ivPolishIcon.startAnimation(loadingAnimation)

        // Tracks fold_click, then finishes with the same slide-out that closePage uses.
        btnTranscription.setOnClickListener {
            Tracker.trackEvent(
                "yx_ai_audio_optimization",
                "fold_click",
                "",
                mapOf(AnalyticsDimension.NOTE_ID to noteGuid)
            )
            finish()
            overridePendingTransition(R.anim.no_animation, R.anim.slide_out_top_to_bottom)
        }
        // Only closes the page; opening the note happens in onCreateNoteClick when success turns
        // true.
        btnCreateNote.setOnClickListener {
            closePage()
        }

        tvCollapse.setOnClickListener {
            closePage()
        }

        // Registered with this Activity as lifecycle owner, so values arrive only while it is
        // started and observers go away on destroy.
        polishViewModel.result.observe(this, Observer { state ->
            when (state) {
                is PolishState.LoadingState -> {
                    // Resets the normal content colour, undoing an earlier error colour, before
                    // clearing the text.
                    tvPolishContent.setTextColor(ContextCompat.getColor(this@PolishActivity, R.color.polish_text_content))
                    tvPolishContent.text = ""
                }
                is PolishState.SuccessState -> {
                    // the polished text comes through polishViewModel.text; the state only carries a status
                }
                is PolishState.ErrorState2 -> {
                    tvPolishContent.setTextColor(
                        ContextCompat.getColor(this@PolishActivity, R.color.polish_text_error)
                    )
                    tvPolishContent.text = state.message
                }
            }
        })

        polishViewModel.success.observe(this, Observer { success ->
            if (success) {
                // Opens the note and finishes this page; a false value is ignored.
                onCreateNoteClick()
            }
        })

        polishViewModel.text.observe(this, Observer { text ->
            tvPolishContent.text = text
            // Posted so the scroll runs after the new text is laid out; scrolling at once would
            // use the old content height.
            scrollContent.post { scrollContent.fullScroll(View.FOCUS_DOWN) }
        })

        polishViewModel.error.observe(this, Observer { error ->
            if (error.isNotEmpty()) {
                // Empty error strings are skipped, so an empty value leaves the current text
                // alone.
                tvPolishContent.setTextColor(
                    ContextCompat.getColor(this@PolishActivity, R.color.polish_text_error)
                )
                tvPolishContent.text = error
            }
        })

        polishViewModel.loading.observe(this, Observer { loading ->
            if (loading) {
                // Only true clears the text; false keeps whatever text or error last set.
                tvPolishContent.text = ""
            }
        })

        // Runs on each onCreate that passes the guid check, and each call launches a new upload in
        // the view model.
        polishViewModel.startPolish(noteGuid, voiceHash, mediaSize)
    }

    /**
     * Called only for configuration changes the Activity handles itself; it only logs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 屏幕旋转等配置变化不触发 Activity 重建
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "PolishActivity 屏幕配置已变化，但Activity不会重建")
        }
    }

    /**
     * 打开笔记页面，无法打开时提示
     */
    private fun onCreateNoteClick() {
        // A null intent shows a toast and keeps the page open; otherwise the note opens and this
        // page finishes.
        val intent = account.uiHelper.getViewNoteIntent(noteGuid, true)
        if (intent != null) {
            startActivity(intent)
            finish()
        } else {
            Toast.makeText(this, "无法打开笔记", Toast.LENGTH_SHORT).show()
        }
    }

    // Opens the polished note (the observers' name for the create-note path).
    internal fun openNote() = onCreateNoteClick()

    /**
     * 关闭页面
     */
    private fun closePage() {
        // overridePendingTransition follows finish so the slide out replaces the default exit
        // animation.
        finish()
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_top_to_bottom)
    }

    /**
     * Back goes through closePage so it gets the same slide-out transition.
     */
    override fun onBackPressed() {
        closePage()
    }

    /**
     * 页面销毁前，停止动画
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::ivPolishIcon.isInitialized) ivPolishIcon.clearAnimation()
        // Runs on every destroy, so a pending polish task is cancelled even when the view model
        // itself is kept.
        polishViewModel.cancelTask()
    }

    companion object {
        /**
         * Gives code outside the class the polish content view.
         */
        fun getPolishText(activity: PolishActivity): TextView = activity.tvPolishContent

        /** The fold button's click: the same as a tap on it (tracked, then the page slides out). */
        @JvmStatic
        fun onFoldClick(activity: PolishActivity, view: View) {
            // Runs the fold button's own listener; view is not used.
            activity.btnTranscription.performClick()
        }

        fun getContentScroll(activity: PolishActivity): ScrollView = activity.scrollContent

        /** The create-note and collapse buttons' click, as their own listeners handle it: the page slides out. */
        @JvmStatic
        fun onClosePageClick(activity: PolishActivity, view: View) {
            activity.closePage()
        }
    }
}
