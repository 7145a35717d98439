/*
 * A list cell that shows one node of the browsed tree, styles it from the node's cell properties,
 * and turns taps into navigation, basket changes, script actions or confirmation dialogs.
 * onCreateView reads the NodeID and ParentID arguments, looks up the node and routes taps on the
 * root view to onClick. When node is set, onResume calls bindNode, which may run the node's
 * script, fills the title and subtitle, and reaches applyNodeAttributes; that pass fills the
 * removable, bucketId and confirmationMessage fields that onClick reads later. The basket quantity
 * lives in AppState and is shared with other screens, so basket changes end by asking the
 * BrowserActivity host to reload and load the parent node.
 */
package net.synoto.android.render.cell;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.stagecoach.oxfordtube.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.synoto.android.actions.ActionDispatcher;
import net.synoto.android.core.AppContext;
import net.synoto.android.core.ConfigManager;
import net.synoto.android.core.Localiser;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.core.Settings;
import net.synoto.android.core.StyleRepository;
import net.synoto.android.models.NodeStyle;
import net.synoto.android.render.BrowserActivity;
import net.synoto.android.render.MapHost;
import net.synoto.android.render.TicketMainActivity;
import net.synoto.android.render.image.ImageLoader;
import net.synoto.android.render.image.ViewImageTarget;
import net.synoto.android.scripting.ScriptRunner;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.CellProperty;
import net.synoto.android.storage.Ticket;
import net.synoto.android.storage.TicketItem;
import net.synoto.android.util.EventLogger;
import net.synoto.android.util.ScreenUtil;
import net.synoto.android.util.TextUtil;

public class NodeCellFragment extends CellView {

    /**
     * Id of the node this cell was listed under, taken from the ParentID argument; used to find
     * the order group when adding to the basket and to reload that page afterwards.
     */
    private String parentId;
    /**
     * Created once in onCreateView from the host activity; every script dispatch and login request
     * from this cell goes through it.
     */
    private ActionDispatcher jsBridge;
    /**
     * Set true by applyNodeAttributes when Bucket.RemovableItem is "1"; a tap then opens the
     * delete confirmation instead of running the node's own action.
     */
    private boolean removable = false;
    /**
     * Id of the basket entry that holds this node; compared with TicketItem ids when the node is
     * deleted.
     */
    private String bucketId = "";
    /**
     * Text for a confirmation dialog; while it is empty, button and dispatch actions run at once.
     */
    private String confirmationMessage = "";
    /**
     * Cleared only for small QuantityPicker cells, which then get a fixed share of the screen
     * width in bindNode.
     */
    private boolean autoWidth = true;
    /**
     * Count returned by TicketItem.removeNode after a delete; below 1 the host activity is closed.
     */
    private int bucketCount = 0;

    /**
     * Reads only the style's leftIcon flag; the ticket argument is not read. It always ends with
     * applyNodeAttributes, so property-based icons, basket flags and accessibility labels are
     * applied whether or not a style was found.
     */
    private void applyStyle(NodeStyle style, Ticket currentNode) {

        if (style != null) {
            // leftIcon is a Boolean wrapper, so null counts as false and leaves the icon hidden.
            if (style.leftIcon != null && style.leftIcon) {

                rootView.findViewById(R.id.left_icon).setBackground(
                        getResources().getDrawable(R.drawable.ic_dynamic_ticket_icon, null));
                rootView.findViewById(R.id.left_icon).setVisibility(View.VISIBLE);
            }
        }

        applyNodeAttributes(true);
    }

