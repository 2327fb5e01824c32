/*
 * One row of the AI assistant menu, optionally bound to a scenario, made Parcelable by hand.
 * writeToParcel writes the two texts, then a 0/1 flag, then the scenario only when the flag is 1;
 * Creator reads back in exactly that order, so the two must change together.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcel
import android.os.Parcelable

data class AiAssistantUiModel(
    val text: String,
    val enText: String,
    val scenarioItemData: ScenarioItemData? = null
) : Parcelable {

    override fun toString(): String {
        return "AiAssistantUiModel(text='$text', enText='$enText', scenarioItemData=$scenarioItemData)"
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(source: Parcel, flags: Int) {
        source.writeString(text)
        source.writeString(enText)
        // The flag tells the reader whether scenario bytes follow.
        if (scenarioItemData == null) {
            source.writeInt(0)
        } else {
            source.writeInt(1)
            scenarioItemData.writeToParcel(source, flags)
        }
    }

    class Creator : Parcelable.Creator<AiAssistantUiModel> {
        override fun createFromParcel(source: Parcel): AiAssistantUiModel {
            // The forced non-null reads hold because both texts are non-null and always written.
            return AiAssistantUiModel(
                source.readString()!!,
                source.readString()!!,
                (if (source.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<ScenarioItemData>().createFromParcel(source))
            )
        }

        override fun newArray(size: Int): Array<AiAssistantUiModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * A static field named CREATOR is what Android looks up when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AiAssistantUiModel> = Creator()
    }
}
