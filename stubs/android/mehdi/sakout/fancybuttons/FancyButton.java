/*
 * Stand-in for FancyButton of the fancybuttons library (mehdi.sakout.fancybuttons).
 * Why a stand-in: no package registry reachable here serves that library, so this plain
 * button takes its place. The project uses it only as a View (click listener, visibility,
 * enabled state) and the layouts set android:text, so it is an AppCompatButton and nothing more.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FancyButton extends AppCompatButton {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
