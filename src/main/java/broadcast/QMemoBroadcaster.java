/*
 * NoteBroadcaster for the LG_QMEMO content class, using code 5 and aiming its open intent at one
 * external package.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.common.util.MarketUtils;

import java.util.ArrayList;

import logging2.Logger2;

public class QMemoBroadcaster extends NoteBroadcaster {

  /**
   * Same code value as EvernoteBroadcaster.
   */
  public static final int CODE = 5;

  protected static final Logger2 logger2 = Logger2.forTag(QMemoBroadcaster.class.getSimpleName());

  private QMemoBroadcaster() {
  }

  public synchronized static QMemoBroadcaster getInstance() {
    int releaseType = Evernote.releaseType;
    int marketType = MarketUtils.marketType;
    return null;
  }

  @Override
  public ContentClass getTarget() {
    return ContentClass.LG_QMEMO;
  }

  @Override
  public int getCode() {
    return CODE;
  }

  @Override
  public Intent createIntent(Context context, ArrayList<Uri> uris, Uri destUri, String appData) {
    // Keeps the type, read-permission flag, app data, streams and id extra built by the parent,
    // but sends the intent to the com.lge.qmemoplus package with its OPEN_EDITOR action instead of
    // ACTION_VIEW.
    return super.createIntent(context, uris, destUri, appData)
        .setPackage("com.lge.qmemoplus")
        .setAction("com.lge.qmemoplus.action.OPEN_EDITOR");
  }
}
