/*
 * Keeps one process-wide web view, built on the application context, that dashboard fragments
 * borrow in turn. attachToFragment records the fragment and URI handler, moves the view into that
 * fragment's web_view_container and registers lifecycle callbacks. When that fragment's view is
 * destroyed, the callbacks call detachFromFragment, which undoes those steps. PageLoadTimer
 * records navigation, resource and page-load times for one URL and logs them.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import com.evernote.android.views.NestedWebView
import com.evernote.util.ViewUtil2
import com.obnevio.R
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import logging3.Timber as Logger

/**
 * A single shared [NestedWebView] instance that can be attached to a [WorkspaceDashboardFragment] instance.
 */
@SuppressLint("SetJavaScriptEnabled")
internal class WorkspaceDashboardWebView private constructor(context: Context) : NestedWebView(context) {

    /**
     * Owner state set by attachToFragment and cleared by detachFromFragment;
     * FragmentLifecycleCallbacks compares fragment to find the current owner.
     */
    internal var fragment: Fragment? = null
    internal var container: ViewGroup? = null
    internal var uriHandler: ((Uri) -> Boolean)? = null
    private val fragmentCallbacks = FragmentLifecycleCallbacks(this)
    var isAttached: Boolean = false

    init {
        with(settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
        }
        webViewClient = WorkspaceDashboardWebViewClient(this)
    }

    internal fun detachFromFragment(fragmentToDetach: Fragment) {
        // Callbacks are unregistered on the same fragment's manager that attachToFragment
        // registered them on.
        val fragmentManager = fragmentToDetach.fragmentManager!!
        fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        container?.removeView(this)
        uriHandler = null
        container = null
        fragment = null
        setOnTouchListener(null)
    }

    fun attachToFragment(fragment: Fragment, uriHandler: (Uri) -> Boolean) {
        this.fragment = fragment
        this.uriHandler = uriHandler
        container = fragment.view!!.findViewById(R.id.web_view_container)
        container!!.let {
            // If the view is already in this container, it is not added again; otherwise it is
            // first pulled out of any previous parent, since a view can have only one parent.
            if (parent != it) {
                ViewUtil2.removeFromParent(this)
                it.addView(this, MATCH_PARENT, MATCH_PARENT)
            }
            it.visibility = View.INVISIBLE
        }
        // Passing false means only this manager's own fragments are reported, not nested child
        // fragments.
        fragment.fragmentManager!!.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: WorkspaceDashboardWebView? = null

        @MainThread
        fun getOrCreate(context: Context): WorkspaceDashboardWebView {
            // Creation is double-checked, and the application context keeps the singleton from
            // holding an activity.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = WorkspaceDashboardWebView(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    internal class PageLoadTimer(
        private val url: String
    ) {
        private var navigationStart: Long = 0L
        private var resourcesLoaded: Long = 0L
        private var pageLoaded: Long = 0L

        fun markNavigationStart() {
            navigationStart = System.currentTimeMillis()
        }

        fun markResourcesLoaded() {
            resourcesLoaded = System.currentTimeMillis()
        }

        fun markPageLoaded() {
            // Only the first call logs, since pageLoaded is never reset.
            if (pageLoaded > 0L) return

            pageLoaded = System.currentTimeMillis()

            // Logs the recorded timings 3 seconds after the page finished loading.
            Observable.timer(3L, TimeUnit.SECONDS).subscribe {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    // Example: navigationStart 1000, resourcesLoaded 1400 and pageLoaded 1800 log
                    // "Page loaded 800ms, resources loaded 400ms"; a field that was never marked
                    // stays 0 and gives a negative figure.
                    Logger.log(
                        Log.DEBUG,
                        null,
                        null,
                        "Page loaded ${pageLoaded - navigationStart}ms, " +
                            "resources loaded ${resourcesLoaded - navigationStart}ms, " +
                            "url $url"
                    )
                }
            }
        }
    }

}
