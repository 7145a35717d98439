package com.google.android.material.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the material library's Snackbar: a bar with a text and one action button, shown
 * by show() at the bottom of the screen's content view (or of the nearest FrameLayout above the
 * given view when it has no content view). Tapping the action runs its listener and removes the
 * bar; the bar stays until then, whatever the duration.
 */
public class Snackbar {

  public static final int LENGTH_INDEFINITE = -2;

  private final ViewGroup parent;
  private final LinearLayout bar;
  private final TextView message;

  private Snackbar(ViewGroup parent, CharSequence text) {
    this.parent = parent;
    Context context = parent.getContext();
    bar = new LinearLayout(context);
    bar.setOrientation(LinearLayout.HORIZONTAL);
    bar.setGravity(Gravity.CENTER_VERTICAL);
    bar.setBackgroundColor(0xFF323232);
    message = new TextView(context);
    message.setText(text);
    message.setTextColor(Color.WHITE);
    bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
  }

  public static Snackbar make(View view, CharSequence text, int duration) {
    return new Snackbar(findParent(view), text);
  }

  public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
    Button action = new Button(bar.getContext());
    action.setText(text);
    action.setOnClickListener(v -> {
      if (listener != null) {
        listener.onClick(v);
      }
      parent.removeView(bar);
    });
    bar.addView(action);
    return this;
  }

  public void show() {
    if (bar.getParent() == null) {
      parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
  }

  /** The content view above the view, else the nearest FrameLayout, else the topmost group. */
  private static ViewGroup findParent(View view) {
    // The material library stops at the first CoordinatorLayout it meets and throws when it finds
    // no suitable parent; this stub never looks for a CoordinatorLayout and falls back to the
    // topmost group.
    ViewGroup nearestFrame = null;
    ViewGroup top = view instanceof ViewGroup ? (ViewGroup) view : null;
    View current = view;
    while (current != null) {
      if (current instanceof ViewGroup) {
        top = (ViewGroup) current;
        if (current.getId() == android.R.id.content) {
          return top;
        }
        if (nearestFrame == null && current instanceof FrameLayout) {
          nearestFrame = top;
        }
      }
      ViewParent next = current.getParent();
      current = next instanceof View ? (View) next : null;
    }
    return nearestFrame != null ? nearestFrame : top;
  }
}
