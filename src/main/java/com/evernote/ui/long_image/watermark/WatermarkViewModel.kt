/*
 * Holds the watermark list and selection for screens that share them through the activity.
 * Selection keeps one rule: the previous item's selected flag is cleared before the new item's
 * flag is set, and then the new item is published through selectedLive. loadWatermarkGroups resets
 * the selection to the empty watermark and starts a material-group load. mergeWatermarks loads
 * sharing-watermark materials and hands them, the requested ids and the two built-in items to
 * result and error handlers. Every subscription goes into one CompositeDisposable, which onCleared
 * disposes.
 */
package com.evernote.ui.long_image.watermark

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.android.ce.ConsumerWrapper
import com.evernote.android.ce.formdialogrequest.ConsumerDispatcher
import com.evernote.ui.long_image.share.PreShareManager
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.db.MaterialGroupLoader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import material.MaterialType

class WatermarkViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the published selection that the UI observes. selectedWatermarkLive keeps the same
     * item as a plain field so its flag can be cleared on the next change.
     */
    private val selectedLive = MutableLiveData<WatermarkItem>()

    internal val watermarkList = MutableLiveData<List<WatermarkItem>>()

    private var selectedWatermarkLive: WatermarkItem? = null
    private val disposables = CompositeDisposable()

    /**
     * defaultWatermark starts unselected and emptyWatermark starts selected. Each reset and merge
     * reuses these same two instances.
     */
    private val defaultWatermark =
        WatermarkItem(MaterialVip<LargeImageWaterMark>().apply {
            id = 51
        }, false)

    private val emptyWatermark =
        EmptyWatermark(MaterialVip<LargeImageWaterMark>().apply {
            id = 50
        }, true)

    fun getSelectedWatermark(): MutableLiveData<WatermarkItem> {
        return selectedLive
    }

    fun getWatermarkList(): MutableLiveData<List<WatermarkItem>> {
        return watermarkList
    }

    fun loadWatermarkGroups() {
        selectedWatermarkLive?.selected = false
        emptyWatermark.selected = true
        selectedWatermarkLive = emptyWatermark
        selectedLive.value = emptyWatermark
        // Results are observed on the main thread before they reach the handlers. The disposable
        // is kept so that onCleared can cancel the load.
        Observable.create(
            MaterialGroupLoader(
                getApplication(),
                MaterialType.SHARING_WATER_MARK
            )
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            ScanWorkspaceConsumer(MaterialGroupHandler(this), 0),
            ConsumerDispatcher(EmptyListErrorHandler(this) as (Any?) -> Unit, 1)
        ).let {
            disposables.add(it)
        }
    }

    fun selectWatermark(watermarkData: WatermarkItem) {
        // While a watermark is loading or image generation has failed, the request is refused with
        // a toast, and neither the flags nor the LiveData change.
        if (PreShareManager.isLoadingWatermark()) {
            ToastUtils.makeText(R.string.preview_long_image_loading_watermark, Toast.LENGTH_SHORT).show()
            return
        }
        if (PreShareManager.isGenerateFailed()) {
            ToastUtils.makeText(
                R.string.preview_long_image_failed_to_generate_image,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        selectedWatermarkLive?.selected = false
        watermarkData.selected = true
        selectedWatermarkLive = watermarkData
        selectedLive.value = watermarkData
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    companion object {

        fun mergeWatermarks(
            viewModel: WatermarkViewModel,
            ids: ArrayList<Int>
        ) {
            // The empty watermark comes first, then the default one. This one list goes to both
            // the result handler and the error handler.
            val defaultItems =
                mutableListOf<WatermarkItem>(viewModel.emptyWatermark, viewModel.defaultWatermark)
            Observable.create(
                ConsumerWrapper(
                    MaterialType.SHARING_WATER_MARK,
                    2
                ) as io.reactivex.ObservableOnSubscribe<ArrayList<MaterialVip<LargeImageWaterMark>>>
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(
                ForwardingConsumer(
                    MaterialFilterHandler(
                        ids,
                        defaultItems,
                        viewModel
                    ),
                    0
                ),
                WorkspaceSyncConsumer(ErrorFallbackHandler(viewModel, defaultItems), 0)
            ).let {
                viewModel.disposables.add(it)
            }
        }
    }
}
