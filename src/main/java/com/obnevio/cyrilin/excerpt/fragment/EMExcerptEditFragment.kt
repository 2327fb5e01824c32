/*
 * Edits a book's title, author, publisher, publish month and cover, then either creates a note for
 * it or hands the edited fields back to the calling activity. Launch extras read in onCreateView
 * choose the behavior: extra_simple hides the extra fields, extra_mode 1 builds a note through
 * CyriLinNoteCreator while mode 2 returns a CyriLinAppData result, and extra_flag 1 shows a report
 * entry. A new cover goes from the album picker to the crop screen, then through optional
 * compression to an upload in EMExcerptEditViewModel. That view model's coverUrlData LiveData then
 * drives the preview and the create button. The button is enabled only while both the title and
 * coverUrlData are non-empty, and that check reruns on title edits and on each cover URL update.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.collect.UriConverters
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptEditBinding
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.crop.ImageCropActivity
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.excerpt.vm.EMExcerptEditViewModel
import com.obnevio.cyrilin.note.CyriLinNoteCreator
import com.obnevio.cyrilin.note.model.CyriLinAppData
import cyrilin.model.CyriLinBook
import app.ble.request.SyncBookInfoReq
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.library.MaterialFileResolver
import com.obnevio.task.util.NetworkUtil
import com.obnevio.task.util.getPickedDateTime
import com.obnevio.utils.WithoutAccountPrefs
import app.datepicker.YearMonthPickerDialog
import app.di.KoinHolder
import com.evernote.ui.helper.DisplayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as LogPrinter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Screen fragment whose binding is created in onCreateView; the UI updates that are posted through
 * lifecycleScope read it again through getBinding and do nothing when it is null.
 */
class EMExcerptEditFragment : EvernoteFragment(), KoinHolder {
    private val TAG = "EMExcerptEditFragment"

    /**
     * The true default holds only until onCreateView reads extra_simple, whose own default is
     * false.
     */
    private var simpleMode: Boolean = true
    /**
     * Read from extra_mode: 1 saves a new note, 2 returns the edited fields as the activity
     * result, and onSaveClick handles no other value.
     */
    private var mode: Int = 1
    /**
     * Read from extra_flag; when it is 1 the report entry is shown and the confirmed book is
     * requested from the view model.
     */
    private var flag = 0
    /**
     * Request codes matched in onActivityResult; the crop request is started from inside the pick
     * result, so the two always run in that order.
     */
    private val REQUEST_PICK_COVER = 1
    private val REQUEST_CROP_COVER = 2
    private val REQUEST_PUBLISH_DATE = 3

    /**
     * Set from a BookItemModel launch extra or from confirmedBook; its isbn is what confirmBook
     * receives.
     */
    private var bookItem: BookItemModel? = null

    @get:JvmName("bindingValue")
    var binding: LayoutFragmentCyrilinExcerptEditBinding? = null

    private val editViewModel: EMExcerptEditViewModel by viewModel()

    /**
     * Lazy because mActivity resources are usable only once the fragment is attached; read on the
     * first cover bind and passed as the size argument of loadRoundedImage.
     */
    private val coverSizeLazy =
        lazy { mActivity.resources.getDimensionPixelSize(R.dimen.d_6) }

    /**
     * Koin inject returns a Lazy, so the marker command API is resolved only when bleHelper is
     * first read.
     */
    private val bleHelperLazy: Lazy<MarkerCommandApi> = inject()

    /**
     * One shared listener for the title, author and publisher fields, so they all move focus the
     * same way.
     */
    private val editorActionListener =
        TextView.OnEditorActionListener { view, actionId, event ->
            onEditorAction(view, actionId, event)
        }

