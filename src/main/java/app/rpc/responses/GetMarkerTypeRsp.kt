/*
 * Carries the reply to a marker-type query: a raw integer code, plus the success flag and optional
 * error text it overrides from BaseResponse.
 */
package app.rpc.responses

import app.ble.PenType

data class GetMarkerTypeRsp(private val markerTypeCode:Int = PenType.EVER_PEN_MARKER.value,
                       override val success:Boolean ,
                       override val errorMsg: String?=null) :
    BaseResponse() {
    fun getMarkerType(): PenType {
        val tmp = PenType.fromValue(markerTypeCode)
        // Any code that PenType.fromValue maps to UNKNOWN falls back to EVER_PEN_MARKER, which is
        // also the default code, while getMarkerTypeValue still returns the raw code.
        return if (tmp == PenType.UNKNOWN) {
            PenType.EVER_PEN_MARKER
        } else {
            tmp
        }
    }
    fun getMarkerTypeValue():Int{
        return markerTypeCode
    }

    override fun toString(): String {
        return "GetMarkerTypeRsp(type=$markerTypeCode)"
    }
}
