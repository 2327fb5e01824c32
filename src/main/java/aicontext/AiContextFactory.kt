package aicontext

import androidx.fragment.app.Fragment
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel

/**
 * Builds the scenario list that the note editor hands to the AI assistant dialog with a chosen
 * scenario: the dialog's arguments take it with putParcelableArrayList, so the menu items are
 * copied into an ArrayList. No items give null, and the dialog then sees no list.
 */
object AiContextFactory {

    @JvmStatic
    fun create(fragment: Fragment, items: List<AiAssistantUiModel>?): ArrayList<AiAssistantUiModel>? =
        items?.let { ArrayList(it) }
}