    private val titleTextWatcher: TextWatcher = object : TextWatcher {
        // Starts as an empty string, so a callback that leaves the text empty does not re-run the
        // enable check; only a real change of text does.
        private var lastText: String? = ""
        override fun beforeTextChanged(
            sequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun onTextChanged(
            sequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun afterTextChanged(editable: Editable?) {
            val text = editable?.toString()
            // TextUtils.equals treats two nulls as equal, so a null editable after a null lastText
            // is not counted as a change.
            if (!TextUtils.equals(text, lastText)) {
                lastText = text
                enableCreateAction()
            }
        }
    }

    // 打开相册或者拍照
    private fun openAlbumPicker(view: View) {
        // Asks the album screen for at most one image and offers the camera; the choice comes back
        // in onActivityResult under REQUEST_PICK_COVER.
        val intent = Intent(mActivity, AlbumActivity::class.java)
        intent.putExtra("EXTRA_MAX_COUNT", 1)
        intent.putExtra("EXTRA_SHOW_CAMERA", true)
        startActivityForResult(intent, REQUEST_PICK_COVER)
    }

    /**
     * Mirrors the view model's loading flag onto the progress widget; the change is posted to the
     * main dispatcher, so it may be called from any thread.
     */
    private fun onPageLoadingChanged(isShow: Boolean) {
        if (isShow) {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "EVER_MARKER:$TAG showPageLoading")
            }
            lifecycleScope.launch(Dispatchers.Main) {
                binding?.widgetProgress?.visibility = View.VISIBLE
            }
        } else {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "EVER_MARKER:$TAG hidePageLoading")
            }
            lifecycleScope.launch(Dispatchers.Main) {
                binding?.widgetProgress?.visibility = View.GONE
            }
        }
    }

    /**
     * Blank titles are rejected after trimming, so a title of only spaces enables the button
     * through enableCreateAction but still ends here with a toast.
     */
    private fun onSaveClick(
        thisApply: LayoutFragmentCyrilinExcerptEditBinding,
        view: View
    ) {
        if (thisApply.etNameBook.text.toString().trim().isEmpty()) {
            Toast.makeText(
                requireActivity(),
                R.string.cyrilin_empty_book_name_tip, Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The button is disabled before either branch runs so a second tap cannot start a second
        // save; only a later title or cover change enables it again.
        disableCreateAction()
        when (mode) {
            1 -> {
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null, "EVER_MARKER:$TAG tryCreateExcerpt")
                }
                // One guid is made up front so the same id names the note and the book sent to the
                // marker in onCreateExcerptSuccess.
                val savedNoteGuid: String = Evernote.randomUuid()
                var data: CyriLinAppData? = null
                binding?.let { bindingApply ->
                    if (simpleMode) {
                        data = CyriLinAppData(
                            modTitle(bindingApply),
                            "", "", "",
                            "", editViewModel.coverUrlData.value.orEmpty()
                        )
                    } else if (mActivity.intent.hasExtra("extra_data")) {
                        // Only a BookItemModel extra yields data here; for any other type the cast
                        // throws inside runCatching, getOrNull gives null, data stays null and the
                        // note step below is skipped.
                        runCatching {
                            mActivity.intent.getSerializableExtra(
                                "extra_data"
                            ) as BookItemModel
                        }.getOrNull()?.let {
                            // The isbn comes from the launch extra, not from any field on screen,
                            // because the screen has no isbn field.
                            data = CyriLinAppData(
                                modTitle(bindingApply),
                                modAuthor(bindingApply),
                                modPublisher(bindingApply),
                                modPublishDate(bindingApply), it.isbn,
                                editViewModel.coverUrlData.value.orEmpty()
                            )
                        }
                    } else {
                        // Manual entry without an extra: every field is taken from the screen and
                        // the isbn is left empty.
                        data = CyriLinAppData(
                            modTitle(bindingApply),
                            modAuthor(bindingApply),
                            modPublisher(bindingApply),
                            modPublishDate(bindingApply), "",
                            editViewModel.coverUrlData.value.orEmpty()
                        )
                    }
                }
                // The note is built only when data was set above; createNote's callback passes the
                // same data and guid on to onCreateExcerptSuccess.
                data?.let { appData ->
                    val builder = CyriLinNoteCreator.QuickNoteBuilder()
                    builder.setGuid(savedNoteGuid)
                    builder.setBookData(appData)
                    builder.build().createNote {
                        onCreateExcerptSuccess(appData, savedNoteGuid)
                    }
                }
            }
            2 -> {
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null, "EVER_MARKER:$TAG notifyResult")
                }
                // In mode 2 no note is saved. The edited fields go back to the caller as an
                // CyriLinAppData result under the same "extra_data" key, and the isbn is
                // carried over unchanged.
                val bookData =
                    mActivity.intent.getSerializableExtra("extra_data") as CyriLinAppData
                // A null coverUrlData becomes an empty string, which the check below treats as
                // "cover not changed".
                val newCoverUrl: String = editViewModel.coverUrlData.value ?: ""
                val coverUrl = if (TextUtils.isEmpty(newCoverUrl)) {
                    bookData.cover//如果用户没有更换封面，那么使用之前的封面url
                } else {
                    newCoverUrl
                }
                // Without a binding, save stops here with no result stored and the button left
                // disabled.
                val bindingParam = binding ?: return
                val inputTitle = bindingParam.etNameBook.text?.toString() ?: ""
                // The fallback to the original title applies only to an empty field; the blank
                // check at the top of this method has already run.
                val title = if (TextUtils.isEmpty(inputTitle)) bookData.title else inputTitle
                val intent = Intent()
                intent.putExtra(
                    "extra_data",
                    CyriLinAppData(
                        title,
                        bindingParam.etAuthorBook.text?.toString() ?: "",
                        bindingParam.etPublisherBook.text?.toString() ?: "",
                        bindingParam.etTimePublish.text?.toString() ?: "",
                        bookData.isbn, coverUrl
                    )
                )
                // The result is stored before the activity finishes, so the caller receives the
                // new CyriLinAppData.
                storeResult(Activity.RESULT_OK, intent)
                finishActivity()
            }
            else -> return
        }
    }

    /**
     * These readers return the raw field text, untrimmed, so surrounding spaces are saved as
     * typed.
     */
    private fun modTitle(bindingParam: LayoutFragmentCyrilinExcerptEditBinding) =
        bindingParam.etNameBook.text.toString()

    private fun modAuthor(binding: LayoutFragmentCyrilinExcerptEditBinding) =
        binding.etAuthorBook.text.toString()

    private fun modPublishDate(binding: LayoutFragmentCyrilinExcerptEditBinding) =
        binding.etTimePublish.text.toString()

    private fun modPublisher(binding: LayoutFragmentCyrilinExcerptEditBinding) =
        binding.etPublisherBook.text.toString()

    /**
     * Handles confirmedBook results; null results are ignored.
     */
    private fun onBookInfoChanged(info: BookItemModel?) {
        info ?: return
        // Setting the cover URL first lets the coverUrlData observer draw the preview and re-check
        // the button, which is why bindBookInfo below is told not to bind the cover itself.
        editViewModel.coverUrlData.value = info.image
        bookItem = info
        bindBookInfo(info, false)
    }

    /**
     * Flips the stored preference. For example, a stored false shows ic_selected_green and writes
     * true; with no context nothing changes.
     */
    private fun onAutoSyncClick(view: View) {
        val ctx = context ?: return
        val autoSyncEnabled = !isAutoSyncEnabled
        updateSyncIcon(autoSyncEnabled)
        WithoutAccountPrefs.putBoolean(ctx, "cyrilin_cache_auto_sync", autoSyncEnabled)
    }

    /**
     * Opens the report page only when the launch extra is a BookItemModel; any other extra, or
     * none at all, does nothing.
     */
    private fun onReportClick(view: View) {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "EVER_MARKER:$TAG goReportPage")
        }
        mActivity.intent.apply {
            if (!hasExtra("extra_data")) return
            val bookData = runCatching {
                getSerializableExtra("extra_data")
            }.getOrNull()
            if (bookData is BookItemModel) {
                val isbn = bookData.isbn
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(
                        4,
                        null,
                        null,
                        "EVER_MARKER:$TAG generateReportUriByISBN isbn=$isbn"
                    )
                }
                // For a service URL S and isbn 123 this gives
                // S/page/report/123?from=marker&selectType=single; if the account lookup throws,
                // the result is null and no page opens.
                val reportUrl = runCatching {
                    "${
                        AccountUtils.accountManager().currentAccount().info().serviceUrl()
                    }/page/report/$isbn?from=marker&selectType=single"
                }.getOrNull()?.also {
                    if (LogPrinter.isLoggable(4, null)) {
                        LogPrinter.log(
                            4,
                            null,
                            null,
                            "EVER_MARKER:$TAG generateReportUriByISBN url=$it"
                        )
                    }
                }
                (if (reportUrl == null) null else Uri.parse(reportUrl))
                    ?.also {
                        mActivity.startActivity(
                            WebActivity.newIntent(
                                mActivity,
                                it,
                                true
                            )
                        )
                    }
            }
        }
    }

    /**
     * Handles the IME action for the shared editor listener.
     */
    private fun onEditorAction(
        view: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Only IME_ACTION_NEXT has a handler, yet true is returned for every action, so the field
        // never applies the action's default handling.
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(
                        4,
                        null,
                        null,
                        "EVER_MARKER:$TAG IME_ACTION_NEXT"
                    )
                }
                // Focus moves to the nearest focusable view below, and the cursor is put at the
                // end of its text.
                val nextFindView =
                    view.focusSearch(View.FOCUS_DOWN)
                if (nextFindView != null) {
                    nextFindView.requestFocus()
                    if (nextFindView is EditText) {
                        nextFindView.setSelection(nextFindView.text.length)
                    }
                } else {
                    // When no view lies below, focus is cleared and the keyboard is hidden; the
                    // title field's window token works here because all the fields share one
                    // window.
                    view.clearFocus()
                    binding?.etNameBook?.let {
                        KeyboardUtils.hideKeyboard(mActivity, it.windowToken, 0)
                    }
                }
            }
        }
        return true
    }

    /**
     * Runs on every coverUrlData change, including the values set in onCreateView and
     * onBookInfoChanged.
     */
    internal fun onCoverUrlChanged(newCoverUrl: String?) {
        // Loading is hidden before the null check, so a null URL still ends the spinner but leaves
        // the preview unchanged.
        hideLoading()
        newCoverUrl ?: return
        binding?.run {
            bindBookCover(ivExcerptCover, vBorder, newCoverUrl)
        }
        enableCreateAction()
    }

    /**
     * The picker opens at the current time; the chosen month is handled by
     * PublishDatePickedCallback, which is given this fragment.
     */
    private fun onPublishDateClick(view: View) {
        val listener = PublishDatePickedCallback(this)
        YearMonthPickerDialog(
            mActivity,
            R.layout.layout_dialog_year_month_pick,
            R.style.date_picker_dialog,
            R.color.yxcommon_day_333333,
            R.color.yxcommon_day_cccccc,
            R.color.yxcommon_day_3380829A,
            listener
        ).showWithMillis(System.currentTimeMillis())
    }

    /**
     * Called from the note creator's callback once the note exists.
     */
    private fun onCreateExcerptSuccess(
        excerptData: CyriLinAppData,
        savedNoteGuid: String
    ) {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(
                4,
                null,
                null,
                "EVER_MARKER:$TAG saveCallback create excerpt success"
            )
        }
        // The sync and the finish run in order inside one coroutine, so the activity closes after
        // the sync call whether auto-sync is on or off.
        lifecycleScope.launch {
            if (isAutoSyncEnabled) {
                bleHelper.syncBookInfo(SyncBookInfoReq(CyriLinBook(savedNoteGuid, excerptData)))
            }
            finishActivity()
        }
    }

    /**
     * Reading this resolves the injected Lazy on first use.
     */
    val bleHelper: MarkerCommandApi
        get() = bleHelperLazy.value

    /**
     * Needed as an explicit method because the property's JVM getter is renamed to bindingValue;
     * without the rename its getter would clash with this function's JVM signature.
     */
    fun getBinding(): LayoutFragmentCyrilinExcerptEditBinding? {
        return binding
    }

    /**
     * Routes the pick, crop and publish-date results.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(
                4,
                null,
                null,
                "EVER_MARKER:$TAG onActivityResult requestCode=$requestCode, resultCode=$resultCode, data=$data"
            )
        }
        // A non-OK result is dropped for every request code, and in that case the call returns
        // before super.onActivityResult.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Defaults to the result's data URI; for a pick, the first checked album file's path
        // replaces it when present.
        var uri: Uri? = data?.data
        when (requestCode) {
            REQUEST_PICK_COVER -> {
                if (data != null) {
                    val checkedImages =
                        data.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
                    if (checkedImages != null && checkedImages.size > 0) {
                        val albumFile = checkedImages[0]
                        if (albumFile != null && albumFile.getPath() != null) {
                            uri = Uri.parse(albumFile.getPath())
                        }
                    }
                }
                // The crop aspect ratio is the cover container's pixel size; for example, a 300 by
                // 400 container gives a 3:4 crop.
                binding?.let { bindingApply ->
                    val width = bindingApply.layoutExcerptCover.width
                    val height = bindingApply.layoutExcerptCover.height
                    if (LogPrinter.isLoggable(4, null)) {
                        LogPrinter.log(
                            4,
                            null,
                            null,
                            "EVER_MARKER:$TAG startCropImage imageUri=$uri, aspectRatioX=$width, aspectRatioY=$height"
                        )
                    }
                    uri?.let { imageUri ->
                        val radius = resources.getDimension(R.dimen.d_6)
                        getHostActivity()?.let { activity ->
                            val cropIntent = Intent(activity, ImageCropActivity::class.java)
                            cropIntent.putExtra("crop_ratioX", width)
                            cropIntent.putExtra("crop_ratioY", height)
                            cropIntent.putExtra("crop_radius", radius)
                            cropIntent.data = imageUri
                            startActivityForResult(cropIntent, REQUEST_CROP_COVER)
                        }
                    }
                }
            }
            REQUEST_CROP_COVER -> {
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null, "EVER_MARKER:$TAG handleCropResult uri=$uri")
                }
                // A crop result with no URI is ignored; resolving the path and reading its size
                // run inside runCatching, so a failure there shows the crop-error toast.
                if (uri != null) {
                    runCatching {
                        MaterialFileResolver.getFilePath(uri)?.let { path ->
                            // 封面超过 50KB 时先压缩再上传
                            if (File(path).length() > 50 * 1024L) {
                                // Loading starts before compression so the spinner covers both the
                                // compression and the upload that follows; for example, an 80 KB
                                // file is compressed toward 51,200 bytes, while a 40 KB file goes
                                // straight to uploadCover.
                                showLoading()
                                showDefaultCover()
                                editViewModel.compressImageBySize(path, 50 * 1024L) {
                                    uploadCover(Uri.fromFile(File(it)))
                                }
                            } else {
                                uploadCover(Uri.fromFile(File(path)))
                            }
                        }
                    }.onFailure {
                        ToastUtils.show(R.string.txt_crop_image_error)
                    }
                }
            }
            REQUEST_PUBLISH_DATE -> {
                if (data != null) {
                    // Only times strictly after 0 and before now are accepted, and they are
                    // written as a four-digit year, a dash and a two-digit month in the default
                    // locale; anything else is only logged.
                    val millis = getPickedDateTime(data)
                    if (millis < System.currentTimeMillis() && millis > 0L) {
                        binding?.run {
                            etTimePublish.setText(
                                SimpleDateFormat(
                                    "yyyy-MM",
                                    Locale.getDefault()
                                ).format(
                                    Date(millis)
                                )
                            )
                        }
                    } else if (LogPrinter.isLoggable(4, null)) {
                        LogPrinter.log(
                            4,
                            null,
                            null,
                            "EVER_MARKER:$TAG onActivityResult publish time invalid, abort"
                        )
                    }
                }
            }
        }
        // Reached for every OK result, after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows the placeholder image with its border while a new cover is compressed or uploaded, so
     * the old cover is not left on screen.
     */
    private fun showDefaultCover() {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "EVER_MARKER:$TAG showDefaultCover")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            getBinding()?.apply {
                ivExcerptCover.setImageResource(R.drawable.img_book_default)
            }
            getBinding()?.vBorder?.visibility = View.VISIBLE
        }
    }

    /**
     * A null URI or no network ends loading and returns; otherwise the view model uploads the
     * image, and the new URL comes back through coverUrlData to onCoverUrlChanged.
     */
    internal fun uploadCover(imageUri: Uri?) {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "EVER_MARKER:$TAG tryUploadCover uri=$imageUri")
        }
        if (imageUri == null) {
            hideLoading()
            return
        }
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtils.show(R.string.txt_tip_image_update_failed)
            hideLoading()
            return
        } else {
            showLoading()
            showDefaultCover()
            editViewModel.uploadExcerptCover(imageUri)
        }
    }

    /**
     * A non-empty URL loads a rounded image, shows the border and hides the add hint; an empty one
     * shows the hint, hides the border and leaves the image view as it was.
     */
    private fun bindBookCover(
        coverView: ImageView, borderView: View,
        coverUrl: String?
    ) {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(
                4,
                null,
                null,
                "EVER_MARKER:$TAG bindBookCover coverUrl=$coverUrl"
            )
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            UriConverters.loadRoundedImage(coverView, coverUrl, coverSizeLazy.value)
            borderView.visibility = View.VISIBLE
            binding?.tvAdd?.visibility = View.GONE
        } else {
            binding?.tvAdd?.visibility = View.VISIBLE
            borderView.visibility = View.GONE
        }
    }

    /**
     * Copies a book into the fields; the cover is bound only on request, because the coverUrlData
     * observer may already bind it.
     */
    private fun bindBookInfo(
        info: BookItemModel,
        isBindCover: Boolean
    ) {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "EVER_MARKER:$TAG bindBookInfo info=$info")
        }
        binding?.run {
            if (isBindCover) {
                bindBookCover(ivExcerptCover, vBorder, info.image)
            }
            // The extra fields are shown even in simple mode, since a confirmed book can arrive
            // through this path.
            layoutExtraInfo.visibility = View.VISIBLE
            // Once the title watcher is attached, this setText fires it and re-runs the enable
            // check.
            etNameBook.setText(info.name)
            etAuthorBook.setText(info.author)
            etPublisherBook.setText(info.publisher)
            etTimePublish.setText(info.publishTime)
        }
    }

    /**
     * Both the title and coverUrlData must be non-empty; for example, title "A" with an empty
     * cover URL disables the button, and the title is not trimmed here.
     */
    private fun enableCreateAction() {
        val title = binding?.etNameBook?.text?.toString()
        if (TextUtils.isEmpty(title)) {
            disableCreateAction()
            return
        }
        val coverUrl = editViewModel.coverUrlData.value
        if (TextUtils.isEmpty(coverUrl)) {
            disableCreateAction()
            return
        }
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "EVER_MARKER:$TAG enableCreateAction")
        }
        // Posted to the main dispatcher, so the check itself can run on any thread.
        lifecycleScope.launch(Dispatchers.Main) {
            getBinding()?.tvCreate?.alpha = 1f
            getBinding()?.tvCreate?.isEnabled = true
        }
    }

    /**
     * The disabled look is 0.3 alpha together with isEnabled false, both set in one posted block.
     */
    private fun disableCreateAction() {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "EVER_MARKER:$TAG disableCreateAction")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            getBinding()?.tvCreate?.run {
                alpha = 0.3f
            }
            getBinding()?.tvCreate?.run {
                isEnabled = false
            }
        }
    }

    /**
     * Read fresh from the preference on each access; it is false when nothing is stored.
     */
    val isAutoSyncEnabled: Boolean
        get() = WithoutAccountPrefs.getBoolean(
            context,
            "cyrilin_cache_auto_sync", false
        )

    private fun hideLoading() {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "EVER_MARKER:$TAG hideLoading")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            getBinding()?.widgetProgress?.visibility = View.GONE
        }
    }

    private fun showLoading() {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "EVER_MARKER:$TAG showLoading")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            getBinding()?.widgetProgress?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the auto-sync state as a drawable on the left of the sync label.
     */
    private fun updateSyncIcon(isAutoSync: Boolean) {
        context?.let {
            val drawable = AppCompatResources.getDrawable(
                it,
                if (isAutoSync) R.drawable.ic_selected_green else R.drawable.ic_select_none
            )

            // Bounds must be set because setCompoundDrawables, unlike its intrinsic-bounds
            // variant, draws with the drawable's own bounds; here they are 14dp square.
            drawable?.setBounds(
                0, 0, DisplayUtils.dpToPx(requireActivity(), 14),
                DisplayUtils.dpToPx(requireActivity(), 14)
            )
            binding?.apply {
                tvSyncMarker.setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                )
            }
        }
    }

    /**
     * The extra_title launch extra wins; without it the default new-item string is used.
     */
    override fun getToolbarTitle(): String? {
        val title = mActivity.intent.getStringExtra(
            "extra_title"
        )
        return title ?: resources.getString(R.string.txt_new_freely)
    }

    /**
     * Builds the screen in a fixed order: extras, then the fields and listeners, and the view
     * model observers last.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LayoutFragmentCyrilinExcerptEditBinding.inflate(
            inflater,
            container,
            false
        )
        //设置模式
        mActivity.intent?.also {
            // Defaults when an extra is missing: full mode, note creation and no report entry.
            simpleMode = it.getBooleanExtra("extra_simple", false)
            mode = it.getIntExtra("extra_mode", 1)
            flag = it.getIntExtra("extra_flag", 0)
        }
        binding?.let { bindingApply ->
            //设置头
            val toolbar = bindingApply.widgetToolbar as Toolbar
            setupToolbar(toolbar)
            toolbar.setTitleTextColor(Color.parseColor("#ff2f3134"))

            //初始化编辑页面
            if (simpleMode) {
                // Simple mode keeps only the title and cover, with the add hint visible.
                bindingApply.layoutExtraInfo.visibility = View.GONE
                bindingApply.tvAdd.visibility = View.VISIBLE
            } else {
                bindingApply.layoutExtraInfo.visibility = View.VISIBLE
                if (mActivity.intent.hasExtra("extra_data")) {
                    runCatching {
                        mActivity.intent.getSerializableExtra("extra_data")
                    }.onSuccess {
                        // extra_data is either a BookItemModel or an CyriLinAppData. The latter
                        // comes back to this screen for editing, so the button text becomes
                        // "confirm". For any other type nothing is bound, but the create check
                        // below still runs.
                        when (it) {
                            is BookItemModel -> {
                                // A BookItemModel fills every field, cover included, and its image
                                // becomes the current cover URL.
                                bookItem = it
                                bindBookInfo(it, true)
                                editViewModel.coverUrlData.value = it.image
                            }
                            is CyriLinAppData -> {
                                if (LogPrinter.isLoggable(4, null)) {
                                    LogPrinter.log(
                                        4,
                                        null,
                                        null,
                                        "EVER_MARKER:$TAG bindBookInfo bookData=$it"
                                    )
                                }
                                binding?.also { newBinding ->
                                    bindBookCover(
                                        newBinding.ivExcerptCover,
                                        newBinding.vBorder,
                                        it.cover
                                    )
                                    newBinding.layoutExtraInfo.visibility = View.VISIBLE
                                    newBinding.etNameBook.setText(it.title)
                                    newBinding.etAuthorBook.setText(it.author)
                                    newBinding.etPublisherBook.setText(it.publisher)
                                    newBinding.etTimePublish.setText(it.publishDate)
                                }
                                editViewModel.coverUrlData.value = it.cover
                                // Confirm replaces the create label when an existing
                                // CyriLinAppData is being edited.
                                bindingApply.tvCreate.setText(R.string.confirm)
                            }
                        }
                        // Called explicitly because the title watcher is not attached yet, so the
                        // setText calls above do not trigger it.
                        enableCreateAction()
                    }
                } else {
                    // With no extra the cover starts empty, so the add hint is shown.
                    bindingApply.tvAdd.visibility = View.VISIBLE
                }
                // Author and publisher get the next action only in full mode, where they are
                // visible.
                bindingApply.etAuthorBook.apply {
                    imeOptions = EditorInfo.IME_ACTION_NEXT
                    setOnEditorActionListener(editorActionListener)
                }
                bindingApply.etPublisherBook.apply {
                    imeOptions = EditorInfo.IME_ACTION_NEXT
                    setOnEditorActionListener(editorActionListener)
                }
            }
            // The sync row appears only when creating (mode 1) while a marker is connecting, and
            // its icon is drawn only in that case.
            bindingApply.tvSyncMarker.visibility =
                if (mode == 1 && MarkerStatusControllerComponent.isMarkerConnecting()) View.VISIBLE else View.GONE
            if (bindingApply.tvSyncMarker.visibility == View.VISIBLE) {
                updateSyncIcon(isAutoSyncEnabled)
            }
            //设置monitor
            bindingApply.tvSyncMarker.setOnClickListener { onAutoSyncClick(it) }

            bindingApply.layoutExcerptCover.setOnClickListener { openAlbumPicker(it) }

            // The watcher is attached after the initial setText calls so they are not counted as
            // edits.
            bindingApply.etNameBook.apply {
                imeOptions = EditorInfo.IME_ACTION_NEXT
                setOnEditorActionListener(editorActionListener)
                addTextChangedListener(titleTextWatcher)
            }

            bindingApply.tvCreate.setOnClickListener { onSaveClick(bindingApply, it) }

            bindingApply.ivExcerptCover.setOnClickListener { openAlbumPicker(it) }

            bindingApply.layoutTimePublish.setOnClickListener { onPublishDateClick(it) }

            // Flag 1 shows the report entry through the main dispatcher and wires its click.
            if (flag == 1) {
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null, "EVER_MARKER:$TAG enableReport")
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    getBinding()?.tvEntryReport?.visibility = View.VISIBLE
                }
                bindingApply.tvEntryReport.setOnClickListener { onReportClick(it) }
            }
        }
        // confirmBook runs only when bookItem came from a BookItemModel extra; its answer returns
        // through confirmedBook to onBookInfoChanged.
        if (flag == 1) {
            bookItem?.let {
                editViewModel.confirmBook(it.isbn)
            }
        }
        //注册数据观察者
        editViewModel.coverUrlData
            .observe(viewLifecycleOwner, Observer { onCoverUrlChanged(it) })
        // All three observers, the cover observer just above included, use viewLifecycleOwner, so
        // they stop with the view; once the view starts, the cover observer receives the URL
        // already set above.
        editViewModel.loading
            .observe(viewLifecycleOwner, Observer { onPageLoadingChanged(it) })
        editViewModel.confirmedBook
            .observe(viewLifecycleOwner, Observer { onBookInfoChanged(it) })
        return binding?.root
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return ""
    }

    companion object {
        /** The cover's click, as the view's own listener does: opens the album to pick the cover. */
        @JvmStatic
        fun openAlbumPicker(fragment: EMExcerptEditFragment, view: View) = fragment.openAlbumPicker(view)

        /** The publish-date row's click, as the view's own listener does. */
        @JvmStatic
        fun onPublishDateClick(fragment: EMExcerptEditFragment, view: View) = fragment.onPublishDateClick(view)

        //请求码
        const val REQUEST_NONE = 0

        /** The report click: opens the report page of the excerpt's book. */
        @JvmStatic
        fun onReportClick(fragment: EMExcerptEditFragment, view: View) = fragment.onReportClick(view)

        /** The view model observers' steps (DispatchObserver, FragmentObserver). */
        @JvmStatic
        fun onBookInfoChanged(fragment: EMExcerptEditFragment, info: BookItemModel?) = fragment.onBookInfoChanged(info)

        /**
         * A null loading value is ignored rather than treated as hidden.
         */
        @JvmStatic
        fun onPageLoadingChanged(fragment: EMExcerptEditFragment, isShow: Boolean?) {
            if (isShow != null) fragment.onPageLoadingChanged(isShow)
        }

        /** The auto-sync switch's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun onAutoSyncClick(fragment: EMExcerptEditFragment, view: View) = fragment.onAutoSyncClick(view)

        /** The save button's click, as the view's own listener does. */
        @JvmStatic
        fun onSaveClick(binding: LayoutFragmentCyrilinExcerptEditBinding, fragment: EMExcerptEditFragment, view: View?) =
            fragment.onSaveClick(binding, view ?: binding.tvCreate)
    }
}
