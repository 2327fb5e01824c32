package observers

/**
 * A party told when a stream it waits on is subscribed; [com.evernote.clipper.DispatchingConsumer]
 * tells each one of a set.
 */
interface Subscription {

    fun onSubscribe()
}
