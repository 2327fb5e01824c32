// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// one part of the card's file list (file data, sub-code 0x01): after the sub-code, one entry per file:
// name length (1 byte), name (UTF-8), size in bytes and time (4 bytes each, low byte first).
package packet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import protocol.ReceivedPacket;

public class PenFileListPacket extends ReceivedPacket {

    /** One file on the card. */
    public static class PenFileInfo {
        public final String name;
        public final long size;
        public final long time;

        PenFileInfo(String name, long size, long time) {
            this.name = name;
            this.size = size;
            this.time = time;
        }
    }

    private final List<PenFileInfo> penFileInfoList = new ArrayList<>();

    public PenFileListPacket(byte[] frame) {
        super(frame);
        byte[] data = getData();
        int index = 1;
        while (index < data.length) {
            int nameLength = data[index++] & 0xff;
            String name = new String(data, index, nameLength, StandardCharsets.UTF_8);
            index += nameLength;
            penFileInfoList.add(new PenFileInfo(name, uint32(index), uint32(index + 4)));
            index += 8;
        }
    }

    public List<PenFileInfo> getPenFileInfoList() {
        return penFileInfoList;
    }
}
