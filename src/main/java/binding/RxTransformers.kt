package binding

import com.evernote.sharing.NewSharingPresenter
import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Single
import io.reactivex.SingleTransformer

/**
 * Binds a request to the screen of a presenter: when the screen goes away (detachView) the request is
 * dropped and its result never reaches the handlers, which would draw on a screen that is gone.
 */
object RxTransformers {

    @JvmStatic
    fun <T : Any> bindSingle(presenter: NewSharingPresenter): SingleTransformer<T, T> {
        return SingleTransformer { upstream ->
            Single.create { emitter ->
                val request = upstream.subscribe({ emitter.onSuccess(it) }, { emitter.tryOnError(it) })
                emitter.setDisposable(request)
                presenter.disposeOnUnbind(request)
            }
        }
    }

    @JvmStatic
    fun bindCompletable(presenter: NewSharingPresenter): CompletableTransformer {
        return CompletableTransformer { upstream ->
            Completable.create { emitter ->
                val request = upstream.subscribe({ emitter.onComplete() }, { emitter.tryOnError(it) })
                emitter.setDisposable(request)
                presenter.disposeOnUnbind(request)
            }
        }
    }
}
