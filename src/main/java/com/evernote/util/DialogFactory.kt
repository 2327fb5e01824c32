/*
 * Builds the app's custom dialogs and alert builders. Most factories follow one path: inflate a
 * layout, create a plain Dialog, replace the window background with a colour resource, clear the
 * system dim, drop the title and set the content. All but the tooltip then stretch the window to
 * full screen. Finally they wire buttons that dismiss the dialog and notify a caller's listener.
 * The two padded builders subclass alert builders to pad any view passed to setView, and
 * setButtonEnabled restyles a button of an existing AlertDialog. No factory calls show; callers
 * must do it.
 */
package com.evernote.util

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.evernote.client.tracker.Tracker
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import app.ui.listener.SpeakerCountHolder

object DialogFactory {
    init {
        // 结果未使用
        DisplayUtils.dpToPx(12.0f)
    }

    /**
     * Converted to pixels once, when the object is first initialised, using the display density at
     * that moment. Both padded builders use it as left and right padding.
     */
    private val DEFAULT_PADDING = DisplayUtils.dpToPx(20.0f)

    const val DEFAULT_PADDING_ZERO = 0

    interface ConfirmDialogListener {
        fun cancel()
        fun onConfirm()
    }

    /**
     * 显示tooltip风格的dialog
     */
    @JvmStatic
    fun createTooltipDialog(context: Context, @StringRes resId: Int): Dialog {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Every factory inflates with a null parent, so the root element's layout_ attributes in
        // the XML are ignored.
        val view = inflater.inflate(R.layout.tool_tip_dialog, null).apply {
            val titleView = this.findViewById<TextView>(R.id.title)
            titleView.setText(resId)
            setBackgroundResource(R.drawable.bg_tooltip_dark_gray)
        }

        return Dialog(context).apply {
            // The transparent window background leaves only the view's own dark gray tooltip
            // background visible.
            window!!.setBackgroundDrawableResource(R.color.transparent)

            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // put no title
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            val wmlp = window!!.attributes
            // With TOP|LEFT gravity, x and y are offsets from the top-left corner rather than the
            // centre, so the two dimensions fix where the tooltip sits. Unlike the other dialogs,
            // this window is not stretched to full screen.
            wmlp.gravity = Gravity.TOP or Gravity.LEFT
            wmlp.x = context.resources.getDimensionPixelOffset(R.dimen.wc_tooltip_offset_x)   // x position
            wmlp.y = context.resources.getDimensionPixelOffset(R.dimen.wc_tooltip_offset_y)   // y position

            setContentView(view)
        }
    }

    /**
     * 显示悬浮窗确认弹窗
     */
    @JvmStatic
    fun createConfirmDialog(context: Context, listener: ConfirmDialogListener): Dialog {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_float_window_confirm, null)

        val dialog = Dialog(context).apply {
            window!!.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // requestWindowFeature must run before setContentView; the reverse order throws at
            // runtime. That is why every factory calls it inside apply, ahead of the content.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
        }

