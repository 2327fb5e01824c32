package com.evernote.paymentNew.PayTab.base.model;

import android.database.sqlite.SQLiteDatabase;

import app.image.ServiceLevel;
import com.evernote.util.AccountUtils;
import com.huawei.hms.support.log.HMSLog;
import com.obnevio.retrofit.error.ApiErrors;

import app.errors.RetryHandler;

/**
 * Static helpers that read the current account's service level, run a builder's contents as SQL
 * after two appends, log a message with a code, and pass an API error to a retry handler.
 */
public final class PaymentHelper {

   public static void appendAndExecSql(StringBuilder stringBuilder, String str, String s2, SQLiteDatabase sqLiteDatabase) {
      stringBuilder.append(str);
      stringBuilder.append(s2);
      // Runs the builder's whole contents, including anything it held before the two appends.
      sqLiteDatabase.execSQL(stringBuilder.toString());
   }

   public static int[] getDefaultTypes() {
      return new int[]{1, 2, 3};
   }

   public static ServiceLevel getAccountLevel() {
      return AccountUtils.accountManager().getAccount().info().getServiceLevel();
   }

   public static void logInfo(String message, int code, String tag) {
      // The code is appended right after the message with no separator, for example "failed" and 3
      // give "failed3".
      HMSLog.i(tag, message + code);
   }

   public static void reportError(String message, int code, RetryHandler handler) {
      handler.onError(new ApiErrors.ApiError(message, code));
   }
}
