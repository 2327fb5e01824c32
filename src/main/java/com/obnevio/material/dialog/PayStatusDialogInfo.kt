/*
 * Holds the texts, colors and resource ids of a payment status dialog as one Parcelable value. A
 * Builder collects fields through chained with* calls, and build turns them into an instance.
 * writeToParcel flattens that instance and CREATOR.createFromParcel rebuilds it. Every field is
 * nullable, so a value left unset stays null through building and parceling.
 */
package com.obnevio.material.dialog

import android.os.Parcel
import android.os.Parcelable

data class PayStatusDialogInfo(
    val title: String?,
    val desc: String?,
    val notice: String?,
    val closeBtnResId: Int?,
    val logoResID: Int?,
    val titleColor: Int?,
    val descColor: Int?,
    private val noticeColor: Int?,
    val bottomBtnColor: Int?,
    val bottomBtnText: String?,
    val bottomBtnTextColor: Int?,
    val background: Int?,
    val pageTitle: String?,
    val backgroundColor: Int?
) : Parcelable {
    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable machinery looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<PayStatusDialogInfo> {
        /**
         * Reads the fourteen values in exactly the order writeToParcel wrote them; as? Int turns a
         * written null, or any non-Int value, into null.
         */
        override fun createFromParcel(source: Parcel): PayStatusDialogInfo {
            val clazz = Int::class.java
            val classLoader = clazz.classLoader
            // Arguments are positional, so the eighth read fills the private noticeColor slot;
            // reordering constructor parameters without reordering these reads would silently swap
            // same-typed values.
            return PayStatusDialogInfo(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(classLoader) as? Int,
                source.readValue(classLoader) as? Int,
                source.readValue(classLoader) as? Int,
                source.readValue(classLoader) as? Int,
                source.readValue(classLoader) as? Int,
                source.readValue(classLoader) as? Int,
                source.readString(),
                source.readValue(classLoader) as? Int,
                source.readValue(classLoader) as? Int,
                source.readString(),
                source.readValue(classLoader) as? Int
            )
        }

        /**
         * Returns a size-length array filled with null, as newArray must.
         */
        override fun newArray(size: Int): Array<PayStatusDialogInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in constructor order; writeValue records a null Int so it reads back as null,
     * and any change here must be mirrored in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(desc)
        dest.writeString(notice)
        dest.writeValue(closeBtnResId)
        dest.writeValue(logoResID)
        dest.writeValue(titleColor)
        dest.writeValue(descColor)
        // Written even though Builder-made instances hold null here, so every later field keeps
        // the position createFromParcel expects.
        dest.writeValue(noticeColor)
        dest.writeValue(bottomBtnColor)
        dest.writeString(bottomBtnText)
        dest.writeValue(bottomBtnTextColor)
        dest.writeValue(background)
        dest.writeString(pageTitle)
        dest.writeValue(backgroundColor)
    }

    /**
     * Every field starts null; each with* call overwrites one field and returns this same Builder,
     * and the getters report what has been set so far.
     */
    class Builder {
        fun getBackground(): Int? {
            return background
        }

        fun getBackgroundColor(): Int? {
            return backgroundColor
        }

        fun getBottomBtnColor(): Int? {
            return bottomBtnColor
        }

        fun getBottomBtnText(): String? {
            return bottomBtnText
        }

        fun getBottomBtnTextColor(): Int? {
            return bottomBtnTextColor
        }

        fun getCloseBtnResId(): Int? {
            return closeBtnResId
        }

        fun getDesc(): String? {
            return desc
        }

        fun getDescColor(): Int? {
            return descColor
        }

        fun getLogoResID(): Int? {
            return logoResID
        }

        fun getNotice(): String? {
            return notice
        }

        fun getPageTitle(): String? {
            return pageTitle
        }

        fun getTitle(): String? {
            return title
        }

        fun getTitleColor(): Int? {
            return titleColor
        }

        private var title: String? = null
        private var desc: String? = null
        private var notice: String? = null
        private var closeBtnResId: Int? = null
        private var logoResID: Int? = null
        private var titleColor: Int? = null
        private var descColor: Int? = null
        private var bottomBtnColor: Int? = null
        private var bottomBtnText: String? = null
        private var bottomBtnTextColor: Int? = null
        private var background: Int? = null
        private var pageTitle: String? = null
        private var backgroundColor: Int? = null

        fun withBackground(background: Int) = apply {
            this.background = background
        }

        fun withBackgroundColor(backgroundColor: Int) = apply {
            this.backgroundColor = backgroundColor
        }

        fun withBottomBtnColor(color: Int) = apply {
            this.bottomBtnColor = color
        }

        fun withBottomBtnText(text: String) = apply {
            bottomBtnText = text
        }

        fun withBottomBtnTextColor(textColor: Int) = apply {
            this.bottomBtnTextColor = textColor
        }

        fun withCloseBtnResId(closeBtnResId: Int) = apply {
            this.closeBtnResId = closeBtnResId
        }

        fun withDesc(desc: String) = apply {
            this.desc = desc
        }

        fun withDescColor(descColor: Int) = apply {
            this.descColor = descColor
        }

        fun withLogoResID(logoResID: Int) = apply {
            this.logoResID = logoResID
        }

        fun withNotice(notice: String) = apply {
            this.notice = notice
        }

        fun withPageTitle(pageTitle: String) = apply {
            this.pageTitle = pageTitle
        }

        /**
         * Repeating a setter keeps only the last value: withTitle("A").withTitle("B") leaves title
         * as "B".
         */
        fun withTitle(title: String) = apply {
            this.title = title
        }

        fun withTitleColor(titleColor: Int) = apply {
            this.titleColor = titleColor
        }

        /**
         * Passes the staged values positionally, with null fixed in the noticeColor slot since the
         * Builder has no such field; an untouched Builder yields all-null fields.
         */
        fun build() =
            PayStatusDialogInfo(
                title, desc, notice, closeBtnResId, logoResID, titleColor,
                descColor, null, bottomBtnColor, bottomBtnText, bottomBtnTextColor, background, pageTitle, backgroundColor
            )
    }
}
