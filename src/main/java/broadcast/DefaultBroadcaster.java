/*
 * Abstract NoteBroadcaster whose synchronized getInstance reads the release and market types and
 * returns null.
 */
package broadcast;

import com.evernote.Evernote;
import com.evernote.common.util.MarketUtils;

public abstract class DefaultBroadcaster extends NoteBroadcaster {

  public synchronized static DefaultBroadcaster getInstance() {
    int releaseType = Evernote.releaseType;
    int marketType = MarketUtils.marketType;
    return null;
  }
}
