/*
 * Shows an audio player for one Material passed in the fragment arguments, with play/pause, skip
 * back, skip forward and mark controls over a waveform view. onCreateView reads the material,
 * resolves its local file into a URI and a duration in whole seconds, and creates the playback
 * controller with this fragment as its state callback. onViewCreated then binds the views,
 * attaches the listeners and, 200 ms later, starts the waveform decode. onStateChanged redraws the
 * time labels and play icon and forwards the position to the activity-scoped
 * TranslateContentViewModel, which addMark also feeds before saving the mark to MaterialStore.
 * onDestroyView stops playback and releases the decoder if the wave decode never finished.
 */
package com.obnevio.everscan.ui.audio

import com.evernote.util.FileUtils2
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.evernote.audio.AudioPlayerService
import com.evernote.audio.AudioPlayerState
import com.evernote.util.FileUtil
import com.obnevio.R
import com.obnevio.everscan.ui.translate.TranslateContentViewModel
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.database.MaterialStore
import java.io.File

class AudioPlayerFragment : Fragment(), AudioPlayerService.PlaybackStateCallback {

    /**
     * All views are bound in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAudioPlaybackView: ImageView

    lateinit var mAudioPlayForwardView: ImageView

    lateinit var mAudioPlaySwitcherView: ImageView

    lateinit var mAudioPlayMarkView: ImageView

    lateinit var mCurrPosView: TextView

    lateinit var mDurationView: TextView

    lateinit var mWaveView: AudioWaveView

    /**
     * Filled only from the "key_material" argument in onCreateView; when it stays null, no
     * listeners are attached and no waveform is loaded.
     */
    var material: Material? = null
        private set
    private var audioUri: Uri? = null
    private var materialName: String? = null

    private var ready = false
    var playing = false
    /**
     * Both are read by formatTime as seconds.
     */
    private var position = 0
    private var duration = 0
    // Set once the wave decode has completed; until then leaving the view releases the decoder.
    private var decodeCompleted = false

    /**
     * Created anew in each onCreateView and stopped in onDestroyView.
     */
    private var player: AudioPlaybackController? = null

    lateinit var viewModel: TranslateContentViewModel

    // Read by the click listeners and the wave decode chain of this package.
    fun getWaveView() = mWaveView
    fun getAudioUri() = audioUri
    fun getMaterialName() = materialName
    fun getPlayer() = player
    fun getDuration() = duration
    fun getPosition() = position
    fun setDecodeCompleted(completed: Boolean) { decodeCompleted = completed }
    var isReady: Boolean
        get() = ready
        set(value) { ready = value }

    /**
     * Splits a count of seconds into h:mm:ss, e.g. 3725 gives hour 1, minute (3725 - 3600) / 60 =
     * 2, second 3725 % 60 = 5, so "1:02:05".
     */
    private fun formatTime(time: Int): String {
        val hour = time / 3600
        val minute = (time - hour * 3600) / 60
        val second = time % 60
        val args = arrayOf<Any>(hour, minute, second)
        return String.format("%d:%02d:%02d", *args)
    }

