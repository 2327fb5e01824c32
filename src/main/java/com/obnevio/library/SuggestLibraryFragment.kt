/*
 * Shows a two-column staggered list of library materials with a search box, a rotating search
 * keyword, a row of hot words and filter chips, all driven by a LibraryViewModel shared with the
 * host activity. onCreate registers four result launchers. onCreateView binds the views, reads
 * keywords and hot words from a prefs cache or asks the view model for them when the cache is
 * stale, and observes the paged list, load state and filters. A chosen material opens the detail
 * screen directly, or, if it must be paid for, a paywall dialog whose callbacks start a membership
 * or single-item purchase, and a successful purchase leads on to the detail screen. Search runs in
 * another activity: the root view slides up before it and back down after, and the returned text
 * becomes the view model's keywords, which the observer writes into the search box.
 */
package com.obnevio.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.obnevio.rxbus.RxBus
import app.config2.ConfigManager
import either.Either
import error.ErrorException
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import app.image.ServiceLevel
import com.evernote.Evernote
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.client.tracker.Tracker
import com.evernote.payment.PaymentResult
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.databinding.LibraryFragmentSuggestBinding
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import com.obnevio.library.bean.MaterialPayment
import com.obnevio.library.bean.ThirdPartyHotWordResponse
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialHotWordsRequest
import com.obnevio.library.bean.ThirdPartyMaterialType
import com.obnevio.library.bean.ThirdPartyPurchaseType
import com.obnevio.library.bean.WordType
import com.obnevio.library.view.LibraryFilterDialog
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.library.viewmodel.LoadState2
import com.obnevio.paywall.dialog.PayWallDialogFragment
import com.obnevio.paywall.model.PayWallInfo
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.WithoutAccountPrefs
import com.obnevio.wallet.WalletPaymentActivity
import java.util.Random
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * 素材应用推荐素材列表页
 */
class SuggestLibraryFragment : EvernoteFragment(), ThirdPartyMaterialListener {

    internal lateinit var layoutBinding: LibraryFragmentSuggestBinding
    internal lateinit var searchLaunch: ActivityResultLauncher<Intent>
    private lateinit var detailLaunch: ActivityResultLauncher<Intent>
    /**
     * Launched with a material; its contract hands the same material back only when payment
     * returned RESULT_OK, otherwise null.
     */
    private lateinit var buySingleMaterialLaunch: ActivityResultLauncher<ThirdPartyMaterial>
    /**
     * Its contract pairs the launched material with the raw result, so onVipPurchaseResult knows
     * which material to open.
     */
    private lateinit var buyMaterialVIPLaunch: ActivityResultLauncher<ThirdPartyMaterial>
    private lateinit var hotWordAdapter: HotSearchAdapter

    /**
     * Prefs key scoped to the current user id, holding the index of the last search keyword shown,
     * so each account rotates through the list on its own.
     */
    private val searchPositionKey by lazy {
        //用户的账户，搜索keyword处于第几个
        account.info().userId.toString() + "_material_library_search_key_words_position"
    }

    internal val viewModel: LibraryViewModel by sharedViewModel()
    private val materialAdapter: MaterialAdapter by lazy {
        MaterialAdapter(this)
    }
    internal val gson: Gson by inject()
    private var rootView: View? = null
    private var searchEditText: EditText? = null
    internal var clearIcon: ImageView? = null
    internal var filterAdapter: FilterListAdapter? = null
    /**
     * Last full hot-word list, either from cache or from the server callback; showHotWords
     * displays at most five of it.
     */
    internal var hotWords: List<String> = ArrayList()

    /**
     * The config value is in hours and becomes milliseconds: the default 12 gives 12 × 3600 × 1000
     * = 43,200,000 ms. The Int-to-Long conversion comes before the multiplication.
     */
    private val searchKeywordsRefreshInterval by lazy {
        ConfigManager.getInstance()
            .getValue("material_recommend_search_keywords_refresh_interva", 12).toLong() * 3600 * 1000
    }

