package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the support library's AlertDialog, over android.app.AlertDialog. Its Builder keeps
 * the shrunk names the code calls: b(title), b(view), a(message), c(positive), a(negative),
 * c() to show, and create().
 */
public class AlertDialog extends android.app.AlertDialog {
  protected AlertDialog(Context context) {
    super(context);
  }

  public static class Builder {
    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private View view;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder b(CharSequence title) {
      this.title = title;
      return this;
    }

    public Builder b(View view) {
      this.view = view;
      return this;
    }

    public Builder a(CharSequence message) {
      this.message = message;
      return this;
    }

    public Builder c(CharSequence text, DialogInterface.OnClickListener listener) {
      positiveText = text;
      positiveListener = listener;
      return this;
    }

    public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
      negativeText = text;
      negativeListener = listener;
      return this;
    }

    public AlertDialog create() {
      AlertDialog dialog = new AlertDialog(context);
      if (title != null) {
        dialog.setTitle(title);
      }
      if (message != null) {
        dialog.setMessage(message);
      }
      if (view != null) {
        dialog.setView(view);
      }
      if (positiveText != null) {
        dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
      }
      if (negativeText != null) {
        dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
      }
      return dialog;
    }

    public AlertDialog c() {
      AlertDialog dialog = create();
      dialog.show();
      return dialog;
    }
  }
}
