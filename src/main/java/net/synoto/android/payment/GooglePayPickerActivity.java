/*
 * Runs a Google Pay purchase for one ticket and turns the result into a Braintree nonce. onCreate
 * finds the ticket from the "NodeID" intent extra, picks the wallet environment and sends the
 * request built by the isReadyToPay builder, registering PaymentReadyListener on the returned
 * task. When that task's result is TRUE, the listener calls startGooglePay, which builds the
 * payment request from the ticket's price, title and JSON tokenization map and hands it to
 * AutoResolveHelper under request code 991. onActivityResult then tokenizes the returned data with
 * Braintree, and onPaymentMethodNonceCreated stores the nonce in AppState under the node id and
 * dispatches that node. startGooglePay and onActivityResult share braintreeClientKey.
 */
package net.synoto.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.j_2;
import com.google.android.gms.wallet.k_2;
import com.google.android.gms.wallet.m;
import com.google.android.gms.wallet.o;
import com.google.android.gms.wallet.u;
import com.google.android.gms.wallet.v;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import net.synoto.android.actions.ActionDispatcher;
import net.synoto.android.core.Localiser;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.Ticket;

public class GooglePayPickerActivity extends AppCompatActivity implements PaymentMethodNonceCreatedListener{

    /**
     * Read from the intent in onCreate; it is both the ticket lookup key and the AppState key
     * under which the nonce is stored.
     */
    private String nodeId;
    /**
     * Created in onCreate and used only after a nonce arrives, to dispatch nodeId.
     */
    private ActionDispatcher paymentHelper;
    /**
     * Written by startGooglePay while it copies the tokenization map, and read by onActivityResult
     * when building the BraintreeFragment.
     */
    private String braintreeClientKey;

    /**
     * When true, the test environment is forced whatever the ticket says, and the merchant id and
     * client key entries get fixed values. It is a boxed Boolean, so a null here would make each
     * if that reads it throw on unboxing.
     */
    private Boolean sandboxMode = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 991: load payment data request
        if(requestCode == 991) {
            if(resultCode == RESULT_OK)
            {
                j_2 paymentData = j_2.b(data);

                // This check only decides whether k.a.a_2.a is called; tokenization below runs
                // whether or not b() is null.
                if (paymentData.b() != null) {
                    k.a.a_2.a("PaymentData : PaymentMethodToken Received ");

                     }

                try {
                    // braintreeClientKey is set only while startGooglePay reads the tokenization
                    // map, so without a "braintree:clientKey" entry it is still null here. A
                    // failure is logged, the activity finishes and the user is told.
                    GooglePayment.tokenize(BraintreeFragment.newInstance(this, braintreeClientKey), paymentData);
                }catch (Exception e)
                {
                    k.a.a_2.b("Payment Failure : %s", e.getMessage());
                    finish();
                    Toast.makeText(this,Localiser.getInstance().translate("AndroidPayError"), Toast.LENGTH_LONG).show();
                }

            }

             // A separate if, not an else, so a result other than OK or CANCELED under request 991
             // still reaches the resultCode == 1 check below.
             if (resultCode == RESULT_CANCELED) {
                finish();
                Toast.makeText(this,Localiser.getInstance().translate("Cancelled"), Toast.LENGTH_LONG).show();
            }

        } else if(requestCode == 1)
        {
            finish();
            Toast.makeText(this,Localiser.getInstance().translate("Cancelled"), Toast.LENGTH_LONG).show();
        }


