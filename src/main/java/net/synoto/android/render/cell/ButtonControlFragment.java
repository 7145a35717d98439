/*
 * Shows a node as a single button cell and, when the button is tapped, sends a click event for
 * that node through an ActionDispatcher. onCreateView looks up the node from the "NodeID" argument
 * and binds the layout views. It then calls applyLegacyStyles, which sets the button text and
 * applies either a StyleRepository NodeStyle or the node's own cell properties. Both styling paths
 * end in applyCellStyles, so the ConfirmationMessage and DisableOnClick properties are always read
 * before onClick needs them. onClick ignores rapid repeat taps, optionally asks for confirmation
 * in an AlertDialog, and then calls parseTextStyle to dispatch.
 */
package net.synoto.android.render.cell;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import android.app.AlertDialog;

import com.stagecoach.oxfordtube.R;

import java.util.HashMap;
import java.util.Map;

import net.synoto.android.actions.ActionDispatcher;
import net.synoto.android.config.FeatureFlags;
import net.synoto.android.core.Localiser;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.core.Settings;
import net.synoto.android.core.StyleRepository;
import net.synoto.android.models.NodeStyle;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.CellProperty;
import net.synoto.android.storage.Ticket;
import net.synoto.android.util.TextUtil;

public class ButtonControlFragment extends CellView {

	/**
	 * Created in onCreateView, so parseTextStyle can only dispatch after the view has been
	 * created.
	 */
	private ActionDispatcher formController;

	Button titleButton;

	/**
	 * An empty string means onClick dispatches at once; a value from the ConfirmationMessage cell
	 * property makes it show a confirmation dialog first.
	 */
	String confirmationMessage = "";
	boolean disableOnClick = false;

	/**
	 * Applies only the NodeStyle fields that are non-null; an alignment other than left, right or
	 * center leaves the gravity as it was. Color.parseColor throws IllegalArgumentException for a
	 * colour string it cannot parse.
	 */
	private void applyStyle(NodeStyle ns) {
		if(ns.titleTextAlign != null){
			if (ns.titleTextAlign.equalsIgnoreCase("left")) {
				this.titleButton.setGravity(Gravity.START | Gravity.CENTER);
			}
			if (ns.titleTextAlign.equalsIgnoreCase("right")) {
				this.titleButton.setGravity(Gravity.END | Gravity.CENTER);

			}
			if (ns.titleTextAlign.equalsIgnoreCase("center")) {
				this.titleButton.setGravity(Gravity.CENTER);
			}
		}
		if(ns.titleFontColour != null){
			this.titleButton.setTextColor(Color.parseColor(ns.titleFontColour));
		}
		if(ns.titleFontSize != null){
			this.titleButton.setTextSize(ns.titleFontSize);
		}
		if(ns.bgColour != null){
			// cellLayout stays null only for iterator child nodes, which skip binding it in
			// onCreateView; only then does the button itself take the background colour.
			if (this.cellLayout == null) {
				this.titleButton.setBackgroundColor(Color.parseColor(ns.bgColour));
			}
		}

		// Passing true skips the visual Style.Cell.* properties so the NodeStyle values stand, but
		// ConfirmationMessage and DisableOnClick are still read.
		applyCellStyles(true);
	}

	LinearLayout titleHolder;

	/**
	 * Dispatches the click for NODE_ID. With dispatch enabled it sends a map with InitType
	 * "HandleControlClickEvent" and the node id, plus a null first argument; otherwise it passes
	 * only the id.
	 */
	private void parseTextStyle(final String NODE_ID) {
		if(FeatureFlags.isDispatchEnabled()) {
			// If button click disabling is enabled, set clickable to false
			if(disableOnClick) {
				// Nothing in this class makes the button clickable again, so with DisableOnClick
				// the button accepts one dispatch per view.
				titleButton.setClickable(false);
			}
			Map<String, String> values = new HashMap<String, String>();
			values.put("InitType", "HandleControlClickEvent");
			values.put("ControlNodeID", NODE_ID);

			// The soft keyboard is forced hidden before the event is dispatched.
			this.getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			formController.dispatch(null, values);
		} else {
			formController.dispatch(NODE_ID);
		}
	}

	/**
	 * Binds titleButton first; applyStyle and applyCellStyles both dereference it, so they must
	 * run after this lookup.
	 */
	private void applyLegacyStyles(Ticket n_p){

		titleButton = (Button) this.rootView.findViewById(R.id.btnFormControlButton);
		titleButton.setText(TextUtil.format(n_p.getTitle()));
		titleButton.setVisibility(View.VISIBLE);
		// A null transformation method shows the title exactly as formatted, with no all-caps
		// transformation from the button.
		titleButton.setTransformationMethod(null);
		titleButton.setOnClickListener(this);

		// The button carries the title itself, so the separate title holder is removed from
		// layout.
		titleHolder.setVisibility(View.GONE);

        /* apply display options */
		bindStyle(n_p);

		// A matching NodeStyle replaces the cell-property styling and returns early. Without one,
		// or with styling off, the cell properties are applied in full.
		if(Settings.getInstance().isStylingEnabled()) {
			String s_p1 = n_p.getProperty("Style.Id");
			NodeStyle ns_p = StyleRepository.getInstance().getStyle(s_p1);
			if (ns_p != null){
				applyStyle(ns_p);
				return;
			}
		}

		applyCellStyles(false);

	}

