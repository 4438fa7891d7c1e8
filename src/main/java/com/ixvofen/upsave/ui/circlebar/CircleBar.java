package com.ixvofen.upsave.ui.circlebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;

import java.util.ArrayList;
import java.util.List;

public class CircleBar extends View {
    private Paint backPaint, percentPaint;

    private List<Segment> segments = new ArrayList<>();
    private int width = 0;
    private int height;
    private int radius;
    private int strokeWidth;
    private int viewHeightHalf;

    Rect measureBounds = new Rect();

    private int viewWidthHalf;
    private View view;
    private RectF progressDimensions;
    private PointF center;


    Segment tempSegment;
    int tempSegmentsSize;

final int FULL_DEG=270;

    // the max bar value
    float maxPercent=100;

    float maxDeg=FULL_DEG;
    float segmentScale=1f;


    private Context context;

    boolean initialised = false;

    /**
     * <h1>Segmented Circle bar</h1>
     * <p>A 270 degree arc split into coloured segments, with optional avatars drawn beside them.</p>
     * <p>usage</p>
     * <p>1 - {@link #addSegment(float, int)} to add bar segments</p>
     * <p>2 - {@link #refresh()} to redraw after the data changed</p>
     */
    public CircleBar(Context context) {
        super(context);
        this.context = context;
        init();
        view = this;
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = this;
        init();
    }

    private void init() {
        // Stroke is 5% of the width, and the radius is 80% of half the width minus the stroke.
        // Example: width 400 gives stroke 20 and radius 140. When called from the constructor,
        // width is still 0, so both are 0.
        strokeWidth = (int) (width * 0.05f);
        radius = (int) ((viewWidthHalf * 0.8f) - strokeWidth);
        // Re-running init on resize pushes the new stroke width into segments that were added
        // earlier.
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).colorPaint.setStrokeWidth(strokeWidth);
        }
        progressDimensions = new RectF(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);
        center = new PointF(width / 2, height / 2);

        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(
                ContextCompat.getColor(context, R.color.colorPrimaryLight));
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeCap(Paint.Cap.ROUND);
        backPaint.setStrokeWidth(strokeWidth);

        percentPaint = new Paint();
        percentPaint.setAntiAlias(true);
        percentPaint.setColor(
                ContextCompat.getColor(context, R.color.textOnSecondaryDisabled));
        percentPaint.setTextSize(Utils.DPtoPX(14, context));

    }

    /**
     * memberIndex must be an existing segment index, or List.get throws IndexOutOfBoundsException.
     */
    public void setAvatar(int memberIndex, Bitmap bitmap) {
        segments.get(memberIndex).avatar = bitmap;
        refresh();
    }

    /**
     * Adds a segment covering the given percent of the arc, drawn in the given color.
     *
     * @param percent
     * @param color
     */
    public void addSegment(float percent, int color) {
        // The percent is stored as degrees of the 270 degree arc, e.g. 50% becomes 135. The
        // segment takes the current strokeWidth, which is 0 until the first non-zero size.
        segments.add(new Segment(percent / 100f * FULL_DEG, color, strokeWidth));
        adjustMaxPercent();
        refresh();
    }

    public void clearSegments() {
        segments.clear();
    }

    /**
     * When the segments add up to more than the full arc, scales them down to fit
     * and raises maxPercent accordingly.
     */
    public void adjustMaxPercent() {
        // Recomputed from scratch on every call, so the result depends only on the current
        // segments.
        maxDeg=FULL_DEG;
        maxPercent = 100.0f;

        float maxDegBefore=0;
        for (int i = 0; i < segments.size(); i++) {
            maxDegBefore+=segments.get(i).progress;
        }

        // only treat max deg if it is greater than 270
        if(maxDegBefore>FULL_DEG) {
            maxDeg=maxDegBefore;
            maxPercent=(maxDeg/FULL_DEG) * 100f;

        }

        // scale so all segments fit in the full arc
        segmentScale=FULL_DEG/maxDeg;

        Log.v("scale","maxPercent:"+maxPercent);
        Log.v("scale","maxDeg:"+maxDeg);
        Log.v("scale","segmentScale:"+segmentScale);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        viewWidthHalf = width / 2;
        viewHeightHalf = height / 2;
        // A zero-width size skips init, so initialised stays false and onDraw draws nothing.
        if (viewWidthHalf == 0) {
            return;
        }
        init();
        initialised = true;
    }

    /**
     * postInvalidate may be called from any thread; the redraw runs on the UI thread.
     */
    public void refresh() {
        //redraw with fresh values
        view.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the first real size, progressDimensions is an empty rect and the center is at 0,0.
        if (initialised == false) {
            return;
        }
        // Android measures angles clockwise from 3 o'clock, so -225 is 135 degrees (lower left). A
        // 270 degree sweep then ends at 45 degrees (lower right), leaving the gap at the bottom.
        float startDeg = -225f;

        canvas.drawArc(progressDimensions, startDeg, FULL_DEG, false, backPaint);

        tempSegmentsSize=segments.size();
        for (int i = 0; i < tempSegmentsSize; i++) {
            tempSegment = segments.get(i);
            canvas.drawArc(progressDimensions, startDeg, tempSegment.progress*segmentScale, false, tempSegment.colorPaint);
            //draw avatars

            if (tempSegment.avatar != null) {
                // Each avatar sits 22dp outside the arc, at the angle halfway through its own
                // scaled segment.
                PointF location = Utils.pointFromAngle(center, radius + Utils.DPtoPX(22, context), startDeg + ((tempSegment.progress*segmentScale) / 2));
                //draw bitmap at location minus half of its width and height to be its center
                canvas.drawBitmap(tempSegment.avatar, location.x - tempSegment.avatar.getWidth() / 2f, location.y - tempSegment.avatar.getHeight() / 2f, null);
            }

            // The next segment starts where this one ends. Because sweeps are scaled, the last one
            // ends at or before 45 degrees.
            startDeg += (tempSegment.progress*segmentScale);
        }

        //draw 0 and % labels
        percentPaint.getTextBounds((int) maxPercent+"%", 0, ((int) maxPercent + "%").length(), measureBounds);
        // The max label is centered on 80% of the width, while "0%" starts at 20%. Both sit just
        // above the bottom of the arc bounds.
        canvas.drawText((int) maxPercent + "%", width * 0.8f - measureBounds.width() * 0.5f, progressDimensions.bottom - radius * 0.05f, percentPaint);

        canvas.drawText("0%", width * 0.2f, progressDimensions.bottom - radius * 0.05f, percentPaint);

    }
}
