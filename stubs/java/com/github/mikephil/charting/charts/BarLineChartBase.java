// Stand-in for MPAndroidChart's BarLineChartBase (the library is not available here): the view
// shared by LineChart and BarChart. It keeps what is set and draws plainly in onDraw: grid, axis
// lines, the data (by the subclass), axis labels through the axes' formatters, and the marker at a
// tapped value. The shown x window is the whole x axis, narrowed by setVisibleXRangeMaximum and
// started at the x given to moveViewTo; fitScreen shows the whole axis again.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    /** Value texts are drawn only for sets with at most this many entries. */
    private static final int MAX_VALUES_DRAWN = 100;

    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Transformer mTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    private MarkerView mMarker;
    private boolean mDrawMarkers = true;
    private float mExtraBottomOffset;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mViewLeftX = Float.NaN;
    private Highlight mHighlight;
    private Entry mHighlightedEntry;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the visible data sets inside the content rectangle. */
    protected abstract void drawData(Canvas c);

    /** Room added on both sides of the data's x bounds. */
    protected float getXPadding() {
        return 0f;
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        mHighlightedEntry = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * The argument is ignored here and both axes share one transformer; MPAndroidChart keeps
     * separate transformers for the left and right axes.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    public void setExtraBottomOffset(float offsetDp) {
        mExtraBottomOffset = offsetDp;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    /**
     * This gives one highlight or null; MPAndroidChart's getHighlighted returns an array of
     * highlights.
     */
    public Highlight getHighlighted() {
        return mHighlight;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** The width of the shown x window in values. */
    public float getVisibleXRange() {
        calculateAxes();
        return Math.min(mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum(), mVisibleXRangeMaximum);
    }

    /** Starts the shown x window at xValue (as far as the axis allows). */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        mViewLeftX = xValue;
        invalidate();
    }

    public void fitScreen() {
        mVisibleXRangeMaximum = Float.MAX_VALUE;
        mViewLeftX = Float.NaN;
        invalidate();
    }

    private void calculateAxes() {
        if (mData == null) {
            return;
        }
        float pad = getXPadding();
        mXAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad);
        float yMin = mData.getYMin();
        float yMax = mData.getYMax();
        mAxisLeft.calculate(yMin, yMax + (yMax - yMin) * 0.1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float range = getVisibleXRange();
        float axisMin = mXAxis.getAxisMinimum();
        float left = Float.isNaN(mViewLeftX) ? axisMin : mViewLeftX;
        left = Math.max(axisMin, Math.min(left, mXAxis.getAxisMaximum() - range));
        float yMin = mAxisLeft.getAxisMinimum();
        float yMax = mAxisLeft.getAxisMaximum();
        float[] yLabels = mAxisLeft.getLabelValues(yMin, yMax);

        mPaint.setTextSize(mAxisLeft.getTextSize());
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float gap = Utils.convertDpToPixel(4f);
        float labelWidth = 0f;
        for (float v : yLabels) {
            labelWidth = Math.max(labelWidth, mPaint.measureText(mAxisLeft.getFormattedValue(v)));
        }
        // room for half of the last x label, which is centred on the right edge
        mPaint.setTextSize(mXAxis.getTextSize());
        float lastXLabelHalf = mXAxis.isEnabled() ? mPaint.measureText(mXAxis.getFormattedValue(left + range)) / 2 : 0f;
        mPaint.setTextSize(mAxisLeft.getTextSize());
        RectF content = mViewPortHandler.getContentRect();
        content.set(gap * 2 + (mAxisLeft.isEnabled() ? labelWidth + gap : 0f),
                gap * 2 + lineHeight / 2,
                getWidth() - Math.max(gap * 2 + (mAxisRight.isEnabled() ? labelWidth + gap : 0f), lastXLabelHalf + gap),
                getHeight() - gap * 2 - (mXAxis.isEnabled() ? lineHeight + gap : 0f)
                        - Utils.convertDpToPixel(mExtraBottomOffset));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        mTransformer.prepareMatrixValuePx(left, range, yMax - yMin, yMin);

        // grid lines
        mPaint.setStyle(Paint.Style.STROKE);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getGridLineWidth()));
            for (float v : mXAxis.getLabelValues(left, left + range)) {
                float x = toPixel(v, yMin)[0];
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            mPaint.setColor(mAxisLeft.getGridColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(mAxisLeft.getGridLineWidth()));
            for (float v : yLabels) {
                float y = toPixel(left, v)[1];
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            }
        }
        // axis lines
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getAxisLineWidth()));
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
        }
        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(mAxisLeft.getAxisLineWidth()));
            canvas.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
        }
        if (mAxisRight.isEnabled()) {
            mPaint.setColor(mAxisRight.getAxisLineColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(mAxisRight.getAxisLineWidth()));
            canvas.drawLine(content.right, content.top, content.right, content.bottom, mPaint);
        }

        int saveId = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(saveId);

        // labels
        if (mXAxis.isEnabled()) {
            mXAxisRenderer.renderAxisLabels(canvas);
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (float v : yLabels) {
            float y = toPixel(left, v)[1] - (fm.ascent + fm.descent) / 2;
            if (mAxisLeft.isEnabled()) {
                mPaint.setColor(mAxisLeft.getTextColor());
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mAxisLeft.getFormattedValue(v), content.left - gap, y, mPaint);
            }
            // The right axis shows labels at the left axis's values and positions; MPAndroidChart
            // calculates the right axis's own range.
            if (mAxisRight.isEnabled()) {
                mPaint.setColor(mAxisRight.getTextColor());
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(mAxisRight.getFormattedValue(v), content.right + gap, y, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);

        if (mDrawMarkers && mMarker != null && mHighlightedEntry != null) {
            float[] pt = toPixel(mHighlightedEntry.getX(), mHighlightedEntry.getY());
            mMarker.refreshContent(mHighlightedEntry, mHighlight);
            mMarker.draw(canvas, pt[0], pt[1]);
        }
    }

    protected float[] toPixel(float x, float y) {
        float[] pt = {x, y};
        mTransformer.pointValuesToPixel(pt);
        return pt;
    }

    /** Draws each entry's y value above its point (pts holds the points' pixels). */
    protected void drawValues(Canvas c, DataSet<? extends Entry> set, float[] pts) {
        if (set.getEntryCount() > MAX_VALUES_DRAWN) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        for (int i = 0; i < set.getEntryCount(); i++) {
            int color = set.getValueTextColor(i);
            if (Color.alpha(color) == 0) {
                continue;
            }
            float v = set.getEntryForIndex(i).getY();
            String text = v == (int) v ? String.valueOf((int) v) : String.format(Locale.ENGLISH, "%.1f", v);
            mPaint.setColor(color);
            c.drawText(text, pts[2 * i], pts[2 * i + 1] - Utils.convertDpToPixel(4f), mPaint);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** A tap highlights the nearest entry (by x) of the shown, highlightable sets. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void highlightNearest(float touchX) {
        mHighlight = null;
        mHighlightedEntry = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isVisible() || !set.isHighlightEnabled()) {
                continue;
            }
            for (Entry e : set.getValues()) {
                float distance = Math.abs(toPixel(e.getX(), e.getY())[0] - touchX);
                if (distance < best) {
                    best = distance;
                    mHighlightedEntry = e;
                    mHighlight = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        invalidate();
    }
}
