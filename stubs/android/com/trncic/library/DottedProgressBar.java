/*
 * Stand-in for DottedProgressBar of the dotted progress bar library (com.trncic.library).
 * Why a stand-in: no package registry reachable here serves that library. This view draws a
 * row of dots and, while running, steps the highlighted dot along the row; startProgress()
 * shows the view and stopProgress() stops the stepping and hides it (GONE), which is what the
 * callers expect (they set the same visibility around these calls).
 */
package com.trncic.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class DottedProgressBar extends View {

    private static final int DOT_COUNT = 5;
    private static final long STEP_MILLIS = 300;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activeDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            handler.postDelayed(this, STEP_MILLIS);
        }
    };

    private int activeDot;
    private boolean inProgress;

    public DottedProgressBar(Context context) {
        this(context, null);
    }

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.LTGRAY);
        activeDotPaint.setColor(Color.DKGRAY);
    }

    /** Shows the bar and starts stepping the highlighted dot. */
    public void startProgress() {
        setVisibility(VISIBLE);
        if (!inProgress) {
            inProgress = true;
            activeDot = 0;
            handler.postDelayed(step, STEP_MILLIS);
        }
        invalidate();
    }

    /** Stops stepping and hides the bar. */
    public void stopProgress() {
        inProgress = false;
        handler.removeCallbacks(step);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(step);
        inProgress = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int density = Math.round(getResources().getDisplayMetrics().density);
        int wanted = 16 * Math.max(density, 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = Math.min(height / 2f, width / (DOT_COUNT * 4f));
        float gap = radius * 2f;
        float rowWidth = DOT_COUNT * radius * 2f + (DOT_COUNT - 1) * gap;
        float x = getPaddingLeft() + (width - rowWidth) / 2f + radius;
        float y = getPaddingTop() + height / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            canvas.drawCircle(x, y, radius, inProgress && i == activeDot ? activeDotPaint : dotPaint);
            x += radius * 2f + gap;
        }
    }
}
