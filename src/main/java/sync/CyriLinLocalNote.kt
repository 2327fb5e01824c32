/*
 * Holds a marker note id together with a flag named isSSC.
 */
package sync

data class CyriLinLocalNote (val markerNoteId: String, val isSSC: Boolean)
