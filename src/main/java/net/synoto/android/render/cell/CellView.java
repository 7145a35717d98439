/*
 * Applies styling from a node to a fragment's cell views: the title, subtitle and detail text
 * views, the cell layout and an image view, and it also forwards clicks to NodeClickHandler.
 * bindStyle is the entry point. It calls applyNodeStyle when Settings enables styling and
 * applyLegacyStyles otherwise, and applyNodeStyle itself falls back to applyLegacyStyles when
 * StyleRepository has no style for the node's "Style.Id". Both styling paths build one
 * GradientDrawable for background colour and corner radius. They finish by handing it to
 * applyBorder and by calling loadImage, which requests the image through Glide. The view fields
 * and rootView must be assigned before styling runs; most branches skip null views, but the border
 * code and rootView lookups do not.
 */
package net.synoto.android.render.cell;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.stagecoach.oxfordtube.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import net.synoto.android.core.AppContext;
import net.synoto.android.core.ConfigManager;
import net.synoto.android.core.Localiser;
import net.synoto.android.core.NodeClickHandler;
import net.synoto.android.core.Settings;
import net.synoto.android.core.StyleRepository;
import net.synoto.android.models.NodeStyle;
import net.synoto.android.render.SpacingParser;
import net.synoto.android.render.image.ViewImageTarget;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.CellProperty;
import net.synoto.android.storage.Ticket;
import net.synoto.android.util.EventLogger;
import net.synoto.android.util.ScreenUtil;
import net.synoto.android.util.TextUtil;

/**
 * Holds the node being shown and its views. Because it implements View.OnClickListener, any view
 * that registers it sends its clicks through onClick.
 */
public abstract class CellView extends android.app.Fragment implements View.OnClickListener {

    /**
     * Static, so the timestamp is shared by every instance: a click on one cell followed within
     * 200 ms by a click on another cell also counts as rapid. Starting at 0 means the first real
     * timestamp gives a huge difference and is not rapid.
     */
    private static long lastClickTime = 0;

    protected String nodeKey;

    /**
     * The node passed to NodeClickHandler on click; the styling methods take their node as a
     * parameter and shadow this field.
     */
    protected Ticket node;

    /**
     * Inflated root of the cell; loadImage reads its layout params width, and several style
     * branches look up the R.id.layoutWidth view inside it.
     */
    protected View rootView;

    /**
     * These views start null; styling branches test each one before use, except cellLayout in the
     * border step.
     */
    TextView titleView = null;
    TextView subtitleView = null;
    TextView detailView = null;
    RelativeLayout cellLayout = null;
    ImageView imageView = null;

    @Override
    public void onClick(View values) {

        // The clicked view is ignored; every click sends the current node, and no rapid-click
        // check happens here.
        NodeClickHandler.getInstance().handleClick(node);
    }

    /*
     * Returns true when the previous click was registered less than 200 ms ago, so that rapid
     * double clicks can be blocked
     * */
    boolean isRapidClick(final long currentTime) {
        boolean result = false;
        // Only a time later than the last recorded one can be rapid; an equal or earlier time,
        // such as after a clock change, returns false. Example: last 1000, current 1150 gives diff
        // 150, so true; current 1250 gives diff 250, so false.
        if (lastClickTime < currentTime) {
            long diff = currentTime - lastClickTime;
            if (diff < 200) {
                result = true;
            }
        }

        // Recorded even when the click is rapid, so clicks arriving every 150 ms keep being
        // reported as rapid.
        lastClickTime = currentTime;
        return result;
    }

