/*
 * Holds optional title and subtitle text plus a non-null label.
 */
package h.z.n.a.data

class NoteLabels {
    var title: String? = null
    var subtitle: String? = null
    var label = ""
}
