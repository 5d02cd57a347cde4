/*
 * Hands out one shared instance, created on the first getInstance call and returned on every later
 * one.
 */
package calrilor.com.app.network;

import android.content.Context;

public class AppHelper {

    private static AppHelper instance = null;

    public static AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

}
