/*
 * Runs OCR capture as a process-wide singleton. It launches the multishot camera or the album,
 * reads their results in onActivityResult, and checks the server quota. It then opens the
 * recognition list, recognizes one image, or saves the images straight into a note. Quota failures
 * go through handleQuotaError to pay walls, dialogs or a mobile-binding step, whose images wait in
 * pendingImagePaths until request 1001 returns. As OcrResultListener it receives recognized images
 * in deliverResults. Shared fields such as cancelled, fromNote and targetNote link these calls, so
 * each entry point resets the ones it relies on.
 */
package ocr

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import app.config2.ConfigManager
import app.image.ServiceLevel
import app.ocr.OcrImageProcessor
import app.ocr.OcrLoadingDialog
import account.AccountType
import com.evernote.AppPrefs
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.multishotcamera.magic.MagicResultIntent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.StorageMigrationJob
import com.evernote.client.tracker.Tracker
import com.evernote.help.TutorialCards
import com.evernote.paymentNew.PayTab.base.model.PaymentHelper
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.SmartNotebookSettingsActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.scan.ScanResultReceiver
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.FileSizeFormatter
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.login.LoginHelper
import com.obnevio.ocr.bean.OcrImage
import com.obnevio.ocr.bean.OcrLimitResultBean
import com.obnevio.ocr.identify.OcrIdentifyInteractor
import com.obnevio.ocr.identify.QuotaCallback
import com.obnevio.ocr.ui.OcrIdentifyListActivity
import com.obnevio.paywall.dialog.OcrPayWallDialog
import dialog.AlertDialogs
import logging2.Logger2
import ocr2.OcrNoteSaver
import ocr2.OcrResultListener
import paywall.PayWallDiscountHelper
import java.util.concurrent.TimeUnit

class OcrEngine private constructor() : OcrResultListener {

    /**
     * When null, deliverResults creates a new note; when set, it sends the images back to the
     * calling screen instead.
     */
    private var targetNote: Any? = null

    /**
     * Title and content for a note made from OCR images; startOcr sets both, and setPendingTitle
     * replaces the title and clears the content.
     */
    private var pendingTitle: String? = null
    private var pendingContent: String? = null
    /**
     * Only handleWidgetIntent sets this; when it is empty, saves go to the account's default
     * notebook.
     */
    private var notebookGuid: String? = null
    private var loadingDialog: OcrLoadingDialog? = null
    /**
     * Images parked by the 11405 branch of handleQuotaError, together with pendingFlag, until
     * onActivityResult(1001) can rerun the quota check.
     */
    private val pendingImagePaths = mutableListOf<String>()
    private var pendingFlag = false
    /**
     * Armed when the bind-mobile dialog is shown; the 1001 result acts only while it is true and
     * then clears it.
     */
    private var resumePending = false
    /**
     * Set by startCamera from returnResult; when true and the caller is a NewNoteFragment, the
     * list screen is started for a result.
     */
    private var fromNote = false
    /**
     * Set by ocrFromFilePath and cleared by startCamera; when set, the service-unavailable dialog
     * does not fall back to saving the images.
     */
    private var cancelled = false

    /**
     * Wraps one path in a list and checks quota in single-image mode, with no activity or fragment
     * to start screens from.
     */
    private fun identifySingleImage(imagePath: String, showDialog: Boolean) {
        val single = mutableListOf<String>()
        single.add(imagePath)
        checkQuotaThenOpen(null, null as EvernoteFragment?, single, showDialog)
    }

