package calrilor.com.app.scanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Lists of strings kept in shared preferences (file "scan_results"), each stored under its key as
 * a JSON array string, e.g. "result_list" -> ["0812...","0813..."]. The forms read the last
 * element of "result_list" as the newest scan.
 */
public class ScanResultStore {

    private static final String PREFS_NAME = "scan_results";
    private static final String TAG = "ScanResultStore";

    private static ScanResultStore instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private ScanResultStore(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ScanResultStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new ScanResultStore(appContext);
        }
        return instance;
    }

    /**
     * The list stored under key, oldest first; an empty list if nothing is stored.
     */
    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.w(TAG, "stored value of " + key + " is not a JSON array", e);
        }
        return list;
    }

    /**
     * Appends value to the list stored under key, so it becomes the newest (last) element.
     */
    public void addToList(String key, String value) {
        JSONArray array = new JSONArray(getList(key));
        array.put(value);
        prefs.edit().putString(key, array.toString()).apply();
    }
}
