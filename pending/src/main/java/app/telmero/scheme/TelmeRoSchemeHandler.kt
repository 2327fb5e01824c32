/*
 * Routes incoming deep-link URLs by prefix. Two of the three entry points first bring the app
 * forward through its launch intent with the splash enabled. The real work then runs later on the
 * main thread, through a posted Runnable, an Rx timer or an Rx chain, and is mostly gated on
 * login. Several of the delayed tasks report the deep link with the current account. For offline
 * translation, TranslateCallback marks and saves a material, then OfflineTranslateOpener opens the
 * translation screen once that update emits.
 */
package app.telmero.scheme

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.obnevio.velvitra.util.VelviTraManager as CharSource
import app.scan.push.notify.NotifyDetailRouter
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import com.obnevio.profile.dialog.ProfileJoinDialog
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import logging3.Timber as Logger
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.util.concurrent.TimeUnit

open class TelmeRoSchemeHandler : AnkoLogger {

    /**
     * Uses only the first loaded material: it sets the translate state, saves it, and observes the
     * update on the main thread so the opener can start an activity. An empty list leaves the
     * holder null, and that null is still passed to the update.
     */
    internal class TranslateCallback(private val materialGuid: String,
                                     val context: Context) : Consumer<ArrayList<Material>> {

        @Throws(Exception::class)
        override fun accept(t: ArrayList<Material>) {
            val material = Ref.ObjectRef<Material?>()
            material.element = t.firstOrNull()
            material.element?.translateState = 2
            MaterialStore.updateMaterial(material.element)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OfflineTranslateOpener(this, material))
        }
    }

    companion object {
        /**
         * A plain holder with no lazy creation, so getInstance returns null until setInstance has
         * been called.
         */
        private var instance: TelmeRoSchemeHandler? = null

        @JvmStatic
        fun getInstance(): TelmeRoSchemeHandler? {
            return instance
        }

        @JvmStatic
        fun setInstance(newInstance: TelmeRoSchemeHandler?) {
            instance = newInstance
        }
    }

    /**
     * Brings the app forward first, then dispatches by prefix. Join-group links show a dialog
     * after 500 ms, co-space join or apply links go to VelviTraSchemeObserver after a timer, and
     * any other URL shows the generic scheme dialog after 500 ms. Both dialog paths return at once
     * without login; the co-space path checks login later instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    fun handleSchemeUrl(schemeUrl: String) {
        info { schemeUrl }
        SplashPresenter.enabled = true
        Evernote.getAppContext().startActivity(
                Evernote.getAppContext().packageManager.getLaunchIntentForPackage(
                        Evernote.getAppContext().packageName))
        if (schemeUrl.startsWith("yxbj://profile/joinGroup")) {
            if (!AccountUtils.accountManager().isLoggedIn()) {
                return
            }
            Handler(Looper.getMainLooper()).postDelayed(ShowJoinDialogTask(schemeUrl), 500)
        } else if (schemeUrl.startsWith("yinxiangbiji://velvitra/join") ||
                schemeUrl.startsWith("yinxiangbiji://velvitra/apply")) {
            // the co-space link is handled one second later
            Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread()).subscribe(VelviTraSchemeObserver(schemeUrl))
        } else {
            try {
                if (!AccountUtils.accountManager().isLoggedIn()) {
                    return
                }
                // Handler() uses the calling thread's looper; any exception while scheduling is
                // only logged, and the URL is dropped.
                Handler().postDelayed(ShowSchemeDialogTask.instance, 500)
            } catch (e: Exception) {
                info { e.toString() }
            }
        }
    }

    /**
     * Only onComplete acts: the timer's single tick in onNext is ignored, so the work starts when
     * the delay finishes.
     */
    class VelviTraSchemeObserver(private val schemeUrl: String) : Observer<Any> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(o: Any) {

        }

        override fun onError(e: Throwable) {

        }

        /**
         * Without login it only shows a toast. Otherwise it reports the deep link, requires a
         * non-empty guid value, and passes it on with timestamp, key and channel, each defaulting
         * to an empty string. For example, a URL with only guid=abc leads to
         * applyForSpaceAccess("abc", "", "", "").
         */
        override fun onComplete() {
            if (!AccountUtils.accountManager().isLoggedIn()) {
                ToastUtils.show(R.string.co_space_scheme_unloginin_toast)
                return
            }
            Evernote.onDeepLink(AccountUtils.accountManager().getAccount())
            val uri = Uri.parse(schemeUrl);
            var spaceId: String? = null
            // The contains checks look at the whole URL text; getQueryParameter itself returns
            // null when the parameter is absent.
            if (uri.toString().contains("guid")) {
                spaceId = uri.getQueryParameter("guid")
            }
            if (TextUtils.isEmpty(spaceId)) {
                ToastUtils.show("SpaceId is null", Toast.LENGTH_LONG);
                return
            }
            var timestamp: String? = null

            if (uri.toString().contains("timestamp")) {
                timestamp = uri.getQueryParameter("timestamp")
            }
            var key: String? = null
            if (uri.toString().contains("key")) {
                key = uri.getQueryParameter("key")
            }

            var channel: String? = null
            if (uri.toString().contains("channel")) {
                channel = uri.getQueryParameter("channel")
            }

            // Double-checked creation of the shared CharSource instance, locked on its class so
            // that two racing callers do not both create one.
            if (CharSource.getInstance() == null) {
                synchronized(CharSource::class.java) {
                    if (CharSource.getInstance() == null) {
                        CharSource.setInstance(CharSource())
                    }
                }
            }
            CharSource.getInstance()!!.applyForSpaceAccess(spaceId ?: "", timestamp ?: "", key ?: "", channel ?: "")
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    fun handleNotifyDetailScheme(schemeUri: Uri) {
        if (!schemeUri.toString().startsWith("xgscheme://com.xg.push/notify_detail")) {
            return
        }
        SplashPresenter.enabled = true
        Evernote.getAppContext().startActivity(
                Evernote.getAppContext().packageManager.getLaunchIntentForPackage(
                        Evernote.getAppContext().packageName))
        Handler(Looper.getMainLooper()).postDelayed(NotifyDetailTask(schemeUri), 800)
    }

    class NotifyDetailTask(private val uri: Uri) : Runnable {
        override fun run() {
            NotifyDetailRouter.handle(uri)
            Evernote.onDeepLink(AccountUtils.accountManager().getAccount())
        }
    }


    /**
     * One shared instance is posted for every generic scheme URL. It shows a non-cancelable dialog
     * on whichever activity is current when it runs, and only its OK button closes it.
     */
    class ShowSchemeDialogTask private constructor() : Runnable {

        override fun run() {
            AlertDialog.Builder(AccountUtils.visibility().getCurrentActivity())
                    .setPositiveButton(R.string.scheme_dialog_ok, DismissOnClick)
                    .setCancelable(false)
                    .setMessage(R.string.scheme_dialog_content)
                    .create()
                    .show()
        }

        object DismissOnClick : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, window: Int) {
                dialog.dismiss()
            }
        }

        companion object {
            val instance = ShowSchemeDialogTask()
        }
    }

    class ShowJoinDialogTask(private val schemeUrl: String) : Runnable {

        /**
         * Shows a network toast instead of the join dialog when offline; the deep link is reported
         * in both cases.
         */
        override fun run() {
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                ToastUtils.show(Evernote.getAppContext().resources.getString(R.string.network_is_unreachable), Toast.LENGTH_LONG)

            } else {
                ProfileJoinDialog(schemeUrl).show()
            }
            Evernote.onDeepLink(AccountUtils.accountManager().getAccount())
        }
    }

    /**
     * Handles only the audio transcription prefix, and loads nothing when material_guid is
     * missing. No scheduler is given for the load result; TranslateCallback moves to the main
     * thread only for the update result.
     */
    fun handleOfflineTranslateScheme(context: Context, schemeUri: Uri) {
        schemeUri.takeIf { it.toString().startsWith("yxbj:/telmero/audio/transcription") }?.run {
            val materialGuid = getQueryParameter("material_guid")
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null,
                        "[SCAN_PEN] - WebSocketService startOfflineTranslateScheme materialGuid = $materialGuid")
            }
            if (materialGuid != null) {
                MaterialStore.loadMaterial(materialGuid)
                        .subscribe(TranslateCallback(materialGuid, context))
            }
        }
    }
}
