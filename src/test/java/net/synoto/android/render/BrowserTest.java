package net.synoto.android.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.stagecoach.oxfordtube.R;

import net.synoto.android.AppRun;
import net.synoto.android.core.ConfigManager;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.Ticket;
import net.synoto.android.storage.TicketItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
  private BrowserActivity browser;

  @Before
  public void start() throws Exception {
    browser = AppRun.launch(BrowserActivity.class);
  }

  private TextView shown(String text) {
    return AppRun.shown(browser, text);
  }

  private static void answer(int button) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(button).performClick();
  }

  @Test
  public void aTapShowsTheNodesPageAfterItsScriptRan() throws Exception {
    assertEquals("root-home", AppRun.lastPost().get("NodeID"));
    assertTrue(AppRun.texts(browser).contains("Buy tickets"));

    AppRun.tap(browser, "Buy tickets");

    assertEquals("home-buy", AppRun.lastPost().get("NodeID"));
    assertEquals("home-buy", browser.currentNodeId);
    assertTrue(AppRun.texts(browser).contains("£4.50"));
    assertTrue(AppRun.texts(browser).contains("Tickets: 1"));
    assertTrue(browser.canGoBack());
  }

  @Test
  public void legacyPropertiesAndNodeStylesReachTheViews() throws Exception {
    TextView title = shown("Welcome aboard");
    assertEquals(Color.WHITE, title.getCurrentTextColor());
    assertEquals(Gravity.CENTER, title.getGravity() & Gravity.CENTER);

    Button login = (Button) shown("Log in");
    assertEquals(Color.WHITE, login.getCurrentTextColor());
    View cell = (View) login.getParent();
    assertEquals(0xFF1565C0,
        ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor());
  }

  @Test
  public void eachLinkKindKeepsItsGuard() throws Exception {
    int posts = AppRun.posts();
    AppRun.tap(browser, "Coming soon");
    assertEquals(posts, AppRun.posts());

    AppRun.tap(browser, "My tickets");
    assertEquals("You need to be logged in to download tickets", ShadowToast.getTextOfLatestToast());
    assertEquals("RequestAuth", AppRun.lastPost().get("InitType"));
    assertNull(shadowOf(browser).getNextStartedActivity());

    assertTrue(AppRun.texts(browser).contains("Enter your details"));
    browser.goBack();
    AppRun.settle();
    ConfigManager.getInstance().setValue("AuthHeader", "token");
    AppRun.tap(browser, "My tickets");
    assertEquals(TicketMainActivity.class.getName(),
        shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

    AppRun.tap(browser, "Map");
    assertEquals("map-stops", browser.currentNodeId);
    AppRun.tap(browser, "Home");
    assertEquals("root-home", browser.currentNodeId);
    AppRun.tap(browser, "Start");
    assertTrue(AppState.isLoadingInProgress());
    assertTrue(browser.isFinishing());
  }

  @Test
  public void backFinishesAndARapidSecondTapIsDropped() throws Exception {
    int posts = AppRun.posts();
    View cell = (View) shown("Buy tickets").getParent().getParent().getParent();
    Thread.sleep(250);
    cell.performClick();
    cell.performClick();
    AppRun.settle();
    assertEquals(posts + 1, AppRun.posts());

    browser.goBack();
    AppRun.settle();
    AppRun.tap(browser, "Close");
    assertTrue(browser.isFinishing());
  }
}
