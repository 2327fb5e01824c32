/*
 * Converts a note's text segments to speech and plays the resulting audio files one after another.
 * playSegments stores the text and starts a chain of downloads: each finished download is written
 * to a file, appended to playQueue, and triggers the next download. The first file to arrive while
 * no player is waiting starts playback. After that, onCompletion moves currentPlayIndex forward
 * through playQueue, and onPrepared starts each new player. Every state change is posted as a
 * PlayStateInfo on RxBus and mirrored to the TTS float window, and a handler message repeats every
 * 500 ms to report progress.
 */
package com.obnevio.everheadset.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.util.Log
import androidx.annotation.Keep
import app.soldelio.api.SoldeLioApi
import com.evernote.util.AccountUtils.accountManager
import com.obnevio.everheadset.bean.PlayStateInfo
import com.obnevio.everheadset.bean.RxDeleteNotes
import com.obnevio.everheadset.bean.TTSInfo
import com.obnevio.everheadset.bean.TTSPlayInfo
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.floatwindow.TtsPlayPauseFloatView
import com.obnevio.everheadset.tts.TtsManager
import com.obnevio.everheadset.tts.writeResponseToFile
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBus
import logging3.Timber as Logger
import flags.FeatureFlags.NoteActivityProvider as NoteActivities
import app.playback.PlayState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.LinkedList
import java.util.UUID

/**
 * Bound service that turns note text segments into audio files through SoldeLioApi and plays them
 * in order. segmentQueue holds the text, playQueue the downloaded files, and currentPlayIndex
 * points into playQueue.
 */
class TTSService : Service(), AudioManager.OnAudioFocusChangeListener, Handler.Callback {

    /**
     * The single active player, or null between files, after an error, or while the next file is
     * still downloading.
     */
    private var mediaPlayer: MediaPlayer? = null
    //文本分段数
    private var segmentCount = 0
    /**
     * Set by pause() and cleared on resume or reset; while true, play() resumes the current player
     * instead of creating a new one.
     */
    private var isPaused = false
    /**
     * Set after the last file finishes or is skipped past, so the next play() starts again from
     * playQueue[0].
     */
    private var isRestarting = false

    /**
     * 用来即将后退的时距
     */
    private var rewindOffset = 0

    /**
     * 快进跨到下一段时，下一段准备好后要跳到的位置
     */
    private var pendingSeekPosition = 0

    /**
     * Index of the next text in segmentQueue to download; it goes back to 0 once every segment has
     * been requested.
     */
    private var segmentIndex = 0
    /**
     * Overall position in milliseconds across all files; getProgressPercent recomputes it from the
     * player on each progress tick.
     */
    private var playedPosition = 0
    private val playerListener = PlayerCallbacks()
    private var segmentQueue = LinkedList<String>()
    private var noteGuid = ""

    private var playbackSpeed = 1.0f
    /**
     * True when no player is waiting for a file, so the next download to arrive starts playing at
     * once.
     */
    private var isReadyToPlay = true
    /**
     * True while a download chain is running, so play() does not start a second chain alongside
     * it.
     */
    private var isFetching = false
    /**
     * Only the latest request is held; because downloads run one at a time, this is the one still
     * pending.
     */
    private var fetchDisposable: Disposable? = null

    //播放队列，每播放完一个，就从队列中取一个，播放，再从集合中取一条再保存，直到播放完毕
    private var playQueue = LinkedList<TTSPlayInfo>()

    /**
     * -1 means nothing has been taken from playQueue yet; advancePlayInfo and the download
     * callback increment it before use.
     */
    private var currentPlayIndex = -1
    /**
     * cycleSpeed steps through these values in order and wraps from 2.0 back to 0.5.
     */
    private val speedList = arrayListOf(
        0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f
    )

    /**
     * Bound to the looper of the thread that constructs the service; handleMessage receives only
     * the progress tick.
     */
    private val handler: Handler = Handler(Looper.myLooper()!!, this)

