/*
 * Responds to a tap on a row's unpublish button by showing a dialog. Notes whose channel is
 * DISCOVERY_APP get a tip with one button that closes the swipe row. All other notes get a confirm
 * dialog: confirm starts the request through UnpublishConfirmListener, and cancel hands the swipe
 * view to DialogClickHandler.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.text.TextUtils
import android.view.View
import com.evernote.ui.DialogClickHandler
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.ui.SwipeView

class UnpublishClickListener(private val noteFeedsItem: NoteFeedsItem, private val view: View,private val swipeView:
SwipeView,private val adapter:
                             HomePageNoteListAdapter) : View.OnClickListener {
  override fun onClick(v: View?) {
    // notes from the DISCOVERY_APP channel only get a tip instead of the confirm dialog
    if(!TextUtils.isEmpty(noteFeedsItem.channel)&& "DISCOVERY_APP"==noteFeedsItem.channel){
      // The dialog uses the stored unpublish button's context, not the tapped view passed in.
      ENAlertDialogBuilder(view.context).setMessage(R.string.un_publish_evehub_app_tip).setNegativeButton(R.string.got_it,SwipeDismissListener(swipeView)).create().show()
    } else {
      ENAlertDialogBuilder(view.context).setMessage(R.string.unpublish_confirm_dialog_title).setPositiveButton(R.string.confirm,UnpublishConfirmListener(adapter,noteFeedsItem,view)).setNegativeButton(R.string.cancel,DialogClickHandler(swipeView,1)).create().show()
    }
  }
}