    /**
     * Picks plural or singular wording from the count: 3 gives the plural message, 1 the singular
     * one, and 0 or less shows no toast.
     */
    private void showAddedToast(int qty) {

        String toastMessage;

        if (qty > 0) {
            if (qty > 1) {
                toastMessage = Localiser.getInstance().translate("YourItemsHaveBeenAddedToYourBasket");
            } else {
                toastMessage = Localiser.getInstance().translate("YourItemHasBeenAddedToYourBasket");
            }

            Toast.makeText(AppContext.getContext(), toastMessage, Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Adds the pending basket quantity from AppState to the TicketItem whose id matches the host's
     * current node id, but only when the parent node is Orderable or Orderable.Purchaseable. The
     * host must be a BrowserActivity because of the casts. If no item matches, nothing happens. If
     * a limit is set and would be passed, a snackbar shows and all quantities stay unchanged. On
     * success it vibrates when enabled, shows the toast and reloads the parent page.
     */
    void addToBucket() {

        Ticket groupTicket = NodeRepository.getInstance().findNodeById(parentId);

        if (groupTicket.getNodeType().equalsIgnoreCase("Node.Orderable") ||
                groupTicket.getNodeType().equalsIgnoreCase("Node.Orderable" +
                        ".Purchaseable")) {
            TicketItem ticketItem = null;
            for (TicketItem item : AppState.getTicketItems()) {
                if (item.getId().equalsIgnoreCase(((BrowserActivity) getActivity()).currentNodeId)) {
                    ticketItem = item;
                    break;
                }
            }

            if (ticketItem != null) {

                if (Settings.getInstance().getMaxBucketItems() != null) {
                    // The limit counts the item's current quantity plus the pending amount: with a
                    // limit of 10, an item holding 8 and a pending 3 makes 11, which is refused.
                    if (ticketItem.getQuantity() + AppState.getBasketQuantity() > Settings.getInstance().getMaxBucketItems()) {
                        Snackbar snackbar = Snackbar.make(rootView,
                                String.format(Localiser.getInstance().translate("MaxBucketItems"),
                                        Settings.getInstance().getMaxBucketItems()),
                                Snackbar.LENGTH_INDEFINITE);

                        // The OK action has an empty handler; a Snackbar dismisses itself when its
                        // action is tapped, so this is what closes the indefinite message.
                        snackbar.setAction(Localiser.getInstance().translate("OK"), new
                                View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });

                        snackbar.show();

                        // Returning here skips the add, the toast and the reload, so a refused add
                        // leaves the basket untouched.
                        return;
                    }

                    ticketItem.addToQuantity(groupTicket, AppState.getBasketQuantity());

                    if (Settings.getInstance().isVibrationEnabled()) {
                        Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            // A 100 ms pulse as tactile confirmation of the add.
                            vibrator.vibrate(100);
                        }

                    }
                } else {
                    // No limit is configured, so the add always goes ahead.
                    ticketItem.addToQuantity(groupTicket, AppState.getBasketQuantity());

                    if (Settings.getInstance().isVibrationEnabled()) {
                        Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(100);
                        }

                    }

                }

                // The toast wording follows the pending quantity that was just added, not the
                // item's new total.
                showAddedToast(AppState.getBasketQuantity());

                ((BrowserActivity) getActivity()).reloadPage();
                ((BrowserActivity) getActivity()).loadNode(this.parentId);
            }
        }

    }

    /**
     * An empty AuthHeader config value is taken to mean no user is logged in: a toast explains
     * this and the bridge is asked to start login instead of opening the ticket screen. Otherwise
     * TicketMainActivity is started on top of the host.
     */
    private void openTickets() {
        String authToken = ConfigManager.getInstance().getValue("AuthHeader");

        if (authToken.isEmpty()) {
            String toastMessage = Localiser.getInstance().translate("YouNeedToBeLoggedInToDownloadTickets");
            Toast.makeText(AppContext.getContext(), toastMessage, Toast.LENGTH_SHORT).show();

            jsBridge.requestAuth(true, null);

            return;
        }

        Intent mainActivityIntent = new Intent(getActivity(), TicketMainActivity.class);

        getActivity().startActivity(mainActivityIntent);

        return;
    }

