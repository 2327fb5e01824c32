/*
 * Entry screen for adding a book excerpt. A barcode scan result becomes a keyword search in
 * EMNewEntranceViewModel, whether it arrives as an activity result or as a ScanResultEvent on the
 * event bus. The search results observer then opens the excerpt editor for the first book found.
 * Each result the observer handles is reported back on the bus as a ResultHandleEvent. The results
 * observer and the bus registration are both attached in onCreateView and detached in
 * onDestroyView, so events reach the fragment only while its view exists, and a NewExcerptEvent
 * closes the hosting activity.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.android.multishotcamera.magic.fragment.FragmentActionClickListener
import com.evernote.payment.unpaid.ServiceClickListener
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.ViewClickHandler
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.databinding.LayoutFragmentCyrilinEntranceExcerptNewBinding
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import com.obnevio.cyrilin.camera.event.ResultHandleEvent
import com.obnevio.cyrilin.camera.event.ScanResultEvent
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.excerpt.event.NewExcerptEvent
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.excerpt.vm.EMNewEntranceViewModel
import com.obnevio.rxbus.RxBusSubscribe
import logging3.Timber as Logger

class EMNewExcerptEntranceFragment : EvernoteFragment() {

    private var binding: LayoutFragmentCyrilinEntranceExcerptNewBinding? = null
    private val tag = "EMNewExcerptEntranceFragment"

    val viewModel: EMNewEntranceViewModel by viewModels()

    /**
     * Request code matched in onActivityResult; only results carrying this code are treated as
     * scan results.
     */
    private val scanRequestCode = 999

    /**
     * Set only around the observeForever call in onCreateView: observeForever delivers an
     * already-set value at once, and this flag lets bookObserver drop that value.
     */
    private var attachingObserver = false

    /**
     * It always dismisses the loading dialog first. A null or empty list then reports failure,
     * while a non-empty list opens the editor for element 0 only (three matches open the first)
     * and reports success.
     */
    private val bookObserver = Observer<List<BookItemModel>?> { t ->
        // A value delivered while the observer is being attached was already handled earlier.
        if (attachingObserver) return@Observer
        ShareImageHelper.dismissLoadingDialog()
        if (t.isNullOrEmpty()) {
            notifyScanResult(false)
        } else if (t.size > 0) {
            val book = t[0]
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER: $tag goCreateEMExcerptPage book=$book")
            }
            EMExcerptEditActivity.startEditForBook(mActivity, book, 1)
            notifyScanResult(true)
        }
    }

    /**
     * Non-OK results return early and never reach super.onActivityResult, while OK results of any
     * request code do.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag onActivityResult data=$data")
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == scanRequestCode) {
            val result = data?.getStringExtra(SCAN_RESULT)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER: $tag onActivityResult isbn=$result")
            }
            if (result != null) {
                // The search starts before the loading dialog is shown, and bookObserver dismisses
                // that dialog when results arrive.
                viewModel.searchBookByKeywords(result)
                ShareImageHelper.showLoadingDialog(mActivity, R.string.loading, true, false, null)
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER: $tag showNoBookFoundTip")
                }
                // A scan with no string extra gets only a toast, and no ResultHandleEvent is
                // posted for it.
                ToastUtils.show(R.string.txt_tip_no_book_found)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun notifyScanResult(result: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag notifyScanResult result=$result")
        }
        // Posted once for each result bookObserver handles, with true only when the editor was
        // opened.
        EventBus.getDefault().post(ResultHandleEvent(result))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutFragmentCyrilinEntranceExcerptNewBinding.inflate(inflater, container, false)
        binding?.apply {
            val toolbarView = toolbar as Toolbar
            setupToolbar(toolbarView)
            toolbarView.setTitleTextColor(Color.parseColor("#ff2f3134"))

            nameOrIsbnText.setOnClickListener(ServiceClickListener(this@EMNewExcerptEntranceFragment, 3))
            scanBarCodeLayout.setOnClickListener(ViewClickHandler(this@EMNewExcerptEntranceFragment, 4))
            simplyLayout.setOnClickListener(FragmentActionClickListener(this@EMNewExcerptEntranceFragment, 7))
        }
        // Observing forever ties the observer to the view's lifetime only through the
        // removeObserver call in onDestroyView.
        attachingObserver = true
        viewModel.searchResults.observeForever(bookObserver)
        attachingObserver = false
        // Pairs with the unregister in onDestroyView, so the subscriber methods below receive
        // events only between the two.
        EventBus.getDefault().register(this)
        return binding?.root
    }

    override fun getFragmentName(): String? {
        return ""
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getToolbarTitle(): String? {
        return resources.getString(R.string.marker_add_book)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both detachments are needed here because neither the bus registration nor observeForever
        // is bound to a lifecycle owner; without them a destroyed view would keep receiving
        // results and opening editors.
        EventBus.getDefault().unregister(this)
        viewModel.searchResults.removeObserver(bookObserver)
        viewCache.clear()
    }

    @RxBusSubscribe
    @Keep
    fun onNewExcerpt(newExcerptEvent: NewExcerptEvent) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag onNewExcerpt received")
        }
        // Closes the host activity once an excerpt has been created and announced on the bus.
        finishActivity()
    }

    @RxBusSubscribe
    @Keep
    fun onScanResultEvent(resultEvent: ScanResultEvent) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag onScanResultEvent received")
        }
        val result = resultEvent.result
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag handleScanResult result=$result")
        }
        // Unlike the activity-result path, no loading dialog is shown here, though bookObserver
        // still calls dismiss when the results arrive.
        viewModel.searchBookByKeywords(result)
    }


    val viewCache = mutableMapOf<Int, View>()

    companion object {
        const val DEFAULT_FLAG = 0
        // Intent extra key holding the scanned string that onActivityResult reads.
        private const val SCAN_RESULT = "extra_scan_result"
    }
}