    private fun loadWaveform() {
        // A zero duration logs a priority-5 message and skips the decode, so the wave view stays
        // empty.
        if (duration == 0) {
            if (logging3.Timber.isLoggable(5, null)) {
                logging3.Timber.log(5, null, null, "[SCAN_PEN] -  audio duration is:0")
            }
        } else {
            // The emission and the mapping run on the io scheduler, and the observer then receives
            // the result on the main thread, where it may touch views.
            io.reactivex.Observable.create(WaveFileSubscriber(this))
                .map(WaveLinesMapper(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(WaveObserver(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so every fragment of that activity that asks for this class
        // shares the same instance and its LiveData.
        viewModel = ViewModelProviders.of(requireActivity()).get(TranslateContentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.getSerializable("key_material").apply {
            this?.let {
                // Any non-Material value under this key makes the cast throw ClassCastException.
                this@AudioPlayerFragment.material = it as Material
            }
        }

        player = AudioPlaybackController(true, this)

        material?.let {
            if (!it.localFilePath.isNullOrEmpty()) {
                val audioFile = File(it.localFilePath!!)
                // audioUri stays null when the file is missing, though the name and duration below
                // are still read.
                if (audioFile.exists()) {
                    audioUri = Uri.fromFile(audioFile)
                }
            }
            materialName = it.name
            // Milliseconds to whole seconds, truncated: 125900 ms gives 125.9 and then 125.
            duration = ((FileUtils2.getAudioDuration(it.localFilePath) * 1.0 / 1000).toInt())
        }

        return inflater.inflate(R.layout.offline_player, container, false)
    }

    override fun onDestroyView() {
        player?.stop(requireContext())
        // Playback stops before the decoder check, and super runs last, after both.
        if (!decodeCompleted) {
            app.audio.waveform.WaveformDecoder.release()
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCurrPosView = view.findViewById(R.id.current_time)
        mDurationView = view.findViewById(R.id.total_time)
        mAudioPlayForwardView = view.findViewById(R.id.audio_play_forward)
        mAudioPlaybackView = view.findViewById(R.id.audio_play_back)
        mAudioPlaySwitcherView = view.findViewById(R.id.audio_play_switcher)
        mWaveView = view.findViewById(R.id.audio_wave_view)
        mAudioPlayMarkView = view.findViewById(R.id.audio_play_mark)
        material?.let {
            mCurrPosView.text = formatTime(0)
            mDurationView.text = formatTime(duration)
            mAudioPlaySwitcherView.setOnClickListener(PlayClickListener(this))
            mAudioPlaybackView.setOnClickListener(SkipClickListener(0, this))
            mAudioPlayForwardView.setOnClickListener(SkipClickListener(1, this))
            material?.mark?.let { mark -> mWaveView.setMarks(mark) }
            mAudioPlayMarkView.setOnClickListener(MarkClickListener(this))

            // Posted on the wave view's message queue, so the decode starts on the main thread 200
            // ms after the view is bound.
            mWaveView.postDelayed({
                loadWaveform()
            }, 200L)
        }
    }

    /**
     * Marks are serialized per fragment instance; the timestamp reaches the view model before the
     * store is touched.
     */
    @Synchronized
    fun addMark(mark: Long) {
        viewModel.timestampLiveData.postValue(mark)
        material?.materialId?.let { materialId ->
            MaterialStore.loadMaterial(materialId)
                .subscribe({ list ->
                    val material = list.firstOrNull()
                    if (material != null) {
                        if (material.mark == null) {
                            material.mark = ArrayList()
                        }
                        material.mark!!.add(mark)
                        // Kept in ascending order, so a duplicate timestamp is stored twice, side
                        // by side.
                        material.mark!!.sort()
                        material.active = true
                        material.dirty = true
                        material.updateTime = System.currentTimeMillis()
                        // Flags the row as changed and to be updated, with the current time as its
                        // update time.
                        material.status = Operation.UPDATE.id
                        // Save errors go to RxJava's missing-error handler rather than to this
                        // fragment.
                        MaterialStore.updateMaterial(material)
                            .subscribe(NoOpConsumer, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }

    override fun onStateChanged(state: AudioPlayerState?): Boolean {
        // A detached fragment ignores the update and reports false.
        if (isDetached) {
            return false
        }

        // A null state throws NullPointerException here; a state without a track resets the labels
        // and icon and posts -1.
        if (!state?.hasTrack!!) {
            mCurrPosView.text = formatTime(0)
            playing = false
            mAudioPlaySwitcherView.setImageResource(R.drawable.ic_audio_player_play)
            viewModel.intLiveData.postValue(-1)
            return false
        }

        if (state.playing) {
            mAudioPlaySwitcherView.setImageResource(R.drawable.ic_audio_player_stop)
            // The position is forwarded only while playing; a paused state updates the labels
            // only.
            viewModel.intLiveData.postValue(state.position)
        } else {
            mAudioPlaySwitcherView.setImageResource(R.drawable.ic_audio_player_play)
        }

        position = state.position
        // Here the player's duration replaces the one read from the file in onCreateView.
        duration = state.duration
        mCurrPosView.text = formatTime(position)
        mDurationView.text = formatTime(state.duration)
        return true
    }

    companion object {
        /** The waveform read of loadWaveform (FragmentSubscriber's other kind): decodes the audio file into the emitter. */
        @JvmStatic
        fun onSubscribe(fragment: AudioPlayerFragment, emitter: io.reactivex.ObservableEmitter<List<Double>>) {
            WaveFileSubscriber(fragment).subscribe(emitter)
        }

        /** A player control's click, routed by the view: back, forward, mark, or else play/pause. */
        @JvmStatic
        fun onControlClick(fragment: AudioPlayerFragment, view: View) {
            // Matched by view equality, so any view not matched earlier, including unknown ones,
            // toggles play/pause.
            when (view) {
                fragment.mAudioPlaybackView -> SkipClickListener(0, fragment).onClick(view)
                fragment.mAudioPlayForwardView -> SkipClickListener(1, fragment).onClick(view)
                fragment.mAudioPlayMarkView -> MarkClickListener(fragment).onClick(view)
                else -> PlayClickListener(fragment).onClick(view)
            }
        }
    }
}
