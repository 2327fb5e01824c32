package com.evernote.ui.long_image

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import app.config2.ConfigManager
import app.longimage.paint.BitmapBackground
import app.longimage.paint.CornerImageDrawer
import app.longimage.paint.FooterPainter
import app.longimage.paint.LongImageBuilder
import app.longimage.paint.OffsetBitmapPainter
import app.longimage.paint.TextWatermarkDrawer
import app.sync.SyncUtils
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.tracker.Tracker
import com.evernote.engine.gnome.NavigationClickListener2
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.task.ui.fragment.ClickActionListener
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.GenericViewClickHandler
import com.evernote.ui.long_image.qrcode.QRCodeSelectorViewModel
import com.evernote.ui.long_image.share.PreShareManager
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
import app.image.ServiceLevel
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import share.ShareManager
import device.DeviceInfo
import interceptor.AppEventBusHolder
import logging3.Timber as Logger

/**
 * Preview of a note captured as a long image: the note opens with CeNoteFragment's light (and
 * dark) capture, and the bottom sheet's pages (theme, watermark, QR code, signature) decorate it
 * before it is shared or saved through ShareLongImageDialog.
 */
class LongImagePreviewActivity : EvernoteFragmentActivity(), MembershipListener,
    PreShareManager.PreShareListener {

    private val themeViewModel: ThemeViewModel by viewModels()

    private val watermarkViewModel: WatermarkViewModel by viewModels()

    private val qrCodeViewModel: QRCodeSelectorViewModel by viewModels()

    private val signatureViewModel: SignatureSelectorViewModel by viewModels()

    private val guid by lazy {
        intent.getStringExtra("extra_guid") ?: throw IllegalArgumentException("must pass guid")
    }

    private val darkMode by lazy {
        intent.getBooleanExtra("extra_dark_mode", false)
    }

    private val showWatermark by lazy {
        ConfigManager.getInstance().getValue("shareLongPicture_show_watermark", true)
    }

    private val showQrCode by lazy {
        ConfigManager.getInstance().getValue("shareLongPicture_show_qrCode", true)
    }

    private val disposables = CompositeDisposable()

    // Holds the latest preview render; starting a new one disposes the previous.
    private val previewRender = SerialDisposable().also { disposables.add(it) }

    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null

    private var payWallDialog: PayWallDialogFragment? = null

    private var shareDialog: ShareLongImageDialog? = null

    private var themeSelection: ThemeData? = null

    private var watermarkSelection: WatermarkItem? = null

    private lateinit var watermarkText: String

    // The note captured in the light and in the dark editor colours.
    private var lightBitmap: Bitmap? = null

    private var darkBitmap: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_long_image_preview

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP, this)

        watermarkText = getString(R.string.preview_long_image_default_watermark)
        signatureViewModel.loadCreateTime(guid)

        findViewById<View>(R.id.back).setOnClickListener(NavigationClickListener2(this, 2))
        findViewById<View>(R.id.share).setOnClickListener(ViewClickDispatcher(this, 0))

        // The tabs follow the same flags that PreviewPagerAdapter gets, so tab and page counts match.
        findViewById<TabLayout>(R.id.tab_layout).apply {
            addTab(newTab(), true)
            if (showWatermark) {
                addTab(newTab(), false)
            }
            if (showQrCode) {
                addTab(newTab(), false)
            }
            addTab(newTab(), false)
            setupWithViewPager(findViewById(R.id.view_pager))
        }
        findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = PreviewPagerAdapter(supportFragmentManager, 1, guid, showWatermark, showQrCode)
            offscreenPageLimit = 3
        }
        findViewById<ConstraintLayout>(R.id.decorator).apply {
            outlineProvider = RoundCornerOutline()
            clipToOutline = true
            setOnClickListener(GenericViewClickHandler(this@LongImagePreviewActivity, 1))
        }
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.decorator)).also {
            it.addBottomSheetCallback(BottomSheetStateListener(this))
        }
        findViewById<View>(R.id.collapse_mask).setOnClickListener(ClickActionListener(this, 2))

        // Each selection made on the pages redraws the preview.
        themeViewModel.selectedTheme.observe(this, CouponCoverObserver(this, 0))
        watermarkViewModel.getSelectedWatermark().observe(this, StateChangeObserver(this, 0))
        qrCodeViewModel.selected.observe(this, RedeemBannerObserver(this, 0))
        signatureViewModel.summary.observe(this, DeviceInfoObserver(this, 0))
        supportFragmentManager.setFragmentResultListener("0", this) { _, result ->
            // The watermark editor hands back its text under result key "0".
            val text = result.getString("bundle_key_watermark_text")
            if (text != null) {
                watermarkText = text
                refreshPreview()
            }
        }

        // The QR code points at the note's public share page, known once the pre-share is ready.
        PreShareManager.addListener(this)
        onPreShareReady()

        val lightPath = intent.getStringExtra("extra_light_image_path")
        val darkPath = intent.getStringExtra("extra_dark_image_path")
        disposables.add(
            Single.fromCallable {
                val light = decodeFile(lightPath)
                // Without a dark capture the light one stands for both.
                kotlin.Pair(light, decodeFile(darkPath) ?: light)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LongImageConsumer(this, 0), { Logger.log(6, null, it, null) })
        )
    }

    override fun onResume() {
        super.onResume()
        val params = hashMapOf("note_id" to guid)
        SyncUtils.putUserId(params, "user_id")
        Tracker.trackEvent("sharing_convert_picture", "preview_picture", "show_page", null, params)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ShareManager.getInstance().handleActivityResult(data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (PermissionHelper.getInstance().handleResult(Permission.STORAGE, permissions, grantResults)) {
            PermissionHelper.PermissionResult.GRANTED -> shareDialog?.saveImageToAlbum()
            PermissionHelper.PermissionResult.DENIED -> PermissionExplanationActivity.startFromActivity(
                this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED
            )
            PermissionHelper.PermissionResult.EXPLAIN -> PermissionExplanationActivity.startFromActivity(
                this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED
            )
            else -> {}
        }
    }

    override fun onPreShareReady() {
        if (PreShareManager.isPreShareReady()) {
            qrCodeViewModel.hint.value = PreShareManager.preShareBean?.content?.shareUrlForPublic
            qrCodeViewModel.enabled.value = true
            refreshPreview()
        }
    }

    override fun onMembershipChanged(membership: Membership, active: Boolean) {
        if (active) {
            payWallDialog?.takeIf { it.isAdded }?.dismiss()
        }
    }

    override fun onDestroy() {
        PreShareManager.removeListener(this)
        MembershipManager.getInstance().removeMaterialListener(this)
        disposables.dispose()
        super.onDestroy()
    }

    private fun decodeFile(path: String?): Bitmap? =
        if (path.isNullOrEmpty()) null else BitmapFactory.decodeFile(path)

    /**
     * With no theme, dark mode decides; a default-pattern (dark) theme takes the dark capture.
     */
    private fun selectBitmap(): Bitmap? {
        val theme = themeSelection
        return if (theme == null) {
            if (darkMode) darkBitmap else lightBitmap
        } else if (theme.isDefaultPattern()) {
            darkBitmap
        } else {
            lightBitmap
        }
    }

    private fun createShareSingle(): Single<Bitmap> {
        // The QR code is drawn when config allows it, the pre-share gave its link and the user keeps it.
        val enableQrCode = showQrCode && qrCodeViewModel.enabled.value == true && qrCodeViewModel.selected.value == true
        val footer = FooterPainter(
            selectBitmap(),
            enableQrCode,
            qrCodeViewModel.hint.value,
            themeSelection?.isDefaultPattern() ?: false,
            signatureViewModel
        )
        return Single.create(LongImagePreviewSubscriber(this, footer))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun refreshPreview() {
        previewRender.set(createShareSingle().subscribe({
            findViewById<SubsamplingScaleImageView>(R.id.image).apply {
                setImage(ImageSource.bitmap(it))
                setScaleAndCenter(1.0f, PointF(0f, 0f))
            }
        }, { Logger.log(6, null, it, null) }))
    }

    private fun selectedThemeId(): String = themeSelection?.materialVip?.id.toString()

    private fun selectedWatermarkId(): String = watermarkSelection?.vip?.id.toString()

    companion object {

        @JvmStatic
        fun getNoteId(activity: LongImagePreviewActivity): String = activity.guid

        @JvmStatic
        fun getPreviewBitmapSingle(activity: LongImagePreviewActivity): Single<Bitmap> = activity.createShareSingle()

        @JvmStatic
        fun onBitmapsLoaded(activity: LongImagePreviewActivity, bitmaps: kotlin.Pair<Bitmap?, Bitmap?>) {
            activity.lightBitmap = bitmaps.first
            activity.darkBitmap = bitmaps.second
            activity.refreshPreview()
        }

        @JvmStatic
        fun onThemeChanged(activity: LongImagePreviewActivity, theme: ThemeData) {
            activity.themeSelection = theme
            activity.refreshPreview()
        }

        @JvmStatic
        fun onWatermarkChanged(activity: LongImagePreviewActivity, watermark: WatermarkItem) {
            activity.watermarkSelection = watermark
            activity.refreshPreview()
        }

        @JvmStatic
        fun onQrCodeVisibilityChanged(activity: LongImagePreviewActivity, visible: Boolean) {
            activity.refreshPreview()
        }

        /**
         * Observes the signature summary, which any signature switch clears: the footer is drawn anew.
         */
        @JvmStatic
        fun onNoteGuidChanged(activity: LongImagePreviewActivity, summary: String) {
            activity.refreshPreview()
        }

        @JvmStatic
        fun onExpandClick(activity: LongImagePreviewActivity, view: View) {
            activity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        @JvmStatic
        fun onCollapseClick(activity: LongImagePreviewActivity, view: View?) {
            activity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        /**
         * Draws the long image: background, the captured note, theme corners, footer, watermark.
         * Nothing is emitted until the capture is loaded.
         */
        @JvmStatic
        fun renderLongImage(activity: LongImagePreviewActivity, footer: FooterPainter, emitter: SingleEmitter<Bitmap>) {
            val bitmap = activity.selectBitmap() ?: return
            val theme = activity.themeSelection
            val builder = LongImageBuilder(bitmap, footer.getContentHeight(), theme)
                .addDrawer(BitmapBackground(theme?.previewImage?.background))
                .addDrawer(OffsetBitmapPainter(bitmap, theme))
                .addDrawer(CornerImageDrawer(theme, footer.getContentHeight()))
                .addDrawer(footer)
                .addDrawer(TextWatermarkDrawer(activity.watermarkSelection, activity.watermarkText))
            emitter.onSuccess(builder.build())
        }

        @JvmStatic
        fun onShareClick(activity: LongImagePreviewActivity, view: View) {
            val themeId = activity.selectedThemeId()
            val watermarkId = activity.selectedWatermarkId()
            val params = hashMapOf("theme_id" to themeId, "watermark_id" to watermarkId, "note_id" to activity.guid)
            SyncUtils.putUserId(params, "user_id")
            Tracker.trackEvent("sharing_convert_picture", "public_share", "click_share", null, params)

            val accountInfo = AccountUtils.accountManager().getAccount().info()
            // Basic accounts may not share with a locked theme or watermark: the paywall opens instead.
            if (accountInfo.serviceLevel().value == ServiceLevel.BASIC.value) {
                val theme = activity.themeSelection
                val watermark = activity.watermarkSelection
                val themeLocked = theme?.isUnlocked()?.not() ?: false
                val watermarkLocked = watermark?.hasUserLimit()?.not() ?: false
                if (themeLocked || watermarkLocked) {
                    val suffix = StringBuilder("_ref").apply {
                        if (theme != null && !theme.isUnlocked()) append('_').append(theme.materialVip.id)
                        if (watermark != null && !watermark.hasUserLimit()) append('_').append(watermark.vip.id)
                    }.toString()
                    val info = PayWallInfo.Builder()
                        .channel(PayWallInfo.PayWallChannel.PEANUT_LONG_PICTURE)
                        .channelSuffix(suffix)
                        .title(activity.getString(R.string.preview_long_image_paywall_title))
                        .desc(activity.getString(R.string.preview_long_image_paywall_desc))
                        .btnTitle(activity.getString(R.string.preview_long_image_paywall_btn_title))
                        .btnDesc(activity.getString(R.string.preview_long_image_paywall_btn_desc))
                        .detail(activity.getString(R.string.preview_long_image_paywall_detail))
                        .build()
                    activity.payWallDialog = PayWallDialogFragment.newInstance(
                        activity.supportFragmentManager, info, PayWallUpsellTracker(themeId, watermarkId, activity)
                    )
                    val upsellParams = hashMapOf("theme_id" to themeId, "watermark_id" to watermarkId, "note_id" to activity.guid)
                    SyncUtils.putUserId(upsellParams, "user_id")
                    Tracker.trackEvent("sharing_convert_picture", "saw_upsell", "peanuts_sharenote_background", null, upsellParams)
                    return
                }
            }

            // The watermark text goes with the note's pending share; the dialog opens whatever the answer.
            val selection = activity.watermarkSelection
            val text = if (selection != null && selection !is EmptyWatermark) activity.watermarkText else ""
            AppEventBusHolder.getInstance().newRequest()
                .url("${accountInfo.serviceUrl()}/third/share/note/save/waterMarkText")
                .addHeader("auth", accountInfo.authToken())
                .addParam("guid", activity.guid)
                .addParam("watermarkText", text)
                .addParam("pendingShareNoteId", PreShareManager.preShareBean?.content?.pendingShareNoteId ?: activity.guid)
                .addParam("deviceId", DeviceInfo.getDeviceId())
                .execute(NoOpRequestCallback())
            activity.shareDialog = ShareLongImageDialog.createAndShow(
                activity, PreviewBitmapProvider(activity), themeId, watermarkId, activity.guid
            )
        }
    }
}
