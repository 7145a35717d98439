/*
 * Shows a node's title as a text label, styled from a NodeStyle or from the node's cell
 * properties. For a FontSize of "FitWidth" it uses an auto-resizing TextView, and a plain TextView
 * otherwise. When "HideLabel" is false, the label acts as a field caption: bold, end-aligned and
 * 40% of the screen wide. A Node.Group node instead becomes a full-width, all-caps white heading
 * on a silver background. The label never handles clicks.
 */
package net.synoto.android.render.cell;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.stagecoach.oxfordtube.R;

import net.synoto.android.core.NodeRepository;
import net.synoto.android.core.Settings;
import net.synoto.android.core.StyleRepository;
import net.synoto.android.models.NodeStyle;
import net.synoto.android.render.AutoResizeTextView;
import net.synoto.android.storage.CellProperty;
import net.synoto.android.storage.Ticket;
import net.synoto.android.util.ScreenUtil;
import net.synoto.android.util.TextUtil;

public class LabelFragment extends CellView {
	private TextView titleView2;
	/**
	 * Defaults to true when the argument is missing, which skips the caption sizing and bolding.
	 */
	private boolean hideLabel;

	private void applyStyle(NodeStyle ns_p) {

		if (ns_p.titleFontColour != null) {
			titleView2.setTextColor(Color.parseColor(ns_p.titleFontColour));
		}
		if (ns_p.titleFontName != null) {
			try {
				// A titleFontName of "Foo" loads the asset "Foo.ttf". A missing asset is caught and
				// logged.
				Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(),
						ns_p.titleFontName + ".ttf");
				if (font != null) {
					titleView2.setTypeface(font, Typeface.NORMAL);
				}
			} catch (Exception ex) {
				k.a.a_2.b("Cannot find font asset");
			}
		}

		if (ns_p.titleFontSize != null) {
			titleView2.setTextSize(ns_p.titleFontSize);
		}

		if (ns_p.titleTextAlign != null) {
			if (ns_p.titleTextAlign.equalsIgnoreCase("left")) {
				titleView2.setGravity(Gravity.START | Gravity.CENTER);
			}
			if (ns_p.titleTextAlign.equalsIgnoreCase("right")) {
				titleView2.setGravity(Gravity.END | Gravity.CENTER);
			}
			if (ns_p.titleTextAlign.equalsIgnoreCase("center")) {
				titleView2.setGravity(Gravity.CENTER);
			}
		}

