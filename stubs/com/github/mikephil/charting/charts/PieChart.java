/*
 * Stand-in for MPAndroidChart's PieChart, which the registries don't serve: a view that draws its
 * PieData's entries as slices of a pie with a hole, the centre text in the hole and each value on
 * its slice. Only the members the result pages call.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final float density;
    private PieData data;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private boolean drawEntryLabels = true;
    private float phase = 1f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) { this.data = data; }

    public PieData getData() { return data; }

    public void setCenterText(CharSequence text) { centerText = text; }

    public CharSequence getCenterText() { return centerText; }

    /** In dp. */
    public void setCenterTextSize(float size) { centerTextSize = size; }

    public void setDrawEntryLabels(boolean draw) { drawEntryLabels = draw; }

    public Description getDescription() { return description; }

    /** Sweeps the slices in over the longer of the two durations (ms). */
    public void animateXY(int durationX, int durationY) {
        // MPAndroidChart animates the two axes separately, each over its own duration; here one
        // animation runs for the longer duration and scales only the slice sweeps.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing at all, while MPAndroidChart writes its no-data
        // text in the view.
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry e : set.getEntries()) total += e.getValue();
        float radius = Math.min(getWidth(), getHeight()) / 2f - set.getSelectionShift() * density;
        if (total <= 0 || radius <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        float angle = 270f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry e = set.getEntries().get(i);
            float sweep = 360f * e.getValue() / total * phase;
            paint.setColor(set.getColors().isEmpty() ? Color.GRAY : set.getColors().get(i % set.getColors().size()));
            canvas.drawArc(oval, angle + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, paint);
            if (e.getValue() > 0) {
                double middle = Math.toRadians(angle + sweep / 2);
                float x = cx + (float) Math.cos(middle) * radius * 0.75f, y = cy + (float) Math.sin(middle) * radius * 0.75f;
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * density);
                String text = data.getValueFormatter() == null ? String.valueOf(e.getValue()) : data.getValueFormatter().getFormattedValue(e.getValue());
                canvas.drawText(text, x, y, paint);
                if (drawEntryLabels && e.getLabel() != null) canvas.drawText(e.getLabel(), x, y + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(centerTextSize * density);
        // The text is drawn as one line, so line breaks in it are not honoured, unlike
        // MPAndroidChart, which lays out the centre text over several lines.
        canvas.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3, paint);
    }
}
