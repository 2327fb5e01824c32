/*
 * Event carrying a position and optional code block language lists, themes, convert options and
 * state, mapped to JSON by Moshi and also passed through Android Parcels. writeToParcel and
 * createFromParcel must handle the same fields in the same order: pos, the two string lists,
 * themes, convertible, then state.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class ShowCodeBlockMenuEvent(
    val pos: Int,
    val hotLanguages: List<String>?,
    val languages: List<String>?,
    val themes: List<CodeBlockThemeItemModel>?,
    val convertible: List<CodeBlockConvertItemModel>?,
    val state: CodeBlockStateModel?
) : CeEvent(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(pos)
        // Parcel's writeStringList and createStringArrayList keep a null list as null, so the two
        // string lists need no presence flag.
        writeStringList(hotLanguages)
        writeStringList(languages)
        // 0 marks a null list; otherwise 1, the size and then each item follow, so two themes
        // write 1, 2 and both items.
        if (themes == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(themes.size)
            themes.forEach { it.writeToParcel(dest, flags) }
        }
        if (convertible == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(convertible.size)
            convertible.forEach { it.writeToParcel(dest, flags) }
        }
        if (state == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The state gets only a presence flag, with no size.
            state.writeToParcel(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<ShowCodeBlockMenuEvent> {
        override fun createFromParcel(source: Parcel): ShowCodeBlockMenuEvent {
            val pos = source.readInt()
            val hotLanguages = source.createStringArrayList()
            val languages = source.createStringArrayList()
            // Each list is preceded by a presence flag and its size
            val themes = if (source.readInt() == 0) {
                null
            } else {
                val size = source.readInt()
                val list = ArrayList<CodeBlockThemeItemModel>(size)
                // Each item's creator must read exactly what its writeToParcel wrote, or every
                // later field is misread.
                repeat(size) { list.add(CodeBlockThemeItemModel.CREATOR.createFromParcel(source)) }
                list
            }
            val convertible = if (source.readInt() == 0) {
                null
            } else {
                val size = source.readInt()
                val list = ArrayList<CodeBlockConvertItemModel>(size)
                repeat(size) { list.add(CodeBlockConvertItemModel.CREATOR.createFromParcel(source)) }
                list
            }
            // Any nonzero flag counts as present, matching the 1 written above.
            val state = if (source.readInt() != 0) {
                CodeBlockStateModel.CREATOR.createFromParcel(source)
            } else {
                null
            }
            return ShowCodeBlockMenuEvent(pos, hotLanguages, languages, themes, convertible, state)
        }

        override fun newArray(size: Int): Array<ShowCodeBlockMenuEvent?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Static CREATOR field that Android looks up to rebuild this Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ShowCodeBlockMenuEvent> = Creator()
    }
}
