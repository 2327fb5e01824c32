package command

/**
 * Takes the device frames of one command: cmd() names the command byte, onReceive gets the
 * frame's payload (null when the frame carried only its header).
 */
interface CommandListener {
    fun cmd(): Byte

    fun onReceive(data: ByteArray?)
}
