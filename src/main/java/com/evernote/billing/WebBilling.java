package com.evernote.billing;

/**
 * A billing fragment that sells through the web store: it buys the item a web page names (its item code)
 * rather than a store SKU.
 */
public interface WebBilling {

    void setItemCode(String itemCode);
}
