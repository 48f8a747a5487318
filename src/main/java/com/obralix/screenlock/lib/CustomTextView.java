/*
 * A TextView that draws its text in the bundled bold font; both the code constructor and the
 * XML-inflation constructor call setType once the superclass constructor returns.
 */
package com.obralix.screenlock.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class CustomTextView extends TextView {
  public CustomTextView(Context context) {
    super(context);
    setType(context);
  }

  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setType(context);
  }

  private void setType(Context context) {
    Typeface face=Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
    setTypeface(face);
  }
}
