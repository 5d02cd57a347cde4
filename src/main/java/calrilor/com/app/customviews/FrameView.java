/*
 * A RelativeLayout that draws a frame over its children after they are drawn. The frame is a full
 * rectangle, or, when the fraction is 0.5 or less, corner brackets whose arms reach that fraction
 * of the width and height from each corner. Colour, fraction and stroke width come from styled
 * attributes at construction. setFrameColor and setFrameThickness change colour and width, then
 * redraw.
 */
package calrilor.com.app.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import calrilor.com.app.R;

public class FrameView extends RelativeLayout {
    private Paint paint;
    private int strokeWidth = 1;
    private float fraction = 1.0f;
    private int frameColor = Color.WHITE;
    private float halfStroke;

    public FrameView(Context context) {
        super(context);
        readAttributes(null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    @TargetApi(21)
    public FrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private void applyPaint() {
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(frameColor);
        // halfStroke moves edge lines inward so that a stroke centred on the line lies fully
        // inside the view.
        halfStroke = strokeWidth/2f;
    }

    private void readAttributes(AttributeSet attrs) {
        if(attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FrameView);
            frameColor = a.getColor(0, Color.WHITE);
            // With base and parent base of 1, a fraction such as 25% comes back as 0.25. Any value
            // above 0.5 would make the arms of opposite corners overlap, and here it is forced to
            // 1, the full rectangle.
            fraction = a.getFraction(1, 1, 1, 1.0f);
            if(fraction > 0.5)
                fraction = 1f;
            // Without the attribute the stroke is 1 px wide.
            strokeWidth = a.getDimensionPixelSize(2, 1);
            a.recycle();
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(frameColor);
        halfStroke = strokeWidth/2f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (fraction == 1.0f) {
            // drawRect centres the stroke on the view's edge and the outer half is clipped, so the
            // width is doubled to leave strokeWidth visible inside.
            paint.setStrokeWidth(strokeWidth*2);
            Rect r = new Rect();
            getDrawingRect(r);
            canvas.drawRect(r, paint);
        } else {
            paint.setStrokeWidth(strokeWidth);
            // Each corner gets two lines, and this pair is the top-left one. For example, width
            // 400, fraction 0.25 and stroke 4 give a top arm from x 0 to 100 at y 2, and a side
            // arm starting at y 4, below the top stroke.
            canvas.drawLine(0,                     halfStroke,               width*fraction,                   halfStroke,                     paint);
            canvas.drawLine(halfStroke,            strokeWidth,              halfStroke,                       height*fraction,                paint);
            // The remaining pairs draw top-right, bottom-right and bottom-left the same way,
            // mirroring x as width minus the offset and y as height minus it.
            canvas.drawLine(width-fraction*width, halfStroke,               width,                            halfStroke,                     paint);
            canvas.drawLine(width-halfStroke,      strokeWidth,              width-halfStroke,                 height*fraction,                paint);
            canvas.drawLine(width-fraction*width, height-halfStroke,         width,                            height-halfStroke,              paint);
            canvas.drawLine(width-halfStroke,      height-fraction*height,  width-halfStroke,                 height-strokeWidth,             paint);
            canvas.drawLine(0,                     height-halfStroke,        fraction*width,                   height-halfStroke,              paint);
            canvas.drawLine(halfStroke,            height-fraction*height,   halfStroke,                       height-strokeWidth,             paint);
        }
    }

    public void setFrameColor(int colorRes) {
        // Takes a colour resource id rather than a colour value, and resolves it before
        // repainting.
        frameColor = getContext().getResources().getColor(colorRes);
        applyPaint();
        invalidate();
    }

    public void setFrameThickness(int thickness) {
        strokeWidth = thickness;
        applyPaint();
        invalidate();
    }
}
