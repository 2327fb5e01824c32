/*
 * Shows the download status of a single offline voice model and lets the user start or cancel its
 * download. The view model owns the data: button clicks become intents sent to it, its state is
 * redrawn by renderState, and one-off events such as dialogs, logs and toasts arrive through a
 * separate event stream. In onCreate the view model is reset before the collectors start, and
 * Initialize is sent only after both collectors are launched. The view binding is nullable and is
 * cleared in onDestroy, so every view access goes through a null check.
 */
package com.obnevio.everreccard.ui.voiceofflinemodel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.R
import com.obnevio.databinding.ActivityVoiceOfflineModelBinding
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import com.obnevio.everreccard.helper.VoiceModelDownloadManager
import com.obnevio.everreccard.ui.voiceofflinemodel.mvi.VoiceOfflineModelEvent
import com.obnevio.everreccard.ui.voiceofflinemodel.mvi.VoiceOfflineModelIntent
import com.obnevio.everreccard.ui.voiceofflinemodel.mvi.VoiceOfflineModelState
import com.obnevio.everreccard.ui.voiceofflinemodel.mvi.VoiceOfflineModelViewModel
import com.obnevio.utils.ActivityUtils
import kotlinx.coroutines.launch

class VoiceOfflineModelActivity : EvernoteActivity() {

    /**
     * Set in onCreate and nulled in onDestroy; readers use safe calls, so a late callback simply
     * does nothing.
     */
    private var binding: ActivityVoiceOfflineModelBinding? = null

