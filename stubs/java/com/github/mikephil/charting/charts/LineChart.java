// Stand-in for MPAndroidChart's LineChart (the library is not available here): draws each shown
// set as a line through its entries, with circles, an optional fill and value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas c) {
        RectF content = mViewPortHandler.getContentRect();
        for (LineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (!set.isVisible() || count == 0) {
                continue;
            }
            float[] pts = new float[count * 2];
            for (int i = 0; i < count; i++) {
                pts[2 * i] = set.getEntryForIndex(i).getX();
                pts[2 * i + 1] = set.getEntryForIndex(i).getY();
            }
            mTransformer.pointValuesToPixel(pts);
            Path line = new Path();
            line.moveTo(pts[0], pts[1]);
            for (int i = 1; i < count; i++) {
                line.lineTo(pts[2 * i], pts[2 * i + 1]);
            }
            // Fills down to the bottom of the content area and, without a drawable, uses the line
            // colour at alpha 0x55; MPAndroidChart fills to its fill formatter's line and uses the
            // set's own fill colour and fill alpha.
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(pts[2 * count - 2], content.bottom);
                fill.lineTo(pts[0], content.bottom);
                fill.close();
                int saveId = c.save();
                c.clipPath(fill);
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    drawable.draw(c);
                } else {
                    c.drawColor((set.getColor() & 0x00FFFFFF) | 0x55000000);
                }
                c.restoreToCount(saveId);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            c.drawPath(line, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            float holeRadius = Utils.convertDpToPixel(set.getCircleHoleRadius());
            // Circles appear whenever the radius is positive; the library also has a switch that
            // turns circles off.
            for (int i = 0; i < count && radius > 0; i++) {
                mPaint.setColor(set.getCircleColor());
                c.drawCircle(pts[2 * i], pts[2 * i + 1], radius, mPaint);
                if (holeRadius > 0 && holeRadius < radius) {
                    mPaint.setColor(set.getCircleHoleColor());
                    c.drawCircle(pts[2 * i], pts[2 * i + 1], holeRadius, mPaint);
                }
            }
            drawValues(c, set, pts);
        }
    }
}
