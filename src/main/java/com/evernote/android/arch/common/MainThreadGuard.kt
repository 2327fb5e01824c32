/*
 * A class whose instances are built from a MainThreadFinder, such as the MainThreadFinderImpl
 * object.
 */
package com.evernote.android.arch.common

class MainThreadGuard(mainThreadFinder: MainThreadFinder)
