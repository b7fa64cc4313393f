/*
 * Draws a filled shape with an optional darker border inset inside its bounds and a text label
 * centered on top. Callers get a Builder only through newBuilder, typed as ShapeFactory. Its
 * create call sets a rounded-rectangle shape, the fill color and the text, then passes the Builder
 * to the private constructor. The constructor copies the builder's values into final fields and
 * sets up the text and border paints. draw then paints in order: fill, border, then text.
 */
package app.example;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public final class TextShapeDrawable extends ShapeDrawable {
    /**
     * Stroke width of the border in pixels; zero or less skips the border in draw.
     */
    private final int borderWidth;
    private final Paint borderPaint;
    private final RectShape shape;
    /**
     * A negative value makes draw use the bounds' height, and it is also what getIntrinsicHeight
     * reports.
     */
    private final int height;
    private final int width;
    /**
     * A negative size makes draw pick half the shorter side of the text area.
     */
    private final int textSize;
    /**
     * Corner radius for the border only; the fill takes its corners from the shape's own radii.
     */
    private final float radius;
    private final Paint textPaint;
    private final String text;
    private final int color;

    public static final class Builder implements ShapeFactory {
        public float radius;
        int height = -1;
        String text = "";
        int color = -7829368;
        int textSize = -1;
        public int textColor = -1;
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        int borderWidth = 0;
        boolean bold = false;
        int width = -1;
        RectShape shape = new RectShape();
        boolean allCaps = false;

        private Builder() {
        }

        @Override
        public TextShapeDrawable create(String text, int color, int height) {
            // The same 350 fills all eight radii below (an x and a y for each corner), so the
            // border's round rect follows the fill's outline.
            this.radius = 350;
            this.shape = new RoundRectShape(new float[]{350, 350, 350, 350, 350, 350, 350, 350}, null, null);
            this.color = color;
            this.text = text;
            return new TextShapeDrawable(this);
        }
    }


    public interface ShapeFactory {
        TextShapeDrawable create(String text, int color, int height);
    }

    private TextShapeDrawable(Builder builder) {
        super(builder.shape);
        this.shape = builder.shape;
        this.height = builder.height;
        this.width = builder.width;
        this.radius = builder.radius;
        // Upper-casing happens once here, using the default locale.
        this.text = builder.allCaps ? builder.text.toUpperCase() : builder.text;
        this.color = builder.color;
        this.textSize = builder.textSize;
        this.textPaint = new Paint();
        this.textPaint.setColor(builder.textColor);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFakeBoldText(builder.bold);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTypeface(builder.typeface);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setStrokeWidth((float) builder.borderWidth);
        this.borderWidth = builder.borderWidth;
        this.borderPaint = new Paint();
        // Border is the fill color darkened to 90%
        this.borderPaint.setColor(Color.rgb((int) (((float) Color.red(this.color)) * 0.9f), (int) (((float) Color.green(this.color)) * 0.9f), (int) (((float) Color.blue(this.color)) * 0.9f)));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth((float) this.borderWidth);
        // super.draw fills the shape with this paint.
        getPaint().setColor(this.color);
    }

    public static ShapeFactory newBuilder() {
        return new Builder();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    @Override
    public void draw(Canvas canvas) {
        int width;
        int height;
        // The fill goes first so the border and text paint over it.
        super.draw(canvas);
        Rect r = getBounds();
        if (this.borderWidth > 0) {
            RectF rect = new RectF(getBounds());
            // A stroke is centered on its path, so insetting by half the width keeps it inside the
            // bounds; integer division makes a width of 5 inset by 2.
            rect.inset((float) (this.borderWidth / 2), (float) (this.borderWidth / 2));
            if (this.shape instanceof OvalShape) {
                canvas.drawOval(rect, this.borderPaint);
            } else if (this.shape instanceof RoundRectShape) {
                canvas.drawRoundRect(rect, this.radius, this.radius, this.borderPaint);
            } else {
                canvas.drawRect(rect, this.borderPaint);
            }
        }
        // Saving here lets restoreToCount undo the translate, so later drawing on this canvas is
        // not shifted.
        int count = canvas.save();
        canvas.translate((float) r.left, (float) r.top);
        if (this.width < 0) {
            width = r.width();
        } else {
            width = this.width;
        }
        if (this.height < 0) {
            height = r.height();
        } else {
            height = this.height;
        }
        // With 200 × 100 bounds and no set size, the font size is min(200, 100) / 2 = 50.
        int fontSize = this.textSize < 0 ? Math.min(width, height) / 2 : this.textSize;
        this.textPaint.setTextSize((float) fontSize);
        // ascent is negative, so with ascent -40 and descent 10 the baseline drops (−40 + 10) / 2
        // = −15 below the middle: 50 + 15 = 65 for a height of 100. This centers the glyphs
        // vertically, and Align.CENTER centers them horizontally on width / 2.
        canvas.drawText(this.text, (float) (width / 2), ((float) (height / 2)) - ((this.textPaint.descent() + this.textPaint.ascent()) / 2.0f), this.textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the text takes this alpha; the fill and border paints keep theirs.
        this.textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // As with alpha, the filter reaches the text paint only.
        this.textPaint.setColorFilter(cf);
    }
}
