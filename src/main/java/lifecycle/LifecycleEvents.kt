package lifecycle

import io.reactivex.Observable
import net.grandcentrix.thirtyinch.TiPresenter

/** A presenter's lifecycle as a stream. */
object LifecycleEvents {

    /**
     * The states the presenter enters from the subscription on, each once its lifecycle method has run
     * (VIEW_ATTACHED after onAttachView, ...); completes when the presenter is destroyed.
     */
    @JvmStatic
    fun of(presenter: TiPresenter<*>): Observable<TiPresenter.State> = Observable.create { emitter ->
        val removeObserver = presenter.addLifecycleObserver { state, hasLifecycleMethodBeenCalled ->
            if (hasLifecycleMethodBeenCalled) {
                emitter.onNext(state)
                if (state == TiPresenter.State.DESTROYED) {
                    emitter.onComplete()
                }
            }
        }
        emitter.setCancellable { removeObserver.run() }
    }
}
