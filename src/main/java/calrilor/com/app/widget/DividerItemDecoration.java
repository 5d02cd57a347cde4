package calrilor.com.app.widget;

import android.content.Context;

/**
 * A divider between list rows: RecyclerView's DividerItemDecoration, which draws the theme's
 * android:listDivider. The orientation is 0 (horizontal) or 1 (vertical), as in LinearLayout.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
