/*
 * Draws a horizontal progress bar with rounded corners that is filled to a percentage, with a
 * thumb that can be dragged and a "today" marker that can be turned on. onMeasure turns the view
 * size into three rectangles: the empty track, the filled part and the thumb. It also places the
 * today line and its label, and onDraw paints them in that order. Drags are turned into
 * percentages and passed to Callback, and the filled part moves only when the owner calls
 * setPercent. Values at or below 1 snap to 0 and values at or above 99 snap to 100, both when
 * drawn and when sought.
 */
package com.ixvofen.upsave.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;

import java.util.Calendar;

/* horizontal percentage bar, optionally draggable, with an optional today marker
 */
public class HorizontalBar extends View {
    Context context;

    Paint paint,backPaint, paintOverPercent,paintBlink,todayLinePaint,todayTextPaint;

    /**
     * Raw value as last given to setPercent. It may be above 100, and then onDraw fills the bar
     * with paintOverPercent.
     */
    float percent = 0f;

    int height ,width;

    int color;
    int thumbRadius;
    int thumbRadiusSelected;

    //choose True to show today line and label
    boolean showToday=false;

    /**
     * A colour resource id, not a colour value. It is resolved through ContextCompat when the
     * paint is built.
     */
    int colorOverPercent=R.color.redColor;

    float todayX=0;

    //choose True to be able to drag the bar
    boolean enableEdit=false;


    /**
     * Filled part, full track and thumb bounds, all in view pixels and rebuilt in onMeasure.
     */
    RectF rect, rectFull,rectThumb;

    /**
     * True from ACTION_DOWN until UP or CANCEL, and makes the thumb draw at the larger radius.
     */
    boolean touchOnThumb;


    int corners;

    /**
     * Passed back unchanged in onTrySeek so one callback can tell several bars apart.
     */
    public int tag;

    public Callback callback;

    public interface Callback {
        /**
         * Reports the snapped percentage of a drag. The listener decides whether to apply it
         * through setPercent.
         */
        void onTrySeek(float percent, int tag);
    }

    public HorizontalBar(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public HorizontalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public HorizontalBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    public HorizontalBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        corners = (int) Utils.DPtoPX(8, context);
        color = ContextCompat.getColor(context, R.color.colorPrimary);


        rect = new RectF();
        rectFull = new RectF();
        rectThumb = new RectF();

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paintOverPercent = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOverPercent.setAntiAlias(true);
        paintOverPercent.setColor(ContextCompat.getColor(context, colorOverPercent));

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(color);

        paintBlink = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlink.setAntiAlias(true);
        paintBlink.setColor(color);

        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(
                ContextCompat.getColor(context, R.color.colorPrimaryLight));


        todayLinePaint = new Paint();
        todayLinePaint.setAntiAlias(true);
        todayLinePaint.setColor(ContextCompat.getColor(context, R.color.textOnSecondary));
        todayLinePaint.setStrokeWidth(Utils.DPtoPX(2,context));

        todayTextPaint = new Paint();
        todayTextPaint.setAntiAlias(true);
        todayTextPaint.setColor(ContextCompat.getColor(context, R.color.textOnSecondary));
        todayTextPaint.setTextSize(Utils.DPtoPX(12, context));

    }

    float todayTextX,todayTextY;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps only a 16dp band for the bar. For example, with a measured height of 100px and
        // 16dp equal to 40px, offset is 60, so height is 20, thumbRadius is 16,
        // thumbRadiusSelected is 20, and the bar runs from y 10 to y 30.
        int offset=getMeasuredHeight()>=Utils.DPtoPX(16,context)? (int) (getMeasuredHeight()-Utils.DPtoPX(16,context)):0;
        if(showToday)
            offset=getMeasuredHeight()/2;
        height = (getMeasuredHeight()-offset) / 2;

        //draw height
        thumbRadius = (int) ((getMeasuredHeight()-offset) / 2.5f);
        thumbRadiusSelected = (int) ((getMeasuredHeight()-offset) / 2f);
        rect.left = thumbRadiusSelected;
        rect.top = height / 2f;
        rect.bottom = getMeasuredHeight() - offset - height / 2f;
        // Insets the track by the selected thumb radius on each side so a full thumb at 0% or 100%
        // stays inside the view.
        width = getMeasuredWidth() - thumbRadiusSelected * 2;

        //draw empty height
        rectFull.left = thumbRadiusSelected;
        rectFull.top = rect.top;
        rectFull.bottom = rect.bottom;
        rectFull.right = thumbRadiusSelected + width;

        //draw percent width
        float p = percent;
        if (percent <= 1) p = 0;
        if (percent >= 99) p = 100;
        // For example, a measured width of 300 and thumbRadiusSelected of 20 give a 260px track,
        // so 50% puts the right edge at 20 + 130 = 150.
        rect.right = thumbRadiusSelected + (int) (((getMeasuredWidth() - thumbRadiusSelected * 2) * p) / 100f);


        rectThumb.left = rect.right - thumbRadiusSelected;
        rectThumb.top = rect.top;
        rectThumb.bottom = rect.bottom;
        rectThumb.right = rect.right + thumbRadiusSelected;


