/*
 * Shrinks its one-line text in onMeasure so it fits the width it is offered. maxTextSize holds the
 * size the caller asked for and is updated by every setTextSize. fit works down from that size and
 * applies the result through the superclass, so the requested size is not overwritten. Each
 * measure therefore starts again from the full size, and text that becomes shorter grows back.
 */
package net.synoto.android.render;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView whose text shrinks until it fits the view's width (the FitWidth font size).
 * The size it is given, in XML or by setTextSize, is the largest it shows; it never goes below
 * 6 sp.
 */
public class AutoResizeTextView extends TextView {
  /**
   * The requested size in pixels, the ceiling for fit.
   */
  private float maxTextSize;
  /**
   * 6 sp converted to pixels for this screen, the floor for fit.
   */
  private float minTextSize;

  public AutoResizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AutoResizeTextView(Context context) {
    super(context);
    init();
  }

  private void init() {
    maxTextSize = getTextSize();
    minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
        getResources().getDisplayMetrics());
    // One line, so the text's width alone decides whether it fits.
    setMaxLines(1);
  }

  @Override
  public void setTextSize(int unit, float size) {
    // TextView's setTextSize(float) passes through this overload with sp, so both overloads update
    // maxTextSize.
    super.setTextSize(unit, size);
    maxTextSize = getTextSize();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // An UNSPECIFIED width gives fit no bound, so the size is left as it is.
    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      fit(MeasureSpec.getSize(widthMeasureSpec));
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /** Sets the largest text size, up to the given one, at which the text fits the width. */
  private void fit(int width) {
    int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
    String text = getText().toString();
    // Returns without change when there is no room, no text or no size.
    if (available <= 0 || text.isEmpty() || maxTextSize <= 0) {
      return;
    }
    TextPaint paint = new TextPaint(getPaint());
    float size = maxTextSize;
    paint.setTextSize(size);
    float textWidth = paint.measureText(text);
    if (textWidth > available) {
      // Text width grows with the size, so scale once, then step down for rounding.
      size = Math.max(minTextSize, size * available / textWidth);
      paint.setTextSize(size);
      while (size > minTextSize && paint.measureText(text) > available) {
        size = Math.max(minTextSize, size - 1);
        paint.setTextSize(size);
      }
    }
    // Only a changed size is set, and through super so maxTextSize keeps the requested value.
    if (size != getTextSize()) {
      super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
  }
}
