/*
 * Asks for a server base address in a dialog when the activity is created, and on Go builds an
 * HPPManager whose purchase-request URL is that address plus a fixed path. The manager also gets a
 * fixed hosted payment page URL and a response path. The fragment it creates is added into the
 * container view. Each of the three HPPManagerListener callbacks only passes a fixed status word
 * to k.a.a_2.a and reads nothing from its argument.
 */
package net.synoto.android.payment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import android.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.realexpayments.hpp.HPPError;
import com.realexpayments.hpp.HPPManager;
import com.realexpayments.hpp.HPPManagerListener;
import com.stagecoach.oxfordtube.R;

public class GlobalPaymentsActivity extends AppCompatActivity implements  HPPManagerListener {

    @Override
    public void hppManagerCompletedWithResult(Object response) {
        k.a.a_2.a("completed");
    }

    @Override
    public void hppManagerFailedWithError(HPPError error)
    {
        k.a.a_2.a("failed");
    }

    @Override
    public void hppManagerCancelled() {
        k.a.a_2.a("cancelled");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_payments);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle("Enter Server address:");
        final EditText serverInput = new EditText(this);
        // The field starts with a default base address that the user can edit; whatever text is in
        // it when Go is pressed becomes the base.
        serverInput.setText("http://10.0.1.0:5000");
        dialogBuilder.setView(serverInput);
        dialogBuilder.setPositiveButton("Go", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                HPPManager configuration = new HPPManager();

                // The typed base is joined by plain concatenation, so a base ending in "5000/"
                // gives "5000//api/Payment/RequestPurchase", and an empty field leaves just the
                // path.
                configuration.setHppRequestProducerURL(serverInput.getText() + "/api/Payment/RequestPurchase");

                configuration.setHppURL("https://pay.sandbox.realexpayments.com/pay");

                configuration.setHppResponseConsumerURL("/api/Payment/CompleteTransaction");

                Fragment f = configuration.newInstance();

                // add the fragment to the current activity
                getFragmentManager().beginTransaction()
                        .add(R.id.container, f)
                        .commit();
            }
        });


        // Only a positive button is set, so closing the dialog any other way adds no fragment and
        // starts no payment.
        dialogBuilder.show();
    }
}
