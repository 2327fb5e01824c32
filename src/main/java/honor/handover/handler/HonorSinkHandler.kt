/*
 * Handles the handover Intent on the receiving device and passes its payload to a registered
 * ActionCallback. processHandoverIntent accepts only the handover action checked below and stores
 * the sender's nodeId in HonorHandoverManager.peerNodeId. It then sends text to onCancel, or
 * copies the Intent's data Uri into app storage and sends the copy's path to onConfirm. If
 * registerSinkHandler has not been called before an Intent arrives, the data is still read and
 * copied but no callback runs.
 */
package honor.handover.handler

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import callbacks2.ActionCallback
import com.evernote.Evernote
import com.obnevio.honorHandover.HonorHandoverManager
import logging3.Timber as Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * HonorSinkHandler impl the processing Activity on sink.
 *
 */
class HonorSinkHandler {
    /**
     * Null until registerSinkHandler is called; each dispatch below uses a safe call, so a missing
     * handler drops the data without error.
     */
    private var sinkHandler: ActionCallback? = null
    /**
     * processHandoverIntent() handles the handover Intent:
     * text data is passed to the sink handler directly,
     * a file is copied locally and its path is passed to the sink handler.
     *
     * @param activity Activity that interact with code,
     * @param intent   Intent data from Honor SDK,
     */
    fun processHandoverIntent(activity: FragmentActivity, intent: Intent?) {
        // 检查Intent及其动作是否有效
        if (intent?.action == null || intent.action != "com.hihonor.handover.ACTION_APP_DATA_HANDOVER") {
            // A null Intent or any other action returns here without touching peerNodeId.
            return
        }
        // 获取nodeId参数
        val nodeId = intent.getStringExtra("nodeId") ?: ""
        // Overwrites any stored id, even with "" when the extra is missing, unlike
        // HonorSdkHandler, which only sets it while unset.
        HonorHandoverManager.peerNodeId = nodeId
        // 判断是文本信息还是文件
        if (intent.hasExtra("dataContent")) {
            // 如果Intent中包含dataContent，则输出接力文本信息日志
            val continueMsg = intent.getStringExtra("dataContent") ?: ""
            // dataContent is checked before the data Uri, so text wins when an Intent carries
            // both; a present but null extra becomes "".
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "$HONOR_SINK_TAG processHandoverIntent: CONTINUITY_MSG:$continueMsg")
            }
            // 调用sink设备的onCancel方法，并传递相应的参数
            this.sinkHandler?.onCancel(activity, nodeId, continueMsg)
        } else if (intent.data != null) {
            val sourceUri = intent.data ?: Uri.parse("")
            var sinkFilePath = ""
            // 创建sink设备的文件路径
            sinkFilePath = "${Evernote.getAppContext().getExternalFilesDir(null)?.path}/ContinuityFile.jpg"
            // Every file handover writes the same ContinuityFile.jpg, replacing the previous copy.
            // A failed copy leaves no file behind, and onConfirm below is then not called.
            copyUriFile(Evernote.getAppContext(), sourceUri, sinkFilePath)
            // copyUriFile returns nothing, so a regular file existing at the path is the only
            // success test.
            if (!File(sinkFilePath).isFile) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$HONOR_SINK_TAG processHandoverIntent: copy continuity file failed.")
                }
                return
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "$HONOR_SINK_TAG processHandoverIntent: CONTINUITY_FILE:$sinkFilePath")
            }
            // The callback receives the local copy's path, not the source Uri.
            this.sinkHandler?.onConfirm(activity, nodeId, sinkFilePath)
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "$HONOR_SINK_TAG processHandoverIntent: don't receive any continuity data.")
            }
        }
    }

    /**
     * registerSinkHandler() registers the callback of the sink.
     *
     * @param handoverCallBack handover call back object
     */
    fun registerSinkHandler(handoverCallBack: ActionCallback?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$HONOR_SINK_TAG registerSinkHandler")
        }
        // Replaces any earlier callback; passing null unregisters it.
        this.sinkHandler = handoverCallBack
    }

    // 将Uri指向的内容复制到savePath，出错时记录日志并删除不完整的文件
    private fun copyUriFile(context: Context, uri: Uri, savePath: String) {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val saveFile = File(savePath)
            // An existing file is reused and truncated by FileOutputStream below; a directory at
            // the path fails the isFile check next.
            if (!saveFile.exists() && !saveFile.createNewFile()) {
                Log.e("CommonUtils", "copyUriFile: saveFile create failed.")
                return
            }
            if (!saveFile.isFile) {
                Log.e("CommonUtils", "copyUriFile: savePath is not point to a file.")
                return
            }
            inputStream = context.contentResolver.openInputStream(uri)
            outputStream = FileOutputStream(saveFile)
            // Copies in 1024-byte chunks until read returns a negative value at end of stream,
            // writing only the bytes actually read.
            val buffer = ByteArray(1024)
            while (true) {
                val read = inputStream!!.read(buffer)
                if (read < 0) {
                    break
                }
                outputStream.write(buffer, 0, read)
            }
        } catch (e: IOException) {
            Log.e("CommonUtils", "copyUriFile: catch IOException.")
            // Deleting the partial file makes the isFile check in processHandoverIntent fail, so
            // onConfirm is skipped.
            File(savePath).delete()
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    Log.e("CommonUtils", "copyUriFile: catch IOException when close inputStream.")
                }
            }
            if (outputStream != null) {
                try {
                    // A failed flush or close also deletes the file, since its contents may be
                    // incomplete.
                    outputStream.flush()
                    outputStream.close()
                } catch (e: IOException) {
                    Log.e("CommonUtils", "copyUriFile: catch IOException when close outputStream.")
                    File(savePath).delete()
                }
            }
        }
    }

    companion object {
        private const val HONOR_SINK_TAG = "handoverLog#HonorSinkHandler"
    }
}