    /**
     * Empty or null input ends with a toast before any network call; otherwise the quota is
     * fetched and the callback picks the next step.
     */
    private fun checkQuotaThenOpen(
        activity: AppCompatActivity?,
        fragment: EvernoteFragment?,
        imagePaths: List<String>?,
        singleImage: Boolean
    ) {
        if (imagePaths == null || imagePaths.isEmpty()) {
            ToastUtils.show(R.string.no_pic_captured)
            return
        }
        val context = activity
        OcrIdentifyInteractor().fetchQuota(object : QuotaCallback {
            override fun onQuotaLoaded(quotaBean: OcrLimitResultBean?) {
                // A null quota bean ends the flow after hiding the loading dialog, with no message
                // and without clearing pending state.
                if (quotaBean == null) {
                    dismissLoading()
                    return
                }
                // Example: quota 20 and used 15 leave 5, so a batch of five images proceeds and a
                // batch of six shows the insufficient-quota dialog.
                val remaining = quotaBean.quota - quotaBean.used
                LOG.debug(
                    StringBuilder("getQuotaSuccess() quota=").append(quotaBean.toString()).toString(),
                    null as Throwable?
                )
                // An exhausted local quota is handled like server code 11429, so the same
                // tier-specific pay wall or dialog appears in both cases.
                if (remaining <= 0) {
                    dismissLoading()
                    handleQuotaError(11429, imagePaths, singleImage)
                } else if (singleImage) {
                    // Single images are recognized here with this engine as the listener; only
                    // this branch leaves the loading dialog showing.
                    OcrImageProcessor(this@OcrEngine).process(imagePaths.get(0))
                } else {
                    dismissLoading()
                    if (imagePaths.size > remaining) {
                        OcrEngine.showInsufficientQuotaDialog(this@OcrEngine, context, remaining)
                    } else {
                        val fromN = fromNote
                        val intent = Intent(context, OcrIdentifyListActivity::class.java)
                        intent.putStringArrayListExtra("EXTRA_OCR_IMGS", imagePaths as ArrayList<String>)
                        intent.putExtra("EXTRA_FROM_NOTE", fromN)
                        // Only a NewNoteFragment reached from a note gets a result back under
                        // request 123; otherwise the list screen is started plainly, which needs a
                        // non-null context.
                        if (fromN && fragment != null && fragment is NewNoteFragment<*>) {
                            fragment.startActivityForResult(intent, 123)
                        } else {
                            context!!.startActivity(intent)
                        }
                    }
                }
                // Clears images parked by the 11405 branch after every non-null quota answer,
                // including the answer to a resume from request 1001.
                OcrEngine.resetPending(this@OcrEngine)
            }

            override fun onQuotaFailed(code: Int) {
                LOG.info("getQuotaFail code=$code", null as Throwable?)
                dismissLoading()
                handleQuotaError(code, imagePaths, singleImage)
            }
        })
    }

    /**
     * Maps a quota error code to the matching dialog; codes that are not matched, including 11414,
     * 11401 and 11404, show the service-unavailable dialog.
     */
    fun handleQuotaError(error: Int, imagePaths: List<String>?, singleImage: Boolean) {
        when (error) {
            200 -> showServiceUnavailable(imagePaths)
            // BASIC and PLUS share one pay wall whose tracking key depends on the payment level;
            // PREMIUM gets a second variant; BUSINESS and PRO get only an OK dialog; other levels
            // see nothing.
            11429 -> {
                val level = AccountUtils.accountManager().account.premiumLevel
                when {
                    level == AccountType.BASIC || level == AccountType.PLUS ->
                        showPayWall(
                            if (PaymentHelper.getAccountLevel() == ServiceLevel.PLUS) "ocr_plus_no_quota_left" else "free_ocr_no_quota_left",
                            "free_ocr_no_quota_left", 1, 0
                        )
                    level == AccountType.PREMIUM ->
                        showPayWall("ocr_premium_no_quota_left", "premium_ocr_no_quota_left", 2, 0)
                    level == AccountType.BUSINESS -> {
                        Tracker.trackEvent("ocr", "show_ocr_dialog", "business_ocr_no_quota_left", null)
                        AlertDialogs.buildForActivity(AccountUtils.visibility().getCurrentActivity(), R.string.ocr_dialog_biz_reached_title, R.string.ocr_dialog_biz_reached_message,
                            R.string.ocr_dialog_btn_ok, 0, null, null)?.show()
                    }
                    level == AccountType.PRO -> {
                        Tracker.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_no_quota_left", null)
                        AlertDialogs.buildForActivity(AccountUtils.visibility().getCurrentActivity(), R.string.ocr_dialog_pro_reached_title, R.string.ocr_dialog_pro_reached_message,
                            R.string.ocr_dialog_btn_ok, 0, null, null)?.show()
                    }
                }
            }
            // Shows the size-limit dialog only; the images are neither kept nor saved.
            11410 ->
                AlertDialogs.buildForActivity(AccountUtils.visibility().getCurrentActivity(), R.string.ocr_dialog_exceed_4M_title, R.string.ocr_dialog_exceed_4M_message,
                    R.string.ocr_dialog_btn_ok, 0, null, null)?.show()
            11405 -> {
                // imagePaths must be non-null here; the images and mode are kept so the check can
                // run again after a mobile number is bound.
                pendingImagePaths.addAll(imagePaths!!)
                pendingFlag = singleImage
                val activity = AccountUtils.visibility().getCurrentActivity()
                if (activity != null) {
                    LoginHelper.showOcrBindMobileDialog(activity)
                    resumePending = true
                } else {
                    // With no visible activity yet, retryLoginCheck polls for one before showing
                    // the bind dialog.
                    retryLoginCheck(0)
                }
            }
            11414, 11401, 11404 ->
                showServiceUnavailable(imagePaths)
            else -> showServiceUnavailable(imagePaths)
        }
    }

