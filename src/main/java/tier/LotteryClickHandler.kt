/*
 * Handles a click by either opening a lottery URL, through an in-app deep link or a web screen, or
 * inserting a code block into the editor. The choice depends on cs, and every value other than 0
 * takes the code block branch.
 */
package tier

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import deeplink.DeepLinkHelper
import logging3.Timber as Logger

// cs selects which of the captured actions runs on click
class LotteryClickHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val cs: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (cs) {
            0 -> {
                val context = first as Context?
                val url = second as String
                val onClickListener = third as (() -> Unit)?

                if (context == null || url.isEmpty()) {
                    ToastUtils.show(R.string.url_invalid)
                    return
                }

                // Building the intent and launching it share one runCatching, so a failure in
                // either is logged instead of thrown, and the callback below still runs.
                runCatching {
                    val intent = if (DeepLinkHelper.isDeepLinkSupported(url)) {
                        DeepLinkHelper.getIntentForDeepLink(
                            AccountUtils.accountManager().account,
                            context,
                            url
                        );
                    } else {
                        WebActivity.createHeaderCookieIntent(context, Uri.parse(url), true, true)
                            .apply {
                                // NEW_TASK lets startActivity succeed when the context is not an
                                // Activity.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                    }
                    context?.startActivity(intent)
                }.onFailure { ex ->
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "TierLotteryManager goLottery() onFailure:::${ex.message}")
                    }
                }
                onClickListener?.invoke()
            }
            else -> {
                // Same order as the callout branch in ClickHandler: track, call block with null,
                // then insert.
                val trackDataCallback = first as (String) -> Unit; val block = second as (Any?) -> Unit; val dispatcher = third as CeCommandDispatcher
                trackDataCallback.invoke("insert_block_code")
                block.invoke(null)
                dispatcher.insertCodeBlock()
            }
        }
    }
}
