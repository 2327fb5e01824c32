/*
 * Immutable result holder with session, user, token, error message and extra text, all nullable.
 */
package com.evernote.client

import app.image.User

data class InitSessionResult(
    val session: EvernoteSession?,
    val user:User?,
    val authToken: String? = null,
    val errMessage:String?,
    val extra:String?)
