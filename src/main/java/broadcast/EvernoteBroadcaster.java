/*
 * NoteBroadcaster aimed at the SAMSUNG_SNOTE content class with code 5. The private constructor
 * blocks outside creation, and the static block sets up a logger tag and reads the release and
 * market types when the class loads.
 */
package broadcast;

import com.evernote.Evernote;
import com.evernote.common.util.MarketUtils;

import logging2.Logger2;

public class EvernoteBroadcaster extends NoteBroadcaster {

  public static final int CODE = 5;

  static {
    Logger2.forTag(EvernoteBroadcaster.class.getSimpleName());
    int releaseType = Evernote.releaseType;
    int marketType = MarketUtils.marketType;
  }

  private EvernoteBroadcaster() { }

  public synchronized static EvernoteBroadcaster getInstance() {
    return null;
  }

  @Override
  public ContentClass getTarget() {
    return ContentClass.SAMSUNG_SNOTE;
  }

  @Override
  public int getCode() {
    return CODE;
  }
}
