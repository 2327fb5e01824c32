package com.evernote.sharing.profile;

import com.obnevio.everheadset.ui.SoldeLioOfflineTranslateActivity;
import com.obnevio.everscan.ui.translate.OfflineTranslateActivity;
import com.obnevio.library.TranslateManager;
import com.obnevio.library.bean.Material;
import logging2.Logger2;

import java.util.ArrayList;

public final class MaterialListConsumer
    implements io.reactivex.functions.Consumer {
  public final MessageActionCallbackImpl callback;

  public MaterialListConsumer(MessageActionCallbackImpl messageActionCallbackImpl) {
    this.callback = messageActionCallbackImpl;
  }

  @Override
  public final void accept(Object object) {
    // The argument must be an ArrayList. A non-empty list opens its first material: SoldeLio
    // materials go to the SoldeLio activity and others to OfflineTranslateActivity. Nothing opens
    // when there is no host activity.
    if (object != null && ((ArrayList)object).size() > 0) {
      Logger2.logInfo("ProfileMyMessageListFragment materials > 0 ");
      Material material = (Material)((ArrayList)object).get(0);
      if (this.callback.adapter.listFragment.getHostActivity() != null) {
        if (TranslateManager.INSTANCE.isSoldeLio(material)) {
          SoldeLioOfflineTranslateActivity.launch(this.callback.adapter.listFragment.getHostActivity(), material, false, false);
        } else {
          OfflineTranslateActivity.Companion.launch(this.callback.adapter.listFragment.getHostActivity(), material, false, null);
        }
      }
    } else {
      // Null or empty input starts OfflineTranslateActivity without a material.
      if (this.callback.adapter.listFragment.getHostActivity() != null) {
        OfflineTranslateActivity.Companion.launch(this.callback.adapter.listFragment.getHostActivity(), null, false, null);
      }
    }
  }
}
