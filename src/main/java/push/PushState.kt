package push

/**
 * Marks that the app was reached from a push notification (set when a message notification is
 * built for the user).
 */
object PushState {
    @JvmField
    var fromPushNotification = false
}
