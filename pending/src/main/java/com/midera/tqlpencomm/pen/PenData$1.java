/*
 * Bridges the native dot callback to the enclosing PenData: every dot reported through
 * onReceiveDotCallBack is handed straight to that PenData's addDot, with arguments reordered to
 * match addDot's parameter list.
 */
package com.midera.tqlpencomm.pen;

import com.midera.tqlpencomm.ndk.ReceiveDotCallBack;

class PenData$1 implements ReceiveDotCallBack {
    final PenData this$0;

    PenData$1(PenData this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onReceiveDotCallBack(int bluemac, int bookid, int pageid, int ownerid, int sectionid, int xInt, int xFloat, int yInt, int yFloat, int force, long timestamp, int dottype, float xCentimeter, float yCentimeter, int penModel, int isSymbolValid) {
        this$0.addDot(bluemac, bookid, pageid, ownerid, sectionid, xFloat, xInt, yInt, yFloat, dottype, penModel, xCentimeter, yCentimeter, force, timestamp, isSymbolValid);
    }
}
