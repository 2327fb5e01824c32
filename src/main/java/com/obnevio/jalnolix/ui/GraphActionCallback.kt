/*
 * Single-method callback with no arguments, usable as a Kotlin lambda.
 */
package com.obnevio.jalnolix.ui

fun interface GraphActionCallback {

    fun onAction()
}
