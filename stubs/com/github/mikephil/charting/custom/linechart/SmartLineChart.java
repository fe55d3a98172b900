// Stand-in for the custom line chart view: draws axes, filled lines, points and values on a Canvas.
package com.github.mikephil.charting.custom.linechart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class SmartLineChart extends View implements SmartLineDataProvider {
    private final XAxis xAxis = new XAxis();
    private final AxisBase axisLeft = new AxisBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SmartLineData data;
    private String noDataText = "No chart data available.";
    private float noDataTextSize = 36f;
    private final float[] extraOffsets = new float[4];
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private float highlightX = Float.NaN;
    private float phaseY = 1f;
    private float xMin, xMax, yMin, yMax, left, top, right, bottom;

    public SmartLineChart(Context context) {
        super(context);
    }

    public SmartLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setNoDataTextSizeInPx(float size) {
        noDataTextSize = size;
        invalidate();
    }

    /** Offsets in dp around the drawing area: left, top, right, bottom. */
    public void setExtraOffsets(float l, float t, float r, float b) {
        float d = getResources().getDisplayMetrics().density;
        extraOffsets[0] = l * d;
        extraOffsets[1] = t * d;
        extraOffsets[2] = r * d;
        extraOffsets[3] = b * d;
        invalidate();
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setData(SmartLineData data) {
        this.data = data;
        highlightX = Float.NaN;
        invalidate();
    }

    public void clear() {
        setData(null);
    }

    @Override
    public SmartLineData getLineData() {
        return data;
    }

    @Override
    public float getYChartMin() {
        return yMin;
    }

    @Override
    public float getYChartMax() {
        return yMax;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || (!highlightPerTap && !highlightPerDrag)) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP && highlightPerTap) || (action == MotionEvent.ACTION_MOVE && highlightPerDrag)) {
            float x = xMin + (event.getX() - left) / (right - left) * (xMax - xMin);
            float best = Float.NaN;
            for (SmartLineDataSet set : data.getDataSets()) {
                for (SmartLineEntry e : set.getEntries()) {
                    if (Float.isNaN(best) || Math.abs(e.getX() - x) < Math.abs(best - x)) {
                        best = e.getX();
                    }
                }
            }
            highlightX = action == MotionEvent.ACTION_UP && best == highlightX ? Float.NaN : best;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(noDataTextSize);
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f + noDataTextSize / 3f, paint);
            return;
        }
        xMin = xAxis.getMin(data.getXMin());
        xMax = Math.max(xAxis.getMax(data.getXMax()), xMin + 1e-3f);
        yMin = axisLeft.getMin(Math.min(0f, data.getYMin()));
        float step = niceStep((axisLeft.hasMaximum() ? axisLeft.getMax(0) : data.getYMax() * 1.1f) - yMin);
        yMax = axisLeft.hasMaximum() ? axisLeft.getMax(0) : (float) Math.ceil(data.getYMax() * 1.1f / step) * step;
        if (yMax <= yMin) {
            yMax = yMin + step;
        }
        paint.setTextSize(axisLeft.getTextSize());
        float labelW = 0;
        for (float v = (float) Math.ceil(yMin / step) * step; v <= yMax + step / 1000; v += step) {
            labelW = Math.max(labelW, paint.measureText(axisLeft.getFormattedLabel(v)));
        }
        float pad = axisLeft.getTextSize() / 2;
        left = getPaddingLeft() + extraOffsets[0] + labelW + pad;
        right = getWidth() - getPaddingRight() - extraOffsets[2];
        top = getPaddingTop() + extraOffsets[1] + axisLeft.getTextSize() / 2;
        bottom = getHeight() - getPaddingBottom() - extraOffsets[3] - xAxis.getTextSize() - pad;
        paint.setTextSize(xAxis.getTextSize());
        if (xAxis.isCustomCalculateXOffset()) {
            left = Math.max(left, extraOffsets[0] + paint.measureText(xAxis.getFormattedLabel((float) Math.ceil(xMin))) / 2);
            right = Math.min(right, getWidth() - extraOffsets[2] - paint.measureText(xAxis.getFormattedLabel((float) Math.floor(xMax))) / 2);
        }
        drawAxes(canvas, step, pad);
        canvas.save();
        canvas.clipRect(left, 0, getWidth(), bottom);
        for (SmartLineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restore();
    }

    private void drawAxes(Canvas canvas, float step, float pad) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(axisLeft.getTextSize());
        paint.setColor(axisLeft.getTextColor());
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float v = (float) Math.ceil(yMin / step) * step; v <= yMax + step / 1000; v += step) {
            canvas.drawText(axisLeft.getFormattedLabel(v), left - pad, py(v, 1f) + axisLeft.getTextSize() / 3, paint);
        }
        paint.setTextSize(xAxis.getTextSize());
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        float widest = paint.measureText(xAxis.getFormattedLabel((float) Math.floor(xMax))) + pad;
        int every = Math.max(1, (int) Math.ceil(widest / ((right - left) / (xMax - xMin))));
        for (int i = (int) Math.ceil(xMin); i <= xMax; i += every) {
            canvas.drawText(xAxis.getFormattedLabel(i), px(i), bottom + pad + xAxis.getTextSize() * 0.8f, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(axisLeft.getAxisLineWidth());
        paint.setColor(axisLeft.getAxisLineColor());
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setStrokeWidth(xAxis.getAxisLineWidth());
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
    }

    private void drawDataSet(Canvas canvas, SmartLineDataSet set) {
        List<PointF> pts = new ArrayList<>();
        for (SmartLineEntry e : set.getEntries()) {
            pts.add(new PointF(px(e.getX()), py(e.getY(), phaseY)));
        }
        if (pts.isEmpty()) {
            return;
        }
        Path line = linePath(pts, set.getMode(), set.getCubicIntensity());
        if (set.isDrawFilledEnabled() && pts.size() > 1) {
            float fillY = Math.min(bottom, py(set.getFillFormatter().getFillLinePosition(set, this), 1f));
            Path fill = new Path(line);
            fill.lineTo(pts.get(pts.size() - 1).x, fillY);
            fill.lineTo(pts.get(0).x, fillY);
            fill.close();
            if (set.getFillDrawable() != null) {
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds((int) left, (int) top, (int) right, (int) bottom);
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth());
        paint.setColor(set.getColor());
        paint.setPathEffect(set.isDashedLineEnabled() ? set.getDashPathEffect() : null);
        canvas.drawPath(line, paint);
        paint.setPathEffect(null);
        if (!Float.isNaN(highlightX)) {
            paint.setStrokeWidth(set.getLineWidth() / 2);
            canvas.drawLine(px(highlightX), top, px(highlightX), bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.getValueTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < pts.size(); i++) {
            PointF p = pts.get(i);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor(i % set.getCircleColorCount()));
                canvas.drawCircle(p.x, p.y, set.getCircleRadius(), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(p.x, p.y, set.getCircleHoleRadius(), paint);
                }
            }
            paint.setColor(set.getValueTextColor());
            String value = set.getValueFormatter().getFormattedValue(set.getEntries().get(i).getY());
            canvas.drawText(value, p.x, p.y - set.getCircleRadius() - set.getValueTextSize() / 3, paint);
        }
    }

    private Path linePath(List<PointF> pts, LineDataSet.Mode mode, float intensity) {
        Path path = new Path();
        path.moveTo(pts.get(0).x, pts.get(0).y);
        for (int i = 1; i < pts.size(); i++) {
            PointF p = pts.get(i), prev = pts.get(i - 1);
            if (mode == LineDataSet.Mode.STEPPED) {
                path.lineTo(p.x, prev.y);
                path.lineTo(p.x, p.y);
            } else if (mode == LineDataSet.Mode.CUBIC_BEZIER) {
                PointF before = pts.get(Math.max(0, i - 2)), next = pts.get(Math.min(pts.size() - 1, i + 1));
                path.cubicTo(prev.x + (p.x - before.x) * intensity, prev.y + (p.y - before.y) * intensity,
                        p.x - (next.x - prev.x) * intensity, p.y - (next.y - prev.y) * intensity, p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        return path;
    }

    private float px(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float py(float y, float phase) {
        return bottom - (y * phase - yMin) / (yMax - yMin) * (bottom - top);
    }

    private static float niceStep(float range) {
        if (range <= 0) {
            return 1f;
        }
        double raw = range / 5, mag = Math.pow(10, Math.floor(Math.log10(raw))), n = raw / mag;
        return (float) ((n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag);
    }
}
