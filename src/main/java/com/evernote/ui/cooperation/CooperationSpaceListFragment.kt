/*
 * Shows the user's cooperation spaces as a sortable list, with a header row and, in some cases, a
 * promotional banner at the top. Each refresh goes through loadBanner: it decides whether a banner
 * is needed, then always ends in loadSpaces. loadSpaces reads spaces from the database off the
 * main thread, counts the unread ones and hands the list to sortItems, which refills the rows and
 * saves the sort type to shared preferences. onCreate restores that sort type and registers for
 * RxBus refresh events, and onDestroy unregisters. The options menu compares the unread count with
 * the paywall limit before it allows a new space.
 */
package com.evernote.ui.cooperation

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import binder.CoSpaceItemBinder
import binder.SpaceHeaderBinder
import com.obnevio.rxbus.RxBus
import com.evernote.client.Account2
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.task.util.TaskAsyncCallback
import com.evernote.ui.WebActivity
import com.evernote.ui.cooperation.itemview.CooperationSpaceBannerBinder
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.c2t.C2tExporter
import com.obnevio.c2t.C2tUtils
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.util.PayWallManager
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import app.config2.ConfigManager
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging2.Logger2 as Logger
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import app.note.model.VelviTraListItem
import app.note.model.SyncStatus
import java.text.Collator
import java.util.Collections
import java.util.Locale

class CooperationSpaceListFragment : RefreshableListFragment() {

	/**
	 * Row binder for spaces, created in registerBinders; sortItems passes it the current sort type
	 * after each sort.
	 */
	private var sortHelper: CoSpaceItemBinder? = null
	/**
	 * Last list the loader delivered; it stays null until the first load, and while null sortItems
	 * sets list state 0 instead of filling rows.
	 */
	private var cooperationSpaces: MutableList<VelviTraListItem>? = null
	private var prefs: SharedPreferences? = null
	/**
	 * Set once the banner connection check starts, so later refreshes skip the check and go
	 * straight to loadSpaces.
	 */
	private var bannerRequested = false
	/**
	 * Count of loaded spaces flagged unread; the options menu uses it as the current space count
	 * and also passes it to the trash screen.
	 */
	private var unreadCount = 0
	private var qaImageView: ImageView? = null
	/**
	 * Header row created by addBannerItem; sortItems dereferences it with !!, so addBannerItem
	 * must run before any sort.
	 */
	internal var bannerItem: SyncStatus? = null

	/**
	 * Runs the database query on the IO scheduler and delivers on the main thread; an upstream
	 * error becomes an empty list, which still reaches onNext.
	 */
	private fun loadSpaces(items: Items) {
		val helper = com.obnevio.velvitra.dbhelper.VelviTraHelper()
		val source = Observable.create<List<VelviTraListItem>> { emitter ->
			com.obnevio.velvitra.dbhelper.VelviTraDbHelper.listVelviTraInfo(helper, emitter)
		}
		source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
			.onErrorReturnItem(java.util.Collections.emptyList()).subscribe(object : TaskAsyncCallback<Any?>() {
			override fun onError(e: Throwable) {
				this@CooperationSpaceListFragment.setListState(0)
			}

			override fun onNext(o: Any?) {
				val result = o as MutableList<VelviTraListItem>
				// setSpaceList rejects the exact list instance already held, so the same list
				// object arriving twice skips the recount and the sort.
				if (this@CooperationSpaceListFragment.setSpaceList(result)) {
					// Reset before counting so repeated loads do not add up; three spaces with two
					// unread give 2.
					this@CooperationSpaceListFragment.unreadCount = 0
					for (d in result) {
						if (d.unread) {
							this@CooperationSpaceListFragment.unreadCount += 1
						}
					}
					this@CooperationSpaceListFragment.sortItems(items)
				}
			}

			override fun onComplete() {}
		})
	}

