/*
 * Fills in a new material's metadata from its local file, then emits it once and completes.
 * Missing id, extension and MIME type are derived, and the name comes from the file name. The hash
 * comes from the file bytes, and audio files get a length in seconds. Flags and timestamps mark it
 * as an unsynced new record for the current account.
 */
package com.obnevio.library

import com.evernote.util.FileUtils2
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.evernote.Evernote
import com.evernote.thrift.http.ThriftHttpClients
import com.evernote.util.FileUtil
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.types.MimeTypeUtils
import com.obnevio.library.types.SyncState
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jetbrains.anko.info
import java.io.File
import extensions.toBoolean

internal class MaterialPrepareOnSubscribe(
  private val fragment: LibraryListFragment,
  private val material: Material
) : ObservableOnSubscribe<Material> {
  override fun subscribe(it: ObservableEmitter<Material>) {
    fragment.info { "fileUri = ${material.fileUri}" }
    fragment.info { "localFilePath = ${material.localFilePath}" }
    if (TextUtils.isEmpty(material.materialId)) {
      material.materialId = Evernote.randomUuid()
    }
    if (TextUtils.isEmpty(material.extension)) {
      material.extension = MimeTypeMap.getFileExtensionFromUrl(material.localFilePath)
    }
    val uri = Uri.fromFile(File(material.localFilePath))
    val lastPathSegment = uri.lastPathSegment
    fragment.info { "file lastPathSegment = $lastPathSegment" }
    // For example, /x/talk.mp3 with extension mp3 gives the name talk. If the stored extension
    // differs from the file's suffix, the name keeps the suffix.
    material.name = lastPathSegment?.removeSuffix(".${material.extension}")
    fragment.info { "material name = ${material.name}" }
    if (TextUtils.isEmpty(material.mime)) {
      material.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(material.extension)
    }
    // The whole file is read into memory on the subscribing thread. Observable.create turns an
    // exception thrown here into onError.
    val data = FileUtils2.readFileBytes(File(material.localFilePath)).blockingGet()
    material.resourceHash = ThriftHttpClients.computeHash(data)
    // Throws if the extension is still null at this point, and that exception also reaches the
    // subscriber as onError.
    val extension = material.extension!!
    // The extension is matched against the AudioType constant names, ignoring case.
    val isAudioType = MimeTypeUtils.AudioType.values().any {
      extension.equals(it.name, true)
    }
    if (isAudioType) {
      // A missing path or any failure while reading metadata gives null, and null becomes a length
      // of 0.
      val duration = (if (!TextUtils.isEmpty(material.localFilePath)) {
        val mmr2 = MediaMetadataRetriever()
        try {
          material.localFilePath?.let { path -> mmr2.setDataSource(path) }
          mmr2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } catch (e: Exception) {
          e.printStackTrace()
          null
        } finally {
          mmr2.release()
        }
      } else {
        null
      })?.toLong() ?: 0L
      // The metadata duration is in milliseconds, so 125400 becomes 125 seconds through integer
      // division.
      material.audioLength = duration / 1000
    }
    material.createTime = System.currentTimeMillis()
    material.updateTime = System.currentTimeMillis()
    // Copies updateTime rather than reading the clock again, so these two always match, while
    // createTime may differ by a millisecond.
    material.clientUpdateTime = material.updateTime
    material.status = Operation.CREATE.id
    material.dirty = 1.toBoolean()
    material.hasDirtyFile = true
    material.syncState = SyncState.UN_SYNC.id
    material.active = 1.toBoolean()
    material.accountId = AccountUtils.accountManager().account.userId.toString()
    // Emits the same mutated instance that was passed in.
    it.onNext(material)
    it.onComplete()
  }
}
