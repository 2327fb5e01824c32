/*
 * A TlvBase subclass whose no-argument constructor passes the tag "tenc" to its base.
 */
package tlv;

import box.TlvBase;

public class TencBox extends TlvBase {

    public TencBox() {
        super("tenc");
    }
}
