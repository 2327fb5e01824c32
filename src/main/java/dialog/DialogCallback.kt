package dialog

/**
 * Told when the user cancels the loading dialog of [AlertDialogs.createLoadingDialog] while a
 * join request runs.
 */
interface DialogCallback {

    fun cancelJoin()
}
