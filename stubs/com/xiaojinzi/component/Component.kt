// Stand-in for the xiaojinzi Component router's com.xiaojinzi.component.Component: holds the configuration and the
// registered module routers (their address -> RouterBean maps).
package com.xiaojinzi.component

import android.util.Log
import com.xiaojinzi.component.bean.RouterBean
import com.xiaojinzi.component.impl.ModuleRouterImpl

object Component {

    /** The app's module names; module "X" has its routes generated as com.xiaojinzi.component.impl.XRouterGenerated. */
    private val MODULES = listOf("App")

    private var config: Config? = null
    var isDebug = false
        private set
    private val modules = mutableListOf<ModuleRouterImpl>()
    private var routesLoaded = false

    @JvmStatic
    fun init(isDebug: Boolean, config: Config) {
        this.isDebug = isDebug
        this.config = config
        if (config.autoRegisterModule) {
            for (name in MODULES) {
                register(Class.forName("com.xiaojinzi.component.impl.${name}RouterGenerated")
                    .getDeclaredConstructor().newInstance() as ModuleRouterImpl)
            }
        }
    }

    @JvmStatic
    fun register(module: ModuleRouterImpl) {
        modules.add(module)
        if (config?.optimizeInit != true) module.initMap()
    }

    /** Throws when the router has not been initialised. */
    @JvmStatic
    fun check() {
        checkNotNull(config) { "Component.init has not been called" }
    }

    @JvmStatic
    fun getConfig(): Config = checkNotNull(config) { "Component.init has not been called" }

    /** The route registered for an address ("scheme:/path"), or null. */
    @JvmStatic
    fun findRoute(address: String): RouterBean? {
        if (!routesLoaded && config?.optimizeInit == true) {
            modules.forEach { it.initMap() }
        }
        routesLoaded = true
        for (module in modules) {
            module.routerBeanMap[address]?.let { return it }
        }
        if (isDebug) Log.d("Component", "no route for $address")
        return null
    }
}
