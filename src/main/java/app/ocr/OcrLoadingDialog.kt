/*
 * Builds a bottom-anchored, full-window loading dialog whose account badge, badge padding,
 * privilege message and spinner tint are each chosen in onCreate from login state, the super-VIP
 * flag and PaymentHelper.getAccountLevel(). Each of the four choices queries the account manager
 * again rather than sharing one computed tier, so they read the account state one after another.
 * The badge is loaded into iv_account through Glide, and the message is built from two string
 * resources and shown together with the bg view, or both are hidden.
 */
package app.ocr

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView


import app.helper.CommonUtils
import app.image.ServiceLevel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.paymentNew.PayTab.base.model.PaymentHelper
import com.evernote.util.AccountUtils
import com.obnevio.R

/**
 * Full-screen bottom dialog. Its icon, padding, message and progress tint all depend on login
 * state, AccountUtils.accountManager().account.accountInfo.isSuperVip() and the account level.
 */
class OcrLoadingDialog(private val activity: Activity) :
    Dialog(activity, R.style.PelteLioFontStyleBottomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, since every lookup resolves
        // against this content view.
        setContentView(R.layout.dialog_ocr_loading)
        window?.apply {
            // Gravity, animation and a transparent background are set on the window first; then
            // its layout params are widened to MATCH_PARENT in both directions and assigned back,
            // so the dialog fills the screen instead of wrapping its content.
            attributes = this.apply { setGravity(Gravity.BOTTOM); setWindowAnimations(R.style.DialogNoAnimation); setBackgroundDrawableResource(android.R.color.transparent) }.attributes?.also {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        // The icon is null when logged out, and also for levels other than PREMIUM and PRO when
        // AccountUtils.accountManager().account.accountInfo.isSuperVip() is false. A null icon hides the view.
        val accountId = if (AccountUtils.accountManager().isLoggedIn()) {
            when {
                // The super-VIP check runs before the level lookup, so a super-VIP account gets
                // this badge whatever its level is.
                AccountUtils.accountManager().account.accountInfo.isSuperVip() -> R.drawable.ic_aacount_super_vip
                else -> when (PaymentHelper.getAccountLevel()) {
                    ServiceLevel.PREMIUM -> R.drawable.ic_account_premium
                    ServiceLevel.PRO -> R.drawable.ic_account_pro
                    else -> null
                }
            }
        } else {
            null
        }
        if (accountId == null) {
            findViewById<ImageView>(R.id.iv_account).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_account).apply {
                // Placeholder and error both use the default drawable, the memory cache is
                // skipped, and DiskCacheStrategy.DATA keeps only the source data on disk.
                val options = RequestOptions().placeholder(R.drawable.vd_album_default)
                    .error(R.drawable.vd_album_default).dontTransform().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA)
                Glide.with(this@apply).load(accountId)
                    .apply(options)
                    .into(this)
            }
            // The padding is given in dp and converted to pixels for this activity; for example, a
            // non-super-VIP PREMIUM account gets 26dp, PRO gets 22dp and super-VIP gets 20dp.
            val padding = CommonUtils.dpToPx(
                activity, when {
                    AccountUtils.accountManager().isLoggedIn() -> {
                        if (AccountUtils.accountManager().account.accountInfo.isSuperVip()) {
                            20f
                        } else {
                            when (PaymentHelper.getAccountLevel()) {
                                ServiceLevel.PREMIUM -> 26f
                                ServiceLevel.PRO -> 22f
                                else -> 20f
                            }
                        }
                    }
                    else -> 20f
                }
            )
            findViewById<ImageView>(R.id.iv_account).setPadding(padding, padding, padding, padding)
            // Visibility is set explicitly in both branches, so the view shows the right state
            // whatever the layout's default is.
            findViewById<ImageView>(R.id.iv_account).visibility = View.VISIBLE
        }
        // Picks the tier name that goes inside the privilege message; a null result hides the
        // message and its background below.
        val strRes = when {
            AccountUtils.accountManager().isLoggedIn() -> {
                if (AccountUtils.accountManager().account.accountInfo.isSuperVip()) {
                    R.string.ocr_loading_svip_text
                } else {
                    when (PaymentHelper.getAccountLevel()) {
                        ServiceLevel.PREMIUM -> R.string.unpaid_order_premium_text
                        ServiceLevel.PRO -> R.string.unpaid_order_pro_text
                        else -> null
                    }
                }
            }
            else -> null
        }
        val desc = strRes?.let {
            // ocr_enjoy_privilege is used as a format pattern with the tier string as its
            // argument; for a PRO account, for example, unpaid_order_pro_text is placed into the
            // pattern.
            val format = context.getString(R.string.ocr_enjoy_privilege)
            String.format(format, context.getString(it))
        }

        // The message and its bg view are always hidden or shown together.
        if (desc == null) {
            findViewById<TextView>(R.id.tv_msg).visibility = View.GONE
            findViewById<View>(R.id.bg).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_msg).text = desc
            findViewById<TextView>(R.id.tv_msg).visibility = View.VISIBLE
            findViewById<View>(R.id.bg).visibility = View.VISIBLE
        }
        // PRO shares the AccountUtils.accountManager().account.accountInfo.isSuperVip() colour. Every other case, including logged out, gets the second
        // colour.
        findViewById<ProgressBar>(R.id.progress).indeterminateTintList =
            ColorStateList.valueOf(Color.parseColor(when {
                AccountUtils.accountManager().isLoggedIn() -> {
                    if (AccountUtils.accountManager().account.accountInfo.isSuperVip()){
                        "#FFF0DA"
                    }else {
                        // PREMIUM falls into else here, so it gets the same tint as a logged-out
                        // account even though it has its own badge and message.
                        when (PaymentHelper.getAccountLevel()) {
                            ServiceLevel.PRO -> "#FFF0DA"
                            else -> "#00B548"
                        }
                    }
                }
                else -> "#00B548"
            }))
    }
}
