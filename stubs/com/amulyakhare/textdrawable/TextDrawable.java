/*
 * Stand-in for the TextDrawable library, which no registry here serves: a rectangle in one colour
 * with a text drawn centred on it, in the text colour and font size set on its builder.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class TextDrawable extends ShapeDrawable {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;

    private TextDrawable(String text, int textColor, int fontSize, int color) {
        super(new RectShape());
        getPaint().setColor(color);
        // No size of its own: an ImageView stretches it over its whole area.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        mText = text;
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(fontSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        float baseline = bounds.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(mText, bounds.exactCenterX(), baseline, mTextPaint);
    }

    public static class Builder {

        /**
         * Left unset, these stay 0 here; the library defaults to white text sized from the bounds.
         */
        private int mTextColor;
        private int mFontSize;

        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder fontSize(int size) {
            mFontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(text, mTextColor, mFontSize, color);
        }
    }
}
