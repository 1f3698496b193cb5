/*
 * Stand-in for LabelView's LabelImageView (no version of com.lid.lib is served): an ImageView that,
 * when its label is visual, draws a coloured band with a word across its top-left corner.
 */
package com.lid.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LabelImageView extends ImageView {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean labelVisual;
    private String labelText = "";
    private int labelDistance;

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabelVisual(boolean visual) {
        labelVisual = visual;
        invalidate();
    }

    public void setLabelText(String text) {
        labelText = text;
        invalidate();
    }

    public void setLabelBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setLabelTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setLabelTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setLabelDistance(int distance) {
        labelDistance = distance;
        invalidate();
    }

    /**
     * The band lies labelDistance from the corner and is twice the text size thick; the lines
     * x + y = c bound it, so a perpendicular distance d gives c = d * sqrt(2).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!labelVisual) {
            return;
        }
        float root2 = (float) Math.sqrt(2);
        float inner = labelDistance * root2;
        float outer = (labelDistance + textPaint.getTextSize() * 2) * root2;
        Path band = new Path();
        band.moveTo(inner, 0);
        band.lineTo(outer, 0);
        band.lineTo(0, outer);
        band.lineTo(0, inner);
        band.close();
        canvas.drawPath(band, backgroundPaint);

        float center = (inner + outer) / 4;
        canvas.save();
        canvas.rotate(-45, center, center);
        canvas.drawText(labelText, center, center - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.restore();
    }
}
