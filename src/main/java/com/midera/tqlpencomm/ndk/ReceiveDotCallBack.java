package com.midera.tqlpencomm.ndk;

import com.sun.jna.Callback;

/**
 * Called by the native dot filter (NdkUtil) for each dot it has decoded from the pen's data.
 */
public interface ReceiveDotCallBack extends Callback {

    void OnReceiveDotData(int sectionID, int ownerID, int bookID, int pageID, int x, int fx, int y, int fy,
                          int counter, int angle, int dotType, float ab_x, float ab_y, int force, long timestamp,
                          int modePattern);
}
