/*
 * Maps content kinds to integer codes; MUSIC, with code 5, is the only entry.
 */
package marker.pen

enum class ContentType(val type:Int) {
    MUSIC(5)
}
