/*
 * Declares a comparison of two entries, a swap of two entries at a column, two symbol characters
 * and a size.
 */
package draroren;

import tv.PremiumPurchaseClickListener;

import xv.BridgeEvent;

public interface DraroRen {
    int compareEntries(PremiumPurchaseClickListener matrixA, PremiumPurchaseClickListener matrixB);

    void swapEntries(BridgeEvent matrixA, BridgeEvent matrixB, int col);

    char firstSymbol();

    char secondSymbol();

    int size();
}
