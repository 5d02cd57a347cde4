/*
 * Sends a text as a broadcast with action bantenmedia.com.pulsa.DISPLAY_MESSAGE and the text in
 * the "message" extra. setPackage limits delivery to receivers in this app's own package.
 */
package calrilor.com.app.fcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class MessageBroadcaster {
	public static void broadcastMessage(Context context, String message) {
        Log.e("DISPLAY MESSAGE", "   " + message);
		  Intent intent = new Intent("bantenmedia.com.pulsa.DISPLAY_MESSAGE");
	      intent.putExtra("message", message);
	      intent.setPackage(context.getPackageName());
	      context.sendBroadcast(intent);
	}
}
