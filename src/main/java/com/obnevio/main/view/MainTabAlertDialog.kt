/*
 * AlertDialog subclass with a protected constructor and a THEME_NONE constant of 0.
 */
package com.obnevio.main.view

import android.app.AlertDialog

class MainTabAlertDialog protected constructor() : AlertDialog(null) {

    companion object {
        @JvmField
        val THEME_NONE: Int = 0

    }
}
