package share.dialog

/**
 * What the note share controller asks of the share dialog it works for: the note and its title,
 * whether sharing is on, and the progress shown while a share request runs.
 */
interface ShareDialogCallback {
    fun getNoteGuid(): String?
    fun getShareTitle(): String
    fun isShareEnabled(): Boolean
    fun getShareEnabledFlag(): Boolean
    fun showProcessing()
    fun dismissProgress()
}