    /**
     * Checks for a visible activity on the main thread every 500 ms. Attempts 0 to 3 give four
     * checks, about two seconds in total, after which it stops and resumePending stays false.
     */
    private fun retryLoginCheck(attempt: Int) {
        io.reactivex.Observable.timer(500L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            object : io.reactivex.functions.Consumer<Long> {
                @Throws(Exception::class)
                override fun accept(aLong: Long) {
                    val activity = AccountUtils.visibility().getCurrentActivity()
                    if (activity == null) {
                        if (attempt < 3) {
                            retryLoginCheck(attempt + 1)
                        }
                    } else {
                        LoginHelper.showOcrBindMobileDialog(activity)
                        resumePending = true
                    }
                }
            },
            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
            io.reactivex.internal.functions.Functions.emptyConsumer()
        )
    }

    /**
     * Starts OCR for a new note: it clears the target note so deliverResults creates a note with
     * this title and content, and never asks for a result back.
     */
    fun startOcr(activity: Activity, title: String?, content: String?, scanHandler: Boolean) {
        targetNote = null
        pendingTitle = title
        pendingContent = content
        startCamera(activity, null, false, scanHandler)
        Tracker.trackEvent("new_note", "click_ocr_btn", "skittle", null)
    }

    fun startCamera(activity: Activity, fragment: EvernoteFragment?, returnResult: Boolean, scanHandler: Boolean) {
        cancelled = false
        fromNote = returnResult
        // Without network access the album opens instead of the camera, with the OCR flag set.
        if (!AccountUtils.features().isNetworkFeatureAllowed(activity)) {
            openAlbum(activity, fragment, true)
            return
        }
        // When multishot is allowed, the camera launches without permission checks here, and the
        // batch event is tracked only after a successful launch.
        if (AccountUtils.features().canUseFeature(activity, FeatureGate.FeatureType.MULTISHOT_CAMERA, null)
            && AccountUtils.features().isOfflineAllowed(activity)
        ) {
            if (launchMultishotCamera(activity, fragment, returnResult, scanHandler)) {
                return
            }
            Tracker.trackEvent("ocr", "enter_batch_ocr", "", null)
        } else {
            // Permissions are requested one at a time and the flow stops after each request, so
            // startCamera must be called again once the user grants them; storage is checked only
            // after camera permission is granted.
            if (!PermissionHelper.getInstance().hasPermission(Permission.CAMERA)) {
                PermissionHelper.getInstance().requestPermission(Permission.CAMERA, activity)
                return
            }
            if (!PermissionHelper.getInstance().hasPermission(Permission.STORAGE)) {
                PermissionHelper.getInstance().requestPermission(Permission.STORAGE, activity)
                return
            }
            launchMultishotCamera(activity, fragment, returnResult, scanHandler)
        }
    }

