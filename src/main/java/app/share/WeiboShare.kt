/*
 * Turns a ShareInfo into a Weibo multi-part message and shares it through the Weibo SDK.
 * registerApi creates and registers api, buildMessage fills multiMessage, and sendRequest sends
 * it. The result reaches onComplete, onError or onCancel only after the host forwards its intent
 * to onActivityResult, and success is also broadcast on RxBus as a ShareBusBean.
 */
package app.share

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.evernote.Evernote
import com.evernote.share.model.ShareInfo
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.MultiImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.obnevio.R
import com.obnevio.rxbus.RxBus
import com.obnevio.share.bean.ShareBusBean
import java.io.File

class WeiboShare : ShareHandler(), WbShareCallback{
    private lateinit var multiMessage: WeiboMultiMessage
    private var api: IWBAPI? = null

    override fun buildMessage(shareInfo: ShareInfo) {
        multiMessage = WeiboMultiMessage()
        // Image shares carry the image object, an optional text object and, when a local path is
        // set, a one-entry multi-image list.
        if (shareInfo.isMsgTypeImg) {
            val imageObject = ImageObject()
            // The bitmap takes precedence over thumbnail bytes; with neither set the image object
            // stays empty.
            if (shareInfo.bmp != null) {
                imageObject.setImageData(shareInfo.bmp)
            } else if (shareInfo.thumbData != null) {
                imageObject.imageData = shareInfo.thumbData
            }
            multiMessage.imageObject = imageObject
            // Text is attached to image shares only when this is not an activity share, the
            // reverse of the webpage branch below.
            if (!shareInfo.isActivityShare) {
                val textObject = TextObject()
                if (!StringUtils2.isEmpty( shareInfo.summary)) {
                    textObject.text =  shareInfo.summary
                }
                multiMessage.textObject = textObject
            }
            if (!StringUtils2.isEmpty( shareInfo.imageLocalPath)) {
                val multiImageObject = MultiImageObject()
                val fileUris = ArrayList<Uri?>()
                val context = activity!!
                val localPath = shareInfo.imageLocalPath
                // On API 24 and above the path becomes a FileProvider content URI, or null if the
                // file is missing; older versions parse the path string directly. A null URI is
                // still added to the list.
                val uri: Uri? = if (Build.VERSION.SDK_INT >= 24) {
                    val file = File(localPath)
                    if (file.exists()) FileProvider.getUriForFile(context, "com.obnevio", file) else null
                } else {
                    Uri.parse(localPath)
                }
                fileUris.add(uri)
                multiImageObject.imageList = fileUris
                multiMessage.multiImageObject = multiImageObject
            }
        } else {
            val mediaObject = WebpageObject()
            // A new random UUID identifies the webpage object on every build.
            mediaObject.identify = Evernote.randomUuid()
            mediaObject.title =  shareInfo.title
            mediaObject.description =  shareInfo.summary
            mediaObject.actionUrl =  shareInfo.targetUrl
            if (shareInfo.thumbData == null) {
                mediaObject.thumbData = defaultThumb()
            } else {
                mediaObject.thumbData = shareInfo.thumbData
            }

            if (shareInfo.isActivityShare) {
                val textObject = TextObject()
                if (!StringUtils2.isEmpty( shareInfo.summary)) {
                    textObject.text =  shareInfo.summary
                }
                multiMessage.textObject = textObject
            }
            multiMessage.mediaObject = mediaObject
        }
    }

    override fun registerApi() {
        val authInfo = AuthInfo(
            activity,
            "YOUR_WEIBO_APP_KEY", "https://weibo.app.example/wb/authCallback.action", ""
        )
        api = WBAPIFactory.createWBAPI(activity)
        api!!.registerApp(activity, authInfo)
    }

    /**
     * api is dereferenced with !!, so reading this before registerApi throws a
     * NullPointerException.
     */
    override val isAvailable: Boolean
        get() = activity != null && api!!.isWBAppInstalled

    override fun onActivityResult(data: Intent) {
        // Passes the returned intent to the SDK with this object as callback, which is how the
        // three result methods below get called.
        api?.doResultIntent(data,this)
    }

    override fun sendRequest() {
        api?.shareMessage(activity, multiMessage, false)
    }

    override fun release() {}

    override fun onComplete() {
        val bean = ShareBusBean()
        bean.isShareSuccess = true
        RxBus.getDefault().post(bean)
        ToastUtils.show(R.string.share_success)
        // Besides the toast and bus event, a ProfileSharingActivity host is told the Weibo share
        // finished.
        if (activity is ProfileSharingActivity) {
            (activity as ProfileSharingActivity).onShareCompleted(ShareChannel.WEIBO)
        }
    }

    override fun onError(error: UiError) {
        ToastUtils.show(R.string.share_failed)
    }

    override fun onCancel() {
        ToastUtils.show(R.string.share_cancel)
    }

}
