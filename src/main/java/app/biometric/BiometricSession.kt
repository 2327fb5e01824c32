/*
 * Runs at most one biometric authentication at a time and exposes its outcome through a replaying
 * subject tied to a numeric session id. beginSession records the id and starts the authenticator,
 * resultFor returns the live subject and restarts it if it was torn down, and finishSession stops
 * it. All three share the id and both subjects under the object lock, so a mismatched id can
 * neither read nor end the current attempt.
 */
package app.biometric

import kotlin.Unit as UnitValue
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class BiometricSession(private val authenticator: BiometricAuthenticator) {
    private var timeoutSubject: PublishSubject<UnitValue>? = null
    private var resultSubject: BehaviorSubject<BiometricAuthenticator.AuthenticationResult>? = null
    private var sessionId: Long = 0L

    @Synchronized
    private fun startAuthentication() {
        // Both subjects exist only while an attempt runs, so calling this during a live attempt
        // reuses it instead of starting another.
        if (resultSubject == null || timeoutSubject == null) {
            resultSubject = BehaviorSubject.createDefault(IDLE_RESULT)
            timeoutSubject = PublishSubject.create()
            authenticator.authenticate()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose {
                    finishSession(sessionId)
                }
                .takeUntil(timeoutSubject!!)
                .subscribe(resultSubject!!)
        }
    }

    @Synchronized
    fun finishSession(sessionId: Long) {
        if (sessionId == this.sessionId) {
            if (resultSubject != null && timeoutSubject != null) {
                // Emitting ends the result stream through takeUntil, and clearing both subjects
                // lets the next resultFor start a fresh attempt.
                timeoutSubject?.onNext(UnitValue)
                timeoutSubject = null
                resultSubject = null
            }
        }
    }

    @Synchronized
    fun resultFor(sessionId: Long): BehaviorSubject<BiometricAuthenticator.AuthenticationResult> {
        if (sessionId != this.sessionId) {
            // A mismatched id gets a shared subject that nothing in this class ever emits to.
            return IDLE_SUBJECT
        } else {
            startAuthentication()
            return resultSubject!!
        }
    }

    @Synchronized
    fun beginSession(sessionId: Long) {
        this.sessionId = sessionId
        startAuthentication()
    }

    companion object {
        private val IDLE_SUBJECT = BehaviorSubject.create<BiometricAuthenticator.AuthenticationResult>()
        private val IDLE_RESULT: BiometricAuthenticator.AuthenticationResult =
            object : BiometricAuthenticator.AuthenticationResult {}

        @JvmStatic
        fun getIdleResult() = IDLE_RESULT
    }
}
