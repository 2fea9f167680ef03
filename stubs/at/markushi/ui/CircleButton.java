/*
 * Stand-in for the CircleButton library, which no registry here serves: an ImageView that fills a
 * circle in the colour given to setColor behind its image.
 */
package at.markushi.ui;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(new ShapeDrawable(new OvalShape()));
    }

    public void setColor(int color) {
        ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        invalidate();
    }
}
