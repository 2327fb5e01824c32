/*
 * Single-method callback that hands a PageDrawView back to its caller.
 */
package com.obnevio.ralverix.sync

import com.obnevio.ralverix.notebook.PageDrawView

interface PageDrawViewCallback {
    fun onDrawView(page: PageDrawView)
}
