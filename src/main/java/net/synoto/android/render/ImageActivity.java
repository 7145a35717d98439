/*
 * Reads the photo and width from the launching Intent and sizes the image view to that width, with
 * the height scaled to keep the photo's proportions. It finishes on a tap or when there is nothing
 * to show.
 */
package net.synoto.android.render;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stagecoach.oxfordtube.R;

/**
 * Shows a flash pass's photo ID zoomed. The extras come from FlashPassFragment: the photo
 * ("bitmap"), the width to show it at ("activity-width-px", a float; the screen's width when
 * absent) and its description for accessibility ("StyleAccessibilityLabel"). A photo wider or
 * taller than the screen scrolls; a tap closes it.
 */
public class ImageActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.image_activity_layout);
    Intent intent = getIntent();
    Bitmap photo = intent.getParcelableExtra("bitmap");
    // A missing or zero-width photo closes the screen at once; the width check also keeps the
    // height calculation below from dividing by zero.
    if (photo == null || photo.getWidth() == 0) {
      finish();
      return;
    }
    // The float extra is rounded to whole pixels.
    int width = Math.round(intent.getFloatExtra("activity-width-px",
        getResources().getDisplayMetrics().widthPixels));
    ImageView view = findViewById(R.id.zoomed_photo);
    // For example, at 1080 px wide, a 400 × 300 photo gets 1080 × 300 / 400 = 810 px of height.
    view.setLayoutParams(new FrameLayout.LayoutParams(width,
        Math.round((float) width * photo.getHeight() / photo.getWidth())));
    view.setImageBitmap(photo);
    // A missing label leaves the description null.
    view.setContentDescription(intent.getStringExtra("StyleAccessibilityLabel"));
    view.setOnClickListener(v -> finish());
  }
}