    /**
     * Returns false on success and true on failure; only startCamera's first branch stops early on
     * true.
     */
    private fun launchMultishotCamera(activity: Activity, fragment: EvernoteFragment?, returnResult: Boolean, scanHandler: Boolean): Boolean {
        try {
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS)
            FileSizeFormatter.reset()
            SmartNotebookSettingsActivity.StickerIds.forAccount(AccountUtils.accountManager().account).update()
            TutorialCards.updateFeatureUsed(activity, TutorialCards.Feature.SNAPSHOT, true)
            val builder = MagicIntent.Builder()
            builder.setIsFromWidget(false)
            builder.setAskForLocationPermission(AppPrefs.gpsAndOrNetworkUseEnabled.value)
            // Scan handling registers ScanResultReceiver; the loop checks every account, and only
            // level 3 passes true to the handler.
            if (scanHandler) {
                val receiverClass = ScanResultReceiver::class.java.getName()
                val account = AccountUtils.accountManager().account
                // 1: current account expired, 2: another account expired, 3: premium, 4: otherwise
                val scanResultLevel: Int
                if (account.isExpired()) {
                    scanResultLevel = 1
                } else {
                    var anyExpired = false
                    val accounts = AccountUtils.accountManager().getAccounts().iterator()
                    while (accounts.hasNext()) {
                        if (accounts.next().isExpired()) {
                            anyExpired = true
                        }
                    }
                    if (anyExpired) {
                        scanResultLevel = 2
                    } else if (!AccountUtils.accountManager().account.getAccountInfo().isPremium()) {
                        scanResultLevel = 4
                    } else {
                        scanResultLevel = 3
                    }
                }
                builder.addScanResultHandler(receiverClass, scanResultLevel == 3)
                builder.setShowScanNew(ConfigManager.getInstance().getValue("showScanNew", false))
            }
            val intent = builder.build().createIntentFromOCR(activity)
            StorageMigrationJob.schedule()
            // Request 402 marks a fragment launch that wants results; every other launch uses 401
            // on the activity, and onActivityResult handles both the same way.
            if (fragment != null && returnResult) {
                fragment.startActivityForResult(intent, 402)
            } else {
                activity.startActivityForResult(intent, 401)
            }
            return false
        } catch (e: Exception) {
            LOG.error("exception launching multishot camera in ocr", e as Throwable?)
            // Any exception during setup, including the lack of a camera activity, is logged and
            // reported with a toast.
            ToastUtils.show(R.string.no_activity_found, 0, 0)
            return true
        }
    }

    /**
     * When a fragment is given, request 403 goes to the fragment; otherwise 404 goes to the
     * activity. fromOcr does not change the code.
     */
    fun openAlbum(activity: Activity, fragment: EvernoteFragment?, fromOcr: Boolean) {
        val intent = Intent(activity, AlbumActivity::class.java)
        intent.putExtra("EXTRA_FROM_OCR", fromOcr)
        if (fragment != null) {
            fragment.startActivityForResult(intent, 403)
        } else {
            activity.startActivityForResult(intent, 404)
        }
    }

    /**
     * Routes results by request code: 1001 resumes a parked batch, 401/402 handle camera output
     * and 403/404 handle album picks; other codes are ignored.
     */
    fun onActivityResult(activity: AppCompatActivity, fragment: EvernoteFragment?, requestCode: Int, data: Intent?) {
        when (requestCode) {
            1001 -> {
                // Acts only when the 11405 branch armed a resume, and reruns the quota check only
                // if a mobile number is now bound; the flag is cleared either way.
                if (!resumePending) return
                val account = AccountUtils.accountManager().account
                val phoneNumber = account.getAccountInfo().getBoundMobile()
                if (!TextUtils.isEmpty(phoneNumber)) {
                    checkQuotaThenOpen(activity, fragment, pendingImagePaths, pendingFlag)
                }
                resumePending = false
            }
            401, 402 -> {
                if (AccountUtils.features().isTrialExpired()) {
                    FileSizeFormatter.reset()
                }
                val result = MagicResultIntent.wrap(data)
                // The camera can ask to switch to the album, which restarts selection through
                // openAlbum.
                if (result != null && result.isOpenAlbum) {
                    openAlbum(activity, fragment, true)
                    Tracker.trackEvent("ocr", "click_gallery", "taking_ocr", null)
                    return
                }
                if (result == null) return
                val imageResults = result.imageResults
                if (imageResults == null || imageResults.isEmpty()) return
                val validPaths = mutableListOf<String>()
                for (r in imageResults) {
                    val path = r.imagePath
                    // Missing files are logged and dropped, but the nine-image cap below counts
                    // every returned result.
                    if (java.io.File(path).exists()) {
                        validPaths.add(path)
                    } else {
                        LOG.info(
                            "OcrEngine:multishotcamera file does not exist:$path", null as Throwable?
                        )
                    }
                }
                // Batch OCR: more than nine results shows the limit dialog, otherwise validPaths
                // go through the quota check. For example, ten photos with one missing file still
                // hit the cap.
                if (result.isOpenOCR) {
                    Tracker.trackEvent("ocr", "click_batch_ocr", "batch_ocr", null)
                    if (imageResults.size > 9) {
                        showMaxNinePerDialog(activity)
                    } else {
                        checkQuotaThenOpen(activity, fragment, validPaths, false)
                    }
                } else if (validPaths.size != 0) {
                    // Without the OCR flag the photos are saved as a note titled from
                    // R.string.snapshot, with no recognition, in the widget notebook or the
                    // default one.
                    val ocrImages = ArrayList<OcrImage>()
                    for (p in validPaths) {
                        val img = OcrImage()
                        img.setImagePath(p)
                        ocrImages.add(img)
                    }
                    val guid = if (TextUtils.isEmpty(notebookGuid)) {
                        AccountUtils.accountManager().account.getAccountInfo().getDefaultNotebookGuid()
                    } else {
                        notebookGuid
                    }
                    val saver = OcrNoteSaver(guid, ocrImages, null, pendingTitle, pendingContent)
                    saver.setTitleRes(R.string.snapshot)
                    saver.saveAndOpen(true)
                }
            }
            // Album picks follow the batch rules: empty results do nothing, more than nine shows
            // the limit dialog, otherwise the paths go through the quota check.
            403, 404 -> {
                if (data == null) return
                val checkedImages = data.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
                if (checkedImages == null || checkedImages.size == 0) return
                if (checkedImages.size > 9) {
                    showMaxNinePerDialog(activity)
                } else {
                    val paths = mutableListOf<String>()
                    for (file in checkedImages) {
                        paths.add(file.path)
                    }
                    checkQuotaThenOpen(activity, fragment, paths, false)
                }
            }
        }
    }

    /**
     * Both callbacks are empty, so either button just closes the dialog.
     */
    private fun showMaxNinePerDialog(activity: Activity) {
        Tracker.trackEvent("ocr", "show_ocr_dialog", "reach_9_limit", null)
        AlertDialogs.buildForActivity(activity, R.string.ocr_dialog_max_9_per_title, R.string.ocr_dialog_max_9_per_message,
            R.string.ocr_dialog_btn_ok, 0, object : Runnable {
                override fun run() {}
            }, object : Runnable {
                override fun run() {}
            })?.show()
    }

    /**
     * The first callback delivers the images unrecognized through deliverResults. It is skipped
     * when cancelled was set by ocrFromFilePath or when there are no paths.
     */
    private fun showServiceUnavailable(imagePaths: List<String>?) {
        Tracker.trackEvent("ocr", "show_ocr_dialog", "unavailable_service", null)
        AlertDialogs.buildForActivity(AccountUtils.visibility().getCurrentActivity(), R.string.ocr_dialog_service_unavailable_title, R.string.ocr_dialog_service_unavailable_message,
            R.string.ocr_dialog_btn_ok, 0, object : Runnable {
                override fun run() {
                    if (!cancelled && imagePaths != null && imagePaths.size != 0) {
                        val ocrImages = ArrayList<OcrImage>()
                        for (path in imagePaths) {
                            val img = OcrImage()
                            img.setImagePath(path)
                            ocrImages.add(img)
                        }
                        deliverResults(ocrImages)
                    }
                }
            }, object : Runnable {
                override fun run() {}
            })?.show()
    }

    /**
     * Does nothing unless the current activity is an AppCompatActivity that is neither finishing
     * nor destroyed; mPayWallEvent serves as both tracking source and fragment tag.
     */
    private fun showPayWall(keyForITalkingData: String, mPayWallEvent: String, payWallFor: Int, walnutCount: Int) {
        val activity = AccountUtils.visibility().getCurrentActivity()
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return
        if (activity !is AppCompatActivity) return
        val builder = OcrPayWallDialog.OcrPayWallBuilder()
        builder.upgradeText = PayWallDiscountHelper.getDiscountText("paywall_discount_ocr")
        builder.feature = PayWallDiscountHelper.getPromotionCode("paywall_discount_ocr")
        builder.fallbackFeature = keyForITalkingData
        builder.walnutCount = walnutCount
        builder.trackingSource = mPayWallEvent
        builder.payWallFor = payWallFor
        OcrPayWallDialog(builder).show(activity.supportFragmentManager, mPayWallEvent)
        LOG.info("OcrEngine is A test", null as Throwable?)
    }

    /**
     * With no target note the images become a new note in the widget-chosen or default notebook;
     * with one, they go back as EXTRA_OCR_IMAGES under RESULT_OK (-1) on the current activity.
     */
    override fun deliverResults(images: ArrayList<OcrImage>?) {
        if (targetNote == null) {
            val guid = if (TextUtils.isEmpty(notebookGuid)) {
                AccountUtils.accountManager().account.getAccountInfo().getDefaultNotebookGuid()
            } else {
                notebookGuid
            }
            val saver = OcrNoteSaver(guid, images, null, pendingTitle, pendingContent)
            saver.saveAndOpen(true)
        } else {
            val intent = Intent()
            intent.putParcelableArrayListExtra("EXTRA_OCR_IMAGES", images)
            val activity = AccountUtils.visibility().getCurrentActivity()
            if (activity != null) {
                activity.setResult(-1, intent)
                // Only the recognition list screen is finished; any other current activity just
                // has its result set.
                if (activity is OcrIdentifyListActivity) {
                    activity.finish()
                }
            }
        }
    }

    /**
     * Behaves like dismissLoading; a dialog that is null or already hidden is left alone.
     */
    override fun hideLoading() {
        val dialog = loadingDialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss()
        }
    }

    /**
     * The subtitle is ignored and the content is cleared, so a note saved afterwards carries only
     * this title.
     */
    override fun setPendingTitle(title: String, subtitle: String?) {
        pendingTitle = title
        pendingContent = null
    }

    override fun setFromNote(fromNote: Boolean) {
        this.fromNote = fromNote
    }

    /**
     * A non-null note makes deliverResults return images to the caller instead of creating a note;
     * startOcr and handleWidgetIntent set it back to null.
     */
    override fun setTargetNote(note: Any?) {
        targetNote = note
    }

    private fun dismissLoading() {
        val dialog = loadingDialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss()
        }
    }

    /**
     * Handles only the widget OCR action for accounts whose info reports isChinaAccount. It stores
     * the widget's notebook for later saves and opens the camera without asking for results.
     */
    override fun handleWidgetIntent(intent: Intent?, activity: Activity) {
        if (intent == null) return
        val action = intent.getAction()
        if ("com.evernote.widget.action.WIDGET_OCR" == action && com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            notebookGuid = intent.getStringExtra("NOTEBOOK_GUID")
            getInstance().targetNote = null
            getInstance().startCamera(activity, null, false, false)
        }
    }

    /**
     * Resolves a resource URI to a local file on an IO thread, then runs single-image recognition
     * on the main thread behind a loading dialog. Setting cancelled first stops the
     * service-unavailable fallback from saving a note.
     */
    override fun ocrFromFilePath(resUriString: String) {
        cancelled = true
        if (StringUtils2.isEmpty(resUriString)) return
        LOG.debug("resUriString=$resUriString", null as Throwable?)
        val activity = AccountUtils.visibility().getCurrentActivity()
        // No dialog is created when there is no live activity, so later dismiss calls find null
        // and do nothing.
        loadingDialog = if (activity == null || activity.isDestroyed()) null else OcrLoadingDialog(activity)
        loadingDialog?.show()
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate(object : io.reactivex.SingleOnSubscribe<String> {
            @Throws(Exception::class)
            override fun subscribe(e: io.reactivex.SingleEmitter<String>) {
                val account = AccountUtils.accountManager().account
                val resUri = Uri.parse(resUriString)
                val providerUri = ProviderContract.toProviderUri(resUri)
                val filePath = account.getLinkedNotebookProvider().resolveFileUri(providerUri, "r")
                // An empty resolved path becomes an error, so the success consumer normally gets a
                // non-empty path; its own empty check shows the same toast.
                if (!StringUtils2.isEmpty(filePath)) {
                    e.onSuccess(filePath)
                } else {
                    e.onError(Exception())
                }
            }
        }))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.functions.Consumer<Any> {
                @Throws(Exception::class)
                override fun accept(filePath: Any) {
                    val path = filePath as String
                    if (StringUtils2.isEmpty(path)) {
                        ToastUtils.show(R.string.ocr_toast_filepath_not_found)
                    } else {
                        identifySingleImage(path, true)
                    }
                }
            }, object : io.reactivex.functions.Consumer<Any> {
                // Any failure, including a failed path resolution, hides the loading dialog and
                // shows the not-found toast.
                @Throws(Exception::class)
                override fun accept(throwable: Any) {
                    dismissLoading()
                    ToastUtils.show(R.string.ocr_toast_filepath_not_found)
                }
            })
    }

    companion object {

        protected val LOG = Logger2.forClass(OcrEngine::class.java)
        /**
         * The volatile field and a second null check inside the lock make sure only one instance
         * is created when threads race in getInstance.
         */
        @Volatile
        private var instance: OcrEngine? = null

        @JvmStatic
        fun getInstance(): OcrEngine {
            if (instance == null) {
                synchronized(OcrEngine::class.java) {
                    if (instance == null) {
                        instance = OcrEngine()
                    }
                }
            }
            return instance!!
        }

        /**
         * Empties the list parked by the 11405 branch once the quota has been handled.
         */
        private fun resetPending(engine: OcrEngine) {
            if (!engine.pendingImagePaths.isEmpty()) {
                engine.pendingImagePaths.clear()
            }
            if (!engine.pendingFlag) {
                engine.pendingFlag = false
            }
        }

        /**
         * Shown when a batch needs more images than the quota left; remainingQuota goes to the pay
         * wall or into the dialog title. BUSINESS and PRO need a non-null activity.
         */
        private fun showInsufficientQuotaDialog(engine: OcrEngine, activity: AppCompatActivity?, remainingQuota: Int) {
            val level = AccountUtils.accountManager().account.premiumLevel
            when {
                level == AccountType.BASIC || level == AccountType.PLUS ->
                    engine.showPayWall(
                        if (PaymentHelper.getAccountLevel() == ServiceLevel.PLUS) "ocr_plus_quota_insufficient" else "ocr_free_quota_insufficient",
                        "free_plus_ocr_insufficient_quota", 1, remainingQuota
                    )
                level == AccountType.PREMIUM ->
                    engine.showPayWall("ocr_premium_quota_insufficient", "premium_ocr_insufficient_quota", 1, remainingQuota)
                level == AccountType.BUSINESS -> {
                    Tracker.trackEvent("ocr", "show_ocr_dialog", "business_ocr_insufficient_quota", null)
                    AlertDialogs.buildWithTitle(activity, activity!!.getString(R.string.ocr_dialog_biz_insufficient_title, remainingQuota),
                        R.string.ocr_dialog_biz_insufficient_message, R.string.ocr_dialog_btn_ok, 0,
                        null, null)?.show()
                }
                level == AccountType.PRO -> {
                    Tracker.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_insufficient_quota", null)
                    AlertDialogs.buildWithTitle(activity, activity!!.getString(R.string.ocr_dialog_pro_insufficient_title, remainingQuota),
                        R.string.ocr_dialog_pro_insufficient_message, R.string.ocr_dialog_btn_ok, 0,
                        null, null)?.show()
                }
            }
        }
    }
}
