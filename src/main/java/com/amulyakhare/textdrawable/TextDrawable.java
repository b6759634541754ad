/*
 * Fills a rectangle, rounded rectangle or oval with one solid color and draws a line of text
 * centered over it, with an optional outline in a darker shade of that color. Callers go through a
 * staged builder: builder() yields a ShapeStep, rect() opens size, text color, bold and font-size
 * settings, and roundRect or circle return the step whose build(text, color) hands the whole
 * Builder to the private constructor. The constructor copies the Builder into final fields and
 * prepares the text, border and fill paints once, and draw reuses them on every call. A width,
 * height or font size below zero is resolved against the current bounds at draw time.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A generic TextDrawable which can be customized and use as an image
 * for TextViews or ImageViews.
 */
public class TextDrawable extends ShapeDrawable {

    /**
     * The Text.
     */
    private final String text;

    /**
     * The Text paint.
     */
    private final Paint textPaint;

    /**
     * The Border paint.
     */
    private final Paint borderPaint;

    /**
     * The Shape.
     */
    private final RectShape shape;

    /**
     * The Color.
     */
    private final int color;

    /**
     * The Border width.
     */
    private final int borderWidth;

    /**
     * The Height.
     */
    private final int height;

    /**
     * The Width.
     */
    private final int width;

    /**
     * The Radius.
     */
    private final float radius;

    /**
     * The Font size.
     */
    private final int fontSize;

    /**
     * Instantiates a new text drawable.
     *
     * @param builder the builder
     */
    private TextDrawable(final Builder builder) {
        // The same Builder shape is kept in the shape field, so the outline drawBorder picks by
        // type matches the outline this ShapeDrawable fills.
        super(builder.shape);

        // shape properties
        shape = builder.shape;
        // The Builder default is -1; draw then uses the bounds size, and
        // getIntrinsicWidth/getIntrinsicHeight report -1, which Drawable treats as having no
        // intrinsic size.
        height = builder.height;
        width = builder.width;
        // Only roundRect sets a radius; drawBorder reads it so the outline's corners match the
        // filled shape's corners.
        radius = builder.radius;

        // text and color
        text = (builder.toUpperCase) ? builder.text.toUpperCase() : builder.text;
        color = builder.color;

        // text paint settings
        fontSize = builder.fontSize;
        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.typeface);
        // CENTER alignment makes the x passed to drawText in draw the horizontal middle of the
        // text rather than its left edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(builder.borderWidth);

