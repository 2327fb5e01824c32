/*
 * Click handler that opens a cancelable alert explaining which dialects are supported.
 */
package com.obnevio.everreccard.ui.dialog

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.R

/**
     * 查看支持方言说明
     */
    internal class SupportDialectsInfoAction(
        val adapter: LanguageSelectBottomSheet.LanguageAdapter,
        val holder: LanguageSelectBottomSheet.LanguageAdapter.ViewHolder
    ) : (View) -> Unit {
        override fun invoke(view: View) {
            // The alert is built from the row's own context, so it opens over the screen that
            // shows the list. The confirm button uses the shared DialogDismissListener.
            AlertDialog.Builder(holder.binding.root.context)
                .setTitle(R.string.everreccard_support_dialects)
                .setMessage(R.string.everreccard_support_dialects_desc)
                .setPositiveButton(R.string.everreccard_support_confirm, DialogDismissListener.INSTANCE)
                .setCancelable(true)
                .create()
                .show()
        }
    }
