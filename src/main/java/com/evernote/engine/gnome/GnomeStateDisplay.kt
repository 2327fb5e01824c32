/*
 * Drives the loading and error overlay of GnomeWebViewActivity from a single remembered state.
 * Callers pass a GnomeState to display, which records it as currentState. It then shows or hides
 * the message container, the loading spinner and the error panel by looking up views on the
 * activity. Error states also wire the retry, feedback and export-log buttons to click listeners,
 * and may report the error through trackAction. Because the object and every state are singletons,
 * currentState and each state's code and message are shared process-wide.
 */
package com.evernote.engine.gnome

import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.evernote.engine.gnome.GnomeStateDisplay.GnomeState.GnomeStateHidden
import com.evernote.engine.gnome.GnomeStateDisplay.GnomeState.GnomeStateIdle
import com.evernote.engine.gnome.GnomeStateDisplay.GnomeState.GnomeStateLoadError
import com.evernote.engine.gnome.GnomeStateDisplay.GnomeState.GnomeStateLoadingContent
import com.evernote.engine.gnome.GnomeStateDisplay.GnomeState.GnomeStateLoadingPage
import com.evernote.engine.gnome.GnomeStateDisplay.GnomeState.GnomeStateNetworkError
import com.evernote.engine.gnome.GnomeStateDisplay.GnomeState.GnomeStateServerError
import com.obnevio.R
import logging3.Timber as AppLogger

/**
 * Gnome状态管理类，用于管理页面加载loading、错误信息显示等
 */
object GnomeStateDisplay {
    /**
     * Changed only by displayInternal. It is set before any view is touched, so it already holds
     * the new state even if the view update then fails.
     */
    @JvmStatic
    var currentState: GnomeState = GnomeStateIdle
        private set

    /**
     * 根据state当前的状态值来展示界面
     */
    @JvmStatic
    fun display(activity: GnomeWebViewActivity, state: GnomeState, retry: () -> Unit) {
        // Any throwable from the view update, such as a view the layout lacks, is logged rather
        // than thrown, which can leave the overlay partly updated.
        try {
            displayInternal(activity, state, retry)
        } catch (e: Throwable) {
            logMessage("display error: ${e.message}")
        }
    }

