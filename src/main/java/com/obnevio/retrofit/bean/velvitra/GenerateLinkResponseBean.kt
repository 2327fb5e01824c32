/*
 * Link response: space id, key, timestamp and url, each starting empty.
 */
package com.obnevio.retrofit.bean.velvitra

class GenerateLinkResponseBean:CommonResponseBean() {
    var spaceId: String = ""
    var key: String = ""
    var timestamp: String = ""
    var url: String = ""
}
