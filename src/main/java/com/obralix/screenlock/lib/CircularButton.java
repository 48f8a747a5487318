/*
 * Replaces a button's normal background with a circle filled in the colour from the buttonColor
 * attribute, grey when that is absent. The circle is painted first and the button's own text is
 * drawn over it; setButtonColor can change the fill later.
 */
package com.obralix.screenlock.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.allevo.apps.lockscreenzip.R;

/**
 * A button drawn as a filled circle in its button colour, with its text on top.
 */
public class CircularButton extends Button {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drops the default background so no button shape shows around or under the circle.
        setBackground(null);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularButton);
        // The TypedArray is recycled straight after its one value is read, as the framework
        // requires.
        setButtonColor(a.getColor(R.styleable.CircularButton_buttonColor, Color.GRAY));
        a.recycle();
    }

    public void setButtonColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is inscribed in the view: a 120x80 button gets a circle centred at (60,40)
        // with radius 40. super.onDraw comes second so the text stays on top.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
        super.onDraw(canvas);
    }
}
