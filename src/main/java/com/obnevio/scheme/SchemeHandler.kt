/*
 * Routes app scheme URLs through a shared SchemeHandler. It checks whether a URL is a group-join
 * link, and for transcription links it loads a material and opens a translation screen.
 * openSchemeUrl relaunches the app and then dispatches by prefix. Profile join links post a
 * deferred action after 500 ms. Velvitra join and apply links wait one second on an Rx timer,
 * after which JoinGroupObserver parses query parameters and requests space access. Any other URL
 * shows SchemeDialog after 500 ms. Within openSchemeUrl each path drops logged-out users, but only
 * the velvitra path shows a toast.
 */
package com.obnevio.scheme

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.asynctask.createObservable
import com.obnevio.library.database.LoadMaterialById
import com.evernote.task.ui.presenter.SwitchConsumer2
import com.evernote.ui.templates.gallery.DeferredActionRunnable
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.util.VelviTraManager
import com.obnevio.everheadset.ui.SoldeLioOfflineTranslateActivity
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.everscan.ui.translate.OfflineTranslateActivity
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableCreate
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

open class SchemeHandler : AnkoLogger {
    companion object {
        private var instance: SchemeHandler? = null

        /**
         * Creates the shared instance on the first call, and later calls return the same object,
         * so the result is non-null despite the nullable type.
         */
        @JvmStatic
        fun obtainInstance(): SchemeHandler? {
            if (instance == null) {
                synchronized(SchemeHandler::class.java) {
                    instance = SchemeHandler()
                }
            }
            return instance
        }
    }

