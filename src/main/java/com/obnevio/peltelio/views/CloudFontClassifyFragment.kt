/*
 * Shows one group of cloud fonts in a two-column grid and lets the user apply a downloaded font or
 * start downloading it. The fragment reads its GroupInfo from its arguments in onCreate and takes
 * a CloudFontViewModel scoped to the activity. In onViewCreated it builds a CloudFontAdapter,
 * either from the view model's wait-download live data (group id -1) or from the group's material
 * ids, and rebuilds it whenever that data changes. A click on a row goes through
 * CloudFontClickListener to handleFontClick, which either sends the font to formattingBarHost's
 * dispatcher or hands a download to MaterialManager. Download progress arriving from the view
 * model redraws single rows, and a paid result in onActivityResult refetches purchases after a
 * delay.
 */
package com.obnevio.peltelio.views

import app.image.ServiceLevel as AccountServiceLevel
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.evernote.Evernote
import com.evernote.android.ce.event.Font
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.widget.LoadingDialog
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.db.MaterialManager
import com.obnevio.material.vip.common.db.PurchasedMaterialFetcher
import com.obnevio.note.composer.richtext.ce.event.GetCloudFontsInfoHandler
import com.obnevio.paywall.dialog.PayWallDialogFragment
import com.obnevio.paywall.model.PayWallInfo
import com.obnevio.peltelio.CloudFontViewModel
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.utils.DarkModeUtils
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import material.LimitType
import logging3.Timber as AppLogger
import app.ai.AiTextHelper
import java.util.concurrent.TimeUnit

class CloudFontClassifyFragment : BaseFragment() {
    /**
     * Set in onCreate from the "key_group_info" argument; as a lateinit, any read before onCreate
     * throws.
     */
    private lateinit var mGroupInfo: GroupInfo
    /**
     * Scoped to the hosting activity, so every fragment created with the same activity gets the
     * same view model and live data.
     */
    internal lateinit var mCloudFontViewModel: CloudFontViewModel
    /**
     * Receives the font name and cloud font info when a downloaded font is applied; while null, a
     * click still tracks the event, sets the note tag and redraws, but no font is applied.
     */
    var formattingBarHost: FormattingBarView.FormattingListener? = null
    /**
     * Replaced as a whole each time the source list changes instead of being updated in place;
     * null until onViewCreated builds the first one.
     */
    internal var adapter: CloudFontAdapter? = null
    /**
     * Created in onActivityResult only when no dialog is already showing, so repeated payment
     * results reuse the visible one.
     */
    private var loadingDialog: LoadingDialog? = null

    var materialVip: MaterialVip<CloudFont>? = null

    companion object {
        /** The fonts changed: rebuilds the adapter from the group's fonts, as the notify observer does (the value is not read). */
        @JvmStatic
        fun loadAllCloudFonts(fragment: CloudFontClassifyFragment, changed: Any?) {
            // requireView throws if this runs while the fragment has no view, so callers must only
            // invoke it between onViewCreated and onDestroyView.
            fragment.adapter = fragment.CloudFontAdapter(fragment.mCloudFontViewModel.getFontsByIds(fragment.mGroupInfo.materialIds))
            fragment.requireView().findViewById<RecyclerView>(R.id.cloud_font_list_view).adapter = fragment.adapter
        }

        /** A new font list for the group: rebuilds the adapter; a null list becomes an empty one. */
        @JvmStatic
        fun onFontListChanged(fragment: CloudFontClassifyFragment, list: List<*>?) {
            // The cast is not checked per element at runtime; elements are only checked as
            // MaterialVip when onBindViewHolder reads them.
            @Suppress("UNCHECKED_CAST")
            fragment.adapter = fragment.CloudFontAdapter((list as List<MaterialVip<CloudFont>>?) ?: ArrayList())
            fragment.requireView().findViewById<RecyclerView>(R.id.cloud_font_list_view).adapter = fragment.adapter
        }
    }


