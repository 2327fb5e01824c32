package com.obnevio.peltelio.note

import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.obnevio.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lanlevel.MediaHelper.Companion.logError
import app.lanlevel.MediaHelper.Companion.logErrorIgnoringCause

/**
 * Callback for saving audio files.
 *
 * This callback handles the asynchronous processing of audio file saving and sharing,
 * including file copying, URI generation, and share intent creation.
 *
 * Key features:
 * - File validation: Checks if the source audio file exists and handles errors
 * - Cache directory management: Uses external cache directory with fallback to internal
 * - File sharing: Generates a URI with read permission using FileProvider
 * - Asynchronous processing: Uses coroutines for IO operations on background thread
 * - User feedback: Shows a toast on failure
 */
internal class SaveAudioCallback(private val fragment: AIMediaNoteFragment) : (Boolean, File?) -> Unit {
  override fun invoke(success: Boolean, audioFile: File?) {
    // A failed or null result shares nothing and shows only a toast.
    if (!success || audioFile == null) {
      Toast.makeText(
        fragment.requireActivity(),
        R.string.share_failed,
        Toast.LENGTH_SHORT
      ).show()
      return
    }
    // A missing source file is also logged, unlike a plain failed result.
    if (!audioFile.exists()) {
      Toast.makeText(
        fragment.requireActivity(),
        R.string.share_failed,
        Toast.LENGTH_SHORT
      ).show()
      logErrorIgnoringCause("saveAudio error file not exist")
      return
    }
    // Runs in the fragment's lifecycleScope, so leaving the fragment cancels the copy and share.
    fragment.lifecycleScope.launch(Dispatchers.IO) {
      runCatching {
        // Uses internal cache when external storage is unavailable and externalCacheDir is null.
        val cacheDir = fragment.requireContext().externalCacheDir
          ?: fragment.requireContext().cacheDir
        // Named after the note title, so sharing the same title again overwrites the earlier copy.
        val fileName = "${fragment.getNoteTitle()}.mp3"
        val newCacheFile = File(cacheDir, fileName)
        audioFile.inputStream().use { input ->
          newCacheFile.outputStream().use { output ->
            input.copyTo(output)
          }
        }
        val shardFileUri =
          FileProvider.getUriForFile(fragment.requireContext(), "com.obnevio", newCacheFile)
        val mp3Intent = Intent(Intent.ACTION_SEND).apply {
          type = "audio/mp3"
          putExtra(Intent.EXTRA_STREAM, shardFileUri)
          // Lets the receiving app read the content URI without storage permission.
          addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        fragment.startActivity(Intent.createChooser(mp3Intent, fragment.getNoteTitle()))
      }.onFailure {
        // The block runs on IO, but a toast must be shown on the main thread.
        withContext(Dispatchers.Main) {
          Toast.makeText(
            fragment.requireActivity(),
            R.string.share_failed,
            Toast.LENGTH_SHORT
          ).apply { show() }
        }
        logError("saveAudio error", it)
      }
    }

  }
}
