package share.dialog

/**
 * Told by the note share dialog when its progress goes away and when the long-image share is
 * chosen.
 */
interface ShareListener {
    fun onProgressDismissed()
    fun onLongImageShare()
}
