/*
 * Renders one date cell for the node named by the "NodeID" argument and lets the user pick a new
 * date from a dialog. onCreateView reads the arguments, inflates the layout, adds a title prefix
 * for pickers other than "Event", attaches the tap handler, and then calls updateDisplay to show
 * the node's current value. The picker type decides what a picked date does: "Event" shows a
 * seven-day range and may dispatch a postback query, "DOB" drops dates that are not before now,
 * and any other type stores the date in AppState under the node id. The selectedDate field is
 * shared by the display, the dialog's initial value and the listener.
 */
package net.synoto.android.render.cell;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stagecoach.oxfordtube.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.synoto.android.actions.ActionDispatcher;
import net.synoto.android.storage.CellProperty;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.core.Settings;
import net.synoto.android.core.StyleRepository;
import net.synoto.android.models.NodeStyle;
import net.synoto.android.state.AppState;
import net.synoto.android.util.DateUtils;
import net.synoto.android.util.EventLogger;

public class DatePickerFragment extends CellView {

    /**
     * Stays null unless readPostbackUri finds a "Style.Cell.PostbackUri" property. While it is
     * null, submitEventDate saves the date but dispatches nothing.
     */
    private String postbackQuery;

    /**
     * Set by updateDisplay from the node value and by the dialog listener. It is also handed to
     * each new dialog as its starting date.
     */
    private Date selectedDate = null;
    private Date selectedEndDate = null;
    /**
     * Defaults to "" so the equals checks below run when there are no arguments.
     */
    private String pickerType = "";

    /**
     * Day-first numeric text in the default locale, used by every picker type except "Event".
     */
    private String formatDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy",
                Locale.getDefault()).format(date);
    }

    /**
     * Both ends use abbreviated weekday and month names and are joined with " - ". For example, a
     * start on day 3 gives an end on day 9, six days later.
     */
    private String formatDateRange(Date start, Date end) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM yyyy",
                Locale.getDefault());
        return sdf.format(start) + " - " + sdf.format(end);
    }

    /**
     * Reached from updateDisplay only when a style is found, and it returns in place of the final
     * readPostbackUri call, so the postback query is read on both paths.
     */
    private void applyStyle(NodeStyle style) {
        readPostbackUri(true);
    }

    /**
     * Strictly earlier than DateUtils.now(), so a date equal to now counts as not before.
     */
    private boolean isBeforeNow(Date date) {
        final Date now = DateUtils.now();
        return date.before(now);
    }

    /**
     * The start date is stored in AppState as yyyy-MM-dd before the optional dispatch, so it is
     * saved even when there is no postback query.
     */
    private void submitEventDate(Date startDate) {
        Map<String, String> args = new HashMap<>();
        String startDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(startDate);
        AppState.setEventStartDate(startDateString);

        // Dispatch postback query
        if (postbackQuery != null) {
            args.put("InitType", "Query");
            args.put("Query", postbackQuery);
            new ActionDispatcher(getActivity()).dispatch(node, args);
        }
    }

    /**
     * The 'Z' is quoted, so it is added as a literal letter. The time itself is formatted in
     * SimpleDateFormat's default time zone. The text is stored under the node id.
     */
    private void storeDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.getDefault());
        String dateText = dateFormat.format(date);
        AppState.putString(node.getId(), dateText);
    }

    /**
     * Runs once from onCreateView after titleView is bound. A found style returns early, which
     * skips the readPostbackUri call at the end.
     */
    private void updateDisplay() {
        // Read current value and set
        String dateTime = node.getValue();
        selectedDate = DateUtils.parseDate(dateTime);

        if (pickerType.equals("Event")) {
            // Six days are added, so the range shown covers seven calendar days counting both
            // ends.
            selectedEndDate = DateUtils.addDays(selectedDate, 6);
            titleView.setText(formatDateRange(selectedDate, selectedEndDate));
        } else {
            titleView.setText(formatDate(selectedDate));
        }

        // Handle generic node style
        applyNodeStyle(node);

        // Get style if available
        if (Settings.getInstance().isStylingEnabled()) {
            String styleId = node.getProperty("Style.Id");
            StyleRepository styleRepo = StyleRepository.getInstance();
            NodeStyle style = styleRepo.getStyle(styleId);

            if (style != null) {
                applyStyle(style);
                return;
            }
        }

        // Get cell postback url
        readPostbackUri(false);
    }

    /**
     * Checks every property and ignores case in the name. If several match, the last one wins.
     */
    private void readPostbackUri(boolean refresh) {
        List<CellProperty> props = node.getCellProperties();

        for (CellProperty prop : props) {
            if (prop.getName().equalsIgnoreCase("Style.Cell.PostbackUri")) {
                postbackQuery = prop.getValue();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Stays empty when no arguments were passed, so the repository is searched with "".
        String nodeId = "";

        // Retrieve arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            nodeId = arguments.getString("NodeID");
            pickerType = arguments.getString("PickerType");
        }

        NodeRepository nodes = NodeRepository.getInstance();
        node = nodes.findNodeById(nodeId);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.date_picker_layout, container,
                false);
        cellLayout = (RelativeLayout) rootView.findViewById(R.id.cell_background);
        titleView = (TextView) rootView.findViewById(R.id.date_picker_text);

        // Only non-Event pickers show the node title as a prefix. The prefix gets 5dp on its left,
        // the date gets 5dp on its right, and 15dp goes on every other side.
        if (!pickerType.equals("Event")) {
            TextView prefixText = (TextView) rootView.findViewById(R.id.date_prefix_text);
            prefixText.setVisibility(View.VISIBLE);
            prefixText.setPadding(
                    EventLogger.dpToPx(5),
                    EventLogger.dpToPx(15),
                    EventLogger.dpToPx(15),
                    EventLogger.dpToPx(15));
            prefixText.setText(node.getTitle());
            titleView.setPadding(
                    EventLogger.dpToPx(15),
                    EventLogger.dpToPx(15),
                    EventLogger.dpToPx(5),
                    EventLogger.dpToPx(15));
        }

        // A new dialog is built on each tap, seeded with the current selectedDate and the picker
        // type.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
                newFragment.setup(selectedDate, pickerType, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Calendar.getInstance starts at the current moment, and set(year, month,
                        // day) changes only the date fields, so the time of day is kept. The month
                        // comes from DatePicker and is 0-based, as Calendar expects.
                        Calendar selected = Calendar.getInstance();
                        selected.set(year, month, day);
                        selectedDate = selected.getTime();

                        // For "DOB", a date that is not before now returns after selectedDate has
                        // already been overwritten. The text and AppState keep the old value, but
                        // the next dialog opens on the rejected date.
                        if (pickerType.equals("Event")) {
                            selectedEndDate = DateUtils.addDays(selectedDate, 6);
                            String dateString = formatDateRange(selectedDate, selectedEndDate);
                            titleView.setText(dateString);
                            submitEventDate(selectedDate);
                        } else if (pickerType.equals("DOB") && !isBeforeNow(selectedDate))
                            return;
                        else {
                            titleView.setText(formatDate(selectedDate));
                            storeDate(selectedDate);
                        }
                    }
                });
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        // Must follow the view lookups above because it writes into titleView.
        updateDisplay();

        return rootView;
    }
}