    /**
     * The client is created on the first download; if it is null, fetchSegmentAudio does nothing.
     */
    private val speechEngineLazy: Lazy<SoldeLioApi?> = lazy { SoldeLioApi.createService() }


    /**
     * Returns a new LocalBinder on each bind, which gives callers in the same process direct
     * access to this instance.
     */
    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        // Registration lets onNoteDelete receive RxDeleteNotes events; onDestroy undoes it.
        RxBus.getDefault().register(this)
    }


    override fun onDestroy() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "${TAG}server destroy")
        }
        FloatWindowRegistry.getWindow(FloatWindowType.TTS).hide()
        unregisterReceiver(logoutReceiver)
        handler.removeCallbacksAndMessages(null)
        fetchDisposable?.dispose()
        // Must run before playQueue is cleared, because it finds the audio files to delete by
        // walking playQueue.
        clearDiskCache()
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            .abandonAudioFocus(this)
        segmentQueue.clear()
        playQueue.clear()
        resetPlaybackState()
        speedList.clear()
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * Regaining focus restores full volume and resumes only a player that pause() stopped; a
     * permanent or transient loss pauses, and a duckable loss lowers the volume to 0.1.
     */
    override fun onAudioFocusChange(i: Int) {
        when (i) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}AUDIOFOCUS_GAIN")
                }
                mediaPlayer?.let {
                    try {
                        it.setVolume(1.0f, 1.0f)
                    } catch (e: Throwable) {
                    }
                }
                // Only a paused player is resumed here; play() requests focus again.
                if (isPaused) {
                    play()
                }
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}AUDIOFOCUS_LOSS")
                }
                pause()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}AUDIOFOCUS_LOSS_TRANSIENT")
                }
                pause()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                }
                mediaPlayer?.let {
                    try {
                        it.setVolume(0.1f, 0.1f)
                    } catch (e: Throwable) {
                    }
                }
            }

            else -> {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}Unhandled audio focus change: $i")
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //service 启动的时候，注册广播，接收登出
        val intentFilter = IntentFilter("com.obnevio.action.LOGOUT_DONE.V2")
        // Registers for the logout broadcast each time the service is started.
        registerReceiver(logoutReceiver, intentFilter)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 获取播放集总时长
     * 如果播放队列长度跟就知道的集合长度不相等，说明还没下载完成，这个时候，播放时间就无法准确确定，只能先随便写一个数据，作为总时长
     */
    fun getTotalDuration(): Int {
        // Adds up the known file durations. A single 0, meaning a file not yet prepared, discards
        // the sum so that the estimate below is used.
        var totalDuration = 0
        for (ttsPlayInfo in playQueue) {
            if (ttsPlayInfo.duration != 0) {
                totalDuration += ttsPlayInfo.duration
            } else {
                totalDuration = 0
                break
            }
        }
        // The real total is used only once every segment has a file with a known duration.
        // Otherwise the estimate is 500 ms per segment, for example 4 segments give 2000.
        return if (playQueue.size == segmentQueue.size && totalDuration > 0) {
            //播放队列长度跟集合长度一般的时候，直接用播放总时长
            totalDuration
        } else {
            //如果播放队列没准备完毕，就暂用，文本段数 * 0.5秒
            segmentCount * 5 * 100
        }
    }

    /**
     * 快退15秒
     */
    fun rewind() {
        // Only moves while playing. A position of at least 15000 seeks back within the current
        // file; for example, 20000 seeks to 5000. Otherwise playback moves to the previous file
        // and starts (15000 - position) before its end.
        var playInfo: TTSPlayInfo? = null
        mediaPlayer?.let {
            if (it.isPlaying) {
                //假如快退15秒，但是到了边界呢
                playedPosition -= 150 * 100
                if (playedPosition < 0) {
                    playedPosition = 0
                }
                val position = it.currentPosition
                if (position >= 150 * 100) {
                    mediaPlayer?.seekTo(position - 150 * 100)
                } else {
                    // The previous file is only used when currentPlayIndex is at least 1. At index
                    // 0 the current file restarts from 0 instead.
                    if (currentPlayIndex < playQueue.size && currentPlayIndex >= 1) {
                        currentPlayIndex--
                        playInfo = playQueue[currentPlayIndex]
                    } else {
                        currentPlayIndex = 0
                    }
                    if (playInfo == null) {
                        mediaPlayer?.seekTo(0)
                    } else {
                        mediaPlayer?.stop()
                        mediaPlayer?.release()
                        mediaPlayer = null

                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "${TAG}back to pre audio")
                        }
                        // Example: at position 8000 this gives 7000; onPrepared then seeks the
                        // previous file to its duration minus 7000.
                        rewindOffset = 15 * 1000 - position
                        mediaPlayer = createMediaPlayer(playInfo!!.path)
                        sendPlayState(
                            this,
                            noteGuid,
                            PlayState.LOADING
                        )
                    }
                }
            }
        }
    }

    fun isPlaying(): Boolean {
        return try {
            mediaPlayer?.isPlaying ?: false
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Adds the durations of all earlier files to the current position and divides by
     * getTotalDuration. Example: earlier files of 10000 and 12000 ms, position 3000, total 50000
     * gives 25000 * 100 / 50000 = 50. Any exception, including a division by a total of 0, returns
     * 0.
     */
    fun getProgressPercent(): Int {
        try {
            val position = mediaPlayer!!.currentPosition
            var offset = 0

            if (currentPlayIndex > 0) {
                for (i in 0 until currentPlayIndex) {
                    val ttsPlayInfo = playQueue[i]
                    offset += ttsPlayInfo.duration
                }
            }
            playedPosition = position + offset

            val totalDuration = getTotalDuration()
            // The estimated total can be smaller than the real elapsed time, so the position is
            // capped at 100 percent.
            if (playedPosition > totalDuration) {
                playedPosition = totalDuration
            }
            val ratio = playedPosition * 100 / totalDuration
            return ratio
        } catch (e: Throwable) {
            return 0
        }
    }

    /**
     * resetPlaybackState clears isRestarting and isPaused, so play() takes the fresh-start path
     * and advancePlayInfo moves from -1 to playQueue[0].
     */
    fun restart() {
        resetPlaybackState()
        currentPlayIndex = -1
        playedPosition = 0
        play()
    }


    /**
     * The progress ticks stop here; the resume path in play() schedules them again.
     */
    fun pause() {
        try {
            isPaused = true
            mediaPlayer?.pause()
            sendPlayState(
                this,
                noteGuid,
                PlayState.PAUSE
            )
            handler.removeMessages(StatusMessages.UPDATE_PROGRESS)
        } catch (e: Throwable) {
        }
    }

    /**
     * There are three paths. After completion, playback restarts from the first file. When paused,
     * the existing player resumes. Otherwise the next downloaded file is prepared, or
     * isReadyToPlay is set so the next download starts it. START_PLAY is sent on every path except
     * a focus failure.
     */
    fun play() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(
            this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
        )

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}Failed to gain audio focus")
            }
            sendPlayState(
                this,
                noteGuid,
                PlayState.ERROR,
                "Failed to gain audio focus"
            )
            return
        }
        if (isRestarting) {
            isRestarting = false
            currentPlayIndex = -1
            val advancePlayInfo = advancePlayInfo()
            if (advancePlayInfo != null) {
                playSource(advancePlayInfo.path)
            }
        } else {
            if (isPaused) {
                isPaused = false

                // With update false, this resumes the paused player: on API 23 and above by
                // setting its speed, below that by calling start().
                applySpeedToPlayer(mediaPlayer, playbackSpeed, false)
                //sendEmptyMessageDelayed 延时发送一个消息，表示过0.5秒后执行，都是同样的，定时发送进度的接口
                handler.sendEmptyMessageDelayed(StatusMessages.UPDATE_PROGRESS, 500)
            } else {
                val advancePlayInfo = advancePlayInfo()
                if (advancePlayInfo != null) {
                    mediaPlayer = createMediaPlayer(audioUrl = advancePlayInfo.path)
                } else {
                    isReadyToPlay = true
                }
                // Restarts the download chain after a failed download. segmentIndex was stepped
                // back on failure, so the same text is requested again.
                if (!hasAllSegmentsQueued() && !isFetching) {
                    if (segmentIndex < segmentQueue.size) {
                        fetchSegmentAudio(text = segmentQueue[segmentIndex++])
                    } else {
                        segmentIndex = 0
                    }
                }
            }
        }
        sendPlayState(
            this,
            noteGuid,
            PlayState.START_PLAY
        )
    }


    /**
     * The previous player is released first, so at most one player exists. An exception from
     * createMediaPlayer, such as a bad data source, is reported as an ERROR state instead of being
     * thrown.
     */
    fun playSource(source: String) {
        releaseMediaPlayer()
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(
            this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
        )
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}Failed to gain audio focus")
            }
            sendPlayState(
                this,
                noteGuid,
                PlayState.ERROR,
                "Failed to gain audio focus"
            )
            return
        }

        try {
            mediaPlayer = createMediaPlayer(source)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}  play  ${e.message}")
            }
            sendPlayState(
                this,
                noteGuid,
                PlayState.ERROR,
                e.message.toString()
            )
            e.printStackTrace()
        }
    }

    /**
     * 开始播放
     * 首先拿到文本，分段存放在集合中，然后取第一段，去进行转文本，调用sdk，实时进行播放
     */
    fun playSegments(list: LinkedList<String>, noteId: String, count: Int) {
        segmentCount = count
        segmentQueue.clear()
        playQueue.clear()
        this.noteGuid = noteId
        this.segmentQueue = list
        fetchSegmentAudio(segmentQueue[segmentIndex++])
    }

    /**
     * 调sdk转文本音频
     */
    fun fetchSegmentAudio(text: String) {
        // Each success requests the next segment, so downloads run strictly one after another and
        // keep the order of segmentQueue.
        val textToSpeech = speechEngineLazy.value
        if (textToSpeech != null) {
            // sessionId is the same for every request made by this process.
            val request = TTSInfo(text, sessionId)
            val key = accountManager().account.authToken
            isFetching = true
            fetchDisposable = textToSpeech.textToVoice(key, request)
                .map {
                    //写到手机里，保存为音频文件
                    writeResponseToFile(it, noteGuid)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Duration starts at 0 and is filled in by onPrepared the first time this
                        // file is prepared.
                        val playInfo = TTSPlayInfo(text, it, 0)
                        playQueue.addLast(playInfo)
                        if (segmentIndex < segmentQueue.size) {
                            fetchSegmentAudio(segmentQueue[segmentIndex++])
                        } else {
                            segmentIndex = 0
                            isFetching = false
                        }
                        // Only the first file after an idle period starts here. Later files are
                        // picked up by onCompletion through advancePlayInfo.
                        if (isReadyToPlay) {
                            isReadyToPlay = false
                            currentPlayIndex++
                            playSource(playInfo.path)
                        }
                    }, {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "${TAG}tts fail")
                        }
                        // Steps back so the failed segment is the one requested when play() next
                        // restarts the chain.
                        segmentIndex--
                        isFetching = false
                        sendPlayState(
                            this,
                            noteGuid,
                            PlayState.ERROR
                        )
                    },
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }
    }

    fun openNote() {
        // If the account's note helper gives no intent, a VIEW_NOTE intent with the note guid is
        // built by hand.
        var intent: Intent? = accountManager()
            .account.noteHelper().getViewNoteIntent(noteGuid, true)
        if (intent == null) {
            intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(this, NoteActivities.getActivityClass())
            intent.putExtra("note_guid", noteGuid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // NEW_TASK is needed because the activity is started from a service context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Example: 1.0 becomes 1.25 and 2.0 wraps to 0.5. A speed not in the list gives index -1 and
     * so also becomes 0.5.
     */
    fun cycleSpeed() {

        val player = mediaPlayer
        val index = speedList.indexOf(playbackSpeed)
        playbackSpeed = if (index == speedList.size - 1) {
            speedList[0]
        } else {
            speedList[index + 1]
        }
        applySpeedToPlayer(player, playbackSpeed, true)
    }

    /**
     * 进行快进
     */
    fun fastForward() {
        // Only moves while playing. With at least 15000 ms left, it seeks forward inside the
        // current file. Otherwise it either reports COMPLETE at the last file or moves to the next
        // downloaded file at the leftover offset.
        var playInfo: TTSPlayInfo? = null
        mediaPlayer?.let {
            if (it.isPlaying) {
                playedPosition += 15 * 1000
                if (playedPosition > getTotalDuration()) {
                    playedPosition = getTotalDuration()
                }
                val currentPosition = it.currentPosition
                //剩余时间
                val remainingTime = it.duration - currentPosition
                if (remainingTime >= 15 * 1000) {
                    mediaPlayer?.seekTo(currentPosition + 15 * 1000)
                } else {
                    //如果剩余时间不足15秒，就得播放下一个
                    mediaPlayer?.stop()
                    mediaPlayer?.release()
                    mediaPlayer = null
                    if (isAtLastPlayInfo()) {
                        // The player is already released, so the next play() starts again from the
                        // first file.
                        isRestarting = true
                        sendPlayState(
                            this,
                            noteGuid,
                            PlayState.COMPLETE
                        )
                    } else {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "${TAG}go to next audio")
                        }
                        sendPlayState(
                            this,
                            noteGuid,
                            PlayState.LOADING
                        )
                        playInfo = advancePlayInfo()
                        // If the next file is not downloaded yet, no player is created and
                        // mediaPlayer stays null.
                        if (playInfo != null) {
                            // Example: with 6000 ms left, the next file starts at 9000 once
                            // onPrepared seeks there.
                            pendingSeekPosition = 15 * 1000 - remainingTime
                            mediaPlayer = createMediaPlayer(playInfo!!.path)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends PROGRESS and schedules itself again every 500 ms for as long as the player is playing.
     * It stops scheduling once the player is paused or finished.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == StatusMessages.UPDATE_PROGRESS
            && mediaPlayer != null
        ) {
            if (isPlaying()) {
                sendPlayState(
                    this,
                    noteGuid,
                    PlayState.PROGRESS,
                    progress = getProgressPercent()
                )
                handler.sendEmptyMessageDelayed(StatusMessages.UPDATE_PROGRESS, 500)
            } else {
                handler.removeMessages(StatusMessages.UPDATE_PROGRESS)
            }
        }
        return true
    }

    /**
     * The two calls are guarded separately, so release() still runs when stop() throws in a state
     * where stopping is not allowed.
     */
    private fun releaseMediaPlayer() {
        try {
            mediaPlayer?.stop()
        } catch (e: Throwable) {
        }
        try {
            mediaPlayer?.release()
        } catch (e: Throwable) {
        }
        mediaPlayer = null
    }

    /**
     * Deletes every downloaded file still tracked in playQueue; files not in the queue are left
     * alone.
     */
    private fun clearDiskCache() {
        //clear all files
        playQueue.forEach {
            val file = File(it.path)
            if (file.isFile && file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * 重置播放状态
     */
    private fun resetPlaybackState() {
        pendingSeekPosition = 0
        rewindOffset = 0
        isPaused = false
        isRestarting = false
        releaseMediaPlayer()
    }

    private fun applySpeedToPlayer(
        player: MediaPlayer?
        , speed: Float,
        update: Boolean
    ) {

        // Below API 23 the speed is neither applied nor reported, and playbackSpeed keeps the new
        // value only; a prepared or resumed player is just started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!update && !isPaused) {
                try {
                    player?.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return
        }
        try {
            // While paused, the speed is only stored, because setting it on the player would
            // resume playback. The resume path in play() applies it later.
            if (!isPaused && player != null) {
                val params = player.playbackParams
                player.playbackParams = params.setSpeed(speed)
            }
            // Only a speed change made by the user, through cycleSpeed, is reported as
            // CHANGE_SPEED.
            if (update) {
                sendPlayState(
                    this,
                    noteGuid,
                    PlayState.CHANGE_SPEED,
                    speed.toString()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}set speed fail ${e.message}")
            }
        }
    }

    /**
     * 创建MediaPlayer播放器，和播放的音频是什么
     */
    private fun createMediaPlayer(audioUrl: String): MediaPlayer {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "${TAG}createMediaPlayer source  $audioUrl")
        }
        // The player is prepared asynchronously, and PlayerCallbacks.onPrepared starts it. The
        // partial wake lock keeps the CPU running while audio plays with the screen off.
        return MediaPlayer().apply {
            setWakeMode(this@TTSService, PowerManager.PARTIAL_WAKE_LOCK);
            setOnInfoListener(playerListener)
            setOnCompletionListener(playerListener)
            setOnErrorListener(playerListener)
            setOnPreparedListener(playerListener)
            setDataSource(this@TTSService, Uri.parse(audioUrl))
            prepareAsync()
        }
    }

    /**
     * An empty playQueue counts as not complete, so a new or cleared session never looks finished.
     */
    private fun hasAllSegmentsQueued(): Boolean {
        return !playQueue.isEmpty() && playQueue.size == segmentQueue.size
    }

    /**
     * Example: with 3 files, index 1 returns playQueue[2] and sets the index to 2. At index 2 it
     * returns null and the index stays 2. With an empty queue, the index becomes -1.
     */
    private fun advancePlayInfo(): TTSPlayInfo? {
        var playInfo: TTSPlayInfo? = null
        if (currentPlayIndex < (playQueue.size - 1)) {
            playInfo = playQueue[++currentPlayIndex]
        } else {
            currentPlayIndex = playQueue.size - 1
        }
        return playInfo
    }

    /**
     * 是否已经到集合末尾了
     */
    private fun isAtLastPlayInfo(): Boolean {
        // True only when playing the last file and every segment has been downloaded. If the last
        // file is done but downloads are still pending, this is false.
        return (playQueue.size - 1) == currentPlayIndex && hasAllSegmentsQueued()
    }


    fun getSpeedText(): String {
        return playbackSpeed.toString()
    }


    object StatusMessages {
        const val UPDATE_PROGRESS = 1
    }

    inner class LocalBinder : Binder() {
        /**
         * Gives in-process clients the live service instance so they can call play, pause and the
         * other controls directly.
         */
        fun getService(): TTSService {
            return this@TTSService
        }
    }


    companion object {
        private const val TAG = "TTSService"
        //每一个服务开启进程的唯一标识
        private val sessionId = UUID.randomUUID().toString()
        /**
         * Every state change goes to RxBus subscribers. The TTS float window is also updated
         * directly, but only while it is showing.
         */
        private fun sendPlayState(
            service: TTSService, noteGuid: String, state: PlayState,
            errorMessage: String = "",
            progress: Int = 0,
            duration: Int = 0
        ) {
            val model = PlayStateInfo(noteGuid, state, errorMessage, progress, duration)
            RxBus.getDefault().post(model)
            (FloatWindowRegistry.getWindow(FloatWindowType.TTS) as TtsPlayPauseFloatView).takeIf {
                it.isShowing
            }?.updateState(model)
        }
    }


    inner class PlayerCallbacks : MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

        /**
         * Each finished player is released right away. After the last file, the position and index
         * are reset and isRestarting is set, so the next play() replays from the start.
         */
        override fun onCompletion(mp: MediaPlayer) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(
                    Log.ERROR, null, null,
                    "${TAG}mediaPlayer.onCompletion()  $currentPlayIndex    当前队列大小为 ${playQueue.size}"
                )

            }
            mp.stop()
            mp.release()
            mediaPlayer = null
            if (isAtLastPlayInfo()) {
                playedPosition = 0
                currentPlayIndex = -1
                isRestarting = true
                sendPlayState(
                    this@TTSService,
                    noteGuid,
                    PlayState.COMPLETE
                )
                return
            }
            val advancePlayInfo = advancePlayInfo()
            // If the next file has not been downloaded yet, no player is left; that file starts
            // when its download arrives.
            mediaPlayer = if (advancePlayInfo != null) {
                createMediaPlayer(advancePlayInfo.path)
            } else {
                isReadyToPlay = true
                null
            }
        }

        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}mediaPlayer.onError()::what$what, extra=$extra")
            }
            // Frees this player and resets the playback state; the queues and indexes are kept.
            mp.release()
            resetPlaybackState()
            sendPlayState(
                this@TTSService,
                noteGuid,
                PlayState.ERROR,
                "mediaPlayer.onError"
            )
            return false
        }

        override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}mediaPlayer.onInfo()::what=$what, extra=$extra")
            }
            return false
        }

        /**
         * Records the file's duration the first time it is prepared, then applies any pending
         * rewind or fast-forward seek before starting playback.
         */
        override fun onPrepared(player: MediaPlayer?) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}mediaPlayer.onPrepared()")
            }
            handler.removeMessages(StatusMessages.UPDATE_PROGRESS)
            // The guard covers an index of -1 or one past the queue, where there is no entry to
            // record the duration on.
            if (currentPlayIndex in 0 until playQueue.size) {
                playQueue[currentPlayIndex].let {
                    if (it.duration == 0) {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "${TAG}onPrepared: 当前时间为 ${player?.duration}")
                        }
                        it.duration = player?.duration ?: 0
                    }
                }
            }
            // Example: duration 30000 and rewindOffset 7000 seek to 23000. An offset larger than
            // the duration leaves the file at its start.
            if (rewindOffset > 0) {
                player?.run {
                    val offset = duration - rewindOffset
                    if (offset > 0) {
                        seekTo(offset)
                    }
                }
                rewindOffset = 0
            }
            // The seek happens only if the file is long enough. Example: pendingSeekPosition 9000
            // needs a duration of at least 9000; otherwise the file plays from 0.
            if (pendingSeekPosition > 0) {
                player?.run {
                    val offset = duration - pendingSeekPosition
                    if (offset >= 0) {
                        seekTo(pendingSeekPosition)
                    }
                }
                pendingSeekPosition = 0
            }
            // Applying the speed is the last call made on a freshly prepared player, and it starts
            // playback.
            applySpeedToPlayer(player, playbackSpeed, false)
            sendPlayState(
                this@TTSService,
                noteGuid,
                PlayState.START_PLAY
            )
            handler.sendEmptyMessageDelayed(StatusMessages.UPDATE_PROGRESS, 500)
        }

    }

    @Keep
    @RxBusSubscribe
    fun onNoteDelete(notes: RxDeleteNotes) {
        notes.list.forEach {
            Log.e("tts_debug", "onNoteDelete: $it   当前笔记id为 $noteGuid")
        }
        if (notes.list.contains(noteGuid)) {
            TtsManager.release()
        }
    }

    /**
     * Releases playback through TtsManager when the logout broadcast arrives; onStartCommand
     * registers this receiver and onDestroy unregisters it.
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.obnevio.action.LOGOUT_DONE.V2") {
                TtsManager.release()
            }
        }

    }
}
