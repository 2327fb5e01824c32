package dialog

/**
 * A screen that exists only to show a dialog of [AlertDialogs]: cancelling the dialog closes it.
 */
interface DialogHost {

    fun finish()
}
