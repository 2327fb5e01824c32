/*
 * Adapts one owner object to five unrelated callback interfaces. Each method casts owner to the
 * type it needs and hands off to that type's handler, so the owner must match the interface this
 * object is registered under, or the cast throws at call time. PayWallChecker registers it as a
 * plan callback, with itself as owner.
 */
package com.evernote.task.paywall

import android.graphics.Bitmap
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieImageAsset
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.obnevio.ai.talk.fragment.BaseAddResFragment
import com.obnevio.cyrilin.scan.fragment.CyriLinScanningFragment
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import dalrirex.DalriRexController
import org.jsoup.Jsoup
import app.datepicker.YearMonthPickerDialog
import java.util.LinkedHashSet

class PaywallCallbacks(@JvmField val owner: Any) :
    DalriRexController.PlanCallback, PickerView.OnSelectListener, SingleOnSubscribe<List<String>>,
    OnApplyWindowInsetsListener, ImageAssetDelegate {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        (owner as BaseAddResFragment<*>).vm.onWindowInsetsChanged(insets)
        return insets
    }

    override fun subscribe(emitter: SingleEmitter<List<String>>) {
        // Parses owner as HTML with newlines removed and emits the href of each stylesheet-like
        // link tag. The LinkedHashSet keeps first-seen order and drops duplicates, so a CSS file
        // linked twice is emitted once.
        val html = owner as String
        val document = Jsoup.parse(html.replace("\n", ""))
        val links = LinkedHashSet<String>()
        for (element in document.select("link[href$='css'], link[rel='stylesheet'], link[type='text/css']")) {
            element.attr("href")?.let { links.add(it) }
        }
        emitter.onSuccess(links.toList())
    }

    override fun onSelect(view: View, actionName: String, message: Int) =
        YearMonthPickerDialog.onViewAction(owner as YearMonthPickerDialog, view, actionName, message)

    override fun onPlanResult(payWall: Boolean) =
        PayWallChecker.onRelatedNotePlanResult(owner as PayWallChecker, payWall)

    override fun fetchBitmap(asset: LottieImageAsset): Bitmap? =
        CyriLinScanningFragment.loadAssetBitmap(owner as CyriLinScanningFragment, asset)
}
