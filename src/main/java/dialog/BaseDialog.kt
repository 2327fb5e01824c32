package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

/**
 * A dialog whose content is the layout that [getLayoutId] names. Once the content is set, onCreate
 * runs the steps in this order: [initView] wires the views, [updateTint] marks the current choice,
 * [bindClickListeners] routes the buttons to [onClick], and [initData] fills the views with data.
 * A subclass overrides the steps it needs. [getDialogTag] names the dialog.
 */
abstract class BaseDialog(context: Context) : Dialog(context), View.OnClickListener {

    abstract fun getLayoutId(): Int

    /** The tag the dialog is known by: its class name unless the subclass names one. */
    open fun getDialogTag(nested: Boolean): String = javaClass.simpleName

    /** Finds and wires the views of the content. A dialog with nothing to wire keeps this step empty. */
    open fun initView() {
    }

    /** Tints the control of the current choice. A dialog with no current choice keeps this step empty. */
    open fun updateTint() {
    }

    /** Sets this dialog as the click listener of its buttons. A dialog with no buttons keeps this step empty. */
    open fun bindClickListeners() {
    }

    /** Loads the data the views show. A dialog that shows no loaded data keeps this step empty. */
    open fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        updateTint()
        bindClickListeners()
        initData()
    }
}
