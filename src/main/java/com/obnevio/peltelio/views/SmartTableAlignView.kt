/*
 * A three-button bar that sets the text alignment of one smart-table column. setDispatcher stores
 * the formatting listener and the EditTableColumnTitleEvent that names the column. Each button
 * click then forwards the event's pos and column with "left", "center" or "right" to the
 * listener's dispatcher. Every constructor inflates the same layout and wires the same three
 * handlers, and the companion functions offer the same actions as static calls that take the view.
 * Until both a listener and an event are set, clicks do nothing.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.R

class SmartTableAlignView : ConstraintLayout {
    /**
     * Source of the dispatcher. It is read on each click, so replacing it redirects later clicks.
     */
    private var dispatcherProvider: FormattingBarView.FormattingListener? = null
    /**
     * Names the column (pos and column) that every alignment applies to; while it is null, the
     * buttons do nothing.
     */
    private var titleEvent: EditTableColumnTitleEvent? = null

    /**
     * Inflates view_smart_table_align into this view and attaches the three click handlers. The
     * other two constructors repeat these steps, so a change here needs the same change in each.
     */
    constructor(context: Context) : super(context){
        LayoutInflater.from(context).inflate(R.layout.view_smart_table_align, this, true)
        findViewById<View>(R.id.align_left).setOnClickListener {
            if (titleEvent != null && dispatcherProvider != null) {
                // getDispatcher is called through ?., so a listener that returns null drops the
                // click without notice.
                dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(titleEvent!!.pos, titleEvent!!.column,"left")
            }
        }
        findViewById<View>(R.id.align_middle).setOnClickListener {
            if (titleEvent != null && dispatcherProvider != null) {
                dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(titleEvent!!.pos, titleEvent!!.column,"center")
            }
        }
        findViewById<View>(R.id.align_right).setOnClickListener {
            if (titleEvent != null && dispatcherProvider != null) {
                dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(titleEvent!!.pos, titleEvent!!.column, "right")
            }
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_smart_table_align, this, true)
        findViewById<View>(R.id.align_left).setOnClickListener {
            if (titleEvent != null && dispatcherProvider != null) {
                dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(titleEvent!!.pos, titleEvent!!.column,"left")
            }
        }
        findViewById<View>(R.id.align_middle).setOnClickListener {
            if (titleEvent != null && dispatcherProvider != null) {
                dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(titleEvent!!.pos, titleEvent!!.column,"center")
            }
        }
        findViewById<View>(R.id.align_right).setOnClickListener {
            if (titleEvent != null && dispatcherProvider != null) {
                dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(titleEvent!!.pos, titleEvent!!.column, "right")
            }
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_smart_table_align, this, true)
        findViewById<View>(R.id.align_left).setOnClickListener {
            if (titleEvent != null && dispatcherProvider != null) {
                dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(titleEvent!!.pos, titleEvent!!.column,"left")
            }
        }
        findViewById<View>(R.id.align_middle).setOnClickListener {
            if (titleEvent != null && dispatcherProvider != null) {
                dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(titleEvent!!.pos, titleEvent!!.column,"center")
            }
        }
        findViewById<View>(R.id.align_right).setOnClickListener {
            if (titleEvent != null && dispatcherProvider != null) {
                dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(titleEvent!!.pos, titleEvent!!.column, "right")
            }
        }
    }

    /**
     * Omitting event resets it to null, so callers must pass the column's event each time the bar
     * serves a column. Calling with nulls turns all buttons off.
     */
    fun setDispatcher(provider: FormattingBarView.FormattingListener?, event: EditTableColumnTitleEvent?= null) {
        dispatcherProvider = provider
        titleEvent = event
    }

    companion object {
        /** The left button's click: left-aligns the text of the edited column (dropped without a title event or dispatcher). */
        @JvmStatic
        fun alignLeft(alignView: SmartTableAlignView, view: View) {
            // Unlike the instance handlers, this reads titleEvent once into a local, so pos and
            // column come from a single read.
            val event = alignView.titleEvent ?: return
            if (alignView.dispatcherProvider != null) {
                alignView.dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(event.pos, event.column, "left")
            }
        }

        /** The middle button's click: centres the text of the edited column (dropped without a title event or dispatcher). */
        @JvmStatic
        fun alignCenter(alignView: SmartTableAlignView, view: View) {
            val event = alignView.titleEvent ?: return
            if (alignView.dispatcherProvider != null) {
                alignView.dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(event.pos, event.column, "center")
            }
        }

        /** The right button's click: right-aligns the text of the edited column (dropped without a title event or dispatcher). */
        @JvmStatic
        fun alignRight(alignView: SmartTableAlignView, view: View) {
            val event = alignView.titleEvent ?: return
            if (alignView.dispatcherProvider != null) {
                alignView.dispatcherProvider?.getDispatcher()?.setSmartTableColumnTextAlign(event.pos, event.column, "right")
            }
        }
    }
}
