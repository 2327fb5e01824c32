/*
 * Maps any Throwable to a null UserProFiles, so a failed lookup reads as absent.
 */
package com.obnevio.peltelio.comment.data

import com.obnevio.peltelio.comment.data.entity.UserProFiles

internal object ErrorToNullProFiles : (Throwable) -> UserProFiles? {
    override fun invoke(p1: Throwable): UserProFiles? {
        return null
    }
}
