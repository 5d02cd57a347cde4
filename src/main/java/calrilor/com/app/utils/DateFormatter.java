package calrilor.com.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;

import calrilor.com.app.R;

/**
 * Small static helpers for screens: date labels, image loading, status bar colour, menu icon
 * tint and scrolling. The class name is the one its callers use, though it does more than dates.
 */
public class DateFormatter {

    // The form of the date range labels in the history screens, e.g. "Mar 05 2024"; the screens
    // set their first labels with the same pattern.
    private static final String LABEL_PATTERN = "MMM dd yyyy";

    /**
     * A date picked in a history screen as its label text, like formatDate.
     */
    public static String format(long millis) {
        return formatDate(millis);
    }

    /**
     * The date of millis as "MMM dd yyyy" in the default locale and time zone.
     */
    public static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(LABEL_PATTERN);
        return format.format(new Date(millis));
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void displayImageUrl(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void displayImageResource(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * Scrolls the scroll view, once its layout is done, just far enough to show the whole target
     * view (a descendant of it). The scroll is immediate, not animated.
     */
    public static void scrollTo(final NestedScrollView scrollView, final View target) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());
                target.requestRectangleOnScreen(rect, true);
            }
        });
    }

    public static void setMenuIconColor(Menu menu, int color) {
        tintMenuIcons(menu, color);
    }

    /**
     * Tints the icon of every menu item that has one with the colour (a colour value, not a
     * resource id).
     */
    public static void tintMenuIcons(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Sets the window's status bar to the colour resource colorRes.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * The status bar in the app's primary colour, as the other screens set it after their toolbar.
     */
    public static void setupWindow(Activity activity) {
        setStatusBarColor(activity, R.color.colorPrimary);
    }

    /**
     * Same as setupWindow.
     */
    public static void apply(Activity activity) {
        setupWindow(activity);
    }
}
