package com.evernote.android.ui.pinlock.biometrics

import com.evernote.ui.workspace.detail.WorkspaceDetailState

// Adapts one of several Kotlin functions, chosen by index, to an Rx function and casts its result.
class SwitchFunction(val function: (Any?) -> Any?, val index: Int) : io.reactivex.functions.Function<Any?, Any?> {

    override fun apply(o: Any?): Any? {
        // The index chooses only the cast. Null passes every branch, and an index outside 0 to 3
        // casts to Boolean, so any other result type throws ClassCastException.
        return when (index) {
            0 -> function.invoke(o) as BiometricAuthenticator.AuthenticationResult?
            1 -> function.invoke(o) as WorkspaceDetailState.Command.OpenItem?
            2 -> function.invoke(o) as io.reactivex.SingleSource<*>?
            3 -> function.invoke(o) as io.reactivex.ObservableSource<*>?
            else -> function.invoke(o) as Boolean?
        }
    }
}
