/*
 * Builds a long shareable image from a note excerpt and lets the user style and share it. onCreate
 * fills a hidden view from the intent's title, content and comment extras and attaches it
 * invisibly to the decor view. Once that view is laid out, captureMarkerView copies it into a
 * bitmap and starts the first preview. Selections from the theme, watermark, QR code and signature
 * view models, observed from onResume, each call refreshPreview, which runs createShareSingle off
 * the main thread and shows the result in a zoomable view. The save button either opens a paywall,
 * for a basic account with a locked theme or watermark, or posts the watermark text and opens
 * ShareLongImageDialog.
 */
package com.obnevio.cyrilin.note.activity

import device.DeviceInfo
import app.image.ServiceLevel
import app.sync.SyncUtils
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.ui.long_image.RoundCornerOutline as RoundRectOutlineProvider
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.tracker.Tracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.long_image.PreviewPagerAdapter
import com.evernote.ui.long_image.qrcode.QRCodeSelectorViewModel
import com.evernote.ui.long_image.share.ShareLongImageDialog
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel
import com.evernote.ui.long_image.theme.ThemeData
import com.evernote.ui.long_image.theme.ThemeViewModel
import com.evernote.ui.long_image.watermark.EmptyWatermark
import com.evernote.ui.long_image.watermark.WatermarkItem
import com.evernote.ui.long_image.watermark.WatermarkViewModel
import com.evernote.util.AccountUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.obnevio.R
import com.obnevio.membership.MembershipListener
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.model.Membership
import com.obnevio.membership.model.MembershipType
import com.obnevio.paywall.dialog.PayWallDialogFragment
import com.obnevio.paywall.model.PayWallInfo
import app.config2.ConfigManager
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import app.longimage.paint.BitmapBackground
import app.longimage.paint.CornerImageDrawer
import app.longimage.paint.FooterPainter
import app.longimage.paint.LongImageBuilder
import app.longimage.paint.OffsetBitmapPainter
import app.longimage.paint.TextWatermarkDrawer
import interceptor.AppEventBusHolder
import com.evernote.lifecycle.LifecycleTransformers as RxTransformers
import share.ShareManager
import com.evernote.ui.long_image.NoOpRequestCallback as NoOpCallback

/**
 * Registers itself as a membership listener in onCreate so that a paywall it opened can be
 * dismissed once membership becomes active; onDestroy unregisters it.
 */