	override fun setupCreateButton(viewGroup: View) {
		// Without a host activity there is no button to look up, so nothing is wired.
		if (getHostActivity() == null) {
			return
		}
		val textView = getHostActivity().findViewById<TextView>(R.id.create_cooperate_space_btn)
		if (textView != null) {
			textView.setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View) {
					val activity = this@CooperationSpaceListFragment.getHostActivity()
					activity.startActivity(Intent(activity, CreateCooperationSpaceActivity::class.java))
					Tracker.trackEvent("SPACE", "SpaceList_Page", "Click_Create_Space", null)
				}
			})
		}
	}

	override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
		super.onViewCreated(v, savedInstanceState)
		// If a sync is already running when the view appears, the spinner is shown;
		// onCoNotesRefresh hides it when notes finish syncing.
		if (SyncService.isSyncing()) {
			val layout = swipeRefreshLayout
			if (layout != null) {
				layout.setRefreshing(true)
			}
		}
	}

	override fun getBannerLayoutParams(): Toolbar.LayoutParams {
		// Square banner slot of 25 dp each side, placed at the left of the toolbar.
		val px = DisplayUtils.dpToPx(25.toFloat())
		return Toolbar.LayoutParams(px, px, Gravity.LEFT)
	}

	override fun getProgressEndOffset(): Int {
		return CustomSwipeRefreshLayout.DEFAULT_END_OFFSET
	}

	override fun getFragmentName(): String {
		return "CooperationSpaceFragment"
	}

	override fun getDialogId(): Int {
		return 5925
	}

	override fun getTitle(): String {
		return getString(R.string.cooperation_space)
	}

	/**
	 * The key includes the user id, so closing the banner on one account does not hide it for
	 * another.
	 */
	private fun getBannerCloseKey(): String {
		val sb = StringBuilder()
		sb.append("space_close_banner_")
		sb.append(AccountUtils.accountManager().account.getUserId())
		return sb.toString()
	}

	override fun registerBinders(adapter: MultiTypeAdapter) {
		sortHelper = CoSpaceItemBinder()
		val spaceHeaderBinder = SpaceHeaderBinder()
		spaceHeaderBinder.setFragment(this)
		// The banner row is bound to C2tSingleTextBean; both the detail tap and the close tap
		// dismiss it and record that for this account.
		adapter.register(C2tSingleTextBean::class.java, CooperationSpaceBannerBinder(object : CooperationSpaceBannerBinder.BannerActionListener {
			override fun onDetailClick(url: String) {
				if (this@CooperationSpaceListFragment.getHostActivity() != null) {
					C2tUtils.trackEvent("space_list", "click_create_et_account")
					this@CooperationSpaceListFragment.getHostActivity().startActivity(WebActivity.createUriIntent(this@CooperationSpaceListFragment.getHostActivity(), Uri.parse(url)))
					dismissBanner(this@CooperationSpaceListFragment, adapter)
				}
			}

			override fun onCloseClick() {
				dismissBanner(this@CooperationSpaceListFragment, adapter)
			}
		}))
		adapter.register(SyncStatus::class.java, spaceHeaderBinder)
		// Registered last, after sortHelper is assigned, so the !! cannot fail here.
		adapter.register(VelviTraListItem::class.java, sortHelper!!)
	}

	fun setSpaceList(items: MutableList<VelviTraListItem>): Boolean {
		// Reference identity, not equality: a new list with the same contents is still accepted.
		if (cooperationSpaces === items) {
			return false
		}
		cooperationSpaces = items
		return true
	}

	override fun getMenuRes(): Int {
		return R.menu.cooperation_space_menu
	}

	override fun getEmptyLayoutRes(): Int {
		return R.layout.cooperation_space_empty_state
	}

	override fun addBannerItem(items: Items) {
		val header = SyncStatus()
		bannerItem = header
		// The header carries the sort type in changeCount; sortItems updates it after every sort.
		header.changeCount = sortType
		header.hasChanges = true
		items.add(header)
	}

	override fun loadBanner(items: Items) {
		val banner = C2tUtils.loadBean<C2tSingleTextBean>("spaceBanner")
		var isRequest = false
		// A banner is considered only when its config loads and is enabled, the user has not
		// closed it and C2tUtils.canShowC2t allows it.
		if (banner != null && banner.isEnable()) {
			val prefs = this.prefs
			val close = prefs != null && prefs.getBoolean(getBannerCloseKey(), false)
			if (!close) {
				var showBanner = false
				if (C2tUtils.canShowC2t()) {
					// 1: current account expired, 2: another account expired, 3 or 4: none expired (as C2tUtils.canShowC2t)
					val accountStatus: Int
					if (AccountUtils.accountManager().account.isExpired()) {
						accountStatus = 1
					} else {
						val iterator = com.evernote.util.AccountUtils.accountManager().getAccounts().iterator()
						var anyLinked = false
						while (iterator.hasNext()) {
							if ((iterator.next() as Account2).isExpired()) {
								anyLinked = true
							}
						}
						// Example: the current account is not expired, no listed account is
						// expired and nothing is soon to expire, so the status is 4 and no banner
						// is shown. If the current account is soon to expire, the status is 3 and
						// the banner is shown.
						accountStatus = if (anyLinked) 2 else if (!AccountUtils.accountManager().account.info().let { it.isSoonToExpired() || it.isPremiumSoonToExpired() }) 4 else 3
					}
					showBanner = accountStatus != 4
				}
				isRequest = showBanner
			}
		}
		if (isRequest && !bannerRequested) {
			bannerRequested = true
			// The spaces load whether or not the check succeeds; a null answer counts as not
			// connected, and only a connected answer inserts the banner at index 0 of the item
			// list.
			C2tExporter.checkConnection { connected ->
				if (connected != null && connected) {
					getItemList().add(0, banner)
				}
				loadSpaces(items)
			}
		} else {
			loadSpaces(items)
		}
	}

	override fun sortItems(items: Items) {
		val sortedSpaces = cooperationSpaces
		if (sortedSpaces == null) {
			setListState(0)
		} else {
			// Sort type 0 orders by lastSyncTime, newest first; type 1 orders by lastModifiedTime,
			// newest first; any other value orders by name using the Chinese collator. Example
			// with type 0: o1 at 100 and o2 at 200 gives 200 − 100 > 0, so it returns 1 and the
			// space at 200 comes first.
			Collections.sort(sortedSpaces, object : Comparator<VelviTraListItem> {
				override fun compare(o1: VelviTraListItem, o2: VelviTraListItem): Int {
					val currentSort = this@CooperationSpaceListFragment.sortType
					return if (currentSort != 0) {
						if (currentSort != 1) {
							Collator.getInstance(Locale.CHINA).compare(o1.name, o2.name)
						} else if (o2.lastModifiedTime == o1.lastModifiedTime) 0
						else if (o2.lastModifiedTime - o1.lastModifiedTime < 0) -1 else 1
					} else if (o2.lastSyncTime == o1.lastSyncTime) 0
					else if (o2.lastSyncTime - o1.lastSyncTime < 0) -1 else 1
				}
			})
			// Rows are rebuilt from scratch. An empty list leaves them empty but still sets list
			// state 1.
			items.clear()
			if (sortedSpaces.size != 0) {
				items.addAll(sortedSpaces)
			}
			val sortHelper = this.sortHelper
			if (sortHelper != null) {
				sortHelper.setSortType(sortType)
			}
			setListState(1)
		}
		// Runs even when no list has loaded, so it needs bannerItem to be set in that case too.
		bannerItem!!.changeCount = sortType
		val prefs = this.prefs
		if (prefs != null) {
			// Saved under the same key that onCreate reads back.
			prefs.edit().putInt("co_space_list_sort_key", sortType).apply()
		}
	}

	/**
	 * Each refresh event reruns the whole banner check and space load.
	 */
	@Keep
	@RxBusSubscribe
	fun onCoDataRefresh(event: VelviTraRequestAllData) {
		loadBanner(listItems)
	}

	@Keep
	@RxBusSubscribe
	fun onCoDataRefresh(event: WebSocketVelviTraBean) {
		loadBanner(listItems)
	}

	@Keep
	@RxBusSubscribe
	fun onCoNotesRefresh(event: VelviTraNotesSyncDone?) {
		// Notes finishing their sync ends the spinner that onViewCreated may have started.
		loadBanner(listItems)
		val layout = swipeRefreshLayout
		if (layout != null) {
			layout.setRefreshing(false)
		}
	}

	@Keep
	@RxBusSubscribe
	fun createSpaceSuccess(tag: String) {
		// The same subscriber receives other String events; only this tag scrolls the list to the
		// top, where a new space appears.
		if ("rxbus_create_space_success" == tag) {
			val view = recyclerView
			if (view != null) {
				view.scrollToPosition(0)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Must be paired with the unregister in onDestroy so the bus stops calling a destroyed
		// fragment.
		RxBus.getDefault().register(this)
		val options = SyncService.SyncOptions()
		SyncService.startSync(options, "CooperationSpaceDetailFragment onCoDataRefresh.")
		Tracker.trackEvent("SPACE", "SpaceList_Page", "ShowPage", null)
		val prefs = PreferenceManager.getDefaultSharedPreferences(getContext())
		this.prefs = prefs
		// The default of 0 means sorting by last sync time.
		sortType = prefs.getInt("co_space_list_sort_key", 0)
		// The help image is built only when the beta flag is on; getHeaderView returns it under
		// the same check.
		if (CooperationSpaceListFragment.isBetaEnabled()) {
			val imageView = ImageView(getContext())
			qaImageView = imageView
			imageView.setImageResource(R.drawable.ic_velvitra_qa)
			imageView.setOnClickListener(HelpLinkClickListener(this))
		}
	}

	override fun getHeaderView(): View? {
		return if (CooperationSpaceListFragment.isBetaEnabled()) qaImageView else null
	}

	override fun onDestroy() {
		super.onDestroy()
		RxBus.getDefault().unregister(this)
	}

	override fun resetPullToRefreshEndPosition() {
		CooperationSpaceListFragment.LOGGER.info("coop_space: resetPullToRefreshEndPosition", null)
		val layout = swipeRefreshLayout
		if (layout != null) {
			layout.setProgressViewEndTarget(true, CustomSwipeRefreshLayout.DEFAULT_END_OFFSET)
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.getItemId()) {
			R.id.add_cooperation_space -> {
				CooperationSpaceListFragment.LOGGER.info("coop_space: Add Cooperation Space btn is clicked.", null)
				val currentSpaceCounts = unreadCount
				// Creates the shared PayWallManager lazily, checking again under the class lock so
				// two threads cannot each create one.
				if (PayWallManager.instance == null) {
					synchronized(PayWallManager::class.java) {
						if (PayWallManager.instance == null) {
							PayWallManager.instance = PayWallManager()
						}
					}
				}
				val payWallManager = PayWallManager.instance!!
				val payWall = payWallManager.getCurrentPayWall()
				val maxSpaceCounts = payWall.getCountLimit()
				// Example: with a limit of 3, a count of 2 opens the create screen and a count of
				// 3 opens the space-count paywall.
				if (currentSpaceCounts < maxSpaceCounts) {
					val activity = getHostActivity()
					activity.startActivity(Intent(activity, CreateCooperationSpaceActivity::class.java))
					Tracker.trackEvent("SPACE", "SpaceList_Page", "Click_Create_Space", null)
				} else {
					CooperationSpacePaywallActivity.startPayWall(getContext()!!, PayWallType.PAY_WALL_TYPE_SPACE_COUNT, -1)
				}
				return true
			}
			R.id.space_trash -> {
				CooperationSpaceListFragment.LOGGER.info("coop_space: Space Trash btn is clicked.", null)
				val currentSpaceCounts2 = unreadCount
				val context = getContext()
				val intent = Intent(context, CooperationSpaceListTrashActivity::class.java)
				intent.putExtra("CO_SPACE_LIST_SIZE_KEY", currentSpaceCounts2)
				context!!.startActivity(intent)
				return true
			}
			else -> return super.onOptionsItemSelected(item)
		}
	}

	companion object {
		protected val LOGGER = Logger.forClass(CooperationSpaceListFragment::class.java)

		@JvmStatic
		fun isSupported(): Boolean {
			// True only for a China account that is not a business account.
			return com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount() && !com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount()
		}

		@JvmStatic
		fun isBetaEnabled(): Boolean {
			// When the config has no value, the beta flag is off.
			return ConfigManager.getInstance().getValue("space_beta_enabled", false)
		}

		// Remembers the dismissal for the current account and removes the banner from the list.
		private fun dismissBanner(fragment: CooperationSpaceListFragment, adapter: MultiTypeAdapter?) {
			val prefs = fragment.prefs
			if (prefs != null) {
				prefs.edit().putBoolean(fragment.getBannerCloseKey(), true).apply()
			}
			// Both removals take index 0, so they depend on the banner being the first row in the
			// item list and in the adapter.
			if (fragment.getItemList().size > 0) {
				fragment.getItemList().removeAt(0)
			}
			if (adapter != null && adapter.itemCount > 0) {
				adapter.items.removeAt(0)
				// Notifying the removal keeps the RecyclerView in step with the adapter's item
				// list.
				adapter.notifyItemRemoved(0)
			}
		}
	}
}
