package storage

import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * Where a drawing's files stand: the data Uri that an image reader opens, and the external storage
 * directory that the bitmap paths of a document are resolved under.
 */
open class StorageEnvironment(val dataUri: Uri?) {
    open fun getExternalStorageDirectory(): File = Environment.getExternalStorageDirectory()
}
