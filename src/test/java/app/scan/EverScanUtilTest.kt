package app.scan

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EverScanUtilTest {

    @Test
    fun anAdvertisementWhoseFfMarkerIsFollowedByTheTagIsRecognised() {
        // flags, then manufacturer data: length 0x0F, type FF, tag 31 01, rest zero
        val payload = byteArrayOf(0x02, 0x01, 0x06, 0x0F, 0xFF.toByte(), 0x31, 0x01) + ByteArray(12)
        assertTrue(EverScanUtil.isEverScanPayload(payload))
    }
}
