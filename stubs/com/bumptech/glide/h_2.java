// Stand-in for the recording card's Bluetooth SDK (the card maker's, served by no registry; R8 moved
// it under this name): builds the JSON texts the card's service hands its listener, in the form the
// service writes a scan result and ResponseParser reads: {"cmd":"N","state":"0","data":{...}}.
// cmd 15 and 16 (answers to sub-codes 0x19 and 0x1b, which no screen sends) are this stand-in's numbers.
package com.bumptech.glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import packet.PenFileListPacket;

public class h_2 {

    private static String response(int cmd, Object data) {
        return response(cmd, data, null);
    }

    private static String response(int cmd, Object data, Integer finish) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", String.valueOf(cmd));
            json.put("state", "0");
            json.put("data", data);
            if (finish != null) {
                json.put("finish", finish.intValue());
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject data(Object... keysAndValues) {
        try {
            JSONObject data = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                data.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Battery level (cmd 6). */
    public static String b(int cbc) {
        return response(6, data("cbc", cbc));
    }

    /** Connection state (cmd 2): connect_state "true" or "false". */
    public static String c(String name, String address, boolean connected) {
        return response(2, data("connect_state", String.valueOf(connected), "name", name, "address", address));
    }

    /** Result of deleting files (cmd 14): 0 deleted. */
    public static String d(byte deleteState) {
        return response(14, data("delete_state", deleteState));
    }

    /** The card's answer to sub-code 0x19 (cmd 15). */
    public static String e(byte result) {
        return response(15, data("result", result));
    }

    /** Firmware version (cmd 17). */
    public static String f(String version) {
        return response(17, data("version", version));
    }

    /** A part of the file list (cmd 4): data is the array of files, finish 1 on the last part. */
    public static String g(List<PenFileListPacket.PenFileInfo> files, int finish) {
        JSONArray array = new JSONArray();
        for (PenFileListPacket.PenFileInfo file : files) {
            array.put(data("name", file.name, "size", file.size, "time", file.time));
        }
        return response(4, array, finish);
    }

    /** Recording state (cmd 3): 0 stopped, 1 recording, 2 paused; with the file name or text. */
    public static String h(int recordState, String fileName) {
        return response(3, data("record_state", recordState, "fileName", fileName));
    }

    /** Name of the file being recorded (cmd 11). */
    public static String i(String recordName) {
        return response(11, data("recordName", recordName));
    }

    /** The card's recording state (cmd 9). */
    public static String j(String recordState) {
        return response(9, data("recordState", recordState));
    }

    /** Time and length of the running recording (cmd 10). */
    public static String k(short recordTime, int fileLength) {
        return response(10, data("recordTime", recordTime, "fileLength", fileLength));
    }

    /** File transfer state (cmd 5): 4 transferring, 0 complete, 1 to 3 stopped; path is the file. */
    public static String l(int recordFileState, String path) {
        return response(5, data("record_file_state", recordFileState, "path", path));
    }

    /** The card's answer to sub-code 0x1b (cmd 16). */
    public static String m(byte result) {
        return response(16, data("result", result));
    }

    /** Serial number (cmd 7). */
    public static String n(String sn) {
        return response(7, data("sn", sn));
    }

    /** Storage (cmd 13): free and total bytes. */
    public static String o(long residueSpace, long totalSpace) {
        return response(13, data("residueSpace", residueSpace, "totalSpace", totalSpace));
    }

    /** Wi-Fi state (cmd 12): 0 connected, with the network name. */
    public static String p(int wifiState, String wifiName) {
        return response(12, data("wifi_state", wifiState, "wifiName", wifiName));
    }

    /** A button pressed on the card (cmd 8): the event is the sub-code (1 start, 3 stop, 5 pause, 7 continue). */
    public static String q(byte event) {
        return response(8, data("event", event));
    }
}
