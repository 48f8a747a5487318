/*
 * A DigitalClock that shows the time in the bundled bold font; both constructors call setType
 * after the superclass constructor has set the view up.
 */
package com.obralix.screenlock.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.DigitalClock;

@SuppressWarnings("deprecation")
public class CustomDigitalClock extends DigitalClock {
  public CustomDigitalClock(Context context) {
    super(context);
    setType(context);
  }

  public CustomDigitalClock(Context context, AttributeSet attrs) {
    super(context, attrs);

    setType(context);
  }

  private void setType(Context context) {
    Typeface face=Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
    setTypeface(face);
  }
}
