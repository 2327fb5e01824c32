/*
 * Batches page guids, launches or shares a WeChat mini program, shows and dismisses the scan
 * detail fragment's sync and network dialogs, opens purchase pages, turns a coupon's couponPresent
 * into a displayed amount, and classifies pen dots. The dialog helpers keep their state on the
 * ScanDetailFragment: showSyncProgressDialog stores its dialog in fragment.progressDialog, and
 * dismissProgressDialog closes that same instance. Both WeChat helpers check that WeChat is
 * installed before building a request, and show a toast instead when it is not.
 */
package com.obnevio.coupon.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.DialogFactory
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.midera.tqlpencomm.bean.PenDot as a_2
import com.obnevio.R
import com.obnevio.coupon.viewmodel.ToolCashierVM
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.NotebookBindingManager
import com.obnevio.ralverix.util.PageManager
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.wxapi.WechatApiHolder
import logging3.Timber as Logger
import java.text.DecimalFormat

/**
 * Splits the pages' guids into consecutive lists of at most batchSize, keeping input order; an
 * empty list or a batchSize of zero or less yields an empty result.
 */
fun splitPageGuidBatches(list: List<RalveRixNoteBookPageBean>, batchSize: Int): ArrayList<List<String>> {
    val subBatches = ArrayList<List<String>>()
    if (list.isNotEmpty() && batchSize > 0) {
        // A list that fits in one batch becomes a single list of all its guids.
        if (list.size <= batchSize) {
            subBatches.add(list.map {
                it.pageGuid
            } as MutableList<String>)
        } else {
            // Ceiling division: 7 pages with batchSize 3 gives 7 / 3 = 2, plus 1 for the
            // remainder, so 3 batches.
            val numberOfBatches = if (list.size % batchSize == 0) {
                (list.size / batchSize)
            } else {
                (list.size / batchSize) + 1
            }

            for (i in 0 until numberOfBatches) {
                // Every batch but the last is full, and the last ends at list.size, so 7 pages
                // with size 3 give batches covering indices 0-2, 3-5 and 6.
                if (i < numberOfBatches - 1) {
                    subBatches.add(list.subList(i * batchSize, (i + 1) * batchSize)
                            .map {
                                it.pageGuid
                            } as MutableList<String>)
                } else {
                    subBatches.add(list.subList(i * batchSize, list.size)
                            .map {
                                it.pageGuid
                            } as MutableList<String>)
                }
            }
        }
    }
    return subBatches
}

/**
 * Opens the mini program page at path in WeChat; does nothing for a null context, and shows a
 * toast without sending anything when WeChat is not installed.
 */
fun launchMiniProgram(context: Context?, path: String) {
    if (context == null) return
    context.let {
        if (!WechatApiHolder.isWxInstalled(WechatApiHolder.getApi(), context)) {
            Toast.makeText(context, R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG).show()
            return
        }
    }
    val req = WXLaunchMiniProgram.Req().apply {
        userName = "<MINI_PROGRAM_ID>"
        this.path = path
        miniprogramType = if (buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
            0
        } else {
            2// 小程序预览版
        }
    }
    WechatApiHolder.getApi().sendReq(req)
}

/**
 * Shows a non-cancelable sync progress dialog only while the device reports a TCP connection, and
 * skips it when one is already showing so repeated calls do not stack dialogs.
 */
fun showSyncProgressDialog(fragment: ScanDetailFragment) {
    if (!fragment.deviceInfo.tcpConnected) {
        return
    }

    if (fragment.progressDialog?.isShowing == true) {
        return
    }
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "[SCAN_PEN] - build progress dialog")
    }
    val view = LayoutInflater.from(fragment.mActivity).inflate(R.layout.everscan_sync_progress_dialog, null, false)
    // Kept on the fragment so dismissProgressDialog can find and close this same instance;
    // setCancelable(false) means back presses do not close it.
    fragment.progressDialog = DialogFactory.createPaddedEnAlertDialogBuilder(fragment.context)
            .setView(view)
            .setCancelable(false)
            .create()
    fragment.progressDialog?.show()
}

/**
 * Opens the shop page for the connected device in a WebActivity, reading the URL from remote
 * config with a built-in fallback; Pro and Pro Plus devices get the pro page, and only the other
 * branch logs the URL and sends a tracking event.
 */
fun ScanDetailFragment.openPurchasePage(view: View) {
    if (deviceInfo.everScanType.isProOrProPlus()) {
        val proPurchaseUrl = app.config2.ConfigManager.getInstance().getValue("scan_pen_pro_purchase_url", "https://shop.example/goods/scan-pen-pro") as String
        startActivity(WebActivity.createPromoIntent(requireContext(), Uri.parse(proPurchaseUrl), null))
    } else {
        val purchaseUrl = app.config2.ConfigManager.getInstance().getValue("everscan_android_purchase_url", "https://shop.example/goods/everscan") as String
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan purchaseUrl = $purchaseUrl")
        }
        startActivity(WebActivity.createPromoIntent(requireContext(), Uri.parse(purchaseUrl), null))
        Tracker.trackEvent("EverSCAN", "initial_page", "purchase", null)
    }

}

/**
 * Does nothing when no dialog was created or it is already hidden.
 */
fun dismissProgressDialog(fragment: ScanDetailFragment) {
    if (fragment.progressDialog?.isShowing == true) {
        fragment.progressDialog?.dismiss()
    }
}

/**
 * Reads a boolean from the ever_pen_prefer file under a key prefixed with the current user's id,
 * so each account has its own setting.
 */
