/*
 * Routes several click cases through one listener class by the action code. It casts target and
 * extra to whatever the chosen branch expects.
 */
package ui.clicklisteners

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import rpc.MarketingPromotion as AllDayCheckListener
import com.obnevio.ai.rec.adapter.RecAiTidyupTypePickerAdapter
import com.obnevio.ai.rec.data.RecAiTidyupType
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.main.poptip.HomePromoPopup

class ActionClickListener(@JvmField val target:Any?, @JvmField val extra:Any?, @JvmField val action:Int):View.OnClickListener
{
    override fun onClick(v: View) {
        // 0: tidy-up type picked, 1: open Wi-Fi settings from the network dialog, otherwise: promo popup action
        when(action)
        {
            0 ->{
                RecAiTidyupTypePickerAdapter.onTypeClick(target as RecAiTidyupTypePickerAdapter, extra as RecAiTidyupType, v)
            }
            1->{
                val dialog = target as AlertDialog
                val fragment = extra as ScanDetailFragment
                // Dismisses the dialog before the fragment opens the system Wi-Fi settings screen.
                dialog.dismiss()
                fragment.startActivity(Intent("android.settings.WIFI_SETTINGS"))
            }
            else ->{
                // Any action other than 0 or 1 lands here.
                HomePromoPopup.onActionClick(target as HomePromoPopup, extra as AllDayCheckListener, v)
            }
        }
    }
}
