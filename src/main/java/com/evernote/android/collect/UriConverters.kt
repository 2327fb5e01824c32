package com.evernote.android.collect

import android.graphics.Color
import android.util.Log
import android.widget.ImageView
import app.image.NoteRestrictions
import app.net.callback.ResponseHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.billing.InternalSKUs
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.everscan.util2.getAuthToken
import com.obnevio.everscan.util2.getServiceUrl
import com.obnevio.ralverix.view.penstyle.PenColor
import interceptor.AppEventBusHolder
import logging3.Timber
import org.json.JSONObject

/**
 * Small conversions and requests shared by several screens: the note restrictions stored as a bit
 * mask in the note_restrictions column, pen colors, rounded cover images, the bind-list requests
 * of the pens, block matrix products and the private-lock log.
 */
object UriConverters {

    // note_restrictions bits, one per NoteRestrictions flag, in its field order; 0 means none.
    private const val NO_UPDATE_TITLE = 1
    private const val NO_UPDATE_CONTENT = 1 shl 1
    private const val NO_EMAIL = 1 shl 2
    private const val NO_SHARE = 1 shl 3
    private const val NO_SHARE_PUBLICLY = 1 shl 4

    /** The restrictions of a note_restrictions value; null when the note has none (0 or less). */
    @JvmStatic
    fun toNoteRestrictions(restrictions: Int): NoteRestrictions? {
        if (restrictions <= 0) {
            return null
        }
        return NoteRestrictions(
            isNoUpdateTitle = restrictions and NO_UPDATE_TITLE != 0,
            isNoUpdateContent = restrictions and NO_UPDATE_CONTENT != 0,
            isNoEmail = restrictions and NO_EMAIL != 0,
            isNoShare = restrictions and NO_SHARE != 0,
            isNoSharePublicly = restrictions and NO_SHARE_PUBLICLY != 0
        )
    }

    /** Whether the note may not be changed where it is: its title or its content is locked. */
    @JvmStatic
    fun isRestricted(restrictions: Int): Boolean {
        val noteRestrictions = toNoteRestrictions(restrictions) ?: return false
        return noteRestrictions.isNoUpdateTitle || noteRestrictions.isNoUpdateContent
    }

    /** Whether local changes of a note with these restrictions may be sent to the service. */
    @JvmStatic
    fun isSyncableRestriction(restrictions: Int): Boolean = !isRestricted(restrictions)

    /** One of the subscription SKUs the app sells (the main, offer and pro SKUs). */
    @JvmStatic
    fun isValidSku(sku: String): Boolean =
        sku in InternalSKUs.ALL_SKUS || sku in InternalSKUs.MAIN_SKUS_WITH_PRO

    /** A store SKU written with '-' where the internal SKU has '_' ("premium-1year" for "premium_1year"). */
    @JvmStatic
    fun isCollectSku(sku: String?): Boolean =
        sku != null && sku.contains('-') && sku.replace("-", "_") in InternalSKUs.ALL_SKUS

    /**
     * The note graph and its double links (graph and link entries of a note, the graph footer of
     * search) are on when an account is signed in: the graph data syncs only then.
     */
    @JvmStatic
    fun isEnabled(): Boolean = AccountUtils.accountManager().isLoggedIn()

    /** The color as an ARGB int; PenColor keeps it as "#RRGGBBAA", alpha last. */
    @JvmStatic
    fun toColorInt(color: PenColor): Int {
        val hex = color.color.substring(1)
        return Color.parseColor("#" + hex.substring(6, 8) + hex.substring(0, 6))
    }

    /** Loads the image at url into imageView with its corners rounded by radius pixels. */
    @JvmStatic
    fun loadRoundedImage(imageView: ImageView, url: String?, radius: Int) {
        Glide.with(imageView)
            .load(url)
            .apply(RequestOptions().transform(RoundedCorners(radius)))
            .into(imageView)
    }

    /**
     * Binds an excerpt row's action state (the marker sync and remove lists): the state icon shows
     * ic_selected_green when the excerpt is picked (state 3) and ic_select_none otherwise, and the
     * row, or the icon when no row is given, gets the click listener. With a row the icon is its
     * iv_excerpt_item_state.
     */
    @JvmStatic
    fun bindActionViews(row: android.view.View?, stateIcon: ImageView?, listener: android.view.View.OnClickListener?, state: Int?) {
        val icon = stateIcon ?: row?.findViewById(R.id.iv_excerpt_item_state)
        icon?.setImageResource(if (state == 3) R.drawable.ic_selected_green else R.drawable.ic_select_none)
        (row ?: stateIcon)?.setOnClickListener(listener)
    }

    /** Asks the service for the pens of this type bound to the account (searchEquipments). */
    @JvmStatic
    fun register(callback: ResponseHandler, type: Int) {
        postEquipmentRequest("/third/equipment/searchEquipments", callback, type)
    }

    /** Asks the service whether a pen of this type is bound to the account (hadBindEquipments). */
    @JvmStatic
    fun queryBindStatus(callback: ResponseHandler, type: Int) {
        postEquipmentRequest("/third/equipment/hadBindEquipments", callback, type)
    }

    /** Offline, no request is sent and the callback gets 404 with the generic network error. */
    private fun postEquipmentRequest(path: String, callback: ResponseHandler, type: Int) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, Evernote.getAppContext().getString(R.string.generic_communications_error))
            return
        }
        val json = JSONObject()
        json.put("type", type)
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.log(Log.INFO, null, null, "[EVER_PIN] - serviceUrl = ${getServiceUrl()}, json = $json")
        }
        val request = AppEventBusHolder.getInstance().newRequest()
        request.url(getServiceUrl() + path)
        request.addHeader("auth", getAuthToken())
        request.body(json.toString())
        request.execute(callback)
    }

    /**
     * C += A * B for one block: A is heightA x widthA from indexA, B is widthA x widthC from
     * indexB, C is heightA x widthC from indexC, each stored row by row.
     */
    @JvmStatic
    fun multBlockAdd(
        a: FloatArray, b: FloatArray, c: FloatArray,
        indexA: Int, indexB: Int, indexC: Int,
        heightA: Int, widthA: Int, widthC: Int
    ) {
        for (y in 0 until heightA) {
            for (x in 0 until widthC) {
                var total = 0.0f
                for (k in 0 until widthA) {
                    total += a[y * widthA + k + indexA] * b[k * widthC + x + indexB]
                }
                c[y * widthC + x + indexC] += total
            }
        }
    }

    /** The private-lock log, at info level. */
    @JvmStatic
    fun log(message: String) {
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.log(Log.INFO, null, null, message)
        }
    }
}
