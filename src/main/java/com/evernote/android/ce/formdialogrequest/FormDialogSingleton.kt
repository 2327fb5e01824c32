/*
 * Declares a singleton object with no members and no state.
 */
package com.evernote.android.ce.formdialogrequest

public object FormDialogSingleton
