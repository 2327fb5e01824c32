// Stand-in for the xiaojinzi Component router's com.xiaojinzi.component.impl.Router: opens the route of an address.
// A proxy bundle carries the address under Router.KEY_PROXY_URL; its query parameters and the bundle's other extras
// become the request's parameters.
package com.xiaojinzi.component.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.xiaojinzi.component.Component

object Router {

    const val KEY_PROXY_URL = "componentProxyUrl"

    private var lastAddress: String? = null
    private var lastTime = 0L

    @JvmStatic
    fun with(context: Context) = Navigator(context)

    class Navigator internal constructor(private val context: Context) {
        private var bundle = Bundle()
        private var url: String? = null
        private var afterEvent: Runnable? = null

        /** Takes the address and parameters that a proxy intent carried. */
        fun proxyBundle(proxy: Bundle) = apply {
            url = proxy.getString(KEY_PROXY_URL)
            bundle = Bundle(proxy).apply { remove(KEY_PROXY_URL) }
        }

        /** Runs once the route has been handled, whether or not it opened anything. */
        fun afterEventAction(action: Runnable) = apply { afterEvent = action }

        fun forward() {
            try {
                val target = url?.let { Uri.parse(it) }
                if (target == null) {
                    Log.w("Router", "no address to route")
                    return
                }
                val address = "${target.scheme}:${target.path}"
                val config = Component.getConfig()
                val now = SystemClock.uptimeMillis()
                if (config.useRouteRepeatCheck && address == lastAddress && now - lastTime < config.routeRepeatCheckDuration) {
                    Log.w("Router", "$address asked again within ${config.routeRepeatCheckDuration} ms: dropped")
                    return
                }
                lastAddress = address
                lastTime = now
                if (config.tipWhenUseApplication && context !is Activity) {
                    Log.i("Router", "$address is routed from a non-activity context")
                }
                for (name in target.queryParameterNames) {
                    bundle.putString(name, target.getQueryParameter(name))
                }
                val route = Component.findRoute(address)
                if (route == null) {
                    Log.w("Router", "no route for $address")
                    return
                }
                val intent = route.customerIntentCall?.get(RouterRequest(context, target, bundle)) ?: return
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } finally {
                afterEvent?.run()
            }
        }
    }
}
