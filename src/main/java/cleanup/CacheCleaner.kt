package cleanup

import com.evernote.Evernote
import java.io.File

/**
 * Startup cleaning of the app's cache directory: files that earlier runs left there for more than
 * a day are deleted (empty folders with them); the platform may drop the directory at any time,
 * so nothing kept there is needed later.
 */
object CacheCleaner {

    private const val MAX_AGE_MS = 24L * 60 * 60 * 1000

    @JvmStatic
    fun clean() {
        val dir = Evernote.getAppContext().cacheDir ?: return
        val oldest = System.currentTimeMillis() - MAX_AGE_MS
        dir.listFiles()?.forEach { deleteOld(it, oldest) }
    }

    private fun deleteOld(file: File, oldest: Long) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteOld(it, oldest) }
            if (file.list()?.isEmpty() == true) file.delete()
        } else if (file.lastModified() < oldest) {
            file.delete()
        }
    }
}
