/*
 * Integer codes 1 to 3 for three kinds of request.
 */
package app.speech

enum class RequestType2(val value: Int) {
    YX(1),
    MP(2),
    REQUEST_TYPE_3(3)
}
