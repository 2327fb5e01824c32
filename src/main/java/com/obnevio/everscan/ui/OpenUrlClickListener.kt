/*
 * Dialog button listener that reads a URL string from a shared Ref at click time, parses it and
 * opens it in WebActivity.
 */
package com.obnevio.everscan.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.evernote.ui.WebActivity
import kotlin.jvm.internal.Ref

internal class OpenUrlClickListener(
  private val urlRef: Ref.ObjectRef<*>,
  private val context: Context
) : DialogInterface.OnClickListener {

  override fun onClick(di: DialogInterface, i: Int) {
    // The element is read on each click, so later changes to the Ref take effect. A non-String
    // element throws ClassCastException.
    val uri = Uri.parse(urlRef.element as String)
    context.startActivity(
      WebActivity.createIntent(context, uri, null))
  }
}