class CyriLinShareActivity : EvernoteFragmentActivity(),
    MembershipListener {

    private val themeViewModel: ThemeViewModel by viewModels()

    private val watermarkViewModel: WatermarkViewModel by viewModels()

    private val qrCodeViewModel: QRCodeSelectorViewModel by viewModels()

    private val signatureViewModel: SignatureSelectorViewModel by viewModels()

    private val guid by lazy {
        // Evaluated on first use, which is the loadNoteGuid call in onCreate, so an intent without
        // the extra fails during onCreate with IllegalArgumentException.
        intent.getStringExtra("extra_guid") ?: throw IllegalArgumentException("must pass guid")
    }

    private val darkMode by lazy {
        // Read only by selectBitmap, and only when no theme is selected; defaults to false.
        intent.getBooleanExtra("extra_dark_mode", false)
    }

    private val showWatermark by lazy {
        // Remote config switch, default true; decides whether a watermark tab is added and is
        // passed to PreviewPagerAdapter.
        ConfigManager.getInstance().getValue("shareLongPicture_show_watermark", true)
    }

    private val mShowQRCode by lazy {
        // Same kind of switch for the QR code tab; createShareSingle also requires it before
        // enabling a QR code in the footer.
        ConfigManager.getInstance().getValue("shareLongPicture_show_qrCode", true)
    }

    /**
     * Kept so onMembershipChanged can dismiss the paywall once the user gains membership.
     */
    private var payWallDialog: PayWallDialogFragment? = null

    /**
     * Latest value from the watermark view model; null or EmptyWatermark means an empty watermark
     * text is sent with the save request.
     */
    private var watermarkSelection: WatermarkItem? = null

    /**
     * Assigned the default watermark string in onCreate before any preview can render, then
     * replaced by text arriving through the "0" fragment result.
     */
    private lateinit var currentWatermarkText: String

    /**
     * Null until the theme view model emits; selectBitmap, the paywall check and the drawers all
     * read it.
     */
    private var themeSelection: ThemeData? = null

    /**
     * Held so that a granted storage permission can call saveImageToAlbum on the open dialog.
     */
    private var shareDialog: ShareLongImageDialog? = null

    /**
     * captureMarkerView writes the same capture here and to markerBitmap; both stay null until the
     * hidden view has been laid out.
     */
    private var defaultBitmap: Bitmap? = null

    private var markerBitmap: Bitmap? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result, including null data, to ShareManager regardless of request or
        // result code.
        ShareManager.getInstance().handleActivityResult(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val membershipManager = MembershipManager.getInstance()
        membershipManager.addListener(
            MembershipType.MATERIAL_VIP, this
        )

        val title = intent.getStringExtra("extra_cyrilin_title")
        val content = intent.getStringExtra("extra_cyrilin_content")
        val comment = intent.getStringExtra("extra_cyrilin_comment")
        // Inflated without a parent; layout params are supplied when it is added to the hidden
        // container below.
        val contentView = LayoutInflater.from(this).inflate(R.layout.cyrilin_share_content, null, false)
        contentView.findViewById<TextView>(R.id.cyrilin_title).text = title
        contentView.findViewById<TextView>(R.id.cyrilin_content).text = content
        val commentGroup = contentView.findViewById<Group>(R.id.cyrilin_comment_group)
        // isNullOrEmpty covers both a missing extra and an empty string, and either one hides the
        // whole comment group.
        if (comment.isNullOrEmpty()) {
            commentGroup.visibility = View.GONE
        } else {
            commentGroup.visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.cyrilin_comment).text = comment
        }
        contentView.findViewById<TextView>(R.id.cyrilin_title).text = title
        val root: FrameLayout = window.decorView as FrameLayout
        val container: FrameLayout =
            root.findViewWithTag<FrameLayout>("markerContentView") ?: FrameLayout(this).apply {
                tag = "markerContentView"
                root.addView(this)
            }
        // INVISIBLE rather than GONE, so the container still measures and lays out its child,
        // giving contentView a real size for the capture while staying unseen.
        container.visibility = View.INVISIBLE
        // Full width with the height wrapping the text, so the captured bitmap is as tall as the
        // excerpt needs.
        container.addView(
            contentView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        container.requestLayout()
        // Render the hidden content view into a bitmap once it has been laid out
        contentView.post { captureMarkerView(this, contentView) }

        setContentView(R.layout.activity_cyrilin_share)

        // Must be set before the first refreshPreview, because createShareSingle reads
        // currentWatermarkText.
        currentWatermarkText = getString(R.string.preview_long_image_default_watermark)
        signatureSelectorViewModel.loadCreateTime(loadNoteGuid())

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        // One tab always first, one optional tab per enabled switch, and one last: two to four
        // tabs, matching the flags handed to PreviewPagerAdapter.
        findViewById<TabLayout>(R.id.tab_layout).apply {
            addTab(newTab(), true)
            if (showWatermark) {
                addTab(newTab(), false)
            }
            if (shouldShowQRCode()) {
                addTab(newTab(), false)
            }
            addTab(newTab(), false)
            setupWithViewPager(findViewById(R.id.view_pager))
        }

        findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = PreviewPagerAdapter(
                supportFragmentManager,
                1,
                loadNoteGuid(),
                showWatermark,
                shouldShowQRCode()
            )
            // Keeps up to three pages on each side alive, so with at most four pages every page
            // stays created while switching tabs.
            offscreenPageLimit = 3
        }
        findViewById<ConstraintLayout>(R.id.decorator).apply {
            outlineProvider = RoundRectOutlineProvider()
            clipToOutline = true
        }
        // Stored in a field so the collapse mask, the decorator and the companion's collapseSheet
        // and expandSheet can change its state.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.decorator)).also {
            it.setBottomSheetCallback(
                CollapseMaskBottomSheetCallback(this)
            )
        }
        findViewById<View>(R.id.collapse_mask).setOnClickListener {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        findViewById<View>(R.id.decorator).setOnClickListener {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        qrCodeSelectorViewModel.enabled.value = true
        // Gets the same address string that createShareSingle passes to FooterPainter.
        qrCodeSelectorViewModel.hint.value = "https://sj.qq.com/appdetail/com.obnevio?ckey=CK1437760462366"

        findViewById<TextView>(R.id.save).setOnClickListener {
            // Kotlin's toString on a null receiver yields "null", so with no theme selected the
            // tracked theme_id is the string "null"; the same holds for watermark_id.
            val themeId = themeSelection?.materialVip?.id.toString()
            val watermarkId = watermarkSelection?.vip?.id.toString()
            val guid = loadNoteGuid()
            val params = hashMapOf(
                "theme_id" to themeId,
                "watermark_id" to watermarkId,
                "note_id" to guid
            )
            SyncUtils.putUserId(params, "user_id")
            Tracker.trackEvent(
                "sharing_convert_picture",
                "public_share",
                "click_share", null,
                params
            )

            val accountInfo = AccountUtils.accountManager().currentAccount().info()
            // Only basic-level accounts are checked for locked selections; other levels go
            // straight to the save request.
            if (accountInfo.serviceLevel().value == ServiceLevel.BASIC.value) {
                // A null selection counts as not locked; a theme is locked when isUnlocked is
                // false, and a watermark when hasUserLimit is false.
                val themeLocked = themeSelection?.isUnlocked()?.not() ?: false
                val watermarkLocked = watermarkSelection?.hasUserLimit()?.not() ?: false
                if (themeLocked || watermarkLocked) {
                    val themeId = themeSelection?.materialVip?.id.toString()
                    val watermarkId = watermarkSelection?.vip?.id.toString()
                    // Records which items caused the paywall: a locked theme with id 12 and an
                    // unlocked watermark give "_ref_12"; both locked, with ids 12 and 7, give
                    // "_ref_12_7".
                    val suffix = StringBuilder("_ref").apply {
                        themeSelection?.let {
                            if (!it.isUnlocked()) {
                                append('_').append(it.materialVip.id)
                            }
                        }
                        watermarkSelection?.let {
                            if (!it.hasUserLimit()) {
                                append('_').append(it.vip.id)
                            }
                        }
                    }.toString()
                    val info = PayWallInfo.Builder()
                        .channel(PayWallInfo.PayWallChannel.PEANUT_LONG_PICTURE)
                        .channelSuffix(suffix)
                        .title(getString(R.string.preview_long_image_paywall_title))
                        .desc(getString(R.string.preview_long_image_paywall_desc))
                        .btnTitle(getString(R.string.preview_long_image_paywall_btn_title))
                        .btnDesc(getString(R.string.preview_long_image_paywall_btn_desc))
                        .detail(getString(R.string.preview_long_image_paywall_detail))
                        .build()
                    // Kept so onMembershipChanged can dismiss this dialog if membership turns
                    // active while it is shown.
                    payWallDialog = PayWallDialogFragment.newInstance(
                        supportFragmentManager,
                        info,
                        PayWallTrackingListener(
                            themeId,
                            watermarkId,
                            this
                        )
                    )
                    val guid = loadNoteGuid()
                    val upsellParams = hashMapOf(
                        "theme_id" to themeId,
                        "watermark_id" to watermarkId,
                        "note_id" to guid
                    )
                    SyncUtils.putUserId(upsellParams, "user_id")
                    Tracker.trackEvent(
                        "sharing_convert_picture",
                        "saw_upsell",
                        "peanuts_sharenote_background", null,
                        upsellParams
                    )
                    // Returns here, so neither the save request nor the share dialog runs while a
                    // locked item is selected.
                    return@setOnClickListener
                }
            }

            val noteGuid = loadNoteGuid()
            // A missing token becomes an empty header value instead of stopping the request.
            val auth = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
            val selection = watermarkSelection
            // Only a real watermark sends its text; with no selection, or with EmptyWatermark, an
            // empty string is sent.
            val watermarkText = if (selection != null && selection !is EmptyWatermark) currentWatermarkText else ""
            AppEventBusHolder.getInstance().newRequest().apply {
                url("${AccountUtils.accountManager().currentAccount().info().serviceUrl()}/third/share/note/save/waterMarkText")
                addParam("guid", loadNoteGuid())
                addHeader("auth", auth)
                addParam("watermarkText", watermarkText)
                addParam("pendingShareNoteId", noteGuid)
                addParam("deviceId", DeviceInfo.getDeviceId())
                // NoOpCallback is passed, so the share dialog below opens without waiting for this
                // request or reacting to its outcome.
                execute(NoOpCallback())
            }
            // The dialog gets a ShareBitmapSupplier bound to this activity, and is kept for the
            // permission result handler.
            shareDialog = ShareLongImageDialog.createAndShow(
                this,
                ShareBitmapSupplier(this),
                themeSelection?.materialVip?.id.toString(),
                watermarkSelection?.vip?.id.toString(),
                loadNoteGuid()
            )
        }
    }

    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null

    /**
     * Each selection callback stores what it needs and asks refreshPreview for a fresh render.
     */
    private fun onWatermarkSelected(watermark: WatermarkItem?) {
        watermarkSelection = watermark
        refreshPreview()
    }

    private fun onThemeSelected(themeData: ThemeData?) {
        themeSelection = themeData
        refreshPreview()
    }

    /**
     * Observes the QR code view model's selected value; the argument is unused because
     * createShareSingle reads that value itself.
     */
    private fun onShowWatermarkChanged(enabled: Boolean?) {
        refreshPreview()
    }

    /**
     * Observes the signature summary; FooterPainter reads the signature view model directly, so
     * only the rebuild matters.
     */
    private fun onQRCodeChanged(value: String?) {
        refreshPreview()
    }

    override fun onResume() {
        super.onResume()
        // Observers use this activity as lifecycle owner, and LiveData hands each new observer its
        // current value, so registering them renders the preview with the present selections.
        themeViewModel.selectedTheme.observe(this, this::onThemeSelected)
        watermarkViewModel.getSelectedWatermark().observe(this, this::onWatermarkSelected)
        qrCodeSelectorViewModel.selected.observe(this, this::onShowWatermarkChanged)
        signatureSelectorViewModel.summary.observe(this, this::onQRCodeChanged)
        // Key "0" carries edited watermark text; a missing string leaves the current text and the
        // preview unchanged.
        supportFragmentManager.setFragmentResultListener(
            "0", this
        ) { requestKey, result ->
            when (requestKey) {
                "0" -> {
                    val text = result.getString("bundle_key_watermark_text")
                    if (text != null) {
                        currentWatermarkText = text
                        refreshPreview()
                    }
                }
            }
        }
        val guid = loadNoteGuid()
        val params = hashMapOf("note_id" to guid)
        SyncUtils.putUserId(params, "user_id")
        // Sent on every resume, not only the first.
        Tracker.trackEvent(
            "sharing_convert_picture",
            "preview_picture",
            "show_page", null,
            params
        )
    }

    /**
     * Opts this screen into the app's pin lock.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When handleResult returns null, the method only logs and returns.
        val grantResult =
            PermissionHelper.getInstance().handleResult(Permission.STORAGE, permissions, grantResults) ?: run {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "grantResult is null")
                }
                return
            }
        when (grantResult) {
            PermissionHelper.PermissionResult.GRANTED -> {
                // Does nothing if no share dialog has been opened yet.
                shareDialog?.saveImageToAlbum()
            }
            // DENIED and EXPLAIN open the explanation screen with different types; any other
            // result is ignored.
            PermissionHelper.PermissionResult.DENIED -> PermissionExplanationActivity.startFromActivity(
                this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED
            )
            PermissionHelper.PermissionResult.EXPLAIN -> PermissionExplanationActivity.startFromActivity(
                this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED
            )
            else -> {}
        }
    }

    private fun shouldShowQRCode() = mShowQRCode

    internal fun loadNoteGuid() = guid

    override fun onMembershipChanged(membership: Membership, active: Boolean) {
        // Only a change to active matters, and only a paywall that is still attached is dismissed;
        // losing membership does nothing here.
        if (active) {
            payWallDialog?.takeIf {
                it.isAdded
            }?.apply {
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        MembershipManager.getInstance().removeMaterialListener(this)
        super.onDestroy()
    }

    private fun refreshPreview() {
        // Each call subscribes anew; errors are only logged, which leaves the previous preview
        // image in place.
        createShareSingle().subscribe(
            {
                findViewById<SubsamplingScaleImageView>(R.id.image).apply {
                    setImage(ImageSource.bitmap(it))
                    // Resets zoom to 1 and centres on point (0, 0) for every new image.
                    setScaleAndCenter(1.0f, PointF(0f, 0f))
                }
            },
            {
                Logger.log(6, null, it, null)
            }
        )
    }

    private val signatureSelectorViewModel: SignatureSelectorViewModel
        get() = signatureViewModel

    /**
     * With no theme chosen, dark mode decides; a default-pattern theme takes markerBitmap, and any
     * other theme takes defaultBitmap. captureMarkerView stores one capture in both fields, so
     * each branch returns that capture, or null before it exists.
     */
    private fun selectBitmap(): Bitmap? {
        val theme = themeSelection
        return if (theme == null) {
            if (darkMode) markerBitmap else defaultBitmap
        } else if (theme.isDefaultPattern()) {
            markerBitmap
        } else {
            defaultBitmap
        }
    }

    private val qrCodeSelectorViewModel: QRCodeSelectorViewModel
        get() = qrCodeViewModel

    /**
     * Footer inputs are read on the calling thread when this is called; the drawing runs at
     * subscription on an io thread, and the result is delivered on the main thread.
     */
    internal fun createShareSingle(): Single<Bitmap> {
        val itemData = themeViewModel.selectedTheme.value
        // A QR code is drawn only when config allows it and the user has selected it; a null
        // selection counts as off.
        val enableQRCode = shouldShowQRCode() && qrCodeSelectorViewModel.selected.value == true
        val footerProcessor = FooterPainter(
            selectBitmap(),
            enableQRCode,
            "https://sj.qq.com/appdetail/com.obnevio?ckey=CK1437760462366",
            itemData?.isDefaultPattern() ?: false,
            signatureSelectorViewModel
        )
        // Calls onSuccess only when a bitmap exists; before the capture, the Single emits nothing.
        return Single.create<Bitmap> {
            val bitmap = selectBitmap()
            if (bitmap != null) {
                // The builder gets the capture, the footer height and the theme; drawers are added
                // in the order background, offset capture, corners, footer, text watermark.
                val longImageBuilder = LongImageBuilder(bitmap, footerProcessor.contentHeight, themeSelection).apply {
                    addDrawer(
                        BitmapBackground(
                            themeSelection?.previewImage?.background
                        )
                    )
                    addDrawer(
                        OffsetBitmapPainter(
                            bitmap,
                            themeSelection
                        )
                    )
                    addDrawer(
                        CornerImageDrawer(
                            themeSelection,
                            footerProcessor.contentHeight
                        )
                    )
                    addDrawer(footerProcessor)
                    // Reads watermarkSelection and currentWatermarkText at subscription time on
                    // the io thread, not when createShareSingle was called.
                    addDrawer(
                        TextWatermarkDrawer(
                            watermarkSelection, currentWatermarkText
                        )
                    )
                }
                it.onSuccess(longImageBuilder.build())
            }
        }.compose(RxTransformers.bindActivityMaybe(this)).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
    }

    companion object {

        const val DEFAULT_VALUE = 0

        // The static entries below are what the app's shared dispatchers call (MultiTargetLiveDataObserver,
        // DeviceInfoObserver, LiveDataDispatcher, ClipperClickListener, ToolbarClickHandler, ViewActionListener,
        // NativeHistoryShareRunnable); each does what this screen's own observer or listener does.
        @JvmStatic
        fun onShowWatermarkChanged(activity: CyriLinShareActivity, enabled: Boolean?) = activity.onShowWatermarkChanged(enabled)

        @JvmStatic
        fun onThemeSelected(activity: CyriLinShareActivity, themeData: ThemeData?) = activity.onThemeSelected(themeData)

        @JvmStatic
        fun onShareDataChanged(activity: CyriLinShareActivity, value: String) = activity.onQRCodeChanged(value)

        @JvmStatic
        fun onShareClick(activity: CyriLinShareActivity, view: View) {
            // Uses performClick so the paywall check, tracking and save request run exactly as for
            // a tap.
            activity.findViewById<TextView>(R.id.save).performClick()
        }

        @JvmStatic
        fun collapseSheet(activity: CyriLinShareActivity, view: View) {
            activity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        @JvmStatic
        fun expandSheet(activity: CyriLinShareActivity, view: View) {
            activity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Renders the hidden excerpt view into the bitmap the preview draws (posted once it is laid out).
        @JvmStatic
        fun captureMarkerView(activity: CyriLinShareActivity, contentView: View) {
                // Runs after layout, so the view has a size; a zero width or height would make
                // createBitmap throw. RGB_565 has no alpha, so the white fill gives the capture a
                // white background before the view draws.
                val bitmap = Bitmap.createBitmap(contentView.width, contentView.height, Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.WHITE)
                contentView.draw(canvas)
                activity.markerBitmap = bitmap
                activity.defaultBitmap = bitmap
                // Renders the first preview now that a bitmap exists; refreshes before this point
                // produced nothing.
                activity.refreshPreview()
        }

    }
}
