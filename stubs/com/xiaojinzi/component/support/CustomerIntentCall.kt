// Stand-in for the xiaojinzi Component router's com.xiaojinzi.component.support.CustomerIntentCall: builds the intent
// that a route opens (null: the route opens nothing).
package com.xiaojinzi.component.support

import android.content.Intent
import com.xiaojinzi.component.impl.RouterRequest

interface CustomerIntentCall {
    fun get(request: RouterRequest): Intent?
}
