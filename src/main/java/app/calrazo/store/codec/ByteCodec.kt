/*
 * Returns the first byte of an array; an empty array makes the index access throw.
 */
package app.calrazo.store.codec

class ByteCodec : Codec< Byte >(){
    companion object{
        val codecLazy = lazy {
            ByteCodec()
        }

        fun decodeByte(byteArray: ByteArray): Byte {
            codecLazy.value
            return byteArray[0]
        }
    }
}
