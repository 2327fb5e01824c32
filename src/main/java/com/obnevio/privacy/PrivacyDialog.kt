/*
 * Shows a consent dialog for the privacy terms and acts on the user's answer. onCreate builds the
 * message text, with clickable links on the terms phrases. Agreeing saves a flag, notifies the app
 * through broadcasts and the listener, and starts the work that was held back until consent.
 * Refusing is counted across launches: the third refusal closes every activity and ends the
 * process, while earlier refusals report onDeclined and close the dialog.
 */
package com.obnevio.privacy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import analytics2.SessionTracker
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.ActivityUtils
import com.evernote.util.AccountUtils
import com.evernote.util.PromoCodeManager
import com.obnevio.R
import com.obnevio.utils.GlobalPrefs
import com.obnevio.utils.HuaWeiAttributionUtils
import app.config2.ConfigManager
import logging3.Timber as LoggerExtension
import org.jetbrains.anko.AnkoLogger
import io.reactivex.Observable as Observable2
import schedulers.RxSchedulers
import java.net.URL
import java.net.URLStreamHandler
import java.util.Hashtable
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * The listener is told the outcome: onAccepted on agree, and onDeclined on a refusal that does not
 * end the process.
 */
class PrivacyDialog(context: Context, private val listener: PrivacyListener) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog), AnkoLogger, View.OnClickListener {

    companion object {
        /**
         * Starting value of the stored refusal counter, so the first refusal stores 1.
         */
        const val defaultCode = 0
    }

    private lateinit var mContent: TextView

    private lateinit var mAgree: TextView

    private lateinit var mRefuse: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // The dialog can be neither cancelled nor dismissed by tapping outside, so only the two
        // buttons close it.
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        mContent = findViewById(R.id.privacy_dialog_content)
        mAgree = findViewById(R.id.privacy_dialog_agree)
        mRefuse = findViewById(R.id.privacy_dialog_refuse)

        mAgree.setOnClickListener(this)
        mRefuse.setOnClickListener(this)

