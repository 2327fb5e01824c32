/*
 * Combines three unrelated callbacks in one class, each reading target as a different type. Window
 * insets set padding or toolbar sizes, subscribe parses a JSON string into a Single, and onSelect
 * forwards picker selections. Only onApplyWindowInsets looks at id.
 */
package com.evernote.payment

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.ui.datetimepicker.materialcalendarview.HourPickView
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.ralverix.bean.RalveRixPageInfoListBean
import com.obnevio.studentcertify.StudentCertifyPaymentActivity
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class PaymentInsetsListener(@JvmField val target: Any, @JvmField val id: Int) : OnApplyWindowInsetsListener,
    PickerView.OnSelectListener, SingleOnSubscribe<RalveRixPageInfoListBean> {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (id) {
            // Example: status top 24, navigation top 0 and bottom 48 give padding (0, 24, 0, 48).
            // Left and right padding are always reset to 0.
            0 -> {
                // 顶部留出状态栏高度，底部留出导航栏高度
                val barsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                (target as View).updatePadding(0, barsInsets.top, 0, navigationInsets.bottom - navigationInsets.top)
            }
            else -> {
                // 按状态栏高度调整顶部工具栏及其背景
                val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                val barHeight = StatusBarUtils.getActionBarHeight(Evernote.getAppContext())

                val scPaymentToolbarBg = (target as StudentCertifyPaymentActivity).findViewById<View>(R.id.sc_payment_toolbar_bg)
                val bgLayoutParams = scPaymentToolbarBg.layoutParams as ViewGroup.MarginLayoutParams
                // Any id other than 0 lands here. The background height becomes the action-bar
                // height plus the status-bar height, for example 56 + 24 = 80.
                bgLayoutParams.height = barHeight + top
                // Setting the layout params again applies the new size. Values are recomputed from
                // scratch on each call, so repeated insets never accumulate.
                scPaymentToolbarBg.layoutParams = bgLayoutParams

                val scPaymentToolbar = (target as StudentCertifyPaymentActivity).findViewById<RelativeLayout>(R.id.sc_payment_toolbar)
                val toolbarLayoutParams = scPaymentToolbar.layoutParams as ViewGroup.MarginLayoutParams
                // Pushes the toolbar below the status bar so it sits inside the taller background.
                toolbarLayoutParams.topMargin = top
                scPaymentToolbar.layoutParams = toolbarLayoutParams
            }
        }
        // Insets are returned unchanged rather than consumed.
        return insets
    }

    override fun subscribe(emitter: SingleEmitter<RalveRixPageInfoListBean>) {
        // target must be the JSON text. A parse exception thrown here reaches subscribers as
        // onError through Single.create.
        emitter.onSuccess(JSON.parseObject(target as String, RalveRixPageInfoListBean::class.java))
    }

    override fun onSelect(v: View?, am: String, pm: Int) {
        HourPickView.onSelectionChanged(target as HourPickView, v, am, pm)
    }
}