        // Checked for every request code. For example, request 1 with result 1 runs both blocks,
        // calling finish twice and showing Cancelled and then AndroidPayError.
        if(resultCode == 1)
        {
            finish();
            Toast.makeText(this,Localiser.getInstance().translate("AndroidPayError"), Toast.LENGTH_LONG).show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentHelper = new ActionDispatcher(this);
        // If no ticket matches this id, the block below is skipped and nothing further starts.
        nodeId = getIntent().getStringExtra("NodeID");
        Ticket t = NodeRepository.getInstance().findNodeById(nodeId);

        if(t != null) {
            String ticketName = t.getTitle();
            // The price is turned into text with String.valueOf and reaches startGooglePay
            // unchanged as ticketAmount.
            String ticketAmount = String.valueOf(t.getPrice());
            String ticketAltData = t.getTokenizationData();
            boolean isSandbox = t.isSandbox();

            // The sandboxMode override is applied after the ticket's own flag, so it wins.
            if (sandboxMode) isSandbox = true;
            // 3: test environment, 1: production environment
            int environment = isSandbox ? 3 : 1;

            v.a_2.a_3 aBuilder = new v.a_2.a_3();
            aBuilder.a(environment);

            o paymentsClient = v.a(this, aBuilder.a());
            com.google.android.gms.wallet.f_2.a_2 isReadyToPayBuilder = com.google.android.gms.wallet.f_2.b();
            isReadyToPayBuilder.a(1);
            isReadyToPayBuilder.a(2);
            com.google.android.gms.wallet.f_2 req = isReadyToPayBuilder.a();
            c.f.b.b.f.e_2 isReadyToPay = paymentsClient.a(req);

            // Arguments follow the constructor order, so the tokenization JSON lands in
            // ticketDescription, which startGooglePay parses.
            isReadyToPay.a(this, new PaymentReadyListener(paymentsClient, this, 991, ticketAmount, ticketName, ticketAltData));

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * An inner, non-static class, so it can call startGooglePay and finish on the enclosing
     * activity; the toast uses the activity passed in.
     */
    public class PaymentReadyListener implements c.f.b.b.f.b_2{

        private o walletClient;
        private Activity activity;
        private int requestCode;
        private String ticketName;
        private String ticketDescription;
        private String amount;

         PaymentReadyListener(o walletClient, Activity activity,int requestCode, String ticketAmount, String ticketName, String ticketDescription )
        {
            this.walletClient = walletClient;
            this.activity = activity;
            this.requestCode = requestCode;
            this.ticketName = ticketName;
            this.ticketDescription = ticketDescription;
            this.amount = ticketAmount;
        }


        @Override
        public void a(c.f.b.b.f.e_2 task)  {
            // A device or account that is not ready to pay, and any exception while building or
            // sending the request, finish the activity and tell the user.
            try {
                if (!Boolean.TRUE.equals(task.getResult()))
                    throw new IllegalStateException("not ready to pay");
                GooglePayPickerActivity.this.startGooglePay(
                        walletClient,
                        activity,
                        requestCode,
                        amount,
                        ticketName,
                        ticketDescription
                );
            } catch (Exception e) {
                k.a.a_2.b("isReadyToPay failed %s",e.getMessage());
                finish();
                Toast.makeText(activity,Localiser.getInstance().translate("AndroidPayError"), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {

        // The nonce goes into AppState's string cache under nodeId before dispatch runs, so a
        // later AppState.getString(nodeId) returns it.
        Toast.makeText(this, "onPaymentMethodNonceCreated", Toast.LENGTH_SHORT).show();
        AppState.putString(nodeId,paymentMethodNonce.getNonce());
        paymentHelper.dispatch(nodeId);
        finish();
    }


    /**
     * ticketDescription must be a JSON object of string keys to string values. Gson returns null
     * for empty input, so entrySet then throws; that exception, like malformed JSON, reaches
     * PaymentReadyListener's catch, which finishes the activity and shows AndroidPayError.
     */
    void startGooglePay(o walletClient, Activity activity,int requestCode, String ticketAmount, String ticketName, String ticketDescription )
    {

        u.a_2 transactionInfoBuilder =
                u.e();

        // The amount text is passed exactly as produced in onCreate, with no formatting.
        transactionInfoBuilder.b(ticketAmount);
        transactionInfoBuilder.a(ticketName);
        transactionInfoBuilder.a(3);

        u transactionInfo = transactionInfoBuilder.a();

        Map<String,String> tokenizationData = new Gson().fromJson(ticketDescription,
                new TypeToken<Map<String, String>>() {}.getType());

        m.a_2 tokenizationSpec =
                m.b();

        tokenizationSpec.a(1);

        // Keys are matched ignoring case, so "Braintree:ClientKey" also sets braintreeClientKey;
        // if two keys match, the last one visited wins.
        for(Map.Entry<String, String> entry : tokenizationData.entrySet()) {

            // In sandbox mode, entries other than the two Braintree keys are copied unchanged.
            if(sandboxMode) {
                if (entry.getKey().equalsIgnoreCase("braintree:merchantId")) {
                     tokenizationSpec.a(entry.getKey(), "YOUR_BRAINTREE_MERCHANT_ID");
                } else if (entry.getKey().equalsIgnoreCase("braintree:clientKey")) {
                    tokenizationSpec.a(entry.getKey(), "YOUR_BRAINTREE_SANDBOX_CLIENT_KEY");
                    braintreeClientKey = "YOUR_BRAINTREE_SANDBOX_CLIENT_KEY";
                } else {
                    tokenizationSpec.a(entry.getKey(), entry.getValue());
                }
            }
            else
            {
                tokenizationSpec.a(entry.getKey(), entry.getValue());
                if(entry.getKey().equalsIgnoreCase("braintree:clientKey"))
                {
                    braintreeClientKey = entry.getValue();
                }
            }
        }

        k_2.a_2 paymentDataRequestBuilder =
                k_2.b();

        paymentDataRequestBuilder.b(false);
        paymentDataRequestBuilder.a(false);
        paymentDataRequestBuilder.c(true);
        paymentDataRequestBuilder.a(transactionInfo);
        // The environment here comes from PaymentConfig.payEnvironment, not from the isSandbox
        // value chosen in onCreate.
        paymentDataRequestBuilder.a(PaymentConfig.payEnvironment);

        com.google.android.gms.wallet.c_2.a_2 cardRequirementsBuilder =
                com.google.android.gms.wallet.c_2.b();
        cardRequirementsBuilder.a(PaymentConfig.CARD_NETWORKS_ARRAY);
        cardRequirementsBuilder.a(true);
        cardRequirementsBuilder.b(true);
        cardRequirementsBuilder.a(1);

        paymentDataRequestBuilder.a(cardRequirementsBuilder.a());
        paymentDataRequestBuilder.a(tokenizationSpec.a());
        paymentDataRequestBuilder.d(true);

        k_2 paymentDataRequest =
                paymentDataRequestBuilder.a();
        // Uses the same walletClient built in onCreate and carried through PaymentReadyListener.
        c.f.b.b.f.e_2 loadPaymentDataTask = walletClient.a(paymentDataRequest);

        // Display the dialog
        AutoResolveHelper.a(loadPaymentDataTask, activity, requestCode);

    }

}
