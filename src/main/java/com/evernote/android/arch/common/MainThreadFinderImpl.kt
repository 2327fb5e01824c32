/*
 * A stateless singleton for the memberless MainThreadFinder interface, usable as MainThreadGuard's
 * constructor argument.
 */
package com.evernote.android.arch.common

object MainThreadFinderImpl : MainThreadFinder
