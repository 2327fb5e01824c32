/*
 * Handles the unpublish response. Only code 200 shows the success toast and posts a RefreshList
 * carrying the adapter's current pageIndex. Any other code, or a failure, shows the network error
 * toast.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import com.obnevio.rxbus.RxBus as EventDispatcher
import com.evernote.util.ToastUtils
import com.obnevio.R
import app.net.callback.ResponseHandler as Callback

class UnpublishCallback(private val adapter: HomePageNoteListAdapter) : Callback() {

  override fun onSuccess(responseCode: Int, response: String) {
    when (responseCode) {
      200 -> {
        ToastUtils.show(R.string.unpublish_suc_toast)
        // 通知刷新列表
        EventDispatcher.getDefault().post(RefreshList(true,adapter.pageIndex))
      }
      else -> ToastUtils.show(R.string.network_error)
    }
  }

  override fun onFailure(responseCode: Int, errorMessage: String) {
    ToastUtils.show(R.string.network_error)
  }
}