        // This dismisses before calling the listener, so the callback runs with the dialog already
        // closed. The penkit, language and note style dialogs use the opposite order.
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
            listener.cancel()
        }
        view.findViewById<View>(R.id.confirm).setOnClickListener {
            dialog.dismiss()
            listener.onConfirm()
        }

        // Called after setContentView. The full-screen window lets the half-transparent background
        // colour cover the whole screen, in place of the dim cleared above.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return dialog
    }

    interface PenkitSelectListener {
        fun onObnevioSelected()
        fun onHuaweiSelected()
    }

    /**
     * 手写笔选择dialog
     */
    @JvmStatic
    fun createPenkitSelectDialog(context: Context, listener: PenkitSelectListener?): Dialog {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.penkit_select_dialog, null)

        val dialog = Dialog(context).apply {
            window!!.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        val title = view.findViewById<TextView>(R.id.title)
        val huaweiTv = view.findViewById<TextView>(R.id.huawei_select_view)
        val desc = view.findViewById<TextView>(R.id.first_description)
        val desc2 = view.findViewById<TextView>(R.id.second_description)
        val handwriting = view.findViewById<TextView>(R.id.tv_handwriting_penkit)
        // This is an exact, case-sensitive match on the manufacturer string. Any other value,
        // including another spelling, gets the Huawei device name, which is then inserted into
        // every label below.
        val model = if ("HONOR" == Build.MANUFACTURER) {
            context.getString(R.string.honor_device)
        } else {
            context.getString(R.string.huawei_device)
        }
        title.text = context.getString(R.string.penkit_dialog_title, model)
        huaweiTv.text = context.getString(R.string.penkit_dialog_select_huawei, model)
        desc.text = context.getString(R.string.penkit_dialog_desc, model, model)
        desc2.text = context.getString(R.string.penkit_dialog_desc_mark, model, model)
        handwriting.text = context.getString(R.string.penkit_dialog_use_huawei, model)

        dialog.setContentView(view)

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // With a null listener, both options only close the dialog. The handwriting TextView
        // serves as the Huawei option's label and its click target, while huaweiTv only receives
        // text.
        view.findViewById<View>(R.id.tv_handwriting_obnevio).setOnClickListener {
            listener?.onObnevioSelected()
            dialog.dismiss()
        }
        handwriting.setOnClickListener {
            listener?.onHuaweiSelected()
            dialog.dismiss()
        }

        return dialog
    }

    interface SaveNoteResultListener {
        fun onGo()
        fun onStay()
    }

    /**
     * 保存笔记结果弹窗dialog
     */
    @JvmStatic
    fun createSaveNoteResultDialog(context: Context, listener: SaveNoteResultListener): Dialog {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_save_note_result, null)


        val dialog = Dialog(context).apply {
            window!!.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
        }

        // Each button dismisses first and then calls exactly one listener method. Closing the
        // dialog any other way, such as with back, calls neither onStay nor onGo.
        view.findViewById<View>(R.id.tv_stay).setOnClickListener {
            dialog.dismiss()
            listener.onStay()

        }
        view.findViewById<View>(R.id.tv_go).setOnClickListener {
            dialog.dismiss()
            listener.onGo()
        }

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return dialog
    }

    /**
     * Declares no methods. createSpeakerCountDialog casts the listener to SpeakerCountHolder on
     * confirm, so the argument must implement that type as well.
     */
    interface SpeakerCountListener

    /**
     * 选择说话人数
     */
    @JvmStatic
    fun createSpeakerCountDialog(
        context: Context,
        items: List<String>,
        index: Int,
        listener: SpeakerCountListener
    ): Dialog {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_choose_speaker_count, null)


        val dialog = Dialog(context).apply {
            window!!.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
        }

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val picker = view.findViewById<PickerView>(R.id.picker)
        // The line and the unselected text share the light colour; only the checked item uses the
        // darker one.
        picker.setLineColor(ContextCompat.getColor(context, R.color.yxcommon_day_e6e6e6))
        picker.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_e6e6e6))
        picker.setCheckColor(ContextCompat.getColor(context, R.color.yxcommon_day_4d4d4d))
        picker.setLoop(false)
        picker.setDataList(items)
        // index is a position in items and preselects that entry. Looping is off, so the list does
        // not wrap past either end.
        picker.setSelected(index)

        // Cancel only closes the dialog; neither the listener nor the tracker is touched.
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.confirm).setOnClickListener {
            dialog.dismiss()
            // Maps the picker position back into items. For example, items 1, 2, 3 with position 2
            // give count "3". That count is tracked as the single extra under role, and only then
            // written into the holder's countView.
            val count = items[picker.getSelectedPosition()]
            val holder = listener as SpeakerCountHolder
            val countView = holder.countView
            val map = HashMap<String, String>()
            map["role"] = count
            Tracker.trackEvent("soldelio", "distinguish_speakers", "role", null, map)
            countView.text = count
        }

        return dialog
    }

    interface TranslateLanguageListener {
        fun onChineseSelected()
        fun onCantoneseSelected()
        fun onSichuaneseSelected()
        fun onCeSelected()
        fun onEnglishSelected()
    }

    /**
     * 选择翻译语言对话框
     */
    @JvmStatic
    fun createTranslateLanguageDialog(context: Context, shouldHideTwo: Boolean, listener: TranslateLanguageListener?): Dialog {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.translate_language_select_dialog, null)


        val dialog = Dialog(context).apply {
            window!!.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
        }

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        //如果隐藏，则cn、yue_yu、si_chuan_hua三种均隐藏
        if (shouldHideTwo) {
            view.findViewById<View>(R.id.cn).visibility=View.GONE
            view.findViewById<View>(R.id.yue_yu).visibility=View.GONE
            view.findViewById<View>(R.id.si_chuan_hua).visibility=View.GONE
        }

        // Listeners are attached even to the hidden options. A GONE view receives no clicks, so in
        // that case only ce, en and cancelLanguage respond. A null listener makes every option
        // just dismiss.
        view.findViewById<View>(R.id.cn).setOnClickListener {
            listener?.onChineseSelected()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.ce).setOnClickListener {
            listener?.onCeSelected()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.en).setOnClickListener {
            listener?.onEnglishSelected()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.yue_yu).setOnClickListener {
            listener?.onCantoneseSelected()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.si_chuan_hua).setOnClickListener {
            listener?.onSichuaneseSelected()
            dialog.dismiss()
        }

        view.findViewById<View>(R.id.cancelLanguage).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

    interface TranslateNoteStyleListener {
        fun onTimeStyleSelected()
        fun onTextStyleSelected()
    }

    /**
     * 选择译文分栏样式对话框
     */
    @JvmStatic
    fun createTranslateNoteStyleDialog(context: Context, isSentenceStyle: Boolean, listener: TranslateNoteStyleListener): Dialog {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.translate_note_style_select_dialog, null)


        val dialog = Dialog(context).apply {
            window!!.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
        }

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // isSentenceStyle only swaps the two labels. timeStyle still calls onTimeStyleSelected and
        // textStyle still calls onTextStyleSelected. For example, with isSentenceStyle true,
        // tapping the sentence-item label still triggers onTimeStyleSelected.
        val timeItem = view.findViewById<TextView>(R.id.timeStyle)
        timeItem.setText(
            if (isSentenceStyle) {
                R.string.translate_note_style_dialog_sentence_item
            } else {
                R.string.translate_note_style_dialog_time
            }
        )
        // The listener is called first, then the dialog is dismissed; cancelStyle dismisses
        // without any callback.
        timeItem.setOnClickListener {
            listener.onTimeStyleSelected()
            dialog.dismiss()

        }

        val textItem = view.findViewById<TextView>(R.id.textStyle)
        textItem.setText(
            if (isSentenceStyle) {
                R.string.translate_note_style_dialog_sentence_all
            } else {
                R.string.translate_note_style_dialog_text
            }
        )
        textItem.setOnClickListener {
            listener.onTextStyleSelected()
            dialog.dismiss()
        }

        view.findViewById<View>(R.id.cancelStyle).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

    //只能用于ENAlertDialogBuilder需要设置padding的场景
    /**
     * 设置setView内容的左右padding
     */
    @JvmStatic
    fun createPaddedEnAlertDialogBuilder(context: Context?): ENAlertDialogBuilder {
        // The context is wrapped in the FitsSystemWindowsFalse theme. Only setView(View) is
        // overridden here, so a view passed to it gets DEFAULT_PADDING on the left and right and
        // zero on the top and bottom, replacing any padding it had before.
        return object : ENAlertDialogBuilder(ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @NonNull
            override fun setView(view: View): AlertDialog.Builder? {
                view.setPadding(DEFAULT_PADDING, DEFAULT_PADDING_ZERO, DEFAULT_PADDING, DEFAULT_PADDING_ZERO)
                return super.setView(view)
            }
        }
    }

    //只能用于AlertDialogBuilder需要设置padding的场景
    /**
     * 设置setView内容的左右padding
     */
    @JvmStatic
    fun createPaddedDialogBuilder(context: Context?): android.app.AlertDialog.Builder {
        // Applies the same padding rule and theme wrapping as the builder above, but to the
        // framework AlertDialog.Builder instead of ENAlertDialogBuilder.
        return object : android.app.AlertDialog.Builder(ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @NonNull
            override fun setView(view: View): android.app.AlertDialog.Builder? {
                view.setPadding(DEFAULT_PADDING, DEFAULT_PADDING_ZERO, DEFAULT_PADDING, DEFAULT_PADDING_ZERO)
                return super.setView(view)
            }
        }
    }

    /**
     * Helper method to let you enable or disable a button on a dialog.
     *
     * If enabled, it will be set to be a certain green color.
     *
     * If disabled, it will disabled and will be set to grey color.
     *
     * @param dialog The dialog to adjust.
     * @param button The button to enable/disable (e.g Dialog.BUTTON_POSITIVE).
     * @param enabled True to enable, false to disable.
     */
    @JvmStatic
    fun setButtonEnabled(dialog: AlertDialog?, button: Int, enabled: Boolean) {
        if (dialog != null) {
            // getButton returns null until the AlertDialog has been created, usually by show().
            // Calling this earlier does nothing, and so does passing a null dialog.
            val buttonWidget = dialog.getButton(button)
            if (buttonWidget != null) {
                buttonWidget.isEnabled = enabled
                if (enabled) {
                    buttonWidget.setTextColor(
                        buttonWidget.resources.getColor(
                            R.color.en_enabled_green
                        )
                    )
                } else {
                    buttonWidget.setTextColor(
                        buttonWidget.resources.getColor(
                            R.color.en_disabled_grey
                        )
                    )
                }
            }
        }
    }
}
