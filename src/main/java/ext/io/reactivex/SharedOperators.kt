package ext.io.reactivex

import io.reactivex.Observable

/**
 * Shares one upstream subscription among all subscribers and hands the latest value to a
 * subscriber that comes late, so pipelines built from one source (combineLatest, withLatestFrom)
 * all see its current value.
 */
fun <T> Observable<T>.shared(): Observable<T> = replay(1).refCount()

/**
 * Shares one upstream subscription and replays the latest state to each new subscriber.
 */
fun <T> Observable<T>.shareLatest(): Observable<T> = replay(1).refCount()
