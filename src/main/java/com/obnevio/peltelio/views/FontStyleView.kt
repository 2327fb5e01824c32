/*
 * Provides a scrolling rich-text formatting panel: it inflates its layout, registers itself as
 * click listener for the toolbar buttons, and turns each click into a tracking callback plus a
 * call on the dispatcher given through setDispatcher. updateStyleState pushes the editor's current
 * style back into the icon tints, heading picture, size text, colour swatch and heading-button
 * enablement. Cloud fonts load asynchronously in onFinishInflate and are cached so
 * setCurrentFontName can match a font code to a title and typeface. Until setDispatcher and
 * setTrackDataCallback are called, clicks only run the default no-op callbacks and skip every
 * editor call.
 */
package com.obnevio.peltelio.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.evernote.Evernote
import com.evernote.task.util.AndroidUtils
import com.obnevio.R
import com.obnevio.ralverix.database.QuerySubscriber
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.db.MaterialManager
import com.obnevio.note.composer.richtext.editor.TalroLinStyleRegistry
import com.obnevio.note.composer.richtext.editor.TextBlockType
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import logging3.Timber as AppLog
import material.MaterialStatus
import material.MaterialType

import java.util.ArrayList

@SuppressLint("ViewConstructor")
class FontStyleView : ScrollView, View.OnClickListener {
    /**
     * Each constructor ends up running the init block, so the layout is inflated however the view
     * is created.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Child views are resolved on first access; the public methods only reach them after init has
     * inflated view_fontstyle into this view.
     */
    private val highlightView by lazy { findViewById<FontHighlightView>(R.id.highlight) }
    private val boldIcon by lazy { findViewById<ImageView>(R.id.blod) }
    private val italicIcon by lazy { findViewById<ImageView>(R.id.italics) }
    private val underlineIcon by lazy { findViewById<ImageView>(R.id.underline) }
    private val strikethroughIcon by lazy { findViewById<ImageView>(R.id.strikethrough) }
    private val alignLeftIcon by lazy { findViewById<ImageView>(R.id.align_left) }
    private val alignRightIcon by lazy { findViewById<ImageView>(R.id.align_right) }
    private val alignCenterIcon by lazy { findViewById<ImageView>(R.id.align_middle) }
    private val quoteIcon by lazy { findViewById<ImageView>(R.id.quote) }
    private val headingIcon by lazy { findViewById<ImageView>(R.id.heading) }
    private val fontSizeText by lazy { findViewById<TextView>(R.id.tv_font_size) }
    private val fontColorCard by lazy { findViewById<CardView>(R.id.cv_font_color) }
    private val fontWeightLayout by lazy { findViewById<LinearLayout>(R.id.font_weight) }
    private val currentCloudFontView by lazy { findViewById<MediumBoldTextView>(R.id.current_cloud_font) }
    private val defaultPreviewIcon by lazy { findViewById<ImageView>(R.id.iv_cloud_font_default_preview) }

    /**
     * Tint used for any style that is currently on; iconTint falls back to the
     * peltelio_edit_bar_icon colour otherwise.
     */
    private val activeColor by lazy {
        Color.parseColor("#00BF66")
    }
    /**
     * Every editor call goes through dispatcher?.dispatcher, so a null listener or a null inner
     * dispatcher makes clicks fire only their tracking callback.
     */
    private var dispatcher: FormattingBarView.FormattingListener? = null
    /**
     * Stays null until the cloud font query emits; while null, setCurrentFontName always takes its
     * default-font branch.
     */
    private var cloudFonts: ArrayList<MaterialVip<CloudFont>>? = null
    /**
     * Both default to empty lambdas, so invoking them before setTrackDataCallback does nothing.
     */
    private var styleCallback: ((String) -> Unit)? = {}
    private var trackCallback: ((String) -> Unit)? = {}


    /**
     * Every ID here must exist in the inflated layout; a missing one makes findViewById return
     * null and the listener call throw during init.
     */
    private val toolbarIds = arrayOf(
        R.id.blod, R.id.italics, R.id.underline, R.id.strikethrough,
        R.id.delete, R.id.outdent, R.id.indent, R.id.font_size,
        R.id.align_right, R.id.color, R.id.font_weight, R.id.align_left,
        R.id.align_middle, R.id.quote, R.id.cloud_font
    )


    init {
        // attachToRoot true adds the layout as this ScrollView's content, which must happen before
        // bindToolbarClicks looks the buttons up.
        LayoutInflater.from(context).inflate(R.layout.view_fontstyle, this, true)
        bindToolbarClicks()
    }

