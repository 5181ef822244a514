/*
 * Watches the SMS provider and passes the first verification code it finds to a listener. Each
 * change runs readVerifyCode on a new thread. That method queries messages dated within the last
 * 60,000 ms (1 × 60 × 1000), newest first. It stops at the first body from which VerifyCodeParser
 * extracts a non-empty code. The code is posted to the handler, so the listener is called on the
 * handler's thread.
 */
package com.priletor.saas.driver.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.elianshang.tools.Logger;
import com.elianshang.tools.VerifyCodeParser;

public class SmsCodeObserver extends ContentObserver {
  private Context context = null;
  private Handler handler = null;
  public static final Uri smsUri = Uri.parse("content://sms");
  public SmsCodeObserver(Context context, Handler handler) {
    super(handler);
    this.context = context;
    this.handler = handler;
  }

  private void readVerifyCode() {
    ContentResolver resolver = context.getContentResolver();
    final String[] projection = new String[]{"body", "address", "date"};
    String where = "date > " + (System.currentTimeMillis() - 1 * 60 * 1000L);
    Cursor cursor = resolver.query(smsUri, projection
            , where, null, "date desc");
    while (cursor != null && cursor.moveToNext()) {
      String body = cursor.getString(cursor.getColumnIndex("body"));
      Logger.log("sms body read");
      final String code = VerifyCodeParser.extractCode(body);
      if (TextUtils.isEmpty(code)) {
        continue;
      }
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Checked again inside the Runnable because setListener may clear the listener before
            // the posted task runs.
            if (listener != null) {
                listener.onCodeReceived(code);
            }
          }
        });
      }
      Logger.log("verify code found");
      break;
    }
    // Reached both when the loop breaks on a code and when it runs out of rows, so the cursor is
    // closed in either case.
    if (cursor != null) {
      cursor.close();
    }
  }


  private CodeListener listener = null;

  public void setListener(CodeListener listener) {
    this.listener = listener;
  }

  public interface CodeListener {
    void onCodeReceived(String code);
  }

  @Override public void onChange(boolean selfChange) {
    // 在子线程中读取短信
    new Thread() {
      @Override public void run() {
        readVerifyCode();
      }
    }.start();
  }
}
