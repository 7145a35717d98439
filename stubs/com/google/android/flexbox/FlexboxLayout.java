package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the flexbox library's FlexboxLayout, reduced to what the cells use: children are
 * placed left to right in rows, and a child that does not fit the rest of the row starts the next
 * one. Children are measured from their own layout params (a MATCH_PARENT width takes a whole
 * row) and are top-aligned in their row.
 */
public class FlexboxLayout extends ViewGroup {

  public FlexboxLayout(Context context) {
    super(context);
  }

  public FlexboxLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        ? Integer.MAX_VALUE
        : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    int rowWidth = 0;
    int rowHeight = 0;
    int widest = 0;
    int height = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
      LayoutParams lp = (LayoutParams) child.getLayoutParams();
      int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
      // Rows always wrap here. The library wraps only when flexWrap is set, and by default it is
      // not.
      if (rowWidth > 0 && rowWidth + w > available) {
        height += rowHeight;
        rowWidth = 0;
        rowHeight = 0;
      }
      rowWidth += w;
      rowHeight = Math.max(rowHeight, h);
      widest = Math.max(widest, rowWidth);
    }
    height += rowHeight;
    setMeasuredDimension(
        resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
        resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int available = r - l - getPaddingLeft() - getPaddingRight();
    int x = 0;
    int y = getPaddingTop();
    int rowHeight = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      LayoutParams lp = (LayoutParams) child.getLayoutParams();
      int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
      if (x > 0 && x + w > available) {
        y += rowHeight;
        x = 0;
        rowHeight = 0;
      }
      int left = getPaddingLeft() + x + lp.leftMargin;
      // Children keep their measured height. Under the library's default alignItems of stretch,
      // they would grow to the row's height.
      int top = y + lp.topMargin;
      child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
      x += w;
      rowHeight = Math.max(rowHeight, h);
    }
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new LayoutParams(p);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p instanceof LayoutParams;
  }

  /** A child's size and margins in a FlexboxLayout. */
  public static class LayoutParams extends ViewGroup.MarginLayoutParams {

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    /**
     * Only size and margins are read from XML. The library also reads its flex item attributes,
     * such as layout_flexGrow and layout_order.
     */
    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
      if (source instanceof ViewGroup.MarginLayoutParams) {
        ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) source;
        setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
      }
    }
  }
}
