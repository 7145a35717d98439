package androidx.appcompat.app;

import android.app.Activity;
import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the compatibility library's AppCompatActivity; it is the framework Activity, and
 * the support action bar is the framework action bar (the activity's theme has none of its own).
 */
public class AppCompatActivity extends Activity {

  public void setSupportActionBar(Toolbar toolbar) {
    // The toolbar becomes the framework action bar, not one managed through AppCompat's delegate
    // as in the library.
    setActionBar(toolbar);
  }
}
