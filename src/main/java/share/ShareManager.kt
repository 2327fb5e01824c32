package share

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.evernote.Evernote
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import app.share.ShareChannel
import app.share.ShareHandler
import app.share.WeChatShare
import app.share.WeiboShare

/**
 * Shares notes, cards and links to the social apps (WeChat, Moments, Weibo) through their SDKs,
 * a link to the clipboard, and anything else through the system's share sheet. Also makes the
 * digests and encodings the share and sub-app links carry.
 */
class ShareManager private constructor() {

    companion object {
        private val INSTANCE = ShareManager()

        @JvmStatic
        fun getInstance(): ShareManager = INSTANCE

        private const val WECHAT_PACKAGE = "com.tencent.mm"
        private const val WEIBO_PACKAGE = "com.sina.weibo"
    }

    /**
     * The handler of the last share, kept for the result its app's screen returns.
     */
    private var handler: ShareHandler? = null

    fun share(activity: Activity, channel: ShareChannel, shareInfo: ShareInfo) {
        val newHandler = when (channel) {
            ShareChannel.WECHAT -> WeChatShare(SendMessageToWX.Req.WXSceneSession)
            ShareChannel.WECHAT_FAVORITE -> WeChatShare(SendMessageToWX.Req.WXSceneFavorite)
            ShareChannel.MOMENTS -> WeChatShare(SendMessageToWX.Req.WXSceneTimeline)
            ShareChannel.WEIBO -> WeiboShare()
            ShareChannel.CopyLink -> {
                copyLink(activity, shareInfo)
                return
            }
            else -> {
                shareBySystem(activity, shareInfo)
                return
            }
        }
        handler?.release()
        handler = newHandler
        newHandler.activity = activity
        newHandler.registerApi()
        if (!newHandler.isAvailable) {
            ToastUtils.show(R.string.share_app_not_installed)
            return
        }
        newHandler.buildMessage(shareInfo)
        newHandler.sendRequest()
    }

    fun handleActivityResult(data: Intent?) {
        if (data != null) {
            handler?.onActivityResult(data)
        }
    }

    /**
     * Whether a social app to share to is installed.
     */
    fun isShareEnabled(): Boolean {
        val packageManager = Evernote.getAppContext().packageManager
        return isInstalled(packageManager, WECHAT_PACKAGE) || isInstalled(packageManager, WEIBO_PACKAGE)
    }

    fun md5(text: String): String = DisplayUtils.md5(text)

    /**
     * The token that signs a share request: the digest of the salted text the caller builds.
     */
    fun generateToken(text: String): String = DisplayUtils.md5(text)

    /**
     * The form in which a user id travels in the links of the sub-apps and scanners.
     */
    fun encode(userId: String): String = DisplayUtils.encode(userId)

    fun convertUserId(userId: String): String = encode(userId)

    private fun copyLink(activity: Activity, shareInfo: ShareInfo) {
        if (DisplayUtils.copyToClipboard(activity, shareInfo.targetUrl)) {
            ToastUtils.show(R.string.copy_url)
        } else {
            ToastUtils.show(R.string.operation_failed)
        }
    }

    private fun shareBySystem(activity: Activity, shareInfo: ShareInfo) {
        val text = listOfNotNull(shareInfo.title, shareInfo.summary, shareInfo.targetUrl)
                .filter { it.isNotEmpty() }
                .joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareInfo.title)
                .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, shareInfo.title))
    }

    private fun isInstalled(packageManager: PackageManager, packageName: String): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
