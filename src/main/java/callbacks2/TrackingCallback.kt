/*
 * Receives analytics calls for events, users, screens and errors, each as plain values.
 */
package callbacks2

interface TrackingCallback {
    fun trackEvent(category: String, action: Int, label: String)
    fun trackUser(userId: String, userType: String)
    fun trackScreen(screenName: String)
    fun trackError(error: String, description: String)
}
