/*
 * Shows a note's saved versions and opens a preview for a tapped one. Work runs on a single
 * background thread, and results are posted back to the view. The isLoading flag keeps list loads
 * and content fetches from overlapping, and it is only read and cleared on the main thread. View
 * creation and a tap on the status view both call onRefresh. A preview that returns RESULT_OK
 * closes the hosting activity.
 */
package com.evernote.ui.note.nativehistory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import flags.FeatureFlags
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class NativeHistoryListFragment : EvernoteFragment() {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var statusView: View
    private lateinit var statusImage: ImageView
    private lateinit var statusText: TextView
    private lateinit var adapter: NativeHistoryListAdapter

    /**
     * Created in onCreateView from the application context, so it can't be used before the view
     * exists.
     */
    internal lateinit var repository: NoteHistoryRepository

    /**
     * Has one thread, so list loads and content fetches run one at a time in submission order.
     * onDestroy shuts it down, and no task can be submitted after that.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    internal var noteGuid: String = ""
    private var isLoading = false
    /**
     * This flag outlives view recreation within the same fragment instance, so the offer-shown
     * event is tracked once per fragment, not once per view.
     */
    private var hasTrackedView = false

    companion object {
        const val DIALOG_ID = 0
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.note_history_title)
    }

    override fun getDialogId(): Int = DIALOG_ID

    override fun getFragmentName(): String {
        return NativeHistoryListFragment::class.java.name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_native_note_history, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        // A missing argument gives an empty GUID, which is passed to the repository as it is.
        noteGuid = arguments?.getString("GUID") ?: ""
        repository = NoteHistoryRepository(requireContext().applicationContext)

        refreshLayout = view.findViewById(R.id.native_history_refresh)
        statusView = view.findViewById(R.id.native_history_status)
        statusImage = view.findViewById(R.id.native_history_status_image)
        statusText = view.findViewById(R.id.native_history_status_text)

        val listView = view.findViewById<RecyclerView>(R.id.native_history_list)
        adapter = NativeHistoryListAdapter { version ->
            if (version.usn < 0 || !isLoading) {
                trackSecondaryOffer()
                // usn 为负时直接进入预览
                if (version.usn < 0) {
                    openPreview(version)
                    return@NativeHistoryListAdapter
                }
                if (DisplayUtils.isNetworkUnreachable(context)) {
                    ToastUtils.show(R.string.native_note_history_content_failed)
                    return@NativeHistoryListAdapter
                }
                isLoading = true
                refreshLayout.isRefreshing = true
                val account = account
                executor.execute {
                    // Content counts as loaded only when the loader returns text containing an
                    // en-note tag. A null result, any other text, or any exception counts as
                    // failure.
                    val contentLoaded = try { VersionContentLoader(this, account, version)()?.contains("<en-note") == true } catch (e: Exception) { false }
                    // On the main thread the spinner and flag are always reset, but the preview or
                    // error toast appears only if the fragment is still resumed.
                    this@NativeHistoryListFragment.view?.post {
                        isLoading = false
                        refreshLayout.isRefreshing = false
                        if (isResumed) {
                            if (contentLoaded) {
                                openPreview(version)
                            } else {
                                ToastUtils.show(R.string.native_note_history_content_failed)
                            }
                        }
                    }
                }
            }
        }
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter

        setupSwipeRefresh(refreshLayout, this)

        statusView.setOnClickListener(NativeHistoryListFragment.DispatchClickListener(this))

        if (!hasTrackedView) {
            hasTrackedView = true
            trackOfferShown()
        }

        onRefresh()
        return view
    }

    override fun onDestroyView() {
        // Results posted to the old view never run, so a load still in flight is not waited on.
        isLoading = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * Fetches versions in the background and sorts them with VersionComparator on the main thread.
     * An empty result shows the plain empty status, and any exception shows the failure status
     * with its image.
     */
    override fun onRefresh() {
        // Returns early while a list load or version fetch is pending, so repeated retry taps
        // can't queue a second load.
        if (isLoading) {
            return
        }
        isLoading = true
        refreshLayout.isRefreshing = true
        statusView.visibility = View.GONE
        val account = account
        executor.execute {
            try {
                val versions = repository.getVersions(account, noteGuid)
                view?.post {
                    isLoading = false
                    refreshLayout.isRefreshing = false
                    // isAdded stops rendering after the fragment has been detached.
                    if (isAdded) {
                        val sortedVersions = versions.sortedWith(NativeHistoryUtils.VersionComparator())
                        renderListState(
                            if (sortedVersions.isEmpty()) {
                                NativeHistoryListState.Empty
                            } else {
                                NativeHistoryListState.Success(sortedVersions)
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                view?.post {
                    isLoading = false
                    refreshLayout.isRefreshing = false
                    if (isAdded) {
                        renderListState(NativeHistoryListState.Failed)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 预览页返回 RESULT_OK 时关闭当前页面
        if (requestCode == 20040 && resultCode == Activity.RESULT_OK) {
            val activity: Activity? = hostActivity
            activity?.finish()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Success only replaces the rows and leaves the status view hidden, as onRefresh left it.
     * Empty and Failed clear the rows and show status text, and the failure case also shows the
     * image.
     */
    private fun renderListState(state: NativeHistoryListState) {
        when (state) {
            is NativeHistoryListState.Success -> adapter.setVersions(state.versions)
            NativeHistoryListState.Empty -> {
                adapter.setVersions(emptyList())
                showStatus(R.string.native_note_history_empty, false)
            }
            NativeHistoryListState.Failed -> {
                adapter.setVersions(emptyList())
                showStatus(R.string.native_note_history_list_failed, true)
            }
        }
    }

    private fun openPreview(version: NativeHistoryVersion) {
        val intent = Intent().apply {
            // The activity class comes from the feature-flag provider, and request code 20040
            // routes the result back to onActivityResult.
            setClass(requireContext(), FeatureFlags.NoteActivityProvider.getActivityClass())
            putExtra("note_guid", noteGuid)
            putExtra("NOTE_TYPE", 4)
            putExtra("native_history_preview", true)
            putExtra("native_history_usn", version.usn)
            putExtra("native_history_saved_at", version.savedAt)
        }
        startActivityForResult(intent, 20040)
    }

    private fun showStatus(resId: Int, showImage: Boolean) {
        statusText.setText(resId)
        statusImage.visibility = if (showImage) View.VISIBLE else View.GONE
        val params = statusText.layoutParams as ViewGroup.MarginLayoutParams
        // The 16 dp margin is converted to pixels, for example 32 px at density 2.0, to space the
        // text below the image. Without the image the margin is 0.
        params.topMargin = if (showImage) {
            (16f * statusText.resources.displayMetrics.density).toInt()
        } else {
            0
        }
        statusText.layoutParams = params
        statusView.visibility = View.VISIBLE
    }

/**
 * Sends a tap on the status view to onRefresh, so both the empty and the failure message work as a
 * retry.
 */
private class DispatchClickListener(private val fragment: NativeHistoryListFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.onRefresh()
    }
}

}
