/*
 * Ends a clip session: the token is released before the session is finished, and the success flag
 * is ignored.
 */
package com.obnevio.clipper

internal class SessionCompletionHandler(
    private val controller: ClipSessionController,
    private val token: Int,
    private val session: ClipState
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        ClipSessionController.releaseToken(controller, token);
        ClipSessionController.finishSession(controller, session);
    }
}
