package com.selmetix.pnote.service;

import com.airbnb.lottie.h0;

/**
 * Turns the value h0.d returns for each command code into the case number used by the switch in
 * onMessageEvent(BtCommand). Several codes share a case there and are then told apart by the raw
 * code. For example, 41, 28 and 15 map to 14, 15 and 16.
 */
class SwitchMaps {
    static final int[] commandCodes;

    static {
        // The table is sized from b_2.a().length. Slots with no entry stay 0 and reach the default
        // branch.
        commandCodes = new int[androidx.appcompat.view.menu.b_2.a().length];
        // Each entry catches NoSuchFieldError on its own, so one failing code leaves only its slot
        // at 0 and class initialization still completes. To add a command, add an entry here and a
        // matching case in onMessageEvent.
        try {
            commandCodes[h0.d(1)] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(8)] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(7)] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(6)] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(5)] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(2)] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(4)] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(3)] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(14)] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(12)] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(10)] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(11)] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(32)] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(41)] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(28)] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(15)] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(29)] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(16)] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(30)] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(17)] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(31)] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(18)] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(19)] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(20)] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(21)] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(22)] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(45)] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(23)] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(27)] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(34)] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(35)] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(36)] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(37)] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(38)] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(39)] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(40)] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(33)] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(42)] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(43)] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            commandCodes[h0.d(44)] = 40;
        } catch (NoSuchFieldError e) {
        }
    }
}
