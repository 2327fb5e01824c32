/*
 * Callback taking a Boolean that ignores it, hands the stored guid to successBlock, then dismisses
 * the progress dialog.
 */
package com.obnevio.ralverix.util

internal class GuidSuccessCallback(
    private val successBlock: (String) -> Unit
    , private val guid: String) : (Boolean?) -> Unit {
    override fun invoke(p1: Boolean?) {
        successBlock(guid)
        ProgressDialogHelper.dismissProgressDialog();
    }
}
