// Stand-in for the xiaojinzi Component router's com.xiaojinzi.component.Config: the router's settings.
package com.xiaojinzi.component

import android.app.Application

class Config private constructor(
    val application: Application,
    val useRouteRepeatCheck: Boolean,
    val routeRepeatCheckDuration: Long,
    val tipWhenUseApplication: Boolean,
    val optimizeInit: Boolean,
    val autoRegisterModule: Boolean
) {
    class Builder internal constructor(private val application: Application) {
        private var useRouteRepeatCheck = false
        private var routeRepeatCheckDuration = 0L
        private var tipWhenUseApplication = false
        private var optimizeInit = false
        private var autoRegisterModule = false

        /** Drops a route to the same address asked again within [routeRepeatCheckDuration] ms. */
        fun useRouteRepeatCheckInterceptor(use: Boolean) = apply { useRouteRepeatCheck = use }

        fun routeRepeatCheckDuration(millis: Long) = apply { routeRepeatCheckDuration = millis }

        /** Logs a tip when a route starts from the application context rather than an activity. */
        fun tipWhenUseApplication(tip: Boolean) = apply { tipWhenUseApplication = tip }

        /** Registers the modules' routes only when a route is first asked for. */
        fun optimizeInit(optimize: Boolean) = apply { optimizeInit = optimize }

        /** Registers the app's generated module routers at init. */
        fun autoRegisterModule(auto: Boolean) = apply { autoRegisterModule = auto }

        fun build() = Config(application, useRouteRepeatCheck, routeRepeatCheckDuration, tipWhenUseApplication,
            optimizeInit, autoRegisterModule)
    }

    companion object {
        @JvmStatic
        fun with(application: Application) = Builder(application)
    }
}
