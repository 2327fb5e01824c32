package ext.io.reactivex

import io.reactivex.Observable

fun <S, T> Observable<S>.mapNotNull(block : (S) -> T?) : Observable<T>
{
	// One variable per subscription, shared across its items: the first lambda stores block's result, and the second
	// reads it back.
	return Observable.defer<T> {
		var res: T? = null
		this
			.filter {
				val o = block(it)
				res = o
				o != null
			}.map {res!!}
	}
}

/**
 * Shares one upstream subscription among subscribers and replays the latest value
 * to new ones (replay(1).refCount()).
 */
fun <T> Observable<T>.replayRefCount() : Observable<T>
{
	return replay(1).refCount()
}
