package app.model.notes

import android.content.ContentValues
import com.google.gson.annotations.SerializedName as AccessibilityHelper

/**
 * Bit 1 of mask makes isActive true; without it the isActive argument is kept.
 */
abstract class SyncRecord(isActive: Boolean?, isTombstone: Boolean?, mask: Int) {
    // Bit 1 of mask makes isActive true; bit 2 makes isTombstone false, otherwise it stays null.
    @AccessibilityHelper("isActive") private var isActive: Boolean? = if ((mask and 1) != 0) true else isActive
    @AccessibilityHelper("isTombstone") private var isTombstone: Boolean? = if ((mask and 2) != 0) false else null

    /**
     * Mask 3 sets both bits, so a record built this way starts with isActive true and isTombstone
     * false.
     */
    constructor() : this(null, null, 3)

    /** Only isActive given (mask 2): isTombstone takes its default, false. */
    constructor(isActive: Boolean?) : this(isActive, null, 2)

    abstract fun getGuid(): String?

    abstract fun getGuidArray(): Array<String?>?

    open fun getIsActive(): Boolean? {
        return isActive
    }

    open fun getIsTombstone(): Boolean? {
        return isTombstone
    }

    abstract fun toContentValues(): ContentValues
}
