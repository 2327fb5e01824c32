/*
 * Turns a ShareInfo into one WeChat SDK send request and hands it to the registered API.
 * registerApi must run first, since the image branch and isAvailable read api. buildMessage must
 * then run before sendRequest, because request is lateinit and is rebuilt on each call. The
 * message kind follows the ShareInfo flags in order: common link, image, file; any other kind
 * leaves the message null.
 */
package app.share

import com.evernote.util.StringUtils2
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.evernote.share.model.ShareInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.obnevio.wxapi.WechatApiHolder
import java.io.File

/**
 * scene is the WeChat target copied into the request; only the timeline value changes how a common
 * link is packaged.
 */
class WeChatShare(private var scene: Int) : ShareHandler() {
    private var api: IWXAPI? = null

    private lateinit var request: SendMessageToWX.Req

    override fun buildMessage(shareInfo: ShareInfo) {
        request = SendMessageToWX.Req()
        val msg: WXMediaMessage?
        when {
            shareInfo.isMsgTypeCommon -> {
                val webpage: WXMediaMessage.IMediaObject
                // A mini-program card is used only outside the timeline scene and only when
                // ShareInfo asks for it; every other common share becomes a plain webpage object.
                if (scene != SendMessageToWX.Req.WXSceneTimeline && shareInfo.isDisplayMiniAppOnWxMsg) {
                    val wxMiniProgramObject = WXMiniProgramObject()
                    wxMiniProgramObject.webpageUrl = shareInfo.targetUrl
                    wxMiniProgramObject.miniprogramType = shareInfo.wxMiniAppType
                    wxMiniProgramObject.userName = shareInfo.wxMiniAppId
                    wxMiniProgramObject.path = shareInfo.wxMiniAppPath
                    webpage = wxMiniProgramObject
                    msg = WXMediaMessage(webpage)
                    request.transaction = "yxbj_wechat_mini_program_share_transaction"
                } else {
                    val wxWebpageObject = WXWebpageObject()
                    wxWebpageObject.webpageUrl = shareInfo.targetUrl
                    webpage = wxWebpageObject
                    msg = WXMediaMessage(webpage)
                    request.transaction = "yxbj_wechat_share_transaction"
                }
                msg.title =  shareInfo.title
                msg.description =  shareInfo.summary
                // Missing thumbnail bytes fall back to defaultThumb from the base handler.
                if (shareInfo.thumbData == null) {
                    msg.thumbData = defaultThumb()
                } else {
                    msg.thumbData = shareInfo.thumbData
                }
            }
            shareInfo.isMsgTypeImg -> {
                msg = WXMediaMessage()
                val image = WXImageObject()
                // Image sources are tried in order: raw bytes, then the image path, then the local
                // file path; if all are empty the image object carries no source.
                if (shareInfo.thumbData != null) {
                    image.imageData = shareInfo.thumbData
                } else if (!TextUtils.isEmpty(shareInfo.image)) {
                    image.imagePath = shareInfo.image
                } else if (!com.evernote.util.StringUtils2.isEmpty(shareInfo.imageLocalPath)) {
                    // activity and api are forced non-null here, so this branch needs an attached
                    // activity and a prior registerApi call.
                    val context: Context = activity!!
                    val wxApi = api!!
                    val localPath = shareInfo.imageLocalPath
                    var imagePath: String? = localPath
                    // Newer WeChat versions on Android 7+ need a content URI instead of a file path
                    if (wxApi.wxAppSupportAPI >= 0x27000D00 && Build.VERSION.SDK_INT >= 24) {
                        var contentPath: String? = null
                        val file = File(localPath)
                        // When the file is missing contentPath stays null, so imagePath ends up
                        // null rather than the plain path.
                        if (file.exists()) {
                            val contentUri: Uri = FileProvider.getUriForFile(context, "com.obnevio", file)
                            // Read access is granted to the WeChat package so it can open the
                            // FileProvider URI.
                            context.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            contentPath = contentUri.toString()
                        }
                        imagePath = contentPath
                    }
                    image.imagePath = imagePath
                }
                msg.mediaObject = image
                request.transaction = "yxbj_wechat_share_transaction"
            }
            shareInfo.isMsgTypeFile -> {
                msg = WXMediaMessage()
                val wxFile = WXFileObject()
               shareInfo.uri?.let {
                    wxFile.filePath = it.toString()
                }
                msg.mediaObject = wxFile
                // The title is the last segment of the URI path, for example report.pdf for a path
                // ending in /docs/report.pdf.
                shareInfo.uri?.path?.let { msg.title = File(it).name }
                request.transaction = "yxbj_wechat_share_transaction"
            }
            else -> msg = null
        }

        request.message = msg
        request.scene = scene
    }

    override fun registerApi() {
        api = WechatApiHolder.getApi()
        api!!.registerApp("YOUR_WECHAT_APP_ID")
    }
    /**
     * True only with a registered api, an attached activity and WeChat reported installed by
     * WechatApiHolder.
     */
    override val isAvailable: Boolean
        get() = api != null && activity != null && WechatApiHolder.isWxInstalled(api!!, activity!!)

    override fun sendRequest() {
        api?.sendReq(request)
    }

    override fun release() {}

}
