/*
 * Drives the focus change for one tab through RxJava. The Observable's subscribe step calls
 * MainTabView.subscribeFocusTab with the emitter, and that subscribe step runs on the io
 * scheduler. The G step gets a consumer that wraps UnlockAndLogFailureHandler. Each emitted
 * Drawable goes to TabDrawableSetter, errors go to a SwitchActionConsumer around
 * ThrowableSwallowHandler, and completion calls MainTabView.selectTab for the same index.
 */
package com.obnevio.main.view

import android.graphics.drawable.Drawable
import com.evernote.android.collect.TypedActionConsumer
import com.evernote.clipper.FragmentIndexConsumer
import com.evernote.task.ui.presenter.SwitchActionConsumer

class SetFocusTabRunnable(val tabView: MainTabView, val tabIndex: Int) : io.reactivex.functions.Action {
    override fun run() {
        io.reactivex.plugins.RxJavaPlugins.onAssembly(
            io.reactivex.internal.operators.observable.ObservableCreate(
                io.reactivex.ObservableOnSubscribe<Drawable> { emitter ->
                    MainTabView.subscribeFocusTab(this.tabView, this.tabIndex, emitter)
                }
            )
        )
            .G(TypedActionConsumer(UnlockAndLogFailureHandler(this.tabView), 8))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(
                FragmentIndexConsumer(MainTabView.TabDrawableSetter(this.tabView, this.tabIndex), 13),
                SwitchActionConsumer(MainTabView.ThrowableSwallowHandler, 13),
                io.reactivex.functions.Action { MainTabView.selectTab(this.tabView, this.tabIndex) },
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }
}
