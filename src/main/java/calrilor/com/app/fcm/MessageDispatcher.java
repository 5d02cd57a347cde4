/*
 * Turns a push data map into a one-letter type prefix plus body and broadcasts it through
 * MessageBroadcaster. Keys are checked in the order pesan (p), pesanchat (c), updatejumlahpesan
 * (j), and a later match overwrites an earlier one.
 */
package calrilor.com.app.fcm;

import android.content.Context;

import java.util.Map;

import calrilor.com.app.utils.SessionPrefs;

public class MessageDispatcher {
	
	/**
	 * These fields are static and shared by all calls. Only messageType is reset on each dispatch.
	 */
	static String messageType = "", messageBody;

    public static void dispatchMessage(Context context, Map<String, String> data) {
    	messageType = "";
    	if (data.containsKey("pesan")) {
    		messageBody = data.get("pesan");
    		messageType = "p";
    	}
    	if (data.containsKey("pesanchat")) {
    		messageBody = data.get("pesanchat");
    		messageType = "c";
    	}
    	if (data.containsKey("updatejumlahpesan")) {
            messageBody = data.get("updatejumlahpesan");
            SessionPrefs.setCountChat(context, messageBody);
            messageType = "j";
        }
        // A map with none of the three keys broadcasts nothing; for example, {pesanchat: "hai"}
        // broadcasts "chai".
        if (messageType.isEmpty()) return;
        MessageBroadcaster.broadcastMessage(context, messageType+messageBody);
    }
}
