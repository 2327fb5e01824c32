package app.codec.bytes

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ByteCodecTest {

    @Test
    fun framesCarryHeaderCommandLengthAndContent() {
        assertArrayEquals(byteArrayOf(0xA0.toByte(), 0x21, 0x03, 0x05, 'a'.code.toByte(), 'b'.code.toByte()),
            ByteCodec.buildFrameWithParamAndTail(0x21, 0x05, "ab"))
        assertArrayEquals(byteArrayOf(0xA0.toByte(), 0x21, 0x00), ByteCodec.buildFrameWithParamAndTail(0x21, 0x05, ""))
        assertArrayEquals(byteArrayOf(0xA0.toByte(), 0x22, 0x02, 'o'.code.toByte(), 'k'.code.toByte()),
            ByteCodec.buildFrameWithParam(0x22, "ok"))
    }

    @Test
    fun bytesDecodeBigEndianAndUnsupportedLengthsGiveZero() {
        assertEquals(4278190080L, ByteCodec.bytesToLong(byteArrayOf(0xFF.toByte(), 0, 0, 0)))
        assertEquals(0x0102L, ByteCodec.bytesToLong(byteArrayOf(1, 2)))
        assertEquals(0L, ByteCodec.bytesToLong(byteArrayOf(1, 2, 3)))
        assertEquals("3C", ByteCodec.toHexString(0x3C))
    }
}
