/*
 * Draws three round dots in equal-width cells and pulses them one after another in an endless
 * loop. The dots take their colour from the background colour the view has at construction, and
 * then the view's own background is cleared. On the first layout the dots are sized to a sixth of
 * the view width and the animation starts. Each cycle restarts when the third dot's animator ends;
 * detaching stops the loop and reattaching restarts it.
 */
package calrilor.com.app;

import android.graphics.Color;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewLoadingDotsGrow extends LinearLayout{
    private ImageView[] dots;
    private GradientDrawable dotDrawable = new GradientDrawable();
    boolean animated = false;
    private Context context;
    private ObjectAnimator[] animators;

    public ViewLoadingDotsGrow(Context context) {
        this(context, null);
    }

    public ViewLoadingDotsGrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initDots();
    }

    public ViewLoadingDotsGrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initDots();
    }

    private void startAnimations() {
        // A new array is built each cycle, so onDetachedFromWindow always stops the latest set of
        // animators.
        animators = new ObjectAnimator[3];
        for(int i=0;i<3;i++){
            PropertyValuesHolder ph1 = PropertyValuesHolder.ofFloat(View.SCALE_X,1.5f);
            PropertyValuesHolder ph2 = PropertyValuesHolder.ofFloat(View.SCALE_Y,1.5f);
            animators[i] = ObjectAnimator.ofPropertyValuesHolder(dots[i],ph1,ph2);
            // One repeat in REVERSE mode scales each dot up to 1.5 and back down, so each dot runs
            // 600 ms in total.
            animators[i].setRepeatCount(1);
            animators[i].setRepeatMode(ValueAnimator.REVERSE);
            animators[i].setDuration(300);
            // Start delays of 0, 300 and 600 ms stagger the dots: dot 0 runs from 0 to 600 ms, dot
            // 1 from 300 to 900 and dot 2 from 600 to 1200, ending last, which is why its listener
            // starts the next cycle.
            animators[i].setStartDelay(i*300);
            animators[i].start();
        }
        animators[2].addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startAnimations();
            }
        });

    }
    private void initDots(){
        // The super constructor has already applied the layout attributes, so a colour background
        // set there becomes the dot colour; any other background gives gray.
        Drawable background = getBackground();
        int color = android.graphics.Color.GRAY;
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable)background).getColor();
        }
        setBackgroundColor(Color.TRANSPARENT);
        removeAllViews();
        dots = new ImageView[3];
        // 200 px is only the drawable's intrinsic size; onLayout later replaces each dot's layout
        // params with its own size.
        int dim = 200;
        dotDrawable.setShape(GradientDrawable.OVAL);
        dotDrawable.setColor(color);
        dotDrawable.setSize(dim, dim);
        LinearLayout.LayoutParams containerParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.weight = 1;
        LinearLayout[] containers = new LinearLayout[3];
        for(int i=0;i<3;i++ ){
            containers[i] = new LinearLayout(context);
            containers[i].setGravity(Gravity.CENTER);
            containers[i].setLayoutParams(containerParams);
            dots[i] = new ImageView(context);
            // All three dots share this one drawable instance, so a change to dotDrawable shows on
            // every dot.
            dots[i].setBackgroundDrawable(dotDrawable);
            containers[i].addView(dots[i]);
            addView(containers[i]);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dots were already sized by an earlier layout, so only the animation cycle restarts.
        if (animated) {
            startAnimations();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i=0;i<3;i++)
            if(animators[i].isStarted()){
                // Listeners are removed before end(), because end() fires onAnimationEnd and the
                // third animator's listener would start a new cycle.
                animators[i].removeAllListeners();
                animators[i].end();
                animators[i].cancel();
            }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The animated flag makes sizing and the first start happen once; later layouts keep the
        // first size even if the width changes.
        if(!animated ){
            animated = true;
            // For a 600 px wide view each cell is 200 px and each dot 100 x 100 px, which grows to
            // 150 px at full scale and stays inside its cell.
            LinearLayout.LayoutParams params = new LayoutParams(getWidth()/6,getWidth()/6);
            for(int i=0;i<3;i++ )
                dots[i].setLayoutParams(params);
            startAnimations();

        }
    }
}
