package com.obnevio.library.viewmodel

/**
 * Where a library list's load stands: showing items, loading, loaded with nothing to show, or
 * failed.
 */
enum class LoadState2 {
    NORMAL,
    LOADING,
    EMPTY,
    ERROR
}
