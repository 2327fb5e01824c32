/*
 * Shows a workspace dashboard in the shared web view, or an offline placeholder in its place. The
 * GUID from the arguments feeds the presenter. While the fragment is started it follows the
 * presenter's state on the main thread and, per emission, hides the web view, requests a sync when
 * no URL came back, or keeps the URL and loads it. onViewCreated attaches the shared web view to
 * this fragment, and onStart and onStop bound the state subscription.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.ApplicationComponent
import io.reactivex.rxkotlin.plusAssign
import com.evernote.client.SyncService
import com.evernote.ui.ObservableFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.R
import app.component.ComponentResolver
import ext.io.reactivex.replayRefCount
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import logging3.Timber as Logger
import app.ext.getThemeColor

class WorkspaceDashboardFragment : ObservableFragment<WorkspaceDashboardState, Any, WorkspaceDashboardPresenter, WorkspaceDashboardView>(),
    WorkspaceDashboardView {

    private lateinit var workspaceGuid: String
    private lateinit var webView: WorkspaceDashboardWebView
    private lateinit var offlineView: View
    private lateinit var startDisposable: CompositeDisposable
    /**
     * Last URL from the state stream; while it is null, setWebViewVisible shows the web view
     * without loading anything.
     */
    private var dashboardUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) = with(arguments!!) {
        // Assigned ahead of the base onCreate; a missing GUID fails at once with
        // IllegalArgumentException, and missing arguments fail on the !! operator.
        workspaceGuid = getString("EXTRA_WORKSPACE_GUID") ?: throw IllegalArgumentException("Missing workspace GUID")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(
            R.layout.workspace_dashboard_fragment,
            container,
            false
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onDestroyView() {
        // The web view is shared and outlives this fragment's view, so its touch listener is
        // cleared here.
        webView.setOnTouchListener(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // A fresh container on each start, disposed in onStop, so the state subscription lives
        // only between onStart and onStop.
        startDisposable = CompositeDisposable()
        val state = presenter!!
            .state
            .observeOn(AndroidSchedulers.mainThread())
            .replayRefCount()
        startDisposable += state.subscribe { dashboardState ->
            when {
                // Offline takes precedence: the placeholder is shown even when the state carries a
                // URL.
                !dashboardState.online -> setWebViewVisible(false)
                // Online but no URL: log the state's error, show the placeholder and request a
                // manual sync.
                dashboardState.url == null -> {
                    val error = dashboardState.error
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, error, "Couldn't load dashboard url for ${dashboardState.guid}")
                    }
                    setWebViewVisible(false)
                    SyncService.startSync(
                        SyncService.SyncOptions(true, SyncService.SyncOptionSource.MANUAL),
                        "WorkspaceDashboardFragment"
                    )
                }
                else -> {
                    dashboardUrl = dashboardState.url
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "DASHBOARD URL LOADED : url= $dashboardUrl")
                    }
                    // On tablets the web view stays hidden, so the stored URL is not loaded here.
                    setWebViewVisible(!DisplayUtils.isTablet(hostActivity))
                }
            }
        }
    }

    override fun onStop() {
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView = WorkspaceDashboardWebView.getOrCreate(context!!)
        // The handler opens any URI whose scheme starts with "evernote" as an ACTION_VIEW intent
        // and returns true; for any other URI, including one with no scheme, it returns false.
        webView.attachToFragment(this) { uri ->
            val hasScheme = uri.scheme?.let { it.startsWith("evernote") } ?: false
            if (hasScheme) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

            hasScheme
        }

        offlineView = view.findViewById(R.id.offline_view)
        // Sets the visibility before any state arrives; if dashboardUrl is still null, nothing
        // loads yet.
        setWebViewVisible(!DisplayUtils.isTablet(hostActivity))
    }

    override fun createPresenter(): WorkspaceDashboardPresenter {
        return WorkspaceDashboardPresenter(
            requireContext().applicationContext,
            AccountUtils.syncEventSender(),
            AccountUtils.dashboardLoader(),
            account,
            ComponentResolver.getFromContext(requireContext().applicationContext, ApplicationComponent::class.java).rxBinding,
            workspaceGuid
        )
    }

    /**
     * The dashboard sends no UI events to the presenter.
     */
    override fun uiEvents(): Observable<Any> = Observable.empty()

    override fun getFragmentName() = "WorkspaceDashboardFragment"

    override fun getDialogId() = 5_625

    /**
     * Switches between the web view and the offline placeholder; showing the web view also
     * reapplies the theme background and loads dashboardUrl when one is known.
     */
    private fun setWebViewVisible(visible: Boolean) {
        if (visible) {
            offlineView.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.setBackgroundColor(mActivity.getThemeColor(R.attr.bgSecondary))
            dashboardUrl?.let(webView::loadUrl)
        } else {
            offlineView.visibility = View.VISIBLE
            webView.visibility = View.GONE
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
