package actionevent

/**
 * Gets the marks (ms) the pen saved in the offline file being synced.
 */
interface FileIdActionEvent {
    fun onIds(fileIdList: ArrayList<Long>)
}
