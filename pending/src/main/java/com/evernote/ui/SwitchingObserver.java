/*
 * LiveData observer that sends each change to one of two static handlers, chosen by the kind given
 * at construction, casting both the target and the value to that handler's types.
 */
package com.evernote.ui;

import androidx.lifecycle.Observer;

import app.ble.PenType;
import com.obnevio.discoveryinxiang.viewmodel.ListAction;
import com.obnevio.cyrilin.setting.CyriLinSettingActivity;

public final class SwitchingObserver
  implements Observer
{
  public final int kind;
  public final Object target;
  
  public SwitchingObserver(Object paramObject, int paramInt)
  {
    kind = paramInt;
    target = paramObject;
  }
  
  @Override
  public final void onChanged(Object paramObject)
  {
    // Kind 0 goes to the home note list refresh handler, and every other kind goes to the
    // pause-time-mode handler, so the target must match that choice or the cast fails.
    switch (kind)
    {
    default: 
      CyriLinSettingActivity.onPauseTimeModeChanged((CyriLinSettingActivity)target, (PenType)paramObject);
      break;
    case 0: 
      HomePageNoteListFragment.handleRefreshState((HomePageNoteListFragment)target, (ListAction)paramObject);
    }
  }
}
