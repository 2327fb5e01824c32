/*
 * Holds the display state of a code block: an optional title and language, a theme, two flags and
 * a block type. It travels both as a Parcel and as JSON. Parcel writing and reading follow one
 * fixed order, with theme and blockType written inline by their own writeToParcel and read back
 * through their CREATORs.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class CodeBlockStateModel internal constructor(
    var title: String?,
    var lang: String?,
    var theme: CodeBlockThemeItemModel,
    var lineWrap: Boolean = false,
    var showLine: Boolean = true,
    var blockType: CodeBlockConvertItemModel
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(title)
            writeString(lang)
            theme.writeToParcel(out, flags)
            // Booleans are stored as the ints 1 or 0, and createFromParcel maps any nonzero int
            // back to true.
            writeInt(if (lineWrap) 1 else 0)
            writeInt(if (showLine) 1 else 0)
            blockType.writeToParcel(out, flags)
        }
    }

    class Creator : Parcelable.Creator<CodeBlockStateModel> {
        override fun createFromParcel(parcel: Parcel): CodeBlockStateModel {
            return parcel.run {
                // Field reads must match the order in writeToParcel exactly, or every later field
                // reads the wrong data.
                CodeBlockStateModel(
                    title = readString(),
                    lang = readString(),
                    theme = CodeBlockThemeItemModel.CREATOR.createFromParcel(parcel),
                    lineWrap = readInt() != 0,
                    showLine = readInt() != 0,
                    blockType = CodeBlockConvertItemModel.CREATOR.createFromParcel(parcel)
                )
            }
        }

        override fun newArray(size: Int): Array<CodeBlockStateModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CodeBlockStateModel> = Creator()
    }

}
