package mvp

import net.grandcentrix.thirtyinch.TiPresenter
import net.grandcentrix.thirtyinch.TiView

/**
 * One presenter made of several that drive the same screen (a sharing page: the sharing presenter first,
 * then its companion): each member is created, gets the view, loses it and is destroyed together with the
 * group, in the order given; presenters[i] is the i-th.
 */
open class PresenterViewModel<V : TiView>(vararg presenters: TiPresenter<*>) : TiPresenter<V>() {

    val presenters: List<TiPresenter<*>> = presenters.toList()

    override fun onCreate() {
        presenters.forEach { it.create() }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onAttachView(view: V) {
        presenters.forEach { (it as TiPresenter<V>).attachView(view) }
    }

    override fun onDetachView() {
        presenters.forEach { it.detachView() }
    }

    override fun onDestroy() {
        presenters.forEach { it.destroy() }
    }
}
