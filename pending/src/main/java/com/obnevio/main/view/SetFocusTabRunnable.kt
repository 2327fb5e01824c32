package com.obnevio.main.view

import android.graphics.drawable.Drawable
import com.evernote.android.collect.TypedActionConsumer
import com.evernote.clipper.FragmentIndexConsumer
import com.evernote.task.ui.presenter.SwitchActionConsumer

class SetFocusTabRunnable(val tabView: MainTabView, val tabIndex: Int) : js.a_2 {
    override fun run() {
        // MainTabView.subscribeFocusTab produces the Drawables for this tab index.
        // UnlockAndLogFailureHandler releases the tab lock and logs any throwable passed to it.
        ps.a_2.j(
            io.reactivex.internal.operators.observable.l_2(
                fs.v_2<Drawable> { emitter ->
                    MainTabView.subscribeFocusTab(this.tabView, this.tabIndex, emitter)
                }
            )
        )
            .G(TypedActionConsumer(UnlockAndLogFailureHandler(this.tabView), 8))
            .G0(qs.a_2.c())
            .E0(
                FragmentIndexConsumer(MainTabView.TabDrawableSetter(this.tabView, this.tabIndex), 13),
                SwitchActionConsumer(MainTabView.ThrowableSwallowHandler, 13),
                js.a_2 { MainTabView.selectTab(this.tabView, this.tabIndex) },
                ls.a_2.e()
            )
    }
}
