package applyjoin

/**
 * What the join-by-link flow (ApplyJoinController) asks of its screen: the loading views, the
 * dialogs for each answer of the server, and opening the joined note.
 */
interface ApplyJoinContract {

    fun hideProgress()

    fun hideLoadingView()

    fun finishActivity()

    fun openJoinedNote(guid: String?, shardId: String?)

    fun openNoteForRole(guid: String?, shardId: String?)

    fun requestPermission(guid: String?)

    fun showApplyPermissionDialog(guid: String?, channel: String?)

    fun showSendNotificationSuccess()

    fun showEnAccountDialog()

    fun showProgress()

    fun showNoPermissionDialog(guid: String?)

    fun showRequestFailedDialog()

    fun showLoginDialog()

    fun showUnableJoinDialog()

    fun onNewUrl(url: String?)
}
