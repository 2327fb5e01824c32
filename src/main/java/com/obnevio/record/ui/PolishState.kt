/*
 * Result states of a polish operation, each carrying a message. Custom toString drops the State
 * suffix, so ErrorState2 prints as Error.
 */
package com.obnevio.record.ui

sealed class PolishState {
    data class LoadingState(val message: String) : PolishState() {
        override fun toString(): String = "Loading(message=$message)"
    }
    data class SuccessState(val message: String) : PolishState() {
        override fun toString(): String = "Success(message=$message)"
    }
    data class ErrorState2(val message: String) : PolishState() {
        override fun toString(): String = "Error(message=$message)"
    }
}
