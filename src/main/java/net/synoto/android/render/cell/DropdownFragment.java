/*
 * Shows a node's children as a Spinner and stores the value of the chosen child in AppState under
 * the node's id. onCreateView reads the "NodeID" and "HideLabel" arguments, looks up the node, and
 * hands it to applyLegacyStyles. That method loads the children, builds the labels and the
 * adapter, applies alignment, installs the selection listener and sets widths. On each selection,
 * parseTextStyle maps the chosen title back to its child's value.
 */
package net.synoto.android.render.cell;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.flexbox.FlexboxLayout;
import com.stagecoach.oxfordtube.R;

import java.util.ArrayList;

import net.synoto.android.core.NodeRepository;
import net.synoto.android.core.Settings;
import net.synoto.android.core.StyleRepository;
import net.synoto.android.models.NodeStyle;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.CellProperty;
import net.synoto.android.storage.Ticket;
import net.synoto.android.util.ScreenUtil;

public class DropdownFragment  extends CellView {

	private Spinner dropdown;

	/**
	 * Set in onCreateView before applyLegacyStyles uses it to fetch the children.
	 */
	String nodeId = "";

	/**
	 * Defaults to true when the argument is missing, in which case the 60% width rules are
	 * skipped.
	 */
	boolean hideLabel;

	/**
	 * Holds the children in spinner order; parseTextStyle searches it by title.
	 */
	ArrayList<Ticket> cells = new ArrayList<>();

	private ArrayList<String> labels = new ArrayList<>();

	private void applyStyle(NodeStyle ns_p) {

		if(ns_p.titleTextAlign != null){
			if (ns_p.titleTextAlign.equalsIgnoreCase("left")) {
				this.dropdown.setGravity(Gravity.START | Gravity.CENTER);
			} else if (ns_p.titleTextAlign.equalsIgnoreCase("right")) {
				this.dropdown.setGravity(Gravity.END | Gravity.CENTER);
			} else if (ns_p.titleTextAlign.equalsIgnoreCase("center")) {
				this.dropdown.setGravity(Gravity.CENTER);
			}
		}

	}

	/**
	 * Linear search by title, ignoring case; the first match wins and no match returns "". For
	 * example, with children "Adult" = "A1" and "adult" = "A2", selecting either one yields "A1".
	 */
	private String parseTextStyle(String NODE_TITLE) {
		String value = "";
		for(Ticket cell : cells){
			if(cell.getTitle().equalsIgnoreCase(NODE_TITLE)){
				return cell.getValue();
			}
		}

		return value;
	}

	private void applyLegacyStyles(Ticket n_p) {

		cells = NodeRepository.getInstance().getChildren(nodeId);

		// Labels are added in child order, so spinner positions match the order of cells. A rebuilt
		// view starts them afresh.
		labels.clear();
		for(Ticket cell: cells){
			labels.add(cell.getTitle());
		}

		dropdown = (Spinner) this.rootView.findViewById(R.id.spinner_dropdown_list);

		// The adapter shares the labels list, so spinner position i shows the title of cells[i].
		ArrayAdapter<String> adapter= new ArrayAdapter<>(this.getActivity(),
				R.layout.spinner_dropdown_item, R.id.spinner_list_item, labels);
		dropdown.setAdapter(adapter);

		dropdown.setVisibility(View.VISIBLE);

		bindStyle(n_p);

		// Only a found NodeStyle replaces the Style.Cell.TextAlign handling.
		if(Settings.getInstance().isStylingEnabled()) {
			String s_p = n_p.getProperty("Style.Id");
			NodeStyle ns_p = StyleRepository.getInstance().getStyle(s_p);
			if (ns_p != null){
				applyStyle(ns_p);
			} else {
				applyTextAlign();
			}
		} else {
			applyTextAlign();
		}

		// Each selection, including the initial one the Spinner reports, writes the chosen child's
		// value to AppState under the node id.
		dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				Spinner s = (Spinner) rootView.findViewById(R.id.spinner_dropdown_list);
				String selectedItem = s.getSelectedItem().toString();
				String value = parseTextStyle(selectedItem);
				AppState.putString(n_p.getId(), value);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		// A visible label leaves 60% of the screen width for the dropdown; for example, 1080 px
		// gives 648. Which LayoutParams type applies depends on the parent, so the Flexbox cast is
		// tried first and any exception falls back to LinearLayout params.
		if (!hideLabel) {
			int screenWidth = ScreenUtil.getScreenWidth(this.getActivity());
			try {
				FlexboxLayout.LayoutParams flexParams = (FlexboxLayout.LayoutParams) rootView.findViewById(
						R.id.layoutWidth).getLayoutParams();
				flexParams.width = screenWidth * 60 / 100;
			} catch (Exception ex) {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) (rootView.findViewById(
						R.id.layoutWidth).getLayoutParams());
				linearParams.width = screenWidth * 60 / 100;
			}

			LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams)
					rootView.findViewById(R.id.cell_background).getLayoutParams();
			// Clears only the left margin and keeps the others, then applies the 60% width to the
			// root view.
			backgroundParams.setMargins(0, backgroundParams.topMargin, backgroundParams.rightMargin,
					backgroundParams.bottomMargin);
			backgroundParams.width = screenWidth * 60 / 100;
			rootView.setLayoutParams(backgroundParams);

		}
	}

	/**
	 * Uses absolute LEFT and RIGHT, so unlike applyStyle's START and END, the result does not
	 * mirror in right-to-left layouts.
	 */
	private void applyTextAlign() {
		for (CellProperty prop : node.getCellProperties()) {
			if (prop.getName().equalsIgnoreCase("Style.Cell.TextAlign")) {
				String alignment = prop.getValue();
				if (alignment.equalsIgnoreCase("left")) {
					this.dropdown.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				if (alignment.equalsIgnoreCase("right")) {
					this.dropdown.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}
				if (alignment.equalsIgnoreCase("center")) {
					this.dropdown.setGravity(Gravity.CENTER);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_layout, container, false);
		cellLayout = (RelativeLayout) rootView.findViewById(R.id.cell_background);
		imageView = (ImageView)rootView.findViewById(R.id.layout_image_background);

		Bundle arguments = getArguments();
		nodeId = arguments.getString("NodeID");
		// Defaults to true, so a missing argument hides the label.
		hideLabel = arguments.getBoolean("HideLabel", true);
		node = NodeRepository.getInstance().findNodeById(nodeId);
		if (node != null) {
			applyLegacyStyles(node);
		}
		rootView.setClickable(true);
		rootView.setOnClickListener(this);

		return rootView;
	}

}
