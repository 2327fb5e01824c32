/*
 * Action whose run does nothing, so completion is ignored.
 */
package com.obnevio.ralverix.sync

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() {}
}
