/*
 * One LiveData observer class serves many screens: the type fixed at construction picks which
 * class the target is cast to and how each new value is applied. Most branches hand the value to a
 * handler on the target. Others set view visibility directly, or log an error and show a toast.
 * Target and value are cast unchecked, so the type must match the object passed in, or the cast
 * throws ClassCastException.
 */
package com.evernote.ui.long_image

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.evernote.ui.long_image.theme.ThemeData
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.preview.fragment.BindMobileAIPreviewGuideFragment
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptRemoveFragment
import com.obnevio.ralverix.activity.RalveRixCoverListActivity
import com.obnevio.calrazo.ui.CalraZoDetailMenu
import com.obnevio.library.MyLibraryFragment
import com.obnevio.library.ThirdPartyMaterialDetailActivity
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.peltelio.views.CloudFontClassifyFragment
import error.ErrorException
import logging3.Timber as AppLog

/**
 * The target is nullable, but only branch 3 accepts a null target, through a safe call; every
 * other branch casts it to a non-null type.
 */
class CouponCoverObserver(val target: Any?, val type: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            0 -> {
                LongImagePreviewActivity.onThemeChanged(target as LongImagePreviewActivity, value as ThemeData)
            }
            1 -> {
                BindMobileAIPreviewGuideFragment.onLoadingChanged(target as BindMobileAIPreviewGuideFragment, (value as Boolean))
            }
            2 -> {
                BindMobileFragment.onErrorResourceChanged(target as BindMobileFragment, (value as Int?))
            }
            // Shows the layout only when the list has at least one item; an empty list sets it to
            // GONE, and a null target skips the update.
            3 -> {
                (target as LinearLayout?)?.apply { visibility = if ((value as List<*>).isNotEmpty()) View.VISIBLE else View.GONE }
            }
            4 -> {
                (target as EMExcerptRemoveFragment).onItemRemoved(value as Int)
            }
            5 -> {
                // The value is ignored, so any emission hides the content view and shows the
                // empty-cover view.
                val activity = target as RalveRixCoverListActivity
                activity.findViewById<ConstraintLayout>(R.id.content_view).visibility = View.GONE
                activity.findViewById<View>(R.id.cover_empty_view).visibility = View.VISIBLE
            }
            6 -> {
                (target as CalraZoDetailMenu).refreshIndicatorVisibility(value as Int?)
            }
            7 -> {
                MyLibraryFragment.updateLocalVocabularyView(target as MyLibraryFragment, value)
            }
            8 -> {
                val activity = target as ThirdPartyMaterialDetailActivity
                // Only an ErrorException shows the server-busy toast; other throwables and null
                // are only logged.
                val error = value as Throwable?
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "$activity $error")
                }
                if (error is ErrorException) {
                    ToastUtils.show(R.string.library_third_party_server_busy)
                }
            }
            else -> {
                (target as CloudFontClassifyFragment).adapter?.updateDownloadState(value as MaterialVip<CloudFont>)
            }
        }
    }
}
