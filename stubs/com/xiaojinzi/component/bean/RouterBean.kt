// Stand-in for the xiaojinzi Component router's com.xiaojinzi.component.bean.RouterBean: one route, its description,
// how it builds its intent and the page interceptors that run first.
package com.xiaojinzi.component.bean

import com.xiaojinzi.component.support.CustomerIntentCall

class RouterBean {
    var desc: String? = null
    var customerIntentCall: CustomerIntentCall? = null
    var pageInterceptors: List<Any> = emptyList()
}
