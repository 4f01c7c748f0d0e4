/*
 * Image view that draws its drawable rotated about the view centre by the last angle, in degrees,
 * given to updateDGDirection, stretching the drawable to fill the view.
 */
package helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CompassDGView extends AppCompatImageView {

    private Drawable compassDG = null;

    private float mDirectionDG = 0f;

    public CompassDGView(Context context) {
        super(context);
    }

    public CompassDGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassDGView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        compassDG=getDrawable();

        compassDG.setBounds(0, 0, getWidth(), getHeight());
        // rotate
        canvas.save();
        // save and restore keep the rotation from affecting later drawing on the canvas. The
        // drawable is re-read on every draw, so a newly set image is picked up.
        canvas.rotate(mDirectionDG, getWidth()/2, getHeight()/2);
        compassDG.draw(canvas);
        canvas.restore();
    }

    public void updateDGDirection(float direction) {
        // Storing the angle and invalidating schedules onDraw, which reads it.
        mDirectionDG = direction;

        // call to onDraw()
        invalidate();
    }

}