    private lateinit var viewModel: VoiceOfflineModelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVoiceOfflineModelBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        
        ActivityUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.rec_card_bg),
            0
        )

        // The provider scopes the view model to this activity, so the same instance survives a
        // configuration change; onCreate then runs again and calls reset on it each time.
        viewModel = ViewModelProvider(this)[VoiceOfflineModelViewModel::class.java]
        viewModel.reset()

        setupViews()
        observeState()
        observeEvent()

        viewModel.handleIntent(VoiceOfflineModelIntent.Initialize)
    }

    private fun setupViews() {
        binding?.let { views ->
            views.leftIcon.setOnClickListener {
                finish()
            }

            // The model info and URL are read from the state at click time, so the latest rendered
            // state decides what gets downloaded.
            views.voiceOfflineItem.downloadButton.setOnClickListener {
                val currentState = viewModel.state.value
                viewModel.handleIntent(
                    VoiceOfflineModelIntent.StartDownload(
                        modelInfo = currentState.modelInfo,
                        downloadUrl = currentState.downloadUrl
                    )
                )
            }

            views.voiceOfflineItem.cancelButton.setOnClickListener {
                viewModel.handleIntent(VoiceOfflineModelIntent.CancelDownload)
            }
        }
    }

    private fun observeState() {
        lifecycleScope.launch {
            // Collection pauses when the activity drops below STARTED and resumes on return, so
            // views are not updated while the screen is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    renderState(state)
                }
            }
        }
    }

    private fun observeEvent() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is VoiceOfflineModelEvent.ShowMessage -> {
                            // Messages are only logged; nothing is shown to the user.
                            GalleryUtils.logEverRecCardInfo("VoiceOfflineModelActivity: 显示消息: ${event.message}")
                        }
                        is VoiceOfflineModelEvent.ShowCancelDialog -> {
                            AlertDialog.Builder(this@VoiceOfflineModelActivity)
                                .setTitle(R.string.voice_offline_model_cancel_title)
                                .setMessage(R.string.voice_offline_model_cancel_message)
                                .setPositiveButton(R.string.voice_offline_model_cancel_confirm) { _, _ ->
                                    onCancelDownloadConfirmed()
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .show()
                        }
                        is VoiceOfflineModelEvent.DownloadCompleted -> {
                            GalleryUtils.logEverRecCardInfo("VoiceOfflineModelActivity: 下载完成")
                        }
                        is VoiceOfflineModelEvent.DownloadFailed -> {
                            GalleryUtils.logEverRecCardInfo("VoiceOfflineModelActivity: 下载失败: ${event.error}")
                            // Only network failures produce a toast; every other failure is only
                            // logged.
                            if (event.isNetworkError) {
                                Toast.makeText(
                                    this@VoiceOfflineModelActivity,
                                    R.string.generic_communications_error,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        is VoiceOfflineModelEvent.NavigateBack -> {
                            finish()
                        }
                    }
                }
            }
        }
    }

    private fun renderState(state: VoiceOfflineModelState) {
        binding?.voiceOfflineItem?.let { itemView ->
            itemView.nameText.text = state.modelName
            
            // The branches are checked in order, so the downloaded layout wins if isDownloaded and
            // isDownloading are both true; the last branch covers a model that is neither.
            when {
                state.isDownloaded -> {
                    // The size is built as text before formatting, so for example a modelSizeMB of
                    // 120 is passed to the format string as "120 MB".
                    itemView.sizeText.text = getString(R.string.voice_offline_model_size, "${state.modelSizeMB} MB")
                    itemView.downloadButton.visibility = View.GONE
                    itemView.progressGroup.visibility = View.GONE
                    itemView.doneIcon.visibility = View.VISIBLE
                }
                state.isDownloading -> {
                    itemView.downloadButton.visibility = View.GONE
                    itemView.progressGroup.visibility = View.VISIBLE
                    itemView.doneIcon.visibility = View.GONE
                    
                    val downloadedSizeMB = state.downloadedSizeMB
                    itemView.sizeText.text = getString(
                        R.string.voice_offline_model_size_progress,
                        downloadedSizeMB,
                        state.modelSizeMB
                    )
                    // The same value drives both the bar and the label, so for example a
                    // downloadProgress of 40 gives a bar at 40 and the text "40%".
                    itemView.progressBar.progress = state.downloadProgress
                    itemView.progressText.text = "${state.downloadProgress}%"
                    itemView.statusText.text = getString(R.string.voice_offline_model_downloading)
                }
                else -> {
                    // Before any download the size is unknown here, so "-" is shown in its place.
                    itemView.sizeText.text = getString(R.string.voice_offline_model_size, "-")
                    itemView.downloadButton.visibility = View.VISIBLE
                    itemView.downloadButton.text = getString(R.string.voice_offline_model_download_now)
                    itemView.progressGroup.visibility = View.GONE
                    itemView.doneIcon.visibility = View.GONE
                }
            }
        }
    }

    private fun onCancelDownloadConfirmed() {
        // Stops the download in the manager singleton; the new state is expected to reach this
        // screen only through the view model's state stream.
        VoiceModelDownloadManager.cancel(true)
        GalleryUtils.logEverRecCardInfo("VoiceOfflineModelViewModel: 取消下载")
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    companion object {
        /** The cancel button's click on the downloading model, as the activity's own listener handles it. */
        @JvmStatic
        fun onCancelDownloadClick(activity: VoiceOfflineModelActivity, view: android.view.View?) =
            activity.viewModel.handleIntent(VoiceOfflineModelIntent.CancelDownload)

        const val defaultCode = 0

        /** The download button's click: starts the download of the model the state holds, as its own listener does. */
        @JvmStatic
        fun onStartDownloadClick(activity: VoiceOfflineModelActivity, view: View) {
            // viewModel is lateinit, so this must not run before onCreate of that activity has
            // assigned it; otherwise the access throws.
            val currentState = activity.viewModel.state.value
            activity.viewModel.handleIntent(
                VoiceOfflineModelIntent.StartDownload(
                    modelInfo = currentState.modelInfo,
                    downloadUrl = currentState.downloadUrl
                )
            )
        }
        
        /**
         * Starts the screen from any context; a null context is ignored, and no extras are put in
         * the intent.
         */
        @JvmStatic
        fun launch(context: Context?) {
            if (context == null) return
            val intent = Intent(context, VoiceOfflineModelActivity::class.java)
            context.startActivity(intent)
        }
    }
}
