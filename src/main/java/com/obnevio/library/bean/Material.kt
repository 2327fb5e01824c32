/*
 * Holds one material record as a Serializable bean with mutable fields, and fields marked
 * @Transient are left out of Java serialization. The file location lives in localFilePath as a
 * JSON-encoded PathInfo. setPathInfo writes it and clears the cached value; on Android R and later
 * it may first copy a content URI into the account's Material folder. getPathInfo lazily parses it
 * back, and accepts a raw external-storage path when the JSON parse fails. Getters also derive the
 * full file name and a display sort priority from the source code.
 */
package com.obnevio.library.bean

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.obnevio.library.TranslateManager
import com.obnevio.utils.GsonUtils
import logging3.Timber as Logger
import marker.pen.RalveRixType
import java.io.File
import java.io.Serializable

@Keep
class Material : Serializable {
    var materialId: String? = null   //资料id

    var name: String? = null   //名称

    var thumbnailHash: String? = null  //缩略图的hash

    var thumbnailSize: String? = null //缩略图的尺寸

    var resourceHash: String? = null  //资源的hash

    var resourceSize: Long = 0//资源的真实尺寸

    //视频的时长
    var videoLength: Long
        get() = audioLength
        set(value) {
            audioLength = value
        }

    //音频的时长
    var audioLength: Long = 0

    var mime: String? = null   //资源的mime类型
        get() {
            // Only "mp3" and "wav" are mapped to full MIME types; any other value, null included,
            // comes back unchanged, and the stored field keeps the short form.
            return when (field) {
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                else -> field
            }
        }

    var extension: String? = null   //资源的扩展名

    var createTime: Long = 0     //创建时间

    var updateTime: Long = 0             //最新修改时间

    var clientUpdateTime: Long = 0

    var syncTime: Long = 0    //最后一次同步时间

    var content: String? = null

    var mark: ArrayList<Long>? = null

    /**
     * Cache for the parsed localFilePath; it is cleared by setPathInfo and filled on demand by
     * getPathInfo.
     */
    private var mPathInfo: PathInfo? = null

    //资料的保存路径信息
    var localFilePath: String? = null

    /**
     * Parses only while the cache is null, so a result sticks until setPathInfo resets it; when
     * nothing could be parsed, the next call tries again.
     */
    fun getPathInfo(): PathInfo? {
        if (mPathInfo == null) {
            runCatching {
                GsonUtils.gson.fromJson(localFilePath, PathInfo::class.java)
            }.onSuccess {
                mPathInfo = it
            }.onFailure {
                // On a parse error, a plain path that contains the external storage root is kept
                // as PathInfo(path, null); any other text leaves the result null.
                localFilePath?.let { path ->
                    if (path.indexOf(Environment.getExternalStorageDirectory().absolutePath) != -1) {
                        mPathInfo = PathInfo(localFilePath, null)
                    }
                }
                Logger.e(it) { "getPathInfo error localFilePath=$localFilePath" }
            }
        }
        return mPathInfo
    }

    /**
     * Resetting the cache first makes the next getPathInfo re-read the newly written
     * localFilePath.
     */
    fun setPathInfo(path: String?, uri: String? = null) {
        mPathInfo = null
        localFilePath =
            if (path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R || uri == null || path.startsWith(
                    Evernote.getAppContext().packageName
                )
            ) {
                // The JSON is stored as given, with no copy, when the path or uri is null, when
                // running below Android R, or when the path starts with the app's package name.
                GsonUtils.gson.toJson(PathInfo(path, uri))
            } else {
                val app = Evernote.getAppContext()
                val uri_ = Uri.parse(uri)
                // Any failure to grant read access is swallowed, and the copy below is still
                // attempted.
                runCatching {
                    Evernote.getAppContext().grantUriPermission(
                        Evernote.getInstance().packageName, uri_,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                // With no '/', lastIndexOf gives -1 and the whole path becomes the file name.
                val index = path.lastIndexOf('/')
                val needFileName = path.substring(index + 1)
                // If the account root lookup throws, saveDir is "" and the target is just the bare
                // file name.
                val saveDir = try {
                    "${AccountUtils.file().getRootPath()}/Material/".also {
                        val file = File(it)
                        if (file.isDirectory.not()) {
                            file.mkdirs()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                var targetFile = "$saveDir$needFileName"
                var file_ = File(targetFile)
                /**
                 * 这里需要处理当前同名文件存在时怎么办，进行重命名
                 * */
                if (file_.exists()) {
                    targetFile = "$saveDir${System.currentTimeMillis()}_$needFileName"
                    file_ = File(targetFile)
                }
                // A successful copy records the copy's path; a failed copy keeps the caller's
                // path. Both keep the original uri.
                if (FileUtils2.copyUriToFile(app, uri_, file_)) {
                    GsonUtils.gson.toJson(PathInfo(targetFile, uri))
                } else {
                    GsonUtils.gson.toJson(PathInfo(path, uri))
                }
            }
    }

    var status: Int? = null

    var modeType = 0

    var recordType = 0

    var source: Int = 0

    //是否被选中
    @Transient
    var isSelected: Boolean = false

    /**
     * Transient UI state like isSelected, so it is not kept across Java serialization.
     */
    @Transient
    var selectMode: Boolean = false

    //数据是否同步过
    var syncState = -1

    @Transient
    var isUploading: Boolean = false

    var transferType = 0
    //文件状态
    var localType = 0

    //文件的地址
    @Transient
    var fileUri: Uri? = null

    //资料所属的账号id
    var accountId: String? = null

    var active: Boolean = false


    var localCoverImagePath: String? = null

    @Transient
    var operation: Operation? = null

    //翻译状态
    var translateState = 0

    var dirty: Boolean = false

    var hasLocalFile: Boolean = false

    var extendData: String? = null

    var localExecuteContentUpdateTime: Long = 0

    /**
     * 是否存在未上传的本地文件
     */
    var hasDirtyFile: Boolean = false

    @Transient
    var progress = 0

    val fullName: String?
        get() {
            // The extension is added only when it is non-empty: name "memo" with extension "mp3"
            // gives "memo.mp3", and an empty extension gives "memo".
            return if (extension.isNullOrEmpty()) {
                name
            } else {
                "$name.$extension"
            }
        }

    /**
     *  优先展示
     *  0 默认
     *  1 CalraZo 类型
     *  2 CalraZoPro
     * */
    val sortPriority: Int
        get() {
            // The CalraZo check runs first, so a source matching both rules gets 1.
            return if (TranslateManager.isCalraZoType(source)) {
                1
            } else if (source == RalveRixType.CalraZoPro.type) {
                2
            } else {
                0
            }
        }

    /**
     * Prints most persisted fields, but content is shown as *** instead of its value.
     */
    override fun toString(): String {
        return "Material(materialId=$materialId, name=$name, thumbnailHash=$thumbnailHash, " +
                "thumbnailSize=$thumbnailSize, resourceHash=$resourceHash, resourceSize=$resourceSize, " +
                "audioLength=$audioLength, mime=$mime, extension=$extension, createTime=$createTime, " +
                "updateTime=$updateTime, clientUpdateTime=$clientUpdateTime, syncTime=$syncTime, " +
                "localFilePath=$localFilePath, hasLocalFile=$hasLocalFile, dirty=$dirty, " +
                "hasDirtyFile=$hasDirtyFile, syncState=$syncState, active=$active," +
                "transferType=$transferType,localType=$localType,translateState:$translateState, " +
                "accountId=$accountId,content=***)"
    }
}
