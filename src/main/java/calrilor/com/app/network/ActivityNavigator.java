package calrilor.com.app.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity by its class.
 */
public class ActivityNavigator {

    public static void openActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
