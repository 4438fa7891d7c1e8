/*
 * Holds the state of one arc slice: its sweep in degrees, a stroke paint in its colour, a faded
 * copy of that paint, and an optional bitmap. The fields are package-private and are read and
 * written directly by code in the same package.
 */
package com.ixvofen.upsave.ui.circlebar;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class Segment {
    float progress;//in degrees based on percent of the segment circle

    Paint colorPaint;
    Paint lowColorPaint;

    Bitmap avatar;

    public Segment(float progress, int color, int strokeWidth) {
        this.progress = progress;

        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(color);
        colorPaint.setStyle(Paint.Style.STROKE);
        colorPaint.setStrokeCap(Paint.Cap.ROUND);
        colorPaint.setStrokeWidth(strokeWidth);

        // Same colour as colorPaint but with alpha 50 out of 255.
        lowColorPaint = new Paint();
        lowColorPaint.setAntiAlias(true);
        lowColorPaint.setColor(color);
        lowColorPaint.setAlpha(50);
        lowColorPaint.setStyle(Paint.Style.STROKE);
        lowColorPaint.setStrokeCap(Paint.Cap.ROUND);
        lowColorPaint.setStrokeWidth(strokeWidth);
    }
}
