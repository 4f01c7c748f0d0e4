/*
 * Full-view overlay that dims everything except a clear circle at xDG, yDG with the given radius,
 * all starting at 50. getX, getY, setX and setY are overridden to read and move the circle centre
 * rather than the view's own position. None of the setters invalidate, so changes appear only on
 * the next draw.
 */
package helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class FocusDGView extends View {
    private float xDG=50;
    private float yDG=50;
    private float radius=50;
    private Path mDGPath = new Path();
    private Paint mTransparentDGPaint;
    private Paint mSemiBlackDGPaint;

    public FocusDGView(Context context) {
        super(context);
        initPaints();
    }

    public FocusDGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FocusDGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        mTransparentDGPaint = new Paint();
        mTransparentDGPaint.setColor(Color.TRANSPARENT);
        mTransparentDGPaint.setStrokeWidth(10);

        mSemiBlackDGPaint = new Paint();
        mSemiBlackDGPaint.setColor(Color.TRANSPARENT);
        mSemiBlackDGPaint.setStrokeWidth(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDGPath.reset();
        mDGPath.addCircle(xDG,yDG,radius, Path.Direction.CW);
        // The inverse even-odd fill makes the path cover everything outside the circle, and
        // clipping to it confines the dark fill to that area. Both paints are transparent, so
        // drawPath itself leaves nothing visible.
        mDGPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(mDGPath, mSemiBlackDGPaint);
        canvas.clipPath(mDGPath);
        canvas.drawColor(Color.parseColor("#A6000000"));
    }


    public void setTransparentCircleParams(float x, float y, float radius) {
        xDG =x;
        yDG = y;
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public float getX() {
        return xDG;
    }

    @Override
    public float getY() {
        return yDG;
    }

    @Override
    public void setX(float x) {
        this.xDG = x;
    }

    @Override
    public void setY(float y) {
        this.yDG = y;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

}
