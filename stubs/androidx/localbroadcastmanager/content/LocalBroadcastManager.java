package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LocalBroadcastManager library class: in-process broadcasts. sendBroadcast
 * calls onReceive at once, on the caller's thread, for each registered receiver whose filter
 * matches the intent.
 */
public class LocalBroadcastManager {

  private static LocalBroadcastManager instance;

  private final Context appContext;
  private final List<BroadcastReceiver> receivers = new ArrayList<>();
  private final List<IntentFilter> filters = new ArrayList<>();

  private LocalBroadcastManager(Context appContext) {
    this.appContext = appContext;
  }

  /** One instance per application; a new application (as in a fresh test) gets a new one. */
  public static synchronized LocalBroadcastManager getInstance(Context context) {
    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    // The library keeps one instance for the whole process. This one is replaced when the
    // application context differs, and it drops the receivers registered so far.
    if (instance == null || instance.appContext != app) {
      instance = new LocalBroadcastManager(app);
    }
    return instance;
  }

  public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    receivers.add(receiver);
    filters.add(filter);
  }

  public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
    for (int i = receivers.size() - 1; i >= 0; i--) {
      if (receivers.get(i) == receiver) {
        receivers.remove(i);
        filters.remove(i);
      }
    }
  }

  /** Returns whether any receiver matched. */
  public boolean sendBroadcast(Intent intent) {
    List<BroadcastReceiver> matched = new ArrayList<>();
    synchronized (this) {
      for (int i = 0; i < receivers.size(); i++) {
        int match = filters.get(i).match(intent.getAction(), intent.getType(), intent.getScheme(),
            intent.getData(), intent.getCategories(), "LocalBroadcastManager");
        if (match >= 0) {
          matched.add(receivers.get(i));
        }
      }
    }
    // The library queues these calls and runs them later on the main thread. Here they run at once
    // on the sender's thread, before sendBroadcast returns.
    for (BroadcastReceiver receiver : matched) {
      receiver.onReceive(appContext, intent);
    }
    return !matched.isEmpty();
  }
}
