package net.synoto.android.core;

import android.app.Application;
import android.content.Context;

/** The application: gives the rest of the code its context. */
public class AppContext extends Application {
  private static Context context;

  @Override
  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();
  }

  public static Context getContext() {
    return context;
  }
}