	/**
	 * Walks the node's cell properties in order and matches names case-insensitively, so a later
	 * duplicate property overrides an earlier one. With ignoreStyle true, only ConfirmationMessage
	 * and DisableOnClick take effect.
	 */
	private void applyCellStyles(boolean ignoreStyle){
		for (CellProperty prop : node.getCellProperties()) {
			if (prop.getName().equalsIgnoreCase("Style.Cell.TextAlign") && !ignoreStyle) {
				String alignment = prop.getValue();
				if (alignment.equalsIgnoreCase("left")) {
					this.titleButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				}
				if (alignment.equalsIgnoreCase("right")) {
					this.titleButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				}
				if (alignment.equalsIgnoreCase("center")) {
					this.titleButton.setGravity(Gravity.CENTER);
				}
			}
			else if (prop.getName().equalsIgnoreCase("Style.Cell.ForegroundColor") && !ignoreStyle) {
				titleButton.setTextColor(Color.parseColor(prop.getValue()));
			}
			else if (prop.getName().equalsIgnoreCase("Style.Cell.FontSize") && !ignoreStyle) {
				// "FitWidth" gives a fixed 25 dip and a Label node type gives 8 dip. Any other
				// value is parsed by TextUtil.parseFontSize from the node's Style.Cell.FontSize
				// property and set in scaled pixels.
				if (prop.getValue().equalsIgnoreCase("FitWidth")) {
					titleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
					k.a.a_2.b("Random DP setting FIX IT!");
				} else if (node.getNodeType().equalsIgnoreCase("Node.FormControls.Label")) {
					titleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
					k.a.a_2.b("Random DP setting FIX IT!");
				}else {
					float size = TextUtil.parseFontSize(node.getProperty("Style.Cell.FontSize"));
					titleButton.setTextSize(size);
				}
			} else if (prop.getName().equalsIgnoreCase("ConfirmationMessage")) {
				confirmationMessage = prop.getValue();
			}
			else if (prop.getName().equalsIgnoreCase("Style.Cell.BackgroundColor") && !ignoreStyle) {
				if (cellLayout == null) {
					titleButton.setBackgroundColor(Color.parseColor(prop.getValue()));
				}
			} else if (prop.getName().equalsIgnoreCase("DisableOnClick")) {
				// Only "true", in any case, sets the flag; any other value leaves its current
				// state.
				if(prop.getValue().equalsIgnoreCase("true")) {
					disableOnClick = true;
				}
			}
		}
	}          // END CELL PROPS BLOCK



	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container,

							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_main_layout, container, false);
		// The same "NodeID" argument is read again in onClick.
		String NODE_ID = getArguments().getString("NodeID");
		formController = new ActionDispatcher(this.getActivity());
		node = NodeRepository.getInstance().findNodeById(NODE_ID);
		titleHolder = (LinearLayout)rootView.findViewById(R.id.title_subtitle_holder);
		if (node != null) {

			/* Decide the type of view to display */
			if (node.hasProperty("IteratorChildIndex") && node.hasProperty("IteratorParentSortOrder")) {

			} else {
				// Nodes that have both IteratorChildIndex and IteratorParentSortOrder skip this
				// binding, which leaves cellLayout and imageView null.
				cellLayout = (RelativeLayout) rootView.findViewById(R.id.cell_background);
				imageView = (ImageView) rootView.findViewById(R.id.layout_image_background);
			}

			applyLegacyStyles(node);
		}
		// Clicks are handled by the button's listener, which applyLegacyStyles sets; the root has
		// no listener of its own.
		rootView.setClickable(true);

		return rootView;

	}

	@Override
	public void onClick(View view) {
		// Final, so the dialog's positive-button listener can pass it to parseTextStyle.
		final String NODE_ID = getArguments().getString("NodeID");

		// A tap that isRapidClick reports as too close to the previous one does nothing beyond the
		// branch below.
		if (isRapidClick(System.currentTimeMillis())) {
			k.a.a_2.a("Double tap detected on : %s", NODE_ID);
		} else {
			super.onClick(view);
			// The node's Style.Cell.PostbackUri is stored in AppState before any dispatch, even
			// when the user later cancels the dialog.
			AppState.setPaymentStatusText(node.getProperty("Style.Cell.PostbackUri"));
			if (confirmationMessage.isEmpty()) {
				parseTextStyle(NODE_ID);
			} else {
				// Only the positive button dispatches; the negative button just dismisses the
				// dialog. Both labels come from Localiser keys.
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("");
				alertDialog.setMessage(TextUtil.format(confirmationMessage));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Localiser.getInstance().translate("TicketsDownloadedYes"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								parseTextStyle(NODE_ID);
							}
						});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Localiser.getInstance().translate("Cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}
	}
}
