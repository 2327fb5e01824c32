/*
 * Extension reporting a Material as complete unless its transferType is 0 or 2.
 */
package com.obnevio.everscan.bean

import com.obnevio.library.bean.Material

fun Material.translateComplete(): Boolean {
    return this.transferType != 0 && this.transferType != 2
}
