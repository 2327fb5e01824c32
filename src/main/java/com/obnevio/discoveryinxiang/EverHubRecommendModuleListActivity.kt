/*
 * Shows a paged list of recommended module feeds, with a title and a numeric module id read from
 * the launching intent. createIntent writes both extras, and onCreate reads them back and stores
 * the id as the view model's page. The view model's paging flow is collected into a feeds adapter
 * that has a load-state footer. The try-again button and swipe-to-refresh both call
 * viewModel.refresh(), and the refreshState LiveData then drives onListAction, which shows the
 * spinner and reloads the adapter.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.EvernoteActivity
import com.obnevio.R
import com.obnevio.discoveryinxiang.ui.adapter.ChannelFeedsAdapter
import com.obnevio.discoveryinxiang.ui.adapter.ChannelFooterAdapter
import com.obnevio.discoveryinxiang.viewmodel.HubRecommendModuleListViewModel
import com.obnevio.discoveryinxiang.viewmodel.ListAction
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging3.Timber as Logger

class EverHubRecommendModuleListActivity : EvernoteActivity() {

    companion object {
        private const val KEY_MODULE_ID = "key_module_id"

        /** The "try again" click: reloads the list through the view model. */
        @JvmStatic
        fun onRetryClicked(activity: EverHubRecommendModuleListActivity, view: android.view.View) = activity.viewModel.refresh()

        /** A list action: REFRESH reloads the feed, as the refreshState observer does. */
        @JvmStatic
        fun onListAction(activity: EverHubRecommendModuleListActivity, action: ListAction?) = activity.onListAction(action)
        private const val KEY_MODULE_TITLE = "key_module_title"
        private const val DEFAULT_INDEX = 0

        @JvmStatic
        fun createIntent(context: Context, title: String?, id: String?): Intent {
            // also() hands back the same Intent once the optional extras have been put on it.
            return Intent(context, EverHubRecommendModuleListActivity::class.java).also {
                title?.also { str ->
                    it.putExtra(KEY_MODULE_TITLE, str)
                }
                // A module id that is not a number is left out of the intent
                kotlin.runCatching {
                    // runCatching absorbs the NumberFormatException that parseInt throws, so an id
                    // such as "12a" adds no extra and the launch goes ahead.
                    id?.also { str ->
                        val page = Integer.parseInt(str)
                        it.putExtra(KEY_MODULE_ID, page)
                    }
                }
            }
        }
    }

    /**
     * viewModels() scopes the view model to this activity, so it survives configuration changes.
     */
    internal val viewModel by viewModels<HubRecommendModuleListViewModel>()
    internal val feedsAdapter by lazy { ChannelFeedsAdapter() }
    private val footerAdapter by lazy { ChannelFooterAdapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub_recommend_module_list)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(KEY_MODULE_TITLE)
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter =
            feedsAdapter.withLoadStateFooter(footerAdapter)
        // A missing or unparsable id reads as DEFAULT_INDEX, so id "abc" gives page 0.
        viewModel.page = intent.getIntExtra(KEY_MODULE_ID, DEFAULT_INDEX)
        // Feeds the paged module list into the adapter
        lifecycleScope.launch {
            // collectLatest cancels a pending submitData when a newer PagingData arrives, so only
            // the latest list is shown.
            viewModel.pagingFlow.collectLatest {
                feedsAdapter.submitData(it)
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.try_again).setOnClickListener {
            viewModel.refresh()
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.refresh()
        }
        feedsAdapter.addLoadStateListener(RefreshLoadStateHandler(this))
        // Passing this as the lifecycle owner delivers updates only while the activity is started.
        viewModel.refreshState.observe(this) { onListAction(it) }
    }

    private fun onListAction(action: ListAction?) {
        when (action) {
            ListAction.REFRESH -> {
                // The spinner is turned on here so that refreshes not started by a swipe also show
                // it.
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
                feedsAdapter.refresh()
            }
            else -> {
                // 3 is the debug log level
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "unKnow error")
                }
            }
        }
    }

}