    /**
     * Walks every cell property once. The two basket names and ConfirmationMessage are handled and
     * then skipped with continue; any other name can load the left icon and set an accessibility
     * description. When a name appears more than once, the last value wins.
     */
    private void applyNodeAttributes(boolean allocateStyles) {
        for (CellProperty p : node.getCellProperties()) {
            if (p.getName().equalsIgnoreCase("Bucket.RemovableItem")) {
                // Only the value "1", compared case-insensitively, enables deletion; any other
                // value is skipped without effect.
                if (p.getValue().equalsIgnoreCase("1")) {
                    removable = true;

                    ImageView rightIcon = (ImageView) rootView.findViewById(R.id.right_icon);

                    // The cell body stops taking taps, so only the delete icon reacts; its clicks
                    // go to onClick, where removable opens the confirmation.
                    rootView.setClickable(false);

                    rightIcon.setOnClickListener(this);

                    // Sizing or drawing errors are logged and swallowed; removable and the icon's
                    // listener are already set, so deletion still works.
                    try {
                        ViewGroup.LayoutParams params = rightIcon.getLayoutParams();
                        // 50 dp converted to pixels, so the tap target has the same physical size
                        // on any screen density.
                        params.width = EventLogger.dpToPx(50);
                        params.height = EventLogger.dpToPx(50);

                        rightIcon.setLayoutParams(params);

                        rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.bucket_delete_icon));
                        rightIcon.setPadding(20, 20, 20, 20);
                        rightIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        rightIcon.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                        k.a.a_2.b("Problem setting Bucket Delete Icon: %s", e.getLocalizedMessage());
                    }
                }

                continue;
            }

            if (p.getName().equalsIgnoreCase("Bucket.RemovableItem.BucketID")) {
                bucketId = p.getValue();

                continue;
            }

            if (p.getName().equalsIgnoreCase("ConfirmationMessage")) {
                confirmationMessage = p.getValue();

                continue;
            }

            String propertyName = p.getName();

            if (propertyName.equalsIgnoreCase("Style.Icon")) {
                // Style.Icon holds an image URL; an empty value leaves the left icon as it is.
                String imageUrl = p.getValue();
                if (!imageUrl.isEmpty()) {
                    // Glide is bound to this fragment, so the request follows the fragment's
                    // lifecycle.
                    RequestBuilder<Bitmap> bitmapRequest = Glide.with(
                            this
                    ).asBitmap();
                    bitmapRequest.load(imageUrl);

                    bitmapRequest.into(new ViewImageTarget(rootView.findViewById(R.id.left_icon), imageUrl));

                    rootView.findViewById(R.id.left_icon).setVisibility(View.VISIBLE);

                    ImageLoader imageLoader = new ImageLoader(this.node, ScreenUtil.getScreenWidth(getActivity()));
                    imageLoader.load(rootView.findViewById(R.id.left_icon));
                }

            }

            // Accessibility labels go to the title or subtitle view, which bindNode has already
            // assigned before this pass runs; any other property name leaves t null and changes
            // nothing.
            TextView t = null;

            if (propertyName.equalsIgnoreCase("Style.Accessibility.Label")) {
                t = titleView;
            } else if (propertyName.equalsIgnoreCase("Style.Accessibility" +
                    ".SubtitleLabel")) {
                t = subtitleView;
            }

