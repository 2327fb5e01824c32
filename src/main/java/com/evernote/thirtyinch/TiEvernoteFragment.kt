package com.evernote.thirtyinch

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import net.grandcentrix.thirtyinch.TiPresenter
import net.grandcentrix.thirtyinch.TiView

/**
 * An EvernoteFragment that owns the presenter made by createPresenter() (subclasses set what it reads
 * before super.onCreate): the presenter is created with the fragment, has the fragment as its view while
 * the fragment is started, and is destroyed with it. presenter is null until onCreate.
 */
abstract class TiEvernoteFragment<P : TiPresenter<V>, V : TiView> : EvernoteFragment() {

    var presenter: P? = null
        private set

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter().also { it.create() }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onStart() {
        super.onStart()
        presenter?.attachView(this as V)
    }

    override fun onStop() {
        presenter?.detachView()
        super.onStop()
    }

    override fun onDestroy() {
        presenter?.destroy()
        super.onDestroy()
    }
}
