package shortcut

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.evernote.util.AccountUtils
import com.evernote.util.HomeShortcuts

/**
 * The save and cancel buttons of the create-shortcut dialog. Save pins a home-screen shortcut that
 * reopens the dialog's screen with the extras in [args], named by the typed title, else by the
 * hint; cancel only closes the dialog.
 */
class ShortcutDialogListener(
    private val title: EditText,
    private val dialog: DialogFragment,
    private val args: Bundle
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val activity = dialog.requireActivity()
            val typed = title.text.toString().trim()
            val name = if (typed.isNotEmpty()) typed else ShortcutHints.titleHint(args)
            val intent = Intent(activity, activity.javaClass).putExtras(ShortcutHints.extras(args))
            HomeShortcuts.createShortcut(AccountUtils.accountManager().getAccountFromBundle(args), name, intent, 0)
        }
        dialogInterface.dismiss()
    }
}
