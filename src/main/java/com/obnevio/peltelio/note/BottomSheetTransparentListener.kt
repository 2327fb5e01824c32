/*
 * When the dialog is shown, finds its bottom-sheet view and sets the background of that view and
 * of its parent to transparent.
 */
package com.obnevio.peltelio.note

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import com.obnevio.R

 class BottomSheetTransparentListener(val dialog: Dialog) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
      // Works on the stored dialog rather than the one passed to onShow; if no bottom-sheet view
      // is found, nothing changes.
      dialog.findViewById<View?>(R.id.design_bottom_sheet)?.let { bottomSheet ->
        // 设置为透明背景
        bottomSheet.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        
        // 如果有父容器，也需要设置为透明
        bottomSheet.parent?.let { parent ->
          (parent as View).setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
      }
    }
  }