    private fun displayInternal(activity: GnomeWebViewActivity, state: GnomeState, retry: () -> Unit) {
        // Once the page is shown (Hidden), late load or server errors are dropped, but a network
        // error still brings the overlay back; non-error states are always applied. Example:
        // Hidden followed by LoadError keeps Hidden.
        if (currentState == GnomeStateHidden && state.isError && state != GnomeStateNetworkError) {
            logMessage("displayInternal: page loaded, ignore ${state.javaClass.simpleName}")
            return
        }
        this.currentState = state
        val messageContainer = activity.findViewById<View>(R.id.gnome_message_container)
        // Only Hidden removes the whole container; every other state keeps it visible. The loading
        // view shows for non-error states except Hidden.
        messageContainer.visibility = if (state == GnomeStateHidden) View.GONE else View.VISIBLE
        val loadingView = activity.findViewById<View>(R.id.gnome_engine_message_loading_view)
        val loadingText = activity.findViewById<TextView>(R.id.title)
        val errorView = activity.findViewById<View>(R.id.gnome_engine_message_error_view)
        errorView.visibility = if (state.isError) View.VISIBLE else View.GONE
        loadingView.visibility = if (state.isError || state == GnomeStateHidden) View.GONE else View.VISIBLE
        val loadingImage = activity.findViewById<ImageView>(R.id.loading_image)

        if (state.isError) {
            loadingImage.clearAnimation()
            val errorImage = activity.findViewById<ImageView>(R.id.error_image)
            val imageRes =
                when (state) {
                    GnomeStateNetworkError -> R.mipmap.ic_gnome_net_error
                    GnomeStateLoadError -> R.mipmap.ic_gnome_load_error
                    is GnomeStateServerError -> R.mipmap.ic_gnome_server_error
                    else -> R.mipmap.ic_gnome_load_error
                }
            errorImage.setImageResource(imageRes)
            val errorMessage = activity.findViewById<TextView>(R.id.error_message)
            val networkError = state == GnomeStateNetworkError
            // A network error shows only the image and message; retry, feedback and export log
            // appear for every other error.
            val showErrorDetail = !networkError
            when (state) {
                is GnomeStateServerError ->
                    errorMessage.text =
                        activity.getString(R.string.gnome_server_error, state.code.toString())
                GnomeStateNetworkError -> errorMessage.setText(R.string.gnome_network_error)
                GnomeStateLoadError -> errorMessage.setText(R.string.gnome_load_error)
                else -> errorMessage.setText(R.string.gnome_load_error)
            }
            activity.findViewById<View>(R.id.error_retry).apply {
                visibility = if (showErrorDetail) View.VISIBLE else View.GONE
            }
            activity.findViewById<View>(R.id.error_feedback).apply {
                visibility = if (showErrorDetail) View.VISIBLE else View.GONE
            }
            activity.findViewById<View>(R.id.error_export_log).apply {
                visibility = if (showErrorDetail) View.VISIBLE else View.GONE
            }

            if (showErrorDetail) {
                // Listeners are set anew on each error display, so the retry button always runs
                // the callback from the latest call.
                activity.findViewById<View>(R.id.error_retry).setOnClickListener(GnomeActionClickListener(retry, 0))
                activity.findViewById<View>(R.id.error_feedback)
                    .setOnClickListener(GnomeViewClickListener(activity, 0))
                activity.findViewById<View>(R.id.error_export_log)
                    .setOnClickListener(GnomeClickHandler(activity, 0))
            }

            // Only server and load errors whose isReportable flag is true are reported. A load
            // error is tracked as page_load_error and a server error as request_failed, with the
            // state's message attached.
            if (state.isReportable && (state is GnomeStateServerError || state is GnomeStateLoadError)) {
                reportError(state is GnomeStateLoadError, state.message)
            }
        } else {
            // The spinner starts only when none is running, so moving between loading states keeps
            // one continuous rotation instead of restarting it. Idle and Reloading match no branch
            // below and keep the previous loading text.
            if (loadingImage.animation == null || loadingImage.animation.hasEnded()) {
                val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                rotateAnimation.duration = 1000
                rotateAnimation.repeatCount = Animation.INFINITE
                loadingImage.startAnimation(rotateAnimation)
            }
            if (state === GnomeStateLoadingContent) {
                loadingText.setText(R.string.gnome_loading_fetch_content)
            } else if (state === GnomeStateLoadingPage) {
                loadingText.setText(R.string.gnome_loading_loading_page)
            } else if (state === GnomeStateHidden) {
                loadingImage.clearAnimation()
            }
        }
    }

    @JvmStatic fun isNetworkError(): Boolean {
        return currentState == GnomeStateNetworkError
    }

    @JvmStatic fun logMessage(msg: String) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            logging3.Timber.log(Log.INFO, null, null, "\u3010Gnome\u3011${msg}")
        }
    }

    /**
     * A null label is sent as an empty string, and extras become a one-entry map; for example,
     * Pair("error_msg", "timeout") is sent as {error_msg=timeout}.
     */
    @JvmStatic fun trackAction(action:String, label:String? = null, extras: Pair<String, String>?) {
        Tracker.trackEvent("gnome", action, label ?: "", null, if (extras != null) mapOf(extras) else null)
        logMessage("action:$action label:$label ${if (extras != null) "extras:${Pair(extras.first, extras.second)}" else ""}")
    }

    @JvmStatic fun reportError( networkError: Boolean, errorMsg: String) {
        trackAction(if (networkError) "page_load_error" else "request_failed", null, Pair("error_msg", errorMsg))
    }


    /**
     * Only the three error objects pass isError = true. code, message and isReportable are mutable
     * fields on singleton objects, so a value set for one error stays until someone changes it.
     */
    sealed class GnomeState(val isError: Boolean = false) {
        var code: Int = 0
        var message: String = ""
        var isReportable: Boolean = true

        object GnomeStateIdle: GnomeState()

        /** Shown while the content is fetched again (retry, or the network came back). */
        object GnomeStateReloading: GnomeState()

        object GnomeStateLoadingPage: GnomeState()

        object GnomeStateHidden : GnomeState()

        object GnomeStateLoadingContent: GnomeState()

        object GnomeStateLoadError: GnomeState(true)

        object GnomeStateNetworkError: GnomeState(true)

        object GnomeStateServerError: GnomeState(true)
    }
}
