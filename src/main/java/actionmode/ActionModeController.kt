package actionmode

/**
 * The handle of a mode shown over a screen (a tutorial prompt, an action mode): the screen ends it with [finish].
 */
interface ActionModeController {

    /** Ends the mode and removes what it shows; with [animate] it fades out. */
    fun finish(animate: Boolean)
}