    /**
     * Returns true only for a non-empty URL from a China account that starts with one of the three
     * join prefixes that openSchemeUrl also dispatches on.
     */
    fun isVelvitraJoinUrl(schemeUrl: String): Boolean {
        info { "the scheme url is: $schemeUrl" }
        if (TextUtils.isEmpty(schemeUrl)) {
            return false
        }
        // This runs before the prefix test, so a non-China account gets the toast for any
        // non-empty URL, whether or not it is a join link.
        if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()){
            ToastUtils.show(R.string.dialog_en_account_message_velvitra_toast)
            return  false
        }
       return schemeUrl.startsWith("yxbj://profile/joinGroup") || schemeUrl.startsWith("yinxiangbiji://velvitra/join") || schemeUrl.startsWith("yinxiangbiji://velvitra/apply")
    }

    /**
     * 处理扫笔签单行转文扫码
     */
   fun handleTelmeRoTranscription(context: Context,originUri:Uri){
       val scheme  = originUri.toString()
       // Other URIs are ignored. A missing material_guid query parameter skips all further work.
       if (scheme.startsWith("yxbj:/telmero/audio/transcription")) {
           val materialGuid: String? = originUri.getQueryParameter("material_guid")
           if (logging3.Timber.isLoggable(3, null)) {
               logging3.Timber.log(3, null, null, "[SCAN_PEN] - WebSocketService startOfflineTranslateScheme materialGuid = $materialGuid")
           }
           if (materialGuid != null) {
               // Loads the materials for the guid on the io scheduler. Only the first item is
               // used, so an empty list ends the chain silently.
               Observable.create(LoadMaterialById(materialGuid)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
                   SwitchConsumer2({ list: ArrayList<Material> ->
                       list.firstOrNull()?.apply {
                           // translateState is set to 2 on the loaded material before the material
                           // goes to RalveRixSubscriber and to whichever screen is launched.
                           this.translateState = 2
                       }?.let { material ->
                           createObservable(RalveRixSubscriber(material, 1)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                           .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                               FunctionConsumer<Any?> {
                                   // Runs for each value the RalveRixSubscriber stream delivers.
                                   // SoldeLio materials open their own activity.
                                   if (TranslateManager.isSoldeLio(material)) {
                                       SoldeLioOfflineTranslateActivity.launch(context, material, false, false)
                                   } else {
                                       var intent = Intent()
                                       intent.setClass(context, OfflineTranslateActivity::class.java)
                                       intent.putExtra("KEY_DATA", material)
                                       intent.putExtra("KEY_PREVIEW", false)
                                       context.startActivity(intent)
                                   }
                               },
                               io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
                           )
                       }
                   }, 12),
                   io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
               )
           }
       }
    }

    @RequiresApi(api = 3)
    fun openSchemeUrl(schemeUrl: String) {
        info { schemeUrl.toString() }
        // Every call, whatever branch follows, first sets SplashPresenter.enabled and starts the
        // app's own launch intent.
        SplashPresenter.enabled = true
            Evernote.getAppContext().startActivity(Evernote.getAppContext().packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName))
        if (schemeUrl.startsWith("yxbj://profile/joinGroup")) {
            if (!AccountUtils.accountManager().isLoggedIn()) {
                return
            }
            // Profile join links need a logged-in user. The deferred action runs on the main
            // looper after 500 ms.
            Handler(Looper.getMainLooper()).postDelayed(DeferredActionRunnable(schemeUrl, 2), 500)
            return
        }else if (schemeUrl.startsWith("yinxiangbiji://velvitra/join") || schemeUrl.startsWith("yinxiangbiji://velvitra/apply")){
            // The timer emits once after one second and then completes on the main thread.
            // JoinGroupObserver does its work only in onComplete.
            Observable.timer(1, TimeUnit.SECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(JoinGroupObserver(schemeUrl))
            return
        }
        // Any other URL leads to SchemeDialog. Handler() binds to the calling thread's Looper and
        // throws if that thread has none, and the catch only logs the exception.
        try {
            if (!AccountUtils.accountManager().isLoggedIn()) {
                return
            }

            Handler().postDelayed(SchemeDialog, 500)
        } catch (e: Exception) {
            info { e.toString() }
        }

    }

    class JoinGroupObserver(private val schemeUrl: String) :
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(t: Any) {}

        override fun onError(e: Throwable) {}
        /**
         * Login is checked when the timer completes, not when it is scheduled, so a user who is
         * logged out by then gets a toast and no request is made.
         */
        override fun onComplete() {
            if (!AccountUtils.accountManager().isLoggedIn()) {
                ToastUtils.show(R.string.co_space_scheme_unloginin_toast)
                return
            }
            Evernote.onDeepLink(AccountUtils.accountManager().getAccount())
            val uri: Uri = Uri.parse(schemeUrl)
            //获取guid,timeStamp,mSignature,mChannelCode
            var guid: String? = null
            var timeStamp: String? = null
            var mSignature: String? = null
            var mChannelCode: String? = null
            if (uri.toString().contains("guid")) {
                guid = uri.getQueryParameter("guid")
            }
            // A missing or empty guid stops here with a toast, while the other three values are
            // optional.
            if (TextUtils.isEmpty(guid)) {
                ToastUtils.show("SpaceId is null", 1)
                return
            }
            if (uri.toString().contains("timestamp")) {
                timeStamp = uri.getQueryParameter("timestamp")
            }
            if (uri.toString().contains("key")) {
                mSignature = uri.getQueryParameter("key")
            }
            if (uri.toString().contains("channel")) {
                mChannelCode = uri.getQueryParameter("channel")
            }
            if (VelviTraManager.getInstance() == null) {
                synchronized(
                    VelviTraManager::class.java
                ) {
                    // The second null check inside the lock keeps a single VelviTraManager if two
                    // completions race.
                    if (VelviTraManager.getInstance() == null) {
                        VelviTraManager.setInstance(VelviTraManager())
                    }
                }
            }
            // Null values are passed as empty strings, so the example above sends abc, "", "", c.
            VelviTraManager.getInstance()!!
                    .applyForSpaceAccess(
                        guid ?: "",
                        timeStamp ?: "",
                        mSignature ?: "",
                        mChannelCode ?: ""
                    )
        }
    }
}
