/*
 * Dialog button listener that opens the system app-details settings screen from the given
 * fragment.
 */
package dialog

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.evernote.Evernote
import com.obnevio.everheadphone.ui.fragment.base.SoldeLioBaseFragment

class SettingsOpenListener(private val fragment: SoldeLioBaseFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        // The URI uses the application context's package name, so the settings page shown is this
        // app's own.
        intent.data = Uri.fromParts("package", Evernote.getAppContext().packageName, null)
        fragment.startActivity(intent)
    }
}
