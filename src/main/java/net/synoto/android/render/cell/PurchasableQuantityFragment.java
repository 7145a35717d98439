/*
 * A purchase cell that shows a node's price and description with minus, plus and add buttons, and
 * keeps its own quantity from 1 up to the configured maximum. onCreateView finds the node by
 * NodeID, fills the views through applyLegacyStyles, and sends taps on the add button and the root
 * view to onClick. Each quantity step is broadcast locally on "basket_update_filter" so a dynamic
 * basket cell can follow it. An accepted tap adds the quantity to matching basket items and then
 * resets it to 1.
 */
package net.synoto.android.render.cell;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.stagecoach.oxfordtube.R;

import java.util.ArrayList;

import net.synoto.android.core.AppContext;
import net.synoto.android.core.Localiser;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.core.Settings;
import net.synoto.android.models.DynamicBasketEntry;
import net.synoto.android.render.BrowserActivity;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.Ticket;
import net.synoto.android.storage.TicketItem;
import net.synoto.android.util.TextUtil;

public class PurchasableQuantityFragment extends CellView {

    /**
     * Node looked up from NodeID in onCreateView; every handler reads it.
     */
    Ticket node2 = null;
    /**
     * This cell's own quantity. It starts at 1 and is reset to 1 after each accepted tap.
     */
    int quantity = 1;


    /**
     * The background colour comes from Style.Cell.BackgroundColor, or from
     * Style.Body.BackgroundColor when the first is empty. Color.parseColor throws on a value it
     * cannot parse, so one of the two must hold a colour such as #RRGGBB.
     */
    private void applyLegacyStyles(Ticket node) {

        TextView priceView = rootView.findViewById(R.id.Price);
        TextView descriptionView = rootView.findViewById(R.id.Description);
        Button addToYourBucketView = (Button) rootView.findViewById(R.id.AddToYourBucket);
        LinearLayout addToBucketWidgetView = (LinearLayout) rootView.findViewById(R.id.AddToBucketWidget);
        Button minus = (Button) rootView.findViewById(R.id.minus);
        Button plus = (Button) rootView.findViewById(R.id.plus);



        String formattedPrice = "£" + String.format(
                "%.2f",
                node.getPrice()
        );

        priceView.setText(formattedPrice);
        descriptionView.setText(TextUtil.stripHtml(node.getDescription()));

        addToYourBucketView.setText("ADD 1 TO YOUR BASKET");
        minus.setText("-");
        plus.setText("+");

        String cellBackgroundColor = node.getProperty("Style.Cell.BackgroundColor");

        if (cellBackgroundColor.isEmpty()) {
            cellBackgroundColor = node.getProperty("Style.Body.BackgroundColor");
        }


        priceView.setBackgroundColor(Color.parseColor(cellBackgroundColor));
        descriptionView.setBackgroundColor(Color.parseColor(cellBackgroundColor));
        addToBucketWidgetView.setBackgroundColor(Color.parseColor(cellBackgroundColor));
        // The add button's colour is parsed from AppState's payment reference value, under the
        // same parsing rule.
        addToYourBucketView.setBackgroundColor(Color.parseColor(AppState.getPaymentReference()));

        addToYourBucketView.setOnClickListener(this);

        minus.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeQuantity(false);
            }
        });

        plus.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQuantity(true);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.orderable_purchasable_def, container, false);




        String resultId = getArguments().getString(
                "NodeID"
        );

        node2 = NodeRepository.getInstance().findNodeById(resultId);

        applyLegacyStyles(node2);

        rootView.setClickable(true);

        rootView.setOnClickListener(this);

        return rootView;
    }


    /**
     * Moves the quantity one step and keeps it between 1 and the maximum: with a maximum of 5,
     * plus at 5 stays 5 and minus at 1 stays 1. The label and the broadcast are sent even when the
     * value did not change.
     */
    void changeQuantity(boolean up) {

        Button addToYourBucketView = (Button) rootView.findViewById(R.id.AddToYourBucket);


        if (up) {
            if (quantity < Settings.getInstance().getMaxQuantity()) {
                quantity++;
            }

        } else {
            if (quantity > 1) {
                quantity--;
            }


        }
        addToYourBucketView.setText(String.format("ADD %d TO YOUR BASKET", quantity));
        // The dynamic basket cell hears of the new quantity.
        Intent update = new Intent("basket_update_filter");
        // The entry carries the node id, the new quantity and the price as a float.
        update.putExtra("dynamic_basket_update", new DynamicBasketEntry(node2.getId(), quantity, (float) node2.getPrice()));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(update);

    }

    @Override
    public void onClick(View v) {

        if (isRapidClick(System.currentTimeMillis())) {
            k.a.a_2.a("Double tap detected on : %s", v);
            return;
        }

        super.onClick(v);

        // Only purchasable nodes change the basket; each TicketItem whose id equals the node id
        // exactly, case-sensitively, gets the quantity added.
        if (node2.getNodeType().equalsIgnoreCase("Node.Orderable.Purchaseable")) {

            ArrayList<TicketItem> ticketItems = AppState.getTicketItems();

            for (TicketItem ticket: ticketItems)  {
                if (ticket.getId().equals(node2.getId()) )
                ticket.addToQuantity(node2, quantity);
            }
            // With finish-on-add the screen closes; otherwise the host's nodeFragment.addToBucket
            // runs. The toast shows in both cases.
            if (Settings.getInstance().isFinishOnAdd()) {
                getActivity().finish();
            } else {
                ((BrowserActivity) getActivity()).nodeFragment.addToBucket();
            }

            String toastMessage = Localiser.getInstance().translate("YourItemHasBeenAddedToYourBasket");
            Toast.makeText(AppContext.getContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }

        // The reset happens for any accepted tap, including on non-purchasable nodes, and the
        // button shows it.
        quantity = 1;
        ((Button) rootView.findViewById(R.id.AddToYourBucket)).setText("ADD 1 TO YOUR BASKET");
    }
}
