/*
 * Sends the unpublish request when the confirm button is pressed. It builds an auth request from
 * the account token, the note guid and confirm=false, targets the account service URL plus the
 * unpublish path, and routes the result to UnpublishCallback with the adapter.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.content.DialogInterface
import android.view.View
import com.evernote.share.ShareHelper
import com.evernote.util.AccountUtils
import com.obnevio.discoveryinxiang.model.NoteFeedsItem

class UnpublishConfirmListener(private val adapter: HomePageNoteListAdapter,private val noteFeedsItem: NoteFeedsItem,private val view: View): DialogInterface.OnClickListener{

  override fun onClick(dialog: DialogInterface?, dialogId: Int) {
    var accessToken = ""
    try {
      accessToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken()
    } catch (e:Exception){
      // the request is sent with an empty token
    }
    ShareHelper.createAuthRequest("auth", accessToken).apply {
      addParam("noteGuid",noteFeedsItem.noteGuid)
      addParam("confirm", false.toString())
      // This account lookup sits outside the try block, so an exception here is not caught and
      // propagates from onClick.
      url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() +
        "/third/discovery/client/restful/public/blog-note/unpublish")
      execute(UnpublishCallback(adapter))
    }
  }
}
