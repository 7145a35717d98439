package c.f.b.b.f;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play Services task (shrunk name c.f.b.b.f.e_2): a piece of work that has
 * already finished, holding what it produced. A listener is told on the main thread, after the
 * caller's current work, if its activity is still alive by then.
 */
public class e_2 {

  private final Object result;

  public e_2(Object result) {
    this.result = result;
  }

  /** What the work produced; null when it produced nothing (a payment sheet: cancelled). */
  public Object getResult() {
    return result;
  }

  public e_2 a(Activity activity, b_2 listener) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!activity.isFinishing() && !activity.isDestroyed()) {
        listener.a(this);
      }
    });
    return this;
  }
}
