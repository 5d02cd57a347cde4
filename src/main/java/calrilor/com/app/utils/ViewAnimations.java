/*
 * Animates Android views to show and hide them: it rotates an icon, grows a view to its measured
 * height, shrinks one to GONE, slides one up from below and back, and fades one out. Height
 * changes use Animation subclasses that rewrite the LayoutParams height on each frame and request
 * a new layout. Rotation, slide and fade use the view's ViewPropertyAnimator. hideInstantly puts a
 * view in the start state that slideIn animates from.
 */
package calrilor.com.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimations {

    /**
     * Rotates to 135 degrees when expanded is true, or back to 0, over 200 ms, and returns
     * expanded unchanged.
     */
    public static boolean rotateIcon(View icon, boolean expanded) {
        icon.animate()
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .rotation(expanded ? 135f : 0f);
        return expanded;
    }

    /**
     * callback is invoked without a null check when the animation ends, so it must not be null.
     */
    public static void expand(final View view, final AnimationCallback callback) {
        Animation animation = createExpandAnimation(view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    private static Animation createExpandAnimation(final View view) {
        // Measures with the parent's current width as an exact bound and no height bound, giving
        // the height the content needs at that width. If the parent has not been laid out yet, its
        // width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // Height is set to 0 before the view becomes VISIBLE so it does not appear at full size
        // for a frame. This also clears any height that collapse left behind.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT instead of keeping the measured pixels,
                // so the view can still resize if its content changes later.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
        return animation;
    }

    public static void collapse(final View view) {
        // Relies on the last measured height, so the view should already be laid out. Example: 200
        // px at an interpolated time of 0.25 gives 200 - 50 = 150 px.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The final frame hides the view without setting its height to 0. The small
                    // height left in LayoutParams stays until expand resets it.
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * getHeight is 0 before layout, in which case the offset is 0 and slideIn only fades the view
     * in.
     */
    public static void hideInstantly(View view) {
        view.setVisibility(View.GONE);
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);
    }

    public static void slideIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getHeight());
        view.animate()
                .setDuration(200)
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                }).alpha(1f).start();
    }

    public static void slideOut(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setTranslationY(0);
        view.animate()
                .setDuration(200)
                .translationY(view.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only once the slide finishes, so the view stays visible
                        // while it moves out.
                        view.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                }).alpha(0f).start();
    }

    /**
     * Fades to alpha 0 over 500 ms without changing visibility, so the view still takes up layout
     * space afterwards. callback may be null.
     */
    public static void fadeOut(View view, final AnimationCallback callback) {
        view.setAlpha(1f);
        view.animate()
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (callback != null) callback.onComplete();
                        super.onAnimationEnd(animation);
                    }
                }).alpha(0f);
    }

    public static void fadeOut(View view) {
        fadeOut(view, null);
    }

    /**
     * Called once when an expand or fadeOut animation ends.
     */
    public interface AnimationCallback {
        void onComplete();
    }
}
