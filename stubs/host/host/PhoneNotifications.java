package host;

import android.app.Notification;
import android.app.NotificationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the host stand-in (Robolectric plays the phone). Robolectric's notification manager keeps the notifications
 * in a hash map, so their order is not the order they were posted in. This keeps that order (tag and id of each post,
 * a post again under the same tag and id moving last); the rest is Robolectric's. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(NotificationManager.class)
public class PhoneNotifications extends ShadowNotificationManager {

    /** Tag and id of the notifications posted, oldest post first; a new Phone clears it. */
    static final List<Map.Entry<String, Integer>> POSTED = new ArrayList<>();

    @Override
    @Implementation
    protected void notify(String tag, int id, Notification notification) {
        Map.Entry<String, Integer> key = new AbstractMap.SimpleImmutableEntry<>(tag, id);
        synchronized (POSTED) {
            POSTED.remove(key);
            POSTED.add(key);
        }
        super.notify(tag, id, notification);
    }

    /** Tag and id of the notifications shown now (not cancelled), oldest post first. */
    static List<Map.Entry<String, Integer>> shown() {
        ShadowNotificationManager manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        List<Map.Entry<String, Integer>> shown = new ArrayList<>();
        synchronized (POSTED) {
            for (Map.Entry<String, Integer> key : POSTED) {
                if (manager.getNotification(key.getKey(), key.getValue()) != null) {
                    shown.add(key);
                }
            }
        }
        return shown;
    }
}
