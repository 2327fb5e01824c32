package ext.io.reactivex

import fs.t_2

fun <S, T> t_2<S>.mapNotNull(block : (S) -> T?) : t_2<T>
{
	// One variable shared across items: the first lambda stores block's result, and the second
	// reads it back.
	var res: T? = null
	return this
		.M {
			val o = block(it)
			res = o
			o != null
		}.f0 {res!!}
}

/**
 * Shares one upstream subscription among subscribers and replays the latest value
 * to new ones (replay(1).refCount()).
 */
fun <T> t_2<T>.replayRefCount() : t_2<T>
{
	return u0(1).e1()
}