    /**
     * Same hours-to-milliseconds conversion as above, used for the cached hot-word list instead of
     * the search keywords.
     */
    private val hotWordsRefreshInterval by lazy {
        ConfigManager.getInstance()
            .getValue("material_recommend_hotwords_refresh_interval", 12).toLong() * 3600 * 1000
    }

    override fun getScreenName(): String {
        return "SuggestLibraryFragment"
    }

    override fun getDialogId(): Int {
        return 6900
    }

    override fun getFragmentName(): String {
        return "SuggestLibraryFragment"
    }


    override fun getToolbarTitle(): String = getString(R.string.library)

    /**
     * Materials that need payment go to the paywall first. Free ones go straight to the detail
     * screen. Each click is tracked either way.
     */
    override fun onMaterialChosen(material: ThirdPartyMaterial) {
        Tracker.trackEvent("Library", "click_image", "", null, mapOf("image_id" to material.id))
        if (material.needPay) {
            showPayWallDialog(material)
        } else {
            openDetail(material)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All launchers are registered in onCreate, so they exist before the fragment starts, as
        // the Activity Result API requires.
        searchLaunch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSearchResult(result)
        }
        detailLaunch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onDetailResult(result)
        }
        buySingleMaterialLaunch = registerForActivityResult(MaterialPaymentContract()) { material ->
            onSingleBuyResult(material)
        }
        buyMaterialVIPLaunch = registerForActivityResult(VipPurchaseContract()) { pair ->
            onVipPurchaseResult(pair)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "onCreateView")
        }
        setupToolbar(requireActivity().findViewById<Toolbar>(R.id.toolbar))
        layoutBinding = LibraryFragmentSuggestBinding.inflate(inflater).apply {
            lifecycleOwner = this@SuggestLibraryFragment
            setViewModel(this@SuggestLibraryFragment.viewModel)
        }
        /**
         * 重试按钮
         */
        layoutBinding.errorLayout.findViewById<TextView>(R.id.net_error_btn)
            .onClick(handler = SuggestLibraryInitCoroutine(this@SuggestLibraryFragment))
        layoutBinding.waterfallList.adapter = materialAdapter
        layoutBinding.waterfallList.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        rootView = layoutBinding.root
        val searchLayout = rootView?.findViewById<LinearLayout>(R.id.ll_search)
        searchEditText = rootView?.findViewById<EditText>(R.id.et_search)
        clearIcon = rootView?.findViewById(R.id.iv_clear)
        // Every change to the view model's keywords, whether from search, clear or keyword
        // rotation, reaches the search box through this observer.
        viewModel.keywords.observe(viewLifecycleOwner) { setSearchText(it) }
        // Not focusable: a tap starts the search transition instead of editing in place.
        searchEditText?.apply {
            isFocusable = false
            setOnClickListener { onSuggestClick(this@SuggestLibraryFragment, it) }
            addTextChangedListener(SuggestSearchTextWatcher(this@SuggestLibraryFragment))
        }
        clearIcon?.setOnClickListener { onClearClick(it) }
        hotWordAdapter = HotSearchAdapter(LabelClickAction(this@SuggestLibraryFragment))

        layoutBinding.hotSearchList.apply {
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                ) {
                    // Adds a 10 dp gap to the right of each hot-word chip in the horizontal row.
                    outRect.right = 10.dpToPx
                }
            })
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = hotWordAdapter
        }
        // The cached search keywords are stored as JSON together with the time they were fetched.
        val cacheKeys = WithoutAccountPrefs.getString(context, "material_library_search_key_words", "")
        val cachedWords = gson.fromJson(cacheKeys, ThirdPartyHotWordResponse::class.java)
        // The isNullOrEmpty test must come first. Gson gives no object for an empty string, so
        // reading searchTime is only reached when there is cached JSON. A missing or expired cache
        // triggers a fresh load, and otherwise the next cached keyword is selected.
        if (cacheKeys.isNullOrEmpty() || (System.currentTimeMillis() - cachedWords.searchTime) > searchKeywordsRefreshInterval) {
            viewModel.loadHotAndSearchWords(
                    ThirdPartyMaterialHotWordsRequest(WordType.DEFAULT.requestType),
                    SearchKeyWordsCallback(this@SuggestLibraryFragment)
            )
        } else {
            // -1 means no keyword has been shown yet; selectHotWord then starts at index 0.
            val localPosition = WithoutAccountPrefs.getInt(Evernote.getAppContext(), searchPositionKey, -1)
            selectHotWord(cachedWords.words, localPosition)
        }
        val cachedHotWords = WithoutAccountPrefs.getString(context, "material_library_search_hot_words", "")
        val cachedHotWordsObj = gson.fromJson(cachedHotWords, ThirdPartyHotWordResponse::class.java)
        // Same cache rule as the search keywords, but with its own key and interval. A fresh cache
        // shows the hot-word row at once, without waiting for a request.
        if (cachedHotWords.isNullOrEmpty() || (System.currentTimeMillis() - cachedHotWordsObj.searchTime) > hotWordsRefreshInterval) {
            viewModel.loadHotAndSearchWords(
                    ThirdPartyMaterialHotWordsRequest(WordType.SUGGEST.requestType),
                    SuggestHotWordsCallback(this@SuggestLibraryFragment)
            )
        } else {
            layoutBinding.hotWords.visibility = View.VISIBLE
            hotWords = cachedHotWordsObj.words
            showHotWords(hotWords)
        }
        viewModel.fetchFiltersData()
        // The filter adapter is kept on the fragment and created only when none exists yet.
        if (filterAdapter == null) {
            filterAdapter = FilterListAdapter(viewModel, FilterSelectionHandler(this@SuggestLibraryFragment))
            layoutBinding.filterList.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = filterAdapter
            }
        }
        viewModel.pagedList.observe(viewLifecycleOwner) { list -> submitMaterials(list) }
        viewModel.error.observe(viewLifecycleOwner) { }
        // Each state shows only its own view. The loading view is also animated while shown and
        // reset when hidden, and the error and empty layouts are GONE in every other state.
        viewModel.loadState.observe(viewLifecycleOwner) { loadState ->
            if (loadState visibilityFor LoadState2.LOADING == View.VISIBLE) {
                layoutBinding.loadingView.run {
                    visibility = View.VISIBLE
                    startAnimation()
                }
            } else {
                layoutBinding.loadingView.run {
                    visibility = View.GONE
                    resetAnimations()
                }
            }

            layoutBinding.errorLayout.visibility = loadState visibilityFor LoadState2.ERROR
            layoutBinding.emptyLayout.visibility = loadState visibilityFor LoadState2.EMPTY
        }
        viewModel.filters.observe(viewLifecycleOwner) { filters ->
            filters?.let {
                filterAdapter?.updateFilters(it)
            }
        }
        // Registered here and unregistered in onDestroyView, so payment events are only received
        // while the view exists.
        RxBus.getDefault().register(this)
        return layoutBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // When the fragment becomes visible again, the host's options menu is rebuilt for it.
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * Maps a state match to a visibility: VISIBLE only when both states are equal, otherwise GONE.
     */
    private infix fun LoadState2.visibilityFor(other: LoadState2): Int {
        return if (this == other) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The list is signalled to refresh after every return from the detail screen. Only a RESULT_OK
     * result is passed up unchanged as the host activity's result, and the host then finishes.
     */
    fun onDetailResult(result: ActivityResult) {
        viewModel.refreshSignal.value = Any()
        val resultCode = result.resultCode
        val it = result.data
        if (resultCode == Activity.RESULT_OK) {
            mActivity.setResult(Activity.RESULT_OK, it)
            mActivity.finish()
        }
    }

    private fun onSearchResult(result: ActivityResult) {
        // Undoes hideSearch by sliding the root view back to y = 0 over the same short animation
        // time.
        rootView?.run {
            animate().y(0f)
                    .setDuration(mActivity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                    .setListener(null).start()
        }
        val resultCode = result.resultCode
        val it = result.data
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "onActivityResult requestCode = resultCode = $resultCode, intent = $it")
        }
        // The returned "search_content" becomes the new keywords. A missing extra clears them to
        // an empty string, and a cancelled search leaves them as they are.
        if (resultCode == Activity.RESULT_OK && it != null) {
            viewModel.keywords.value = it.getStringExtra("search_content") ?: ""
        }
    }

    @RxBusSubscribe
    @Keep
    fun onPaymentComplete(bean: PaymentResult) {
        if (bean.success) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "upgrade account successful!")
            }
            // The refresh is posted with a 2000 ms delay, and only while the fragment is attached
            // to an activity. A failed payment does nothing.
            if (isAttachedToActivity()) {
                rootView?.postDelayed({
                    refreshMaterials()
                }, 2000)
            }
        }
    }

    fun onVipPurchaseResult(pair: Pair<ThirdPartyMaterial, ActivityResult>?) {
        val result = pair?.second ?: return
        // Both checks must hold. A missing PAYMENT_STATE extra reads as -1, so only an explicit 0
        // opens the detail screen.
        if (result.resultCode == Activity.RESULT_OK && result.data?.getIntExtra("PAYMENT_STATE", -1) == 0) {
            val material = pair.first
            openDetail(material)
        }
    }

    fun onSingleBuyResult(material: ThirdPartyMaterial?) {
        material ?: return
        // The material is marked purchased in place. notifyDataSetChanged redraws the list so its
        // item no longer looks locked before the detail screen opens.
        material.purchaseType = ThirdPartyPurchaseType.PURCHASED
        materialAdapter.notifyDataSetChanged()
        openDetail(material)
    }

    fun submitMaterials(list: PagedList<ThirdPartyMaterial>?) {
        materialAdapter.submitList(list)
    }

    fun onClearClick(view: View) {
        viewModel.keywords.value = ""
    }

    companion object {
        /** A tap on the search box: the list slides up and the search flow starts. */
        @JvmStatic
        fun onSuggestClick(fragment: SuggestLibraryFragment, view: View) = fragment.hideSearch(view)

        /** The refresh posted after a completed payment (onPaymentComplete). */
        @JvmStatic
        fun runPostedTask(fragment: SuggestLibraryFragment) = fragment.refreshMaterials()
    }

    /**
     * Slides the whole root view up by one toolbar height. SuggestSearchAnimationListener carries
     * on with the search flow once the animation runs.
     */
    fun hideSearch(view: View) {
        rootView?.animate()?.y(-mActivity.resources.getDimension(R.dimen.standard_toolbar_height))
            ?.setDuration(mActivity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            ?.setListener(SuggestSearchAnimationListener(this@SuggestLibraryFragment))?.start()
    }

    fun setSearchText(it: String) {
        searchEditText?.setText(it)
    }

    fun refreshMaterials() {
        viewModel.invalidateMaterials()
    }

    internal fun showHotWords(originWords: List<String>) {
        // The random picks work on a copy, so the caller's list is never changed.
        val temp = originWords.toMutableList()
        // With more than five words, five distinct ones are drawn at random: each pick removes its
        // word from temp. For example, with 8 words the draws come from 8, 7, 6, 5 and then 4
        // remaining words. Five or fewer are shown as given.
        val words = if (originWords.size > 5) {
            mutableListOf<String>().apply {
                val random = Random()
                repeat(5) {
                    val randomIndex = random.nextInt(temp.size)
                    add(temp[randomIndex])
                    temp.removeAt(randomIndex)
                }
            }
        } else {
            originWords
        }
        hotWordAdapter.updateHotWords(words)
    }

    internal fun selectHotWord(words: List<String>, position: Int) {
        // Moves on to the next keyword and wraps around. With 4 words, stored 1 becomes 2, stored
        // 3 (the last) becomes 0, and stored -1 becomes 0.
        val selectPosition = if (position >= words.size - 1 || position < 0) {
            0
        } else {
            position + 1
        }
        // The new index is saved before use, so the next cached start continues the rotation from
        // here.
        WithoutAccountPrefs.putInt(Evernote.getAppContext(), searchPositionKey, selectPosition)
        val word = words[selectPosition]
        viewModel.keywords.value = word
    }

    /**
     * Shows the options of [filter], preceded by an option that clears the filter.
     */
    internal fun showFilterDialog(
            filterIndex: Int,
            filter: Filter,
            isMulti: Boolean
    ) {
        // No dialog opens when the filter has no options or the list is empty.
        val options = filter.options ?: return
        if (options.isNullOrEmpty()) return
        val bindOptions = mutableListOf<FilterOption>()
        // The added first entry carries the value "NO_FILTER". It is preselected when the filter
        // has no selection, so choosing it clears the filter.
        bindOptions += FilterOption(resolveString(R.string.library_all), "NO_FILTER")
        bindOptions += options
        val stateSelectedOptions = filter.selectedOption ?: bindOptions[0]
        LibraryFilterDialog(
                mActivity,
                stateSelectedOptions,
                bindOptions,
                object : LibraryFilterDialog.FilterLabelProvider<FilterOption> {
                    override fun toLabel(type: FilterOption): String {
                        return type.optionName ?: ""
                    }
                },
                object : LibraryFilterDialog.OnFilterSelectedListener<FilterOption> {
                    override fun onSelected(
                            labelView: View,
                            value: FilterOption
                    ) {
                        // Passes the filter's index and multi-select flag through to the view
                        // model; the third argument is always false from here.
                        viewModel.selectFilterOption(filterIndex, isMulti, false, value)
                    }
                }
        ).show()
    }

    private fun openDetail(material: ThirdPartyMaterial) {
        val intent = Intent(context, ThirdPartyMaterialDetailActivity::class.java)
        // The material goes to the detail screen as Gson JSON. The host's EXTRA_TEXT and SOURCE
        // arguments are forwarded as they are, and may be null.
        intent.putExtra("THIRD_PARTY_MATERIAL", gson.toJson(material))
        intent.putExtra(Intent.EXTRA_TEXT, arguments?.getString(Intent.EXTRA_TEXT))
        intent.putExtra("SOURCE", arguments?.getString("SOURCE"))
        detailLaunch.launch(intent)
    }

    private fun showPayWallDialog(material: ThirdPartyMaterial) {
        // Returns early when the fragment is no longer added, since the dialog needs
        // childFragmentManager.
        if (!isAdded) return
        Tracker.trackEvent("Library", "saw_upsell", "peanuts_libary_pic", null, mapOf("image_id" to material.id))
        val payWallInfo = PayWallInfo.Builder()
                .thumbUrl(material.thumbnailUrl)
                .channel(PayWallInfo.PayWallChannel.PEANUT_MATERIAL_LIBRARY)
                .imageRation(material.materialImage?.aspectRatio ?: 0f)
                .title(material.description)
                .btnTitle(resolveString(R.string.library_third_party_unlock_title))
                .btnDesc(resolveString(R.string.pay_wall_dialog_unlock_desc))
                .build()
        val payWallDialogFragment = PayWallDialogFragment.newInstance(
                childFragmentManager,
                payWallInfo,
                object : PayWallDialogFragment.PayWallCallback {
                    override fun onDetailClick() {
                    }

                    override fun onUpgrade(dialog: DialogFragment) {
                        Tracker.trackEvent("Library", "accepted_upsell", "peanuts_libary_pic", null, mapOf("image_id" to material.id))
                        // The paywall is dismissed before the membership purchase starts. The VIP
                        // contract brings the material back, so the detail screen can open after
                        // payment.
                        dialog.dismissAllowingStateLoss()
                        buyMaterialVIPLaunch.launch(material)
                    }

                    override fun onEvercoinUse() {
                        Tracker.trackEvent("Library", "single_purchase", "peanuts_libary_pic", null, mapOf("image_id" to material.id))
                        // A loading dialog stays up while the product info is fetched. On success
                        // the product name replaces the material's description, which the payment
                        // contract then uses as the product name. On failure a network-error toast
                        // is shown.
                        lifecycleScope.launch {
                            if (!isAdded) return@launch
                            ShareImageHelper.showLoadingDialog(mActivity, R.string.ralverix_loading, true, false)
                            val either = viewModel.fetchProductInfo(material.productCode)
                            ShareImageHelper.dismissLoadingDialog()
                            when (either) {
                                is Either.Right -> {
                                    material.description = either.b.productName
                                    buySingleMaterialLaunch.launch(material)
                                }
                                is Either.Left -> {
                                    ToastUtils.show(R.string.library_third_party_network_error)
                                }
                            }
                        }
                    }

                    override fun onClose() {
                        Tracker.trackEvent("Library", "dismissed_upsell", "peanuts_libary_pic", null, mapOf("image_id" to material.id))
                    }

                    override fun onProtocolClick(view: View?) {
                        val intent = WebActivity.createUriIntent(context, Uri.parse("https://www.notes.example/legal/image-license/"))
                        startActivity(intent)
                    }
                }
        )
        // Runs in the dialog's own lifecycle scope, so the detail request is cancelled if the
        // dialog goes away first. On success the dialog's title and size info are filled in after
        // it opens.
        payWallDialogFragment.lifecycleScope.launch {
            when (val either = viewModel.fetchMaterialDetail(material.id)) {
                is Either.Right -> {
                    val detail = either.b
                    payWallDialogFragment.setMaterialTitle(detail.title)
                    detail.materialImage?.let {
                        val widthAndHeight = "${it.width} X ${it.height} px"
                        // Reads as "<maxStoreSize> - <assetFormat>", with the size from the
                        // fetched detail and the format from the clicked material.
                        val sizeAndFormat = "${it.maxStoreSize}" + " - " + material.assetFormat
                        payWallDialogFragment.updateMaterialInfo(widthAndHeight, sizeAndFormat)
                    }
                }
                is Either.Left -> {
                    // An ErrorException from the server shows the server-busy toast. Any other
                    // failure is treated as a network error.
                    when (either.a) {
                        is ErrorException -> ToastUtils.show(R.string.library_third_party_server_busy)
                        else -> ToastUtils.show(R.string.library_third_party_network_error)
                    }
                }
            }
        }
    }

    /**
     * Launches the membership purchase screen. It remembers the material it was launched with and
     * returns it together with the raw result code and data.
     */
    private inner class VipPurchaseContract : ActivityResultContract<ThirdPartyMaterial, Pair<ThirdPartyMaterial, ActivityResult>>() {
        lateinit var pendingMaterial: ThirdPartyMaterial

        override fun createIntent(context: Context, input: ThirdPartyMaterial): Intent {
            // parseResult depends on this field, so createIntent must have run on the same
            // contract instance first.
            pendingMaterial = input
            return NewTierCarouselActivity.newOpaqueCommerceIntent(account,
                    context,
                    true,
                    ServiceLevel.PREMIUM,
                    "peanuts_libary_pic",
                    "",
                    "")
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Pair<ThirdPartyMaterial, ActivityResult> {
            return Pair(pendingMaterial, ActivityResult(resultCode, intent))
        }
    }

    /**
     * Launches the wallet payment for a single material. It returns that material on RESULT_OK and
     * null for any other result code.
     */
    private inner class MaterialPaymentContract : ActivityResultContract<ThirdPartyMaterial, ThirdPartyMaterial?>() {
        lateinit var pendingMaterial: ThirdPartyMaterial

        override fun createIntent(context: Context, input: ThirdPartyMaterial): Intent {
            pendingMaterial = input
            val productCode = input.productCode
            val productName = input.description
            val orderLocation = ""
            // Sends the payment screen the material's source, type id and id as JSON. A material
            // without a type uses the not-supported type id.
            val jsonData = gson.toJson(
                    MaterialPayment(
                            input.materialSource,
                            input.materialType?.id ?: ThirdPartyMaterialType.NOT_SUPPORT_MATERIAL_TYPE.id,
                            input.id
                    )
            )
            // The two feature extras let the payment screen link the order to this material.
            return WalletPaymentActivity.createIntent(context, productCode, productName, orderLocation).apply {
                putExtra("feature_type", "materialLibrary")
                putExtra("feature_data", jsonData)
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): ThirdPartyMaterial? {
            return if (resultCode == Activity.RESULT_OK) {
                pendingMaterial
            } else {
                null
            }
        }
    }
}