		// The null check avoids a NullPointerException when unboxing the Boolean. Markdown is
		// applied to the text already set, so it must run after setText.
		if (ns_p.textFormatMarkdown != null && ns_p.textFormatMarkdown) {
			TextUtil.applyMarkdown(titleView2, titleView2.getText().toString());
		}

	}

	private void applyLegacyStyles(Ticket n_p) {

		// Only an exact "FitWidth" value, in any case, selects the auto-resizing view; all other
		// values use the plain label.
		if (n_p.hasProperty("Style.Cell.FontSize")) {
			if (n_p.getProperty("Style.Cell.FontSize").equalsIgnoreCase("FitWidth")) {
				titleView2 = (AutoResizeTextView) rootView.findViewById(R.id.txtBrowserLabelAR);
			} else {
				titleView2 = (TextView)rootView.findViewById(R.id.txtBrowserLabel);
			}
		} else {
			titleView2 = (TextView)rootView.findViewById(R.id.txtBrowserLabel);
		}

		titleView2.setVisibility(View.VISIBLE);
		titleView2.setText(TextUtil.format(n_p.getTitle()));
		// Start alignment is the default; the style paths and the caption branch below may
		// override it.
		titleView2.setGravity(Gravity.START | Gravity.CENTER);

		/* apply display options */
		bindStyle(n_p);

		if(Settings.getInstance().isStylingEnabled()) {

			String s_p1 = n_p.getProperty("Style.Id");
			NodeStyle ns_p = StyleRepository.getInstance().getStyle(s_p1);

			if (ns_p != null)
				applyStyle(ns_p);
			else
				applyCellAttributes();
		} else
			applyCellAttributes();

		// Worked example on a 1080 px screen: a caption gets 432 px and a Node.Group node gets
		// 1080 px. The Flexbox cast falls back to LinearLayout params when it fails.
		if (!hideLabel) {
			String nodeType = n_p.getNodeType();
			int widthPercent = 40;
			if (nodeType.equalsIgnoreCase("Node.Group"))
				widthPercent = 100;
			int screenWidth = ScreenUtil.getScreenWidth(this.getActivity());
			try {
				FlexboxLayout.LayoutParams flexParams = (FlexboxLayout.LayoutParams) rootView.findViewById(
						R.id.layoutWidth).getLayoutParams();
				flexParams.width = screenWidth * widthPercent / 100;
			} catch (Exception ex) {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) (rootView.findViewById(
						R.id.layoutWidth).getLayoutParams());
				linearParams.width = screenWidth * widthPercent / 100;
			}

			// These settings run after the styling, so a caption is always bold and end-aligned
			// whatever the styles set.
			titleView2.setTypeface(null, Typeface.BOLD);
			titleView2.setGravity(Gravity.END | Gravity.CENTER);

			/* If a group then change background bg */
			if (nodeType.equalsIgnoreCase("Node.Group")) {
				cellLayout.setBackgroundColor(getResources().getColor(R.color.silver));
				titleView2.setGravity(Gravity.START | Gravity.CENTER);
				titleView2.setTextColor(getResources().getColor(R.color.white));
				titleView2.setAllCaps(true);
			}

			LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams)
					rootView.findViewById(R.id.cell_background).getLayoutParams();
			// Clears only the right margin, so the caption sits flush against what follows it.
			backgroundParams.setMargins(backgroundParams.leftMargin, backgroundParams.topMargin, 0,
					backgroundParams.bottomMargin);

		}
	}

	/**
	 * Applies each recognised cell property in order. Named font sizes map to fixed dip values:
	 * small 14, medium 18, large 22. FitWidth sets nothing, and any other value is parsed and set
	 * in scaled pixels.
	 */
	private void applyCellAttributes(){
		for (CellProperty prop : node.getCellProperties()) {
			if (prop.getName().equalsIgnoreCase("Style.Cell.TextAlign") ){
				String alignment = prop.getValue();
				if (alignment.equalsIgnoreCase("left")) {
					this.titleView2.setGravity(Gravity.START | Gravity.CENTER);
				}
				if (alignment.equalsIgnoreCase("right")) {
					this.titleView2.setGravity(Gravity.END | Gravity.CENTER);
				}
				if (alignment.equalsIgnoreCase("center")) {
					this.titleView2.setGravity(Gravity.CENTER);
				}
			}
			else if (prop.getName().equalsIgnoreCase("Style.Cell.ForegroundColor") ){
				titleView2.setTextColor(Color.parseColor(prop.getValue()));
			}
			else if (prop.getName().equalsIgnoreCase("Style.Cell.FontSize") ){
				if (prop.getValue().equalsIgnoreCase("small")) {
					this.titleView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				} else if (prop.getValue().equalsIgnoreCase("medium")) {
					this.titleView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				} else if (prop.getValue().equalsIgnoreCase("large")) {
					this.titleView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
				}
				else if (prop.getValue().equalsIgnoreCase("FitWidth")) {
					// FitWidth is sized by the auto-resizing view
				}
				else {
					float size = TextUtil.parseFontSize(prop.getValue());
					this.titleView2.setTextSize(size);
				}
			}
			else if (prop.getName().equalsIgnoreCase("Style.Cell.TextFormatting")) {
				// Markdown is applied to the current text, so a later TextAlign or colour property
				// still applies on top of it.
				if (prop.getValue().equalsIgnoreCase("Markdown")) {
					TextUtil.applyMarkdown(titleView2, titleView2.getText().toString());
				}
			}
			else if (prop.getName().equalsIgnoreCase("Style.Cell.FontName")) {
				try {
					// The asset name comes from the node's Style.Cell.FontName property plus
					// ".ttf"; a missing asset is caught.
					Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(),
							node.getProperty("Style.Cell.FontName") + ".ttf");
					if (font != null && this.titleView2 != null) {
						titleView2.setTypeface(font, Typeface.NORMAL);
					}
				} catch (Exception ex) {
					k.a.a_2.b("Cannot find font asset");
				}
			}
			else if (prop.getName().equalsIgnoreCase("Style.Accessibility.Label") ){
				this.titleView2.setContentDescription(prop.getValue());
			}

		}
	}

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	                         Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.label_layout, container, false);
		cellLayout = (RelativeLayout) rootView.findViewById(R.id.cell_background);
		imageView = (ImageView)rootView.findViewById(R.id.layout_image_background);
		Bundle arguments = getArguments();
		String NODE_ID = arguments.getString("NodeID");
		hideLabel = arguments.getBoolean("HideLabel", true);
		node = NodeRepository.getInstance().findNodeById(NODE_ID);
		if (node != null) {
			applyLegacyStyles(node);
		}
		// The label is not clickable and has no listener.
		rootView.setClickable(false);

		return rootView;

	}
}
