package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import c.f.b.b.f.e_2;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for Google Pay's AutoResolveHelper: hands a load-payment-data task's outcome to the
 * activity's onActivityResult under the given request code, on the main thread after the
 * caller's current work. Payment data gives RESULT_OK and an Intent carrying it; no payment data
 * gives RESULT_CANCELED and no Intent. onActivityResult is protected, so it is called by
 * reflection, which still reaches the activity's override.
 */
public class AutoResolveHelper {

  private AutoResolveHelper() {
  }

  public static void a(e_2 task, Activity activity, int requestCode) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (activity.isFinishing() || activity.isDestroyed()) {
        return;
      }
      Object result = task.getResult();
      // No Google Pay sheet is shown. The task's stored result comes back as if the user had
      // finished or cancelled the sheet, and failures never come back as RESULT_ERROR.
      if (result instanceof j_2) {
        Intent data = new Intent().putExtra(j_2.EXTRA_PAYMENT_DATA, ((j_2) result).b());
        deliver(activity, requestCode, Activity.RESULT_OK, data);
      } else {
        deliver(activity, requestCode, Activity.RESULT_CANCELED, null);
      }
    });
  }

  private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
    try {
      Method onActivityResult = Activity.class.getDeclaredMethod(
          "onActivityResult", int.class, int.class, Intent.class);
      onActivityResult.setAccessible(true);
      onActivityResult.invoke(activity, requestCode, resultCode, data);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new IllegalStateException(cause);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
