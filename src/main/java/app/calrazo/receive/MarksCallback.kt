/*
 * Delivers mark values decoded by OfflineMarksReceiver to a listener.
 */
package app.calrazo.receive

interface MarksCallback {
    fun onMarks(marks: ArrayList<Long?>)
}
