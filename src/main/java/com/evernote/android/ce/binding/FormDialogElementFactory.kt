/*
 * Registers the polymorphic FormDialogElement adapter with Moshi.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

class FormDialogElementFactory : JsonAdapter.Factory {
    override fun create(
        type: Type,
        annotations: Set<Annotation>,
        moshi: Moshi
    ): JsonAdapter<*>? {
        // Matches FormDialogElement and its supertypes only; concrete subclasses get null, so the
        // polymorphic adapter's own subclass lookups are not routed back here.
        return if (Types.getRawType(type).isAssignableFrom(FormDialogElement::class.java)) {
            FormDialogElementJsonAdapter(moshi)
        } else {
            null
        }
    }
}
