/*
 * This Toolbar extends the framework Toolbar, unlike androidx's Toolbar, which is its own
 * ViewGroup.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the compatibility library's Toolbar; it is the framework android.widget.Toolbar,
 * and can be inflated from XML.
 */
public class Toolbar extends android.widget.Toolbar {

  public Toolbar(Context context) {
    super(context);
  }

  public Toolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
