/*
 * Drives the app in Robolectric tests against the NodeServer test server. server starts that
 * server once per JVM, and on every call points the config at it and resets app state, the Realm
 * and the repository's node list, so each test starts the same way. launch, tap and click run the
 * app, and settle waits for its network work. The view helpers walk the visible view tree depth
 * first, so texts and find see views in layout order.
 */
package net.synoto.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.synoto.android.actions.ActionDispatcher;
import net.synoto.android.core.ConfigManager;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.models.DynamicBasketEntryList;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.VoucherNodeCache;

import org.robolectric.Robolectric;

import server.NodeServer;

/** Runs the app as a user reaches it: against the server stand-in, with its answers shown. */
public final class AppRun {
  /**
   * Static, so one server serves every test in the JVM.
   */
  private static NodeServer server;

  /**
   * The server stand-in, started once; the app's ServerUrl and ImageServiceUrl point at it and
   * state is reset.
   */
  public static NodeServer server() throws Exception {
    if (server == null) {
      server = NodeServer.start(NodeServer.DATA);
    }
    ConfigManager.getInstance().setValue("ServerUrl", server.url());
    ConfigManager.getInstance().setValue("ImageServiceUrl", server.imageServiceUrl());
    ConfigManager.getInstance().setValue("AuthHeader", "");
    AppState.getActivityStack().clear();
    AppState.getTicketItems().clear();
    AppState.setBasketQuantity(1);
    AppState.setCurrentBasketId("");
    AppState.clearStringCache();
    AppState.setEventStartDate("");
    AppState.setBasket(new DynamicBasketEntryList(null));
    NodeRepository.getInstance().clearRealm();
    // Reads the private list nodes by reflection on NodeRepository's instance, so that instance
    // must be a VoucherNodeCache for the get to succeed.
    Field nodes = VoucherNodeCache.class.getDeclaredField("nodes");
    nodes.setAccessible(true);
    ((List<?>) nodes.get(NodeRepository.getInstance())).clear();
    return server;
  }

  /** How many posts the server stand-in has had. */
  public static int posts() {
    return server.received().size();
  }

  /** The values of the server stand-in's latest post. */
  public static Map<String, String> lastPost() {
    List<Map<String, String>> received = server.received();
    // Throws IndexOutOfBoundsException when the server has received nothing, since the index is
    // then -1.
    return received.get(received.size() - 1);
  }

  public static <T extends Activity> T launch(Class<T> activityClass) throws Exception {
    server();
    T activity = Robolectric.buildActivity(activityClass).setup().get();
    settle();
    return activity;
  }

  /** Waits for the posts under way, then runs what they handed to the main thread. */
  public static void settle() throws Exception {
    Field field = ActionDispatcher.class.getDeclaredField("NETWORK");
    field.setAccessible(true);
    ExecutorService network = (ExecutorService) field.get(null);
    // Each round waits until a no-op submitted behind the queued posts has run, then runs what the
    // main looper holds. Three rounds let a post whose answer starts another post finish too, up
    // to three in a chain.
    for (int i = 0; i < 3; i++) {
      network.submit(() -> { }).get(10, TimeUnit.SECONDS);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The picture the image view shows, once its image loader has handed it over. */
  public static Bitmap picture(ImageView view) throws Exception {
    // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time so
    // Glide's handover can run. If no drawable appears, the line below throws
    // NullPointerException.
    for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  /** The texts the screen shows, top to bottom. */
  public static List<String> texts(Activity activity) {
    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // GONE and INVISIBLE views are skipped together with all their children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  /** Taps the cell that shows the text, as a user would, and waits for what follows. */
  public static void tap(Activity activity, String text) throws Exception {
    View view = shown(activity, text);
    // Climbs from the text to the nearest ancestor with a click listener; if none has one, the
    // topmost view reached is clicked.
    while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
      view = (View) view.getParent();
    }
    click(view);
  }

  /** Clicks the view once the cells' rapid-tap window has passed, and waits for what follows. */
  public static void click(View view) throws Exception {
    Thread.sleep(250);
    view.performClick();
    settle();
  }

  /** The view that shows the text. */
  public static TextView shown(Activity activity, String text) {
    TextView view = find(activity.getWindow().getDecorView(), text);
    if (view == null) {
      throw new AssertionError("Nothing shows " + text + ": " + texts(activity));
    }
    return view;
  }

  private static TextView find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    // Matches the whole text exactly and returns the first match in depth-first order.
    if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
