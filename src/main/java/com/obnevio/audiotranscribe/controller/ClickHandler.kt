/*
 * A click listener that uses its fixed type to choose one of four actions for a target and data
 * pair. Type 0 dismisses a tooltip and forwards the click. Type 1 dismisses a dialog and opens the
 * Bluetooth settings screen. Type 2 shows a material's menu. Any other type asks a mention adapter
 * to delete a member.
 */
package com.obnevio.audiotranscribe.controller

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.library.MyLibraryFragment
import com.obnevio.library.bean.Material
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import com.obnevio.peltelio.comment.view.MentionAdapter
import app.ai.TooltipPopup

class ClickHandler
(
    private val target:Any?,
    private val data:Any?,
    private val type:Int
):View.OnClickListener{

    override fun onClick(v: View) {
        when(type){
            // The popup may be null, but data must be a non-null View or the cast throws.
            0->TranscribePromptHelper.clickTarget(target as TooltipPopup?,data as View, v)
            1->{
                target as AlertDialog
                data  as ScanDetailFragment
               target.dismiss()
               data.startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
            }
            2->{
                target as MyLibraryFragment
                data as Material
                MyLibraryFragment.showMaterialMoreMenu(target,v,data)
            }
            else->{
                target as MentionAdapter
                data as AttentionNoteMember
                target.deleteBlock.invoke(data)
            }
        }
    }

}
