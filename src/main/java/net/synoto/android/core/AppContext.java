/*
 * Keeps the application context in a static field once onCreate runs, and readJson opens JSON
 * assets through it for the singletons that load settings, texts and styles.
 */
package net.synoto.android.core;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.lang.reflect.Type;

/** The application: gives the rest of the code its context. */
public class AppContext extends Application {
  private static Context context;

  @Override
  public void onCreate() {
    super.onCreate();
    // Until this runs, getContext returns null and readJson returns null.
    context = getApplicationContext();
  }

  public static Context getContext() {
    return context;
  }

  /** The JSON asset read as the type, or null when it can't be read. */
  static <T> T readJson(String asset, Type type) {
    try (InputStreamReader reader =
        new InputStreamReader(context.getAssets().open(asset), "UTF-8")) {
      // An empty asset also yields null here.
      return new Gson().fromJson(reader, type);
    } catch (Exception e) {
      // Every failure ends here, whether a missing asset, malformed JSON or no context yet, so
      // callers get null and fall back to empty data.
      k.a.a_2.b("%s could not be read: %s", asset, e.getMessage());
      return null;
    }
  }
}
