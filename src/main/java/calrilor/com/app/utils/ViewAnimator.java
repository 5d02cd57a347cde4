package calrilor.com.app.utils;

import android.view.View;

/**
 * Entrance animation for list rows. The type the adapters pass picks the style: NONE (0),
 * FADE_IN (2) or RIGHT_LEFT (4); other values animate nothing. A position of 0 or
 * more delays the start by that many steps, so the first rows come in one after another; -1
 * starts at once.
 */
public class ViewAnimator {

    public static final int NONE = 0;
    public static final int FADE_IN = 2;
    public static final int RIGHT_LEFT = 4;

    private static final long DURATION = 300;
    private static final long STEP_DELAY = 100;
    // distance a sliding row travels, in dp
    private static final float SLIDE_DP = 48f;

    public static void animate(View view, int position, int type) {
        long delay = position < 0 ? 0 : position * STEP_DELAY;
        float slide = SLIDE_DP * view.getResources().getDisplayMetrics().density;

        switch (type) {
            case FADE_IN:
                view.setAlpha(0f);
                break;
            case RIGHT_LEFT:
                view.setTranslationX(slide);
                view.setAlpha(0f);
                break;
            default:
                return;
        }
        view.animate()
                .translationX(0f)
                .alpha(1f)
                .setStartDelay(delay)
                .setDuration(DURATION)
                .start();
    }
}
