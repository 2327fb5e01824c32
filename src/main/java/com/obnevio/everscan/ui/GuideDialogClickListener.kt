/*
 * On the dialog button, opens the URL in the shared reference with a WebActivity promo intent; the
 * URL is read at click time.
 */
package com.obnevio.everscan.ui

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import com.evernote.ui.WebActivity
import kotlin.jvm.internal.Ref

class GuideDialogClickListener(
  private val guideUrl: Ref.ObjectRef<String>,
  private val context: Context
) : DialogInterface.OnClickListener {

  override fun onClick(di: DialogInterface?, i: Int) {
    context.startActivity(
      WebActivity.createPromoIntent(
        context,
        Uri.parse(guideUrl.element),
        null
      )
    )
  }

}
