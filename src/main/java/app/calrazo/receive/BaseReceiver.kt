/*
 * Subclasses pass a type byte and handle raw packet bytes, which may be null, in onReceive.
 */
package app.calrazo.receive

abstract class BaseReceiver(val type: Byte) {
    abstract fun onReceive(data: ByteArray?)
}