    private fun bindToolbarClicks() {
        toolbarIds.forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    private fun iconTint(selected: Boolean): Int =
        if (selected) activeColor else ContextCompat.getColor(context, R.color.peltelio_edit_bar_icon)

    /**
     * Only writes visibility when it is not already GONE.
     */
    fun hideHighlight() {
        if (highlightView.visibility != View.GONE) {
            highlightView.visibility = View.GONE
        }
    }

    /**
     * An INVISIBLE highlight counts as hidden here, while toggleHighlight treats it as open and
     * hides it.
     */
    fun isHighlightVisible(): Boolean {
        return highlightView.visibility == View.VISIBLE
    }

    /**
     * For example, styleState.bold true tints the bold icon activeColor and false tints it the
     * edit-bar colour; each of the eight toggles is handled the same way.
     */
    fun updateStyleState(style: TalroLinStyleRegistry) {
        val styleState = style.styleState
        boldIcon.drawable.setTint(iconTint(styleState.bold))
        italicIcon.drawable.setTint(iconTint(styleState.italic))
        underlineIcon.drawable.setTint(iconTint(styleState.underline))
        strikethroughIcon.drawable.setTint(iconTint(styleState.strikeThrough))

        alignLeftIcon.drawable.setTint(iconTint(styleState.justifyLeft))
        alignRightIcon.drawable.setTint(iconTint(styleState.justifyRight))
        alignCenterIcon.drawable.setTint(iconTint(styleState.justifyCenter))
        quoteIcon.drawable.setTint(iconTint(styleState.blockQuote))

        val styleInfo = style.styleValue
        // The tag records the shown heading value so openHeadingPicker can hand it to the dialog.
        headingIcon.tag = styleInfo.heading
        headingIcon.let {
            when (styleInfo.heading) {
                TextBlockType.H1.value -> {
                    it.setImageResource(R.drawable.ic_h1)
                }
                TextBlockType.H2.value -> {
                    it.setImageResource(R.drawable.ic_h2)
                }
                TextBlockType.H3.value -> {
                    it.setImageResource(R.drawable.ic_h3)
                }
                else -> {
                    // Any unmatched value, null included, resets the tag to T so the picker always
                    // receives a known heading value.
                    headingIcon.tag = TextBlockType.T.value
                    it.setImageResource(R.drawable.ic_t)
                }
            }
        }

        // A null size shows a single space, which openFontSizePicker then passes on as the current
        // size.
        fontSizeText.text = styleInfo.fontSize?.toString() ?: " "

        // A null foreColor leaves the swatch at whatever colour it last had.
        styleInfo.foreColor?.let {
            fontColorCard.setCardBackgroundColor(AndroidUtils.parseColor(it))
        }

        // When headings are disabled, the heading button loses its listener and fades to half
        // alpha; runCatching swallows any exception from this block.
        runCatching {
            fontWeightLayout.apply {
                if (style.enabledState.heading) {
                    setOnClickListener(this@FontStyleView)
                    alpha = 1f
                } else {
                    setOnClickListener(null)
                    alpha = 0.5f
                }
            }
        }
    }

    /**
     * The view's context must be a FragmentActivity, whose fragment manager shows the dialog under
     * this tag.
     */
    fun showCloudFontDialog() {
        context?.let {
            val dialog = CloudFontBottomDialog(it, dispatcher)
            dialog.show((it as FragmentActivity).supportFragmentManager, "cloud_font_dialog_fragment")
        }
    }


    /**
     * Returns true when this call opened the highlight and false when it closed it; position,
     * dispatcher and callback are set before the view becomes visible.
     */
    fun toggleHighlight(position: Int, callback: FontHighlightView.ColorChangeListener): Boolean {
        val result = if (highlightView.visibility == View.GONE) {
            highlightView.setDispatcher(position, dispatcher, callback = callback)
            highlightView.visibility = View.VISIBLE
            true
        } else {
            hideHighlight()
            false
        }
        return result
    }

    /**
     * Each formatting case first reports an event name through styleCallback and then calls the
     * editor; only the cloud font button reports through trackCallback instead.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cloud_font -> {
                trackCallback?.invoke("popclip")
                openCloudFontDialog()
            }
            R.id.blod -> {
                styleCallback?.invoke("bold")
                dispatcher?.dispatcher?.bold()
            }
            R.id.italics -> {
                styleCallback?.invoke("italic")
                dispatcher?.dispatcher?.italic()
            }
            R.id.underline -> {
                styleCallback?.invoke("underline")
                dispatcher?.dispatcher?.underline()
            }
            R.id.strikethrough -> {
                styleCallback?.invoke("strikethrough")
                dispatcher?.dispatcher?.strikethrough()
            }
            R.id.delete -> {
                styleCallback?.invoke("removeformat")
                dispatcher?.dispatcher?.removeFormat()
            }
            R.id.outdent -> {
                styleCallback?.invoke("dedent")
                dispatcher?.dispatcher?.outdent()
            }
            R.id.indent -> {
                styleCallback?.invoke("indentation")
                dispatcher?.dispatcher?.indent()
            }
            R.id.align_right -> {
                styleCallback?.invoke("left_align")
                dispatcher?.dispatcher?.justifyRight()
            }
            R.id.align_left -> {
                styleCallback?.invoke("right_align")
                dispatcher?.dispatcher?.justifyLeft()
            }
            R.id.align_middle -> {
                styleCallback?.invoke("center_align")
                dispatcher?.dispatcher?.justifyCenter()
            }
            R.id.quote -> {
                styleCallback?.invoke("insert_block_quotation")
                dispatcher?.dispatcher?.insertBlockQuote()
            }
            R.id.font_weight -> {
                styleCallback?.invoke("title_classification")
                val callback = styleCallback
                // The heading picker also receives styleCallback so the dialog can report its own
                // choices.
                openHeadingPicker(callback)
            }
            R.id.color -> {
                styleCallback?.invoke("click_fontcolor")
                openFontColorPicker()
            }
            R.id.font_size -> {
                styleCallback?.invoke("click_fontsize")
                openFontSizePicker()
            }
        }
    }

    /**
     * Android calls this only when the view itself is inflated from XML; a view built in code
     * never starts the query and keeps cloudFonts null.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Results are observed on the main thread, so cloudFonts is written on the UI thread; an
        // error is only logged at priority 6 and leaves cloudFonts unchanged.
        Observable.create<ArrayList<MaterialVip<CloudFont>>>(
            QuerySubscriber(MaterialType.CLOUD_FONT, 1) as ObservableOnSubscribe<ArrayList<MaterialVip<CloudFont>>>
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                cloudFonts = it
            }, {
                if (AppLog.isLoggable(6, null)) {
                    AppLog.log(6, null, null, "FontStyleViewfont style view load cloud fonts error!")
                }
            })
    }

    /**
     * Property initializers run in declaration order after the init block; these lambdas are only
     * read from click handlers, which run later.
     */
    private val openCloudFontDialog = { showCloudFontDialog() }
    private val defaultFontName = "默认字体"

    // Shows the matching downloaded font, otherwise falls back to the default font label
    fun setCurrentFontName(currentFontName: String) {
        // Takes the first cached font whose code equals the name and whose status is not RESCIND;
        // a matching but rescinded font falls through to the default branch.
        val currentMaterial = cloudFonts?.find { item ->
            item.materialCode == currentFontName && item.status != MaterialStatus.RESCIND.status
        }
        if (currentMaterial != null && currentMaterial.materialCode == currentFontName) {
            currentCloudFontView.text = currentMaterial.title
            // If the local font file cannot be loaded, runCatching keeps the title but leaves the
            // previous typeface.
            runCatching {
                currentCloudFontView.typeface =
                    Typeface.createFromFile(
                        MaterialManager.getLocalMaterialPath(currentMaterial, Evernote.getAppContext())
                    )
            }
        } else {
            // Either arm shows defaultFontName: an empty or different name is replaced by it, and
            // the only remaining case is a name equal to it.
            currentCloudFontView.text =
                if (currentFontName.isEmpty() || currentFontName != defaultFontName) defaultFontName else currentFontName
            runCatching {
                // Borrows the typeface of the cloud_font_label view so the default name matches
                // the label's font.
                currentCloudFontView.typeface = findViewById<TextView>(R.id.cloud_font_label).typeface
            }
        }
        // Whichever branch ran, the name view is shown and the default preview icon hidden.
        currentCloudFontView.visibility = View.VISIBLE
        defaultPreviewIcon.visibility = View.GONE
    }

    fun setDispatcher(formattingListener: FormattingBarView.FormattingListener?) {
        dispatcher = formattingListener
    }

    /**
     * styleCallback receives every formatting event name from onClick, while fontTrackCallback
     * only receives the cloud font event.
     */
    fun setTrackDataCallback(callback: (String) -> Unit, fontTrackCallback: (String) -> Unit) {
        this.styleCallback = callback
        this.trackCallback = fontTrackCallback
    }

    /**
     * Passes 3, the dispatcher and the tagged heading, using T when the tag is unset or not a
     * String, as before the first updateStyleState.
     */
    private val openHeadingPicker = { callback: ((String) -> Unit)? ->
        if (context != null) {
            val dialog = FontStyleDialog(context, 3, dispatcher, headingIcon.tag as? String
                ?: TextBlockType.T.value, callback)
            dialog.show()
        }
    }

    /**
     * Passes the swatch colour as a decimal int string; opaque black, for example, becomes
     * "-16777216".
     */
    private val openFontColorPicker: () -> Unit = {
        if (context != null) {
            val dialog = FontStyleDialog(
                context,
                1, dispatcher, fontColorCard.cardBackgroundColor.defaultColor.toString()
            )
            dialog.show()
        }
    }

    /**
     * Passes the displayed size text as-is, which is a single space when no size is known.
     */
    private val openFontSizePicker: () -> Unit = {
        if (context != null) {
            val dialog = FontStyleDialog(context, 2, dispatcher, fontSizeText.text.toString())
            dialog.show()
        }
    }

    companion object {
        const val NONE = 0
    }
}
