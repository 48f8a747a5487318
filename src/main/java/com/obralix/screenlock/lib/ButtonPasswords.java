/*
 * A Button that draws its text in the bundled bold font; all three constructors end by calling
 * setType, so buttons built in code and buttons inflated from XML look the same.
 */
package com.obralix.screenlock.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressWarnings("deprecation")
public class ButtonPasswords extends Button {
  public ButtonPasswords(Context context) {
    super(context);
    setType(context);
  }

  public ButtonPasswords(Context context, AttributeSet attrs) {
    super(context, attrs);

    setType(context);
  }

  public ButtonPasswords(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setType(context);
  }

  /**
   * Reads the font file from the app's assets again on every call.
   */
  private void setType(Context context) {
    Typeface face=Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
    setTypeface(face);
  }
}
