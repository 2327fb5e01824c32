package confirmation

/**
 * Asks the user to confirm an action; the answer goes to a [Callback] (TypedActionConsumer passes the
 * dialog's Boolean result on).
 */
object ConfirmationHelper {

    /** The answer of the user. */
    interface Callback {
        /** The user confirmed the action. */
        fun onConfirmed()

        /** The user declined or dismissed the confirmation. */
        fun onCancelled()
    }
}
