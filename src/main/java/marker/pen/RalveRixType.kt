/*
 * Maps device models to integer codes; UN_KNOWN uses 0, and code 6 has no entry.
 */
package marker.pen

enum class RalveRixType(val type:Int) {
    UN_KNOWN(0),
    RalveRixPro(1),
    CalraZo(2),
    SoldeLio(3),
    CalraZoPro(4),
    CalraZoPlus(5),
    EverRecCard(7);
}
