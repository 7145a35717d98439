/*
 * Builds a DatePickerDialog from the state handed over by setup, which must run before the dialog
 * is shown. Without it, the dialog opens on the current date with no listener and no limit.
 */
package net.synoto.android.render.cell;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

/**
 * The date dialog DatePickerFragment opens. The fragment itself checks the picked date; this
 * dialog only keeps a date of birth from being picked after today.
 */
public class DatePickerDialogFragment extends DialogFragment {
  private Date date = new Date();
  /**
   * Compared case-sensitively, so only the exact text "DOB" sets the limit.
   */
  private String pickerType = "";
  private DatePickerDialog.OnDateSetListener listener;

  /** The date the dialog opens on, the cell's PickerType and who hears the picked date. */
  public void setup(Date date, String pickerType, DatePickerDialog.OnDateSetListener listener) {
    this.date = date;
    this.pickerType = pickerType;
    this.listener = listener;
  }

  /** A date picker on the date; for "DOB" its last date is today. */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes through
    // unchanged.
    DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener,
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    if ("DOB".equals(pickerType)) {
      // The current time caps the picker, so no date after today can be chosen.
      dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }
    return dialog;
  }
}