        // A signed-in user with a selected bootstrap profile gets that profile's marketing URL;
        // otherwise the remote config value is used, with a fixed default.
        val disclaimerUrl = if (AccountUtils.accountManager().hasActiveAccount() && BootstrapManager.getInstance().selectedBootstrapProfile != null) {
            BootstrapManager.getInstance().selectedBootstrapProfile!!.settings.marketingUrl
        } else {
            ConfigManager.getInstance().getValue("landing_disclaimer_url", "https://www.notes.example")
        }
        val contentStr = SpannableStringBuilder()
        contentStr.append(context.resources.getString(R.string.privacy_dialog_content))
        val serviceTermsSpan = ServiceTermsSpan(this, disclaimerUrl)
        val serviceTermsForegroundSpan = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))
        val privacySpan = PrivacySpan(this, disclaimerUrl)
        val privacyForegroundSpan = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))
        // The Chinese and English phrases are both looked up, so the same code serves whichever
        // language the string resource holds; a missing phrase gives -1.
        val serviceIndex = contentStr.indexOf("服务条款")
        val privacyIndex = contentStr.indexOf("隐私条款")
        val serviceEnIndex = contentStr.indexOf("Service Terms")
        val privacyEnIndex = contentStr.indexOf("Privacy Terms")
        // The end offsets of 4 and 13 are the lengths of the searched phrases. Because the checks
        // are "> 0", a phrase found at index 0 gets no span. Each phrase gets a click span and a
        // green color span over the same range.
        if (serviceIndex > 0) {
            contentStr.setSpan(serviceTermsSpan, serviceIndex, serviceIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            contentStr.setSpan(serviceTermsForegroundSpan, serviceIndex, serviceIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (privacyIndex > 0) {
            contentStr.setSpan(privacySpan, privacyIndex, privacyIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            contentStr.setSpan(privacyForegroundSpan, privacyIndex, privacyIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (serviceEnIndex > 0) {
            contentStr.setSpan(serviceTermsSpan, serviceEnIndex, serviceEnIndex + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            contentStr.setSpan(serviceTermsForegroundSpan, serviceEnIndex, serviceEnIndex + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (privacyEnIndex > 0) {
            contentStr.setSpan(privacySpan, privacyEnIndex, privacyEnIndex + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            contentStr.setSpan(privacyForegroundSpan, privacyEnIndex, privacyEnIndex + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        mContent.text = contentStr
        // Without LinkMovementMethod the TextView does not pass taps to the click spans.
        mContent.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.privacy_dialog_agree -> {
                if (LoggerExtension.isLoggable(Log.INFO, null)) {
                    LoggerExtension.log(Log.INFO, null, null, "【privacy】PrivacyDialog 用户点击同意")
                }
                // The flag is saved under the "_en" key only for a signed-in account that is not a
                // China account. Other signed-in users and users with no account use the plain
                // key, and PrivacyPolicy.isPrivacyAgreed reads the same keys.
                val accountManager = AccountUtils.accountManager()
                if (accountManager.hasActiveAccount()) {
                    if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                        GlobalPrefs.putBoolean(context, "sp_privacy_policy_is_agree", true)
                    } else {
                        GlobalPrefs.putBoolean(context, "sp_privacy_policy_is_agree_en", true)
                    }
                } else {
                    GlobalPrefs.putBoolean(context, "sp_privacy_policy_is_agree", true)
                }

                val application = Evernote.getAppContext() as Evernote
                if (LoggerExtension.isLoggable(Log.INFO, null)) {
                    LoggerExtension.log(Log.INFO, null, null, "【privacy】PrivacyDialog 用户点击同意  发送广播")
                }

                // After consent this sends the agreement broadcast, queues the bootstrap-info job,
                // then initializes the application, session tracking, Tracker, the promo-code
                // device id and the OAID query, and only then calls the listener.
                application.sendBroadcast(Intent("com.obnevio.action.USER_AGREE_PRIVACY"))
                EvernoteService.enqueueJob(Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO"))
                application.initializeApplication()
                SessionTracker.getInstance().resumeIfActive()
                Tracker.initialize()
                PromoCodeManager.getInstance(application).updateDeviceIdIfNeeded()
                HuaWeiAttributionUtils.scheduleOaidQuery(application)
                listener.onAccepted()

                if (LoggerExtension.isLoggable(Log.INFO, null)) {
                    LoggerExtension.log(Log.INFO, null, null, "【privacy】delaySaveAgreePrivacyVersion 发送延迟保存广播")
                }
                Evernote.getAppContext().sendBroadcast(Intent("com.obnevio.action.ACTION_USER_AGREE_PRIVACY_AND_DELAY_SAVE"))

                // Three seconds later, on the io scheduler, the config's privacy version is stored
                // as the agreed version. PrivacyPolicy.shouldShowUpdateNotice compares this stored
                // value with the config value.
                Observable2.timer(3, TimeUnit.SECONDS).subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.io())
                        .subscribe {
                            GlobalPrefs.putInt(
                                "latest_privacy_changed_version_code_v1",
                                ConfigManager.getInstance().getValue("latest_privacy_changed_version_code_v1", 1)
                            )
                        }
                // Runs before dismiss; any failure inside is only logged, so the dialog still
                // closes.
                dontProxyNet()
                dismiss()
            }
            R.id.privacy_dialog_refuse -> {
                if (LoggerExtension.isLoggable(Log.INFO, null)) {
                    LoggerExtension.log(Log.INFO, null, null, "【privacy】PrivacyDialog 用户点击拒绝")
                }
                // The count is read, increased by one and saved at once, so it persists when the
                // process exits.
                val clickRefuseCount: Int = GlobalPrefs.getInt(
                    context,
                    "sp_privacy_policy_click_refuse_count",
                    defaultCode
                ) + 1
                GlobalPrefs.putInt("sp_privacy_policy_click_refuse_count", clickRefuseCount)
                // On the third refusal (stored count 3) every activity is finished and the process
                // exits with code 0. Counts 1 and 2 only report onDeclined and dismiss.
                if (clickRefuseCount >= 3) {
                    ActivityUtils.getAllActivities()?.forEach {
                        it?.finish()
                    }
                    exitProcess(0)
                } else {
                    listener.onDeclined()
                    dismiss()
                }
            }
        }
    }

    /**
     * Clears the URL stream handler factory and the cached http/https handlers via reflection.
     */
    private fun dontProxyNet() {
        // Any reflection error, such as a missing field or a denied access, is caught here and
        // logged instead of thrown.
        kotlin.runCatching {
            val url = URL("https://stage.notes.example")
            // The URL instance serves only to reach java.net.URL's fields; setting "factory" to
            // null removes the installed stream handler factory.
            val factory = url::class.java.getDeclaredField("factory")
            factory.let {
                it.isAccessible = true
                it.set(url, null)
            }
            // The handler table is cast to a Hashtable. If the cast fails, nothing is removed;
            // otherwise the http and https handlers are dropped and the table is written back.
            url::class.java.getDeclaredField("handlers").let {
                it.isAccessible = true
                it.get(factory)?.let { handlers ->
                    (handlers as? Hashtable<String, URLStreamHandler>)?.also { hashTable ->
                        hashTable.run {
                            remove("http")
                            remove("https")
                        }
                        it.set(url, hashTable)
                    }
                }
            }
        }.onFailure {
            if (LoggerExtension.isLoggable(Log.INFO, null)) {
                LoggerExtension.log(Log.INFO, null, null, "dontProxyNet onFailure $it")
            }
        }
    }
}
