/*
 * Draws a translucent black wash over the canvas and centres one line of white, anti-aliased 18 sp
 * text in the bounds. Alpha and colour filter act on the text paint only.
 */
package com.brilavan.pay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The login-loading picture: a dimmed layer with the text in its middle.
 */
public class LodingDrawable extends Drawable {
    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LodingDrawable(Activity activity, String text) {
        mText = text;
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // applyDimension turns 18 sp into pixels with the activity's display metrics, so the text
        // follows the user's font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                activity.getResources().getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // 0x99000000 is black at alpha 0x99, which is 153 of 255. drawColor fills the whole clip
        // and does not use mPaint.
        canvas.drawColor(0x99000000);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their half-sum lowers the
        // baseline to centre the glyphs. For example, ascent -14 and descent 4 move it down by 5
        // px.
        canvas.drawText(mText, bounds.exactCenterX(), bounds.exactCenterY() - (fm.ascent + fm.descent) / 2, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the wash is partly see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
