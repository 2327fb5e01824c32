/*
 * An empty interface that the MainThreadFinderImpl object implements and MainThreadGuard takes as
 * input.
 */
package com.evernote.android.arch.common

interface MainThreadFinder