    /**
     * The list is fixed for the adapter's lifetime; only the progress fields of its entries are
     * changed, by updateDownloadState.
     */
    inner class CloudFontAdapter(private val materialList: List<MaterialVip<CloudFont>>) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var authToken: String = ""

        /**
         * The token is read once per adapter; any failure while reading it is swallowed and leaves
         * the default value, and every image request from this adapter carries that token in its
         * "auth" header.
         */
        init {
            runCatching {
                authToken = AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
            }
        }

        /**
         * Finds the entry with the same materialCode, copies the progress and downloading flag
         * into it, and redraws only that row; for example, a match at index 3 redraws row 3 alone.
         * A null argument or a code not in this list changes nothing, and exceptions are logged at
         * ERROR.
         */
        fun updateDownloadState(materialVip: MaterialVip<CloudFont>?) {
            runCatching {
                if (materialVip != null) {
                    val updateIndex = materialList.firstOrNull { it.materialCode == materialVip.materialCode }
                    updateIndex?.downloadProgress = materialVip.downloadProgress
                    updateIndex?.isDownloading = materialVip.isDownloading
                    if (updateIndex != null) {
                        notifyItemChanged(materialList.indexOf(updateIndex))
                    }
                }
            }.onFailure {
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, null, "CloudFontClassifyFragment_update external download error msg:${it.message}")
                }
            }
        }

        override fun getItemCount(): Int {
            return materialList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val materialHolder = holder as CloudFontViewHolder

            // 数据
            val materialVipRichText = materialList[position]
            val font = materialVipRichText.entity
            // The icon height is 0.47 of half the screen width minus 30dp; for example, with a
            // 1080 px screen and 30dp at 90 px, (1080 − 90) / 2 = 495, and 495 × 0.47 = 232.65, so
            // the height is 232.
            materialHolder.iconView.layoutParams.height = (((DisplayUtils.getScreenWidth() - AiTextHelper.dpToPx(requireActivity(), 2 * 15)) / 2f) * 0.47).toInt()

            // Marks the row as selected when its code equals the tag that handleFontClick stores
            // through PelteLioFragment.setNoteTag.
            materialHolder.itemView.setBackgroundResource(if (StringUtils2.isEqual(materialVipRichText.materialCode, PelteLioFragment.getNoteTag())) R.drawable.cloud_font_item_selected_bg else R.drawable.cloud_font_item_bg)

            // 免费字体
            var isFree = false
            // A font counts as free only when its limit map is non-empty and has no VIP key; a
            // null or empty map falls through to the purchased, VIP and download checks, in that
            // order.
            materialVipRichText.userLimitMap?.let {
                if (it.isNotEmpty()) {
                    isFree = !it.containsKey(LimitType.VIP.type)
                }
            }
            if (isFree) {
                materialHolder.statusView.text = getString(R.string.font_paywall_free)
                materialHolder.statusView.setTextColor(ContextCompat.getColor(Evernote.getAppContext(), R.color.cloud_font_free_text_color))
                val cloudFontFreeStartDrawable: Drawable? = ContextCompat.getDrawable(Evernote.getAppContext(), R.drawable.ic_cloud_font_free)
                // setCompoundDrawables draws with the drawable's own bounds, so without setBounds
                // the icon would not appear.
                cloudFontFreeStartDrawable?.setBounds(0, 0, cloudFontFreeStartDrawable.minimumWidth, cloudFontFreeStartDrawable.minimumHeight);
                materialHolder.statusView.setCompoundDrawables(cloudFontFreeStartDrawable, null, null, null)
            } else if (materialVipRichText.hasPurchase) {
                materialHolder.statusView.text = getString(R.string.font_paywall_purchased)
                materialHolder.statusView.setTextColor(ContextCompat.getColor(Evernote.getAppContext(), R.color.cloud_font_purchase_color))
                // Clearing the drawable matters because holders are recycled; a holder last bound
                // to a free font would otherwise keep the free icon.
                materialHolder.statusView.setCompoundDrawables(null, null, null, null)
            } else if (isUserVip()) {
                materialHolder.statusView.text = getString(R.string.cloud_font_apply)
                materialHolder.statusView.setTextColor(ContextCompat.getColor(Evernote.getAppContext(), R.color.cloud_font_purchase_color))
                materialHolder.statusView.setCompoundDrawables(null, null, null, null)
            } else {
                materialHolder.statusView.text = getString(R.string.cloud_font_download)
                materialHolder.statusView.setTextColor(ContextCompat.getColor(Evernote.getAppContext(), R.color.cloud_font_purchase_color))
                materialHolder.statusView.setCompoundDrawables(null, null, null, null)
            }

            // In dark mode only the black example URL is tried, and in light mode only the normal
            // one; an empty URL leaves this null, and the default icon is shown.
            var fontImageGlideUrl: GlideUrl? = null
            if (font != null) {
                if (DarkModeUtils.isDarkMode()) {
                    if (!TextUtils.isEmpty(font.wordFormBlackExample)) {
                        fontImageGlideUrl = GlideUrl(font.wordFormBlackExample, LazyHeaders.Builder().addHeader("auth", authToken).build())
                    }
                } else {
                    if (!TextUtils.isEmpty(font.wordFormExample)) {
                        fontImageGlideUrl = GlideUrl(font.wordFormExample, LazyHeaders.Builder().addHeader("auth", authToken).build())
                    }
                }
            }

            if (fontImageGlideUrl != null) {
                Glide.with(materialHolder.iconView)
                        .load(fontImageGlideUrl)
                        .placeholder(R.drawable.font_default_icon)
                        .into(materialHolder.iconView)
            } else {
                materialHolder.iconView.setImageResource(R.drawable.font_default_icon)
            }

            // The bar is shown only for progress strictly between 0 and 1; for example, 0.4 of a
            // 495 px cell gives 198 px. At 0 or 1 the width is reset to 0 and the view is hidden,
            // so recycled holders carry no stale bar.
            if (materialVipRichText.downloadProgress > 0 && materialVipRichText.downloadProgress < 1) {
                val totalWidth = (DisplayUtils.getScreenWidth() - AiTextHelper.dpToPx(requireActivity(), 2 * 15)) / 2f
                val progressWidth = (materialVipRichText.downloadProgress * totalWidth).toInt()
                materialHolder.progressView.layoutParams = materialHolder.progressView.layoutParams.also {
                    it.width = progressWidth
                }
                materialHolder.progressView.visibility = View.VISIBLE
            } else {
                materialHolder.progressView.layoutParams = materialHolder.progressView.layoutParams.also {
                    it.width = 0
                }
                materialHolder.progressView.visibility = View.GONE
            }

            // The download icon is hidden only when MaterialManager reports a local path; an entry
            // without an entity always shows the icon.
            if (font != null) {
                if (!StringUtils2.isEmpty(MaterialManager.getLocalMaterialPath(materialVipRichText, Evernote.getAppContext()))) {
                    materialHolder.downloadIconView.visibility = View.GONE
                } else {
                    materialHolder.downloadIconView.visibility = View.VISIBLE
                }
            } else {
                materialHolder.downloadIconView.visibility = View.VISIBLE
            }

            // 点击事件
            materialHolder.itemView.setOnClickListener(CloudFontClickListener(this@CloudFontClassifyFragment, materialVipRichText, this, position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return CloudFontViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cloud_font_item_layout, parent, false))
        }
    }

    /**
     * Looks up the four child views once per inflated row so that binding does not search the
     * layout again.
     */
    inner class CloudFontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.cloud_font_icon)
        val statusView: TextView = itemView.findViewById(R.id.cloud_font_status)
        val downloadIconView: ImageView = itemView.findViewById(R.id.cloud_font_download_icon)
        val progressView: TextView = itemView.findViewById(R.id.cloud_font_download_progress)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code whose payment status extra is "PAID" triggers
        // the refresh; any other result is ignored.
        if (requestCode == 0x64 && resultCode == Activity.RESULT_OK && data?.getStringExtra("result_payment_status") == "PAID") {
            if (loadingDialog?.isShowing != true) {
                loadingDialog = LoadingDialog(requireActivity())
                loadingDialog?.setMessage(getString(R.string.loading))
                loadingDialog?.show()
            }
            // Waits 3 seconds off the main thread, then continues on the main thread.
            Observable.just(1)
                    .delay(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Fetches purchased materials on an io thread and redraws the whole list
                        // on success; errors are dropped. The dialog is dismissed right after this
                        // subscribe call, so it closes before the fetch finishes.
                        Observable.create(PurchasedMaterialFetcher)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    adapter?.notifyDataSetChanged()
                                }, {
                                })
                        dismissLoadingDialog()
                    }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The group argument must be present; if it is missing, the cast to a non-null GroupInfo
        // throws.
        mGroupInfo = arguments?.getSerializable("key_group_info") as GroupInfo
        mCloudFontViewModel = ViewModelProviders.of(requireActivity()).get(CloudFontViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cloud_font_list_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two columns match the half-screen-width math used for icon height and progress width in
        // onBindViewHolder.
        requireView().findViewById<RecyclerView>(R.id.cloud_font_list_view).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.cloud_font_list_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.cloud_font_list_view).addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // Each cell gets 5dp on every side, so neighbouring cells end up 10dp
                        // apart.
                        outRect.set(AiTextHelper.dpToPx(requireContext(), 5), AiTextHelper.dpToPx(requireContext(), 5), AiTextHelper.dpToPx(requireContext(), 5), AiTextHelper.dpToPx(requireContext(), 5))
                    }
                })

        // Id -1 marks the not-yet-downloaded group, whose contents come from the view model
        // instead of the group's material ids.
        if (mGroupInfo.id == -1) {
            // 未下载分组：动态获取最新
            mCloudFontViewModel.loadWaitDownloadFonts()
            // Each emission replaces the adapter; a null list becomes an empty one.
            mCloudFontViewModel.getWaitDownloadLiveData().observe(viewLifecycleOwner, {
                adapter = CloudFontAdapter(it ?: ArrayList())
                requireView().findViewById<RecyclerView>(R.id.cloud_font_list_view).adapter = adapter
            })
        } else {
            // Each notify event rebuilds the adapter from the group's ids; the build right after
            // this one shows the list before any event arrives.
            mCloudFontViewModel.getNotifyLiveData().observe(viewLifecycleOwner, {
                adapter = CloudFontAdapter(mCloudFontViewModel.getFontsByIds(mGroupInfo.materialIds))
                requireView().findViewById<RecyclerView>(R.id.cloud_font_list_view).adapter = adapter
            })
            adapter = CloudFontAdapter(mCloudFontViewModel.getFontsByIds(mGroupInfo.materialIds))
            requireView().findViewById<RecyclerView>(R.id.cloud_font_list_view).adapter = adapter
        }

        // Progress for a single font is applied to the current adapter, so it is lost if a rebuild
        // happens between emissions.
        mCloudFontViewModel.selectedFontLiveDataValue().observe(viewLifecycleOwner, {
            adapter?.updateDownloadState(it)
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Redraws when the page becomes visible so that selection and status changes made
        // elsewhere are shown.
        if (isVisibleToUser) {
            adapter?.notifyDataSetChanged()
        }
    }

    // 已下载则应用字体，否则开始下载字体包
    internal fun handleFontClick(materialVip: MaterialVip<CloudFont>, position: Int) {
        // A non-empty local path means the font is already downloaded, and the click applies it;
        // otherwise the click may start a download.
        val fontPath = MaterialManager.getLocalMaterialPath(materialVip, Evernote.getAppContext())
        if (!StringUtils2.isEmpty(fontPath)) {
            // Guards the requireActivity calls below, which throw if the fragment is detached.
            if (isAttachedToActivity()) {
                mCloudFontViewModel.trackFontEvent("note_editor_action", "change_font", materialVip.materialCode, requireActivity())
                PelteLioFragment.setNoteTag(materialVip.materialCode)
                adapter?.notifyDataSetChanged()
                formattingBarHost?.getDispatcher()?.setFontName(materialVip.materialCode.orEmpty())
                // The dispatcher receives a one-element list with a Font built from the material
                // and its local file path.
                val fonts = ArrayList<Font>(1)
                fonts.add(GetCloudFontsInfoHandler().toFont(materialVip, fontPath))
                formattingBarHost?.getDispatcher()?.setCloudFontInfo(fonts)
            }
        } else if (!materialVip.isDownloading && isAttachedToActivity()) {
            mCloudFontViewModel.trackFontLibraryClick("download_font", materialVip.materialCode, requireActivity())
            if (materialVip.entity != null && !StringUtils2.isEmpty(materialVip.entity!!.wordFormPackage)) {
                // The package is saved to the material's save path, and the callback gets the row
                // position for progress updates.
                MaterialManager.downloadMaterial(
                        Evernote.getAppContext(),
                        materialVip.entity!!.wordFormPackage,
                        FontDownloadCallback(materialVip, this, position,
                                MaterialManager.getMaterialSavePath(materialVip, Evernote.getAppContext())))
                // Returning here means the log below is written only when there is no entity or no
                // package URL.
                return
            }
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "CloudFontClassifyFragment_not found download url!")
            }
        }
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * A user counts as VIP when paying or when the service level value is above BASIC.
     */
    internal fun isUserVip(): Boolean {
        return AccountUtils.accountManager().getAccount().getAccountInfo().isPayingUser()
                || AccountUtils.accountManager().getAccount().getAccountInfo().getServiceLevel().value > AccountServiceLevel.BASIC.value
    }

    fun clearSelectedFont() {
        // Only the dispatcher's font name is cleared; the note tag used for row selection is left
        // unchanged.
        formattingBarHost?.getDispatcher()?.setFontName("")
    }

    fun showPayWall(materialVip: MaterialVip<CloudFont>) {
        val params = HashMap<String, Any?>()
        params["note_id"] = mCloudFontViewModel.getNoteId(mActivity)
        if (!StringUtils2.isEmpty(materialVip.materialCode)) {
            params["font_id"] = materialVip.materialCode
        }
        // Records the upsell view, then opens the pay wall in the child fragment manager, with
        // PayWallListener receiving the outcome for this material.
        mCloudFontViewModel.trackFontEvent("saw_upsell", "peanuts_font", materialVip.materialCode, requireActivity())
        PayWallDialogFragment.newInstance(childFragmentManager,
                PayWallInfo.Builder().channel(PayWallInfo.PayWallChannel.PEANUT_FONT)
                        .title(getString(R.string.font_paywall_dialog_title))
                        .desc(getString(R.string.font_paywall_dialog_desc))
                        .btnTitle(getString(R.string.font_paywall_dialog_button_text)).showDetail(false)
                        .btnDesc(getString(R.string.pay_wall_dialog_unlock_desc)).build(),
                PayWallListener(this, materialVip))
    }

    /**
     * Forwards a row click to handleFontClick with the material and position bound at bind time.
     */
    private class CloudFontClickListener(private val mWeakFragment: CloudFontClassifyFragment,
                                         private val materialVip: MaterialVip<CloudFont>,
                                         private val adapter: CloudFontAdapter,
                                         private val position: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            mWeakFragment.handleFontClick(materialVip, position)
        }
    }
}
