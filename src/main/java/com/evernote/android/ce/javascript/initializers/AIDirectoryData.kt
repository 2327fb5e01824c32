/*
 * Holds the AI feature directory: on/off flags, a writing interval, a scenario table keyed by
 * name, and ordered lists of menu items for several editor states plus placeholder entries. Menu
 * items refer to scenarios only by key, and the converter in AIDirectoryDataKt looks those keys up
 * in scenario to build UI rows. It is Serializable so the whole object can be passed along as one
 * value.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class AIDirectoryData : Serializable {
    val defaultScenarioName: String = "ask-ai-anything"

    val continueScenarioName: String = "continue"

    var clientEnabled: Boolean = false

    var helpMeWriteEnabled = false

    var helpMeReadEnabled = false

    var writingInterval: Int? = null

    var paywallEnabled = false

    val scenario: LinkedHashMap<String, ScenarioItemData> = LinkedHashMap()

    val aiNoContentMenu: MutableList<AISimpleContentMenuItem> = mutableListOf()

    val aiHasContentMenu: MutableList<AISimpleContentMenuItem> = mutableListOf()

    val aiSelectedContentMenu: MutableList<AISimpleContentMenuItem> = mutableListOf()

    val placeholder: MutableList<PlaceHolderMenu> = mutableListOf()

    val placeholderMore: MutableList<AISimpleContentMenuItem> = mutableListOf()

    /**
     * Only the collections are printed; the flags, the interval and the two scenario names are
     * left out.
     */
    override fun toString(): String {
        return "AIDirectoryData(" +
            "scenario=$scenario, " +
            "aiNoContentMenu=$aiNoContentMenu, " +
            "aiHasContentMenu=$aiHasContentMenu, " +
            "aiSelectedContentMenu=$aiSelectedContentMenu, " +
            "placeholder=$placeholder, " +
            "placeholderMore=$placeholderMore" +
            ")"
    }
}
