/*
 * Declares a class with no members, state or behavior of its own.
 */
package com.obnevio.everscan.ui

class ScanUiEmptyHolder
