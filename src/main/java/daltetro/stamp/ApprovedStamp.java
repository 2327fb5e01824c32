/*
 * Stamp model with a fresh GUID and the approved stamp name.
 */
package daltetro.stamp;

public class ApprovedStamp extends DaltetroStampBase {
    public ApprovedStamp() {
        super();
        setStampName("com.evernote.daltetro.approved");
    }
}
