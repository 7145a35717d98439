/*
 * Shows an animated pass for a node found under a parent ticket. It has a looping drawable
 * animation and a code text that alternates with the current time, or it shows an expired panel
 * when the ticket has expired. onCreateView resolves the node and ticket, gets the code text
 * (first) and the drawable name prefix (second) from EventLogger.getFlashPassResources, shows
 * frame 00, creates both handlers, and applies colours and an optional photo ID. onResume starts
 * frameAnimator every 75 ms and, unless the ticket has expired, clockUpdater every 2100 ms;
 * onPause removes both. The two runnables share frameIndex and showingTime.
 */
package net.synoto.android.render.cell;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.stagecoach.oxfordtube.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.synoto.android.storage.Ticket;
import net.synoto.android.core.AppContext;
import net.synoto.android.core.Localiser;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.core.Settings;
import net.synoto.android.render.AutoResizeTextView;
import net.synoto.android.render.ImageActivity;
import net.synoto.android.render.TicketStatus;
import net.synoto.android.state.AppState;
import net.synoto.android.util.DateUtils;
import net.synoto.android.util.EventLogger;
import net.synoto.android.util.ScreenUtil;

public class FlashPassFragment extends CellView {

    /**
     * The parent node looked up from "ParentID". Its expiry state decides between the live pass
     * and the expired panel.
     */
    private Ticket ticket;

    private ImageView flashPassImage;
    private AutoResizeTextView codeText;

    /**
     * Both handlers are created with new Handler() in onCreateView, which binds them to the looper
     * of the thread that creates them.
     */
    private Handler textHandler;
    private Handler imageHandler;

    /**
     * Delay in ms between code and clock swaps in clockUpdater.
     */
    private int clockDelay = 2100;
    /**
     * Delay in ms between animation frames in frameAnimator.
     */
    private int frameDelay = 75;
    private DecimalFormat frameFormat;
    private int frameIndex;
    private String parentId;
    /**
     * first holds the code text and second holds the drawable name prefix, as returned by
     * EventLogger.getFlashPassResources.
     */
    private Pair<String, String> resourceNames;

    /**
     * Both runnables reschedule themselves only while this is true.
     */
    private boolean animating = true;
    /**
     * Set to false in onCreateView after the code is shown, so the first clockUpdater run displays
     * the time.
     */
    private boolean showingTime;
    private LinearLayout containerLayout;
    private LinearLayout expiredLayout;
    private AutoResizeTextView expiredText;

    /**
     * A frame's resource name is the prefix followed by the index formatted as two digits. For
     * example, index 7 looks up prefix + "07".
     */
    private final Runnable frameAnimator = new Runnable() {
        @Override
        public void run() {
            try {
                frameIndex++;
                String resourceName = resourceNames.second;
                String formattedFrame = frameFormat.format(frameIndex);
                // getIdentifier returns 0 for a missing name, and getDrawable(0) then throws. The
                // catch logs this and leaves the previous frame on screen.
                int resourceId = getResources().getIdentifier(resourceName + formattedFrame, "drawable", AppContext.getContext().getPackageName());
                Drawable frameResource = getResources().getDrawable(resourceId);
                flashPassImage.setBackground(frameResource);
            } catch (Exception e) {
                k.a.a_2.b("Exception trying to get drawing resources for FlashPass");
            }

            // Trace: frame 00 is shown only at creation. Each run increments first, so the loop
            // shows 01 to 45, then resets to 0 and the next run shows 01. At 75 ms a frame, one
            // loop takes 45 × 75 = 3375 ms. The loops stop when onPause() removes the callbacks.
            if (animating) {
                // The rescheduling is outside the try block, so the loop keeps running even after
                // a failed frame.
                if (frameIndex > 44)
                    frameIndex = 0;

                imageHandler.postDelayed(this, frameDelay);
            }
        }
    };

    /**
     * Decodes the Base64 photo into a bitmap and uses it as the photo button's background. It also
     * moves the code text right by a dimension resource and changes its size.
     */
    private void parseTextStyle(String imageString) {
        ImageButton photoId = (ImageButton) rootView.findViewById(R.id.imgPhotoIDButton);

        byte[] m = Base64.decode(imageString, Base64.DEFAULT);
        final Bitmap bmp = BitmapFactory.decodeByteArray(m, 0, m.length);

        final BitmapDrawable image = new BitmapDrawable(getResources(), bmp);

        photoId.setVisibility(View.VISIBLE);
        photoId.setBackground(image);

        float leftPaddingDimension = getResources().getDimension(R.dimen.flashpass_photoid_leftpad);
        codeText.setPadding((int) leftPaddingDimension, 0, 0, 0);
        float textSize = getResources().getDimension(R.dimen.flashpass_photoid_code_textsize);
        codeText.setTextSize(textSize);

        // Apply image accessibility label to image view
        final String label = node.getProperty("Style.Accessibility.Label");

        // A non-empty label is used as the content description and is also passed to
        // ImageActivity.
        if (!label.isEmpty())
            photoId.setContentDescription(label);

        photoId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImageActivity.class);

