/*
 * Draws a rounded rectangle behind a fixed character range, one line at a time. The text layout
 * calls drawBackground for each line, and the span paints only the part of its range on that line,
 * using the TextView's own Layout for positions.
 */
package com.bravolor.mainmodel.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

/**
 * Paints a rounded label behind the characters from start to end of a TextView's text, such as
 * the "new" mark after a category's name.
 */
public class LabelBackgroundSpan implements LineBackgroundSpan {

    private final TextView textView;
    private final int start;
    private final int end;
    private final int color;

    public LabelBackgroundSpan(TextView textView, int start, int end, int color) {
        this.textView = textView;
        this.start = start;
        this.end = end;
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int lineStart, int lineEnd, int lineNumber) {
        Layout layout = textView.getLayout();
        if (layout == null || end <= lineStart || start >= lineEnd) return;
        float from = layout.getPrimaryHorizontal(Math.max(start, lineStart));
        // When the range runs to or past the line's end, the label stretches to the line's right
        // edge instead of a character position. A label wrapped over two lines therefore covers
        // the end of the first.
        float to = Math.min(end, lineEnd) == lineEnd ? layout.getLineRight(lineNumber) : layout.getPrimaryHorizontal(end);
        int previous = paint.getColor();
        paint.setColor(color);
        // The corner radius is a quarter of the line height, so a 40 px line gives 10 px corners.
        float radius = (bottom - top) / 4f;
        canvas.drawRoundRect(new RectF(from, top, to, bottom), radius, radius, paint);
        // The paint is shared with the text drawing, so its colour is restored afterwards.
        paint.setColor(previous);
    }
}
