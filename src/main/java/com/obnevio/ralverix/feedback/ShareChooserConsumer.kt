/*
 * Final step of the feedback email: attaches the zip file when zipReady is set, hides the progress
 * dialog and opens a chooser for the prepared intent. Without a ready zip the chooser still opens,
 * just with no attachment.
 */
package com.obnevio.ralverix.feedback

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.obnevio.R
import com.obnevio.ralverix.util.ProgressDialogHelper
import io.reactivex.functions.Consumer
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 *  分享选择器准备好时，启动邮件发送操作
 */
internal class ShareChooserConsumer(private val owner: OfflineDotManager,
                                    private val zipReady: AtomicBoolean,
                                    private val zipFileName: String?,
                                    private val intent: Intent) : Consumer<kotlin.Unit> {
    @Throws(Exception::class)
    override fun accept(o: kotlin.Unit) {
        // zipReady is read when this runs, so the zip must already be flagged ready or nothing is
        // attached; zipFileName must then be non-null.
        if (zipReady.get()) {
            // Android 7.0 及以上通过 FileProvider 获取文件 Uri
            var uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(OfflineDotManager.getContext(), "com.obnevio", File(zipFileName!!))
            } else {
                Uri.fromFile(File(zipFileName!!))
            }
            owner.log("zip uri=$uri")
            val uris = ArrayList<Uri>();
            uris.add(uri);
            intent.putExtra(Intent.EXTRA_STREAM, uris)
        }
        ProgressDialogHelper.dismissProgressDialog()
        OfflineDotManager.getContext().startActivity(
                Intent.createChooser(intent, OfflineDotManager.getContext().getString(R.string.ralverix_feedback_send_email)))
    }
}
