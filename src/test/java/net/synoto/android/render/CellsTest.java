/*
 * Exercises the individual cell kinds that BrowserActivity and TicketMainActivity show: dropdowns,
 * date pickers, image toggles, purchasable items with quantity buttons, dynamic baskets and stored
 * passes. Each cell is the fragment whose arguments hold the node's NodeID. Tests act on views
 * inside that fragment and advance the main looper where a cell works on a delay. They read
 * results from AppState, the last post and the shown texts. openVoucher downloads tickets through
 * the browser and lets a test change the ticket node before the ticket screen is built.
 * ConfigManager values that a test changes are put back in finally blocks.
 */
package net.synoto.android.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.stagecoach.oxfordtube.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import net.synoto.android.AppRun;
import net.synoto.android.core.ConfigManager;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.models.DynamicBasketEntry;
import net.synoto.android.models.DynamicBasketEntryList;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.CellProperty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CellsTest {
  private BrowserActivity browser;

  @Before
  public void start() throws Exception {
    browser = AppRun.launch(BrowserActivity.class);
  }

  /** The cell that shows the node. */
  private static Fragment fragment(Activity activity, String nodeId) {
    for (Fragment f : activity.getFragmentManager().getFragments()) {
      // Fragments without arguments are skipped, and a node with no cell fails the test instead of
      // yielding null.
      if (f.getArguments() != null && nodeId.equals(f.getArguments().getString("NodeID"))) {
        return f;
      }
    }
    throw new AssertionError("No cell for " + nodeId);
  }

  /** The view of the cell that shows the node. */
  private static View cell(Activity activity, String nodeId) {
    return fragment(activity, nodeId).getView();
  }

  private static String text(View cell, int id) {
    return ((TextView) cell.findViewById(id)).getText().toString();
  }

  /** Taps the date picker's date and returns the dialog it opens. */
  private DatePickerDialog datePicker(String nodeId) throws Exception {
    AppRun.click(cell(browser, nodeId).findViewById(R.id.date_picker_text));
    return (DatePickerDialog) ShadowDialog.getLatestDialog();
  }

  /**
   * Months count from 0 as in DatePickerDialog.updateDate, so 6 becomes 07 in the text. idle(0)
   * runs work already due on the main looper without moving its clock.
   */
  private static void pick(DatePickerDialog dialog, int year, int month, int day) {
    dialog.updateDate(year, month, day);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(0);
  }

  private void plus(int times) {
    plus("buy-adult", times);
  }

  private void plus(String nodeId, int times) {
    for (int i = 0; i < times; i++) {
      cell(browser, nodeId).findViewById(R.id.plus).performClick();
    }
  }

  /**
   * get() throws when AppState has no item with that id, which fails the test.
   */
  private static int basketItem(String id) {
    return AppState.getTicketItems().stream().filter(i -> i.getId().equals(id)).findFirst().get()
        .getQuantity();
  }

  /**
   * Moves the main looper's clock forward by the given time and runs what falls due. The dropdown
   * store and the pass animation depend on this.
   */
  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Downloads the tickets, then opens the voucher from the ticket screen. */
  private TicketMainActivity openVoucher(String title, Runnable change) throws Exception {
    // change runs after the download but before TicketMainActivity is built, so edits to the
    // ticket node show in the voucher it renders.
    AppRun.tap(browser, "Download tickets");
    change.run();
    TicketMainActivity tickets = Robolectric.buildActivity(TicketMainActivity.class).setup().get();
    AppRun.tap(tickets, title);
    return tickets;
  }

  @Test
  public void aDropdownStoresTheChosenChildsValue() throws Exception {
    AppRun.tap(browser, "Plan a trip");
    View cell = cell(browser, "plan-route");
    Spinner spinner = cell.findViewById(R.id.spinner_dropdown_list);
    ArrayList<Object> titles = new ArrayList<>();
    for (int i = 0; i < spinner.getCount(); i++) {
      titles.add(spinner.getItemAtPosition(i));
    }
    assertEquals(Arrays.asList("Reading", "London", "Heathrow"), titles);

    // Choosing position 2 is expected to store that child's value rather than its title once 100
    // ms have passed. The cell takes 60% of the screen width in integer pixels.
    spinner.setSelection(2);
    idle(100);
    assertEquals("LHR", AppState.getString("plan-route"));
    assertEquals(browser.getResources().getDisplayMetrics().widthPixels * 60 / 100,
        cell.getLayoutParams().width);

    Fragment route = fragment(browser, "plan-route");
    // Detaching and reattaching rebuilds the fragment's view, and the spinner must still list all
    // three children.
    browser.getFragmentManager().beginTransaction().detach(route).commitNow();
    browser.getFragmentManager().beginTransaction().attach(route).commitNow();
    assertEquals(3, ((Spinner) route.getView().findViewById(R.id.spinner_dropdown_list)).getCount());
  }

  @Test
  public void anEventWeekPostsItsQueryWithTheStartDate() throws Exception {
    AppRun.tap(browser, "Plan a trip");
    TextView week = cell(browser, "plan-week").findViewById(R.id.date_picker_text);
    // The week text runs from a Monday to the following Sunday. Picking the Monday of another week
    // redraws that range. After settling, the cell posts a Query for services-in-week with the
    // start date in ISO form, stores the date in AppState and shows the answer page.
    assertEquals("Mon 14 Dec 2026 - Sun 20 Dec 2026", week.getText().toString());

    pick(datePicker("plan-week"), 2027, 0, 4);
    assertEquals("Mon 4 Jan 2027 - Sun 10 Jan 2027", week.getText().toString());
    AppRun.settle();

    assertEquals("Query", AppRun.lastPost().get("InitType"));
    assertEquals("services-in-week", AppRun.lastPost().get("Query"));
    assertEquals("plan-week", AppRun.lastPost().get("NodeID"));
    assertEquals("2027-01-04", AppRun.lastPost().get("EventStartDate"));
    assertEquals("2027-01-04", AppState.getEventStartDate());
    assertTrue(AppRun.texts(browser).contains("Services that week"));
  }

  @Test
  public void anOtherDateIsShownAndStoredUnderTheNode() throws Exception {
    AppRun.tap(browser, "Plan a trip");
    View cell = cell(browser, "plan-return");
    // The prefix and the dd/MM/yyyy date come from the node. A picked date shows in that form and
    // is stored under the node id as yyyy-MM-dd, a space and further text that the test does not
    // pin.
    assertEquals("Return", text(cell, R.id.date_prefix_text));
    assertEquals("20/12/2026", text(cell, R.id.date_picker_text));

    pick(datePicker("plan-return"), 2026, 11, 22);

    assertEquals("22/12/2026", text(cell, R.id.date_picker_text));
    assertTrue(AppState.getString("plan-return").startsWith("2026-12-22 "));
  }

  @Test
  public void anImageToggleFlipsAndStoresItsState() throws Exception {
    AppRun.tap(browser, "Plan a trip");
    View cell = cell(browser, "plan-seat");
    ImageView on = cell.findViewById(R.id.toggle_image_on);
    ImageView off = cell.findViewById(R.id.toggle_image_off);
    // Each state has its own image and content description, and the off image is the one shown at
    // first.
    assertEquals(0xFF00FF00, AppRun.picture(on).getPixel(0, 0));
    assertEquals(0xFFFF0000, AppRun.picture(off).getPixel(0, 0));
    assertEquals("Window seat chosen", on.getContentDescription());
    assertEquals("No window seat", off.getContentDescription());
    assertEquals(View.GONE, on.getVisibility());

    // Each click flips which image is visible and stores 1 or 0 under the node id.
    AppRun.click(cell);
    assertEquals("1", AppState.getString("plan-seat"));
    assertEquals(View.VISIBLE, on.getVisibility());
    assertEquals(View.GONE, off.getVisibility());

    AppRun.click(cell);
    assertEquals("0", AppState.getString("plan-seat"));
    assertEquals(View.VISIBLE, off.getVisibility());
  }

  @Test
  public void eachPurchasableKeepsAndAddsItsOwnQuantity() throws Exception {
    AppRun.tap(browser, "Buy tickets");
    View cell = cell(browser, "buy-adult");
    // Adult and child each start at 1. Two plus clicks make adult 3; two plus clicks and one minus
    // make child 2. The totals of 5 items and £18.00 therefore mean 3 × 4.50 + 2 × 2.25 = 13.50 +
    // 4.50.
    assertEquals("£4.50", text(cell, R.id.Price));
    assertEquals("Valid for one journey", text(cell, R.id.Description));
    plus(2);
    plus("buy-child", 2);
    cell(browser, "buy-child").findViewById(R.id.minus).performClick();
    Button add = cell.findViewById(R.id.AddToYourBucket);
    Button addChild = cell(browser, "buy-child").findViewById(R.id.AddToYourBucket);
    assertEquals("ADD 3 TO YOUR BASKET", add.getText().toString());
    assertEquals("ADD 2 TO YOUR BASKET", addChild.getText().toString());
    View basket = cell(browser, "buy-basket");
    assertEquals("5 items", text(basket, R.id.total_quantity));
    assertEquals("£18.00", text(basket, R.id.total_price));

    // After the child is added, the adult button is looked up again and must read ADD 1, so adding
    // it stores 1 adult next to the 2 children.
    AppRun.click(addChild);
    add = cell(browser, "buy-adult").findViewById(R.id.AddToYourBucket);
    assertEquals("ADD 1 TO YOUR BASKET", add.getText().toString());
    AppRun.click(add);

    assertEquals(2, basketItem("buy-child"));
    assertEquals(1, basketItem("buy-adult"));
    assertEquals(2, basketItem("home-buy"));
    assertEquals("Your item has been added to your basket", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aDynamicBasketTotalsTheQuantitiesAndChecksOut() throws Exception {
    AppRun.tap(browser, "Buy tickets");
    plus(2);
    View basket = cell(browser, "buy-basket");
    assertEquals("3 items", text(basket, R.id.total_quantity));
    assertEquals("£13.50", text(basket, R.id.total_price));
    View button = cell(browser, "buy-book");
    // The summary joins the label and the total with no space between them, and the separate total
    // container stays hidden.
    assertEquals("Book 3 tickets£13.50", text(button, R.id.total_summary));
    assertEquals(View.GONE, button.findViewById(R.id.total_container).getVisibility());

    // Checkout stores the adult entry with quantity 3 in AppState's basket and posts it in the
    // Basket field with the basket node's id.
    AppRun.click(basket.findViewById(R.id.checkout_button));

    DynamicBasketEntry stored = AppState.getBasket().getAll().get(0);
    assertEquals("buy-adult", stored.getId());
    assertEquals(3, stored.getQuantity());
    assertEquals("buy-basket", AppRun.lastPost().get("NodeID"));
    assertTrue(AppRun.lastPost().get("Basket").contains("buy-adult"));
    assertTrue(AppRun.texts(browser).contains("Your basket is booked"));
  }

  @Test
  public void aStoredPassAnimatesAndZoomsItsPhoto() throws Exception {
    TicketMainActivity tickets = openVoucher("Day return", () -> { });
    View pass = cell(tickets, "pass-day");
    ImageView frame = pass.findViewById(R.id.imgFlashPass);
    // The pass starts on the first frame drawable and must show the next frame after 75 ms of
    // looper time.
    assertEquals(R.drawable.flashpass_default00,
        shadowOf(frame.getBackground()).getCreatedFromResId());
    idle(75);
    assertEquals(R.drawable.flashpass_default01,
        shadowOf(frame.getBackground()).getCreatedFromResId());

    // The word code alternates every 2.1 s: first BLUE with today's d MMM date in the UK locale,
    // then an HH:mm time, then the word code again.
    String code = "BLUE " + new SimpleDateFormat("d MMM", Locale.UK).format(new Date());
    assertEquals(code, text(pass, R.id.textTicketWordCode));
    idle(2100);
    assertTrue(text(pass, R.id.textTicketWordCode).matches("\\d\\d:\\d\\d"));
    idle(2100);
    assertEquals(code, text(pass, R.id.textTicketWordCode));

    View photo = pass.findViewById(R.id.imgPhotoIDButton);
    assertEquals("Photo of the holder", photo.getContentDescription());
    // Tapping the photo starts ImageActivity, whose zoomed photo must be 1.5 times the screen
    // width, rounded; for example, 1080 px gives 1620.
    photo.performClick();
    Intent zoom = shadowOf(tickets).getNextStartedActivity();
    ImageActivity image = Robolectric.buildActivity(ImageActivity.class, zoom).setup().get();
    assertEquals(Math.round(tickets.getResources().getDisplayMetrics().widthPixels * 1.5f),
        image.findViewById(R.id.zoomed_photo).getLayoutParams().width);
  }

  @Test
  public void anExpiredCancellationShowsItsDateAlone() throws Exception {
    TicketMainActivity tickets = openVoucher("Cancelled single", () -> { });
    View pass = cell(tickets, "pass-old");
    // An expired cancellation hides the flash pass and shows the expired layout, with only the
    // weekday and date in its text.
    assertEquals(View.GONE, pass.findViewById(R.id.flashpass_container).getVisibility());
    assertEquals(View.VISIBLE, pass.findViewById(R.id.layout_expired).getVisibility());
    assertEquals("Expired", text(pass, R.id.expired_text_view));
    assertEquals("Expired Mon 15 Jan 2024", text(pass, R.id.txtExpiredAR));
  }

  /** The expired text of the cancelled voucher once its property is given the value. */
  private String expiredText(String property, String value) throws Exception {
    // Each call launches a new browser so that the tickets are downloaded again. It then sets
    // every ticket-old property with the given name before the ticket screen is built.
    browser = AppRun.launch(BrowserActivity.class);
    TicketMainActivity tickets = openVoucher("Cancelled single", () -> {
      for (CellProperty p : NodeRepository.getInstance().findNodeById("ticket-old")
          .getCellProperties()) {
        if (p.getName().equals(property)) {
          p.setValue(value);
        }
      }
    });
    return text(cell(tickets, "pass-old"), R.id.txtExpiredAR);
  }

  @Test
  public void otherExpiriesShowTheTimeToo() throws Exception {
    // Setting DisplayRoundDownExpiryTime to 0 or giving a Refund reason is expected to add at and
    // the time. The expected time is formatted in the JVM's default time zone, so the string
    // follows the zone the test runs in.
    String at = "Expired Mon 15 Jan 2024 at "
        + new SimpleDateFormat("HH:mm").format(new Date(1705311000000L));
    assertEquals(at, expiredText("DisplayRoundDownExpiryTime", "0"));
    assertEquals(at, expiredText("Ticket.ExpiryReason", "Refund"));
  }

  @Test
  public void anUnroundedExpiryShowsNoDate() throws Exception {
    // With rounding turned off on the ticket node, the expired text is expected to be empty.
    TicketMainActivity tickets = openVoucher("Cancelled single",
        () -> NodeRepository.getInstance().findNodeById("ticket-old").setExpiryRounded(false));
    assertEquals("", text(cell(tickets, "pass-old"), R.id.txtExpiredAR));
  }

  @Test
  public void aDateOfBirthMustBeInThePast() throws Exception {
    AppRun.tap(browser, "Plan a trip");
    DatePickerDialog dialog = datePicker("plan-dob");
    // The picker's maximum is no later than now. A future date sent straight to the listener is
    // ignored: the text keeps its initial value and nothing is stored.
    assertTrue(dialog.getDatePicker().getMaxDate() <= System.currentTimeMillis());
    shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(null, 2100, 0, 1);
    assertEquals("01/05/1990", text(cell(browser, "plan-dob"), R.id.date_picker_text));
    assertEquals("", AppState.getString("plan-dob"));

    // A past date picked through the dialog is accepted, shown as dd/MM/yyyy and stored with a
    // yyyy-MM-dd prefix.
    pick(dialog, 1991, 6, 9);
    assertEquals("09/07/1991", text(cell(browser, "plan-dob"), R.id.date_picker_text));
    assertTrue(AppState.getString("plan-dob").startsWith("1991-07-09 "));
  }

  @Test
  public void theQuantityStaysWithinOneAndTheMaximum() throws Exception {
    AppRun.tap(browser, "Buy tickets");
    Button add = cell(browser, "buy-adult").findViewById(R.id.AddToYourBucket);
    // A minus click at 1 leaves the quantity at 1, and twelve plus clicks stop at 9 instead of
    // reaching 13.
    cell(browser, "buy-adult").findViewById(R.id.minus).performClick();
    assertEquals("ADD 1 TO YOUR BASKET", add.getText().toString());
    plus(12);
    assertEquals("ADD 9 TO YOUR BASKET", add.getText().toString());
  }

  @Test
  public void aRefusedAddShowsTheQuantityReset() throws Exception {
    // Even with MaxBucketItems at 0, both adds go through. The first stores 3 and resets the
    // button to ADD 1, and the second brings the item to 4. The finally block restores 5.
    ConfigManager.getInstance().setValue("MaxBucketItems", "0");
    try {
      AppRun.tap(browser, "Buy tickets");
      plus(2);
      Button add = cell(browser, "buy-adult").findViewById(R.id.AddToYourBucket);
      AppRun.click(add);
      assertEquals(3, basketItem("buy-adult"));
      assertEquals("ADD 1 TO YOUR BASKET", add.getText().toString());
      AppRun.click(add);
      assertEquals(4, basketItem("buy-adult"));
    } finally {
      ConfigManager.getInstance().setValue("MaxBucketItems", "5");
    }
  }

  @Test
  public void addingFinishesThePageWhenSetTo() throws Exception {
    // With FinishOnAdd true, one add finishes the browser, stores 1 for buy-adult and leaves
    // home-buy at 0.
    ConfigManager.getInstance().setValue("FinishOnAdd", "true");
    try {
      AppRun.tap(browser, "Buy tickets");
      AppRun.click(cell(browser, "buy-adult").findViewById(R.id.AddToYourBucket));
      assertTrue(browser.isFinishing());
      assertEquals(1, basketItem("buy-adult"));
      assertEquals(0, basketItem("home-buy"));
    } finally {
      ConfigManager.getInstance().setValue("FinishOnAdd", "false");
    }
  }

  @Test
  public void storedAndBroadcastEntriesMakeTheTotals() throws Exception {
    // Two stored entries give 2 + 1 = 3 items and 2 × 3.5 + 1 × 1.25 = 8.25 before anything
    // changes. The adult cell's starting quantity is not counted yet.
    AppState.setBasket(new DynamicBasketEntryList(new ArrayList<>(Arrays.asList(
        new DynamicBasketEntry("x", 2, 3.5f), new DynamicBasketEntry("y", 1, 1.25f)))));
    AppRun.tap(browser, "Buy tickets");
    View basket = cell(browser, "buy-basket");
    assertEquals("3 items", text(basket, R.id.total_quantity));
    assertEquals("£8.25", text(basket, R.id.total_price));

    // Two plus clicks and one minus leave the adult at 2. That adds 2 items and 2 × 4.50 = 9.00,
    // giving 5 items and £17.25.
    plus(2);
    cell(browser, "buy-adult").findViewById(R.id.minus).performClick();
    assertEquals("5 items", text(basket, R.id.total_quantity));
    assertEquals("£17.25", text(basket, R.id.total_price));
  }
}
