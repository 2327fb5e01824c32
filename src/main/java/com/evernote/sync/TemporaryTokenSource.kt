package com.evernote.sync

import app.auth.rpc.UserStoreClient
import com.evernote.client.Account2
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit
import logging3.Timber as Logger

/**
 * Provides access to temporary session authentication tokens.
 *
 * The current token can be accessed from the [tokenObservable] stream.
 */
class TemporaryTokenSource(
    private val userStoreClient: UserStoreClient,
    private val account: Account2,
    ioScheduler: Scheduler) {

    /**
     * A relay that is signalled by [requestNewToken] and restarts token creation in the [tokenObservable] stream.
     */
    private val tokenRelay = BehaviorRelay.createDefault(true)

    /**
     * A [Observable] of the current token.
     *
     * A token is created right away and then every hour. The latest token is replayed to new subscribers.
     * The stream starts with the first subscriber.
     */
    val tokenObservable: Observable<String> =
        tokenRelay.switchMap {
            Observable.interval(1, 1, TimeUnit.HOURS, ioScheduler)
                // Emit once right away so a token is created without waiting an hour
                .startWith(-1L)
        }
            .map { userStoreClient.createSessionAuthenticationToken(account.accountInfo.authToken) }
            .doOnEach {
                // doOnEach also runs on completion and on error, so this line is logged when the
                // stream ends too.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "Generating new temporary authentication token")
                }
            }
            .doOnError {
                // An error ends the stream, so no more tokens are made; replay then gives later
                // subscribers the last token, if there was one, followed by the error.
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, it, "Failed to create temporary authentication token")
                }
            }
            // Replay the last emitted item to new subscribers
            .replay(1)
            // Connect when there is a subscriber
            .autoConnect()

    /**
     * Pushes a signal into [tokenRelay].
     */
    fun requestNewToken() = tokenRelay.accept(true)
}
