// Stand-in for MPAndroidChart's XAxisRenderer (the library is not available here): draws the x
// axis labels of the shown value window below the content through drawLabel(), which subclasses
// may override.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
    }

    public void renderAxisLabels(Canvas c) {
        // Labels are drawn even when the axis is disabled; MPAndroidChart's renderer returns at
        // once for a disabled axis or one with its labels switched off.
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        float y = mViewPortHandler.getContentRect().bottom + Utils.convertDpToPixel(4f);
        MPPointF anchor = new MPPointF(0.5f, 0f);
        for (float value : mXAxis.getLabelValues(mTrans.getXMin(), mTrans.getXMax())) {
            float[] pt = {value, 0f};
            mTrans.pointValuesToPixel(pt);
            drawLabel(c, mXAxis.getFormattedValue(value), pt[0], y, anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor,
                             float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