                if (!label.isEmpty())
                    intent.putExtra("StyleAccessibilityLabel", label);

                // Bitmap is Parcelable, so the whole image is sent in the intent.
                intent.putExtra("bitmap", bmp);

                float baseScreenWidth = ScreenUtil.getScreenWidth(getActivity());
                String photoIDZoom = node.getProperty("Ticket_PhotoID_Zoom");
                float zoomedScreenWidth = baseScreenWidth;
                // An empty zoom property keeps the plain screen width. For example, "150%" becomes
                // 150, and a 1080 px screen gives 1620 px. Text that is not a whole number makes
                // Integer.parseInt throw.
                if (!photoIDZoom.isEmpty()) {
                    if (photoIDZoom.endsWith("%"))
                        photoIDZoom = photoIDZoom.substring(0, photoIDZoom.length() - 1);     // Strip %
                    float scalePercentage = Integer.parseInt(photoIDZoom);
                    zoomedScreenWidth = baseScreenWidth * scalePercentage / 100;
                }

                intent.putExtra("activity-width-px", zoomedScreenWidth);

                // From API 16, the activity opens with a scale-up animation that starts from the
                // tapped view's bounds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityOptions options = ActivityOptions
                            .makeScaleUpAnimation(v, 0, 0,
                                    v.getWidth(), v.getHeight());
                    getActivity().startActivity(intent, options.toBundle());
                } else
                    getActivity().startActivity(intent);
            }
        });

    }

    /**
     * Sets the translated "Expired" text and the optional expired background. It rewrites
     * expiredText only when both the global rounding setting and the ticket's rounding flag are
     * on; otherwise expiredText keeps its earlier text.
     */
    private void showExpired() {
        TextView expiredView = (TextView) rootView.findViewById(R.id.expired_text_view);
        String translatedExpiredText = Localiser.getInstance().translate("Expired");
        expiredView.setText(translatedExpiredText);
        expiredView.setAllCaps(true);

        String expiredBackgroundColour = node.getProperty("Style.Cell.BackgroundColor.Expired");
        if (!expiredBackgroundColour.isEmpty()) {
            ImageView background = (ImageView) rootView.findViewById(R.id.expired_image_background);
            background.setBackgroundColor(Color.parseColor(expiredBackgroundColour));
        }

        // Check to round expiry to start of the day
        Date expiryDate = ticket.getExpiry();

        if (Settings.getInstance().isExpiryRoundingEnabled() && ticket.isExpiryRounded()) {
            String roundingTime = ticket.getProperty("Ticket.RoundExpiryDownToTime");
            boolean displayReaStartOfDay = ticket.getProperty("DisplayRoundDownExpiryTime").equalsIgnoreCase("1");
            boolean isTimeSetForRounding = !roundingTime.isEmpty();
            // These formatters have no Locale argument, so they use the default locale.
            SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEE d MMM yyyy");
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
            String formattedDate = fullDateFormat.format(expiryDate);
            String formattedTime = simpleTimeFormat.format(expiryDate);
            StringBuilder textBuilder = new StringBuilder();
            textBuilder.append(Localiser.getInstance().translate("Expired"));
            textBuilder.append(" ");
            expiredText.setText(textBuilder.toString());
            String reasonForExpiry = ticket.getProperty("Ticket.ExpiryReason");

            // A cancelled ticket with a rounding time gives "Expired <date>", with " At <time>"
            // added unless "DisplayRoundDownExpiryTime" is "1". Every other case always shows both
            // the date and the time.
            if (isTimeSetForRounding && reasonForExpiry.equalsIgnoreCase("Cancellation")) {
                if (Settings.getInstance().isCancellationReformatEnabled()) {
                    formattedDate = fullDateFormat.format(expiryDate);
                    formattedTime = simpleTimeFormat.format(expiryDate);
                }
                textBuilder.append(formattedDate);

                if (!displayReaStartOfDay) {
                    textBuilder.append(" ");
                    textBuilder.append(Localiser.getInstance().translate("At"));
                    textBuilder.append(" ");
                    textBuilder.append(formattedTime);
                }
            } else {
                textBuilder.append(formattedDate);
                textBuilder.append(" ");
                textBuilder.append(Localiser.getInstance().translate("At"));
                textBuilder.append(" ");
                textBuilder.append(formattedTime);
            }

            // Replaces the "Expired " prefix that was set before the date and time were added.
            expiredText.setText(textBuilder.toString());
        }
    }

    private void showExpiredLayout() {
        containerLayout.setVisibility(View.GONE);
        expiredLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handlers are created in onCreateView(), so they may still be null here.
        if (imageHandler != null)
            imageHandler.removeCallbacks(frameAnimator);

        if (textHandler != null)
            textHandler.removeCallbacks(clockUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes onCreateView has already created imageHandler. The animation also runs while the
        // expired panel is showing.
        imageHandler.postDelayed(frameAnimator, frameDelay);

        TicketStatus.ExpiryState expiryState = ticket.getExpiryState();
        // An expired ticket swaps in the expired panel and never starts clockUpdater. Any other
        // state starts the clock swaps.
        if (expiryState == TicketStatus.ExpiryState.EXPIRED) {
            showExpired();
            showExpiredLayout();
        } else
            textHandler.postDelayed(clockUpdater, clockDelay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.voucher_flashpass_layout,
                container, false);

        expiredLayout = (LinearLayout) rootView.findViewById(R.id.layout_expired);
        expiredText = (AutoResizeTextView) rootView.findViewById(R.id.txtExpiredAR);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.flashpass_container);
        flashPassImage = (ImageView) rootView.findViewById(R.id.imgFlashPass);
        codeText = (AutoResizeTextView) rootView.findViewById(R.id.textTicketWordCode);
        // Loads the code font from assets and applies it in bold.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaWorld-Regular-AZNumeric.ttf");
        codeText.setTypeface(tf, Typeface.BOLD);
        frameIndex = 0;
        showingTime = true;

        Bundle arguments = getArguments();
        String arg0 = arguments.getString("NodeID");
        parentId = arguments.getString("ParentID");

        // Get node using ID
        NodeRepository nodeRepo = NodeRepository.getInstance();
        // The pass node is looked up together with its parent id, while the ticket is looked up by
        // the parent id alone.
        node = nodeRepo.findNode(arg0, parentId);

        NodeRepository ticketRepo = NodeRepository.getInstance();
        ticket = ticketRepo.findNodeById(parentId);

        // Look at the node's template attributes and get code text and resource name.
        resourceNames = EventLogger.getFlashPassResources(
                getActivity(),
                DateUtils.formatDate(new Date()),
                node.getFlashPassCode(),
                node.getFlashPassStyle(),
                EventLogger.dpToPx(node.getFlashPassSize())
        );
        // The code text is shown first, then showingTime is set to false so the first clock update
        // shows the time.
        codeText.setText(resourceNames.first);
        showingTime = false;

        // Show the first animation frame
        frameFormat = new DecimalFormat("00");
        String resourceName = resourceNames.second;
        String formattedFrame = frameFormat.format(frameIndex);
        // Shows frame 00 once. Unlike in frameAnimator, a failed lookup here is not caught.
        int resourceId = getResources().getIdentifier(resourceName + formattedFrame, "drawable", getActivity().getPackageName());
        Drawable frameResource = getResources().getDrawable(resourceId);
        flashPassImage.setBackground(frameResource);

        imageHandler = new Handler();
        textHandler = new Handler();

        // The node's foreground colour falls back to AppState's colour. Only expiredText uses it,
        // and only when one of them is non-empty.
        String foreColor = node.getProperty("Style.Cell.ForegroundColor");
        if (foreColor.isEmpty())
            foreColor = AppState.getForegroundColour();

        if (!foreColor.isEmpty())
            expiredText.setTextColor(Color.parseColor(foreColor));

        // Check for photo ID image in ticket attributes
        String photoIdImage = node.getProperty("Ticket_PhotoID");
        // A photo ID is only added when the node carries a "Ticket_PhotoID" property.
        if (!photoIdImage.isEmpty()) {
            parseTextStyle(photoIdImage);
        }

        rootView.setClickable(false);

        return rootView;
    }

    /**
     * Alternates the code text every 2100 ms. When showingTime is false it writes the time as
     * kk:mm (hours 01–24). When it is true it writes the code and advances frameIndex. It then
     * flips showingTime.
     */
    private final Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            String displayText;

            if (!showingTime) {
                final Date rightNow = new Date();
                final SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
                displayText = sdf.format(rightNow);
            } else {
                // Also advances the frame index shared with frameAnimator, within its 45 frames.
                // Both handlers are created on the same thread in onCreateView(), so the two
                // updates never overlap.
                frameIndex = (frameIndex + 1) % 45;
                displayText = resourceNames.first;
            }
            // Both branches write into the same codeText view, so the code and the time take turns
            // in one place.
            codeText.setText(displayText);

            if (animating) {
                showingTime = !showingTime;
                textHandler.postDelayed(this, clockDelay);
            }
        }
    };
}
