/*
 * Stamp model with a fresh GUID and the rejected stamp name.
 */
package daltetro.stamp;

public class RejectedStamp extends DaltetroStampBase {
    public RejectedStamp() {
        super();
        setStampName("com.evernote.daltetro.rejected");
    }
}
