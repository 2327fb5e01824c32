package command;

/**
 * One command for the card's Bluetooth service, posted on the default EventBus: its code says what
 * to do, and the data (a file name, a MAC address, a payload) and the start/end offsets of a file
 * transfer go with it.
 */
public class BtCommand {

    private final int code;
    private byte[] data;
    private String start;
    private String end;

    public BtCommand(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getPayload() {
        return data;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getFromIndex() {
        return start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEndIndex() {
        return end;
    }
}
