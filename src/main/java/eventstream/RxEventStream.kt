package eventstream

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * An app-wide stream of events: [send] hands an event to every current subscriber of
 * [toObservable] for its type. Nothing is kept for later subscribers.
 */
class RxEventStream private constructor() {

    private val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) {
        subject.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> = subject.ofType(eventType)

    companion object {
        private val INSTANCE = RxEventStream()

        @JvmStatic
        fun getInstance(): RxEventStream = INSTANCE
    }
}
