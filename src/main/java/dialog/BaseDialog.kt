package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle

/**
 * A dialog whose content is the layout that [getLayoutId] names; [initView] wires its views once
 * the content is set. [getDialogTag] names the dialog.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    abstract fun getDialogTag(nested: Boolean): String

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
    }
}
