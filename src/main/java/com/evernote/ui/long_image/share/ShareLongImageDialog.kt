/*
 * A dialog for sending a rendered long image. Each button shares the bitmap to a channel, saves it
 * to the gallery, closes the dialog or asks the server to stop public sharing for notebookGuid. No
 * bitmap is held here: imageProvider is called for each action with the chosen channel, or null
 * when saving, and the returned Single is subscribed at once. Clicks are reported through
 * trackClick with the theme, watermark and notebook ids. The dialog is registered on the RxBus
 * from onCreate until dismiss, so a successful-share event in that window closes it and finishes
 * the host activity.
 */
package com.evernote.ui.long_image.share

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.tracker.Tracker
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.bean.ShareBusBean
import com.obnevio.share.dialog.ShareBaseDialog
import device.DeviceInfo
import io.reactivex.Single
import interceptor.AppEventBusHolder
import app.share.ShareChannel
import app.sync.SyncUtils
import share.ShareManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Built and shown through createAndShow. The three id strings go only to analytics, and
 * notebookGuid also goes to the stop-sharing request.
 */
class ShareLongImageDialog(
        private val dialogActivity: Activity,
        private val imageProvider: (ShareChannel?) -> Single<Bitmap>,
        private val themeId: String,
        private val watermarkId: String,
        private val notebookGuid: String
) : ShareBaseDialog(dialogActivity), View.OnClickListener {

    override fun dismiss() {
        super.dismiss()
        // Pairs with the register call in onCreate.
        com.obnevio.rxbus.RxBus.getDefault().unregister(this)
    }

    fun saveImageToAlbum() {
        // A timestamp with second resolution is appended to the app name, so two saves within the
        // same second get the same title.
        val timeString = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        val fileName = dialogActivity.getString(R.string.app_name) + timeString
        // A null channel asks for the image with no share target.
        imageProvider.invoke(null).subscribe(
                { image ->
                    MediaStore.Images.Media.insertImage(currentActivity().contentResolver,
                            image,
                            fileName,
                            fileName) ?: return@subscribe
                    ToastUtils.makeText(R.string.preview_long_image_picture_saved, Toast.LENGTH_SHORT).show()
                    dismiss()
                }, ShareErrorLogger)
    }

    fun currentActivity(): Activity {
        return dialogActivity
    }

    override fun onClick(view: View?) {
        // Channel buttons log their click and resolve to a ShareChannel. Any other view resolves
        // to null and is handled in the else branch below.
        val shareTo = when (view?.id) {
            R.id.dialog_share_wechat -> {
                trackClick("click_picture_share_wechat", themeId, watermarkId, notebookGuid)
                ShareChannel.WECHAT
            }

            R.id.dialog_share_moment -> {
                trackClick("click_picture_share_moments", themeId, watermarkId, notebookGuid)
                ShareChannel.MOMENTS
            }

            R.id.dialog_share_weibo -> {
                trackClick("click_picture_share_weibo", themeId, watermarkId, notebookGuid)
                ShareChannel.WEIBO
            }

            R.id.dialog_share_qzone -> {
                trackClick("click_picture_share_QZone", themeId, watermarkId, notebookGuid)
                ShareChannel.QQ
            }

            R.id.dialog_share_qq -> {
                trackClick("click_picture_share_QQ", themeId, watermarkId, notebookGuid)
                ShareChannel.QQ
            }

            else -> null
        }

        if (shareTo != null) {
            // The provider gets the chosen channel, and buildShareInfo writes the resulting bitmap
            // to a file before ShareManager receives it.
            imageProvider.invoke(shareTo).subscribe(
                    { image ->
                        ShareManager.getInstance().share(currentActivity(), shareTo, buildShareInfo(this, image))
                    }, ShareErrorLoggerAlt)
        } else {
            when (view?.id) {
                R.id.dialog_save_album -> {
                    trackClick("click_picture_share_local", themeId, watermarkId, notebookGuid)
                    // Without storage permission, this click only requests it and does not save.
                    if (PermissionHelper.instance().hasPermission(Permission.STORAGE)) {
                        saveImageToAlbum()
                    } else {
                        PermissionHelper.instance().requestPermission(Permission.STORAGE, dialogActivity)
                    }
                }

                R.id.dialog_share_dismiss -> {
                    dismiss()
                }

                R.id.dialog_share_stop -> {
                    // Theme and watermark are null here, so trackClick adds only note_id besides
                    // the user id.
                    trackClick("click_picture_share_stop", null, null, notebookGuid)
                    // One timestamp string feeds both the hash and the timeStamp parameter, so the
                    // two always match.
                    val timestamp = System.currentTimeMillis().toString()
                    // Request token: md5 of note guid, timestamp and a shared salt
                    val token = DisplayUtils.md5("$notebookGuid${timestamp}TOKEN_SALT_PLACEHOLDER")

                    // StopSharingCallback reports the result only as a toast; the dialog stays
                    // open either way.
                    AppEventBusHolder.getInstance().newRequest().apply {
                        url(AccountUtils.accountManager().account.accountInfo.serviceUrl() + "/third/share/note/stopSharing")
                        addParam("guid", notebookGuid)
                        addParam("timeStamp", timestamp)
                        addParam("token", token)
                        addParam("userAgent", DeviceInfo.getUserAgent())
                        tag(ShareLongImageDialog::class.java)
                        execute(StopSharingCallback(this@ShareLongImageDialog))
                    }
                }
            }
        }
    }

    // Reports a click event; only the ids that are present go into the event's parameters
    private fun trackClick(action: String, theme: String?, watermark: String?, noteId: String?) {
        // Null ids are left out rather than sent empty, and putUserId adds the user_id key before
        // the event is sent.
        val map = HashMap<String, String>()
        if (theme != null) {
            map["theme_id"] = theme
        }
        if (watermark != null) {
            map["watermark_id"] = watermark
        }
        if (noteId != null) {
            map["note_id"] = noteId
        }
        SyncUtils.putUserId(map, "user_id")
        Tracker.trackEvent("sharing_convert_picture", action, "", null, map)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_long_image)
        findViewById<TextView>(R.id.dialog_share_wechat)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_moment)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_weibo)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_qzone)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_qq)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_save_album)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_dismiss)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_stop)!!.setOnClickListener(this)
        // Lets shareBusEvent receive ShareBusBean events while the dialog is open.
        com.obnevio.rxbus.RxBus.getDefault().register(this)
    }

    companion object {

        @JvmStatic
        fun createAndShow(
                activity: Activity,
                imageProvider: (ShareChannel?) -> Single<Bitmap>,
                themeId: String,
                watermarkId: String,
                notebookGuid: String
        ): ShareLongImageDialog {
            val dialog = ShareLongImageDialog(activity, imageProvider, themeId, watermarkId, notebookGuid)
            dialog.show()
            return dialog
        }

        /**
         * Always sets the summary text and the image message type. With a null bitmap no file is
         * written and imageLocalPath stays null.
         */
        fun buildShareInfo(dialog: ShareLongImageDialog, bitmap: Bitmap?): ShareInfo {
            val shareInfo = ShareInfo()
            shareInfo.summary = dialog.dialogActivity.getString(R.string.long_image_share_weibo_content)
            val fileStored = if (bitmap == null) {
                null
            } else {
                // Uses one fixed file name in the app's external files directory, so every share
                // targets the same path.
                File(dialog.dialogActivity.getExternalFilesDir(null),
                        "share_long_image.png").apply {
                    FileUtils2.saveBitmapAsPng(bitmap, this)
                }
            }
            shareInfo.imageLocalPath = fileStored?.absolutePath
            shareInfo.setMsgTypeToImg()
            return shareInfo
        }
    }

    @Keep
    @RxBusSubscribe
    fun shareBusEvent(bean: ShareBusBean) {
        // Only a successful share closes the dialog and finishes the host activity; other events
        // are ignored.
        if(bean.isShareSuccess){
            dismiss()
            dialogActivity.finish()
        }
    }
}
