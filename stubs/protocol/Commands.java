// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// a command for the card, its bytes being the data type, the sub-code and the arguments.
package protocol;

import java.util.Calendar;

public class Commands {

    /** Sub-code of the device command that sets the card's clock (data type 0). */
    static final byte SYNC_TIME = 0x05;

    final byte[] bytes;

    private Commands(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Commands wrap(byte[] bytes) {
        return new Commands(bytes.clone());
    }

    /**
     * The packet the card takes when the app syncs time: the phone's local time now, laid out as
     * BluetoothService.syncTime lays it (year low byte first, month 1 to 12, day, hour 0 to 23,
     * minute, second).
     */
    public static PacketBuilder defaultPacket() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        byte[] time = {0x00, SYNC_TIME, (byte) (year % 256), (byte) (year / 256),
                (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND)};
        return new PacketBuilder(wrap(time), time[0], time[1]);
    }
}
