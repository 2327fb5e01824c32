package broadcast

/**
 * A clipper action as a note broadcaster: the content class it broadcasts for is its action, and
 * its protocol code is its version (ContentClass.getClipper hands these out with the other
 * broadcasters).
 */
abstract class BaseAction : Broadcaster() {

    abstract fun getAction(): ContentClass

    abstract fun getVersion(): Int

    override fun getTarget(): ContentClass = getAction()

    override fun getCode(): Int = getVersion()
}
