// Stand-in for the xiaojinzi Component router's com.xiaojinzi.component.impl.ModuleRouterImpl: a module's routes,
// filled in by the generated subclass's initMap.
package com.xiaojinzi.component.impl

import com.xiaojinzi.component.bean.RouterBean

abstract class ModuleRouterImpl {

    /** Address ("scheme:/path") -> route. */
    @JvmField
    val routerBeanMap: MutableMap<String, RouterBean> = LinkedHashMap()

    open fun initMap() {
        routerBeanMap.clear()
    }

    abstract fun getHost(): String
}
