/*
 * Converts a command code into the case number that the dispatch switch in WindBluetoothService
 * acts on. The table is filled once, when the class is first used, and is then only read. The
 * lookup index is the code minus one, so code 1 reads slot 0 and code 45 reads slot 44. A code
 * below 1 or above 45 falls outside the array and throws ArrayIndexOutOfBoundsException before any
 * case runs. Several codes share one case number, and the handler tells them apart by checking the
 * raw code again.
 */
package com.selmetix.pnote.service;


/**
 * Turns each command code less one (its ordinal) into the case number used by the switch in
 * onMessageEvent(BtCommand). Several codes share a case there and are then told apart by the raw
 * code. For example, 41, 28 and 15 map to 14, 15 and 16.
 */
class SwitchMaps {
    /**
     * Holds 45 slots, one for each command code from 1 to 45, and each value is a case label. It
     * is final, but its contents can still be written, and the only writes shown are in the
     * initializer below. For example, code 2 reads slot 1 and gets case 6, the case that connects
     * to a device by MAC.
     */
    static final int[] commandCodes;

    static {
        // The table has a slot for each of the 45 command codes. Slots with no entry stay 0 and reach the default
        // branch.
        commandCodes = new int[45];
        try {
            // Code 1 goes to case 1, which starts a scan.
            commandCodes[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[7] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[6] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[5] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[1] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[3] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[2] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[13] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[11] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[9] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[10] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Code 32 reads slot 31 and gets case 13. That case reads the first payload byte, so
            // it needs a payload of at least one byte.
            commandCodes[31] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Slots 40, 27 and 14 form the group that shares cases 14 to 16. Of the three, code 28
            // and code 15 each queue their own packet, and code 41 only updates the mode and the
            // text.
            commandCodes[40] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[27] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[14] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Slots 28 and 15 (codes 29 and 16) share cases 17 and 18, and the handler checks for
            // code 29 to choose between the packet forms {0x03,0x06,0x01} and {0x01,0x03,0x01}.
            commandCodes[28] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[15] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[29] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[16] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[30] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[17] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[18] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[19] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[20] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[21] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Slot 44 is the last slot, so code 45 is the highest code the table accepts. It maps
            // to case 27, which queues a fixed two-byte body.
            commandCodes[44] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[22] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[26] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[33] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[34] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[35] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[36] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[37] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[38] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[39] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Code 33 maps to case 37. That case hands its payload straight to handlePacket, as
            // though it had arrived from the device.
            commandCodes[32] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[41] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[42] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Once this entry is written, slots 8, 12, 23, 24 and 25 still hold the default value
            // of 0.
            commandCodes[43] = 40;
        } catch (NoSuchFieldError e) {
        }
    }
}