            if (t != null) {
                t.setContentDescription(p.getValue());
            }
        }
    }

    /**
     * Binding is done on resume rather than in onCreateView, so each return to the screen rebinds
     * from current shared state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (node != null) {
            // reload the node with AppState quantity
            bindNode(node, parentId);
        }
    }

    /**
     * Expects NodeID and ParentID arguments and finds the node with both. It only inflates and
     * wires the views; text and styling wait for bindNode in onResume.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        rootView = inflater.inflate(R.layout.fragment_main_layout, container, false);

        cellLayout = rootView.findViewById(R.id.cell_background);

        imageView = rootView.findViewById(R.id.layout_image_background);

        Bundle arguments = getArguments();

        String currentNodeId = arguments.getString("NodeID");
        parentId = arguments.getString("ParentID");

        node = NodeRepository.getInstance().findNode(currentNodeId, parentId);

        // A case-sensitive substring check, so a Style.id such as "picker-small" turns off auto
        // width for a QuantityPicker.
        if (node.getProperty("Node.Type").equalsIgnoreCase("QuantityPicker") &&
                (node.getProperty("Style.id")).contains("small")) {
            autoWidth = false;
        }
        jsBridge = new ActionDispatcher(getActivity());
        // Cleared so the view starts with no bucket id until the property pass reads one.
        bucketId = "";

        rootView.setClickable(true);

        // Taps anywhere on the cell reach onClick; applyNodeAttributes and fixed-width binding can
        // turn this off again.
        rootView.setOnClickListener(this);

        return rootView;
    }


    /**
     * Script nodes ("Node.HasJavascript" = "1") run ScriptRunner with the pending basket quantity
     * against the node found by resultId, or against the resolved node when none is found, then
     * bind the result and store it in this.node. Text comes from the resolved node, while type,
     * style id and price come from currentTicket. Finally, small quantity pickers get a fixed
     * width.
     */
    protected void bindNode(Ticket currentTicket, String resultId) {

        Ticket node = currentTicket.resolve();

        if (currentTicket.hasProperty("Node.HasJavascript") && currentTicket.getProperty(
                "Node.HasJavascript").equalsIgnoreCase("1")
        ) {
            ScriptRunner jsRunner = new ScriptRunner();

            Ticket parentNode = NodeRepository.getInstance().findNodeById(resultId);

            if (parentNode == null) {
                // No parent node led here, so the current node is used as the basis
                jsRunner.run(node, AppState.getBasketQuantity());
            } else {
                jsRunner.run(parentNode, AppState.getBasketQuantity());
            }

            jsRunner.bind(node);

            // Only script nodes replace the field, so later taps act on the scripted node.
            this.node = node;
        }

        // A title of just "." clears the margins around the title and subtitle block.
        if (currentTicket.getTitle().equalsIgnoreCase(".")) {
            LinearLayout titleSubtitleHolder = (LinearLayout) rootView.findViewById(R.id.title_subtitle_holder);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleSubtitleHolder.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }

        titleView = rootView.findViewById(R.id.titleMain);
        subtitleView = rootView.findViewById(R.id.subtitle);

        titleView.setText(TextUtil.stripHtml(node.getTitle()));
        if (node.getTitle().isEmpty()) {
            // An empty title keeps its view but shrinks the text size to zero.
            titleView.setTextSize(0);
        }

        // The subtitle view is changed only when there is subtitle text here or a price below;
        // otherwise it stays as the layout set it.
        if (!node.getSubtitle().isEmpty()) {
            subtitleView.setText(TextUtil.stripHtml(node.getSubtitle()));
            subtitleView.setVisibility(View.VISIBLE);
        }


        bindStyle(node);

        NodeStyle style = null;

        // applyNodeAttributes runs exactly once on each path, either directly or through
        // applyStyle, so the basket and confirmation fields are read again on every bind.
        if (Settings.getInstance().isStylingEnabled()) {
            String styleId = currentTicket.getProperty("Style.Id");
            style = StyleRepository.getInstance().getStyle(styleId);

            if (style != null) {
                applyStyle(style, currentTicket);
            } else {
                applyNodeAttributes(false);
            }

        } else {
            applyNodeAttributes(false);
        }


        if (currentTicket.getNodeType().equalsIgnoreCase("Node.Orderable" +
                ".Purchaseable")) {

            // A fixed pound sign and two decimals, so 4.5 becomes £4.50; String.format uses the
            // default locale, so the decimal mark follows it. This replaces any subtitle set
            // above.
            String formattedPrice = "£" + String.format(
                    "%.2f",
                    currentTicket.getPrice()
            );

            subtitleView.setText(formattedPrice);
            subtitleView.setVisibility(View.VISIBLE);

        }

        if (!autoWidth) {
            int width = ScreenUtil.getScreenWidth(getActivity());


            int cellWidth;

            if (style != null) {
                if (style.cellWidth > 0) {
                    // style.cellWidth is taken as the share left for other cells, and this cell
                    // takes the rest: 30 gives 70 percent.
                    cellWidth = 100 - style.cellWidth;
                } else {
                    cellWidth = 55; // default to 55% of the screen width if nothing is defined
                }
            } else {
                cellWidth = 55; // default to 55% of the screen width if nothing is defined
            }


            // The pixel width times the percent, divided by 100f and truncated: a 1080 px screen
            // at 55 gives 594 px, and at 70 gives 756 px.
            FlexboxLayout.LayoutParams localParams = new FlexboxLayout.LayoutParams((int) ((width * cellWidth) / 100f), ViewGroup.LayoutParams.WRAP_CONTENT);

            rootView.findViewById(R.id.layoutWidth).setLayoutParams(
                    localParams
            );

            // Fixed-width cells stop taking taps on the root view.
            rootView.setClickable(false);
        }

    }

    @Override
    public void onClick(View v)  {

        if (isRapidClick(System.currentTimeMillis())) {
            k.a.a_2.a("Double tap detected on : %s", v);
            return;
        }

        super.onClick(v);

        final String nodeId = this.getArguments().getString(
                "NodeID"
        );

        // Runs for every accepted tap, storing the node's postback URI in AppState before any
        // branch is taken.
        AppState.setPaymentStatusText(node.getProperty("Style.Cell.PostbackUri"));

        if (this.node != null && this.node.getNodeType().equalsIgnoreCase("Node.Link")) {
            // A link cell, however we need to see if we have to navigate at all
            String nodeLink = this.node.getLink();

            // An empty link ends the tap without reaching the dispatch path.
            if (nodeLink.isEmpty()) {
                return;
            }

            // Links that are not internal skip this block and reach the dispatch path further
            // down.
            if (nodeLink.startsWith("internal://")) {
                if (nodeLink.startsWith("internal://appboynewsfeed")) {
                    return;
                }

                k.a.a_2.a("Handling internal://");

                // Adding is allowed only while no current basket id is set; otherwise
                // showInfoDialog is used instead.
                if (nodeLink.contains("internal://bucketaction/add")) {

                    if (AppState.getCurrentBasketId().isEmpty()) {
                        addToBucket();
                    } else {
                        showInfoDialog();
                    }

                    return;
                }

                if (nodeLink.contains("internal://back")) {
                    // The back link closes the host activity.
                    getActivity().finish();

                    return;
                }

                // Outside a BrowserActivity the home link does nothing, but it still ends the tap.
                if (nodeLink.contains("internal://home")) {
                    if (getActivity() instanceof BrowserActivity) {
                        if (!((BrowserActivity) getActivity()).canGoBack()) {
                            // If we are on the last page, bring us to the start page

                            AppState.setLoadingInProgress(true);

                            getActivity().finish();
                        } else {
                            ((BrowserActivity) getActivity()).goBack();
                        }
                    }

                    return;
                }

                // Refresh and language links fall through to the default cell handling
                if (!nodeLink.contains("internal://refresh") && !nodeLink.contains("internal://languages")) {

                    // An exact, case-insensitive match only; a longer tickets link goes on to the
                    // later checks and then to dispatch.
                    if (nodeLink.equalsIgnoreCase("internal://tickets")) {


                        openTickets();

                        return;
                    }

                    if (nodeLink.contains("internal://map")) {
                        String[] pathSegments = nodeLink.split("/");

                        String parentId = pathSegments[pathSegments.length - 1];

                        Ticket mapToShow = NodeRepository.getInstance().findNodeById(parentId);

                        // Hosts that are not a MapHost ignore the map link.
                        if (getActivity() instanceof MapHost) {
                            ((MapHost) getActivity()).showMap(mapToShow);
                        }

                        return;
                    }

                    // With a limit of 10 and a pending quantity of 10, the new value 11 is refused
                    // without any message or reload.
                    if (nodeLink.startsWith("internal://bucketaction/count/increment")) {

                        if (AppState.getCurrentBasketId().isEmpty()) {


                            k.a.a_2.a("Increment bucket items");

                            int qty = AppState.getBasketQuantity();

                            qty++;

                            Integer maxQty = Settings.getInstance().getMaxBucketItems();

                            if (maxQty == null || qty <= maxQty) {
                                AppState.setBasketQuantity(qty);

                                ((BrowserActivity) getActivity()).reloadPage();
                                ((BrowserActivity) getActivity()).loadNode(this.parentId);
                            }
                        } else {
                            showInfoDialog();
                        }

                        return;
                    }

                    if (nodeLink.startsWith("internal://bucketaction/count/decrement")) {

                        if (AppState.getCurrentBasketId().isEmpty()) {
                            k.a.a_2.a("Decrement bucket items");

                            int qty = AppState.getBasketQuantity();

                            // The pending quantity never drops below 1; at 1 the tap does nothing.
                            if (qty > 1) {
                                AppState.setBasketQuantity(qty - 1);

                                ((BrowserActivity) getActivity()).reloadPage();
                                ((BrowserActivity) getActivity()).loadNode(this.parentId);
                            }
                        } else {
                            showInfoDialog();
                        }

                        return;
                    }
                }

            }
        } else if (this.node != null && this.node.getNodeType().equalsIgnoreCase("Node.FormControls.Button")) {

            // The event asks the script layer to handle a click on this control, named by the
            // NodeID argument; the map is final so the dialog listener can use it.
            final Map<String, String> params = new HashMap<String, String>() {{
                put("InitType", "HandleControlClickEvent");
                put("ControlNodeID", nodeId);
            }};

            if (confirmationMessage.isEmpty()) {
                // Asks the window to keep the soft keyboard hidden before the event is dispatched.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                jsBridge.dispatch(null, params);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

                dialog.setTitle(Localiser.getInstance().translate("Confirm"));

                String message = confirmationMessage;

                dialog.setMessage(message);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        Localiser.getInstance().translate("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                jsBridge.dispatch(null, params);
                            }
                        }
                );

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        Localiser.getInstance().translate("Cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

                dialog.show();
            }

            // Buttons never reach the removal or dispatch paths.
            return;
        }

        // Reached by non-button nodes, including links that fell through above.
        if (removable) {

            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

            dialog.setTitle(Localiser.getInstance().translate("Confirm"));

            String message = Localiser.getInstance().translate("ConfirmBucketItemDelete");
            dialog.setMessage(message);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, Localiser.getInstance().translate("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // On OK, each TicketItem with this cell's bucket id has the node
                            // removed, and the node is also removed from the repository. A
                            // remaining count below 1 closes the activity. Otherwise, when the
                            // parent is a Node.Group, the host reloads and loads the parent's
                            // group id.
                            ArrayList<TicketItem> items = AppState.getTicketItems();

                            Ticket parentTicket = NodeRepository.getInstance().findNodeById(parentId);

                            for (TicketItem item : items) {
                                if (item.getId().equalsIgnoreCase(bucketId)) {
                                    bucketCount = item.removeNode(nodeId);
                                    NodeRepository.getInstance().removeNode(nodeId);

                                    if (bucketCount < 1) {
                                        // Last item removed, so leave the basket
                                        getActivity().finish();
                                        // The loop goes on after finish(), so any later item with
                                        // the same bucket id is still processed.
                                        continue;
                                    }

                                    if (parentTicket != null && parentTicket.getNodeType().equalsIgnoreCase("Node.Group")) {
                                        String groupId = parentTicket.getGroupId();
                                        ((BrowserActivity) getActivity()).reloadPage();
                                        ((BrowserActivity) getActivity()).loadNode(groupId);
                                    }
                                }
                            }
                        }
                    });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Localiser.getInstance().translate("Cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        } else if (this.node != null) {

            // check for logout

            boolean isLogoutAction = this.node.getActions().contains("Logout");

            // Plain leaf nodes never dispatch; they only collapse a set, and only when
            // Style.Cell.Collapse.SetID is present.
            if (this.node.getNodeType().equals("Node") && this.node.getKind().equalsIgnoreCase("leaf")) {
                if (this.node.getKind().equalsIgnoreCase("leaf") && this.node.hasProperty("Style.Cell.Collapse.SetID")) {
                    ((BrowserActivity) getActivity()).collapseSet(this.node.getProperty("Style.Cell.Collapse.SetID"));
                }

            } else {
                // Non-leaf nodes, and links that fell through, dispatch their node id at once or
                // after the confirmation.
                if (confirmationMessage.isEmpty()) {
                    jsBridge.dispatch(nodeId);
                } else {
                    // dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(Localiser.getInstance().translate("AreYouSure"));

                    builder.setMessage(confirmationMessage);

                    // Default button labels; nodes whose actions contain "Logout" switch to Yes
                    // and No.
                    String usualPositive = Localiser.getInstance().translate("TicketsDownloadedYes");
                    String usualNegative = Localiser.getInstance().translate("Cancel");

                    if (isLogoutAction) {
                        usualPositive = Localiser.getInstance().translate("Yes");
                        usualNegative = Localiser.getInstance().translate("No");
                    }
                    builder.setPositiveButton(usualPositive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The dialog is closed before the dispatch starts.
                            jsBridge.dispatch(nodeId);

                        }
                    });

                    builder.setNegativeButton(usualNegative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();


                }
            }
        }
    }
}