        // border paint settings
        borderWidth = builder.borderWidth;
        borderPaint = new Paint();
        // The outline is the fill color with each channel scaled by 0.9, so a gray fill of
        // (128,128,128) gets a (115,115,115) border.
        borderPaint.setColor(darkenColor(color));
        // A stroke straddles its path, half inside and half outside, which is why drawBorder
        // insets the rectangle by half the border width.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // drawable paint color
        Paint paint = getPaint();
        paint.setColor(color);
    }

    /**
     * static factory builder to set parameters and return builder.
     *
     * @return the shape step
     */
    public static ShapeStep builder() {
        // The return type exposes only the shape choice, so a shape step always comes before
        // configuration or build.
        return new Builder();
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(final Canvas canvas) {
        // The order sets the layering: the shape fill from super.draw goes first, the border over
        // it, and the text last on top.
        super.draw(canvas);
        Rect r = getBounds();

        // draw border
        if (borderWidth > 0) {
            drawBorder(canvas);
        }

        // Translating to the bounds' top-left makes the text coordinates below relative to the
        // drawable; restoreToCount undoes the translation so the caller's canvas is left as it
        // was.
        int count = canvas.save();
        canvas.translate(r.left, r.top);

        // draw text
        int width = this.width < 0 ? r.width() : this.width;
        int height = this.height < 0 ? r.height() : this.height;
        // With no font size set, text is half the smaller side: bounds of 100 by 60 give a size of
        // 30.
        int fontSize = this.fontSize < 0 ? (Math.min(width, height) / 2) : this.fontSize;
        textPaint.setTextSize(fontSize);
        // ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down to center the glyphs vertically; with height 60, ascent -28 and descent 7, y = 30 +
        // 10.5 = 40.5. width / 2 is integer division.
        canvas.drawText(text, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);

        canvas.restoreToCount(count);
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getOpacity()
     */
    @Override
    public int getOpacity() {
        // Reported as translucent because the areas outside an oval or rounded shape are left
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.ShapeDrawable#getIntrinsicWidth()
     */
    @Override
    public int getIntrinsicWidth() {
        // Returns the configured width, -1 by default, not the width of the current bounds.
        return width;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.ShapeDrawable#getIntrinsicHeight()
     */
    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setAlpha(int)
     */
    @Override
    public void setAlpha(final int alpha) {
        // Only the text paint takes the alpha; the fill and border paints keep theirs.
        textPaint.setAlpha(alpha);
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    @Override
    public void setColorFilter(final ColorFilter cf) {
        // As with setAlpha, the filter reaches the text only, not the fill or border.
        textPaint.setColorFilter(cf);
    }

    /**
     * draw border
     *
     * @param canvas the canvas
     */
    private void drawBorder(final Canvas canvas) {
        // Integer division halves the inset: a border width of 5 insets each side by 2, keeping
        // the stroke within the bounds.
        RectF rect = new RectF(getBounds());
        rect.inset(borderWidth / 2, borderWidth / 2);

        // OvalShape and RoundRectShape both extend RectShape, so they have to be tested before the
        // plain rectangle fallback.
        if (shape instanceof OvalShape) {
            canvas.drawOval(rect, borderPaint);
        } else if (shape instanceof RoundRectShape) {
            // The same radius for x and y as given to the RoundRectShape radii, so the border
            // corners follow the fill.
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        } else {
            canvas.drawRect(rect, borderPaint);
        }
    }

    /**
     * darken the given color to be used for border
     *
     * @param color the color
     * @return the int
     */
    private int darkenColor(final int color) {
        // Color.rgb sets alpha to 255, so the border is opaque even for a translucent fill; each
        // scaled channel is truncated toward zero.
        return Color.rgb((int) (Color.red(color) * 0.9F),
                (int) (Color.green(color) * 0.9F),
                (int) (Color.blue(color) * 0.9F));
    }

    /**
     * Shape step.
     */
    public interface ShapeStep {

        /**
         * Round rect build step.
         *
         * @param radius the radius
         * @return the build step
         */
        BuildStep roundRect(int radius);

        /**
         * Rect config step.
         *
         * @return the config step
         */
        ConfigStep rect();

        /**
         * Circle build step.
         *
         * @return the build step
         */
        BuildStep circle();
    }

    /**
     * The Interface BuildStep.
     */
    public interface BuildStep {

        /**
         * Builds the.
         *
         * @param text  the text
         * @param color the color
         * @return the text drawable
         */
        TextDrawable build(final String text, final int color);
    }

    /**
     * The Interface ConfigStep.
     */
    public interface ConfigStep {

        /**
         * Width config step.
         *
         * @param width the width
         * @return the config step
         */
        ConfigStep width(final int width);

        /**
         * Height config step.
         *
         * @param height the height
         * @return the config step
         */
        ConfigStep height(final int height);

        /**
         * Text color config step.
         *
         * @param color the color
         * @return the config step
         */
        ConfigStep textColor(final int color);

        /**
         * Bold config step.
         *
         * @return the config step
         */
        ConfigStep bold();

        /**
         * Font size config step.
         *
         * @param size the size
         * @return the config step
         */
        ConfigStep fontSize(final int size);

        /**
         * Shape step.
         *
         * @return the shape step
         */
        ShapeStep shapeStep();
    }

    /**
     * The Class Builder.
     */
    public static class Builder implements ConfigStep, ShapeStep, BuildStep {

        /**
         * The Text color.
         */
        public int textColor;
        /**
         * The Radius.
         */
        public float radius;
        /**
         * The text.
         */
        private String text;
        /**
         * The color.
         */
        private int color;
        /**
         * The border width.
         */
        private int borderWidth;
        /**
         * The height.
         */
        private int height;
        /**
         * The width.
         */
        private int width;
        /**
         * The font.
         */
        private Typeface typeface;
        /**
         * The shape.
         */
        private RectShape shape;
        /**
         * The font size.
         */
        private int fontSize;

        /**
         * The bold.
         */
        private boolean bold;

        /**
         * The upper case.
         */
        private boolean toUpperCase;

        /**
         * Instantiates a new builder.
         */
        private Builder() {
            // Defaults used when a step is skipped: empty text, gray fill, white text, no border,
            // a plain rectangle, no bold and no upper-casing.
            text = "";
            color = Color.GRAY;
            textColor = Color.WHITE;
            borderWidth = 0;
            // A value of -1 for width, height and font size means the value is derived from the
            // bounds at draw time.
            width = -1;
            height = -1;
            shape = new RectShape();
            // Applied to the text paint in the constructor; no ConfigStep method changes it.
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            fontSize = -1;
            bold = false;
            toUpperCase = false;
        }

        /**
         * Stored as given; any negative value behaves like the -1 default and also becomes the
         * reported intrinsic width.
         */
        @Override
        public ConfigStep width(final int width) {
            this.width = width;
            return this;
        }

        @Override
        public ConfigStep height(final int height) {
            this.height = height;
            return this;
        }

        @Override
        public ConfigStep textColor(final int color) {
            textColor = color;
            return this;
        }

        /**
         * Turns on fake bold on the text paint, which thickens the strokes of the chosen typeface
         * rather than switching to a bold face.
         */
        @Override
        public ConfigStep bold() {
            bold = true;
            return this;
        }

        /**
         * A size in pixels for Paint.setTextSize; a negative value keeps the automatic
         * half-of-the-smaller-side size.
         */
        @Override
        public ConfigStep fontSize(final int size) {
            this.fontSize = size;
            return this;
        }

        /**
         * Returns this same builder, so settings made so far carry over into the chosen shape.
         */
        @Override
        public ShapeStep shapeStep() {
            return this;
        }

        /**
         * Leaves the shape as it is, so a rectangle comes from the RectShape set in the
         * constructor.
         */
        @Override
        public ConfigStep rect() {
            return this;
        }

        // shape properties

        @Override
        public BuildStep roundRect(final int radius) {
            // radii holds the x and y radius for each of the four corners in turn, hence eight
            // copies of one value.
            this.radius = radius;
            float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            // Null inset and inner radii give a solid rounded rectangle with no hole.
            shape = new RoundRectShape(radii, null, null);
            return this;
        }

        @Override
        public BuildStep circle() {
            // OvalShape fills the ellipse inside the bounds, so the result is a true circle only
            // when the bounds are square.
            shape = new OvalShape();
            return this;
        }

        /**
         * Text and color are set last; the builder keeps every other setting, so calling build
         * again yields a drawable with the same options.
         */
        @Override
        public TextDrawable build(final String text, final int color) {
            this.color = color;
            this.text = text;
            return new TextDrawable(this);
        }

    }


}