fun isRalveRixPreferred(): Boolean {
    return AppPreferences.getBooleanFromFile("ever_pen_prefer",
        "ever_board_command_switch".prefixWithAccount(), true)
}

/**
 * Returns the selected coupon's couponPresent divided by 100, e.g. 1250 gives 12.5; a missing view
 * model or coupon, or a value of zero or less, gives 0.
 */
fun getCouponAmount(vm: ToolCashierVM?): Float {
    val rowValue = vm?.usedCoupon?.value?.couponPresent ?: 0
    return when {
        rowValue <= 0 -> 0f
        else -> (rowValue.toFloat() / 100f).also {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "getCouponAmountWithYuan value=${it}")
            }
        }
    }
}

/**
 * Prefixes the receiver with the current account's user id and an underscore, e.g. "key" becomes
 * "<userId>_key".
 */
fun String.prefixWithAccount() = "${AccountUtils.accountManager().account.userId}_$this"
/**
 * With an input page guid, returns PageManager's last or current page guid depending on
 * currentPageIsLastPage; otherwise falls back to the dot's numeric PageID as text.
 */
fun getPageLabel(bean: a_2, hasInputPageGuid: Boolean, currentPageIsLastPage: Boolean): String {
    return if (hasInputPageGuid) {
        if (currentPageIsLastPage) {
            PageManager.getLastPageGuid()
        } else {
            PageManager.getCurPageGuid()
        }
    } else {
        "${bean.PageID}"
    }
}

/**
 * A dot counts as an EverBoard dot when its book id matches either EverBoard book type;
 * NotebookBindingManager is asked only when neither matches.
 */
fun isEverBoardBook(dot: a_2): Boolean {
    return dot.BookID == BookType.EVER_BOARD.bookId ||
            dot.BookID == BookType.EVER_BOARD_PRO.bookId ||
            NotebookBindingManager.isEverBoardDot(dot)
}

/**
 * Shows the discount line only when a coupon with a positive couponPresent is selected, and hides
 * the view otherwise; nothing happens when activity or view is null.
 */
fun bindDiscountText(activity: EvernoteFragmentActivity?, vm: ToolCashierVM?, view: TextView?) {
    activity?.let {
        view?.let {
            val rowValue = vm?.usedCoupon?.value?.couponPresent ?: 0
            if (rowValue <= 0) {
                view.visibility = View.GONE
                // Exits only the inner let, leaving the view hidden.
                return@let
            }
            // Formatted with two decimals, so 1250 becomes "12.50", which is inserted into the
            // has_been_discounted string.
            val couponValue = rowValue / 100f
            val countdown = String.format(activity.getString(R.string.has_been_discounted),
                DecimalFormat("0.00").format(couponValue))

            view.text = countdown
            view.visibility = View.VISIBLE
        }
    }
}

/**
 * Sends the mini program page at path as a WeChat chat message with the given title and thumbnail;
 * any exception is caught and printed, so the caller gets no signal of failure.
 */
fun Context.shareMiniProgram(path: String, title: String, thumbData: ByteArray?) {
    try {
        if (!WechatApiHolder.isWxInstalled(WechatApiHolder.getApi(), this)) {
            Toast.makeText(this, R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG).show()
            return
        }

        //WXMiniProgramObject表示小程序消息
        val miniProgramObj = WXMiniProgramObject().apply {
            //兼容低版本用的，不支持小程序的版
            // 本，会打开下面这个链接，如果不需要可以随便填
            webpageUrl = "https://www.notes.example"
            miniprogramType = if (buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
                0//正式
            } else {
                2//预览
            }
            userName = "<MINI_PROGRAM_ID>"//小程序原始id
            this.path = path//小程序页面路径
        }

        //用WXMiniProgramObject对象初始化一个WXMediaMessage对象，title：标题，description：描述，thumbData：缩略图
        val msg = WXMediaMessage(miniProgramObj).apply {
            // An empty title falls back to the app name, and the description repeats whichever
            // title was chosen.
            this.title = if (title.isEmpty()) {
                getString(R.string.app_name)
            } else {
                title
            }
            description = this.title
            this.thumbData = thumbData// 使用传入的字节数组
        }

        //构造一个Req
        val req = SendMessageToWX.Req().apply {
            transaction = "notes_wechat_mini_program_share_transaction"
            message = msg
            scene = SendMessageToWX.Req.WXSceneSession  //目前支持会话
        }
        WechatApiHolder.getApi().sendReq(req)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Offers to open Wi-Fi settings; both buttons dismiss the dialog first, and the dialog is
 * cancelable, so it can also be closed without choosing either.
 */
fun showEnableNetDialog(fragment: ScanDetailFragment) {
    val view = LayoutInflater.from(fragment.mActivity).inflate(R.layout.everscan_enable_net_dialog, null, false)
    val dialog = ENAlertDialogBuilder(fragment.mActivity)
            .setView(view)
            .setCancelable(true)
            .create()
    view.findViewById<TextView>(R.id.everscan_open_net_tv).setOnClickListener {
        dialog.dismiss()
        fragment.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }
    view.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * Logs the label, then sends it as the label of a task homepage tracking event.
 */
fun trackTaskHomeClick(eventLabel: String) {
    if (Logger.isLoggable(3, null)) {
        Logger.log(3, null, null, "trackTaskHomeClick eventLabel:$eventLabel")
    }
    Tracker.trackEvent("task", "task_homepage", eventLabel, null)
}
