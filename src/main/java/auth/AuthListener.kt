package auth

/**
 * An [AuthCallback] told in the clipper's terms: the sign-in the clip waited for was resolved (the
 * clip is tried again) or failed.
 */
interface AuthListener : AuthCallback {
    fun onAuthResolved()

    fun onAuthFailed()

    override fun onSuccess() = onAuthResolved()

    override fun onFailure() = onAuthFailed()
}
