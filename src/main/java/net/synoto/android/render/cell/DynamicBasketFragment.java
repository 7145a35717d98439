/*
 * Shows a basket total (item count and price) for a node, and on tap saves the basket to AppState
 * and dispatches the node's action. Entries are loaded from AppState's stored basket in onResume
 * and then updated by local broadcasts on "basket_update_filter" while the fragment is resumed.
 * Each broadcast updates the entry with a matching id or appends it, then recomputes the totals.
 * When styling is enabled, onCreateView chooses a layout by style id: an id containing "button"
 * shows one summary line and makes the whole cell tappable, while any other id labels the checkout
 * button and makes only that button tappable.
 */
package net.synoto.android.render.cell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.stagecoach.oxfordtube.R;

import java.util.ArrayList;

import net.synoto.android.actions.ActionDispatcher;
import net.synoto.android.core.AppContext;
import net.synoto.android.core.Localiser;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.core.Settings;
import net.synoto.android.core.StyleRepository;
import net.synoto.android.models.DynamicBasketEntry;
import net.synoto.android.models.DynamicBasketEntryList;
import net.synoto.android.models.NodeStyle;
import net.synoto.android.state.AppState;

public class DynamicBasketFragment extends CellView {

    /**
     * Colour styling is only applied when this is non-null.
     */
    private Button checkoutButton = null;
    private LinearLayout totalContainer = null;
    private FrameLayout checkoutFrame = null;
    private ActionDispatcher actionDispatcher;
    private String nodeId;
    private NodeStyle basketStyle;

    /**
     * onResume replaces this list with the stored basket only when that basket is non-empty;
     * otherwise the current entries are kept. onClick writes it back to AppState.
     */
    private ArrayList<DynamicBasketEntry> basketEntries = new ArrayList<>();

    /**
     * Quantities are replaced, not added. An entry with quantity 2 that receives an update with
     * quantity 5 ends at 5, not 7. The break stops at the first entry whose id matches.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DynamicBasketEntry updateEntry = intent.getParcelableExtra("dynamic_basket_update");
            boolean found = false;

            for (DynamicBasketEntry existing : basketEntries) {
                if (existing.getId().equals(updateEntry.getId())) {
                    found = true;
                    existing.setQuantity(updateEntry.getQuantity());
                    break;
                }
            }

            // An id not already present is appended as a new entry.
            if (!found)
                basketEntries.add(updateEntry);

            updateTotals();
        }
    };

    /**
     * Colour strings go through Color.parseColor, which throws IllegalArgumentException for text
     * it cannot parse.
     */
    private void applyButtonStyle(NodeStyle style) {
        if (checkoutButton == null)
            return;

        if (style.bgColour != null)
            checkoutButton.setBackgroundColor(Color.parseColor(style.bgColour));

        if (style.titleFontColour != null)
            checkoutButton.setTextColor(Color.parseColor(style.titleFontColour));
    }

    private void showNotImplemented() {
        k.a.a_2.b("Not Implemented. No tag handling for Dynamic Basket");
    }

    /**
     * The generic node style is applied before the basket colours, so the button colours set
     * afterwards take precedence.
     */
    private void applyLayout() {
        View layoutWrapper = rootView.findViewById(R.id.layoutWidth);
        ViewGroup.LayoutParams layoutParams = layoutWrapper.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        applyNodeStyle(node);

        if (basketStyle != null)
            applyButtonStyle(basketStyle);
        else
            showNotImplemented();
    }

    /**
     * Example: entries priced 2.50 × 2 and 1.00 × 3 give a tally of 5 and a total of 8.0. The
     * total is formatted through the localised_price string resource, and the tally through a
     * translated format string.
     */
    private void updateTotals() {
        int tally = 0;
        float total = 0;
        String price;
        for (DynamicBasketEntry entry : basketEntries) {
            tally += entry.getQuantity();
            total += entry.getPrice() * entry.getQuantity();
        }
        price = AppContext.getContext().getResources().getString(R.string.localised_price, total);
        String quantity = String.format(Localiser.getInstance().translate("DynamicBasketTotalQuantity"), tally);
        titleView.setText(quantity);
        subtitleView.setText(price);

        // In the "button" layout, titleView is the summary line. It shows the booking quantity
        // text directly followed by the price, and no separator is added here.
        if (basketStyle != null && basketStyle.id.contains("button")) {
            quantity = String.format(Localiser.getInstance().translate("DynamicBasketBookTicketsQuantity"), tally);
            String totalWithQuantity = quantity + price;
            titleView.setText(totalWithQuantity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no receiver remains registered while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty stored basket leaves basketEntries as it was, so entries gathered before the
        // pause survive.
        DynamicBasketEntryList storedBasket = AppState.getBasket();
        if (!storedBasket.getAll().isEmpty())
            basketEntries = storedBasket.getAll();

        // Registered here and unregistered in onPause(), so updates are received only between the two
        // calls.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("basket_update_filter"));
        // Recomputes the totals right away so the display reflects the stored basket before any
        // broadcast arrives.
        updateTotals();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.dynamic_basket_layout, container,
                false);

        actionDispatcher = new ActionDispatcher(getActivity());


        cellLayout = (RelativeLayout) rootView.findViewById(R.id.cell_background);
        titleView = (TextView) rootView.findViewById(R.id.total_quantity);
        subtitleView = (TextView) rootView.findViewById(R.id.total_price);
        checkoutButton = (Button) rootView.findViewById(R.id.checkout_button);
        totalContainer = (LinearLayout) rootView.findViewById(R.id.total_container);
        checkoutFrame = (FrameLayout) rootView.findViewById(R.id.checkout_frame);

        // Retrieve node ID
        nodeId = getArguments().getString("NodeID");

        // Load node using ID
        NodeRepository nodeRepo = NodeRepository.getInstance();
        node = nodeRepo.findNodeById(nodeId);

        // If no node is found, the bare layout is returned with no style and no click handler.
        if (node != null) {
            // Check if style ID should be used
            if (Settings.getInstance().isStylingEnabled()) {
                String styleId = node.getProperty("Style.Id");
                StyleRepository styles = StyleRepository.getInstance();
                basketStyle = styles.getStyle(styleId);

                // This choice only runs when styling is enabled. With styling off, neither the
                // root nor the button gets a click listener.
                if (styleId.contains("button")) {
                    // titleView is rebound to the summary view, so updateTotals writes its text
                    // there instead of into total_quantity.
                    titleView = (TextView) rootView.findViewById(R.id.total_summary);
                    totalContainer.setVisibility(View.GONE);
                    checkoutFrame.setVisibility(View.GONE);

                    rootView.setOnClickListener(this);
                } else {
                    rootView.findViewById(R.id.total_summary).setVisibility(View.GONE);
                    String label = node.getTitle();

                    if (label != null && !label.isEmpty())
                        checkoutButton.setText(label);
                    else
                        checkoutButton.setText(Localiser.getInstance().translate("Complete"));

                    checkoutButton.setOnClickListener(this);
                }
            }

            applyLayout();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // A tap that isRapidClick rejects returns before the basket is saved or the action is
        // dispatched.
        if (isRapidClick(System.currentTimeMillis())) {
            k.a.a_2.a("Double tap detected on : %s", nodeId);
            return;
        }

        super.onClick(v);

        // The basket is stored in AppState before dispatching, so the dispatched action sees the
        // current entries.
        AppState.setBasket(new DynamicBasketEntryList(basketEntries));
        actionDispatcher.dispatch(nodeId);
    }
}
