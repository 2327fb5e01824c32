package app.update

import android.net.Uri

/**
 * Auto Update Info.
 *
 * @param isUpdateFound  The 'true' to update was find, or not.
 * @param downloadUri    The Uri to download.
 */
data class AutoUpdateInfo(val isUpdateFound: Boolean, val downloadUri: Uri?)
