/*
 * Process-wide mutable account id and session token; the clear methods reset each to empty.
 */
package sessionstore

object SessionHolder {
    var accountId: String = ""
    var sessionToken: String = ""

    fun clearSessionToken() {
        sessionToken = ""
    }

    fun clearAccountId() {
        accountId = ""
    }
}
