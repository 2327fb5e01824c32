/*
 * Shows a placeholder label while the name field is empty and hides it once it has text. The
 * before and during change callbacks only log the text.
 */
package com.obnevio.everscan.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import logging3.Timber as Logger

class NameEditWatcher(
  private val placeholderView: TextView
) : TextWatcher {
  override fun afterTextChanged(s: Editable) {
    val text = s.toString()
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "[SCAN_PEN] - everscan afterTextChanged text = $text")
    }
    // This check runs after every edit, so clearing the field brings the placeholder back.
    if (TextUtils.isEmpty(text)) {
      placeholderView.visibility = View.VISIBLE
    } else {
      // GONE rather than INVISIBLE also removes the placeholder's layout space while text is
      // present.
      placeholderView.visibility = View.GONE
    }
  }

  override fun beforeTextChanged(
    s: CharSequence,
    start: Int,
    count: Int,
    after: Int
  ) {
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "[SCAN_PEN] - everscan beforeTextChanged s = $s")
    }
  }

  override fun onTextChanged(
    s: CharSequence,
    start: Int,
    before: Int,
    count: Int
  ) {
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "[SCAN_PEN] - everscan onTextChanged s = $s")
    }
  }
}