    /**
     * Sets the stroke on the shared shape and replaces cellLayout's background with a layered
     * copy, so both callers call it last, after colour and radius are on shape1. Color.parseColor
     * throws IllegalArgumentException for an unparseable colour, and cellLayout is not
     * null-checked. Example: sides ["top","bottom"] with width 2 give insets left -2, top 0, right
     * -2, bottom 0.
     */
    private void applyBorder(GradientDrawable shape1, String borderColour, int borderWidth, ArrayList<String> side) {

        //Line width in pixels
        shape1.setStroke((int) borderWidth, Color.parseColor(borderColour));
        shape1.setShape(GradientDrawable.RECTANGLE);

        // A single-layer LayerDrawable is used because per-layer insets are only available there;
        // a bare GradientDrawable strokes all four edges.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shape1});

        // Sides without a border are pushed outside the layer bounds
        int left = side.contains("left") ? 0 : -borderWidth;
        int right = side.contains("right") ? 0 : -borderWidth;
        int top = side.contains("top") ? 0 : -borderWidth;
        int bottom = side.contains("bottom") ? 0 : -borderWidth;


        // setLayerInset takes left, top, right, bottom, in a different order from the variables
        // above.
        layerDrawable.setLayerInset(0, left, top, right, bottom);
        cellLayout.setBackground(layerDrawable);
    }

    /**
     * Shows a dialog built on AppContext's context, with a translated "Information" title, the
     * payment status text from AppState and one translated OK button. The dialog is final so the
     * button listener can dismiss it.
     */
    protected void showInfoDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(AppContext.getContext()).create();

