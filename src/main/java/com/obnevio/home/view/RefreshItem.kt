/*
 * Value holder for a position and a type, both zero by default, compared by both.
 */
package com.obnevio.home.view

data class RefreshItem(private val position: Int = 0, private val type: Int = 0)
