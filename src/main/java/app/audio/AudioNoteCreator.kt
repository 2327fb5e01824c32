/*
 * Turns one recorded audio file into a note draft by filling in the callbacks of the base class.
 * getResources attaches the file as the note's only resource. getMetaInfo sets the GUID, the
 * source, the content class, a title stamped with the current time, and the app data entries.
 * getSourceENMLUri points at record_content.enml in a draft directory keyed by folderId, the same
 * value used as the GUID. onSaveFinish removes the same four recording_* preference keys whether
 * the save succeeded or failed, so no unfinished recording state is left behind. mediaHash is a
 * Ref.ObjectRef, so getMetaInfo uses whatever value it holds when it runs, not the value at
 * construction.
 */
package app.audio

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import broadcast.ContentClass
import com.evernote.client.Account2
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.AccountUtils
import app.image.Note
import kotlin.jvm.internal.Ref
import logging3.Timber as AppLog
import com.evernote.note.composer.draft.DraftCallback as BiometricsAuthenticator
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 音频笔记创建器
 */
internal class AudioNoteCreator(
    private val folderId: String,
    private val isMeeting: Boolean,
    private val mediaHash: Ref.ObjectRef<String>,
    private val durationMillis: Long,
    private val voiceStartTime: Long,
    private val context: Context,
    private val audioFile: File,
    private val account: Account2
) : BiometricsAuthenticator() {

    /**
     * 笔记创建完成后的回调
     */
    override fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean) {
        // The success and error branches differ only in what they log; the preference cleanup
        // below is identical in both.
        if (error == null) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "AudioNoteHelper 笔记创建成功, noteGuid=$noteGuid, done=$done")
            }
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "AudioNoteHelper 清除未完成的录音状态")
            }
            // All four removals are made on one editor and take effect together when apply() is
            // called, so partial cleanup is not written.
            val prefsEditor = account.getStatsTracker().getPreferences().edit()
            prefsEditor.remove("recording_uuid")
            prefsEditor.remove("recording_file_path")
            prefsEditor.remove("recording_start_time")
            prefsEditor.remove("recording_meeting")
            prefsEditor.apply()
        } else {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, null, "AudioNoteHelper 创建笔记失败: " + error)
            }
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "AudioNoteHelper 清除未完成的录音状态")
            }
            val prefsEditor = account.getStatsTracker().getPreferences().edit()
            prefsEditor.remove("recording_uuid")
            prefsEditor.remove("recording_file_path")
            prefsEditor.remove("recording_start_time")
            prefsEditor.remove("recording_meeting")
            prefsEditor.apply()
        }
    }

    /**
     * 准备笔记资源
     */
    override fun getResources(): MutableList<DraftResource>? {
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 开始准备笔记资源")
        }

        // 创建新的资源列表
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 未找到现有资源，创建新的资源列表")
        }
        // A fresh list is built on every call, so calling this more than once never stacks up
        // duplicate audio attachments; the result always holds exactly one entry.
        val draftResources = ArrayList<DraftResource>()
        
        // 添加附件信息
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 开始添加录音文件作为附件, 文件路径: ${audioFile.absolutePath}")
        }
        
        val audioUri = Uri.fromFile(audioFile)
        // The size is read from the file at this moment, and File.length() gives 0 for a missing
        // file. The recording should therefore be fully written before resources are requested.
        draftResources.add(Attachment(context, audioUri, 2, "录音", "audio/mpeg", audioFile.length(), null, null as ByteArray?))
        
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 添加录音资源到笔记成功，文件大小: ${audioFile.length()}字节, 资源总数: ${draftResources.size}")
        }
        
        return draftResources
    }

    /**
     * 保存笔记
     * @return 始终返回false
     */
    override fun onSaveStart(): Boolean {
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 开始保存笔记")
        }
        
        // Nothing is prepared here; the method only logs and returns false unconditionally.
        return false
    }

    /**
     * 设置笔记元信息
     */
    override fun getMetaInfo(metaInfo: MetaInfo) {
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 开始设置笔记元信息")
        }

        // folderId doubles as the note GUID and as the draft directory key in getSourceENMLUri,
        // which ties the metadata to the ENML location.
        metaInfo.setGuid(folderId)
        
        // 根据是否为会议设置笔记类型和标题
        if (isMeeting) {
            metaInfo.setSource(ContentClass.PESO_AI_MEETING.contentClass)
            metaInfo.setContentClass(ContentClass.PESO_AI_MEETING)
            
            // The title uses the time at which getMetaInfo runs, not voiceStartTime. For example,
            // a call at 09:05 gives "会议 " followed by the date and "09:05". The default locale can
            // change the digits produced.
            val currentTime = System.currentTimeMillis()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val timeString = dateFormat.format(Date(currentTime))
            metaInfo.setTitle("会议 $timeString")
            
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "AudioNoteHelper 设置会议笔记类型和标题: ${metaInfo.getTitle()}")
            }
        } else {
            metaInfo.setSource(ContentClass.PESO_AI_AUDIO.contentClass)
            metaInfo.setContentClass(ContentClass.PESO_AI_AUDIO)
            
            val currentTime = System.currentTimeMillis()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val timeString = dateFormat.format(Date(currentTime))
            metaInfo.setTitle("语音速记 $timeString")
            
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "AudioNoteHelper 设置录音笔记类型和标题: ${metaInfo.getTitle()}")
            }
        }
        
        // 只有当mediaHash有值时才设置ApplicationData
        if (!TextUtils.isEmpty(mediaHash.element)) {
            // TextUtils.isEmpty treats both null and "" as empty, so neither value is ever written
            // as mediaHash.
            metaInfo.putAppData("mediaHash", mediaHash.element)
            
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "AudioNoteHelper 设置笔记ApplicationData: mediaHash=${mediaHash.element}")
            }
        } else {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "AudioNoteHelper 没有可用的mediaHash，跳过设置")
            }
        }
        
        // 设置媒体时长，单位为秒
        val durationSeconds = (durationMillis / 1000).toInt()
        // Integer division truncates toward zero. For example, 61999 ms becomes "61", and any
        // recording shorter than 1000 ms is stored as "0".
        metaInfo.putAppData("mediaDuration", durationSeconds.toString())
        
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 设置笔记ApplicationData: mediaDuration=$durationSeconds")
        }
        
        // 设置会议开始时间
        metaInfo.putAppData("meetingVoiceStartTime", voiceStartTime.toString())
        
        // voiceStartTime is stored as the plain decimal string of the Long, with no unit
        // conversion or formatting.
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 设置笔记ApplicationData: meetingVoiceStartTime=$voiceStartTime")
        }
        
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 笔记元信息设置完成，GUID=${metaInfo.getGuid()}, Title=${metaInfo.getTitle()}")
        }
    }

    /**
     * 默认返回null，不设置标签
     */
    override fun getTags(): MutableList<String>? {
        // Returning null means this callback supplies no tags at all.
        return null
    }

    /**
     * 笔记冲突处理，始终返回1
     */
    override fun onConflictDetection(serverNote: Note?): Int {
        // Whether or not a server note is present, only the log message differs; the result is 1
        // in both cases.
        if (serverNote != null) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "AudioNoteHelper 检测到笔记冲突，服务器笔记GUID: ${serverNote.getGuid()}")
            }
        } else {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "AudioNoteHelper 未检测到笔记冲突")
            }
        }
        return 1
    }

    /**
     * 获取源ENML文件URI
     */
    override fun getSourceENMLUri(): Uri {
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 获取源ENML文件URI")
        }
        
        // 获取草稿文件夹
        var draftDirPath: String
        // The draft directory comes from the default account's provider, not from the account
        // passed to this class. Any exception falls through to the cache-directory path below.
        try {
            // 尝试使用默认账户获取草稿文件夹
            val noteStorage = AccountUtils.defaultAccount().getLinkedNotebookProvider()
            draftDirPath = noteStorage.getNoteDraftDirPath(folderId, false, true)
        } catch (e: Exception) {
            // 出错时回退到缓存目录
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, e, "AudioNoteHelper 获取笔记草稿文件夹失败: " + e.message)
            }
            // Fallback path: for folderId "abc", the result is
            // <cacheDir>/draft/abc/record_content.enml. The directory is not created here.
            val cacheDir = context.getCacheDir()
            draftDirPath = cacheDir.getAbsolutePath() + "/draft/" + folderId
        }
        
        val file = File(draftDirPath, "record_content.enml")
        
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "AudioNoteHelper 源ENML文件路径: ${file.absolutePath}, 文件存在: ${file.exists()}")
        }
        
        // The URI is returned whether or not the file exists; existence is only logged.
        return Uri.fromFile(file)
    }

}