        dialog.setTitle(Localiser.getInstance().translate("Information"));
        dialog.setMessage(AppState.getPaymentStatusText());

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, Localiser.getInstance().translate("OK"),

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void applyFont(TextView target, String font) {

        // A missing font name or view is a no-op, so callers can pass unset style values directly.
        if (font == null || target == null)
            return;

        try {

            // The asset name is the font name plus ".ttf": "Heading" loads "Heading.ttf". A
            // missing asset makes createFromAsset throw, which the catch below handles, leaving
            // the current typeface.
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), font + ".ttf");
            if (typeFace != null) {

                target.setTypeface(typeFace,

                        Typeface.NORMAL);
            }
        } catch (Exception ex) {

            k.a.a_2.b("%s is not present in Assets", font);
        }
    }

    /**
     * Fetches the image through the configured image service at the cell's width. With a scale
     * type the bitmap goes to imageView, which is made visible; without one, the target is
     * cellLayout. Any exception, such as missing layout params, is caught, and the image is then
     * simply not loaded.
     */
    private void loadImage(String imageURL, ImageView.ScaleType scaleType) {

        try {


            int imageWidth = rootView.getLayoutParams().width;
            // Negative widths are the MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants, not
            // sizes, so the screen width is used instead; -1 on a 1080 px screen requests w=1080.
            if (imageWidth < 0) {
                imageWidth = ScreenUtil.getScreenWidth(getActivity());
            }
            // The original URL is form-encoded, so a source "a b.png" at width 540 gives
            // "?u=a+b.png&w=540&enp=true" after the service base.
            String url = ConfigManager.getInstance().getValue("ImageServiceUrl") + "?u=" + URLEncoder.encode(imageURL, "utf-8") + "&w=" + imageWidth + "&enp=true";

            if (scaleType != null) {

                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(scaleType);
                imageView.setAdjustViewBounds(true);

                // Glide.with(this) ties the request to this fragment's lifecycle; ViewImageTarget
                // also receives the unencoded source URL.
                RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
                request.load(url);
                request.into(new ViewImageTarget(imageView, imageURL));

            } else {

                // Without a scale type the cell layout itself is the target, and imageView keeps
                // its current visibility.
                RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
                request.load(url);
                request.into(new ViewImageTarget(cellLayout, imageURL));
            }

        } catch (Exception ex) {

            k.a.a_2.b("Error in Url encoding. %s", ex.getLocalizedMessage());
        }

    }

    /**
     * Case-insensitive mapping; "normal" and any unrecognised value give Typeface.NORMAL. A null
     * argument would throw, so callers test for null first.
     */
    private int parseTextStyle(String textStyle) {

        if (textStyle.equalsIgnoreCase("bold")) {

            return Typeface.BOLD;
        } else if (textStyle.equalsIgnoreCase("bold_italic")) {

            return Typeface.BOLD_ITALIC;
        } else if (textStyle.equalsIgnoreCase("italic")) {

            return Typeface.ITALIC;
        } else {

            return Typeface.NORMAL;
        }
    }

    /**
     * Walks the node's cell properties in list order and matches names case-insensitively. Text,
     * colour, font, spacing, background and width properties act at once, so a repeated property
     * wins by being last. Border and image properties are only collected into locals and applied
     * after the loop. Their position in the list therefore does not matter, and padding set by the
     * loop is already in place when the border adjusts it.
     */
    private void applyLegacyStyles(Ticket node) {

        // Zero means no border. Any of BorderWidth, BorderColor or BorderSides sets it to 1 as a
        // flag, and the real width is computed from border_px after the loop.
        int borderWidth = 0;
        ArrayList<String> side = new ArrayList<>();
        String borderColour = "#000000";

        GradientDrawable shape1 = new GradientDrawable();

        ImageView.ScaleType scaleType = null;
        String border_px = "";
        String imageURL = "";

        for (CellProperty property : node.getCellProperties()) {
            //android:gravity="left"
            if (property.getName().equalsIgnoreCase(
                    "Style.Cell.TextAlign")) {

                String textAlign = property.getValue();

                // Unrecognised alignment values leave gravity untouched; START and END follow the
                // layout direction rather than fixed left and right.
                if (textAlign.equalsIgnoreCase("left")) {
                    if (titleView != null) {
                        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    }
                    if (subtitleView != null) {
                        subtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    }
                    if (detailView != null) {
                        detailView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    }
                } else if (textAlign.equalsIgnoreCase("right")) {
                    if (titleView != null) {
                        titleView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    }
                    if (subtitleView != null) {
                        subtitleView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    }
                    if (detailView != null) {
                        detailView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    }
                } else if (textAlign.equalsIgnoreCase("center")) {
                    if (titleView != null) {
                        titleView.setGravity(Gravity.CENTER);
                    }
                    if (subtitleView != null) {
                        subtitleView.setGravity(Gravity.CENTER);
                    }
                    if (detailView != null) {
                        detailView.setGravity(Gravity.CENTER);
                    }
                }

            } else if (property.getName().equalsIgnoreCase("Style.Cell.ForegroundColor")) {
                // android:textColor="#0f0"
                if (titleView != null && property.getValue().startsWith("#")) {
                    try {
                        titleView.setTextColor(Color.parseColor(property.getValue()));
                    } catch (Exception ex) {
                    }
                }
                if (subtitleView != null) {
                    // The general colour reaches the subtitle only when no
                    // Subtitle.ForegroundColor property exists, so the specific colour wins
                    // wherever it sits in the list.
                    if (!node.hasProperty("Style.Cell.Subtitle.ForegroundColor")) {
                        if (property.getValue().startsWith("#")) {
                            try {
                                subtitleView.setTextColor(Color.parseColor(property.getValue()));
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                if (detailView != null) {
                    // The detail view checks the same subtitle colour key, so it follows the
                    // subtitle's colour rules.
                    if (!node.hasProperty("Style.Cell.Subtitle.ForegroundColor")) {

                        if (property.getValue().startsWith("#")) {
                            try {
                                detailView.setTextColor(Color.parseColor(property.getValue()));

                            } catch (Exception ex) {
                            }
                        }
                    }
                }

            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.Subtitle.ForegroundColor")) {

                if (subtitleView != null) {
                    if (property.getValue().startsWith("#")) {
                        try {
                            subtitleView.setTextColor(Color.parseColor(property.getValue()));

                        } catch (Exception ex) {
                        }
                    }
                }

                if (detailView != null) {
                    if (property.getValue().startsWith("#")) {
                        try {
                            detailView.setTextColor(Color.parseColor(property.getValue()));

                        } catch (Exception ex) {
                        }
                    }
                }

            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.FontName")) {

                // The font name is fetched again by property name through node.getProperty, not
                // taken from the loop's property object.
                applyFont(titleView, node.getProperty("Style.Cell.FontName"));

            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.FontSize")) {

                if (titleView != null) {
                    // "FitWidth" gives a fixed 25 dp. Label nodes get 8 dp whatever the value. Any
                    // other node passes the parsed value to setTextSize(float), which Android
                    // reads as scaled pixels.
                    if (property.getValue().equalsIgnoreCase("FitWidth")) {

                        titleView.setTextSize(
                                TypedValue.COMPLEX_UNIT_DIP,
                                25);
                        k.a.a_2
                                .b(

                                        "Random DP setting FIX IT!");
                    } else {

                        if (node.getNodeType().equalsIgnoreCase("Node.FormControls.Label")) {

                            titleView.setTextSize(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    8);
                            k.a.a_2
                                    .b(

                                            "Random DP setting FIX IT!");

                        } else {

                            titleView.setTextSize(
                                    TextUtil.parseFontSize(

                                            node.getProperty("Style.Cell.FontSize")));
                        }
                    }

                }

            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.Subtitle.FontName")) {

                // One subtitle font setting styles both the subtitle and the detail view.
                applyFont(subtitleView,

                        node.getProperty("Style.Cell.Subtitle.FontName"));

                applyFont(detailView, node.getProperty("Style.Cell.Subtitle.FontName"));

            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.Subtitle.FontSize")) {

                if (property.getValue().equalsIgnoreCase("FitWidth")) {

                    if (subtitleView != null) {
                        subtitleView.setTextSize(
                                TypedValue.COMPLEX_UNIT_DIP,
                                25);
                        k.a.a_2
                                .b(

                                        "Random DP setting FIX IT!");
                    }

                    if (detailView != null) {
                        detailView.setTextSize(
                                TypedValue.COMPLEX_UNIT_DIP,
                                25);
                        k.a.a_2
                                .b(

                                        "Random DP setting FIX IT!");
                    }

                } else {

                    if (node.getNodeType().equalsIgnoreCase("Node.FormControls.Label")) {

                        if (subtitleView != null) {
                            subtitleView.setTextSize(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    8);
                        }
                        if (detailView != null) {
                            detailView.setTextSize(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    8);
                        }
                        k.a.a_2
                                .b(

                                        "Random DP setting FIX IT!");

                    } else {

                        if (subtitleView != null) {
                            subtitleView.setTextSize(
                                    TextUtil.parseFontSize(

                                            node.getProperty("Style.Cell.Subtitle.FontSize")));
                        }

                        if (detailView != null) {
                            detailView.setTextSize(
                                    TextUtil.parseFontSize(

                                            node.getProperty("Style.Cell.Subtitle.FontSize")));
                        }

                    }
                }

            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.Padding") // e.g. "7px 0px 6px 0px"
            ) {

                if (cellLayout != null) {

                    // The array is read as top, right, bottom, left: if "7px 0px 6px 0px" parses
                    // to [7,0,6,0], the padding becomes left 0, top 7, right 0, bottom 6.
                    int[] padding = SpacingParser.parseSpacing(property.getValue());

                    cellLayout.setPadding(padding[3], padding[0],
                            padding[1],
                            padding[2]);
                }

            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.Margin") // "7px 0px 6px 0px"
            ) {

                if (cellLayout != null) {

                    int[] margin = SpacingParser.parseSpacing(property.getValue());

                    // The cast needs cellLayout to sit in a LinearLayout; any other parent throws
                    // ClassCastException, which is not caught. The margins are written into the
                    // existing params object.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cellLayout
                            .getLayoutParams();
                    layoutParams.setMargins(margin[3], margin[0],
                            margin[1],
                            margin[2]);

                }

            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.BackgroundColor")) {

                if (cellLayout != null) {
                    // The colour goes onto the shared shape1 so that a later radius or border
                    // keeps it; an unparseable value throws out of the method.
                    shape1.setColor(Color.parseColor(property.getValue()));
                    cellLayout.setBackground(shape1);
                }
            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.Margin.BackgroundColor")) {
                String colour = property.getValue();

                // Paints the same layoutWidth view whose width Style.Cell.Width sets, so the
                // colour shows in the area around the cell.
                View marginColourLayout = rootView
                        .findViewById(R.id.layoutWidth);
                marginColourLayout.setBackgroundColor(Color
                        .parseColor(colour));

            } else if (property.getName().equalsIgnoreCase(
                    "Style.Cell.BackgroundBorderRadius")) {
                if (cellLayout != null) {

                    // e.g. "2" or "2%" of the screen width
                    String radius = property.getValue();
                    try {
                        float radiusFloat;

                        // A percentage is taken of the screen width: "2%" on 1080 px gives 1080 /
                        // 100 * 2 = 21.6, rounded to 22. A plain number is used directly as
                        // pixels. A non-numeric value throws NumberFormatException, caught below.
                        if (radius.endsWith("%")) {

                            radius = radius
                                    .substring(
                                            0,
                                            radius.length() - 1);

                            radiusFloat = Math
                                    .round(ScreenUtil.getScreenWidth(getActivity())
                                            / 100.0F
                                            * Float
                                            .valueOf(radius));
                        } else {
                            k.a.a_2
                                    .a(

                                            "Use the radius value as written");

                            radiusFloat = Float.valueOf(radius);
                        }

                        shape1.setCornerRadius(radiusFloat);

                        cellLayout.setBackground(shape1);
                    } catch (Exception ex) {
                        k.a.a_2.b("Radius is not a number");

                    }

                }

            } else if (property.getName()
                    .equalsIgnoreCase(

                            "Style.Cell.Width")) {

                // Everything but digits and dots is stripped, then the value is cut at the first
                // dot: "33.5%" becomes "33". An empty result makes Integer.valueOf throw, and
                // nothing here catches it.
                String width = property.getValue().replaceAll(
                        "[^\\.0123456789]", "");

                if (width.contains(".")) {
                    width = width.substring(0, width.indexOf('.'));
                }

                int screenWidth = ScreenUtil
                        .getScreenWidth(getActivity());

                int formWidth = Integer.valueOf(width);

                // Create layout width depends on the weight width
                View layoutWidth = rootView
                        .findViewById(R.id.layoutWidth);
                // The value is a percentage of the screen width with integer division: 33 on 1080
                // px gives 35640 / 100 = 356.
                layoutWidth.getLayoutParams().width = (screenWidth * formWidth) / 100;

            } else if (property.getName()
                    .equalsIgnoreCase(
                            "Style.Cell.BackgroundImage")) {

                // Only stored; the image loads after the loop so that RetainAspectRatio is known
                // whichever order the two properties come in.
                imageURL = property.getValue();

            } else if (property
                    .getName()
                    .equalsIgnoreCase(
                            "Style.Cell.BackgroundImage.RetainAspectRatio")) {

                String retainAspectRatio = property.getValue();
                if (retainAspectRatio
                        .equalsIgnoreCase("1")) {

                    // Only the exact value "1" sets a scale type. Otherwise it stays null, and
                    // loadImage then targets cellLayout instead of imageView.
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                }

            } else if (property
                    .getName()
                    .equalsIgnoreCase(
                            "Style.Cell.TextFormatting")) {

                String textType = property.getValue();

                if (textType
                        .equalsIgnoreCase("Markdown")) {

                    // Markdown re-renders the text already in the views, so their text must be set
                    // before styling runs. The detail view is not formatted here.
                    if (titleView != null) {
                        TextUtil
                                .applyMarkdown(
                                        titleView,
                                        titleView
                                                .getText()
                                                .toString());
                    }

                    if (subtitleView != null) {

                        // The subtitle is formatted only when the node's subtitle is non-empty.
                        if (!node
                                .getSubtitle()
                                .isEmpty()) {
                            TextUtil
                                    .applyMarkdown(
                                            subtitleView,
                                            subtitleView
                                                    .getText()
                                                    .toString());
                        }
                    }
                }

            } else if (property
                    .getName()
                    .equalsIgnoreCase(
                            "Style.Cell.BorderWidth")) {
                // border="1 1(pt)"
                border_px = property.getValue();

                // The raw string is kept for parsing after the loop; setting 1 here only marks
                // that a border is wanted.
                borderWidth = 1;

            } else if (property
                    .getName()
                    .equalsIgnoreCase(
                            "Style.Cell.BorderColor")) {
                borderColour = property.getValue();

                borderWidth = 1;

            } else if (property
                    .getName()
                    .equalsIgnoreCase(
                            "Style.Cell.BorderSides")) {

                borderWidth = 1;

                // Sides are split on exactly ", ". "left,right" stays one entry that matches no
                // side name, so every edge is inset out and no stroke shows. The list is still
                // non-empty, so the four-side default is not applied either.
                side = new ArrayList<>(Arrays.asList(property.getValue().split(", ")));
                for (int index = 0; index < side.size(); index++) {
                    side.set(index, side.get(index).trim());
                }

            }
        }
        // Build our border
        if (borderWidth != 0) {

            // Digits and letters are split apart. "2px" gives 2, which is converted with
            // EventLogger.dpToPx. Any other unit leaves the number as written. A value with no
            // digits makes parseInt throw NumberFormatException.
            if (!border_px.isEmpty()) {
                String digits_string_sanitised = border_px.replaceAll(
                        "[^0-9]", "");
                String text_string_sanitised = border_px.replaceAll(
                        "[^A-Za-z]", "");

                // All digits are joined, so the sample "1 1(pt)" gives digits "11" and letters
                // "pt", a width of 11 with no conversion.
                borderWidth = Integer
                        .parseInt(digits_string_sanitised);

                if (!text_string_sanitised.isEmpty()) {

                    if (text_string_sanitised
                            .equalsIgnoreCase("px")) {

                        borderWidth = EventLogger
                                .dpToPx(borderWidth);

                    }
                }

            } else {
                // Set default border
                borderWidth = 1;
            }

            // Without a BorderSides property every edge is bordered.
            if (side.isEmpty()) {

                side.add("left");
                side.add("right");
                side.add("top");
                side.add("bottom");
            }

            // The padding read here already includes any Style.Cell.Padding set in the loop.
            // cellLayout is used without a null check.
            int paddingTop = cellLayout.getPaddingTop();
            int paddingBottom = cellLayout
                    .getPaddingBottom();
            int paddingLeft = cellLayout.getPaddingLeft();
            int paddingRight = cellLayout
                    .getPaddingRight();


            // Padding on each bordered side is raised to at least the border width so content does
            // not sit under the stroke. Example: top padding 0, width 3, top bordered gives 3.
            // Unbordered sides keep their padding.
            paddingTop = (paddingTop < borderWidth && side.contains("top")) ? borderWidth : paddingTop;
            paddingBottom = (paddingBottom < borderWidth && side.contains("bottom")) ? borderWidth : paddingBottom;
            paddingLeft = (paddingLeft < borderWidth && side.contains("left")) ? borderWidth : paddingLeft;
            paddingRight = (paddingRight < borderWidth && side.contains("right")) ? borderWidth : paddingRight;

            cellLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            applyBorder(shape1, borderColour, borderWidth, side);

        }

        // The image is fetched only when imageView exists, even when the null scale type would
        // target cellLayout.
        if (!imageURL.isEmpty()) {

            if (imageView != null) {

                loadImage(imageURL, scaleType);
            }
        }
    }

    /**
     * Styles the views from the NodeStyle registered under the node's "Style.Id"; when there is
     * none, it falls back to applyLegacyStyles. Unlike the legacy path, the border defaults to
     * width 1 on all four sides, and a border is drawn only when some border field is set. The
     * width is used as raw pixels. Colour fields are parsed without a guard, so a bad value
     * throws.
     */
    void applyNodeStyle(Ticket node) {

        int borderWidth = 1;
        ArrayList<String> side = new ArrayList<>();
        String borderColour = "#000000";

        // The list was just created, so this always fills in all four sides; a borderSides value
        // replaces it later.
        if (side.isEmpty()) {

            side.add("left");
            side.add("right");
            side.add("top");
            side.add("bottom");
        }

        GradientDrawable shape1 = new GradientDrawable();

        ImageView.ScaleType scaleType = null;
        String imageURL = "";

        String classId = node.getProperty("Style.Id");

        NodeStyle nodeStyle = StyleRepository.getInstance().getStyle(classId);

        if (nodeStyle != null) {

            // A null source becomes "", so the image step at the end is skipped.
            imageURL = nodeStyle.src == null ? "" : nodeStyle.src;

            String colour = nodeStyle.divColour;
            if (colour != null) {

                // Like the legacy margin colour, this paints the layoutWidth view around the cell.
                View marginColourLayout = rootView
                        .findViewById(R.id.layoutWidth);
                marginColourLayout.setBackgroundColor(Color
                        .parseColor(colour));

            }

            if (cellLayout != null) {

                /* Background color - nullable */
                String bgColour = nodeStyle.bgColour;
                if (bgColour != null) {

                    // Colour and radius both go onto shape1, so the background ends as one shape
                    // carrying both. applyBorder later wraps that same shape.
                    shape1.setColor(Color.parseColor(bgColour));
                    cellLayout.setBackground(shape1);

                }

                /* Margin(s) - nullable */
                String margin = nodeStyle.margin;
                if (margin != null) {

                    // Same top, right, bottom, left order and LinearLayout cast as in the legacy
                    // margin branch.
                    int[] margins = SpacingParser.parseSpacing(margin);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cellLayout
                            .getLayoutParams();
                    layoutParams.setMargins(margins[3], margins[0],
                            margins[1],
                            margins[2]);

                }

                /* Padding(s) - nullable */
                String padding = nodeStyle.padding;

                if (padding != null) {

                    int[] paddings = SpacingParser.parseSpacing(padding);

                    cellLayout.setPadding(paddings[3], paddings[0],
                            paddings[1],
                            paddings[2]);
                }

                /* Borders radius - nullable */
                Float borderRadius = nodeStyle.backgroundBorderRadius;
                if (borderRadius != null) {

                    shape1.setCornerRadius(borderRadius);
                    cellLayout.setBackground(shape1);

                }

            }

            if (titleView != null) {

                String font = nodeStyle.titleFontName;
                if (font != null) {

                    applyFont(titleView, font);
                }

                Integer fontSize = nodeStyle.titleFontSize;
                if (fontSize != null) {

                    // setTextSize with one argument treats the number as scaled pixels.
                    titleView.setTextSize(fontSize.intValue());

                }

                String fontColour = nodeStyle.titleFontColour;
                if (fontColour != null) {

                    titleView.setTextColor(Color.parseColor(fontColour));
                }

                String textAlign = nodeStyle.titleTextAlign;
                if (textAlign != null) {

                    if (textAlign.equalsIgnoreCase("left")) {

                        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    } else if (nodeStyle.titleTextAlign
                            .equalsIgnoreCase("right")) {

                        titleView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    } else if (nodeStyle.titleTextAlign
                            .equalsIgnoreCase("center")) {

                        titleView.setGravity(Gravity.CENTER);
                    }
                }

                Boolean isMarkdown = nodeStyle.textFormatMarkdown;
                // The Boolean is tested for null first, so an unset flag is skipped rather than
                // unboxed.
                if (isMarkdown != null && isMarkdown) {

                    TextUtil
                            .applyMarkdown(titleView,
                                    titleView.getText().toString());

                }

                String textStyle = nodeStyle.titleTextStyle;
                if (textStyle != null) {

                    // parseTextStyle turns unknown names into NORMAL.
                    titleView.setTypeface(null, parseTextStyle(textStyle));

                }
            }

            if (subtitleView != null) {

                String font = nodeStyle.subtitleFontName;
                if (font != null) {
                    applyFont(subtitleView, font);
                }

                Integer fontSize = nodeStyle.subtitleFontSize;
                if (fontSize != null) {

                    subtitleView.setTextSize(fontSize.intValue());

                }

                String fontColour = nodeStyle.subtitleFontColour;
                if (fontColour != null) {

                    subtitleView.setTextColor(Color.parseColor(fontColour));
                }

                String textAlign = nodeStyle.subtitleTextAlign;
                if (textAlign != null) {

                    if (textAlign.equalsIgnoreCase("left")) {

                        subtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    } else if (nodeStyle.subtitleTextAlign
                            .equalsIgnoreCase("right")) {

                        subtitleView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    } else if (nodeStyle.subtitleTextAlign
                            .equalsIgnoreCase("center")) {

                        subtitleView.setGravity(Gravity.CENTER);
                    }
                }

                String textStyle = nodeStyle.subTitleTextStyle;
                if (textStyle != null) {

                    subtitleView.setTypeface(null, parseTextStyle(textStyle));

                }

                // The detail view reuses the subtitle fields and is styled only when subtitleView
                // is also non-null, since this block is nested inside it.
                if (detailView != null) {

                    String subtitleFont = nodeStyle.subtitleFontName;
                    if (subtitleFont != null) {

                        applyFont(detailView, subtitleFont);
                    }

                    Integer fontSize2 = nodeStyle.subtitleFontSize;
                    if (fontSize2 != null) {

                        detailView.setTextSize(fontSize2.intValue());

                    }

                    String fontColour2 = nodeStyle.subtitleFontColour;
                    if (fontColour2 != null) {

                        detailView.setTextColor(Color.parseColor(fontColour2));
                    }

                    String textAlign2 = nodeStyle.subtitleTextAlign;
                    if (textAlign2 != null) {

                        if (textAlign2.equalsIgnoreCase("left")) {

                            detailView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        } else if (nodeStyle.subtitleTextAlign
                                .equalsIgnoreCase("right")) {

                            detailView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        } else if (nodeStyle.subtitleTextAlign
                                .equalsIgnoreCase("center")) {

                            detailView.setGravity(Gravity.CENTER);
                        }
                    }

                    String textStyle2 = nodeStyle.subTitleTextStyle;
                    if (textStyle2 != null) {

                        detailView.setTypeface(null,
                                parseTextStyle(textStyle2));

                    }
                }
            }

            // Set to 1 by any of the three border fields; the border is drawn only then.
            int hasBorders = 0;

            String bS = nodeStyle.borderSides;
            if (bS != null) {

                hasBorders = 1;
                // Same ", " split and trim rules as the legacy BorderSides branch.
                side = new ArrayList<>(Arrays.asList(bS.split(", ")));
                for (int index = 0; index < side.size(); index++) {
                    side.set(index, side.get(index).trim());
                }

            }

            String bC = nodeStyle.borderColour;
            if (bC != null) {
                hasBorders = 1;
                borderColour = bC;
            }

            Integer bW = nodeStyle.borderWidth;
            if (bW != null) {
                hasBorders = 1;
                // Taken as pixels with no px conversion, unlike the legacy border width string.
                borderWidth = bW;
            }

            Integer cellWidth = nodeStyle.cellWidth;
            if (cellWidth != null) {

                int screenWidth = ScreenUtil
                        .getScreenWidth(getActivity());

                // Create layout width depends on the weight width
                View layoutWidth = rootView
                        .findViewById(R.id.layoutWidth);
                // cellWidth is a percentage of the screen: 50 on 1080 px gives 540.
                layoutWidth.getLayoutParams().width = (screenWidth * cellWidth) / 100;

            }

            Boolean imageRatio = nodeStyle.retainAspectRatio;
            if (imageRatio != null && imageRatio) {

                scaleType = ImageView.ScaleType.FIT_CENTER;
            }

            String scale = nodeStyle.imageScaleType;
            // A recognised imageScaleType overrides the retainAspectRatio choice; any other value
            // keeps whatever was set before.
            if (scale != null) {

                if (scale.equalsIgnoreCase("fit_center")) {

                    scaleType = ImageView.ScaleType.FIT_CENTER;


                } else if (scale.equalsIgnoreCase("center_crop")) {

                    scaleType = ImageView.ScaleType.CENTER_CROP;
                }

            }

            // Runs after colour and radius are set, so the layered border wraps the finished
            // shape; it replaces the background set above.
            if (hasBorders == 1) {

                applyBorder(shape1, borderColour, borderWidth, side);
            }


            if (!imageURL.isEmpty()) {

                if (imageView != null) {

                    loadImage(imageURL, scaleType);
                }
            }

        } else {

            applyLegacyStyles(node);
        }
    }

    /**
     * Entry point for styling. The global Settings flag picks the style-repository path; otherwise
     * only per-node cell properties are used.
     */
    protected void bindStyle(Ticket node) {


        if (Settings.getInstance().isStylingEnabled()) {

            applyNodeStyle(node);
        } else {

            applyLegacyStyles(node);
        }

    }

}
