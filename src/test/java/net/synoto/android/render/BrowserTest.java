/*
 * Exercises BrowserActivity under Robolectric. Each test gets a freshly launched browser, drives
 * it by tapping texts through AppRun, then checks the server's posts, currentNodeId, toasts,
 * dialogs, and the state kept in AppState and ConfigManager. Helpers find a shown text, press a
 * button of the latest alert dialog and read the basket item made for the Buy tickets node. Tests
 * that change a ConfigManager value or the shared heading style restore it in a finally block so
 * later tests see the usual value.
 */
package net.synoto.android.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.stagecoach.oxfordtube.R;

import net.synoto.android.AppRun;
import net.synoto.android.core.ConfigManager;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.core.StyleRepository;
import net.synoto.android.models.NodeStyle;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.CellProperty;
import net.synoto.android.storage.Ticket;
import net.synoto.android.storage.TicketItem;
import net.synoto.android.util.ScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
  /**
   * Replaced by a fresh launch before every test.
   * aRemovedBasketItemReloadsTheGroupOrLeavesTheEmptyBasket also reassigns it mid-test so that
   * later helper calls act on the new activity.
   */
  private BrowserActivity browser;

  @Before
  public void start() throws Exception {
    browser = AppRun.launch(BrowserActivity.class);
  }

  private TextView shown(String text) {
    return AppRun.shown(browser, text);
  }

  /**
   * Clicks one button of the most recent alert dialog. Callers settle afterwards, before asserting
   * on what the choice did.
   */
  private static void answer(int button) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(button).performClick();
  }

  @Test
  public void aTapShowsTheNodesPageAfterItsScriptRan() throws Exception {
    // The launch itself posts the root node. Tapping a cell posts its own node id, and the page is
    // expected to show the values its script worked out, such as the price and the ticket count.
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
    // Masking with Gravity.CENTER keeps both centring bits, so this passes whenever the label is
    // centred on both axes, whatever other gravity flags are set.
    assertEquals(Gravity.CENTER, title.getGravity() & Gravity.CENTER);

    Button login = (Button) shown("Log in");
    assertEquals(Color.WHITE, login.getCurrentTextColor());
    // The button's direct parent is the cell, whose GradientDrawable background is expected to
    // carry the node style's colour.
    View cell = (View) login.getParent();
    assertEquals(0xFF1565C0,
        ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor());
  }

  @Test
  public void aCellsBackgroundImageComesFromTheImageService() throws Exception {
    View cell = shown("Fares from \u00a34.50");
    // Climbs from the text until an ancestor holds the background image view, since the text sits
    // several levels below the cell that owns it.
    while (cell.findViewById(R.id.layout_image_background) == null) {
      cell = (View) cell.getParent();
    }
    ImageView image = cell.findViewById(R.id.layout_image_background);
    Bitmap picture = AppRun.picture(image);
    // The picture must span the full screen width, and its first pixel is the colour of the image
    // served for this cell.
    assertEquals(ScreenUtil.getScreenWidth(browser), picture.getWidth());
    assertEquals(0xFF3366FF, picture.getPixel(0, 0));
  }

  @Test
  public void eachLinkKindKeepsItsGuard() throws Exception {
    // Coming soon must post nothing. My tickets without an AuthHeader must toast, post a
    // RequestAuth and start no activity; once a header is set, the same link must start
    // TicketMainActivity.
    int posts = AppRun.posts();
    AppRun.tap(browser, "Coming soon");
    assertEquals(posts, AppRun.posts());

    AppRun.tap(browser, "My tickets");
    assertEquals("You need to be logged in to download tickets", ShadowToast.getTextOfLatestToast());
    assertEquals("RequestAuth", AppRun.lastPost().get("InitType"));
    assertNull(shadowOf(browser).getNextStartedActivity());

    // The RequestAuth answer is expected to show the details page, and going back returns to the
    // page holding My tickets before the header is set.
    assertTrue(AppRun.texts(browser).contains("Enter your details"));
    browser.goBack();
    AppRun.settle();
    ConfigManager.getInstance().setValue("AuthHeader", "token");
    AppRun.tap(browser, "My tickets");
    assertEquals(TicketMainActivity.class.getName(),
        shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

    // Map and Home only switch currentNodeId, while Start marks loading as in progress and
    // finishes the browser.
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
    // Three getParent steps climb from the label to the clickable cell. The first click follows a
    // 250 ms pause and the second comes 5 ms after it, and only one new post may result.
    View cell = (View) shown("Buy tickets").getParent().getParent().getParent();
    Thread.sleep(250);
    cell.performClick();
    Thread.sleep(5);
    cell.performClick();
    AppRun.settle();
    assertEquals(posts + 1, AppRun.posts());

    // After going back from the tapped page, the Close link is expected to finish the activity.
    browser.goBack();
    AppRun.settle();
    AppRun.tap(browser, "Close");
    assertTrue(browser.isFinishing());
  }

  /** The basket item of the Buy tickets page, which its answer made. */
  private static TicketItem item() {
    // Fails the test, rather than returning null, when AppState holds no item with the Buy tickets
    // node's id.
    for (TicketItem item : AppState.getTicketItems()) {
      if (item.getId().equals("home-buy")) {
        return item;
      }
    }
    throw new AssertionError("No basket item for home-buy");
  }

  private static int basket() {
    return item().getQuantity();
  }

  @Test
  public void linkCellsFillTheBasketWithinItsLimits() throws Exception {
    // The first add stores 1 and shows the singular toast. More raises the count to 2, so two
    // further adds give 1 + 2 + 2 = 5 with the plural toast. A third add of 2 would exceed the
    // limit of 5, so the quantity stays at 5 and the limit message shows.
    AppRun.tap(browser, "Buy tickets");
    AppRun.tap(browser, "Add to basket");
    assertEquals(1, basket());
    assertEquals("Your item has been added to your basket", ShadowToast.getTextOfLatestToast());

    AppRun.tap(browser, "More");
    assertTrue(AppRun.texts(browser).contains("Tickets: 2"));
    AppRun.tap(browser, "Add to basket");
    AppRun.tap(browser, "Add to basket");
    assertEquals(5, basket());
    assertEquals("Your items have been added to your basket", ShadowToast.getTextOfLatestToast());
    AppRun.tap(browser, "Add to basket");
    assertEquals(5, basket());
    assertTrue(AppRun.texts(browser).contains("Your basket can hold at most 5 items"));

    // Four Mores from 2 stop at 5 rather than 6, and five Fewers from 5 stop at 1 rather than 0.
    for (int i = 0; i < 4; i++) {
      AppRun.tap(browser, "More");
    }
    assertEquals(5, AppState.getBasketQuantity());
    for (int i = 0; i < 5; i++) {
      AppRun.tap(browser, "Fewer");
    }
    assertEquals(1, AppState.getBasketQuantity());
  }

  @Test
  public void whileABasketIsCurrentAddingOnlyInforms() throws Exception {
    // After Checkout the basket is current. Going back and adding is expected to show only an
    // Information dialog and leave the quantity at 0; once back at the root and reopening Buy
    // tickets, adding works again.
    AppRun.tap(browser, "Buy tickets");
    AppRun.tap(browser, "Checkout");
    browser.onBackPressed();
    AppRun.settle();
    AppRun.tap(browser, "Add to basket");
    assertEquals(0, basket());
    assertEquals("Information",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

    browser.onBackPressed();
    AppRun.settle();
    AppRun.tap(browser, "Buy tickets");
    AppRun.tap(browser, "Add to basket");
    assertEquals(1, basket());
  }

  private void removeBasketItem() throws Exception {
    AppRun.tap(browser, "Basket");
    View cell = (View) shown("Adult single").getParent().getParent();
    // The 250 ms pause, as in backFinishesAndARapidSecondTapIsDropped, keeps this click apart from
    // the preceding tap. Confirming the dialog must remove the basket-adult node from
    // NodeRepository.
    Thread.sleep(250);
    cell.findViewById(R.id.right_icon).performClick();
    assertEquals("Remove this item from your basket?",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    answer(DialogInterface.BUTTON_POSITIVE);
    AppRun.settle();
    assertNull(NodeRepository.getInstance().findNodeById("basket-adult"));
  }

  @Test
  public void aRemovedBasketItemReloadsTheGroupOrLeavesTheEmptyBasket() throws Exception {
    // A second ticket with quantity 2 on the item keeps it non-empty after the removal. The
    // browser is therefore expected to reload to root-home and stay open.
    Ticket other = new Ticket();
    other.setId("other");
    item().addToQuantity(other, 2);
    removeBasketItem();
    assertEquals("root-home", browser.currentNodeId);
    assertFalse(browser.isFinishing());

    // A fresh launch has no extra ticket, so the removal empties the basket and the browser is
    // expected to finish.
    browser = AppRun.launch(BrowserActivity.class);
    removeBasketItem();
    assertTrue(browser.isFinishing());
  }

  @Test
  public void formButtonsPostTheirControlClick() throws Exception {
    Button login = (Button) shown("Log in");
    AppRun.tap(browser, "Log in");
    assertEquals("HandleControlClickEvent", AppRun.lastPost().get("InitType"));
    assertEquals("home-login", AppRun.lastPost().get("ControlNodeID"));
    // The control click's answer is expected to store the returned token as AuthHeader, make the
    // Log in button unclickable and show the signed-in text.
    assertEquals("token-123", ConfigManager.getInstance().getValue("AuthHeader"));
    assertFalse(login.isClickable());
    assertTrue(AppRun.texts(browser).contains("You are signed in"));

    browser.goBack();
    AppRun.settle();
    // Send asks for confirmation first: No must post nothing, and Yes posts a control click naming
    // home-send.
    int posts = AppRun.posts();
    AppRun.tap(browser, "Send");
    assertEquals("Send the form?",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    answer(DialogInterface.BUTTON_NEGATIVE);
    AppRun.settle();
    assertEquals(posts, AppRun.posts());
    AppRun.tap(browser, "Send");
    answer(DialogInterface.BUTTON_POSITIVE);
    AppRun.settle();
    assertEquals("home-send", AppRun.lastPost().get("ControlNodeID"));
  }

  @Test
  public void withoutDispatchAFormButtonPostsItsNode() throws Exception {
    // With DispatchEnabled false, the button posts as a plain node, with NodeID set and no
    // ControlNodeID.
    ConfigManager.getInstance().setValue("DispatchEnabled", "false");
    try {
      AppRun.tap(browser, "Log in");
      assertEquals("home-login", AppRun.lastPost().get("NodeID"));
      assertNull(AppRun.lastPost().get("ControlNodeID"));
    } finally {
      ConfigManager.getInstance().setValue("DispatchEnabled", "true");
    }
  }

  @Test
  public void labelsShowTheirTextLookAndWidth() throws Exception {
    Spanned welcome = (Spanned) shown("Welcome aboard").getText();
    // Exactly one StyleSpan means the welcome text carries a single bold or italic run.
    assertEquals(1, welcome.getSpans(0, welcome.length(), StyleSpan.class).length);

    TextView fares = shown("Fares from £4.50");
    assertTrue(fares instanceof AutoResizeTextView);
    // The fares label must be the auto-resizing kind, inside a cell 40% of the screen width in
    // integer pixels; for example, 1080 * 40 / 100 = 432.
    assertEquals(browser.getResources().getDisplayMetrics().widthPixels * 40 / 100,
        ((View) fares.getParent().getParent()).getLayoutParams().width);

    NodeStyle heading = StyleRepository.getInstance().getStyle("heading");
    CellProperty style = new CellProperty();
    style.setName("Style.Id");
    style.setValue("heading");
    // Adds a Style.Id property that points the fares cell at the heading style, whose font is
    // given a name that does not exist. After the reload the style's colour must still apply. The
    // finally block restores the font because later tests read the same style object.
    NodeRepository.getInstance().findNodeById("home-fares").getCellProperties().add(style);
    String font = heading.titleFontName;
    heading.titleFontName = "NoSuchFont";
    try {
      browser.reloadPage();
      browser.loadNode("root-home");
      AppRun.settle();
      assertEquals(0xFF1565C0, shown("Fares from £4.50").getCurrentTextColor());
    } finally {
      heading.titleFontName = font;
    }

    // The basket's group header is expected to show white text on a plain ColorDrawable
    // background.
    AppRun.tap(browser, "Basket");
    TextView group = shown("Your basket");
    assertEquals(Color.WHITE, group.getCurrentTextColor());
    assertEquals(0xFFC0C0C0, ((ColorDrawable) ((View) group.getParent()).getBackground()).getColor());
  }

  @Test
  public void confirmationComesBeforeNavigating() throws Exception {
    int posts = AppRun.posts();
    // Sign out shows a confirm dialog whose negative button reads No. No must post nothing, while
    // the positive answer posts home-logout.
    AppRun.tap(browser, "Sign out");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Sign out now?", shadowOf(dialog).getMessage().toString());
    assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    answer(DialogInterface.BUTTON_NEGATIVE);
    AppRun.settle();
    assertEquals(posts, AppRun.posts());

    AppRun.tap(browser, "Sign out");
    answer(DialogInterface.BUTTON_POSITIVE);
    AppRun.settle();
    assertEquals("home-logout", AppRun.lastPost().get("NodeID"));
  }

  @Test
  public void aLeafCollapsesItsSet() throws Exception {
    // The first tap on Questions hides the answer text and the second tap shows it again.
    AppRun.tap(browser, "Questions");
    assertFalse(AppRun.texts(browser).contains("Tickets are valid for a day"));
    AppRun.tap(browser, "Questions");
    assertTrue(AppRun.texts(browser).contains("Tickets are valid for a day"));
  }
}
