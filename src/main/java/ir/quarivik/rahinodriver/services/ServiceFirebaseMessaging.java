package ir.quarivik.rahinodriver.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ir.quarivik.rahinodriver.Helper;

/**
 * Receives the server's pushes and hands each one to MainActivity as the "FCMMessage" broadcast,
 * inside this app only. The message's data keys are the broadcast's extras: fcm_message (the push
 * type), action, notifTitle, notifBody, order_id, passenger_id, channel_id and noti_id (a number);
 * a missing text key is sent as "", since MainActivity matches the type and action without null checks.
 */
public class ServiceFirebaseMessaging extends FirebaseMessagingService {

    private static final String[] TEXT_KEYS = {Helper.EXTRA_FCM_MESSAGE, Helper.EXTRA_FCM_ACTION,
            Helper.EXTRA_FCM_TITLE, Helper.EXTRA_FCM_BODY, Helper.EXTRA_FCM_ORDER_ID,
            Helper.EXTRA_FCM_PASSENGER_ID, Helper.EXTRA_NOTI_CHANNEL_ID};

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Helper.logDebug("ServiceFirebaseMessaging", "push: " + data);
        Intent intent = new Intent("FCMMessage");
        intent.setPackage(getPackageName());
        for (String key : TEXT_KEYS) {
            String value = data.get(key);
            intent.putExtra(key, value == null ? "" : value);
        }
        String id = data.get(Helper.EXTRA_NOTI_ID);
        intent.putExtra(Helper.EXTRA_NOTI_ID, id != null && id.matches("-?\\d{1,9}") ? Integer.parseInt(id) : 0);
        sendBroadcast(intent);
    }
}