        Rect rectText = new Rect();
        todayTextPaint.getTextBounds(context.getString(R.string.today),0,(""+ context.getString(R.string.today)).length(), rectText);


        float percentToday=getPercentToday();
        todayX=(rectFull.width()* (percentToday/100f))+rectFull.left;
        // Right-aligns the label near the end and left-aligns it near the start so it does not run
        // off the view. Between 5% and 95% it is centred on the line.
        if(percentToday>95) {
            todayTextX =( todayX-rectText.width());
        }else if(percentToday<5){
            todayTextX =( todayX);
        }else {
            todayTextX = (todayX-(rectText.width() / 2f));
        }
        // The label baseline sits one text height below the bar.
        todayTextY=rectFull.bottom + rectText.height();

        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false leaves the events to other views when dragging is off.
        if(!enableEdit)
            return false;

        final int action = event.getActionMasked();
        int x = (int) event.getX();

        // Stops ancestor views from intercepting the rest of this gesture, so scrolling parents do
        // not take over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // Maps x to a percentage of the track. For example, x 150 with left 20 and width
                // 260 gives 50. Points outside the track give values below 0 or above 100, which
                // seek snaps to 0 or 100.
                seek(((x - rectFull.left) * 100f) / width);
                touchOnThumb = true;
                return true;

            case MotionEvent.ACTION_MOVE:
                seek(((x - rectFull.left) * 100f) / width);
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchOnThumb = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchOnThumb = false;
                invalidate();
                return true;

            case MotionEvent.ACTION_OUTSIDE:
                return true;

        }
        return super.onTouchEvent(event);
    }

    /**
     * Only reports the value and does not change percent or redraw. It skips the callback when the
     * snapped value equals the current percent.
     */
    private void seek(float newPercent) {
        if (newPercent <= 1) newPercent = 0;
        if (newPercent >= 99) newPercent = 100;
        if (newPercent == percent) return;
        if (callback != null)
            callback.onTrySeek(newPercent, tag);
    }

    public void setShowToday(boolean show) {
        showToday = show;
        // The bar's band and the label position are computed in onMeasure.
        requestLayout();
        invalidate();
    }


    /**
     * Does not invalidate, so the new radius shows on the next draw.
     */
    public void setCornerRadius(int cornerRadius) {
        corners =cornerRadius;
    }

    public void setEnableEdit(boolean enableEdit) {
        this.enableEdit = enableEdit;
        invalidate();
    }

    /**
     * Expects a colour resource id, unlike setColor, which takes a resolved colour value.
     */
    public void setColorOverPercent(int colorOverPercent) {
        this.colorOverPercent=colorOverPercent;
        paintOverPercent = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOverPercent.setAntiAlias(true);
        paintOverPercent.setColor(ContextCompat.getColor(context, colorOverPercent));
        invalidate();
    }

    /**
     * Does not invalidate, so the new colour shows on the next draw.
     */
    public void setColor(int color) {
        this.color=color;
        paint.setColor(color);
        paintBlink.setColor(color);
    }

    public void setPercent(float p) {
        percent = p;
        float tempPercent = p;
        if (p <= 1) tempPercent = 0;
        if (p >= 99) tempPercent = 100;
        // Uses the measured width, so a call before the first measure gives a right edge of
        // thumbRadiusSelected. onMeasure later recomputes it from percent.
        rect.right = thumbRadiusSelected + (int) (((getMeasuredWidth() - thumbRadiusSelected * 2) * tempPercent) / 100f);
        postInvalidate();
    }

    /**
     * Returns how far through the current month today is. For example, day 15 of 30 gives 50, and
     * day 31 of 31 gives 100.
     */
    private float getPercentToday() {
        Calendar c = Calendar.getInstance();
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (c.get(Calendar.DAY_OF_MONTH)*100f)/maxDay;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track is drawn first so the filled part and the today line are drawn over it.
        canvas.drawRoundRect(rectFull, corners, corners, backPaint);

            if (percent> 100) {
                canvas.drawRoundRect(rect, corners, corners, paintOverPercent);
            } else {
                canvas.drawRoundRect(rect, corners, corners, paint);
            }


        //draw today
        if (showToday) {
            canvas.drawLine(todayX, rectFull.top,todayX, rectFull.bottom, todayLinePaint);
            canvas.drawText(context.getString(R.string.today),todayTextX,todayTextY,todayTextPaint);
        }

        // draw the thumb, larger while it is being touched
        if (enableEdit) {
            // The thumb is centred on the right edge of the filled part, with a smaller circle in
            // the track colour as its centre.
            if (touchOnThumb) {
                canvas.drawCircle(rect.right, rect.centerY(), thumbRadiusSelected, paint);
                canvas.drawCircle(rect.right, rect.centerY(), thumbRadius / 2f, backPaint);
            } else {
                canvas.drawCircle(rect.right, rect.centerY(), thumbRadius, paint);
                canvas.drawCircle(rect.right, rect.centerY(), thumbRadius / 2f, backPaint);
            }
        }
    }

}
