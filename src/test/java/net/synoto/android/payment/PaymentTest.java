/*
 * Drives the two payment screens under Robolectric. The Google Pay tests tap the pay node in
 * BrowserActivity, build GooglePayPickerActivity from the intent that tap started, and check the
 * request, the nonce stored in AppState and posted, and the toast for each result code. The
 * hosted-page test builds GlobalPaymentsActivity three times, types the server address into its
 * dialog and checks the outcome it logs for each HPPManager answer.
 */
package net.synoto.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.wallet.k_2;
import com.google.android.gms.wallet.o;
import com.realexpayments.hpp.HPPManager;

import java.lang.reflect.Field;
import java.util.Map;

import net.synoto.android.AppRun;
import net.synoto.android.render.BrowserActivity;
import net.synoto.android.state.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
  /**
   * Both payWith values go back to null after every test because some tests set one. Others, such
   * as anUnpaidGooglePayFinishesCancelled and the first hostedPage call, expect none to be set.
   */
  @After
  public void noPendingAnswer() {
    o.payWith(null);
    HPPManager.payWith(null);
  }

  /** Taps the pay node in the browser and opens the Google Pay screen it asks for. */
  private static GooglePayPickerActivity tapPay(boolean sandbox) throws Exception {
    BrowserActivity browser = AppRun.launch(BrowserActivity.class);
    AppRun.tap(browser, "Pay with Google Pay");
    Intent intent = shadowOf(browser).getNextStartedActivity();
    assertEquals("home-pay", intent.getStringExtra("NodeID"));
    GooglePayPickerActivity pay =
        Robolectric.buildActivity(GooglePayPickerActivity.class, intent).create().get();
    // sandboxMode is private, so reflection sets it between create() and settle().
    // sandboxModeReplacesTheBraintreeKeys then expects the request it reads to carry the sandbox
    // Braintree keys.
    if (sandbox) {
      Field field = GooglePayPickerActivity.class.getDeclaredField("sandboxMode");
      field.setAccessible(true);
      field.set(pay, true);
    }
    AppRun.settle();
    return pay;
  }

  @Test
  public void anUnpaidGooglePayFinishesCancelled() throws Exception {
    GooglePayPickerActivity pay = tapPay(false);

    // With no payWith answer, the screen is expected to finish by itself with the cancelled toast
    // and leave the node's stored value empty. The request still carries the 4.5 total and the
    // production client key.
    assertTrue(pay.isFinishing());
    assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
    k_2 request = o.lastRequest();
    assertEquals("4.5", request.getTotalPrice());
    assertEquals("production_key", request.getTokenizationParameters().get("braintree:clientKey"));
    assertEquals("", AppState.getString("home-pay"));
  }

  @Test
  public void aPaidNodeIsDispatchedWithItsNonce() throws Exception {
    o.payWith("{\"paymentMethodData\":{\"token\":\"abc\"}}");
    GooglePayPickerActivity pay = tapPay(false);
    AppRun.settle();

    String nonce = AppState.getString("home-pay");
    assertNotEquals("", nonce);
    // The last post the server received must name the node and carry the same nonce, keyed by the
    // node id.
    Map<String, String> posted = AppRun.server().received().get(
        AppRun.server().received().size() - 1);
    assertEquals(nonce, posted.get("home-pay"));
    assertEquals("home-pay", posted.get("NodeID"));
    assertTrue(pay.isFinishing());
  }

  @Test
  public void sandboxModeReplacesTheBraintreeKeys() throws Exception {
    tapPay(true);

    Map<String, String> tokenization = o.lastRequest().getTokenizationParameters();
    assertEquals("YOUR_BRAINTREE_SANDBOX_CLIENT_KEY", tokenization.get("braintree:clientKey"));
    assertEquals("YOUR_BRAINTREE_MERCHANT_ID", tokenization.get("braintree:merchantId"));
    assertEquals("braintree", tokenization.get("gateway"));
  }

  @Test
  public void resultCodesEndThePaymentScreen() throws Exception {
    // Each case gets its own activity with an unknown NodeID, because every case finishes it.
    // Request code 991 with result code 1 shows the failure toast, and another request code shows
    // cancelled. 991 with RESULT_OK but a PaymentData of {} also fails.
    GooglePayPickerActivity failed = Robolectric.buildActivity(GooglePayPickerActivity.class,
        new Intent().putExtra("NodeID", "unknown")).create().get();
    failed.onActivityResult(991, 1, null);
    assertTrue(failed.isFinishing());
    assertEquals("Google Pay could not take the payment", ShadowToast.getTextOfLatestToast());

    GooglePayPickerActivity other = Robolectric.buildActivity(GooglePayPickerActivity.class,
        new Intent().putExtra("NodeID", "unknown")).create().get();
    other.onActivityResult(1, Activity.RESULT_OK, null);
    assertTrue(other.isFinishing());
    assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());

    GooglePayPickerActivity unkeyed = Robolectric.buildActivity(GooglePayPickerActivity.class,
        new Intent().putExtra("NodeID", "unknown")).create().get();
    unkeyed.onActivityResult(991, Activity.RESULT_OK,
        new Intent().putExtra("com.google.android.gms.wallet.PaymentData", "{}"));
    assertTrue(unkeyed.isFinishing());
    assertEquals("Google Pay could not take the payment", ShadowToast.getTextOfLatestToast());
  }

  /** Starts the hosted payment page at the typed address; true when it logged the answer. */
  private static boolean hostedPage(String answer) throws Exception {
    // Logs are cleared so that the anyMatch at the end sees only this run's lines; the test calls
    // this helper three times.
    ShadowLog.clear();
    GlobalPaymentsActivity activity =
        Robolectric.buildActivity(GlobalPaymentsActivity.class).setup().get();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    EditText address = (EditText) shadowOf(dialog).getView();
    address.setText("http://127.0.0.1:5000");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.settle();
    // The fragment in the container must have been given the typed address with the purchase path
    // appended.
    HPPManager.PageFragment page = (HPPManager.PageFragment)
        activity.getFragmentManager().findFragmentById(com.stagecoach.oxfordtube.R.id.container);
    assertEquals("http://127.0.0.1:5000/api/Payment/RequestPurchase",
        page.getRequestProducerUrl());
    return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(answer));
  }

  @Test
  public void theHostedPageAnswersThroughTheActivity() throws Exception {
    // With no answer set, the page logs cancelled. payWith leads to completed and failWith to
    // failed, each through a freshly built activity.
    assertTrue(hostedPage("cancelled"));
    HPPManager.payWith("paid");
    assertTrue(hostedPage("completed"));
    HPPManager.failWith("declined");
    assertTrue(hostedPage("failed"));
  }
}
