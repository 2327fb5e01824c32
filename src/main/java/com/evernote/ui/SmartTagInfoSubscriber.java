/*
 * Emits one SmartTagInfo per default sticker tag, pairing each tag name with the account's default
 * notebook GUID and name, then completes. The tag array is loaded first, and if that fails or
 * yields null the stream completes with nothing emitted. Errors are logged and never passed to
 * onError.
 */
package com.evernote.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.util.CollectionUtil;
import com.obnevio.R;

 class SmartTagInfoSubscriber
  implements io.reactivex.ObservableOnSubscribe<SmartNotebookSettingsActivity.SmartTagInfo>
{
  final Account2 account;

  SmartTagInfoSubscriber(Account2 paramAccount2)
  {
    account = paramAccount2;
  }
  
  @Override
  public void subscribe(io.reactivex.ObservableEmitter<SmartNotebookSettingsActivity.SmartTagInfo> paramObservableEmitter)
    throws Exception
  {
    Context localContext = Evernote.getAppContext();
    String str = null;
    String[] arrayOfString;
    // An error reading the resource array is logged and the stream ends empty.
    try
    {
      String[] stringArray = localContext.getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag);
      arrayOfString = CollectionUtil.removeEmptyStrings(stringArray, false);
    }
    catch (Throwable localThrowable)
    {
      try
      {
        SmartNotebookSettingsActivity.LOG.error(localThrowable, null);
      }
      finally
      {
        paramObservableEmitter.onComplete();
      }
      return;
    }
    if (arrayOfString == null)
    {
      paramObservableEmitter.onComplete();
      return;
    }
    // the stream is completed whether or not emitting the tags fails
    try
    {
      String localObject = account.getAccountInfo().getDefaultNotebookGuid();
      // TextUtils.isEmpty covers null as well, so a missing default notebook GUID leaves
      // notebookName null in every emitted item.
      if (!TextUtils.isEmpty(localObject)) {
        str = account.getNoteStoreProvider().getNotebookNameOrShareName(localObject, false);
      }
      // The i-th tag pairs with the i-th sticker id. With more tags than StickerIds.ALL entries,
      // the index throws, the catch logs it, and items already emitted stay emitted.
      for (int i = 0; i < arrayOfString.length; i++)
      {
        SmartNotebookSettingsActivity.SmartTagInfo localSmartTagInfo = new SmartNotebookSettingsActivity.SmartTagInfo(SmartNotebookSettingsActivity.StickerIds.ALL[i]);
        localSmartTagInfo.tagName = arrayOfString[i];
        localSmartTagInfo.notebookGuid = localObject;
        localSmartTagInfo.notebookName = str;
        paramObservableEmitter.onNext(localSmartTagInfo);
      }
    }
    catch (Throwable emitThrowable)
    {
      SmartNotebookSettingsActivity.LOG.error(emitThrowable, null);
    }
    finally
    {
      paramObservableEmitter.onComplete();
    }
  }
}
