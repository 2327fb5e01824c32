/*
 * On creation, hands this activity's intent extras to Router to forward, with a PostRunnable for
 * this activity as the after-event action.
 */
package com.evernote.engine

import android.app.Activity
import android.os.Bundle
import com.xiaojinzi.component.impl.Router
import navigation.PostRunnable

class ProxyIntentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Router.with(this)
            .proxyBundle(intent.extras!!)
            .afterEventAction(PostRunnable(this))
            .forward()
    }
}
