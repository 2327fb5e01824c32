/*
 * Adds a nullable property on Bundle that reads and writes a message attachment group order as a
 * Parcelable under the key the accessor passes.
 */
package app.messaging.prefs

import android.os.Bundle
import android.os.Parcelable
import bundle.BundleValueAccessor
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder

var Bundle.messageAttachmentGroupOrder: MessageAttachmentGroupOrder? by object :
    BundleValueAccessor<MessageAttachmentGroupOrder>(null) {
    public override operator fun get(bundle: Bundle, key: String): MessageAttachmentGroupOrder? {
        return bundle.getParcelable(key)
    }

    public override operator fun set(bundle: Bundle, key: String, value: MessageAttachmentGroupOrder?) {
        // A null value is stored as null.
        bundle.putParcelable(key, value as Parcelable?)
    }
}
